/*
 * Runs the ScribbleDao operations on the ScribbleEntity table through Room. The constructor builds
 * one insertion adapter and two reusable statements on the given database. Each write binds its
 * arguments and runs inside a transaction, which commits only when execution finishes without
 * throwing. getAll reads every row, newest first, into ArtEntity objects. Each method first
 * asserts that it is not running inside a suspending transaction.
 */
package dao;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import entity.ArtEntity;

/**
 * Hand-written in the form Room generates for ScribbleDao (this build runs no annotation
 * processor). Every value is bound as a parameter.
 */
public final class ScribbleDaoImpl implements ScribbleDao {
    private final RoomDatabase __db;

    /**
     * Compiles and binds the INSERT for one ArtEntity; Room keeps the compiled statement and
     * reuses it across calls.
     */
    private final EntityInsertionAdapter<ArtEntity> __insertionAdapterOfArtEntity;

    /**
     * A shared compiled DELETE statement. acquire hands it out and release returns it for the next
     * call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    private final SharedSQLiteStatement __preparedStmtOfUpdateImagePath;

    public ScribbleDaoImpl(@NonNull RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfArtEntity = new EntityInsertionAdapter<ArtEntity>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // OR REPLACE means a row that breaks a uniqueness constraint, such as a repeated
                // primary key, replaces the existing row instead of aborting the insert.
                return "INSERT OR REPLACE INTO `ScribbleEntity` (`id`,`prompt`,`styleId`,`inputImage`,`model`,`negativePrompt`,`createAt`,`imagePath`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull SupportSQLiteStatement statement, @NonNull ArtEntity entity) {
                // Indexes are 1-based and follow the column list above, so id is 1 and imagePath
                // is 8. bindString rejects null with IllegalArgumentException, so every string
                // field must be non-null.
                statement.bindString(1, entity.getId());
                statement.bindString(2, entity.getPrompt());
                statement.bindString(3, entity.getStyleId());
                statement.bindString(4, entity.getInputImage());
                statement.bindString(5, entity.getModel());
                statement.bindString(6, entity.getNegativePrompt());
                // createAt is the only integer column, which is why it is bound with bindLong.
                statement.bindLong(7, entity.getCreateAt());
                statement.bindString(8, entity.getImagePath());
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                return "DELETE FROM ScribbleEntity WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdateImagePath = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                return "UPDATE ScribbleEntity SET imagePath = ? WHERE id = ?";
            }
        };
    }

    @Override
    public void insert(final ArtEntity artEntity) {
        // Room throws here if this blocking call is made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The adapter acquires its statement, binds the entity, executes it and releases it.
            __insertionAdapterOfArtEntity.insert(artEntity);
            // Without this mark, endTransaction rolls the insert back; that is what happens when
            // insert throws.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final String id) {
        __db.assertNotSuspendingTransaction();
        // acquire returns the shared statement, or a fresh one if another call is already holding
        // it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        // If no row has this id, the delete changes nothing and raises no error.
        _stmt.bindString(1, id);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            // The release sits in the outer finally, so the statement goes back even when the
            // transaction throws.
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public void updateImagePath(final String imagePath, final String id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateImagePath.acquire();
        // Placeholder 1 is the new path and placeholder 2 is the id, matching their order in SET
        // and WHERE.
        _stmt.bindString(1, imagePath);
        _stmt.bindString(2, id);
        try {
            __db.beginTransaction();
            try {
                // The changed-row count is discarded, so an unknown id quietly updates zero rows.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateImagePath.release(_stmt);
        }
    }

    @Override
    public List<ArtEntity> getAll() {
        // The 0 means there are no placeholders to bind. DESC puts the largest createAt first, so
        // a row with 200 comes before a row with 100.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ScribbleEntity ORDER BY createAt DESC", 0);
        __db.assertNotSuspendingTransaction();
        // false asks for the cursor as returned, not a copy, and null passes no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name, so the column order of SELECT * does
            // not matter. A missing column throws IllegalArgumentException.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPrompt = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt");
            final int _cursorIndexOfStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "styleId");
            final int _cursorIndexOfInputImage = CursorUtil.getColumnIndexOrThrow(_cursor, "inputImage");
            final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
            final int _cursorIndexOfNegativePrompt = CursorUtil.getColumnIndexOrThrow(_cursor, "negativePrompt");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createAt");
            final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
            // The list is sized to the row count, so an empty table returns an empty list rather
            // than null.
            final List<ArtEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The constructor arguments must follow ArtEntity's order: id, prompt, styleId,
                // inputImage, model, negativePrompt, createAt, imagePath.
                _result.add(new ArtEntity(
                        _cursor.getString(_cursorIndexOfId),
                        _cursor.getString(_cursorIndexOfPrompt),
                        _cursor.getString(_cursorIndexOfStyleId),
                        _cursor.getString(_cursorIndexOfInputImage),
                        _cursor.getString(_cursorIndexOfModel),
                        _cursor.getString(_cursorIndexOfNegativePrompt),
                        _cursor.getLong(_cursorIndexOfCreateAt),
                        _cursor.getString(_cursorIndexOfImagePath)));
            }
            return _result;
        } finally {
            // The cursor is closed and the query released back to Room's pool even if reading a
            // row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
