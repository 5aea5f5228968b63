package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.annotation.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  private val _inventoryDao: Lazy<InventoryDao> = lazy {
    InventoryDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "1baaab9c1fb4fe23404cfb4ab1e54614", "2946c58e0da7b86eeb3126b254c443ca") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `points` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `isDefault` INTEGER NOT NULL, `orderIndex` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `items` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `shortName` TEXT NOT NULL, `groupName` TEXT NOT NULL, `category` TEXT NOT NULL, `unit` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stock_balances` (`id` TEXT NOT NULL, `pointId` TEXT NOT NULL, `itemId` TEXT NOT NULL, `currentStock` REAL NOT NULL, `totalIncome` REAL NOT NULL, `totalOutflow` REAL NOT NULL, `totalFired` REAL NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `operations` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `sourcePointId` TEXT, `sourcePointName` TEXT, `targetPointId` TEXT, `targetPointName` TEXT, `comment` TEXT NOT NULL, `author` TEXT NOT NULL, `actNumber` TEXT, `signature` TEXT, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `operation_items` (`id` TEXT NOT NULL, `operationId` TEXT NOT NULL, `itemId` TEXT NOT NULL, `itemName` TEXT NOT NULL, `itemUnit` TEXT NOT NULL, `quantity` REAL NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `supply_requests` (`id` TEXT NOT NULL, `pointId` TEXT NOT NULL, `pointName` TEXT NOT NULL, `status` TEXT NOT NULL, `comment` TEXT NOT NULL, `author` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `assembledAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `supply_request_items` (`id` TEXT NOT NULL, `requestId` TEXT NOT NULL, `itemId` TEXT NOT NULL, `itemName` TEXT NOT NULL, `itemUnit` TEXT NOT NULL, `quantity` REAL NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `app_settings` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `payment_requests` (`id` TEXT NOT NULL, `callsign` TEXT NOT NULL, `unitName` TEXT NOT NULL, `amount` INTEGER NOT NULL, `comment` TEXT NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `approvedAt` INTEGER, `generatedKey` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `app_users` (`id` TEXT NOT NULL, `callsign` TEXT NOT NULL, `unitName` TEXT NOT NULL, `email` TEXT NOT NULL, `phone` TEXT NOT NULL, `isVerified` INTEGER NOT NULL, `registeredAt` INTEGER NOT NULL, `licenseStatus` TEXT NOT NULL, `licenseKey` TEXT NOT NULL, `lastActive` INTEGER NOT NULL, `deviceInfo` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1baaab9c1fb4fe23404cfb4ab1e54614')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `points`")
        connection.execSQL("DROP TABLE IF EXISTS `items`")
        connection.execSQL("DROP TABLE IF EXISTS `stock_balances`")
        connection.execSQL("DROP TABLE IF EXISTS `operations`")
        connection.execSQL("DROP TABLE IF EXISTS `operation_items`")
        connection.execSQL("DROP TABLE IF EXISTS `supply_requests`")
        connection.execSQL("DROP TABLE IF EXISTS `supply_request_items`")
        connection.execSQL("DROP TABLE IF EXISTS `app_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `payment_requests`")
        connection.execSQL("DROP TABLE IF EXISTS `app_users`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsPoints: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPoints.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPoints.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPoints.put("isDefault", TableInfo.Column("isDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPoints.put("orderIndex", TableInfo.Column("orderIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPoints: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPoints: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPoints: TableInfo = TableInfo("points", _columnsPoints, _foreignKeysPoints, _indicesPoints)
        val _existingPoints: TableInfo = read(connection, "points")
        if (!_infoPoints.equals(_existingPoints)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |points(com.example.data.local.PointEntity).
              | Expected:
              |""".trimMargin() + _infoPoints + """
              |
              | Found:
              |""".trimMargin() + _existingPoints)
        }
        val _columnsItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsItems.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsItems.put("shortName", TableInfo.Column("shortName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsItems.put("groupName", TableInfo.Column("groupName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsItems.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsItems.put("unit", TableInfo.Column("unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsItems.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoItems: TableInfo = TableInfo("items", _columnsItems, _foreignKeysItems, _indicesItems)
        val _existingItems: TableInfo = read(connection, "items")
        if (!_infoItems.equals(_existingItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |items(com.example.data.local.ItemEntity).
              | Expected:
              |""".trimMargin() + _infoItems + """
              |
              | Found:
              |""".trimMargin() + _existingItems)
        }
        val _columnsStockBalances: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsStockBalances.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockBalances.put("pointId", TableInfo.Column("pointId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockBalances.put("itemId", TableInfo.Column("itemId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockBalances.put("currentStock", TableInfo.Column("currentStock", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockBalances.put("totalIncome", TableInfo.Column("totalIncome", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockBalances.put("totalOutflow", TableInfo.Column("totalOutflow", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockBalances.put("totalFired", TableInfo.Column("totalFired", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysStockBalances: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStockBalances: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoStockBalances: TableInfo = TableInfo("stock_balances", _columnsStockBalances, _foreignKeysStockBalances, _indicesStockBalances)
        val _existingStockBalances: TableInfo = read(connection, "stock_balances")
        if (!_infoStockBalances.equals(_existingStockBalances)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |stock_balances(com.example.data.local.StockBalanceEntity).
              | Expected:
              |""".trimMargin() + _infoStockBalances + """
              |
              | Found:
              |""".trimMargin() + _existingStockBalances)
        }
        val _columnsOperations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOperations.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperations.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperations.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperations.put("sourcePointId", TableInfo.Column("sourcePointId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperations.put("sourcePointName", TableInfo.Column("sourcePointName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperations.put("targetPointId", TableInfo.Column("targetPointId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperations.put("targetPointName", TableInfo.Column("targetPointName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperations.put("comment", TableInfo.Column("comment", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperations.put("author", TableInfo.Column("author", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperations.put("actNumber", TableInfo.Column("actNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperations.put("signature", TableInfo.Column("signature", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperations.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOperations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOperations: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoOperations: TableInfo = TableInfo("operations", _columnsOperations, _foreignKeysOperations, _indicesOperations)
        val _existingOperations: TableInfo = read(connection, "operations")
        if (!_infoOperations.equals(_existingOperations)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |operations(com.example.data.local.OperationEntity).
              | Expected:
              |""".trimMargin() + _infoOperations + """
              |
              | Found:
              |""".trimMargin() + _existingOperations)
        }
        val _columnsOperationItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOperationItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItems.put("operationId", TableInfo.Column("operationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItems.put("itemId", TableInfo.Column("itemId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItems.put("itemName", TableInfo.Column("itemName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItems.put("itemUnit", TableInfo.Column("itemUnit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationItems.put("quantity", TableInfo.Column("quantity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOperationItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOperationItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoOperationItems: TableInfo = TableInfo("operation_items", _columnsOperationItems, _foreignKeysOperationItems, _indicesOperationItems)
        val _existingOperationItems: TableInfo = read(connection, "operation_items")
        if (!_infoOperationItems.equals(_existingOperationItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |operation_items(com.example.data.local.OperationItemEntity).
              | Expected:
              |""".trimMargin() + _infoOperationItems + """
              |
              | Found:
              |""".trimMargin() + _existingOperationItems)
        }
        val _columnsSupplyRequests: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSupplyRequests.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplyRequests.put("pointId", TableInfo.Column("pointId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplyRequests.put("pointName", TableInfo.Column("pointName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplyRequests.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplyRequests.put("comment", TableInfo.Column("comment", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplyRequests.put("author", TableInfo.Column("author", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplyRequests.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplyRequests.put("assembledAt", TableInfo.Column("assembledAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSupplyRequests: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSupplyRequests: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSupplyRequests: TableInfo = TableInfo("supply_requests", _columnsSupplyRequests, _foreignKeysSupplyRequests, _indicesSupplyRequests)
        val _existingSupplyRequests: TableInfo = read(connection, "supply_requests")
        if (!_infoSupplyRequests.equals(_existingSupplyRequests)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |supply_requests(com.example.data.local.SupplyRequestEntity).
              | Expected:
              |""".trimMargin() + _infoSupplyRequests + """
              |
              | Found:
              |""".trimMargin() + _existingSupplyRequests)
        }
        val _columnsSupplyRequestItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSupplyRequestItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplyRequestItems.put("requestId", TableInfo.Column("requestId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplyRequestItems.put("itemId", TableInfo.Column("itemId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplyRequestItems.put("itemName", TableInfo.Column("itemName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplyRequestItems.put("itemUnit", TableInfo.Column("itemUnit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplyRequestItems.put("quantity", TableInfo.Column("quantity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSupplyRequestItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSupplyRequestItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSupplyRequestItems: TableInfo = TableInfo("supply_request_items", _columnsSupplyRequestItems, _foreignKeysSupplyRequestItems, _indicesSupplyRequestItems)
        val _existingSupplyRequestItems: TableInfo = read(connection, "supply_request_items")
        if (!_infoSupplyRequestItems.equals(_existingSupplyRequestItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |supply_request_items(com.example.data.local.SupplyRequestItemEntity).
              | Expected:
              |""".trimMargin() + _infoSupplyRequestItems + """
              |
              | Found:
              |""".trimMargin() + _existingSupplyRequestItems)
        }
        val _columnsAppSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAppSettings.put("key", TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("value", TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAppSettings: TableInfo = TableInfo("app_settings", _columnsAppSettings, _foreignKeysAppSettings, _indicesAppSettings)
        val _existingAppSettings: TableInfo = read(connection, "app_settings")
        if (!_infoAppSettings.equals(_existingAppSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |app_settings(com.example.data.local.AppSettingsEntity).
              | Expected:
              |""".trimMargin() + _infoAppSettings + """
              |
              | Found:
              |""".trimMargin() + _existingAppSettings)
        }
        val _columnsPaymentRequests: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPaymentRequests.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRequests.put("callsign", TableInfo.Column("callsign", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRequests.put("unitName", TableInfo.Column("unitName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRequests.put("amount", TableInfo.Column("amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRequests.put("comment", TableInfo.Column("comment", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRequests.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRequests.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRequests.put("approvedAt", TableInfo.Column("approvedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRequests.put("generatedKey", TableInfo.Column("generatedKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPaymentRequests: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPaymentRequests: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPaymentRequests: TableInfo = TableInfo("payment_requests", _columnsPaymentRequests, _foreignKeysPaymentRequests, _indicesPaymentRequests)
        val _existingPaymentRequests: TableInfo = read(connection, "payment_requests")
        if (!_infoPaymentRequests.equals(_existingPaymentRequests)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |payment_requests(com.example.data.local.PaymentRequestEntity).
              | Expected:
              |""".trimMargin() + _infoPaymentRequests + """
              |
              | Found:
              |""".trimMargin() + _existingPaymentRequests)
        }
        val _columnsAppUsers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAppUsers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppUsers.put("callsign", TableInfo.Column("callsign", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppUsers.put("unitName", TableInfo.Column("unitName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppUsers.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppUsers.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppUsers.put("isVerified", TableInfo.Column("isVerified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppUsers.put("registeredAt", TableInfo.Column("registeredAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppUsers.put("licenseStatus", TableInfo.Column("licenseStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppUsers.put("licenseKey", TableInfo.Column("licenseKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppUsers.put("lastActive", TableInfo.Column("lastActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppUsers.put("deviceInfo", TableInfo.Column("deviceInfo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppUsers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppUsers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAppUsers: TableInfo = TableInfo("app_users", _columnsAppUsers, _foreignKeysAppUsers, _indicesAppUsers)
        val _existingAppUsers: TableInfo = read(connection, "app_users")
        if (!_infoAppUsers.equals(_existingAppUsers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |app_users(com.example.data.local.AppUserEntity).
              | Expected:
              |""".trimMargin() + _infoAppUsers + """
              |
              | Found:
              |""".trimMargin() + _existingAppUsers)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "points", "items", "stock_balances", "operations", "operation_items", "supply_requests", "supply_request_items", "app_settings", "payment_requests", "app_users")
  }

  public override fun clearAllTables() {
    super.performClear(false, "points", "items", "stock_balances", "operations", "operation_items", "supply_requests", "supply_request_items", "app_settings", "payment_requests", "app_users")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(InventoryDao::class, InventoryDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun inventoryDao(): InventoryDao = _inventoryDao.value
}
