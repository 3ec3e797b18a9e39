/*
 * Checks MainViewModel's import, open and export against the real database under Robolectric.
 * Files are built in the cache folder and handed over as file URIs. Each import shows exactly one
 * toast per file, whether it succeeds or fails, which lets import() wait for that many toasts. The
 * stored chapters of the newest book are then read back from their content files.
 */
package viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.elvenia.ebook.App
import com.elvenia.ebook.database.AppDatabase
import com.elvenia.ebook.database.BookEntity
import com.elvenia.ebook.database.BookmarkEntity
import com.elvenia.ebook.utils.parser.NativeMobiParser
import com.elvenia.ebook.waitUntil
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ImportBooksTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val db = AppDatabase.getInstance(app)
    private val store = ViewModelStore()
    /**
     * The view model lives in a private ViewModelStore, so clearing the store in clear() ends its
     * scope.
     */
    private val viewModel = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app))[MainViewModel::class.java]
    private val toasts = mutableListOf<String>()

    init {
        // Collecting in the view model's own scope means the collection stops when the store is
        // cleared.
        viewModel.viewModelScope.launch { viewModel.toastMessages.collect { toasts += it } }
    }

    /** Ends the view model's work, which would otherwise outlive the test. */
    @After
    fun clear() = store.clear()

    private fun file(name: String, bytes: ByteArray) = File(app.cacheDir, name).apply { writeBytes(bytes) }

    /**
     * use closes the ZipOutputStream, which writes the zip's central directory before the file is
     * read.
     */
    private fun zip(name: String, entries: Map<String, String>) = File(app.cacheDir, name).apply {
        ZipOutputStream(outputStream()).use { out ->
            entries.forEach { (path, text) -> out.putNextEntry(ZipEntry(path)); out.write(text.toByteArray()) }
        }
    }

    /**
     * Each file is passed as its URI, its name and its position. The method waits for one new
     * toast per file and returns only the toasts added by this call.
     */
    private fun import(vararg files: File): List<String> {
        val before = toasts.size
        viewModel.importBooks(files.mapIndexed { i, f -> Triple(Uri.fromFile(f), f.name, i) })
        waitUntil { toasts.size == before + files.size }
        return toasts.drop(before)
    }

    /**
     * The first element is taken as the newest book, which the other helpers rely on.
     */
    private fun books() = runBlocking { db.bookDao().getAllBooks().first() }

    /** The stored chapters of the newest book, as name to text. */
    private fun chaptersOfNewest(): List<Pair<String, String>> = runBlocking {
        val chapters = db.chapterDao().getChaptersForBook(books().first().id)
        // wordCount must equal the character length of the chapter file, and indexes must run 0,
        // 1, 2 in order.
        chapters.forEach { assertEquals(File(it.contentFilePath).readText().length, it.wordCount) }
        assertEquals(chapters.indices.toList(), chapters.map { it.index })
        chapters.map { it.name to File(it.contentFilePath).readText() }
    }

    @Test
    fun txtInUtf8AndGbk() {
        // An uppercase .TXT extension is accepted. Text before the first heading becomes a chapter
        // named after the book, and the next heading starts a new chapter.
        assertEquals(listOf("已导入《三国》"), import(file("三国.TXT", "序言\n第一章 桃园\n结义。\n第二回 黄巾\n起事。\n".toByteArray())))
        val book = books().first()
        assertEquals("txt", book.format)
        assertTrue(File(book.path).exists())
        assertEquals(listOf("三国" to "序言", "第一章 桃园" to "结义。", "第二回 黄巾" to "起事。"), chaptersOfNewest())
        import(file("gbk.txt", "没有标题的一段中文。".toByteArray(charset("GBK"))))
        assertEquals(listOf("gbk" to "没有标题的一段中文。"), chaptersOfNewest())
    }

    @Test
    fun epubInSpineOrderWithTocTitles() {
        // Each page holds two paragraphs, which come back joined by a blank line.
        val page = { title: String, text: String -> "<html><head><title>$title</title></head><body><p>$text</p><p>第二段</p></body></html>" }
        import(zip("book.epub", mapOf(
            "META-INF/container.xml" to """<container><rootfiles><rootfile full-path="OEBPS/content.opf"/></rootfiles></container>""",
            "OEBPS/content.opf" to """<package xmlns:dc="http://purl.org/dc/elements/1.1/"><metadata><dc:title>电子书</dc:title>
                <dc:creator>某人</dc:creator><dc:description>简介</dc:description><dc:subject>小说</dc:subject></metadata>
                <manifest><item id="b" href="text/b.xhtml"/><item id="a" href="text/a.xhtml"/><item id="ncx" href="toc.ncx"/></manifest>
                <spine toc="ncx"><itemref idref="a"/><itemref idref="b"/></spine></package>""",
            "OEBPS/toc.ncx" to """<ncx><navMap><navPoint><navLabel><text>开篇</text></navLabel><content src="text/a.xhtml#x"/></navPoint></navMap></ncx>""",
            "OEBPS/text/a.xhtml" to page("a", "甲"),
            "OEBPS/text/b.xhtml" to page("文档标题", "乙"),
        )))
        val book = books().first()
        // The title, creator, description and subject in the OPF fill name, author, summary and
        // category.
        assertEquals(listOf("电子书", "某人", "简介", "小说", "epub"), listOf(book.name, book.author, book.summary, book.category, book.format))
        // The manifest lists b before a, but the spine order a then b wins. a takes its title from
        // the TOC even though the src has a fragment, while b falls back to its own title tag.
        assertEquals(listOf("开篇" to "甲\n\n第二段", "文档标题" to "乙\n\n第二段"), chaptersOfNewest())
    }

    @Test
    fun docxSplitsAtHeadings() {
        // This builds one Word paragraph, with a pStyle only when a style is given.
        val p = { style: String?, text: String -> "<w:p>${style?.let { "<w:pPr><w:pStyle w:val=\"$it\"/></w:pPr>" } ?: ""}<w:r><w:t>$text</w:t></w:r></w:p>" }
        import(zip("word.docx", mapOf(
            "word/document.xml" to """<w:document xmlns:w="w"><w:body>${p(null, "引子")}${p("Heading1", "上篇")}${p(null, "一")}${p(null, "二")}${p("Heading1", "下篇")}${p(null, "三")}</w:body></w:document>""",
            "docProps/core.xml" to """<cp:coreProperties xmlns:dc="dc"><dc:title>文集</dc:title><dc:creator>某某</dc:creator></cp:coreProperties>""",
        )))
        assertEquals("文集", books().first().name)
        // The title comes from core.xml. Text before the first Heading1 goes into a chapter named
        // after the file, and paragraphs within a chapter are joined by single newlines.
        assertEquals(listOf("word" to "引子", "上篇" to "一\n二", "下篇" to "三"), chaptersOfNewest())
    }

    @Test
    fun docPdfAndMobi() {
        val doc = javaClass.getResourceAsStream("/books/tiny.doc")!!.readBytes()
        import(file("old.doc", doc))
        assertEquals(listOf("第一章 旧文档" to "第一段文字。", "第二章 新的一页" to "第二段文字。"), chaptersOfNewest())

        // PDFBox must be initialised with the context before the document is built.
        PDFBoxResourceLoader.init(app)
        val pdf = File(app.cacheDir, "scan.pdf")
        PDDocument().use { document ->
            for (text in listOf("Page one", "Page two")) {
                val page = PDPage().also { document.addPage(it) }
                PDPageContentStream(document, page).use {
                    it.beginText(); it.setFont(PDType1Font.HELVETICA, 12f); it.newLineAtOffset(50f, 700f); it.showText(text); it.endText()
                }
            }
            document.save(pdf)
        }
        import(pdf)
        // Both pages go into one chapter named after the page range, with the pages joined by a
        // newline.
        assertEquals(listOf("第 1-2 页" to "Page one\nPage two"), chaptersOfNewest())

        import(file("tiny.mobi", javaClass.getResourceAsStream("/books/tiny.mobi")!!.readBytes()))
        val book = books().first()
        assertEquals(listOf("小书", "作者甲", "一本测试的小书", "测试", "mobi"), listOf(book.name, book.author, book.summary, book.category, book.format))
        assertEquals(listOf("章节 1", "章节 2"), chaptersOfNewest().map { it.first })
        assertEquals("第二章 风暴雷声滚滚。", chaptersOfNewest()[1].second)
    }

    @Test
    fun nativeMobiParserErrorAndTocFallback() {
        val mobi = file("tiny.mobi", javaClass.getResourceAsStream("/books/tiny.mobi")!!.readBytes())
        // The parser is called directly here, outside the view model.
        val parsed = NativeMobiParser.instance.parseBook(mobi.path)
        // The file has no TOC: one flat entry per kept chapter (the third, empty one is dropped).
        assertEquals(listOf("章节 1" to "part0-0", "章节 2" to "part0-1"), parsed.toc.map { it.title to it.href })
        val error = assertThrows(IllegalArgumentException::class.java) {
            NativeMobiParser.instance.parseBook(file("fake.mobi", "not a mobi".toByteArray()).path)
        }
        // Bytes that are not a MOBI file fail with an IllegalArgumentException whose message
        // starts with the MOBI parse-failure text.
        assertTrue(error.message!!.startsWith("无法解析 MOBI 文件"))
    }

    @Test
    fun aFailingFileDoesNotStopTheOthers() {
        // The toasts come back in input order, one for each file. Each failure is reported on its
        // own, and the failing files do not stop the next ones.
        val results = import(file("empty.txt", ByteArray(0)), file("good.txt", "好".toByteArray()), file("broken.epub", "zip?".toByteArray()), file("x.rtf", "{}".toByteArray()))
        assertEquals("导入 empty.txt 失败：文件为空", results[0])
        assertEquals("已导入《good》", results[1])
        assertTrue(results[2].startsWith("导入 broken.epub 失败："))
        assertEquals("导入 x.rtf 失败：不支持的格式：rtf", results[3])
        assertEquals(listOf("good"), books().map { it.name })
    }

    @Test
    fun sharedUriAndOpenBookTwice() {
        viewModel.handleSharedUri(Uri.fromFile(file("shared.txt", "分享".toByteArray())))
        waitUntil { toasts.isNotEmpty() }
        assertEquals(listOf("已导入《shared》"), toasts)
        val uri = Uri.fromFile(file("open.txt", "打开的书".toByteArray()))
        // An existing book with the same file name but a different path and size must not be taken
        // for the opened file.
        runBlocking { db.bookDao().insert(BookEntity(name = "other", path = "/x/open.txt", size = 99)) }
        viewModel.openBook(uri)
        waitUntil { viewModel.openedBook.value != null }
        val first = viewModel.openedBook.value!!
        assertEquals(listOf("打开的书"), first.chapters.map { File(it.contentFilePath).readText() })
        viewModel.openBook(Uri.fromFile(file("next.txt", "下一本".toByteArray())))
        waitUntil { viewModel.openedBook.value != first }
        viewModel.openBook(uri)
        // Reopening the first URI must produce a book equal to the first one opened.
        waitUntil { viewModel.openedBook.value == first }
        // The sorted names show that the second open of open.txt added no new book.
        assertEquals(listOf("next", "open", "other", "shared"), books().map { it.name }.sorted())
    }

    @Test
    fun exportBackupWritesBooksWithBookmarks() {
        import(file("a.txt", "甲".toByteArray()))
        runBlocking { db.bookmarkDao().insert(BookmarkEntity(bookId = books().first().id, name = "记号", chapterIndex = 0, chapterName = "a", offsetInChapter = 3, time = 5)) }
        val out = File(app.cacheDir, "backup.json")
        viewModel.exportBackup(Uri.fromFile(out))
        // One toast comes from the import and one from the export.
        waitUntil { toasts.size == 2 }
        assertEquals("备份已导出", toasts.last())
        val backup = JSONArray(out.readText())
        assertEquals("a", backup.getJSONObject(0).getString("name"))
        // Bookmarks are written without their book id, in this field order.
        assertEquals("""{"name":"记号","chapterIndex":0,"chapterName":"a","offsetInChapter":3,"time":5}""",
            backup.getJSONObject(0).getJSONArray("bookmarks").getJSONObject(0).toString())
    }
}
