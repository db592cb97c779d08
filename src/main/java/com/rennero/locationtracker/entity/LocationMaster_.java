/*
 * Describes the LocationMaster entity to ObjectBox: its names, entity id, twenty-one properties in
 * fixed positions, id getter, cursor factory and the to-many list of LocationDetails.
 * LocationMasterCursor reads property ids from the static Property fields, and MyObjectBox
 * registers __INSTANCE with the store builder. For that reason the ids here must agree with its
 * model. The to-many list is the reverse side of the to-one link that LocationDetails_ defines on
 * locationMasterId.
 */
package com.rennero.locationtracker.entity;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

/**
 * {@link EntityInfo} for {@link LocationMaster} using ObjectBox.
 */

public final class LocationMaster_ implements EntityInfo<LocationMaster> {

    /**
     * __DB_NAME and __ENTITY_NAME hold the same text, but getDbName and getEntityName return them
     * separately.
     */
    public static final Class<LocationMaster> __ENTITY_CLASS = LocationMaster.class;
    public static final String __DB_NAME = "LocationMaster";
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "LocationMaster";
    static final LocationMasterIdGetter __ID_GETTER = new LocationMasterIdGetter();
    // Must be created before the properties below, which reference it
    public static final LocationMaster_ __INSTANCE = new LocationMaster_();
    /**
     * The arguments are the position in __ALL_PROPERTIES, the model id, the Java type and the
     * name. Only the id property adds the flag true and a database name.
     */
    public static final io.objectbox.Property<LocationMaster> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final io.objectbox.Property<LocationMaster> sessionId = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "sessionId");
    public static final io.objectbox.Property<LocationMaster> customerId = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "customerId");
    public static final io.objectbox.Property<LocationMaster> date = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "date");
    /**
     * The only double field; the cursor writes it through the double slot of its final collect
     * call.
     */
    public static final io.objectbox.Property<LocationMaster> distance = new io.objectbox.Property<>(__INSTANCE, 4, 5, double.class, "distance");
    public static final io.objectbox.Property<LocationMaster> endDateTime = new io.objectbox.Property<>(__INSTANCE, 5, 6, String.class, "endDateTime");
    public static final io.objectbox.Property<LocationMaster> endLatitude = new io.objectbox.Property<>(__INSTANCE, 6, 7, String.class, "endLatitude");
    public static final io.objectbox.Property<LocationMaster> endLongitude = new io.objectbox.Property<>(__INSTANCE, 7, 8, String.class, "endLongitude");
    public static final io.objectbox.Property<LocationMaster> outletId = new io.objectbox.Property<>(__INSTANCE, 8, 9, String.class, "outletId");
    public static final io.objectbox.Property<LocationMaster> salesManId = new io.objectbox.Property<>(__INSTANCE, 9, 10, String.class, "salesManId");
    public static final io.objectbox.Property<LocationMaster> skewCode = new io.objectbox.Property<>(__INSTANCE, 10, 11, String.class, "skewCode");
    public static final io.objectbox.Property<LocationMaster> startDateTime = new io.objectbox.Property<>(__INSTANCE, 11, 12, String.class, "startDateTime");
    public static final io.objectbox.Property<LocationMaster> startLatitude = new io.objectbox.Property<>(__INSTANCE, 12, 13, String.class, "startLatitude");
    public static final io.objectbox.Property<LocationMaster> startLongitude = new io.objectbox.Property<>(__INSTANCE, 13, 14, String.class, "startLongitude");
    public static final io.objectbox.Property<LocationMaster> currentLatitude = new io.objectbox.Property<>(__INSTANCE, 14, 15, String.class, "currentLatitude");
    public static final io.objectbox.Property<LocationMaster> currentLongitude = new io.objectbox.Property<>(__INSTANCE, 15, 16, String.class, "currentLongitude");
    public static final io.objectbox.Property<LocationMaster> trackTime = new io.objectbox.Property<>(__INSTANCE, 16, 17, String.class, "trackTime");
    /**
     * From here on each id is its position plus 2 rather than plus 1. For example, direction sits
     * at position 17 with id 19, matching MyObjectBox, where no property has id 18.
     */
    public static final io.objectbox.Property<LocationMaster> direction = new io.objectbox.Property<>(__INSTANCE, 17, 19, String.class, "direction");
    public static final io.objectbox.Property<LocationMaster> chargePercentage = new io.objectbox.Property<>(__INSTANCE, 18, 20, String.class, "chargePercentage");
    public static final io.objectbox.Property<LocationMaster> speed = new io.objectbox.Property<>(__INSTANCE, 19, 21, String.class, "speed");
    /**
     * The only boolean field; the cursor stores it as the long 1 or 0.
     */
    public static final io.objectbox.Property<LocationMaster> isInSamePlace = new io.objectbox.Property<>(__INSTANCE, 20, 22, boolean.class, "isInSamePlace");
    /**
     * Must list the properties in the positions their constructors give, 0 through 20.
     */
    public static final io.objectbox.Property<LocationMaster>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            sessionId,
            customerId,
            date,
            distance,
            endDateTime,
            endLatitude,
            endLongitude,
            outletId,
            salesManId,
            skewCode,
            startDateTime,
            startLatitude,
            startLongitude,
            currentLatitude,
            currentLongitude,
            trackTime,
            direction,
            chargePercentage,
            speed,
            isInSamePlace
    };
    public static final io.objectbox.Property<LocationMaster> __ID_PROPERTY = id;
    /**
     * The reverse side of the LocationDetails to-one link. The list getter returns
     * locationDetails, and membership is decided by LocationDetails_.locationMasterId. The ToOne
     * getter reaches the other side from a LocationDetails.
     */
    public static final io.objectbox.relation.RelationInfo<LocationMaster, LocationDetails> locationDetails = new io.objectbox.relation.RelationInfo<>(__INSTANCE, LocationDetails_.__INSTANCE,
            new io.objectbox.internal.ToManyGetter<LocationMaster>() {
                @Override
                public List<LocationDetails> getToMany(LocationMaster entity) {
                    return entity.locationDetails;
                }
            }, LocationDetails_.locationMasterId, new io.objectbox.internal.ToOneGetter<LocationDetails>() {
        @Override
        public io.objectbox.relation.ToOne<LocationMaster> getToOne(LocationDetails entity) {
            return entity.locationMaster;
        }
    });

    @Override
    public Class<LocationMaster> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property<LocationMaster>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<LocationMaster> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<LocationMaster> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<LocationMaster> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the id straight from the entity; LocationMasterCursor.getId goes through it.
     */
    static final class LocationMasterIdGetter implements IdGetter<LocationMaster> {
        @Override
        public long getId(LocationMaster entity) {
            return entity.getId();
        }
    }

    /**
     * Returns the literal 1, matching __ENTITY_ID and the id MyObjectBox gives LocationMaster.
     */
    @Override
    public int getEntityId() {
        return 1;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Holds the nested Factory of LocationMasterCursor, returned by getCursorFactory so the store
     * can create cursors for this entity.
     */
    public static final CursorFactory<LocationMaster> __CURSOR_FACTORY = new LocationMasterCursor.Factory();
}
