/*
 * Saves LocationMaster objects through an ObjectBox cursor. put reads eighteen string fields and
 * sends sixteen of them, four at a time, in four collect400000 calls. The last two go with
 * isInSamePlace and distance in a final collect313311 call, which also takes the entity id and
 * returns the stored id. put then writes that id back, attaches the entity to the store and
 * applies pending changes to the locationDetails list, which needs the id to be known. Property
 * ids are read once from LocationMaster_.
 */
package com.rennero.locationtracker.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * CRUD cursor using ObjectBox
 */

public final class LocationMasterCursor extends Cursor<LocationMaster> {
    private final static LocationMaster_.LocationMasterIdGetter ID_GETTER = LocationMaster_.__ID_GETTER;

    /**
     * These are the model ids from MyObjectBox, so direction is 19, and no field here uses 18.
     */
    private final static int __ID_sessionId = LocationMaster_.sessionId.id;
    private final static int __ID_customerId = LocationMaster_.customerId.id;
    private final static int __ID_date = LocationMaster_.date.id;
    private final static int __ID_distance = LocationMaster_.distance.id;
    private final static int __ID_endDateTime = LocationMaster_.endDateTime.id;
    private final static int __ID_endLatitude = LocationMaster_.endLatitude.id;
    private final static int __ID_endLongitude = LocationMaster_.endLongitude.id;
    private final static int __ID_outletId = LocationMaster_.outletId.id;
    private final static int __ID_salesManId = LocationMaster_.salesManId.id;
    private final static int __ID_skewCode = LocationMaster_.skewCode.id;
    private final static int __ID_startDateTime = LocationMaster_.startDateTime.id;
    private final static int __ID_startLatitude = LocationMaster_.startLatitude.id;
    private final static int __ID_startLongitude = LocationMaster_.startLongitude.id;
    private final static int __ID_currentLatitude = LocationMaster_.currentLatitude.id;
    private final static int __ID_currentLongitude = LocationMaster_.currentLongitude.id;
    private final static int __ID_trackTime = LocationMaster_.trackTime.id;
    private final static int __ID_direction = LocationMaster_.direction.id;
    private final static int __ID_chargePercentage = LocationMaster_.chargePercentage.id;
    private final static int __ID_speed = LocationMaster_.speed.id;
    private final static int __ID_isInSamePlace = LocationMaster_.isInSamePlace.id;

    public LocationMasterCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, LocationMaster_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(LocationMaster entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(LocationMaster entity) {
        String sessionId = entity.getSessionId();
        // Each null string is paired with property id 0 in place of its real id; that is how a
        // null value is passed to collect.
        int __id1 = sessionId != null ? __ID_sessionId : 0;
        String customerId = entity.getCustomerId();
        int __id2 = customerId != null ? __ID_customerId : 0;
        String date = entity.getDate();
        int __id3 = date != null ? __ID_date : 0;
        String endDateTime = entity.getEndDateTime();
        int __id4 = endDateTime != null ? __ID_endDateTime : 0;

        // The first call of the sequence passes 1 as its flag and 0 as the id. The middle
        // collect400000 calls pass 0 for both. The final collect313311 passes 2 along with the
        // real entity id. Keep this order when adding fields.
        collect400000(cursor, 0, 1, __id1, sessionId, __id2, customerId, __id3, date, __id4, endDateTime);

        String endLatitude = entity.getEndLatitude();
        int __id6 = endLatitude != null ? __ID_endLatitude : 0;
        String endLongitude = entity.getEndLongitude();
        int __id7 = endLongitude != null ? __ID_endLongitude : 0;
        String outletId = entity.getOutletId();
        int __id8 = outletId != null ? __ID_outletId : 0;
        String salesManId = entity.getSalesManId();
        int __id9 = salesManId != null ? __ID_salesManId : 0;

        collect400000(cursor, 0, 0, __id6, endLatitude, __id7, endLongitude, __id8, outletId, __id9, salesManId);

        String skewCode = entity.getSkewCode();
        int __id11 = skewCode != null ? __ID_skewCode : 0;
        String startDateTime = entity.getStartDateTime();
        int __id12 = startDateTime != null ? __ID_startDateTime : 0;
        String startLatitude = entity.getStartLatitude();
        int __id13 = startLatitude != null ? __ID_startLatitude : 0;
        String startLongitude = entity.getStartLongitude();
        int __id14 = startLongitude != null ? __ID_startLongitude : 0;

        collect400000(cursor, 0, 0, __id11, skewCode, __id12, startDateTime, __id13, startLatitude, __id14, startLongitude);

        String currentLatitude = entity.getCurrentLatitude();
        int __id16 = currentLatitude != null ? __ID_currentLatitude : 0;
        String currentLongitude = entity.getCurrentLongitude();
        int __id17 = currentLongitude != null ? __ID_currentLongitude : 0;
        String trackTime = entity.getTrackTime();
        int __id18 = trackTime != null ? __ID_trackTime : 0;
        String direction = entity.getDirection();
        int __id19 = direction != null ? __ID_direction : 0;

        collect400000(cursor, 0, 0, __id16, currentLatitude, __id17, currentLongitude, __id18, trackTime, __id19, direction);

        String chargePercentage = entity.getChargePercentage();
        int __id21 = chargePercentage != null ? __ID_chargePercentage : 0;
        String speed = entity.getSpeed();
        int __id22 = speed != null ? __ID_speed : 0;

        // The last call fills two string slots and writes isInSamePlace as a long, 1 or 0. It puts
        // distance in the double slot and returns the id the store used for the entity.
        long __assignedId = collect313311(cursor, entity.getId(), 2, __id21, chargePercentage, __id22, speed, 0, null, 0, null, __ID_isInSamePlace, entity.isInSamePlace() ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __ID_distance, entity.getDistance());
        entity.setId(__assignedId);

        attachEntity(entity);
        // Runs after setId because the LocationDetails in this list are tied to the master by its
        // id through locationMasterId.
        checkApplyToManyToDb(entity.locationDetails, LocationDetails.class);
        return __assignedId;
    }

    private void attachEntity(LocationMaster entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    static final class Factory implements CursorFactory<LocationMaster> {
        @Override
        public Cursor<LocationMaster> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new LocationMasterCursor(tx, cursor, boxStore);
        }
    }
}
