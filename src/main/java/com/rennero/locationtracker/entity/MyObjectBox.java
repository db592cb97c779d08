/*
 * Builds the ObjectBox model for the two entities and a store builder that uses it. builder
 * encodes the model to bytes through getModel. It then registers the EntityInfo instances from
 * LocationDetails_ and LocationMaster_, so the store can find each entity's properties and cursor
 * factory. The entity, property and index ids in this model must match those in the two info
 * classes.
 */
package com.rennero.locationtracker.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * Database configurations for ObjectBox
 */

public class MyObjectBox {

    /**
     *  Returns a builder to create a {@link io.objectbox.BoxStore}
     */

    public static BoxStoreBuilder builder() {
        // getModel runs first because the BoxStoreBuilder constructor takes the finished model
        // bytes.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(LocationDetails_.__INSTANCE);
        builder.entity(LocationMaster_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Each last-id call repeats the highest id in use, with the same long value that the
        // entity or index carries below. Entity 2 is LocationDetails, and index 1 is the only
        // index, the one on locationMasterId. The relation pair is zero, since the entities are
        // linked through that property.
        modelBuilder.lastEntityId(2, 392792249036503675L);
        modelBuilder.lastIndexId(1, 3696929899832197665L);
        modelBuilder.lastRelationId(0, 0L);
        buildEntityLocationDetails(modelBuilder);
        buildEntityLocationMaster(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityLocationDetails(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("LocationDetails");
        entityBuilder.id(2, 392792249036503675L).lastPropertyId(3, 7181696502074059051L);
        entityBuilder.flags((int) 1);
        entityBuilder.property("id", 6).id(1, 6912726116106764080L).flags((int) 1);
        entityBuilder.property("locationData", 9).id(2, 5347618290461474514L);
        // The relation property names its target entity LocationMaster and the to-one field
        // locationMaster, and it carries the index 1 declared above.
        entityBuilder.property("locationMasterId", "LocationMaster", "locationMaster", 11).id(3, 7181696502074059051L).flags((int) 1544).indexId(1, 3696929899832197665L);
        // entityDone closes this entity before the next one is started.
        entityBuilder.entityDone();
    }

    private static void buildEntityLocationMaster(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("LocationMaster");
        // lastPropertyId is 22, the id of isInSamePlace and the highest in use.
        entityBuilder.id(1, 335394618874402743L).lastPropertyId(22, 8462684646477654540L);
        entityBuilder.property("id", 6).id(1, 8943208139030809230L).flags((int) 1);
        entityBuilder.property("sessionId", 9).id(2, 5264441677320012516L);
        entityBuilder.property("customerId", 9).id(3, 5232272730976860798L);
        entityBuilder.property("date", 9).id(4, 7461040288816399156L);
        entityBuilder.property("distance", 8).id(5, 4623089660650134413L);
        entityBuilder.property("endDateTime", 9).id(6, 1695547839504566015L);
        entityBuilder.property("endLatitude", 9).id(7, 8629140845335566514L);
        entityBuilder.property("endLongitude", 9).id(8, 8242956058893344404L);
        entityBuilder.property("outletId", 9).id(9, 407084618619774006L);
        entityBuilder.property("salesManId", 9).id(10, 2586210094290365242L);
        entityBuilder.property("skewCode", 9).id(11, 2747337699398855430L);
        entityBuilder.property("startDateTime", 9).id(12, 4977513339199620250L);
        entityBuilder.property("startLatitude", 9).id(13, 2623992628080682279L);
        entityBuilder.property("startLongitude", 9).id(14, 2985608667135388569L);
        entityBuilder.property("currentLatitude", 9).id(15, 6211327101982276199L);
        entityBuilder.property("currentLongitude", 9).id(16, 3111132416805041651L);
        entityBuilder.property("trackTime", 9).id(17, 4403200282849049920L);
        entityBuilder.property("direction", 9).id(19, 900602363223163984L);
        entityBuilder.property("chargePercentage", 9).id(20, 2992220535235514179L);
        entityBuilder.property("speed", 9).id(21, 402232123078204312L);
        entityBuilder.property("isInSamePlace", 1).id(22, 8462684646477654540L);
        entityBuilder.entityDone();
    }

}
