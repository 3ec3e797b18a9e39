/*
 * Turns a book file into a ParsedBook of titled chapters, choosing a reader by format. Plain text
 * is decoded and split at heading lines. EPUB follows the package's spine, with titles from its
 * table of contents. DOCX and DOC collect heading paragraphs and split the same way, PDF groups
 * pages, and the MOBI family goes to NativeMobiParser. parse rejects an empty file before reading
 * and a result without chapters after, so a caller gets at least one chapter or an
 * IllegalArgumentException.
 */
package com.elvenia.ebook.utils.parser

import android.content.Context
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import model.ParsedBook
import model.ParsedChapter
import model.TocEntry
import org.apache.poi.hwpf.HWPFDocument
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.parser.Parser
import java.io.File
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.util.zip.ZipFile

/**
 * Parses a book file into chapters by its format (the extension, lower case). fallbackTitle, the
 * file name without extension, names a book whose file carries no title.
 */
object BookParser {
    /** Pages of a PDF that make one chapter. */
    const val PDF_PAGES_PER_CHAPTER = 10

    /**
     * Matches a whole line that starts, after any spaces, either with 第, a number in Arabic,
     * full-width or Chinese numerals, and 章, 回 or 节, or with Chapter and digits. So 第十二章 归来 and
     * chapter 3: x match, but 第一卷 doesn't.
     */
    private val chapterHeading =
        Regex("""^\s*(第[0-9０-９零一二三四五六七八九十百千万两〇]+[章回节].*|Chapter\s+\d+\b.*)$""", RegexOption.IGNORE_CASE)

    /**
     * format must already be lower case. Any other value, an empty file, or a book with no text
     * throws IllegalArgumentException.
     */
    fun parse(context: Context, file: File, format: String, fallbackTitle: String): ParsedBook {
        if (file.length() == 0L) throw IllegalArgumentException("文件为空")
        val book = when (format) {
            "txt" -> parseTxt(file, fallbackTitle)
            "epub" -> parseEpub(file, fallbackTitle)
            "docx" -> parseDocx(file, fallbackTitle)
            "doc" -> parseDoc(file, fallbackTitle)
            "pdf" -> parsePdf(context, file, fallbackTitle)
            "mobi", "azw", "azw3" -> NativeMobiParser.instance.parseBook(file.path)
            else -> throw IllegalArgumentException("不支持的格式：$format")
        }
        // Applies to every format, the native MOBI result included, so a file whose text is all
        // blank fails here.
        if (book.chapters.isEmpty()) throw IllegalArgumentException("没有读到任何文字")
        return book
    }

    /** UTF-8, or GBK when the bytes are not valid UTF-8. */
    private fun decodeText(bytes: ByteArray): String {
        // With REPORT, invalid UTF-8 throws instead of becoming replacement characters, and that
        // exception is what switches decoding to GBK.
        val text = try {
            Charsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString()
        } catch (e: CharacterCodingException) {
            // This String constructor doesn't throw on bad bytes, so the GBK result is used even
            // when the bytes are neither encoding.
            String(bytes, Charset.forName("GBK"))
        }
        // A byte order mark survives decoding as U+FEFF. Left in place, it would stick to the
        // first line, and \s in the heading regex doesn't match it.
        return text.removePrefix("\uFEFF")
    }

    /**
     * Splits text into chapters at heading lines; text before the first heading is a chapter of its
     * own, and text without headings is one chapter named defaultTitle.
     */
    private fun splitChapters(lines: List<String>, defaultTitle: String, isHeading: (String) -> Boolean): List<ParsedChapter> {
        val chapters = mutableListOf<ParsedChapter>()
        // For example, lines 序, 第一章 A, x, 第二章 B, y give three chapters: defaultTitle with 序, 第一章 A
        // with x, and 第二章 B with y.
        var title = defaultTitle
        val body = StringBuilder()
        // flush drops blank bodies, so when two headings follow each other, the first heading's
        // title is replaced and gives no chapter.
        fun flush() {
            val content = body.toString().trim()
            if (content.isNotEmpty()) chapters += ParsedChapter(title = title, content = content)
            body.clear()
        }
        for (line in lines) {
            if (isHeading(line)) {
                flush()
                // The heading line becomes the title and is part of no chapter's body.
                title = line.trim()
            } else {
                // Lines keep their order, each ending in a newline. The trim in flush removes
                // blank lines at either end.
                body.append(line).append('\n')
            }
        }
        // The last chapter has no following heading to end it, so it is stored here.
        flush()
        return chapters
    }

