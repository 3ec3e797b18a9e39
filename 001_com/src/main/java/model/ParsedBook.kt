package model

/**
 * A book as a parser read it, before it is stored: its chapters in reading order and its table of
 * contents.
 */
data class ParsedBook(
    val title: String,
    val author: String?,
    val chapters: List<ParsedChapter>,
    val toc: List<TocEntry> = emptyList(),
    val summary: String? = null,
    val category: String? = null,
    val sourceType: SourceType = SourceType.UNKNOWN
)

/** One chapter's plain text; wordCount is its character count. */
data class ParsedChapter(
    val title: String,
    val content: String,
    val wordCount: Int = content.length,
    val href: String? = null
)

/** A table of contents entry, with its nested entries. */
data class TocEntry(
    val title: String,
    val href: String?,
    val children: List<TocEntry> = emptyList()
)

/** Where a parsed book came from, where a parser knows it. */
enum class SourceType {
    UNKNOWN
}
