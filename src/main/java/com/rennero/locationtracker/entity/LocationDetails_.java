/*
 * Describes the LocationDetails entity to ObjectBox: its names, entity id, three properties, id
 * getter, cursor factory and the to-one link to LocationMaster. LocationDetailsCursor reads its
 * property ids from these static fields, and MyObjectBox registers __INSTANCE with the store
 * builder. For that reason the ids here must agree with its model.
 */
package com.rennero.locationtracker.entity;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * {@link EntityInfo} for {@link LocationDetails} using ObjectBox.
 */

public final class LocationDetails_ implements EntityInfo<LocationDetails> {

    public static final Class<LocationDetails> __ENTITY_CLASS = LocationDetails.class;
    public static final String __DB_NAME = "LocationDetails";
    public static final int __ENTITY_ID = 2;
    public static final String __ENTITY_NAME = "LocationDetails";
    static final LocationDetailsIdGetter __ID_GETTER = new LocationDetailsIdGetter();
    // Must be created before the properties below, which reference it
    public static final LocationDetails_ __INSTANCE = new LocationDetails_();
    /**
     * The second and third arguments are the property's position in __ALL_PROPERTIES and its model
     * id, so locationData sits at position 1 with id 2.
     */
    public static final io.objectbox.Property<LocationDetails> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final io.objectbox.Property<LocationDetails> locationData = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "locationData");
    public static final io.objectbox.Property<LocationDetails> locationMasterId = new io.objectbox.Property<>(__INSTANCE, 2, 3, long.class, "locationMasterId", true);
    /**
     * The order must follow the positions given to each Property, 0 through 2.
     */
    public static final io.objectbox.Property<LocationDetails>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            locationData,
            locationMasterId
    };
    public static final io.objectbox.Property<LocationDetails> __ID_PROPERTY = id;
    /**
     * Links each LocationDetails to one LocationMaster through the locationMasterId property. The
     * getter hands ObjectBox the entity's ToOne field.
     */
    public static final io.objectbox.relation.RelationInfo<LocationDetails, LocationMaster> locationMaster = new io.objectbox.relation.RelationInfo<>(__INSTANCE, LocationMaster_.__INSTANCE,
            locationMasterId, new io.objectbox.internal.ToOneGetter<LocationDetails>() {
        @Override
        public io.objectbox.relation.ToOne<LocationMaster> getToOne(LocationDetails entity) {
            return entity.locationMaster;
        }
    });

    @Override
    public Class<LocationDetails> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property<LocationDetails>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<LocationDetails> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<LocationDetails> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<LocationDetails> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the id straight from the entity; LocationDetailsCursor.getId goes through this getter
     * via ID_GETTER.
     */
    static final class LocationDetailsIdGetter implements IdGetter<LocationDetails> {
        @Override
        public long getId(LocationDetails entity) {
            return entity.getId();
        }
    }

    /**
     * Returns the literal 2, the same as __ENTITY_ID and the id MyObjectBox gives LocationDetails.
     */
    @Override
    public int getEntityId() {
        return 2;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Holds the nested Factory of LocationDetailsCursor, which getCursorFactory returns so the
     * store can create cursors for this entity.
     */
    public static final CursorFactory<LocationDetails> __CURSOR_FACTORY = new LocationDetailsCursor.Factory();
}
