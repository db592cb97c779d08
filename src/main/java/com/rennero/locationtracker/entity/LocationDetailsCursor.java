/*
 * Saves LocationDetails objects through an ObjectBox cursor. put first stores a linked
 * LocationMaster that its to-one says still needs storing. It then writes locationData and the
 * master's id in one call and copies the returned id back onto the object. The nested Factory lets
 * LocationDetails_ open this cursor within a transaction.
 */
package com.rennero.locationtracker.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * CRUD cursor using ObjectBox
 */

public final class LocationDetailsCursor extends Cursor<LocationDetails> {
    private final static LocationDetails_.LocationDetailsIdGetter ID_GETTER =
            LocationDetails_.__ID_GETTER;

    /**
     * Property ids are read once from LocationDetails_ and must equal the model ids in
     * MyObjectBox, here 2 and 3.
     */
    private final static int __ID_locationData =
            LocationDetails_.locationData.id;
    private final static int __ID_locationMasterId =
            LocationDetails_.locationMasterId.id;

    public LocationDetailsCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, LocationDetails_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(LocationDetails entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(LocationDetails entity) {
        ToOne<LocationMaster> locationMaster = entity.locationMaster;
        // The master is put first so that getTargetId below yields its stored id. The target
        // cursor is closed in finally even if that put throws.
        if (locationMaster != null && locationMaster.internalRequiresPutTarget()) {
            Cursor<LocationMaster>
                    targetCursor =
                    getRelationTargetCursor(LocationMaster.class);
            try {
                locationMaster.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        String locationData = entity.getLocationData();
        // A null string is sent with property id 0 in place of its real id.
        int __id1 = locationData != null ? __ID_locationData : 0;

        // One collect call carries the whole entity: locationData goes in the first string slot,
        // the master id in the first long slot, and the other slots stay empty. The entity's
        // current id is passed along, and the id the store used is returned.
        long __assignedId =
                collect313311(cursor, entity.getId(), 3, __id1, locationData, 0, null, 0,
                        null, 0, null, __ID_locationMasterId, entity.locationMaster.getTargetId(), 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0,
                        0, 0.0F, 0, 0.0D);
        entity.setId(__assignedId);

        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(LocationDetails entity) {
        // Gives the entity a reference to the store so its relation fields can reach it later.
        entity.__boxStore = boxStoreForEntities;
    }

    static final class Factory implements CursorFactory<LocationDetails> {
        @Override
        public Cursor<LocationDetails> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new LocationDetailsCursor(tx, cursor, boxStore);
        }
    }
}
