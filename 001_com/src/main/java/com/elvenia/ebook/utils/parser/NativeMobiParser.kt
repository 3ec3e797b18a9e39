/*
 * Wraps a native library whose parseJson turns a book file into a JSON string, which parseBook
 * converts into a ParsedBook. Chapter HTML is reduced to plain text with Jsoup, and chapters that
 * end up empty are dropped. Missing titles, authors and TOC titles get default text. An empty TOC
 * is replaced by one flat entry per kept chapter. The library loads when the companion is first
 * initialized.
 */
package com.elvenia.ebook.utils.parser

import model.ParsedBook
import model.ParsedChapter
import model.SourceType
import model.TocEntry
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup

class NativeMobiParser {
    companion object {
        /**
         * Built in the same companion initialization that loads the native library.
         */
        val instance: NativeMobiParser = NativeMobiParser()

        init {
            System.loadLibrary("native_mobi")
        }

        /**
         * Recursive: each entry's "children" array is parsed the same way, and items that are not
         * objects are skipped. A blank title becomes "目录 n" with a 1-based n, so the third item
         * gets "目录 3"; a blank href becomes null.
         */
        private fun parseToc(tocArray: JSONArray?): List<TocEntry> {
            if (tocArray == null) return emptyList()
            return buildList<TocEntry> {
                val len = tocArray.length()
                for (i in 0 until len) {
                    val obj = tocArray.optJSONObject(i) ?: continue
                    val title = obj.optString("title", "目录 ${i + 1}")
                    val safeTitle = if (title.isBlank()) "目录 ${i + 1}" else title
                    val href = obj.optString("href")
                    val children = parseToc(obj.optJSONArray("children"))
                    add(TocEntry(title = safeTitle, href = if (href.isBlank()) null else href, children = children))
                }
            }
        }
    }

    external fun parseJson(path: String): String

    fun parseBook(inputPath: String): ParsedBook {
        val json = parseJson(inputPath)
        val root = JSONObject(json)
        // Any non-blank "error" field aborts the parse with an IllegalArgumentException carrying
        // that text.
        val errorMessage = root.optString("error").let { if (it.isBlank()) null else it }
        if (errorMessage != null) {
            throw IllegalArgumentException(errorMessage)
        }

        val jsonChapters = root.optJSONArray("chapters") ?: JSONArray()
        val finalChapters = buildList<ParsedChapter> {
            for (index in 0 until jsonChapters.length()) {
                val item = jsonChapters.getJSONObject(index)
                val href = item.optString("href", "chapter-$index")
                val htmlBody = item.optString("html")
                var content = item.optString("content")
                // When both fields are present, "html" wins over "content".
                val plainText = if (!htmlBody.isBlank()) {
                    val document = Jsoup.parse(htmlBody)
                    document.select("script, style, nav, aside").remove()

                    // Whitespace is normalized: non-breaking spaces become spaces, runs of spaces,
                    // tabs and zero-width spaces collapse to one space, and three or more newlines
                    // shrink to one blank line, so "a\n\n\n\nb" becomes "a\n\nb".
                    document.wholeText()
                        ?.replace('\u00a0', ' ')
                        ?.replace("[ \\t\\u200B]+".toRegex(), " ")
                        ?.replace("\\n{3,}".toRegex(), "\n\n")
                        ?.trim()
                        ?: ""
                } else {
                    if (content.isBlank()) "" else content
                }
                content = plainText.trim()

                // Dropped chapters still use up an index, so if chapter 0 is empty the next
                // default title is "章节 2".
                if (content.isBlank()) continue

                var title = item.optString("title", "章节 ${index + 1}")
                if (title.isBlank()) title = "章节 ${index + 1}"
                // wordCount is the character count of the cleaned text, not a count of words.
                add(ParsedChapter(title = title, content = content, wordCount = content.length, href = href))
            }
        }

        val toc = parseToc(root.optJSONArray("toc"))
        // Fallback entries take their titles and hrefs from the kept chapters, in order.
        val normalizedToc = if (toc.isEmpty()) {
            finalChapters.mapIndexed { index, chapter ->
                TocEntry(title = chapter.title, href = chapter.href ?: "chapter-$index", children = emptyList())
            }
        } else {
            toc
        }

        val title = root.optString("title", "未知书名").let { if (it.isBlank()) "未知书名" else it }
        val author = root.optString("author", "未知作者").let { if (it.isBlank()) "未知作者" else it }
        return ParsedBook(
            title = title,
            author = author,
            chapters = finalChapters,
            toc = normalizedToc,
            summary = root.optString("summary").let { if (it.isBlank()) null else it },
            category = root.optString("category").let { if (it.isBlank()) null else it },
            sourceType = SourceType.UNKNOWN
        )
    }
}
