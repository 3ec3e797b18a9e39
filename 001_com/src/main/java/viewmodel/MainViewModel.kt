package viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.elvenia.ebook.database.AppDatabase
import com.elvenia.ebook.database.BookEntity
import com.elvenia.ebook.database.Chapter
import com.elvenia.ebook.database.LibraryBook
import com.elvenia.ebook.logic.BookmarkData
import com.elvenia.ebook.utils.parser.BookParser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.io.File
import java.io.IOException

/** A book opened from the library, with its chapters in order. */
data class OpenedBook(val book: BookEntity, val chapters: List<Chapter>)

class MainViewModel(application: Application) : AndroidViewModel(application) {
    val connectionManager = ConnectionManager(application, viewModelScope)

    private val transferring = MutableStateFlow(false)
    val isTransferring: StateFlow<Boolean> = transferring

    private val messages = Channel<String>(Channel.UNLIMITED)
    /** One message per finished import or export; the activity shows each as a toast. */
    val toastMessages: Flow<String> = messages.receiveAsFlow()

    private val opened = MutableStateFlow<OpenedBook?>(null)
    val openedBook: StateFlow<OpenedBook?> = opened

    private val database get() = AppDatabase.getInstance(getApplication())

    private val prefs = application.getSharedPreferences("ebook_prefs", Context.MODE_PRIVATE)
    private val builtInFileBrowser = MutableStateFlow(prefs.getBoolean("use_built_in_file_browser", false))
    /** Import through the app's own file browser instead of the system picker; off by default. */
    val useBuiltInFileBrowser: StateFlow<Boolean> = builtInFileBrowser
    private val appLock = MutableStateFlow(prefs.getBoolean("app_lock_enabled", false))
    val appLockEnabled: StateFlow<Boolean> = appLock

    private val ready = MutableStateFlow(false)
    /** True once the library has loaded. */
    val isReady: StateFlow<Boolean> = ready

    /** The stored books, newest first, with their chapter counts. */
    val library: StateFlow<List<LibraryBook>> = database.bookDao().getLibrary()
        .onEach { ready.value = true }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun setUseBuiltInFileBrowser(enabled: Boolean) {
        prefs.edit().putBoolean("use_built_in_file_browser", enabled).apply()
        builtInFileBrowser.value = enabled
    }

    /** MainActivity reads the stored value on every resume. */
    fun setAppLockEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("app_lock_enabled", enabled).apply()
        appLock.value = enabled
    }

    /** The main screen's per-book "send to band" action. */
    fun sendBookToBand(book: BookEntity) {
        if (transferring.value) return
        transferring.value = true
        viewModelScope.launch {
            try {
                connectionManager.sendBook(book)
            } finally {
                transferring.value = false
            }
        }
    }

    /** Imports each (uri, display name, position) in turn; a failing file doesn't stop the others. */
    fun importBooks(files: List<Triple<Uri, String, Int>>) {
        viewModelScope.launch {
            for ((uri, name, _) in files) importBook(uri, name)
        }
    }

    /** A book handed to the app by another one. */
    fun handleSharedUri(uri: Uri) {
        viewModelScope.launch { importBook(uri, displayName(uri)) }
    }

    /** Imports the book unless the library holds one of the same file name and size, then opens it. */
    fun openBook(uri: Uri) {
        viewModelScope.launch {
            val name = displayName(uri)
            val copy = copyIn(uri, name) ?: return@launch
            val stored = database.bookDao().getAllBooks().first()
                .firstOrNull { File(it.path).name == name && it.size == copy.length() }
            val book = if (stored != null) {
                copy.parentFile?.deleteRecursively()
                stored
            } else {
                store(copy, name) ?: return@launch
            }
            opened.value = OpenedBook(book, database.chapterDao().getChaptersForBook(book.id))
        }
    }

    /** Writes every book's name with its bookmarks to uri as JSON. */
    fun exportBackup(uri: Uri) {
        viewModelScope.launch {
            val result = runCatching {
                val books = database.bookDao().getAllBooks().first().map { book ->
                    val bookmarks = database.bookmarkDao().getBookmarksByBookId(book.id).map {
                        Json.encodeToJsonElement(bookmarkSerializer, BookmarkData(it.name, it.chapterIndex, it.chapterName, it.offsetInChapter, it.scrollOffset, it.time))
                    }
                    JsonObject(mapOf("name" to JsonPrimitive(book.name), "bookmarks" to JsonArray(bookmarks)))
                }
                withContext(Dispatchers.IO) {
                    val output = getApplication<Application>().contentResolver.openOutputStream(uri)
                        ?: throw IOException("无法写入所选文件")
                    output.use { it.write(JsonArray(books).toString().toByteArray()) }
                }
            }
            messages.send(result.fold({ "备份已导出" }, { "导出备份失败：${it.message ?: it}" }))
        }
    }

    private suspend fun importBook(uri: Uri, fileName: String): BookEntity? {
        val copy = copyIn(uri, fileName) ?: return null
        return store(copy, fileName)
    }

    /** The display name that the content resolver gives, else the uri's last path segment. */
    private fun displayName(uri: Uri): String = runCatching {
        getApplication<Application>().contentResolver.query(uri, arrayOf("_display_name"), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment?.substringAfterLast('/') ?: "unknown"

    /** Copies the file into the app's own storage, in a folder of its own; null (with the toast) on failure. */
    private suspend fun copyIn(uri: Uri, fileName: String): File? = try {
        withContext(Dispatchers.IO) {
            val app = getApplication<Application>()
            val folder = File(app.filesDir, "books/${System.nanoTime()}").apply { mkdirs() }
            val copy = File(folder, fileName)
            val input = app.contentResolver.openInputStream(uri) ?: throw IOException("无法读取文件")
            input.use { source -> copy.outputStream().use { source.copyTo(it) } }
            copy
        }
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        messages.send("导入 $fileName 失败：${e.message ?: e}")
        null
    }

    /** Parses the copy and stores the book and its chapters, each chapter's text in a file of its own. */
    private suspend fun store(copy: File, fileName: String): BookEntity? = try {
        val app = getApplication<Application>()
        val format = fileName.substringAfterLast('.', "").lowercase()
        val parsed = withContext(Dispatchers.IO) { BookParser.parse(app, copy, format, fileName.substringBeforeLast('.')) }
        val book = BookEntity(
            name = parsed.title, path = copy.path, size = copy.length(), format = format,
            author = parsed.author, summary = parsed.summary, category = parsed.category,
        )
        val id = database.bookDao().insert(book).toInt()
        val chapters = withContext(Dispatchers.IO) {
            val folder = File(app.filesDir, "chapters/$id").apply { mkdirs() }
            parsed.chapters.mapIndexed { index, chapter ->
                val file = File(folder, "$index.txt").apply { writeText(chapter.content) }
                Chapter(0, id, index, chapter.title, file.path, chapter.wordCount)
            }
        }
        database.chapterDao().insertAll(chapters)
        messages.send("已导入《${parsed.title}》")
        book.copy(id = id)
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        copy.parentFile?.deleteRecursively()
        messages.send("导入 $fileName 失败：${e.message ?: e}")
        null
    }

    private companion object {
        // The record's Java companion is a class to Kotlin, so a companion is made to ask it.
        @Suppress("UNCHECKED_CAST")
        val bookmarkSerializer = BookmarkData.Companion().serializer() as KSerializer<BookmarkData>
    }
}
