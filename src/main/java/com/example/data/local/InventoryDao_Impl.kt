/*
 * Maps the inventory entities to SQL for the RoomDatabase passed in, covering ten tables: points,
 * items, stock balances, operations, operation items, supply requests, supply request items,
 * settings, payment requests and users. Writes go through insert, update and delete adapters built
 * once in init, or through inline DELETE and UPDATE statements, and each write runs inside
 * performSuspending as a write transaction. Reads return either a Flow from createFlow, which runs
 * the query again whenever one of its listed tables changes, or a single snapshot from
 * performSuspending. Operations and supply requests load their child rows in two passes. The
 * parent query first collects ids into an ArrayMap, a private helper fills each id's list with one
 * IN query, and the parent rows are then stepped again to pair each entity with its list.
 */
package com.example.data.local

import androidx.collection.ArrayMap
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * The suppressions only silence warnings about unchecked casts and the underscore-prefixed local
 * names used throughout the class; they change no behavior.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class InventoryDao_Impl(
  __db: RoomDatabase,
) : InventoryDao {
  /**
   * Every method passes this database to performSuspending or createFlow. It supplies the
   * connection, opens and closes transactions, and tracks which tables were written so that the
   * Flow queries know when to run again.
   */
  private val __db: RoomDatabase

  /**
   * Each adapter is created once in init and reused by every call. It holds only its SQL text and
   * its bind logic. The connection is handed to it per call, so an adapter keeps no state between
   * calls.
   */
  private val __insertAdapterOfPointEntity: EntityInsertAdapter<PointEntity>

  private val __insertAdapterOfItemEntity: EntityInsertAdapter<ItemEntity>

  private val __insertAdapterOfStockBalanceEntity: EntityInsertAdapter<StockBalanceEntity>

  private val __insertAdapterOfOperationEntity: EntityInsertAdapter<OperationEntity>

  private val __insertAdapterOfOperationItemEntity: EntityInsertAdapter<OperationItemEntity>

  private val __insertAdapterOfSupplyRequestEntity: EntityInsertAdapter<SupplyRequestEntity>

  private val __insertAdapterOfSupplyRequestItemEntity: EntityInsertAdapter<SupplyRequestItemEntity>

  private val __insertAdapterOfAppSettingsEntity: EntityInsertAdapter<AppSettingsEntity>

  private val __insertAdapterOfPaymentRequestEntity: EntityInsertAdapter<PaymentRequestEntity>

  private val __insertAdapterOfAppUserEntity: EntityInsertAdapter<AppUserEntity>

  /**
   * The delete adapters match on `id` alone. A PointEntity or ItemEntity passed for deletion only
   * needs the right id, and its other fields are never read.
   */
  private val __deleteAdapterOfPointEntity: EntityDeleteOrUpdateAdapter<PointEntity>

  private val __deleteAdapterOfItemEntity: EntityDeleteOrUpdateAdapter<ItemEntity>

  /**
   * The update adapters rewrite every column of the row whose id equals the entity's id. To change
   * only some fields, pass an entity whose other fields already hold the stored values.
   */
  private val __updateAdapterOfPointEntity: EntityDeleteOrUpdateAdapter<PointEntity>

  private val __updateAdapterOfSupplyRequestEntity: EntityDeleteOrUpdateAdapter<SupplyRequestEntity>

  private val __updateAdapterOfPaymentRequestEntity: EntityDeleteOrUpdateAdapter<PaymentRequestEntity>

  init {
    this.__db = __db
    // INSERT OR REPLACE settles a uniqueness conflict by deleting the conflicting row and then
    // inserting the new one. Inserting a point whose key already exists therefore overwrites it
    // instead of throwing.
    this.__insertAdapterOfPointEntity = object : EntityInsertAdapter<PointEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `points` (`id`,`name`,`isDefault`,`orderIndex`) VALUES (?,?,?,?)"

      // Parameter numbers follow the column list in createQuery, starting at 1. Reordering the
      // list on one side without the other writes each value into the wrong column, and nothing
      // here would report it.
      protected override fun bind(statement: SQLiteStatement, entity: PointEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        // The Boolean is stored as the integer 1 or 0. The read paths turn any nonzero value back
        // into true, so a stored 2 would also read as true.
        val _tmp: Int = if (entity.isDefault) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        // orderIndex is widened from Int to Long for binding. getAllPoints narrows it back with
        // toInt, so a value that started as an Int comes back unchanged.
        statement.bindLong(4, entity.orderIndex.toLong())
      }
    }
    // All seven item columns are non-null. Six are bound as text and createdAt as a Long, with no
    // null handling needed.
    this.__insertAdapterOfItemEntity = object : EntityInsertAdapter<ItemEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `items` (`id`,`name`,`shortName`,`groupName`,`category`,`unit`,`createdAt`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ItemEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.shortName)
        statement.bindText(4, entity.groupName)
        statement.bindText(5, entity.category)
        statement.bindText(6, entity.unit)
        statement.bindLong(7, entity.createdAt)
      }
    }
    // The four quantity columns are bound with bindDouble, and the read paths use getDouble. A
    // fractional stock such as 2.5 is stored and returned as 2.5. No totals are computed here:
    // each value is stored exactly as the caller sets it on the entity.
    this.__insertAdapterOfStockBalanceEntity = object : EntityInsertAdapter<StockBalanceEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `stock_balances` (`id`,`pointId`,`itemId`,`currentStock`,`totalIncome`,`totalOutflow`,`totalFired`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: StockBalanceEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.pointId)
        statement.bindText(3, entity.itemId)
        statement.bindDouble(4, entity.currentStock)
        statement.bindDouble(5, entity.totalIncome)
        statement.bindDouble(6, entity.totalOutflow)
        statement.bindDouble(7, entity.totalFired)
      }
    }
    // Six of the twelve parameters take nullable values: the source and target point id and name,
    // actNumber and signature. Each of these goes through an explicit null branch below.
    this.__insertAdapterOfOperationEntity = object : EntityInsertAdapter<OperationEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `operations` (`id`,`type`,`timestamp`,`sourcePointId`,`sourcePointName`,`targetPointId`,`targetPointName`,`comment`,`author`,`actNumber`,`signature`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: OperationEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.type)
        statement.bindLong(3, entity.timestamp)
        // A null field is bound with bindNull so that the column holds SQL NULL, not the text
        // "null". The read paths call isNull before getText to turn it back into Kotlin null.
        val _tmpSourcePointId: String? = entity.sourcePointId
        if (_tmpSourcePointId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpSourcePointId)
        }
        val _tmpSourcePointName: String? = entity.sourcePointName
        if (_tmpSourcePointName == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpSourcePointName)
        }
        val _tmpTargetPointId: String? = entity.targetPointId
        if (_tmpTargetPointId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpTargetPointId)
        }
        val _tmpTargetPointName: String? = entity.targetPointName
        if (_tmpTargetPointName == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpTargetPointName)
        }
        // comment and author are non-null and are bound directly. An empty comment is stored as an
        // empty string, not as NULL.
        statement.bindText(8, entity.comment)
        statement.bindText(9, entity.author)
        val _tmpActNumber: String? = entity.actNumber
        if (_tmpActNumber == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpActNumber)
        }
        val _tmpSignature: String? = entity.signature
        if (_tmpSignature == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpSignature)
        }
        // createdAt is the twelfth and last parameter, matching the last column in the INSERT
        // list.
        statement.bindLong(12, entity.createdAt)
      }
    }
    // operationId ties each row to an operation. The relation helper groups rows by this column,
    // so an item inserted with an id that matches no operation never shows up in any
    // OperationWithItems.
    this.__insertAdapterOfOperationItemEntity = object : EntityInsertAdapter<OperationItemEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `operation_items` (`id`,`operationId`,`itemId`,`itemName`,`itemUnit`,`quantity`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: OperationItemEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.operationId)
        statement.bindText(3, entity.itemId)
        statement.bindText(4, entity.itemName)
        statement.bindText(5, entity.itemUnit)
        statement.bindDouble(6, entity.quantity)
      }
    }
    // assembledAt is the only nullable column of a supply request. A null is stored as NULL, and
    // the read path rebuilds it as null.
    this.__insertAdapterOfSupplyRequestEntity = object : EntityInsertAdapter<SupplyRequestEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `supply_requests` (`id`,`pointId`,`pointName`,`status`,`comment`,`author`,`createdAt`,`assembledAt`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SupplyRequestEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.pointId)
        statement.bindText(3, entity.pointName)
        statement.bindText(4, entity.status)
        statement.bindText(5, entity.comment)
        statement.bindText(6, entity.author)
        statement.bindLong(7, entity.createdAt)
        val _tmpAssembledAt: Long? = entity.assembledAt
        if (_tmpAssembledAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpAssembledAt)
        }
      }
    }
    // requestId plays the same role for supply request items that operationId plays for operation
    // items. The supply-request relation helper groups rows by it.
    this.__insertAdapterOfSupplyRequestItemEntity = object : EntityInsertAdapter<SupplyRequestItemEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `supply_request_items` (`id`,`requestId`,`itemId`,`itemName`,`itemUnit`,`quantity`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SupplyRequestItemEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.requestId)
        statement.bindText(3, entity.itemId)
        statement.bindText(4, entity.itemName)
        statement.bindText(5, entity.itemUnit)
        statement.bindDouble(6, entity.quantity)
      }
    }
    // If `key` has a uniqueness constraint, calling setSetting again for the same key replaces the
    // earlier value. Otherwise it would add a second row. getSetting reads with LIMIT 1 and
    // returns one row either way.
    this.__insertAdapterOfAppSettingsEntity = object : EntityInsertAdapter<AppSettingsEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `app_settings` (`key`,`value`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AppSettingsEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.value)
      }
    }
    // Of the nine columns, approvedAt and generatedKey are the only nullable ones. Each gets its
    // own null branch below.
    this.__insertAdapterOfPaymentRequestEntity = object : EntityInsertAdapter<PaymentRequestEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `payment_requests` (`id`,`callsign`,`unitName`,`amount`,`comment`,`status`,`createdAt`,`approvedAt`,`generatedKey`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PaymentRequestEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.callsign)
        statement.bindText(3, entity.unitName)
        // amount is an Int widened to Long for binding. The read paths narrow it back with toInt.
        statement.bindLong(4, entity.amount.toLong())
        statement.bindText(5, entity.comment)
        statement.bindText(6, entity.status)
        statement.bindLong(7, entity.createdAt)
        val _tmpApprovedAt: Long? = entity.approvedAt
        if (_tmpApprovedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpApprovedAt)
        }
        val _tmpGeneratedKey: String? = entity.generatedKey
        if (_tmpGeneratedKey == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpGeneratedKey)
        }
      }
    }
    // All eleven user columns are non-null. isVerified is stored as 1 or 0, like isDefault on
    // points.
    this.__insertAdapterOfAppUserEntity = object : EntityInsertAdapter<AppUserEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `app_users` (`id`,`callsign`,`unitName`,`email`,`phone`,`isVerified`,`registeredAt`,`licenseStatus`,`licenseKey`,`lastActive`,`deviceInfo`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AppUserEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.callsign)
        statement.bindText(3, entity.unitName)
        statement.bindText(4, entity.email)
        statement.bindText(5, entity.phone)
        val _tmp: Int = if (entity.isVerified) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.registeredAt)
        statement.bindText(8, entity.licenseStatus)
        statement.bindText(9, entity.licenseKey)
        statement.bindLong(10, entity.lastActive)
        statement.bindText(11, entity.deviceInfo)
      }
    }
    // The point is removed by id only. The name, isDefault and orderIndex on the passed entity are
    // ignored.
    this.__deleteAdapterOfPointEntity = object : EntityDeleteOrUpdateAdapter<PointEntity>() {
      protected override fun createQuery(): String =
          "DELETE FROM `points` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PointEntity) {
        statement.bindText(1, entity.id)
      }
    }
    // The item is removed by id only. The statement touches the items table alone and leaves
    // stock_balances rows with that itemId in place.
    this.__deleteAdapterOfItemEntity = object : EntityDeleteOrUpdateAdapter<ItemEntity>() {
      protected override fun createQuery(): String =
          "DELETE FROM `items` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ItemEntity) {
        statement.bindText(1, entity.id)
      }
    }
    // UPDATE OR ABORT stops the statement and raises an error if the new values break a
    // constraint. That error unwinds the surrounding transaction. If no row has the id, zero rows
    // change and no error is raised.
    this.__updateAdapterOfPointEntity = object : EntityDeleteOrUpdateAdapter<PointEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `points` SET `id` = ?,`name` = ?,`isDefault` = ?,`orderIndex` = ? WHERE `id` = ?"

      // Parameters 1 and 5 both carry entity.id. The SET assigns the id its own value, and the
      // WHERE finds the row by that same value, so this adapter can never change a point's key.
      protected override fun bind(statement: SQLiteStatement, entity: PointEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmp: Int = if (entity.isDefault) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        statement.bindLong(4, entity.orderIndex.toLong())
        statement.bindText(5, entity.id)
      }
    }
    // This writes all eight columns of the request. updateRequestStatus touches only status and
    // assembledAt, so choose that method when the other fields on hand may be out of date.
    this.__updateAdapterOfSupplyRequestEntity = object : EntityDeleteOrUpdateAdapter<SupplyRequestEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `supply_requests` SET `id` = ?,`pointId` = ?,`pointName` = ?,`status` = ?,`comment` = ?,`author` = ?,`createdAt` = ?,`assembledAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SupplyRequestEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.pointId)
        statement.bindText(3, entity.pointName)
        statement.bindText(4, entity.status)
        statement.bindText(5, entity.comment)
        statement.bindText(6, entity.author)
        statement.bindLong(7, entity.createdAt)
        val _tmpAssembledAt: Long? = entity.assembledAt
        if (_tmpAssembledAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpAssembledAt)
        }
        // The ninth parameter is the WHERE key. It is the same id bound first as a SET value.
        statement.bindText(9, entity.id)
      }
    }
    // This rewrites all nine payment columns. A null approvedAt or generatedKey on the entity
    // clears the stored value.
    this.__updateAdapterOfPaymentRequestEntity = object : EntityDeleteOrUpdateAdapter<PaymentRequestEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `payment_requests` SET `id` = ?,`callsign` = ?,`unitName` = ?,`amount` = ?,`comment` = ?,`status` = ?,`createdAt` = ?,`approvedAt` = ?,`generatedKey` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PaymentRequestEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.callsign)
        statement.bindText(3, entity.unitName)
        statement.bindLong(4, entity.amount.toLong())
        statement.bindText(5, entity.comment)
        statement.bindText(6, entity.status)
        statement.bindLong(7, entity.createdAt)
        val _tmpApprovedAt: Long? = entity.approvedAt
        if (_tmpApprovedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpApprovedAt)
        }
        val _tmpGeneratedKey: String? = entity.generatedKey
        if (_tmpGeneratedKey == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpGeneratedKey)
        }
        // Parameter 10 is the WHERE id. It follows the nine SET values in the order of the SQL
        // text.
        statement.bindText(10, entity.id)
      }
    }
  }

  /**
   * The arguments false and true mean a writable connection inside a transaction. An exception
   * from the insert rolls the transaction back and reaches the caller.
   */
  public override suspend fun insertPoint(point: PointEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfPointEntity.insert(_connection, point)
  }

  /**
   * If an item with the same key exists, it is replaced in full. The old createdAt is lost unless
   * the caller passes it again.
   */
  public override suspend fun insertItem(item: ItemEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfItemEntity.insert(_connection, item)
  }

  /**
   * The whole balance row is written as given, and the totals are stored, not added to. Moving
   * stock from 10 to 12 means the caller passes currentStock 12.
   */
  public override suspend fun insertBalance(balance: StockBalanceEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStockBalanceEntity.insert(_connection, balance)
  }

  /**
   * Only the operations row is written here. Its item rows need a separate insertOperationItems
   * call, and each of the two calls opens its own transaction.
   */
  public override suspend fun insertOperation(operation: OperationEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOperationEntity.insert(_connection, operation)
  }

  /**
   * Every element is written inside the one transaction opened by performSuspending. A failure on
   * any element rolls back the whole batch, and an empty list writes nothing.
   */
  public override suspend fun insertOperationItems(items: List<OperationItemEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOperationItemEntity.insert(_connection, items)
  }

  /**
   * Only the supply_requests row is written here. Its items go through insertRequestItems.
   */
  public override suspend fun insertRequest(request: SupplyRequestEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSupplyRequestEntity.insert(_connection, request)
  }

  /**
   * Like insertOperationItems, the list goes in as one transaction, and an empty list is a no-op.
   */
  public override suspend fun insertRequestItems(items: List<SupplyRequestItemEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSupplyRequestItemEntity.insert(_connection, items)
  }

  /**
   * The setting is written with INSERT OR REPLACE, so it acts as an upsert when the key is unique.
   */
  public override suspend fun setSetting(setting: AppSettingsEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAppSettingsEntity.insert(_connection, setting)
  }

  /**
   * A payment request with an existing key is overwritten in full, including its status.
   */
  public override suspend fun insertPaymentRequest(payment: PaymentRequestEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPaymentRequestEntity.insert(_connection, payment)
  }

  /**
   * A user with an existing key is overwritten, including lastActive and isVerified.
   */
  public override suspend fun insertUser(user: AppUserEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfAppUserEntity.insert(_connection, user)
  }

  /**
   * handle returns the number of rows deleted, but this method does not pass it on. Deleting a
   * point that does not exist finishes silently.
   */
  public override suspend fun deletePoint(point: PointEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfPointEntity.handle(_connection, point)
  }

  /**
   * As with deletePoint, the affected-row count is dropped, so a missing item gives no signal.
   */
  public override suspend fun deleteItem(item: ItemEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfItemEntity.handle(_connection, item)
  }

  /**
   * If no stored point has this id, nothing changes and nothing is reported.
   */
  public override suspend fun updatePoint(point: PointEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfPointEntity.handle(_connection, point)
  }

  /**
   * This runs the full-row update shown in the supply request update adapter.
   */
  public override suspend fun updateRequest(request: SupplyRequestEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfSupplyRequestEntity.handle(_connection, request)
  }

  /**
   * This runs the full-row update shown in the payment request update adapter.
   */
  public override suspend fun updatePaymentRequest(payment: PaymentRequestEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfPaymentRequestEntity.handle(_connection, payment)
  }

  /**
   * createFlow gets false for the transaction flag and the single table "points". Each write to
   * points makes the Flow run the query again and emit the whole list.
   */
  public override fun getAllPoints(): Flow<List<PointEntity>> {
    // Points are sorted by orderIndex first and by name when orderIndex ties. For example (2,"B"),
    // (1,"Z") and (1,"A") come out as A, Z, B.
    val _sql: String = "SELECT * FROM points ORDER BY orderIndex ASC, name ASC"
    return createFlow(__db, false, arrayOf("points")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The statement is closed in finally, so a failed column lookup or row read still frees it.
      try {
        // With SELECT *, column positions depend on the table layout, so each index is looked up
        // by name. A missing column throws at this point instead of returning wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: MutableList<PointEntity> = mutableListOf()
        // Each step moves to the next row and returns false after the last one. An empty table
        // yields an empty list.
        while (_stmt.step()) {
          val _item: PointEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIsDefault: Boolean
          val _tmp: Int
          // The integer column is read as Long, narrowed to Int and compared with zero to rebuild
          // the Boolean.
          _tmp = _stmt.getLong(_columnIndexOfIsDefault).toInt()
          _tmpIsDefault = _tmp != 0
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          _item = PointEntity(_tmpId,_tmpName,_tmpIsDefault,_tmpOrderIndex)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This is a one-time read. The flags true and false ask for a read-only connection with no
   * transaction, and the query and ordering are the same as getAllPoints.
   */
  public override suspend fun getPointsList(): List<PointEntity> {
    val _sql: String = "SELECT * FROM points ORDER BY orderIndex ASC, name ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _result: MutableList<PointEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PointEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIsDefault: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDefault).toInt()
          _tmpIsDefault = _tmp != 0
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          _item = PointEntity(_tmpId,_tmpName,_tmpIsDefault,_tmpOrderIndex)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Items are sorted by groupName, then by name within a group. The Flow runs again after any
   * write to items.
   */
  public override fun getAllItems(): Flow<List<ItemEntity>> {
    val _sql: String = "SELECT * FROM items ORDER BY groupName ASC, name ASC"
    return createFlow(__db, false, arrayOf("items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfShortName: Int = getColumnIndexOrThrow(_stmt, "shortName")
        val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "groupName")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<ItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpShortName: String
          _tmpShortName = _stmt.getText(_columnIndexOfShortName)
          val _tmpGroupName: String
          _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              ItemEntity(_tmpId,_tmpName,_tmpShortName,_tmpGroupName,_tmpCategory,_tmpUnit,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This returns the same rows and order as getAllItems, but as a single snapshot instead of a
   * Flow.
   */
  public override suspend fun getItemsList(): List<ItemEntity> {
    val _sql: String = "SELECT * FROM items ORDER BY groupName ASC, name ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfShortName: Int = getColumnIndexOrThrow(_stmt, "shortName")
        val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "groupName")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<ItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpShortName: String
          _tmpShortName = _stmt.getText(_columnIndexOfShortName)
          val _tmpGroupName: String
          _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              ItemEntity(_tmpId,_tmpName,_tmpShortName,_tmpGroupName,_tmpCategory,_tmpUnit,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * LIMIT 1 stops the query after the first match. The method returns null when no item has the
   * id.
   */
  public override suspend fun getItemById(id: String): ItemEntity? {
    val _sql: String = "SELECT * FROM items WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // SQLite parameter numbers start at 1, so the single id goes into slot 1.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfShortName: Int = getColumnIndexOrThrow(_stmt, "shortName")
        val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "groupName")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // One step decides the result. If a row exists, it becomes the item; if the query returns
        // nothing, the result is null.
        val _result: ItemEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpShortName: String
          _tmpShortName = _stmt.getText(_columnIndexOfShortName)
          val _tmpGroupName: String
          _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result =
              ItemEntity(_tmpId,_tmpName,_tmpShortName,_tmpGroupName,_tmpCategory,_tmpUnit,_tmpCreatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * There is no ORDER BY, so rows come back in whatever order SQLite produces. Sort in the caller
   * if order matters.
   */
  public override fun getAllBalances(): Flow<List<StockBalanceEntity>> {
    val _sql: String = "SELECT * FROM stock_balances"
    return createFlow(__db, false, arrayOf("stock_balances")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPointId: Int = getColumnIndexOrThrow(_stmt, "pointId")
        val _columnIndexOfItemId: Int = getColumnIndexOrThrow(_stmt, "itemId")
        val _columnIndexOfCurrentStock: Int = getColumnIndexOrThrow(_stmt, "currentStock")
        val _columnIndexOfTotalIncome: Int = getColumnIndexOrThrow(_stmt, "totalIncome")
        val _columnIndexOfTotalOutflow: Int = getColumnIndexOrThrow(_stmt, "totalOutflow")
        val _columnIndexOfTotalFired: Int = getColumnIndexOrThrow(_stmt, "totalFired")
        val _result: MutableList<StockBalanceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockBalanceEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPointId: String
          _tmpPointId = _stmt.getText(_columnIndexOfPointId)
          val _tmpItemId: String
          _tmpItemId = _stmt.getText(_columnIndexOfItemId)
          val _tmpCurrentStock: Double
          _tmpCurrentStock = _stmt.getDouble(_columnIndexOfCurrentStock)
          val _tmpTotalIncome: Double
          _tmpTotalIncome = _stmt.getDouble(_columnIndexOfTotalIncome)
          val _tmpTotalOutflow: Double
          _tmpTotalOutflow = _stmt.getDouble(_columnIndexOfTotalOutflow)
          val _tmpTotalFired: Double
          _tmpTotalFired = _stmt.getDouble(_columnIndexOfTotalFired)
          _item =
              StockBalanceEntity(_tmpId,_tmpPointId,_tmpItemId,_tmpCurrentStock,_tmpTotalIncome,_tmpTotalOutflow,_tmpTotalFired)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The Flow listens to the whole stock_balances table. A write for another point also makes it
   * run again, and it may emit a list equal to the previous one.
   */
  public override fun getBalancesForPoint(pointId: String): Flow<List<StockBalanceEntity>> {
    val _sql: String = "SELECT * FROM stock_balances WHERE pointId = ?"
    return createFlow(__db, false, arrayOf("stock_balances")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, pointId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPointId: Int = getColumnIndexOrThrow(_stmt, "pointId")
        val _columnIndexOfItemId: Int = getColumnIndexOrThrow(_stmt, "itemId")
        val _columnIndexOfCurrentStock: Int = getColumnIndexOrThrow(_stmt, "currentStock")
        val _columnIndexOfTotalIncome: Int = getColumnIndexOrThrow(_stmt, "totalIncome")
        val _columnIndexOfTotalOutflow: Int = getColumnIndexOrThrow(_stmt, "totalOutflow")
        val _columnIndexOfTotalFired: Int = getColumnIndexOrThrow(_stmt, "totalFired")
        val _result: MutableList<StockBalanceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockBalanceEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPointId: String
          _tmpPointId = _stmt.getText(_columnIndexOfPointId)
          val _tmpItemId: String
          _tmpItemId = _stmt.getText(_columnIndexOfItemId)
          val _tmpCurrentStock: Double
          _tmpCurrentStock = _stmt.getDouble(_columnIndexOfCurrentStock)
          val _tmpTotalIncome: Double
          _tmpTotalIncome = _stmt.getDouble(_columnIndexOfTotalIncome)
          val _tmpTotalOutflow: Double
          _tmpTotalOutflow = _stmt.getDouble(_columnIndexOfTotalOutflow)
          val _tmpTotalFired: Double
          _tmpTotalFired = _stmt.getDouble(_columnIndexOfTotalFired)
          _item =
              StockBalanceEntity(_tmpId,_tmpPointId,_tmpItemId,_tmpCurrentStock,_tmpTotalIncome,_tmpTotalOutflow,_tmpTotalFired)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This is the single-read form of getBalancesForPoint, with the same filter and no ordering.
   */
  public override suspend fun getBalancesListForPoint(pointId: String): List<StockBalanceEntity> {
    val _sql: String = "SELECT * FROM stock_balances WHERE pointId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, pointId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPointId: Int = getColumnIndexOrThrow(_stmt, "pointId")
        val _columnIndexOfItemId: Int = getColumnIndexOrThrow(_stmt, "itemId")
        val _columnIndexOfCurrentStock: Int = getColumnIndexOrThrow(_stmt, "currentStock")
        val _columnIndexOfTotalIncome: Int = getColumnIndexOrThrow(_stmt, "totalIncome")
        val _columnIndexOfTotalOutflow: Int = getColumnIndexOrThrow(_stmt, "totalOutflow")
        val _columnIndexOfTotalFired: Int = getColumnIndexOrThrow(_stmt, "totalFired")
        val _result: MutableList<StockBalanceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockBalanceEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPointId: String
          _tmpPointId = _stmt.getText(_columnIndexOfPointId)
          val _tmpItemId: String
          _tmpItemId = _stmt.getText(_columnIndexOfItemId)
          val _tmpCurrentStock: Double
          _tmpCurrentStock = _stmt.getDouble(_columnIndexOfCurrentStock)
          val _tmpTotalIncome: Double
          _tmpTotalIncome = _stmt.getDouble(_columnIndexOfTotalIncome)
          val _tmpTotalOutflow: Double
          _tmpTotalOutflow = _stmt.getDouble(_columnIndexOfTotalOutflow)
          val _tmpTotalFired: Double
          _tmpTotalFired = _stmt.getDouble(_columnIndexOfTotalFired)
          _item =
              StockBalanceEntity(_tmpId,_tmpPointId,_tmpItemId,_tmpCurrentStock,_tmpTotalIncome,_tmpTotalOutflow,_tmpTotalFired)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The point and item pair is looked up. If several rows share the pair, LIMIT 1 returns one of
   * them, and without ORDER BY which one is unspecified. If none exists, the result is null.
   */
  public override suspend fun getBalance(pointId: String, itemId: String): StockBalanceEntity? {
    val _sql: String =
        "SELECT * FROM stock_balances WHERE pointId = ? AND itemId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, pointId)
        // The second placeholder, itemId, takes slot 2, following the order of the WHERE clause.
        _argIndex = 2
        _stmt.bindText(_argIndex, itemId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPointId: Int = getColumnIndexOrThrow(_stmt, "pointId")
        val _columnIndexOfItemId: Int = getColumnIndexOrThrow(_stmt, "itemId")
        val _columnIndexOfCurrentStock: Int = getColumnIndexOrThrow(_stmt, "currentStock")
        val _columnIndexOfTotalIncome: Int = getColumnIndexOrThrow(_stmt, "totalIncome")
        val _columnIndexOfTotalOutflow: Int = getColumnIndexOrThrow(_stmt, "totalOutflow")
        val _columnIndexOfTotalFired: Int = getColumnIndexOrThrow(_stmt, "totalFired")
        val _result: StockBalanceEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPointId: String
          _tmpPointId = _stmt.getText(_columnIndexOfPointId)
          val _tmpItemId: String
          _tmpItemId = _stmt.getText(_columnIndexOfItemId)
          val _tmpCurrentStock: Double
          _tmpCurrentStock = _stmt.getDouble(_columnIndexOfCurrentStock)
          val _tmpTotalIncome: Double
          _tmpTotalIncome = _stmt.getDouble(_columnIndexOfTotalIncome)
          val _tmpTotalOutflow: Double
          _tmpTotalOutflow = _stmt.getDouble(_columnIndexOfTotalOutflow)
          val _tmpTotalFired: Double
          _tmpTotalFired = _stmt.getDouble(_columnIndexOfTotalFired)
          _result =
              StockBalanceEntity(_tmpId,_tmpPointId,_tmpItemId,_tmpCurrentStock,_tmpTotalIncome,_tmpTotalOutflow,_tmpTotalFired)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The INNER JOIN drops any balance whose itemId has no row in items. Such a balance appears in
   * getBalancesForPoint but not here. Rows are sorted by the item's group and then its name.
   */
  public override fun getStockRowsForPoint(pointId: String): Flow<List<StockBalanceRow>> {
    val _sql: String =
        "\n        SELECT \n            b.pointId,\n            b.itemId,\n            i.name AS itemName,\n            i.shortName AS itemShortName,\n            i.unit AS itemUnit,\n            i.groupName AS itemGroupName,\n            b.currentStock,\n            b.totalIncome,\n            b.totalOutflow\n        FROM stock_balances b\n        INNER JOIN items i ON b.itemId = i.id\n        WHERE b.pointId = ?\n        ORDER BY i.groupName ASC, i.name ASC\n    "
    // Both joined tables are listed, so renaming an item re-emits these rows just as a stock
    // change does.
    return createFlow(__db, false, arrayOf("stock_balances", "items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, pointId)
        // The SELECT names nine columns in a fixed order, so the indexes are hard-coded from 0 to
        // 8 instead of looked up. Adding, removing or reordering a column in the SQL means
        // renumbering these. totalFired is not selected.
        val _columnIndexOfPointId: Int = 0
        val _columnIndexOfItemId: Int = 1
        val _columnIndexOfItemName: Int = 2
        val _columnIndexOfItemShortName: Int = 3
        val _columnIndexOfItemUnit: Int = 4
        val _columnIndexOfItemGroupName: Int = 5
        val _columnIndexOfCurrentStock: Int = 6
        val _columnIndexOfTotalIncome: Int = 7
        val _columnIndexOfTotalOutflow: Int = 8
        val _result: MutableList<StockBalanceRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockBalanceRow
          val _tmpPointId: String
          _tmpPointId = _stmt.getText(_columnIndexOfPointId)
          val _tmpItemId: String
          _tmpItemId = _stmt.getText(_columnIndexOfItemId)
          val _tmpItemName: String
          _tmpItemName = _stmt.getText(_columnIndexOfItemName)
          val _tmpItemShortName: String
          _tmpItemShortName = _stmt.getText(_columnIndexOfItemShortName)
          val _tmpItemUnit: String
          _tmpItemUnit = _stmt.getText(_columnIndexOfItemUnit)
          val _tmpItemGroupName: String
          _tmpItemGroupName = _stmt.getText(_columnIndexOfItemGroupName)
          val _tmpCurrentStock: Double
          _tmpCurrentStock = _stmt.getDouble(_columnIndexOfCurrentStock)
          val _tmpTotalIncome: Double
          _tmpTotalIncome = _stmt.getDouble(_columnIndexOfTotalIncome)
          val _tmpTotalOutflow: Double
          _tmpTotalOutflow = _stmt.getDouble(_columnIndexOfTotalOutflow)
          _item =
              StockBalanceRow(_tmpPointId,_tmpItemId,_tmpItemName,_tmpItemShortName,_tmpItemUnit,_tmpItemGroupName,_tmpCurrentStock,_tmpTotalIncome,_tmpTotalOutflow)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The transaction flag is true, so the operations query and the item fetch read one consistent
   * snapshot. operation_items is listed, so adding or deleting items also makes the Flow emit
   * again.
   */
  public override fun getAllOperations(): Flow<List<OperationWithItems>> {
    // Newest timestamp comes first, and createdAt breaks ties. Two operations at timestamp 100
    // with createdAt 5 and 7 come out as 7, then 5.
    val _sql: String = "SELECT * FROM operations ORDER BY timestamp DESC, createdAt DESC"
    return createFlow(__db, true, arrayOf("operation_items", "operations")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfSourcePointId: Int = getColumnIndexOrThrow(_stmt, "sourcePointId")
        val _columnIndexOfSourcePointName: Int = getColumnIndexOrThrow(_stmt, "sourcePointName")
        val _columnIndexOfTargetPointId: Int = getColumnIndexOrThrow(_stmt, "targetPointId")
        val _columnIndexOfTargetPointName: Int = getColumnIndexOrThrow(_stmt, "targetPointName")
        val _columnIndexOfComment: Int = getColumnIndexOrThrow(_stmt, "comment")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfActNumber: Int = getColumnIndexOrThrow(_stmt, "actNumber")
        val _columnIndexOfSignature: Int = getColumnIndexOrThrow(_stmt, "signature")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // This map goes from operation id to the list that will hold that operation's items. It is
        // filled with empty lists now and populated by the helper before the second pass.
        val _collectionItems: ArrayMap<String, MutableList<OperationItemEntity>> = ArrayMap()
        // The first pass reads only the id of each row, so that the helper can fetch every needed
        // item in one query.
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          // The containsKey check keeps a single list per id even if the same id comes back twice.
          if (!_collectionItems.containsKey(_tmpKey)) {
            _collectionItems.put(_tmpKey, mutableListOf())
          }
        }
        // reset moves the statement back before its first row. The second loop then reads the same
        // result set again.
        _stmt.reset()
        // This must run between the two passes. The second pass reads the lists that the helper
        // fills here, so moving the call after it would pair every operation with an empty list.
        __fetchRelationshipoperationItemsAscomExampleDataLocalOperationItemEntity(_connection, _collectionItems)
        val _result: MutableList<OperationWithItems> = mutableListOf()
        // The second pass builds each OperationEntity and attaches its list. Rows come in the same
        // order as the first pass because it is the same statement.
        while (_stmt.step()) {
          val _item: OperationWithItems
          val _tmpOperation: OperationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          // Each nullable column is checked with isNull first, so a stored NULL becomes Kotlin
          // null and is never read as text.
          val _tmpSourcePointId: String?
          if (_stmt.isNull(_columnIndexOfSourcePointId)) {
            _tmpSourcePointId = null
          } else {
            _tmpSourcePointId = _stmt.getText(_columnIndexOfSourcePointId)
          }
          val _tmpSourcePointName: String?
          if (_stmt.isNull(_columnIndexOfSourcePointName)) {
            _tmpSourcePointName = null
          } else {
            _tmpSourcePointName = _stmt.getText(_columnIndexOfSourcePointName)
          }
          val _tmpTargetPointId: String?
          if (_stmt.isNull(_columnIndexOfTargetPointId)) {
            _tmpTargetPointId = null
          } else {
            _tmpTargetPointId = _stmt.getText(_columnIndexOfTargetPointId)
          }
          val _tmpTargetPointName: String?
          if (_stmt.isNull(_columnIndexOfTargetPointName)) {
            _tmpTargetPointName = null
          } else {
            _tmpTargetPointName = _stmt.getText(_columnIndexOfTargetPointName)
          }
          val _tmpComment: String
          _tmpComment = _stmt.getText(_columnIndexOfComment)
          val _tmpAuthor: String
          _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
          val _tmpActNumber: String?
          if (_stmt.isNull(_columnIndexOfActNumber)) {
            _tmpActNumber = null
          } else {
            _tmpActNumber = _stmt.getText(_columnIndexOfActNumber)
          }
          val _tmpSignature: String?
          if (_stmt.isNull(_columnIndexOfSignature)) {
            _tmpSignature = null
          } else {
            _tmpSignature = _stmt.getText(_columnIndexOfSignature)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _tmpOperation =
              OperationEntity(_tmpId,_tmpType,_tmpTimestamp,_tmpSourcePointId,_tmpSourcePointName,_tmpTargetPointId,_tmpTargetPointName,_tmpComment,_tmpAuthor,_tmpActNumber,_tmpSignature,_tmpCreatedAt)
          val _tmpItemsCollection: MutableList<OperationItemEntity>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          // Every id was put in the map during the first pass, so getValue finds a list. An
          // operation with no item rows gets the empty list created then.
          _tmpItemsCollection = _collectionItems.getValue(_tmpKey_1)
          // The item list inside each result is the same object the helper filled. Its order
          // follows the IN query, which has no ORDER BY.
          _item = OperationWithItems(_tmpOperation,_tmpItemsCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This is the oldest-first form of getAllOperations as a single read. The flags true and true
   * give a read-only transaction, so the parent rows and their items are read consistently.
   */
  public override suspend fun getAllOperationsAsc(): List<OperationWithItems> {
    val _sql: String = "SELECT * FROM operations ORDER BY timestamp ASC, createdAt ASC"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfSourcePointId: Int = getColumnIndexOrThrow(_stmt, "sourcePointId")
        val _columnIndexOfSourcePointName: Int = getColumnIndexOrThrow(_stmt, "sourcePointName")
        val _columnIndexOfTargetPointId: Int = getColumnIndexOrThrow(_stmt, "targetPointId")
        val _columnIndexOfTargetPointName: Int = getColumnIndexOrThrow(_stmt, "targetPointName")
        val _columnIndexOfComment: Int = getColumnIndexOrThrow(_stmt, "comment")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfActNumber: Int = getColumnIndexOrThrow(_stmt, "actNumber")
        val _columnIndexOfSignature: Int = getColumnIndexOrThrow(_stmt, "signature")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _collectionItems: ArrayMap<String, MutableList<OperationItemEntity>> = ArrayMap()
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          if (!_collectionItems.containsKey(_tmpKey)) {
            _collectionItems.put(_tmpKey, mutableListOf())
          }
        }
        // This rewinds the statement for the second pass, the same step as in getAllOperations.
        _stmt.reset()
        // The items must be loaded before the second loop attaches each list.
        __fetchRelationshipoperationItemsAscomExampleDataLocalOperationItemEntity(_connection, _collectionItems)
        val _result: MutableList<OperationWithItems> = mutableListOf()
        while (_stmt.step()) {
          val _item: OperationWithItems
          val _tmpOperation: OperationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpSourcePointId: String?
          if (_stmt.isNull(_columnIndexOfSourcePointId)) {
            _tmpSourcePointId = null
          } else {
            _tmpSourcePointId = _stmt.getText(_columnIndexOfSourcePointId)
          }
          val _tmpSourcePointName: String?
          if (_stmt.isNull(_columnIndexOfSourcePointName)) {
            _tmpSourcePointName = null
          } else {
            _tmpSourcePointName = _stmt.getText(_columnIndexOfSourcePointName)
          }
          val _tmpTargetPointId: String?
          if (_stmt.isNull(_columnIndexOfTargetPointId)) {
            _tmpTargetPointId = null
          } else {
            _tmpTargetPointId = _stmt.getText(_columnIndexOfTargetPointId)
          }
          val _tmpTargetPointName: String?
          if (_stmt.isNull(_columnIndexOfTargetPointName)) {
            _tmpTargetPointName = null
          } else {
            _tmpTargetPointName = _stmt.getText(_columnIndexOfTargetPointName)
          }
          val _tmpComment: String
          _tmpComment = _stmt.getText(_columnIndexOfComment)
          val _tmpAuthor: String
          _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
          val _tmpActNumber: String?
          if (_stmt.isNull(_columnIndexOfActNumber)) {
            _tmpActNumber = null
          } else {
            _tmpActNumber = _stmt.getText(_columnIndexOfActNumber)
          }
          val _tmpSignature: String?
          if (_stmt.isNull(_columnIndexOfSignature)) {
            _tmpSignature = null
          } else {
            _tmpSignature = _stmt.getText(_columnIndexOfSignature)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _tmpOperation =
              OperationEntity(_tmpId,_tmpType,_tmpTimestamp,_tmpSourcePointId,_tmpSourcePointName,_tmpTargetPointId,_tmpTargetPointName,_tmpComment,_tmpAuthor,_tmpActNumber,_tmpSignature,_tmpCreatedAt)
          val _tmpItemsCollection: MutableList<OperationItemEntity>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          _tmpItemsCollection = _collectionItems.getValue(_tmpKey_1)
          _item = OperationWithItems(_tmpOperation,_tmpItemsCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only operations whose type equals the argument are read. Only their ids reach the helper, so
   * items of other operation types are never fetched.
   */
  public override fun getOperationsByType(type: String): Flow<List<OperationWithItems>> {
    val _sql: String =
        "SELECT * FROM operations WHERE type = ? ORDER BY timestamp DESC, createdAt DESC"
    return createFlow(__db, true, arrayOf("operation_items", "operations")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The type string is compared exactly. A different letter case matches nothing unless the
        // column's collation ignores case.
        _stmt.bindText(_argIndex, type)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfSourcePointId: Int = getColumnIndexOrThrow(_stmt, "sourcePointId")
        val _columnIndexOfSourcePointName: Int = getColumnIndexOrThrow(_stmt, "sourcePointName")
        val _columnIndexOfTargetPointId: Int = getColumnIndexOrThrow(_stmt, "targetPointId")
        val _columnIndexOfTargetPointName: Int = getColumnIndexOrThrow(_stmt, "targetPointName")
        val _columnIndexOfComment: Int = getColumnIndexOrThrow(_stmt, "comment")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfActNumber: Int = getColumnIndexOrThrow(_stmt, "actNumber")
        val _columnIndexOfSignature: Int = getColumnIndexOrThrow(_stmt, "signature")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _collectionItems: ArrayMap<String, MutableList<OperationItemEntity>> = ArrayMap()
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          if (!_collectionItems.containsKey(_tmpKey)) {
            _collectionItems.put(_tmpKey, mutableListOf())
          }
        }
        // This rewinds the filtered result so that the second pass sees the same operations whose
        // ids were collected.
        _stmt.reset()
        // The lists for the collected ids are filled before the entities are built.
        __fetchRelationshipoperationItemsAscomExampleDataLocalOperationItemEntity(_connection, _collectionItems)
        val _result: MutableList<OperationWithItems> = mutableListOf()
        while (_stmt.step()) {
          val _item: OperationWithItems
          val _tmpOperation: OperationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpSourcePointId: String?
          if (_stmt.isNull(_columnIndexOfSourcePointId)) {
            _tmpSourcePointId = null
          } else {
            _tmpSourcePointId = _stmt.getText(_columnIndexOfSourcePointId)
          }
          val _tmpSourcePointName: String?
          if (_stmt.isNull(_columnIndexOfSourcePointName)) {
            _tmpSourcePointName = null
          } else {
            _tmpSourcePointName = _stmt.getText(_columnIndexOfSourcePointName)
          }
          val _tmpTargetPointId: String?
          if (_stmt.isNull(_columnIndexOfTargetPointId)) {
            _tmpTargetPointId = null
          } else {
            _tmpTargetPointId = _stmt.getText(_columnIndexOfTargetPointId)
          }
          val _tmpTargetPointName: String?
          if (_stmt.isNull(_columnIndexOfTargetPointName)) {
            _tmpTargetPointName = null
          } else {
            _tmpTargetPointName = _stmt.getText(_columnIndexOfTargetPointName)
          }
          val _tmpComment: String
          _tmpComment = _stmt.getText(_columnIndexOfComment)
          val _tmpAuthor: String
          _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
          val _tmpActNumber: String?
          if (_stmt.isNull(_columnIndexOfActNumber)) {
            _tmpActNumber = null
          } else {
            _tmpActNumber = _stmt.getText(_columnIndexOfActNumber)
          }
          val _tmpSignature: String?
          if (_stmt.isNull(_columnIndexOfSignature)) {
            _tmpSignature = null
          } else {
            _tmpSignature = _stmt.getText(_columnIndexOfSignature)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _tmpOperation =
              OperationEntity(_tmpId,_tmpType,_tmpTimestamp,_tmpSourcePointId,_tmpSourcePointName,_tmpTargetPointId,_tmpTargetPointName,_tmpComment,_tmpAuthor,_tmpActNumber,_tmpSignature,_tmpCreatedAt)
          val _tmpItemsCollection: MutableList<OperationItemEntity>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          _tmpItemsCollection = _collectionItems.getValue(_tmpKey_1)
          _item = OperationWithItems(_tmpOperation,_tmpItemsCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * With LIMIT 1 the map holds at most one key. If the id is unknown the map stays empty, the
   * helper returns at once, and the method returns null.
   */
  public override suspend fun getOperationWithItems(id: String): OperationWithItems? {
    val _sql: String = "SELECT * FROM operations WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The id fills the single placeholder of the WHERE clause.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfSourcePointId: Int = getColumnIndexOrThrow(_stmt, "sourcePointId")
        val _columnIndexOfSourcePointName: Int = getColumnIndexOrThrow(_stmt, "sourcePointName")
        val _columnIndexOfTargetPointId: Int = getColumnIndexOrThrow(_stmt, "targetPointId")
        val _columnIndexOfTargetPointName: Int = getColumnIndexOrThrow(_stmt, "targetPointName")
        val _columnIndexOfComment: Int = getColumnIndexOrThrow(_stmt, "comment")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfActNumber: Int = getColumnIndexOrThrow(_stmt, "actNumber")
        val _columnIndexOfSignature: Int = getColumnIndexOrThrow(_stmt, "signature")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _collectionItems: ArrayMap<String, MutableList<OperationItemEntity>> = ArrayMap()
        // This loop runs at most once because of LIMIT 1, but it follows the same two-pass pattern
        // as the list queries.
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          if (!_collectionItems.containsKey(_tmpKey)) {
            _collectionItems.put(_tmpKey, mutableListOf())
          }
        }
        // reset is needed here too. Without it the next step would report no row, and the method
        // would return null for an id that exists.
        _stmt.reset()
        // This fetches the items of the one collected operation id.
        __fetchRelationshipoperationItemsAscomExampleDataLocalOperationItemEntity(_connection, _collectionItems)
        // The second step decides the result. If the row exists it is built with its items; if the
        // query returns nothing, the result is null.
        val _result: OperationWithItems?
        if (_stmt.step()) {
          val _tmpOperation: OperationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpSourcePointId: String?
          if (_stmt.isNull(_columnIndexOfSourcePointId)) {
            _tmpSourcePointId = null
          } else {
            _tmpSourcePointId = _stmt.getText(_columnIndexOfSourcePointId)
          }
          val _tmpSourcePointName: String?
          if (_stmt.isNull(_columnIndexOfSourcePointName)) {
            _tmpSourcePointName = null
          } else {
            _tmpSourcePointName = _stmt.getText(_columnIndexOfSourcePointName)
          }
          val _tmpTargetPointId: String?
          if (_stmt.isNull(_columnIndexOfTargetPointId)) {
            _tmpTargetPointId = null
          } else {
            _tmpTargetPointId = _stmt.getText(_columnIndexOfTargetPointId)
          }
          val _tmpTargetPointName: String?
          if (_stmt.isNull(_columnIndexOfTargetPointName)) {
            _tmpTargetPointName = null
          } else {
            _tmpTargetPointName = _stmt.getText(_columnIndexOfTargetPointName)
          }
          val _tmpComment: String
          _tmpComment = _stmt.getText(_columnIndexOfComment)
          val _tmpAuthor: String
          _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
          val _tmpActNumber: String?
          if (_stmt.isNull(_columnIndexOfActNumber)) {
            _tmpActNumber = null
          } else {
            _tmpActNumber = _stmt.getText(_columnIndexOfActNumber)
          }
          val _tmpSignature: String?
          if (_stmt.isNull(_columnIndexOfSignature)) {
            _tmpSignature = null
          } else {
            _tmpSignature = _stmt.getText(_columnIndexOfSignature)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _tmpOperation =
              OperationEntity(_tmpId,_tmpType,_tmpTimestamp,_tmpSourcePointId,_tmpSourcePointName,_tmpTargetPointId,_tmpTargetPointName,_tmpComment,_tmpAuthor,_tmpActNumber,_tmpSignature,_tmpCreatedAt)
          val _tmpItemsCollection: MutableList<OperationItemEntity>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          // The list was created in the first pass and filled by the helper. An operation without
          // items gets an empty list, not null.
          _tmpItemsCollection = _collectionItems.getValue(_tmpKey_1)
          _result = OperationWithItems(_tmpOperation,_tmpItemsCollection)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Supply requests load newest first, each with its items, in the same two-pass way as
   * operations. Both tables are watched, and the query runs in a transaction.
   */
  public override fun getAllRequests(): Flow<List<SupplyRequestWithItems>> {
    val _sql: String = "SELECT * FROM supply_requests ORDER BY createdAt DESC"
    return createFlow(__db, true, arrayOf("supply_request_items", "supply_requests")) { _connection
        ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPointId: Int = getColumnIndexOrThrow(_stmt, "pointId")
        val _columnIndexOfPointName: Int = getColumnIndexOrThrow(_stmt, "pointName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfComment: Int = getColumnIndexOrThrow(_stmt, "comment")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAssembledAt: Int = getColumnIndexOrThrow(_stmt, "assembledAt")
        // This map goes from request id to its item list. The second pass reads it after the
        // helper fills it.
        val _collectionItems: ArrayMap<String, MutableList<SupplyRequestItemEntity>> =
            ArrayMap()
        // The first pass collects only the request ids.
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          if (!_collectionItems.containsKey(_tmpKey)) {
            _collectionItems.put(_tmpKey, mutableListOf())
          }
        }
        // reset rewinds the request rows for the second pass.
        _stmt.reset()
        // The requests' items are filled before any SupplyRequestWithItems is built.
        __fetchRelationshipsupplyRequestItemsAscomExampleDataLocalSupplyRequestItemEntity(_connection, _collectionItems)
        val _result: MutableList<SupplyRequestWithItems> = mutableListOf()
        while (_stmt.step()) {
          val _item: SupplyRequestWithItems
          val _tmpRequest: SupplyRequestEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPointId: String
          _tmpPointId = _stmt.getText(_columnIndexOfPointId)
          val _tmpPointName: String
          _tmpPointName = _stmt.getText(_columnIndexOfPointName)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpComment: String
          _tmpComment = _stmt.getText(_columnIndexOfComment)
          val _tmpAuthor: String
          _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // assembledAt is the one nullable column of a request and is checked with isNull before
          // it is read.
          val _tmpAssembledAt: Long?
          if (_stmt.isNull(_columnIndexOfAssembledAt)) {
            _tmpAssembledAt = null
          } else {
            _tmpAssembledAt = _stmt.getLong(_columnIndexOfAssembledAt)
          }
          _tmpRequest =
              SupplyRequestEntity(_tmpId,_tmpPointId,_tmpPointName,_tmpStatus,_tmpComment,_tmpAuthor,_tmpCreatedAt,_tmpAssembledAt)
          val _tmpItemsCollection: MutableList<SupplyRequestItemEntity>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          // Each request's id was stored in the first pass, so the lookup always finds a list,
          // possibly empty.
          _tmpItemsCollection = _collectionItems.getValue(_tmpKey_1)
          _item = SupplyRequestWithItems(_tmpRequest,_tmpItemsCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The Flow emits one value, and it runs again on any write to app_settings. It emits null both
   * when the key has no row and when the stored value is NULL, and the two cases cannot be told
   * apart from the result.
   */
  public override fun getSetting(key: String): Flow<String?> {
    val _sql: String = "SELECT value FROM app_settings WHERE key = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("app_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, key)
        val _result: String?
        if (_stmt.step()) {
          // The SELECT names only `value`, so it is column 0 and no name lookup is needed.
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This is the single-read form of getSetting, with the same null rule.
   */
  public override suspend fun getSettingValue(key: String): String? {
    val _sql: String = "SELECT value FROM app_settings WHERE key = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, key)
        val _result: String?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Payment requests come newest first by createdAt, as a Flow over payment_requests alone.
   */
  public override fun getAllPaymentRequests(): Flow<List<PaymentRequestEntity>> {
    val _sql: String = "SELECT * FROM payment_requests ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("payment_requests")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCallsign: Int = getColumnIndexOrThrow(_stmt, "callsign")
        val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfComment: Int = getColumnIndexOrThrow(_stmt, "comment")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfApprovedAt: Int = getColumnIndexOrThrow(_stmt, "approvedAt")
        val _columnIndexOfGeneratedKey: Int = getColumnIndexOrThrow(_stmt, "generatedKey")
        val _result: MutableList<PaymentRequestEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PaymentRequestEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCallsign: String
          _tmpCallsign = _stmt.getText(_columnIndexOfCallsign)
          val _tmpUnitName: String
          _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
          val _tmpAmount: Int
          // The Long is narrowed to Int. Values written by insertPaymentRequest started as Int, so
          // they come back unchanged.
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount).toInt()
          val _tmpComment: String
          _tmpComment = _stmt.getText(_columnIndexOfComment)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // approvedAt and generatedKey are the nullable columns. Each is checked with isNull
          // before it is read.
          val _tmpApprovedAt: Long?
          if (_stmt.isNull(_columnIndexOfApprovedAt)) {
            _tmpApprovedAt = null
          } else {
            _tmpApprovedAt = _stmt.getLong(_columnIndexOfApprovedAt)
          }
          val _tmpGeneratedKey: String?
          if (_stmt.isNull(_columnIndexOfGeneratedKey)) {
            _tmpGeneratedKey = null
          } else {
            _tmpGeneratedKey = _stmt.getText(_columnIndexOfGeneratedKey)
          }
          _item =
              PaymentRequestEntity(_tmpId,_tmpCallsign,_tmpUnitName,_tmpAmount,_tmpComment,_tmpStatus,_tmpCreatedAt,_tmpApprovedAt,_tmpGeneratedKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This is the same query and mapping as getAllPaymentRequests, taken once with a read-only
   * connection.
   */
  public override suspend fun getAllPaymentRequestsList(): List<PaymentRequestEntity> {
    val _sql: String = "SELECT * FROM payment_requests ORDER BY createdAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCallsign: Int = getColumnIndexOrThrow(_stmt, "callsign")
        val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfComment: Int = getColumnIndexOrThrow(_stmt, "comment")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfApprovedAt: Int = getColumnIndexOrThrow(_stmt, "approvedAt")
        val _columnIndexOfGeneratedKey: Int = getColumnIndexOrThrow(_stmt, "generatedKey")
        val _result: MutableList<PaymentRequestEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PaymentRequestEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCallsign: String
          _tmpCallsign = _stmt.getText(_columnIndexOfCallsign)
          val _tmpUnitName: String
          _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
          val _tmpAmount: Int
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount).toInt()
          val _tmpComment: String
          _tmpComment = _stmt.getText(_columnIndexOfComment)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpApprovedAt: Long?
          if (_stmt.isNull(_columnIndexOfApprovedAt)) {
            _tmpApprovedAt = null
          } else {
            _tmpApprovedAt = _stmt.getLong(_columnIndexOfApprovedAt)
          }
          val _tmpGeneratedKey: String?
          if (_stmt.isNull(_columnIndexOfGeneratedKey)) {
            _tmpGeneratedKey = null
          } else {
            _tmpGeneratedKey = _stmt.getText(_columnIndexOfGeneratedKey)
          }
          _item =
              PaymentRequestEntity(_tmpId,_tmpCallsign,_tmpUnitName,_tmpAmount,_tmpComment,_tmpStatus,_tmpCreatedAt,_tmpApprovedAt,_tmpGeneratedKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Users are sorted by lastActive, most recent first. The Flow runs again after any write to
   * app_users.
   */
  public override fun getAllUsers(): Flow<List<AppUserEntity>> {
    val _sql: String = "SELECT * FROM app_users ORDER BY lastActive DESC"
    return createFlow(__db, false, arrayOf("app_users")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCallsign: Int = getColumnIndexOrThrow(_stmt, "callsign")
        val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfIsVerified: Int = getColumnIndexOrThrow(_stmt, "isVerified")
        val _columnIndexOfRegisteredAt: Int = getColumnIndexOrThrow(_stmt, "registeredAt")
        val _columnIndexOfLicenseStatus: Int = getColumnIndexOrThrow(_stmt, "licenseStatus")
        val _columnIndexOfLicenseKey: Int = getColumnIndexOrThrow(_stmt, "licenseKey")
        val _columnIndexOfLastActive: Int = getColumnIndexOrThrow(_stmt, "lastActive")
        val _columnIndexOfDeviceInfo: Int = getColumnIndexOrThrow(_stmt, "deviceInfo")
        val _result: MutableList<AppUserEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AppUserEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCallsign: String
          _tmpCallsign = _stmt.getText(_columnIndexOfCallsign)
          val _tmpUnitName: String
          _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpIsVerified: Boolean
          val _tmp: Int
          // isVerified comes back from its 0 or 1 integer the same way isDefault does for points.
          _tmp = _stmt.getLong(_columnIndexOfIsVerified).toInt()
          _tmpIsVerified = _tmp != 0
          val _tmpRegisteredAt: Long
          _tmpRegisteredAt = _stmt.getLong(_columnIndexOfRegisteredAt)
          val _tmpLicenseStatus: String
          _tmpLicenseStatus = _stmt.getText(_columnIndexOfLicenseStatus)
          val _tmpLicenseKey: String
          _tmpLicenseKey = _stmt.getText(_columnIndexOfLicenseKey)
          val _tmpLastActive: Long
          _tmpLastActive = _stmt.getLong(_columnIndexOfLastActive)
          val _tmpDeviceInfo: String
          _tmpDeviceInfo = _stmt.getText(_columnIndexOfDeviceInfo)
          _item =
              AppUserEntity(_tmpId,_tmpCallsign,_tmpUnitName,_tmpEmail,_tmpPhone,_tmpIsVerified,_tmpRegisteredAt,_tmpLicenseStatus,_tmpLicenseKey,_tmpLastActive,_tmpDeviceInfo)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This is a single user lookup. It returns null when no row has the id.
   */
  public override suspend fun getUserById(id: String): AppUserEntity? {
    val _sql: String = "SELECT * FROM app_users WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCallsign: Int = getColumnIndexOrThrow(_stmt, "callsign")
        val _columnIndexOfUnitName: Int = getColumnIndexOrThrow(_stmt, "unitName")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfIsVerified: Int = getColumnIndexOrThrow(_stmt, "isVerified")
        val _columnIndexOfRegisteredAt: Int = getColumnIndexOrThrow(_stmt, "registeredAt")
        val _columnIndexOfLicenseStatus: Int = getColumnIndexOrThrow(_stmt, "licenseStatus")
        val _columnIndexOfLicenseKey: Int = getColumnIndexOrThrow(_stmt, "licenseKey")
        val _columnIndexOfLastActive: Int = getColumnIndexOrThrow(_stmt, "lastActive")
        val _columnIndexOfDeviceInfo: Int = getColumnIndexOrThrow(_stmt, "deviceInfo")
        val _result: AppUserEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCallsign: String
          _tmpCallsign = _stmt.getText(_columnIndexOfCallsign)
          val _tmpUnitName: String
          _tmpUnitName = _stmt.getText(_columnIndexOfUnitName)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpIsVerified: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsVerified).toInt()
          _tmpIsVerified = _tmp != 0
          val _tmpRegisteredAt: Long
          _tmpRegisteredAt = _stmt.getLong(_columnIndexOfRegisteredAt)
          val _tmpLicenseStatus: String
          _tmpLicenseStatus = _stmt.getText(_columnIndexOfLicenseStatus)
          val _tmpLicenseKey: String
          _tmpLicenseKey = _stmt.getText(_columnIndexOfLicenseKey)
          val _tmpLastActive: Long
          _tmpLastActive = _stmt.getLong(_columnIndexOfLastActive)
          val _tmpDeviceInfo: String
          _tmpDeviceInfo = _stmt.getText(_columnIndexOfDeviceInfo)
          _result =
              AppUserEntity(_tmpId,_tmpCallsign,_tmpUnitName,_tmpEmail,_tmpPhone,_tmpIsVerified,_tmpRegisteredAt,_tmpLicenseStatus,_tmpLicenseKey,_tmpLastActive,_tmpDeviceInfo)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The count is a Flow, so it updates after any insert or delete on app_users.
   */
  public override fun getUserCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM app_users"
    return createFlow(__db, false, arrayOf("app_users")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always returns one row, even for an empty table, so the 0 fallback is only a
        // default. With three users the first step reads 3.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deleting by id needs no entity. If no point has the id, nothing is removed.
   */
  public override suspend fun deletePointById(pointId: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM points WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, pointId)
      // step runs the DELETE. The statement returns no rows, so the Boolean result is ignored.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Only the items row is deleted. Balances and operation items that name this itemId are left in
   * the table by this statement.
   */
  public override suspend fun deleteItemById(itemId: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM items WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, itemId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Only the operations row is removed. Its operation_items rows stay until deleteOperationItems
   * runs with the same id, and the two calls are separate transactions.
   */
  public override suspend fun deleteOperationOnly(operationId: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM operations WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, operationId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * This removes every item row of one operation and leaves the operation itself. An unknown id
   * removes nothing.
   */
  public override suspend fun deleteOperationItems(operationId: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM operation_items WHERE operationId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, operationId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Only status and assembledAt are written. Every other column of the request keeps its stored
   * value.
   */
  public override suspend fun updateRequestStatus(
    requestId: String,
    status: String,
    assembledAt: Long?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE supply_requests SET status = ?, assembledAt = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      // A null assembledAt is bound as NULL, which clears any earlier value instead of keeping it.
      if (assembledAt == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, assembledAt)
      }
      // The request id comes last because the WHERE clause follows the two SET values in the SQL
      // text.
      _argIndex = 3
      _stmt.bindText(_argIndex, requestId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Only the supply_requests row goes. Its items need deleteRequestItems.
   */
  public override suspend fun deleteRequestOnly(requestId: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM supply_requests WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, requestId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * This removes all items of one request and keeps the request row.
   */
  public override suspend fun deleteRequestItems(requestId: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM supply_request_items WHERE requestId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, requestId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The payment request is deleted by id. A missing id changes nothing.
   */
  public override suspend fun deletePaymentRequest(id: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM payment_requests WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The user is deleted by id. getUserCount and getAllUsers emit again afterward.
   */
  public override suspend fun deleteUserById(userId: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM app_users WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, userId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * This empties the operations table. Item rows in operation_items are untouched until
   * clearOperationItems runs.
   */
  public override suspend fun clearOperations(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM operations"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * This empties operation_items, including rows whose operation still exists.
   */
  public override suspend fun clearOperationItems(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM operation_items"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * This empties supply_requests. Request items are cleared separately.
   */
  public override suspend fun clearRequests(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM supply_requests"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * This empties supply_request_items.
   */
  public override suspend fun clearRequestItems(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM supply_request_items"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * This removes every balance row for every point.
   */
  public override suspend fun clearStockBalances(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM stock_balances"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * This empties items. Balances that refer to items disappear from getStockRowsForPoint, whose
   * INNER JOIN needs a matching item.
   */
  public override suspend fun clearItems(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM items"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * This empties points. Each clear runs in its own transaction, so clearing several tables is not
   * atomic unless the caller wraps the calls.
   */
  public override suspend fun clearPoints(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM points"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Fills the lists in _map with operation_items rows whose operationId is one of the map's keys.
   * Results arrive only through the lists already in the map, and the helper returns nothing.
   * Callers must create one list per key before calling.
   */
  private
      fun __fetchRelationshipoperationItemsAscomExampleDataLocalOperationItemEntity(_connection: SQLiteConnection,
      _map: ArrayMap<String, MutableList<OperationItemEntity>>) {
    val __mapKeySet: Set<String> = _map.keys
    // With no keys there is nothing to fetch. Returning early also avoids building an empty IN
    // list.
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Above 999 keys the map is split into chunks of at most 999, so no statement binds more than
    // 999 parameters. With the collection flag true, each chunk holds the same list objects, so
    // rows land in _map's lists. For example, 2500 ids run as 999, 999 and 502.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true) { _tmpMap ->
        __fetchRelationshipoperationItemsAscomExampleDataLocalOperationItemEntity(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // The columns are named explicitly, so their positions are fixed. That allows the hard-coded
    // indexes below.
    _stringBuilder.append("SELECT `id`,`operationId`,`itemId`,`itemName`,`itemUnit`,`quantity` FROM `operation_items` WHERE `operationId` IN (")
    val _inputSize: Int = __mapKeySet.size
    // This adds one placeholder per key. For three keys the SQL ends in "IN (?,?,?)".
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Keys are bound to slots 1 to n in iteration order. The order does not matter for IN, only
    // that the count matches the placeholders.
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      // getColumnIndex returns -1 instead of throwing. If the key column were missing, the lists
      // stay empty, and the return inside try still closes the statement.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "operationId")
      if (_itemKeyIndex == -1) {
        return
      }
      // These positions match the SELECT list, id through quantity, as 0 to 5.
      val _columnIndexOfId: Int = 0
      val _columnIndexOfOperationId: Int = 1
      val _columnIndexOfItemId: Int = 2
      val _columnIndexOfItemName: Int = 3
      val _columnIndexOfItemUnit: Int = 4
      val _columnIndexOfQuantity: Int = 5
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        // Every row found by the IN query should have a key in the map. A row whose key has no
        // list is skipped instead of failing.
        val _tmpRelation: MutableList<OperationItemEntity>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: OperationItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOperationId: String
          _tmpOperationId = _stmt.getText(_columnIndexOfOperationId)
          val _tmpItemId: String
          _tmpItemId = _stmt.getText(_columnIndexOfItemId)
          val _tmpItemName: String
          _tmpItemName = _stmt.getText(_columnIndexOfItemName)
          val _tmpItemUnit: String
          _tmpItemUnit = _stmt.getText(_columnIndexOfItemUnit)
          val _tmpQuantity: Double
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
          _item_1 =
              OperationItemEntity(_tmpId,_tmpOperationId,_tmpItemId,_tmpItemName,_tmpItemUnit,_tmpQuantity)
          // The item is added to the list shared with the caller's map, which is how it reaches
          // the OperationWithItems built afterward.
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      // The statement is released on every path, including the early return and any read failure.
      _stmt.close()
    }
  }

  /**
   * Does for supply_request_items, keyed by requestId, what the operation-item helper does for
   * operation_items. It fills the lists already in _map and returns nothing. Callers must put one
   * list per request id in the map first.
   */
  private
      fun __fetchRelationshipsupplyRequestItemsAscomExampleDataLocalSupplyRequestItemEntity(_connection: SQLiteConnection,
      _map: ArrayMap<String, MutableList<SupplyRequestItemEntity>>) {
    val __mapKeySet: Set<String> = _map.keys
    // An empty key set returns before any SQL is built.
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Large key sets are split into chunks of at most 999 that share the original lists. For
    // example, 1000 request ids run as one chunk of 999 and one of 1.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true) { _tmpMap ->
        __fetchRelationshipsupplyRequestItemsAscomExampleDataLocalSupplyRequestItemEntity(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // The six columns are listed explicitly, so their indexes below stay fixed.
    _stringBuilder.append("SELECT `id`,`requestId`,`itemId`,`itemName`,`itemUnit`,`quantity` FROM `supply_request_items` WHERE `requestId` IN (")
    val _inputSize: Int = __mapKeySet.size
    // This adds one "?" per request id. For example, two ids give "IN (?,?)".
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Each request id takes the next parameter slot, starting at 1.
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      // This finds the grouping column by name. If it is missing, the method leaves every list
      // empty and closes the statement in finally.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "requestId")
      if (_itemKeyIndex == -1) {
        return
      }
      // The indexes 0 to 5 follow the order of the SELECT list above.
      val _columnIndexOfId: Int = 0
      val _columnIndexOfRequestId: Int = 1
      val _columnIndexOfItemId: Int = 2
      val _columnIndexOfItemName: Int = 3
      val _columnIndexOfItemUnit: Int = 4
      val _columnIndexOfQuantity: Int = 5
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        // The list for this row's request is looked up. A key with no list skips the row.
        val _tmpRelation: MutableList<SupplyRequestItemEntity>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: SupplyRequestItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRequestId: String
          _tmpRequestId = _stmt.getText(_columnIndexOfRequestId)
          val _tmpItemId: String
          _tmpItemId = _stmt.getText(_columnIndexOfItemId)
          val _tmpItemName: String
          _tmpItemName = _stmt.getText(_columnIndexOfItemName)
          val _tmpItemUnit: String
          _tmpItemUnit = _stmt.getText(_columnIndexOfItemUnit)
          val _tmpQuantity: Double
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
          _item_1 =
              SupplyRequestItemEntity(_tmpId,_tmpRequestId,_tmpItemId,_tmpItemName,_tmpItemUnit,_tmpQuantity)
          // The item is appended to the shared list that getAllRequests attaches in its second
          // pass.
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      // The statement is closed on every path.
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list. Every column here is bound and read with the plain text, long, double
     * and null calls, so no type converter is needed.
     */
    @JvmStatic
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
