package hu.calreno.dkp.repository.sequenceNumber;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import hu.calreno.dkp.repository.base.tables.AccuChekDevice;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SequenceNumberDAO_Impl implements SequenceNumberDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AccuChekDevice> __insertionAdapterOfAccuChekDevice;

  private final EntityDeletionOrUpdateAdapter<AccuChekDevice> __updateAdapterOfAccuChekDevice;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSequenceNumbers;

  public SequenceNumberDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccuChekDevice = new EntityInsertionAdapter<AccuChekDevice>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a new id to an unsaved device. OR
        // ABORT makes a constraint clash throw instead of replacing the existing row.
        return "INSERT OR ABORT INTO `AccuChekDevice` (`id`,`serialNumber`,`sequenceNumber`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccuChekDevice value) {
        stmt.bindLong(1, value.getId());
        if (value.getSerialNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSerialNumber());
        }
        if (value.getSequenceNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getSequenceNumber());
        }
      }
    };
    this.__updateAdapterOfAccuChekDevice = new EntityDeletionOrUpdateAdapter<AccuChekDevice>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `AccuChekDevice` SET `id` = ?,`serialNumber` = ?,`sequenceNumber` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccuChekDevice value) {
        stmt.bindLong(1, value.getId());
        if (value.getSerialNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSerialNumber());
        }
        if (value.getSequenceNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getSequenceNumber());
        }
        // The fourth parameter is the WHERE key. A device whose id has no row updates nothing and
        // raises no error.
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfDeleteSequenceNumbers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every device row, since there is no filter.
        final String _query = "DELETE FROM AccuChekDevice";
        return _query;
      }
    };
  }

  @Override
  public void insertSequence(AccuChekDevice dev) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAccuChekDevice.insert(dev);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSequence(AccuChekDevice dev) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAccuChekDevice.handle(dev);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSequenceNumbers() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSequenceNumbers.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally, after the transaction ends, so the shared statement is returned even
      // when the delete throws.
      __preparedStmtOfDeleteSequenceNumbers.release(_stmt);
    }
  }

  @Override
  public AccuChekDevice getSequenceNumberBySerialNumber(String serialNumber) {
    // A null serialNumber is bound as NULL, and "= NULL" never matches in SQL, so that lookup
    // always returns null. If several rows share a serial, only the first is read.
    final String _sql = "Select * from AccuChekDevice where serialNumber = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (serialNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialNumber);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Throws if the table lacks one of these columns, instead of reading a wrong index.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
        final int _cursorIndexOfSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "sequenceNumber");
        final AccuChekDevice _result;
        if(_cursor.moveToFirst()) {
          _result = new AccuChekDevice();
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _result.setId(_tmpId);
          final String _tmpSerialNumber;
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
          _result.setSerialNumber(_tmpSerialNumber);
          final Integer _tmpSequenceNumber;
          // The NULL check is needed because getInt returns 0 for NULL, which would hide a missing
          // sequence number.
          if (_cursor.isNull(_cursorIndexOfSequenceNumber)) {
            _tmpSequenceNumber = null;
          } else {
            _tmpSequenceNumber = _cursor.getInt(_cursorIndexOfSequenceNumber);
          }
          _result.setSequenceNumber(_tmpSequenceNumber);
        } else {
          // No matching row yields null rather than an empty device.
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }
}