    private fun parseTxt(file: File, fallbackTitle: String): ParsedBook {
        // lines() splits on \n, \r\n and \r, so Windows line endings leave no \r in titles or on
        // heading lines.
        val lines = decodeText(file.readBytes()).lines()
        return ParsedBook(fallbackTitle, null, splitChapters(lines, fallbackTitle) { chapterHeading.matches(it) })
    }

    /** Plain text of an HTML document: blocks on lines of their own, spaces collapsed. */
    private fun htmlText(document: Document): String {
        // Script, style and navigation blocks are removed first, so their text doesn't leak into
        // chapter content.
        document.select("script, style, nav, aside").remove()
        // Each br gets a newline before it, and each block element gets one on both sides, so
        // wholeText keeps the line breaks the markup implied.
        document.select("br").before("\n")
        document.select("p, div, h1, h2, h3, h4, h5, h6, li, tr").forEach { it.prepend("\n").append("\n") }
        // Non-breaking spaces become spaces, and runs of spaces, tabs and zero-width spaces
        // collapse to one. Spaces around newlines are removed, and three or more newlines shrink
        // to two. For example, "a \n\n\n\n b" becomes "a\n\nb".
        return document.body().wholeText()
            .replace('\u00a0', ' ')
            .replace("[ \\t\\u200B]+".toRegex(), " ")
            .replace(" *\\n *".toRegex(), "\n")
            .replace("\\n{3,}".toRegex(), "\n\n")
            .trim()
    }

    /** The text of one file inside the zip, or null when there is none. */
    private fun ZipFile.read(path: String): String? =
        getEntry(path)?.let { entry -> getInputStream(entry).use { String(it.readBytes()) } }

    /** A Word paragraph style that marks a heading ("Heading 1", "heading1", "标题 1"). */
    private fun isHeadingStyle(style: String) = style.contains("heading", ignoreCase = true) || style.startsWith("标题")

