/*
 * Room database over ten entity tables at schema version 2, exposing InventoryDao as its only
 * access object.
 */
package com.example.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Changing any listed entity's columns requires raising version; no schema file is exported.
 */
@Database(
    entities = [
        ItemEntity::class,
        PointEntity::class,
        StockBalanceEntity::class,
        OperationEntity::class,
        OperationItemEntity::class,
        SupplyRequestEntity::class,
        SupplyRequestItemEntity::class,
        AppSettingsEntity::class,
        PaymentRequestEntity::class,
    AppUserEntity::class
    ],
    version = 2,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun inventoryDao(): InventoryDao
}
