/*
 * Stores, changes and reads bookmark rows in the `bookmarks` table of a Room database for the
 * `BookmarkDao` interface. The constructor builds one SQL adapter or reusable statement per write
 * operation, and all of them share the same `__db` handle. Each public method wraps its work in a
 * `Callable` and hands it to `CoroutinesRoom.execute` with the caller's `Continuation`, so callers
 * get a suspend-style result. Writes run inside `beginTransaction`/`endTransaction` and commit
 * only when `setTransactionSuccessful` is reached. Reads bind their arguments up front, then map
 * every cursor row to a `BookmarkEntity` in column order.
 */
package com.elvenia.ebook.database;

import kotlin.coroutines.Continuation;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;
import androidx.room.util.CursorUtil;
import androidx.room.CoroutinesRoom;
import androidx.room.util.DBUtil;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class BookmarkDao_Impl implements BookmarkDao {
  /**
   * Database handle shared by every adapter and statement below; all transactions and queries in
   * this class go through it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BookmarkEntity> __insertionAdapterOfBookmarkEntity;

  private final EntityDeletionOrUpdateAdapter<BookmarkEntity> __deletionAdapterOfBookmarkEntity;

  private final EntityDeletionOrUpdateAdapter<BookmarkEntity> __updateAdapterOfBookmarkEntity;

  /**
   * Compiled once and reused through `acquire`/`release`; callers must release what they acquire,
   * or the shared statement is not handed back.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByBookId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Only creates the adapter objects; no SQL runs until one of the DAO methods is called.
   */
  public BookmarkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookmarkEntity = new EntityInsertionAdapter<BookmarkEntity>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL, which for an integer primary key lets SQLite
        // choose a fresh row id. OR REPLACE means a row whose key already exists is removed and
        // written again rather than failing.
        return "INSERT OR REPLACE INTO `bookmarks` (`id`,`bookId`,`name`,`chapterIndex`,`chapterName`,`offsetInChapter`,`scrollOffset`,`time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BookmarkEntity entity) {
        // Bind positions 1 to 8 must follow the column list in `createQuery` exactly; reordering
        // one side without the other writes values into the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getBookId());
        statement.bindString(3, entity.getName());
        statement.bindLong(4, entity.getChapterIndex());
        statement.bindString(5, entity.getChapterName());
        statement.bindLong(6, entity.getOffsetInChapter());
        statement.bindLong(7, entity.getScrollOffset());
        statement.bindLong(8, entity.getTime());
      }
    };
    this.__deletionAdapterOfBookmarkEntity = new EntityDeletionOrUpdateAdapter<BookmarkEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on `id` alone, so only the entity's id matters for deletion; its other fields
        // are ignored.
        return "DELETE FROM `bookmarks` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BookmarkEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfBookmarkEntity = new EntityDeletionOrUpdateAdapter<BookmarkEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure, such as changing `id` to one already taken, throw
        // and roll back instead of being skipped.
        return "UPDATE OR ABORT `bookmarks` SET `id` = ?,`bookId` = ?,`name` = ?,`chapterIndex` = ?,`chapterName` = ?,`offsetInChapter` = ?,`scrollOffset` = ?,`time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BookmarkEntity entity) {
        // The id is bound twice: position 1 sets the new value and position 9 feeds the WHERE
        // clause. If no row has that id, the update changes nothing and raises no error.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getBookId());
        statement.bindString(3, entity.getName());
        statement.bindLong(4, entity.getChapterIndex());
        statement.bindString(5, entity.getChapterName());
        statement.bindLong(6, entity.getOffsetInChapter());
        statement.bindLong(7, entity.getScrollOffset());
        statement.bindLong(8, entity.getTime());
        statement.bindLong(9, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAllByBookId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every bookmark of one book in a single statement, however many rows match; zero
        // matches is not an error.
        final String _query = "DELETE FROM bookmarks WHERE bookId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bookmarks WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final BookmarkEntity bookmark, final Continuation<? super Long> continuation) {
    // The `true` flag asks Room to run this work as a write transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the row id SQLite reports for the written row. For example, an entity with id
          // 0 in a table whose highest id is 4 returns 5, while id 7 replaces row 7 and returns 7.
          Long _result = __insertionAdapterOfBookmarkEntity.insertAndReturnId(bookmark);
          // Without this call, `endTransaction` in the finally block rolls the insert back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<BookmarkEntity> bookmarks,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Every entity goes in inside one transaction, so a failure partway through undoes the
          // earlier rows too; an empty list commits nothing.
          __insertionAdapterOfBookmarkEntity.insert(bookmarks);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final BookmarkEntity bookmark, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // `handle` runs the id-matched DELETE; a bookmark whose id is not in the table leaves
          // the table unchanged.
          __deletionAdapterOfBookmarkEntity.handle(bookmark);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final BookmarkEntity bookmark, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs the UPDATE built above, matching on the entity's current id.
          __updateAdapterOfBookmarkEntity.handle(bookmark);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAllByBookId(final int bookId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction opens, and the outer finally
        // releases it even when execution or the commit throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByBookId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, bookId);
        try {
          __db.beginTransaction();
          try {
            // The count of deleted rows is discarded; callers cannot tell how many bookmarks were
            // removed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllByBookId.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteById(final int id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Same acquire, bind, execute and release pattern as `deleteAllByBookId`, but keyed on the
        // bookmark's own id.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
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
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getBookmarksByBookId(final int bookId,
      final Continuation<? super List<BookmarkEntity>> continuation) {
    // Rows are ordered by chapter, then by position inside the chapter, so the list follows
    // reading order through the book.
    final String _sql = "SELECT * FROM bookmarks WHERE bookId = ? ORDER BY chapterIndex ASC, offsetInChapter ASC";
    // The second argument is the number of `?` placeholders; it must match the SQL, or binding
    // position 1 fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // `false` means the read runs without a transaction; the signal is passed along to
    // `CoroutinesRoom.execute`.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BookmarkEntity>>() {
      @Override
      public List<BookmarkEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once before the loop; a missing column throws here
          // rather than inside the row mapping.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfChapterIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterIndex");
          final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterName");
          final int _cursorIndexOfOffsetInChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "offsetInChapter");
          final int _cursorIndexOfScrollOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "scrollOffset");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          // Presized to the row count; a book with no bookmarks yields an empty list, never null.
          final List<BookmarkEntity> _result = new ArrayList<BookmarkEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BookmarkEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpBookId;
            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpChapterIndex;
            _tmpChapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
            final String _tmpChapterName;
            _tmpChapterName = _cursor.getString(_cursorIndexOfChapterName);
            final int _tmpOffsetInChapter;
            _tmpOffsetInChapter = _cursor.getInt(_cursorIndexOfOffsetInChapter);
            final int _tmpScrollOffset;
            _tmpScrollOffset = _cursor.getInt(_cursorIndexOfScrollOffset);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            // Constructor arguments follow the entity's field order, which differs from how the
            // columns are bound for writes only in that no id rewriting happens here.
            _item = new BookmarkEntity(_tmpId,_tmpBookId,_tmpName,_tmpChapterIndex,_tmpChapterName,_tmpOffsetInChapter,_tmpScrollOffset,_tmpTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the query object released even if mapping a row throws, so
          // neither leaks after an exception.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getBookmarksByChapter(final int bookId, final int chapterIndex,
      final Continuation<? super List<BookmarkEntity>> continuation) {
    // There is no ORDER BY here, so the order of bookmarks within the chapter is whatever SQLite
    // returns, unlike `getBookmarksByBookId`.
    final String _sql = "SELECT * FROM bookmarks WHERE bookId = ? AND chapterIndex = ?";
    // Two placeholders: position 1 binds `bookId` and position 2 binds `chapterIndex`.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, chapterIndex);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BookmarkEntity>>() {
      @Override
      public List<BookmarkEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfChapterIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterIndex");
          final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterName");
          final int _cursorIndexOfOffsetInChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "offsetInChapter");
          final int _cursorIndexOfScrollOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "scrollOffset");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          // Mapping is identical to `getBookmarksByBookId`; a column change in the entity has to
          // be reflected in both loops and in all three write binders.
          final List<BookmarkEntity> _result = new ArrayList<BookmarkEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BookmarkEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpBookId;
            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpChapterIndex;
            _tmpChapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
            final String _tmpChapterName;
            _tmpChapterName = _cursor.getString(_cursorIndexOfChapterName);
            final int _tmpOffsetInChapter;
            _tmpOffsetInChapter = _cursor.getInt(_cursorIndexOfOffsetInChapter);
            final int _tmpScrollOffset;
            _tmpScrollOffset = _cursor.getInt(_cursorIndexOfScrollOffset);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item = new BookmarkEntity(_tmpId,_tmpBookId,_tmpName,_tmpChapterIndex,_tmpChapterName,_tmpOffsetInChapter,_tmpScrollOffset,_tmpTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  public static List<Class<?>> getRequiredConverters() {
    // Every column is read and written as an int, long or String, so no type converters are
    // required.
    return Collections.emptyList();
  }
}