    /**
     * container.xml names the OPF, which supplies the manifest, the table-of-contents files and
     * the spine. Chapters follow spine order, and a spine item missing from the manifest or the
     * zip is skipped.
     */
    private fun parseEpub(file: File, fallbackTitle: String): ParsedBook = ZipFile(file).use { zip ->
        val container = Jsoup.parse(zip.read("META-INF/container.xml") ?: throw IllegalArgumentException("EPUB 缺少 container.xml"), "", Parser.xmlParser())
        val opfPath = container.selectFirst("rootfile")?.attr("full-path") ?: throw IllegalArgumentException("EPUB 缺少 OPF")
        // base is the OPF's folder with a trailing slash, or empty at the zip root; manifest hrefs
        // are relative to it, so OEBPS/content.opf gives OEBPS/.
        val base = opfPath.substringBeforeLast('/', "").let { if (it.isEmpty()) "" else "$it/" }
        val opf = Jsoup.parse(zip.read(opfPath) ?: throw IllegalArgumentException("EPUB 缺少 $opfPath"), "", Parser.xmlParser())
        // associate keeps the last item when an id repeats.
        val items = opf.select("manifest > item").associate { it.attr("id") to it }
        // Titles by file, from the EPUB 3 navigation document or else the NCX.
        val tocTitles = mutableMapOf<String, String>()
        // The EPUB 3 nav document is the manifest item whose properties include nav. Its links are
        // resolved against the nav file's own path, so the keys match the chapter paths built
        // below.
        items.values.firstOrNull { it.attr("properties").split(' ').contains("nav") }?.let { nav ->
            val navPath = base + nav.attr("href")
            Jsoup.parse(zip.read(navPath) ?: "").select("nav a[href]").forEach {
                // putIfAbsent keeps the first title per file, and nav is read before the NCX, so
                // nav titles win. resolve drops fragments, so when several links point into one
                // file, the first one's text is kept.
                tocTitles.putIfAbsent(resolve(navPath, it.attr("href")), it.text())
            }
        }
        // The NCX is the manifest item named by the spine's toc attribute. Without that attribute,
        // the lookup finds nothing and this step is skipped.
        items[opf.selectFirst("spine")?.attr("toc")]?.let { ncx ->
            val ncxPath = base + ncx.attr("href")
            Jsoup.parse(zip.read(ncxPath) ?: "", "", Parser.xmlParser()).select("navPoint").forEach {
                // A navPoint without a content element gives no title.
                val src = it.selectFirst("content")?.attr("src") ?: return@forEach
                tocTitles.putIfAbsent(resolve(ncxPath, src), it.selectFirst("navLabel")?.text().orEmpty())
            }
        }
        val chapters = mutableListOf<ParsedChapter>()
        for (ref in opf.select("spine > itemref")) {
            val item = items[ref.attr("idref")] ?: continue
            val path = base + item.attr("href")
            // heading and title are read before htmlText, which edits the document in place.
            val document = Jsoup.parse(zip.read(path) ?: continue)
            val heading = document.selectFirst("h1, h2, h3")?.text()
            // Titles are tried in this order: the table-of-contents title, the HTML title, the
            // first h1 to h3, then a number counting chapters kept so far. After two kept
            // chapters, the next untitled one becomes 章节 3.
            val title = tocTitles[path]?.takeIf { it.isNotBlank() }
                ?: document.title().takeIf { it.isNotBlank() }
                ?: heading ?: "章节 ${chapters.size + 1}"
            val content = htmlText(document)
            // Documents that yield no text give no chapter. The href kept is relative to the OPF,
            // and the toc list carries it.
            if (content.isNotEmpty()) chapters += ParsedChapter(title = title, content = content, href = item.attr("href"))
        }
        // dc|title is Jsoup's selector syntax for the namespaced dc:title element, and likewise
        // for creator, description and subject.
        ParsedBook(
            title = opf.selectFirst("dc|title")?.text()?.takeIf { it.isNotBlank() } ?: fallbackTitle,
            author = opf.selectFirst("dc|creator")?.text(),
            chapters = chapters,
            toc = chapters.map { TocEntry(it.title, it.href) },
            summary = opf.selectFirst("dc|description")?.text(),
            category = opf.selectFirst("dc|subject")?.text(),
        )
    }

    /** A path inside the zip, from a link in the file at from. */
    private fun resolve(from: String, href: String): String {
        // Starts from the folder of from and applies the segments of href: .. pops one, . and
        // empty segments are skipped, and any #fragment is dropped. From OEBPS/nav.xhtml,
        // ../Text/c1.xhtml#s gives Text/c1.xhtml, and .. at the root pops nothing.
        val parts = from.substringBeforeLast('/', "").split('/').filter { it.isNotEmpty() }.toMutableList()
        for (segment in href.substringBefore('#').split('/')) {
            if (segment == "..") parts.removeLastOrNull() else if (segment != "." && segment.isNotEmpty()) parts += segment
        }
        return parts.joinToString("/")
    }

