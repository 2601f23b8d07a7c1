/*
 * Stores and reads rows of the mibao_reports SQLite table through Room, turning each row into a
 * MiBaoReportEntity of 21 columns: health figures, conversation data, an expense total, four JSON
 * text fields and a sync state. Writes use one insertion adapter, one deletion adapter and two
 * shared statements, all built once in the constructor and kept for the life of the object, and
 * each write runs in its own transaction through CoroutinesRoom. getAll and getLatest return a
 * Flow that runs its query again whenever the table changes, while getById, getByDateRange and
 * getUnsynced are one-shot suspend calls. The five readers repeat the same column lookup and null
 * handling, so a column added to the entity must also be added to the insert SQL, the bind method
 * and each reader. The isSynced flag and remoteId are read by getUnsynced and cleared on every row
 * by markAllUnsynced.
 */
package com.bravitec.app.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravitec.app.model.entity.MiBaoReportEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements MiBaoReportDao for the mibao_reports table. Each suspend method takes the caller's
 * Continuation and hands its work to CoroutinesRoom, which runs the Callable off the caller's
 * thread and resumes the coroutine with the Callable's result.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MiBaoReportDao_Impl implements MiBaoReportDao {
  // The database that every adapter, shared statement and query in this class is bound to.
  // Transactions begun in the write methods are opened and closed on this object.
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE statement that upsert uses, so an entity whose row
  // already exists overwrites that row instead of failing.
  private final EntityInsertionAdapter<MiBaoReportEntity> __insertionAdapterOfMiBaoReportEntity;

  // Deletes by the entity's id alone. Every other field of the entity passed to delete is ignored.
  private final EntityDeletionOrUpdateAdapter<MiBaoReportEntity> __deletionAdapterOfMiBaoReportEntity;

  // Reusable compiled DELETE used by deleteById. It must be taken with acquire and given back with
  // release around each use, because the statement object is shared.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Reusable compiled UPDATE used by markAllUnsynced. It follows the same acquire and release rule
  // as the deleteById statement.
  private final SharedSQLiteStatement __preparedStmtOfMarkAllUnsynced;

  // Only builds the adapters and shared statements here. Their SQL text comes from the createQuery
  // overrides when the statements are first used, so constructing the DAO does not touch the
  // database.
  public MiBaoReportDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMiBaoReportEntity = new EntityInsertionAdapter<MiBaoReportEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The 21 placeholders map by position to the bind indexes below: id is 1, date is 2, and
        // so on up to remoteId at 21. Reordering a column here without changing its bind index
        // would write values into the wrong columns. OR REPLACE removes any row that conflicts on
        // a unique constraint before it inserts the new one.
        return "INSERT OR REPLACE INTO `mibao_reports` (`id`,`date`,`healthSteps`,`healthHeartRate`,`healthSleepHours`,`healthCalories`,`healthSpO2`,`healthStandHours`,`healthExerciseMinutes`,`healthWalkingHRRecovery`,`healthDistanceKm`,`healthBodyMassKg`,`conversationSummary`,`conversationCount`,`todayExpenseTotal`,`expensesJson`,`todayEventsJson`,`completedTodosJson`,`urgentTodosJson`,`isSynced`,`remoteId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 21 placeholders from one entity. Each boxed field (Integer, Double or String
      // that may be null) goes through bindNull when it is null and through the typed bind
      // otherwise. For example, if healthSteps is null, column 3 stores SQL NULL, and a reader
      // gets null back instead of 0.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MiBaoReportEntity entity) {
        // id and date are bound with no null branch, so the entity must always supply them. id is
        // also the value the delete statements match on.
        statement.bindString(1, entity.getId());
        statement.bindLong(2, entity.getDate());
        // The null check comes first because the typed bind on the next branch would have to unbox
        // the Integer, which fails on null.
        if (entity.getHealthSteps() == null) {
          statement.bindNull(3);
        } else {
          // The Integer is widened to long for bindLong. Readers narrow it back with getInt, so
          // values outside the int range would not round-trip.
          statement.bindLong(3, entity.getHealthSteps());
        }
        if (entity.getHealthHeartRate() == null) {
          statement.bindNull(4);
        } else {
          // Fractional health values such as heart rate are stored as SQLite REAL through
          // bindDouble and read back with getDouble.
          statement.bindDouble(4, entity.getHealthHeartRate());
        }
        if (entity.getHealthSleepHours() == null) {
          statement.bindNull(5);
        } else {
          statement.bindDouble(5, entity.getHealthSleepHours());
        }
        if (entity.getHealthCalories() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getHealthCalories());
        }
        if (entity.getHealthSpO2() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getHealthSpO2());
        }
        if (entity.getHealthStandHours() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getHealthStandHours());
        }
        if (entity.getHealthExerciseMinutes() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getHealthExerciseMinutes());
        }
        if (entity.getHealthWalkingHRRecovery() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.getHealthWalkingHRRecovery());
        }
        if (entity.getHealthDistanceKm() == null) {
          statement.bindNull(11);
        } else {
          statement.bindDouble(11, entity.getHealthDistanceKm());
        }
        if (entity.getHealthBodyMassKg() == null) {
          statement.bindNull(12);
        } else {
          statement.bindDouble(12, entity.getHealthBodyMassKg());
        }
        if (entity.getConversationSummary() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getConversationSummary());
        }
        // conversationCount and todayExpenseTotal are bound as primitives with no null branch.
        // Readers likewise read them without an isNull check, so a NULL stored there would come
        // back as 0.
        statement.bindLong(14, entity.getConversationCount());
        statement.bindDouble(15, entity.getTodayExpenseTotal());
        // The four JSON text fields are bound with bindString and no null branch, so the entity is
        // expected to hold a string, even an empty one, for each of them. The text is stored as
        // given and is not parsed here.
        statement.bindString(16, entity.getExpensesJson());
        statement.bindString(17, entity.getTodayEventsJson());
        statement.bindString(18, entity.getCompletedTodosJson());
        statement.bindString(19, entity.getUrgentTodosJson());
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // readers turn it back with a non-zero test, and getUnsynced filters on the stored 0.
        final int _tmp = entity.isSynced() ? 1 : 0;
        statement.bindLong(20, _tmp);
        // remoteId is nullable and is set to null for every row by markAllUnsynced, so both
        // branches occur in normal use.
        if (entity.getRemoteId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getRemoteId());
        }
      }
    };
    // Shares its compiled DELETE across calls. handle binds the id and runs the statement for the
    // entity given.
    this.__deletionAdapterOfMiBaoReportEntity = new EntityDeletionOrUpdateAdapter<MiBaoReportEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Matching on id alone means a delete succeeds even if the entity passed in holds stale
        // values in its other fields.
        return "DELETE FROM `mibao_reports` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MiBaoReportEntity entity) {
        // Only the id is bound. If no row has that id, the statement changes zero rows and raises
        // no error.
        statement.bindString(1, entity.getId());
      }
    };
    // Runs the same delete as the deletion adapter but takes a bare id, so callers need no entity
    // to remove a row.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM mibao_reports WHERE id = ?";
        return _query;
      }
    };
    // Resets sync state on the whole table at once. It is used through markAllUnsynced.
    this.__preparedStmtOfMarkAllUnsynced = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // There is no WHERE clause, so every row gets isSynced = 0 and loses its remoteId.
        // Afterwards getUnsynced returns every row in the table.
        final String _query = "UPDATE mibao_reports SET isSynced = 0, remoteId = null";
        return _query;
      }
    };
  }

  // Inserts or replaces one row. The true flag passed to CoroutinesRoom.execute marks this as a
  // transactional write.
  @Override
  public Object upsert(final MiBaoReportEntity entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The order begin, insert, mark successful, end is needed. If insert throws,
        // setTransactionSuccessful is skipped, and endTransaction in the finally block rolls the
        // change back. Without the finally block, the transaction would stay open on failure.
        __db.beginTransaction();
        try {
          __insertionAdapterOfMiBaoReportEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes the row whose id matches the entity's id. A missing row is not an error and leaves the
  // table unchanged.
  @Override
  public Object delete(final MiBaoReportEntity entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows it changed, but the value is dropped here, so
          // callers cannot tell a deleted row from a missing one.
          __deletionAdapterOfMiBaoReportEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes by id without loading the entity first. It follows the same transaction pattern as
  // upsert, with the statement borrowed from the shared pool for the duration of the call.
  @Override
  public Object deleteById(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired and bound before the try block, and it is released in the
        // outer finally even if the transaction fails. Releasing it lets the next caller reuse the
        // compiled statement instead of building a new one.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // The count of affected rows is not returned. An unknown id deletes zero rows, and the
            // method still finishes normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Runs the table-wide sync reset inside one transaction, so either every row is reset or, if the
  // update fails, none is.
  @Override
  public Object markAllUnsynced(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // No arguments are bound because the UPDATE has no placeholders.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllUnsynced.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkAllUnsynced.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns a Flow that emits the full table, newest first. It emits again each time Room sees a
  // write to mibao_reports, and each emission is a freshly built list.
  @Override
  public Flow<List<MiBaoReportEntity>> getAll() {
    // ORDER BY date DESC puts the row with the largest date value first. Rows that share a date
    // have no defined order between them.
    final String _sql = "SELECT * FROM mibao_reports ORDER BY date DESC";
    // The query has no parameters, so it is acquired with zero argument slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name array tells Room which table's changes should run the Callable again. The
    // false flag means the query is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"mibao_reports"}, new Callable<List<MiBaoReportEntity>>() {
      @Override
      @NonNull
      public List<MiBaoReportEntity> call() throws Exception {
        // Opens a cursor for the current snapshot. The false argument skips making a windowed copy
        // of the cursor, and the null argument means the query cannot be cancelled.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run rather than assumed from SELECT *,
          // so a change in physical column order does not break reading. A missing column throws
          // here, before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfHealthSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSteps");
          final int _cursorIndexOfHealthHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "healthHeartRate");
          final int _cursorIndexOfHealthSleepHours = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSleepHours");
          final int _cursorIndexOfHealthCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "healthCalories");
          final int _cursorIndexOfHealthSpO2 = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSpO2");
          final int _cursorIndexOfHealthStandHours = CursorUtil.getColumnIndexOrThrow(_cursor, "healthStandHours");
          final int _cursorIndexOfHealthExerciseMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "healthExerciseMinutes");
          final int _cursorIndexOfHealthWalkingHRRecovery = CursorUtil.getColumnIndexOrThrow(_cursor, "healthWalkingHRRecovery");
          final int _cursorIndexOfHealthDistanceKm = CursorUtil.getColumnIndexOrThrow(_cursor, "healthDistanceKm");
          final int _cursorIndexOfHealthBodyMassKg = CursorUtil.getColumnIndexOrThrow(_cursor, "healthBodyMassKg");
          final int _cursorIndexOfConversationSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationSummary");
          final int _cursorIndexOfConversationCount = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationCount");
          final int _cursorIndexOfTodayExpenseTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "todayExpenseTotal");
          final int _cursorIndexOfExpensesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expensesJson");
          final int _cursorIndexOfTodayEventsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "todayEventsJson");
          final int _cursorIndexOfCompletedTodosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "completedTodosJson");
          final int _cursorIndexOfUrgentTodosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "urgentTodosJson");
          final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isSynced");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          // The list is sized from the cursor's row count up front. An empty table yields an empty
          // list, not null.
          final List<MiBaoReportEntity> _result = new ArrayList<MiBaoReportEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MiBaoReportEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final Integer _tmpHealthSteps;
            // The isNull test has to come before getInt, because getInt returns 0 for SQL NULL,
            // which would make a missing value look like zero.
            if (_cursor.isNull(_cursorIndexOfHealthSteps)) {
              _tmpHealthSteps = null;
            } else {
              _tmpHealthSteps = _cursor.getInt(_cursorIndexOfHealthSteps);
            }
            final Double _tmpHealthHeartRate;
            if (_cursor.isNull(_cursorIndexOfHealthHeartRate)) {
              _tmpHealthHeartRate = null;
            } else {
              _tmpHealthHeartRate = _cursor.getDouble(_cursorIndexOfHealthHeartRate);
            }
            final Double _tmpHealthSleepHours;
            if (_cursor.isNull(_cursorIndexOfHealthSleepHours)) {
              _tmpHealthSleepHours = null;
            } else {
              _tmpHealthSleepHours = _cursor.getDouble(_cursorIndexOfHealthSleepHours);
            }
            final Integer _tmpHealthCalories;
            if (_cursor.isNull(_cursorIndexOfHealthCalories)) {
              _tmpHealthCalories = null;
            } else {
              _tmpHealthCalories = _cursor.getInt(_cursorIndexOfHealthCalories);
            }
            final Double _tmpHealthSpO2;
            if (_cursor.isNull(_cursorIndexOfHealthSpO2)) {
              _tmpHealthSpO2 = null;
            } else {
              _tmpHealthSpO2 = _cursor.getDouble(_cursorIndexOfHealthSpO2);
            }
            final Integer _tmpHealthStandHours;
            if (_cursor.isNull(_cursorIndexOfHealthStandHours)) {
              _tmpHealthStandHours = null;
            } else {
              _tmpHealthStandHours = _cursor.getInt(_cursorIndexOfHealthStandHours);
            }
            final Integer _tmpHealthExerciseMinutes;
            if (_cursor.isNull(_cursorIndexOfHealthExerciseMinutes)) {
              _tmpHealthExerciseMinutes = null;
            } else {
              _tmpHealthExerciseMinutes = _cursor.getInt(_cursorIndexOfHealthExerciseMinutes);
            }
            final Double _tmpHealthWalkingHRRecovery;
            if (_cursor.isNull(_cursorIndexOfHealthWalkingHRRecovery)) {
              _tmpHealthWalkingHRRecovery = null;
            } else {
              _tmpHealthWalkingHRRecovery = _cursor.getDouble(_cursorIndexOfHealthWalkingHRRecovery);
            }
            final Double _tmpHealthDistanceKm;
            if (_cursor.isNull(_cursorIndexOfHealthDistanceKm)) {
              _tmpHealthDistanceKm = null;
            } else {
              _tmpHealthDistanceKm = _cursor.getDouble(_cursorIndexOfHealthDistanceKm);
            }
            final Double _tmpHealthBodyMassKg;
            if (_cursor.isNull(_cursorIndexOfHealthBodyMassKg)) {
              _tmpHealthBodyMassKg = null;
            } else {
              _tmpHealthBodyMassKg = _cursor.getDouble(_cursorIndexOfHealthBodyMassKg);
            }
            final String _tmpConversationSummary;
            if (_cursor.isNull(_cursorIndexOfConversationSummary)) {
              _tmpConversationSummary = null;
            } else {
              _tmpConversationSummary = _cursor.getString(_cursorIndexOfConversationSummary);
            }
            final int _tmpConversationCount;
            // Read with no NULL check, to match how the field is bound on insert.
            _tmpConversationCount = _cursor.getInt(_cursorIndexOfConversationCount);
            final double _tmpTodayExpenseTotal;
            _tmpTodayExpenseTotal = _cursor.getDouble(_cursorIndexOfTodayExpenseTotal);
            final String _tmpExpensesJson;
            _tmpExpensesJson = _cursor.getString(_cursorIndexOfExpensesJson);
            final String _tmpTodayEventsJson;
            _tmpTodayEventsJson = _cursor.getString(_cursorIndexOfTodayEventsJson);
            final String _tmpCompletedTodosJson;
            _tmpCompletedTodosJson = _cursor.getString(_cursorIndexOfCompletedTodosJson);
            final String _tmpUrgentTodosJson;
            _tmpUrgentTodosJson = _cursor.getString(_cursorIndexOfUrgentTodosJson);
            final boolean _tmpIsSynced;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSynced);
            // The flag is decoded by a non-zero test. A stored 1 becomes true, 0 becomes false,
            // and any other non-zero value also becomes true.
            _tmpIsSynced = _tmp != 0;
            final String _tmpRemoteId;
            if (_cursor.isNull(_cursorIndexOfRemoteId)) {
              _tmpRemoteId = null;
            } else {
              _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            }
            // The constructor arguments follow the entity's parameter order, which here matches
            // the table's column order. Adding a field means updating this call and the matching
            // calls in the other readers.
            _item = new MiBaoReportEntity(_tmpId,_tmpDate,_tmpHealthSteps,_tmpHealthHeartRate,_tmpHealthSleepHours,_tmpHealthCalories,_tmpHealthSpO2,_tmpHealthStandHours,_tmpHealthExerciseMinutes,_tmpHealthWalkingHRRecovery,_tmpHealthDistanceKm,_tmpHealthBodyMassKg,_tmpConversationSummary,_tmpConversationCount,_tmpTodayExpenseTotal,_tmpExpensesJson,_tmpTodayEventsJson,_tmpCompletedTodosJson,_tmpUrgentTodosJson,_tmpIsSynced,_tmpRemoteId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run, but the query object stays open because the Flow
          // may run this Callable again.
          _cursor.close();
        }
      }

      // The shared query is released only when this Callable object is finalized. That keeps it
      // valid for every emission of the Flow until the Flow and its Callable are no longer
      // reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns a Flow of the single row with the largest date, or null when the table is empty. It
  // emits again on every change to the table.
  @Override
  public Flow<MiBaoReportEntity> getLatest() {
    // LIMIT 1 after the descending sort keeps only the newest row. When several rows share the
    // largest date, which of them is returned is not defined.
    final String _sql = "SELECT * FROM mibao_reports ORDER BY date DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"mibao_reports"}, new Callable<MiBaoReportEntity>() {
      @Override
      @Nullable
      public MiBaoReportEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfHealthSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSteps");
          final int _cursorIndexOfHealthHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "healthHeartRate");
          final int _cursorIndexOfHealthSleepHours = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSleepHours");
          final int _cursorIndexOfHealthCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "healthCalories");
          final int _cursorIndexOfHealthSpO2 = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSpO2");
          final int _cursorIndexOfHealthStandHours = CursorUtil.getColumnIndexOrThrow(_cursor, "healthStandHours");
          final int _cursorIndexOfHealthExerciseMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "healthExerciseMinutes");
          final int _cursorIndexOfHealthWalkingHRRecovery = CursorUtil.getColumnIndexOrThrow(_cursor, "healthWalkingHRRecovery");
          final int _cursorIndexOfHealthDistanceKm = CursorUtil.getColumnIndexOrThrow(_cursor, "healthDistanceKm");
          final int _cursorIndexOfHealthBodyMassKg = CursorUtil.getColumnIndexOrThrow(_cursor, "healthBodyMassKg");
          final int _cursorIndexOfConversationSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationSummary");
          final int _cursorIndexOfConversationCount = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationCount");
          final int _cursorIndexOfTodayExpenseTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "todayExpenseTotal");
          final int _cursorIndexOfExpensesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expensesJson");
          final int _cursorIndexOfTodayEventsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "todayEventsJson");
          final int _cursorIndexOfCompletedTodosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "completedTodosJson");
          final int _cursorIndexOfUrgentTodosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "urgentTodosJson");
          final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isSynced");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          final MiBaoReportEntity _result;
          // moveToFirst returns false on an empty result, so that case falls through to the null
          // branch instead of reading from an empty cursor.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final Integer _tmpHealthSteps;
            if (_cursor.isNull(_cursorIndexOfHealthSteps)) {
              _tmpHealthSteps = null;
            } else {
              _tmpHealthSteps = _cursor.getInt(_cursorIndexOfHealthSteps);
            }
            final Double _tmpHealthHeartRate;
            if (_cursor.isNull(_cursorIndexOfHealthHeartRate)) {
              _tmpHealthHeartRate = null;
            } else {
              _tmpHealthHeartRate = _cursor.getDouble(_cursorIndexOfHealthHeartRate);
            }
            final Double _tmpHealthSleepHours;
            if (_cursor.isNull(_cursorIndexOfHealthSleepHours)) {
              _tmpHealthSleepHours = null;
            } else {
              _tmpHealthSleepHours = _cursor.getDouble(_cursorIndexOfHealthSleepHours);
            }
            final Integer _tmpHealthCalories;
            if (_cursor.isNull(_cursorIndexOfHealthCalories)) {
              _tmpHealthCalories = null;
            } else {
              _tmpHealthCalories = _cursor.getInt(_cursorIndexOfHealthCalories);
            }
            final Double _tmpHealthSpO2;
            if (_cursor.isNull(_cursorIndexOfHealthSpO2)) {
              _tmpHealthSpO2 = null;
            } else {
              _tmpHealthSpO2 = _cursor.getDouble(_cursorIndexOfHealthSpO2);
            }
            final Integer _tmpHealthStandHours;
            if (_cursor.isNull(_cursorIndexOfHealthStandHours)) {
              _tmpHealthStandHours = null;
            } else {
              _tmpHealthStandHours = _cursor.getInt(_cursorIndexOfHealthStandHours);
            }
            final Integer _tmpHealthExerciseMinutes;
            if (_cursor.isNull(_cursorIndexOfHealthExerciseMinutes)) {
              _tmpHealthExerciseMinutes = null;
            } else {
              _tmpHealthExerciseMinutes = _cursor.getInt(_cursorIndexOfHealthExerciseMinutes);
            }
            final Double _tmpHealthWalkingHRRecovery;
            if (_cursor.isNull(_cursorIndexOfHealthWalkingHRRecovery)) {
              _tmpHealthWalkingHRRecovery = null;
            } else {
              _tmpHealthWalkingHRRecovery = _cursor.getDouble(_cursorIndexOfHealthWalkingHRRecovery);
            }
            final Double _tmpHealthDistanceKm;
            if (_cursor.isNull(_cursorIndexOfHealthDistanceKm)) {
              _tmpHealthDistanceKm = null;
            } else {
              _tmpHealthDistanceKm = _cursor.getDouble(_cursorIndexOfHealthDistanceKm);
            }
            final Double _tmpHealthBodyMassKg;
            if (_cursor.isNull(_cursorIndexOfHealthBodyMassKg)) {
              _tmpHealthBodyMassKg = null;
            } else {
              _tmpHealthBodyMassKg = _cursor.getDouble(_cursorIndexOfHealthBodyMassKg);
            }
            final String _tmpConversationSummary;
            if (_cursor.isNull(_cursorIndexOfConversationSummary)) {
              _tmpConversationSummary = null;
            } else {
              _tmpConversationSummary = _cursor.getString(_cursorIndexOfConversationSummary);
            }
            final int _tmpConversationCount;
            _tmpConversationCount = _cursor.getInt(_cursorIndexOfConversationCount);
            final double _tmpTodayExpenseTotal;
            _tmpTodayExpenseTotal = _cursor.getDouble(_cursorIndexOfTodayExpenseTotal);
            final String _tmpExpensesJson;
            _tmpExpensesJson = _cursor.getString(_cursorIndexOfExpensesJson);
            final String _tmpTodayEventsJson;
            _tmpTodayEventsJson = _cursor.getString(_cursorIndexOfTodayEventsJson);
            final String _tmpCompletedTodosJson;
            _tmpCompletedTodosJson = _cursor.getString(_cursorIndexOfCompletedTodosJson);
            final String _tmpUrgentTodosJson;
            _tmpUrgentTodosJson = _cursor.getString(_cursorIndexOfUrgentTodosJson);
            final boolean _tmpIsSynced;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSynced);
            _tmpIsSynced = _tmp != 0;
            final String _tmpRemoteId;
            if (_cursor.isNull(_cursorIndexOfRemoteId)) {
              _tmpRemoteId = null;
            } else {
              _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            }
            _result = new MiBaoReportEntity(_tmpId,_tmpDate,_tmpHealthSteps,_tmpHealthHeartRate,_tmpHealthSleepHours,_tmpHealthCalories,_tmpHealthSpO2,_tmpHealthStandHours,_tmpHealthExerciseMinutes,_tmpHealthWalkingHRRecovery,_tmpHealthDistanceKm,_tmpHealthBodyMassKg,_tmpConversationSummary,_tmpConversationCount,_tmpTodayExpenseTotal,_tmpExpensesJson,_tmpTodayEventsJson,_tmpCompletedTodosJson,_tmpUrgentTodosJson,_tmpIsSynced,_tmpRemoteId);
          } else {
            // An empty table emits null. Collectors must therefore handle null even though the
            // declared type is a plain Flow of the entity.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // This follows the same release rule as getAll: the query lives as long as the Callable,
      // because the Flow can run it again many times.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Loads one row by id as a one-shot suspend call. It returns null when no row has that id.
  @Override
  public Object getById(final String id,
      final Continuation<? super MiBaoReportEntity> $completion) {
    final String _sql = "SELECT * FROM mibao_reports WHERE id = ?";
    // One argument slot is acquired for the single placeholder, and the id is bound here, before
    // the Callable runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    // The signal lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means the read runs without a transaction. The cancellation signal is passed
    // alongside the Callable.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MiBaoReportEntity>() {
      @Override
      @Nullable
      public MiBaoReportEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfHealthSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSteps");
          final int _cursorIndexOfHealthHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "healthHeartRate");
          final int _cursorIndexOfHealthSleepHours = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSleepHours");
          final int _cursorIndexOfHealthCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "healthCalories");
          final int _cursorIndexOfHealthSpO2 = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSpO2");
          final int _cursorIndexOfHealthStandHours = CursorUtil.getColumnIndexOrThrow(_cursor, "healthStandHours");
          final int _cursorIndexOfHealthExerciseMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "healthExerciseMinutes");
          final int _cursorIndexOfHealthWalkingHRRecovery = CursorUtil.getColumnIndexOrThrow(_cursor, "healthWalkingHRRecovery");
          final int _cursorIndexOfHealthDistanceKm = CursorUtil.getColumnIndexOrThrow(_cursor, "healthDistanceKm");
          final int _cursorIndexOfHealthBodyMassKg = CursorUtil.getColumnIndexOrThrow(_cursor, "healthBodyMassKg");
          final int _cursorIndexOfConversationSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationSummary");
          final int _cursorIndexOfConversationCount = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationCount");
          final int _cursorIndexOfTodayExpenseTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "todayExpenseTotal");
          final int _cursorIndexOfExpensesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expensesJson");
          final int _cursorIndexOfTodayEventsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "todayEventsJson");
          final int _cursorIndexOfCompletedTodosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "completedTodosJson");
          final int _cursorIndexOfUrgentTodosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "urgentTodosJson");
          final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isSynced");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          final MiBaoReportEntity _result;
          // Only the first row is read. If more than one row matched the id, the rest would be
          // ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final Integer _tmpHealthSteps;
            if (_cursor.isNull(_cursorIndexOfHealthSteps)) {
              _tmpHealthSteps = null;
            } else {
              _tmpHealthSteps = _cursor.getInt(_cursorIndexOfHealthSteps);
            }
            final Double _tmpHealthHeartRate;
            if (_cursor.isNull(_cursorIndexOfHealthHeartRate)) {
              _tmpHealthHeartRate = null;
            } else {
              _tmpHealthHeartRate = _cursor.getDouble(_cursorIndexOfHealthHeartRate);
            }
            final Double _tmpHealthSleepHours;
            if (_cursor.isNull(_cursorIndexOfHealthSleepHours)) {
              _tmpHealthSleepHours = null;
            } else {
              _tmpHealthSleepHours = _cursor.getDouble(_cursorIndexOfHealthSleepHours);
            }
            final Integer _tmpHealthCalories;
            if (_cursor.isNull(_cursorIndexOfHealthCalories)) {
              _tmpHealthCalories = null;
            } else {
              _tmpHealthCalories = _cursor.getInt(_cursorIndexOfHealthCalories);
            }
            final Double _tmpHealthSpO2;
            if (_cursor.isNull(_cursorIndexOfHealthSpO2)) {
              _tmpHealthSpO2 = null;
            } else {
              _tmpHealthSpO2 = _cursor.getDouble(_cursorIndexOfHealthSpO2);
            }
            final Integer _tmpHealthStandHours;
            if (_cursor.isNull(_cursorIndexOfHealthStandHours)) {
              _tmpHealthStandHours = null;
            } else {
              _tmpHealthStandHours = _cursor.getInt(_cursorIndexOfHealthStandHours);
            }
            final Integer _tmpHealthExerciseMinutes;
            if (_cursor.isNull(_cursorIndexOfHealthExerciseMinutes)) {
              _tmpHealthExerciseMinutes = null;
            } else {
              _tmpHealthExerciseMinutes = _cursor.getInt(_cursorIndexOfHealthExerciseMinutes);
            }
            final Double _tmpHealthWalkingHRRecovery;
            if (_cursor.isNull(_cursorIndexOfHealthWalkingHRRecovery)) {
              _tmpHealthWalkingHRRecovery = null;
            } else {
              _tmpHealthWalkingHRRecovery = _cursor.getDouble(_cursorIndexOfHealthWalkingHRRecovery);
            }
            final Double _tmpHealthDistanceKm;
            if (_cursor.isNull(_cursorIndexOfHealthDistanceKm)) {
              _tmpHealthDistanceKm = null;
            } else {
              _tmpHealthDistanceKm = _cursor.getDouble(_cursorIndexOfHealthDistanceKm);
            }
            final Double _tmpHealthBodyMassKg;
            if (_cursor.isNull(_cursorIndexOfHealthBodyMassKg)) {
              _tmpHealthBodyMassKg = null;
            } else {
              _tmpHealthBodyMassKg = _cursor.getDouble(_cursorIndexOfHealthBodyMassKg);
            }
            final String _tmpConversationSummary;
            if (_cursor.isNull(_cursorIndexOfConversationSummary)) {
              _tmpConversationSummary = null;
            } else {
              _tmpConversationSummary = _cursor.getString(_cursorIndexOfConversationSummary);
            }
            final int _tmpConversationCount;
            _tmpConversationCount = _cursor.getInt(_cursorIndexOfConversationCount);
            final double _tmpTodayExpenseTotal;
            _tmpTodayExpenseTotal = _cursor.getDouble(_cursorIndexOfTodayExpenseTotal);
            final String _tmpExpensesJson;
            _tmpExpensesJson = _cursor.getString(_cursorIndexOfExpensesJson);
            final String _tmpTodayEventsJson;
            _tmpTodayEventsJson = _cursor.getString(_cursorIndexOfTodayEventsJson);
            final String _tmpCompletedTodosJson;
            _tmpCompletedTodosJson = _cursor.getString(_cursorIndexOfCompletedTodosJson);
            final String _tmpUrgentTodosJson;
            _tmpUrgentTodosJson = _cursor.getString(_cursorIndexOfUrgentTodosJson);
            final boolean _tmpIsSynced;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSynced);
            _tmpIsSynced = _tmp != 0;
            final String _tmpRemoteId;
            if (_cursor.isNull(_cursorIndexOfRemoteId)) {
              _tmpRemoteId = null;
            } else {
              _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            }
            _result = new MiBaoReportEntity(_tmpId,_tmpDate,_tmpHealthSteps,_tmpHealthHeartRate,_tmpHealthSleepHours,_tmpHealthCalories,_tmpHealthSpO2,_tmpHealthStandHours,_tmpHealthExerciseMinutes,_tmpHealthWalkingHRRecovery,_tmpHealthDistanceKm,_tmpHealthBodyMassKg,_tmpConversationSummary,_tmpConversationCount,_tmpTodayExpenseTotal,_tmpExpensesJson,_tmpTodayEventsJson,_tmpCompletedTodosJson,_tmpUrgentTodosJson,_tmpIsSynced,_tmpRemoteId);
          } else {
            // An unknown id gives an empty cursor, so the result is null rather than an exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // A one-shot query is released in the same finally block as the cursor, because it will
          // not be run again. This differs from the Flow readers, which release in finalize.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns rows whose date lies within the range, with both ends included, oldest first. For
  // example, from 100 and to 200 include rows dated 100, 150 and 200. If from is greater than to,
  // the result is an empty list.
  @Override
  public Object getByDateRange(final long from, final long to,
      final Continuation<? super List<MiBaoReportEntity>> $completion) {
    final String _sql = "SELECT * FROM mibao_reports WHERE date >= ? AND date <= ? ORDER BY date ASC";
    // Two argument slots are acquired, one for each placeholder in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Placeholder 1 is the lower bound and placeholder 2 the upper bound. Swapping the bound
    // values would return an empty list for any ordinary range.
    _statement.bindLong(_argIndex, from);
    _argIndex = 2;
    _statement.bindLong(_argIndex, to);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MiBaoReportEntity>>() {
      @Override
      @NonNull
      public List<MiBaoReportEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfHealthSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSteps");
          final int _cursorIndexOfHealthHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "healthHeartRate");
          final int _cursorIndexOfHealthSleepHours = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSleepHours");
          final int _cursorIndexOfHealthCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "healthCalories");
          final int _cursorIndexOfHealthSpO2 = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSpO2");
          final int _cursorIndexOfHealthStandHours = CursorUtil.getColumnIndexOrThrow(_cursor, "healthStandHours");
          final int _cursorIndexOfHealthExerciseMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "healthExerciseMinutes");
          final int _cursorIndexOfHealthWalkingHRRecovery = CursorUtil.getColumnIndexOrThrow(_cursor, "healthWalkingHRRecovery");
          final int _cursorIndexOfHealthDistanceKm = CursorUtil.getColumnIndexOrThrow(_cursor, "healthDistanceKm");
          final int _cursorIndexOfHealthBodyMassKg = CursorUtil.getColumnIndexOrThrow(_cursor, "healthBodyMassKg");
          final int _cursorIndexOfConversationSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationSummary");
          final int _cursorIndexOfConversationCount = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationCount");
          final int _cursorIndexOfTodayExpenseTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "todayExpenseTotal");
          final int _cursorIndexOfExpensesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expensesJson");
          final int _cursorIndexOfTodayEventsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "todayEventsJson");
          final int _cursorIndexOfCompletedTodosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "completedTodosJson");
          final int _cursorIndexOfUrgentTodosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "urgentTodosJson");
          final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isSynced");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          // An empty range yields an empty list, never null.
          final List<MiBaoReportEntity> _result = new ArrayList<MiBaoReportEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MiBaoReportEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final Integer _tmpHealthSteps;
            if (_cursor.isNull(_cursorIndexOfHealthSteps)) {
              _tmpHealthSteps = null;
            } else {
              _tmpHealthSteps = _cursor.getInt(_cursorIndexOfHealthSteps);
            }
            final Double _tmpHealthHeartRate;
            if (_cursor.isNull(_cursorIndexOfHealthHeartRate)) {
              _tmpHealthHeartRate = null;
            } else {
              _tmpHealthHeartRate = _cursor.getDouble(_cursorIndexOfHealthHeartRate);
            }
            final Double _tmpHealthSleepHours;
            if (_cursor.isNull(_cursorIndexOfHealthSleepHours)) {
              _tmpHealthSleepHours = null;
            } else {
              _tmpHealthSleepHours = _cursor.getDouble(_cursorIndexOfHealthSleepHours);
            }
            final Integer _tmpHealthCalories;
            if (_cursor.isNull(_cursorIndexOfHealthCalories)) {
              _tmpHealthCalories = null;
            } else {
              _tmpHealthCalories = _cursor.getInt(_cursorIndexOfHealthCalories);
            }
            final Double _tmpHealthSpO2;
            if (_cursor.isNull(_cursorIndexOfHealthSpO2)) {
              _tmpHealthSpO2 = null;
            } else {
              _tmpHealthSpO2 = _cursor.getDouble(_cursorIndexOfHealthSpO2);
            }
            final Integer _tmpHealthStandHours;
            if (_cursor.isNull(_cursorIndexOfHealthStandHours)) {
              _tmpHealthStandHours = null;
            } else {
              _tmpHealthStandHours = _cursor.getInt(_cursorIndexOfHealthStandHours);
            }
            final Integer _tmpHealthExerciseMinutes;
            if (_cursor.isNull(_cursorIndexOfHealthExerciseMinutes)) {
              _tmpHealthExerciseMinutes = null;
            } else {
              _tmpHealthExerciseMinutes = _cursor.getInt(_cursorIndexOfHealthExerciseMinutes);
            }
            final Double _tmpHealthWalkingHRRecovery;
            if (_cursor.isNull(_cursorIndexOfHealthWalkingHRRecovery)) {
              _tmpHealthWalkingHRRecovery = null;
            } else {
              _tmpHealthWalkingHRRecovery = _cursor.getDouble(_cursorIndexOfHealthWalkingHRRecovery);
            }
            final Double _tmpHealthDistanceKm;
            if (_cursor.isNull(_cursorIndexOfHealthDistanceKm)) {
              _tmpHealthDistanceKm = null;
            } else {
              _tmpHealthDistanceKm = _cursor.getDouble(_cursorIndexOfHealthDistanceKm);
            }
            final Double _tmpHealthBodyMassKg;
            if (_cursor.isNull(_cursorIndexOfHealthBodyMassKg)) {
              _tmpHealthBodyMassKg = null;
            } else {
              _tmpHealthBodyMassKg = _cursor.getDouble(_cursorIndexOfHealthBodyMassKg);
            }
            final String _tmpConversationSummary;
            if (_cursor.isNull(_cursorIndexOfConversationSummary)) {
              _tmpConversationSummary = null;
            } else {
              _tmpConversationSummary = _cursor.getString(_cursorIndexOfConversationSummary);
            }
            final int _tmpConversationCount;
            _tmpConversationCount = _cursor.getInt(_cursorIndexOfConversationCount);
            final double _tmpTodayExpenseTotal;
            _tmpTodayExpenseTotal = _cursor.getDouble(_cursorIndexOfTodayExpenseTotal);
            final String _tmpExpensesJson;
            _tmpExpensesJson = _cursor.getString(_cursorIndexOfExpensesJson);
            final String _tmpTodayEventsJson;
            _tmpTodayEventsJson = _cursor.getString(_cursorIndexOfTodayEventsJson);
            final String _tmpCompletedTodosJson;
            _tmpCompletedTodosJson = _cursor.getString(_cursorIndexOfCompletedTodosJson);
            final String _tmpUrgentTodosJson;
            _tmpUrgentTodosJson = _cursor.getString(_cursorIndexOfUrgentTodosJson);
            final boolean _tmpIsSynced;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSynced);
            _tmpIsSynced = _tmp != 0;
            final String _tmpRemoteId;
            if (_cursor.isNull(_cursorIndexOfRemoteId)) {
              _tmpRemoteId = null;
            } else {
              _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            }
            _item = new MiBaoReportEntity(_tmpId,_tmpDate,_tmpHealthSteps,_tmpHealthHeartRate,_tmpHealthSleepHours,_tmpHealthCalories,_tmpHealthSpO2,_tmpHealthStandHours,_tmpHealthExerciseMinutes,_tmpHealthWalkingHRRecovery,_tmpHealthDistanceKm,_tmpHealthBodyMassKg,_tmpConversationSummary,_tmpConversationCount,_tmpTodayExpenseTotal,_tmpExpensesJson,_tmpTodayEventsJson,_tmpCompletedTodosJson,_tmpUrgentTodosJson,_tmpIsSynced,_tmpRemoteId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The query is released together with the cursor once the single read ends.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every row whose stored flag is 0. That includes rows written with isSynced false and
  // every row after markAllUnsynced.
  @Override
  public Object getUnsynced(
      final Continuation<? super List<MiBaoReportEntity>> $completion) {
    // There is no ORDER BY, so callers get rows in whatever order SQLite returns them and must not
    // rely on date order.
    final String _sql = "SELECT * FROM mibao_reports WHERE isSynced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MiBaoReportEntity>>() {
      @Override
      @NonNull
      public List<MiBaoReportEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfHealthSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSteps");
          final int _cursorIndexOfHealthHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "healthHeartRate");
          final int _cursorIndexOfHealthSleepHours = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSleepHours");
          final int _cursorIndexOfHealthCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "healthCalories");
          final int _cursorIndexOfHealthSpO2 = CursorUtil.getColumnIndexOrThrow(_cursor, "healthSpO2");
          final int _cursorIndexOfHealthStandHours = CursorUtil.getColumnIndexOrThrow(_cursor, "healthStandHours");
          final int _cursorIndexOfHealthExerciseMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "healthExerciseMinutes");
          final int _cursorIndexOfHealthWalkingHRRecovery = CursorUtil.getColumnIndexOrThrow(_cursor, "healthWalkingHRRecovery");
          final int _cursorIndexOfHealthDistanceKm = CursorUtil.getColumnIndexOrThrow(_cursor, "healthDistanceKm");
          final int _cursorIndexOfHealthBodyMassKg = CursorUtil.getColumnIndexOrThrow(_cursor, "healthBodyMassKg");
          final int _cursorIndexOfConversationSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationSummary");
          final int _cursorIndexOfConversationCount = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationCount");
          final int _cursorIndexOfTodayExpenseTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "todayExpenseTotal");
          final int _cursorIndexOfExpensesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expensesJson");
          final int _cursorIndexOfTodayEventsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "todayEventsJson");
          final int _cursorIndexOfCompletedTodosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "completedTodosJson");
          final int _cursorIndexOfUrgentTodosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "urgentTodosJson");
          final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isSynced");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          // The list is sized from the cursor count, so when nothing is unsynced the caller gets
          // an empty list.
          final List<MiBaoReportEntity> _result = new ArrayList<MiBaoReportEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MiBaoReportEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final Integer _tmpHealthSteps;
            if (_cursor.isNull(_cursorIndexOfHealthSteps)) {
              _tmpHealthSteps = null;
            } else {
              _tmpHealthSteps = _cursor.getInt(_cursorIndexOfHealthSteps);
            }
            final Double _tmpHealthHeartRate;
            if (_cursor.isNull(_cursorIndexOfHealthHeartRate)) {
              _tmpHealthHeartRate = null;
            } else {
              _tmpHealthHeartRate = _cursor.getDouble(_cursorIndexOfHealthHeartRate);
            }
            final Double _tmpHealthSleepHours;
            if (_cursor.isNull(_cursorIndexOfHealthSleepHours)) {
              _tmpHealthSleepHours = null;
            } else {
              _tmpHealthSleepHours = _cursor.getDouble(_cursorIndexOfHealthSleepHours);
            }
            final Integer _tmpHealthCalories;
            if (_cursor.isNull(_cursorIndexOfHealthCalories)) {
              _tmpHealthCalories = null;
            } else {
              _tmpHealthCalories = _cursor.getInt(_cursorIndexOfHealthCalories);
            }
            final Double _tmpHealthSpO2;
            if (_cursor.isNull(_cursorIndexOfHealthSpO2)) {
              _tmpHealthSpO2 = null;
            } else {
              _tmpHealthSpO2 = _cursor.getDouble(_cursorIndexOfHealthSpO2);
            }
            final Integer _tmpHealthStandHours;
            if (_cursor.isNull(_cursorIndexOfHealthStandHours)) {
              _tmpHealthStandHours = null;
            } else {
              _tmpHealthStandHours = _cursor.getInt(_cursorIndexOfHealthStandHours);
            }
            final Integer _tmpHealthExerciseMinutes;
            if (_cursor.isNull(_cursorIndexOfHealthExerciseMinutes)) {
              _tmpHealthExerciseMinutes = null;
            } else {
              _tmpHealthExerciseMinutes = _cursor.getInt(_cursorIndexOfHealthExerciseMinutes);
            }
            final Double _tmpHealthWalkingHRRecovery;
            if (_cursor.isNull(_cursorIndexOfHealthWalkingHRRecovery)) {
              _tmpHealthWalkingHRRecovery = null;
            } else {
              _tmpHealthWalkingHRRecovery = _cursor.getDouble(_cursorIndexOfHealthWalkingHRRecovery);
            }
            final Double _tmpHealthDistanceKm;
            if (_cursor.isNull(_cursorIndexOfHealthDistanceKm)) {
              _tmpHealthDistanceKm = null;
            } else {
              _tmpHealthDistanceKm = _cursor.getDouble(_cursorIndexOfHealthDistanceKm);
            }
            final Double _tmpHealthBodyMassKg;
            if (_cursor.isNull(_cursorIndexOfHealthBodyMassKg)) {
              _tmpHealthBodyMassKg = null;
            } else {
              _tmpHealthBodyMassKg = _cursor.getDouble(_cursorIndexOfHealthBodyMassKg);
            }
            final String _tmpConversationSummary;
            if (_cursor.isNull(_cursorIndexOfConversationSummary)) {
              _tmpConversationSummary = null;
            } else {
              _tmpConversationSummary = _cursor.getString(_cursorIndexOfConversationSummary);
            }
            final int _tmpConversationCount;
            _tmpConversationCount = _cursor.getInt(_cursorIndexOfConversationCount);
            final double _tmpTodayExpenseTotal;
            _tmpTodayExpenseTotal = _cursor.getDouble(_cursorIndexOfTodayExpenseTotal);
            final String _tmpExpensesJson;
            _tmpExpensesJson = _cursor.getString(_cursorIndexOfExpensesJson);
            final String _tmpTodayEventsJson;
            _tmpTodayEventsJson = _cursor.getString(_cursorIndexOfTodayEventsJson);
            final String _tmpCompletedTodosJson;
            _tmpCompletedTodosJson = _cursor.getString(_cursorIndexOfCompletedTodosJson);
            final String _tmpUrgentTodosJson;
            _tmpUrgentTodosJson = _cursor.getString(_cursorIndexOfUrgentTodosJson);
            final boolean _tmpIsSynced;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSynced);
            _tmpIsSynced = _tmp != 0;
            final String _tmpRemoteId;
            if (_cursor.isNull(_cursorIndexOfRemoteId)) {
              _tmpRemoteId = null;
            } else {
              _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            }
            _item = new MiBaoReportEntity(_tmpId,_tmpDate,_tmpHealthSteps,_tmpHealthHeartRate,_tmpHealthSleepHours,_tmpHealthCalories,_tmpHealthSpO2,_tmpHealthStandHours,_tmpHealthExerciseMinutes,_tmpHealthWalkingHRRecovery,_tmpHealthDistanceKm,_tmpHealthBodyMassKg,_tmpConversationSummary,_tmpConversationCount,_tmpTodayExpenseTotal,_tmpExpensesJson,_tmpTodayEventsJson,_tmpCompletedTodosJson,_tmpUrgentTodosJson,_tmpIsSynced,_tmpRemoteId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The query is released after the single read, as in the other one-shot readers.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list, declaring that this DAO depends on no type converter classes. Every
  // column maps directly to a SQLite integer, real or text value.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
