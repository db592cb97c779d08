/*
 * Checks the helpers of the Utils singleton: distance in kilometres between two latitude/longitude
 * pairs, whether two coordinate pairs given as strings count as the same place, elapsed time as
 * text between two dates or from a formatted time until now, and a location, or null, as text.
 */
package com.rennero.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.rennero.EarnSmart.AppTestBase;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsTest extends AppTestBase {
    private static final Utils U = Utils.INSTANCE;

    @Test
    public void distanceInKmAndSamePlace() {
        // Two city centres about 290 km apart (haversine 290.17 km), and 0.009° of latitude (about 1 km)
        assertEquals(290.2, U.getDistance(12.9716, 77.5946, 13.0827, 80.2707), 1.0);
        assertEquals(1.0, U.getDistance(12.9716, 77.5946, 12.9806, 77.5946), 0.01);
        assertTrue(U.checkWhetherUserInSamePlace("12.9716", "77.5946", "12.9716", "77.5946"));
        assertFalse(U.checkWhetherUserInSamePlace("12.9716", "77.5946", "13.0827", "80.2707"));
        // The same-place radius is 200 m: 0.0009° (about 100 m) is inside it, 0.018° (about 2 km) is not
        assertTrue(U.checkWhetherUserInSamePlace("12.9716", "77.5946", "12.9725", "77.5946"));
        assertFalse(U.checkWhetherUserInSamePlace("12.9716", "77.5946", "12.9896", "77.5946"));
    }

    @Test
    public void elapsedTimeText() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date start = f.parse("2024-03-10 08:00:00");
        // Once the gap reaches days only the days are shown: 2 days 3 hours 4 minutes prints as "2
        // days". Below a day, hours and minutes both appear and seconds are dropped, so 3 h 5 min
        // 30 s gives "3 hrs 5 mins".
        assertEquals("2 days", U.printDifference(start, f.parse("2024-03-12 11:04:00")));
        assertEquals("3 hrs 5 mins", U.printDifference(start, f.parse("2024-03-10 11:05:30")));
        assertEquals("7 mins", U.printDifference(start, f.parse("2024-03-10 08:07:20")));
        assertEquals("42 secs", U.printDifference(start, f.parse("2024-03-10 08:00:42")));
        // Equal dates give the empty string, not "0 secs".
        assertEquals("", U.printDifference(start, start));

        assertEquals("1 mins", U.getTimeDiff(f.format(new Date(System.currentTimeMillis() - 90_000))));
        // Text that cannot be parsed gives "0 secs" instead of throwing.
        assertEquals("0 secs", U.getTimeDiff("not a time"));
    }

    @Test
    public void locationText() {
        Location here = new Location("gps");
        here.setLatitude(12.5);
        here.setLongitude(77.25);
        assertEquals("(12.5, 77.25)", U.getLocationText(here));
        assertEquals("Unknown location", U.getLocationText(null));
    }
}