    /**
     * Only word/document.xml is required. Each body paragraph becomes one line, with its text runs
     * joined without separators.
     */
    private fun parseDocx(file: File, fallbackTitle: String): ParsedBook = ZipFile(file).use { zip ->
        val document = Jsoup.parse(zip.read("word/document.xml") ?: throw IllegalArgumentException("DOCX 缺少 word/document.xml"), "", Parser.xmlParser())
        val headings = mutableSetOf<String>()
        // A non-blank paragraph counts as a heading when its style is a heading name or exactly
        // one digit, or when it carries an outline level.
        val lines = document.select("w|body w|p").map { paragraph ->
            val style = paragraph.selectFirst("w|pPr > w|pStyle")?.attr("w:val").orEmpty()
            val text = paragraph.select("w|t").joinToString("") { it.text() }
            if (text.isNotBlank() && (isHeadingStyle(style) || style.matches(Regex("\\d")) ||
                    paragraph.selectFirst("w|pPr > w|outlineLvl") != null)) {
                // headings holds texts, not positions, so any paragraph with the same text as a
                // heading also starts a chapter.
                headings += text
            }
            text
        }
        // docProps/core.xml is optional. Without it, the title falls back and the author is null.
        val core = zip.read("docProps/core.xml")?.let { Jsoup.parse(it, "", Parser.xmlParser()) }
        ParsedBook(
            title = core?.selectFirst("dc|title")?.text()?.takeIf { it.isNotBlank() } ?: fallbackTitle,
            author = core?.selectFirst("dc|creator")?.text()?.takeIf { it.isNotBlank() },
            chapters = splitChapters(lines, fallbackTitle) { it in headings },
        )
    }

    /**
     * Reads the binary Word format through POI's HWPF, turning each paragraph into one line.
     */
    private fun parseDoc(file: File, fallbackTitle: String): ParsedBook = file.inputStream().use { input ->
        val document = HWPFDocument(input)
        val range = document.range
        val styles = document.styleSheet
        val headings = mutableSetOf<String>()
        val lines = (0 until range.numParagraphs()).map { i ->
            val paragraph = range.getParagraph(i)
            val text = paragraph.text().trim('\r', '\n', '\u0007', '\u000c')
            // A style index without a description gives an empty name, which is no heading style.
            val style = styles.getStyleDescription(paragraph.styleIndex.toInt())?.name.orEmpty()
            // Unlike DOCX, a line here also counts as a heading when the chapterHeading regex
            // matches it, whatever its style.
            if (text.isNotBlank() && (isHeadingStyle(style) || chapterHeading.matches(text))) {
                headings += text
            }
            text
        }
        // A null summaryInformation leaves the title at fallbackTitle and the author null.
        val info = document.summaryInformation
        ParsedBook(
            title = info?.title?.takeIf { it.isNotBlank() } ?: fallbackTitle,
            author = info?.author?.takeIf { it.isNotBlank() },
            chapters = splitChapters(lines, fallbackTitle) { it in headings },
        )
    }

    /** One chapter per PDF_PAGES_PER_CHAPTER pages. */
    private fun parsePdf(context: Context, file: File, fallbackTitle: String): ParsedBook {
        // PDFBox's Android resources are initialised with the application context before any
        // document loads.
        PDFBoxResourceLoader.init(context.applicationContext)
        return PDDocument.load(file).use { document ->
            val stripper = PDFTextStripper()
            val pages = document.numberOfPages
            // first runs 1, 11, 21 and so on, and last is clamped to the page count. So 23 pages
            // give 1-10, 11-20 and 21-23, and a lone last page is titled by that page alone.
            val chapters = (1..pages step PDF_PAGES_PER_CHAPTER).mapNotNull { first ->
                val last = minOf(first + PDF_PAGES_PER_CHAPTER - 1, pages)
                // One stripper is reused, and both bounds are set before each getText so it
                // extracts only that range.
                stripper.startPage = first
                stripper.endPage = last
                val content = stripper.getText(document).trim()
                // A page range without text gives no chapter, so the titles of the chapters kept
                // can skip page numbers.
                if (content.isEmpty()) null else ParsedChapter(title = if (first == last) "第 $first 页" else "第 $first-$last 页", content = content)
            }
            // The document's subject, when present, becomes the book's summary.
            val info = document.documentInformation
            ParsedBook(
                title = info?.title?.takeIf { it.isNotBlank() } ?: fallbackTitle,
                author = info?.author?.takeIf { it.isNotBlank() },
                chapters = chapters,
                summary = info?.subject?.takeIf { it.isNotBlank() },
            )
        }
    }
}
