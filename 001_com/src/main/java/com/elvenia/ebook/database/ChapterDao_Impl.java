/*
 * Saves, changes, removes and reads rows of the `chapters` table through one RoomDatabase, with
 * each DAO operation handed to CoroutinesRoom.execute so callers suspend on a Continuation. Writes
 * pass true as the transaction flag and wrap their statement in begin, setTransactionSuccessful
 * and end, so a thrown exception rolls the change back. Reads pass false with a
 * CancellationSignal, turn cursor rows into Chapter or ChapterInfo objects, and close the cursor
 * and release the query in finally. The insert, delete and update adapters and the by-book delete
 * statement are built once in the constructor and reused on every call. Operations that take a
 * list of ids or indices write one placeholder per element into the SQL before binding.
 */
package com.elvenia.ebook.database;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

// Room 生成的 DAO 实现类
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChapterDao_Impl implements ChapterDao {
  // The database that every adapter, statement, query and transaction in this class runs against;
  // the constructor builds all adapters from this same instance.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so inserting a chapter whose id already exists overwrites that row
  // instead of failing.
  private final EntityInsertionAdapter<Chapter> __insertionAdapterOfChapter;

  // Deletes by id only; the other fields of the passed Chapter play no part in the match.
  private final EntityDeletionOrUpdateAdapter<Chapter> __deletionAdapterOfChapter;

  // Rewrites every column of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<Chapter> __updateAdapterOfChapter;

  // One compiled DELETE reused across calls; each acquire must be paired with a release, which
  // deleteChaptersByBookId does in an outer finally.
  private final SharedSQLiteStatement __preparedStmtOfDeleteChaptersByBookId;

  // Only defines the SQL and the bind logic; Room compiles each statement later, when an adapter
  // or shared statement first acquires it.
  public ChapterDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChapter = new EntityInsertionAdapter<Chapter>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL when the bound id is 0, letting SQLite pick the key if id is an
        // integer primary key; a chapter with id 0 gets a new id, while one with id 7 replaces row
        // 7.
        return "INSERT OR REPLACE INTO `chapters` (`id`,`bookId`,`index`,`name`,`contentFilePath`,`wordCount`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Chapter entity) {
        // Bind positions 1 to 6 must follow the column list order in the INSERT above; moving a
        // column there means moving its binding here.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getBookId());
        statement.bindLong(3, entity.getIndex());
        statement.bindString(4, entity.getName());
        statement.bindString(5, entity.getContentFilePath());
        statement.bindLong(6, entity.getWordCount());
      }
    };
    this.__deletionAdapterOfChapter = new EntityDeletionOrUpdateAdapter<Chapter>(__db) {
      @Override
      public String createQuery() {
        // A chapter whose id matches no row deletes nothing and raises no error.
        return "DELETE FROM `chapters` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Chapter entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfChapter = new EntityDeletionOrUpdateAdapter<Chapter>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement and throw, which the caller's
        // transaction then rolls back.
        return "UPDATE OR ABORT `chapters` SET `id` = ?,`bookId` = ?,`index` = ?,`name` = ?,`contentFilePath` = ?,`wordCount` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Chapter entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getBookId());
        statement.bindLong(3, entity.getIndex());
        statement.bindString(4, entity.getName());
        statement.bindString(5, entity.getContentFilePath());
        statement.bindLong(6, entity.getWordCount());
        // Position 7 is the WHERE clause, bound to the same id as position 1, so this adapter can
        // never change a chapter's key.
        statement.bindLong(7, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteChaptersByBookId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every chapter of one book in a single statement; the book id is the only
        // argument.
        final String _query = "DELETE FROM chapters WHERE bookId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<Chapter> chapters, final Continuation<? super Unit> continuation) {
    // The true flag makes Room run the callable as a write on its transaction executor; the same
    // pattern appears in each write method below.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful is reached only if the insert returns normally; endTransaction
        // in finally then commits, or rolls back when an exception skipped that call.
        __db.beginTransaction();
        try {
          // Inserts the list element by element in list order; with REPLACE, two entries sharing a
          // nonzero id leave the later one in the table, and an empty list writes nothing.
          __insertionAdapterOfChapter.insert(chapters);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertChapter(final Chapter chapter, final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the row id SQLite reports for the new row; for id 0 this is the freshly
          // assigned key, which callers can store back on the chapter.
          long _result = __insertionAdapterOfChapter.insertAndReturnId(chapter);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteChapters(final List<Chapter> chapters, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs the DELETE once per chapter inside the single transaction, so either all matching
          // rows go or, on an exception, none do.
          __deletionAdapterOfChapter.handleMultiple(chapters);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateChapter(final Chapter chapter, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An id that matches no row updates nothing and throws nothing; the affected-row count
          // is dropped.
          __updateAdapterOfChapter.handle(chapter);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteChaptersByBookId(final int bookId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction begins; the transaction's
        // finally is nested inside the release's finally, so the statement goes back even when the
        // delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChaptersByBookId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, bookId);
        try {
          __db.beginTransaction();
          try {
            // The number of deleted rows is discarded; a book with no chapters simply deletes
            // nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteChaptersByBookId.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteChaptersByIds(final List<Integer> chapterIds,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The SQL is assembled inside the callable because its placeholder count depends on the
        // list; for ids [3, 5, 9] it becomes "DELETE FROM chapters WHERE id IN (?,?,?)".
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("DELETE FROM chapters WHERE id IN (");
        // Writes size question marks separated by commas; an empty list yields "IN ()", which
        // SQLite treats as matching no rows.
        StringUtil.appendPlaceholders(_stringBuilder, chapterIds.size());
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Each Integer is unboxed into an int, so a null element throws NullPointerException
        // before any row is deleted.
        for (int _item : chapterIds) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getChaptersForBook(final int bookId, final Continuation<? super List<Chapter>> continuation) {
    // `index` is quoted because INDEX is an SQL keyword; ordering by it returns the chapters in
    // reading order.
    final String _sql = "SELECT * FROM chapters WHERE bookId = ? ORDER BY `index` ASC";
    // Takes a pooled query sized for one argument and binds it on the caller's thread before the
    // work is dispatched; the callable releases it back to the pool in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    // Handed to CoroutinesRoom.execute, which cancels it if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Chapter>>() {
      @Override
      public List<Chapter> call() throws Exception {
        // Runs outside any explicit transaction; the cursor is closed in finally whether mapping
        // succeeds or throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once before the loop; a missing column throws
          // IllegalArgumentException instead of returning bad data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfContentFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "contentFilePath");
          final int _cursorIndexOfWordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCount");
          // Sized from the row count, so the list never grows while filling; a book with no
          // chapters yields an empty list, never null.
          final List<Chapter> _result = new ArrayList<Chapter>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Chapter _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpBookId;
            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpContentFilePath;
            _tmpContentFilePath = _cursor.getString(_cursorIndexOfContentFilePath);
            final int _tmpWordCount;
            _tmpWordCount = _cursor.getInt(_cursorIndexOfWordCount);
            // Arguments follow the Chapter constructor order: id, bookId, index, name,
            // contentFilePath, wordCount.
            _item = new Chapter(_tmpId,_tmpBookId,_tmpIndex,_tmpName,_tmpContentFilePath,_tmpWordCount);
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

  @Override
  public Object getChapterById(final int chapterId, final Continuation<? super Chapter> continuation) {
    // LIMIT 1 lets SQLite stop after the first match; id selects at most one chapter anyway.
    final String _sql = "SELECT * FROM chapters WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chapterId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Chapter>() {
      @Override
      public Chapter call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfContentFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "contentFilePath");
          final int _cursorIndexOfWordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCount");
          final Chapter _result;
          // moveToFirst is false when no chapter has that id, and the method then returns null
          // instead of throwing.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpBookId;
            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpContentFilePath;
            _tmpContentFilePath = _cursor.getString(_cursorIndexOfContentFilePath);
            final int _tmpWordCount;
            _tmpWordCount = _cursor.getInt(_cursorIndexOfWordCount);
            _result = new Chapter(_tmpId,_tmpBookId,_tmpIndex,_tmpName,_tmpContentFilePath,_tmpWordCount);
          } else {
            // Callers must handle this null result for an unknown id.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getChaptersByIds(final List<Integer> chapterIds,
      final Continuation<? super List<Chapter>> continuation) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM chapters WHERE id IN (");
    // The list size sets both the placeholder count and the argument count; ids [4, 2] give "IN
    // (?,?)" with 4 bound at position 1 and 2 at position 2.
    final int _inputSize = chapterIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Rows come back sorted by chapter index, not in the order of the given ids; ids with no row
    // are left out, and a repeated id still yields one row.
    _stringBuilder.append(") ORDER BY `index` ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Unboxing a null element here throws NullPointerException before the query runs.
    for (int _item : chapterIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Chapter>>() {
      @Override
      public List<Chapter> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfContentFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "contentFilePath");
          final int _cursorIndexOfWordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCount");
          final List<Chapter> _result = new ArrayList<Chapter>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Chapter _item_1;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpBookId;
            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpContentFilePath;
            _tmpContentFilePath = _cursor.getString(_cursorIndexOfContentFilePath);
            final int _tmpWordCount;
            _tmpWordCount = _cursor.getInt(_cursorIndexOfWordCount);
            _item_1 = new Chapter(_tmpId,_tmpBookId,_tmpIndex,_tmpName,_tmpContentFilePath,_tmpWordCount);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getChapterByBookAndIndex(final int bookId, final int index,
      final Continuation<? super Chapter> continuation) {
    // Looks a chapter up by its position within a book rather than by id; bookId is bound at
    // position 1 and index at position 2.
    final String _sql = "SELECT * FROM chapters WHERE bookId = ? AND `index` = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, index);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Chapter>() {
      @Override
      public Chapter call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfContentFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "contentFilePath");
          final int _cursorIndexOfWordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCount");
          final Chapter _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpBookId;
            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpContentFilePath;
            _tmpContentFilePath = _cursor.getString(_cursorIndexOfContentFilePath);
            final int _tmpWordCount;
            _tmpWordCount = _cursor.getInt(_cursorIndexOfWordCount);
            _result = new Chapter(_tmpId,_tmpBookId,_tmpIndex,_tmpName,_tmpContentFilePath,_tmpWordCount);
          } else {
            // Null means the book has no chapter at that index, for example one past the last
            // chapter.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getChapterInfoForBook(final int bookId,
      final Continuation<? super List<ChapterInfo>> continuation) {
    // Reads every column except contentFilePath, giving lighter ChapterInfo objects for listing a
    // book's chapters.
    final String _sql = "SELECT id, bookId, `index`, name, wordCount FROM chapters WHERE bookId = ? ORDER BY `index` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ChapterInfo>>() {
      @Override
      public List<ChapterInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ChapterInfo> _result = new ArrayList<ChapterInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChapterInfo _item;
            final int _tmpId;
            // Columns are read by position 0 to 4, matching the SELECT list order, so changing
            // that list requires changing these indices too.
            _tmpId = _cursor.getInt(0);
            final int _tmpBookId;
            _tmpBookId = _cursor.getInt(1);
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(2);
            final String _tmpName;
            _tmpName = _cursor.getString(3);
            final int _tmpWordCount;
            _tmpWordCount = _cursor.getInt(4);
            _item = new ChapterInfo(_tmpId,_tmpBookId,_tmpIndex,_tmpName,_tmpWordCount);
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

  @Override
  public Object getChapterInfoByIndex(final int bookId, final int index,
      final Continuation<? super ChapterInfo> continuation) {
    // Same lookup as getChapterByBookAndIndex but yields a ChapterInfo without the content path.
    final String _sql = "SELECT id, bookId, `index`, name, wordCount FROM chapters WHERE bookId = ? AND `index` = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, index);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ChapterInfo>() {
      @Override
      public ChapterInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final ChapterInfo _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            // Positions follow the SELECT list: 0 id, 1 bookId, 2 index, 3 name, 4 wordCount.
            _tmpId = _cursor.getInt(0);
            final int _tmpBookId;
            _tmpBookId = _cursor.getInt(1);
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(2);
            final String _tmpName;
            _tmpName = _cursor.getString(3);
            final int _tmpWordCount;
            _tmpWordCount = _cursor.getInt(4);
            _result = new ChapterInfo(_tmpId,_tmpBookId,_tmpIndex,_tmpName,_tmpWordCount);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getChapterCountForBook(final int bookId, final Continuation<? super Integer> continuation) {
    // COUNT always yields exactly one row, so a book with no chapters reads as 0; the else branch
    // only guards an empty cursor.
    final String _sql = "SELECT COUNT(id) FROM chapters WHERE bookId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _result;
          if (_cursor.moveToFirst()) {
            _result = _cursor.getInt(0);
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getTotalWordCountForBook(final int bookId, final Continuation<? super Long> continuation) {
    // SUM over no rows gives SQL NULL, not 0, so a book with no chapters returns null, while
    // chapters of 1200 and 800 words return 2000.
    final String _sql = "SELECT SUM(wordCount) FROM chapters WHERE bookId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if (_cursor.moveToFirst()) {
            final Long _tmp;
            // The isNull check keeps a null sum null; getLong alone would turn it into 0.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              // getLong keeps a large total from overflowing the int used for each chapter's
              // wordCount.
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getChaptersByIndices(final int bookId, final List<Integer> indices,
      final Continuation<? super List<Chapter>> continuation) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // bookId takes position 1, so the placeholders for indices start at position 2.
    _stringBuilder.append("SELECT * FROM chapters WHERE bookId = ? AND `index` IN (");
    final int _inputSize = indices.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY `index` ASC");
    final String _sql = _stringBuilder.toString();
    // One fixed argument plus one per index; bookId 7 with indices [0, 1, 2] gives four arguments
    // bound as 7, 0, 1, 2.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    // Index values are bound from position 2 in list order; a null element throws
    // NullPointerException when unboxed.
    _argIndex = 2;
    for (int _item : indices) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Chapter>>() {
      @Override
      public List<Chapter> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfContentFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "contentFilePath");
          final int _cursorIndexOfWordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wordCount");
          final List<Chapter> _result = new ArrayList<Chapter>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Chapter _item_1;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpBookId;
            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpContentFilePath;
            _tmpContentFilePath = _cursor.getString(_cursorIndexOfContentFilePath);
            final int _tmpWordCount;
            _tmpWordCount = _cursor.getInt(_cursorIndexOfWordCount);
            _item_1 = new Chapter(_tmpId,_tmpBookId,_tmpIndex,_tmpName,_tmpContentFilePath,_tmpWordCount);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns an empty list because this DAO uses no type converters; the raw EMPTY_LIST is why
  // unchecked warnings are suppressed on the class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.EMPTY_LIST;
  }
}
