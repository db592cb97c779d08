/*
 * Puts a LocationMaster with two new LocationDetails into ObjectBox and reads it back. The test
 * checks that the to-many list keeps insertion order and that each detail's to-one points at the
 * master's id.
 */
package com.rennero.locationtracker;

import static org.junit.Assert.assertEquals;

import com.rennero.EarnSmart.AppTestBase;
import com.rennero.locationtracker.entity.LocationDetails;
import com.rennero.locationtracker.entity.LocationDetails_;
import com.rennero.locationtracker.entity.LocationMaster;

import org.junit.Test;

import java.util.List;

import io.objectbox.Box;

public class LocationMasterBoxTest extends AppTestBase {

    @Test
    public void aMasterPutWithDetailsReadsBackWithThem() {
        Box<LocationMaster> masters = LocationTrackerBox.INSTANCE.getBoxStore().boxFor(LocationMaster.class);
        Box<LocationDetails> details = LocationTrackerBox.INSTANCE.getBoxStore().boxFor(LocationDetails.class);
        // The store is the one LocationTrackerBox.INSTANCE holds for the whole run, so it is
        // emptied before counting.
        masters.removeAll();
        details.removeAll();
        LocationMaster master = new LocationMaster();
        // An id of 0 marks the details as new, so putting the master stores them too and assigns
        // their ids.
        master.getLocationDetails().add(new LocationDetails(0, "first"));
        master.getLocationDetails().add(new LocationDetails(0, "second"));
        long id = masters.put(master);

        LocationMaster read = masters.get(id);
        assertEquals(2, read.getLocationDetails().size());
        assertEquals("first", read.getLocationDetails().get(0).getLocationData());
        // Querying by the relation's id property and ordering by id puts "second" at index 1.
        List<LocationDetails> found = details.query().equal(LocationDetails_.locationMasterId, id)
                .order(LocationDetails_.id).build().find();
        assertEquals(2, found.size());
        assertEquals("second", found.get(1).getLocationData());
        assertEquals(id, found.get(1).getLocationMaster().getTargetId());
    }
}
