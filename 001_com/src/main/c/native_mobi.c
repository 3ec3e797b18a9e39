/*
 * native_mobi: reads a MOBI/AZW/AZW3 file with libmobi and returns the JSON that NativeMobiParser.parseBook reads:
 * {"title", "author", "summary", "category", "chapters": [{"title", "html", "href"}], "toc": [{"title", "href",
 * "children"}]} or {"error": "..."}. Each markup part is one chapter, split further at <mbp:pagebreak>; a chapter's
 * title is the text of its first h1-h3 heading, and each titled chapter is one TOC entry.
 */
#include <jni.h>
#include <mobi.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

typedef struct {
    char *data;
    size_t len, cap;
} Buf;

static void put(Buf *b, const char *s, size_t n) {
    if (b->len + n + 1 > b->cap) {
        b->cap = (b->len + n + 1) * 2;
        b->data = realloc(b->data, b->cap);
    }
    memcpy(b->data + b->len, s, n);
    b->len += n;
    b->data[b->len] = '\0';
}

static void puts_(Buf *b, const char *s) { put(b, s, strlen(s)); }

/* A JSON string; a NULL text is written as "". */
static void put_json(Buf *b, const char *s, size_t n) {
    put(b, "\"", 1);
    for (size_t i = 0; s && i < n; i++) {
        unsigned char c = (unsigned char) s[i];
        char esc[8];
        if (c == '"' || c == '\\') {
            esc[0] = '\\'; esc[1] = (char) c;
            put(b, esc, 2);
        } else if (c < 0x20) {
            snprintf(esc, sizeof esc, "\\u%04x", c);
            put(b, esc, 6);
        } else {
            put(b, (const char *) &s[i], 1);
        }
    }
    put(b, "\"", 1);
}

static void put_field(Buf *b, const char *name, const char *value) {
    put_json(b, name, strlen(name));
    put(b, ":", 1);
    put_json(b, value, value ? strlen(value) : 0);
}

/* The text of the first <h1>..<h3> in html[0..n), tags left out, or "" when there is none. */
static void heading_of(const char *html, size_t n, Buf *out) {
    for (size_t i = 0; i + 3 < n; i++) {
        if (html[i] == '<' && (html[i + 1] == 'h' || html[i + 1] == 'H') && html[i + 2] >= '1' && html[i + 2] <= '3') {
            const char *open_end = memchr(html + i, '>', n - i);
            if (!open_end) return;
            int depth = 0;
            for (const char *p = open_end + 1; p < html + n; p++) {
                if (*p == '<') {
                    if (p + 3 < html + n && p[1] == '/' && (p[2] == 'h' || p[2] == 'H') && p[3] == html[i + 2]) return;
                    depth = 1;
                } else if (*p == '>') {
                    depth = 0;
                } else if (!depth && !(out->len == 0 && (*p == ' ' || *p == '\n' || *p == '\r' || *p == '\t'))) {
                    put(out, p, 1);
                }
            }
            return;
        }
    }
}

static void add_chapter(Buf *chapters, Buf *toc, const char *html, size_t n, size_t uid, int piece) {
    char href[64];
    snprintf(href, sizeof href, "part%zu-%d", uid, piece);
    Buf title = {0};
    heading_of(html, n, &title);
    if (chapters->len > 1) puts_(chapters, ",");
    puts_(chapters, "{");
    put_field(chapters, "title", title.data);
    puts_(chapters, ",");
    put_json(chapters, "html", 4);
    puts_(chapters, ":");
    put_json(chapters, html, n);
    puts_(chapters, ",");
    put_field(chapters, "href", href);
    puts_(chapters, "}");
    if (title.len > 0) {
        if (toc->len > 1) puts_(toc, ",");
        puts_(toc, "{");
        put_field(toc, "title", title.data);
        puts_(toc, ",");
        put_field(toc, "href", href);
        puts_(toc, ",\"children\":[]}");
    }
    free(title.data);
}

static const char *find_ci(const char *s, size_t n, const char *needle) {
    size_t k = strlen(needle);
    for (size_t i = 0; i + k <= n; i++) {
        if (strncasecmp(s + i, needle, k) == 0) return s + i;
    }
    return NULL;
}

static char *parse(const char *path) {
    Buf out = {0};
    MOBIData *m = mobi_init();
    if (!m) return strdup("{\"error\":\"out of memory\"}");
    MOBIRawml *rawml = NULL;
    MOBI_RET ret = mobi_load_filename(m, path);
    if (ret == MOBI_SUCCESS && mobi_is_encrypted(m)) ret = MOBI_FILE_ENCRYPTED;
    if (ret == MOBI_SUCCESS) {
        rawml = mobi_init_rawml(m);
        ret = rawml ? mobi_parse_rawml(rawml, m) : MOBI_MALLOC_FAILED;
    }
    if (ret != MOBI_SUCCESS || !rawml->markup) {
        char message[128];
        snprintf(message, sizeof message, "无法解析 MOBI 文件（libmobi 错误 %d）", ret == MOBI_SUCCESS ? -1 : (int) ret);
        puts_(&out, "{");
        put_field(&out, "error", message);
        puts_(&out, "}");
    } else {
        Buf chapters = {0}, toc = {0};
        puts_(&chapters, "[");
        puts_(&toc, "[");
        for (MOBIPart *part = rawml->markup; part; part = part->next) {
            const char *html = (const char *) part->data;
            size_t n = part->size;
            int piece = 0;
            const char *brk;
            while ((brk = find_ci(html, n, "<mbp:pagebreak")) != NULL) {
                add_chapter(&chapters, &toc, html, (size_t) (brk - html), part->uid, piece++);
                const char *end = memchr(brk, '>', n - (size_t) (brk - html));
                if (!end) { n = 0; break; }
                n -= (size_t) (end + 1 - html);
                html = end + 1;
            }
            if (n > 0) add_chapter(&chapters, &toc, html, n, part->uid, piece);
        }
        puts_(&chapters, "]");
        puts_(&toc, "]");
        char *title = mobi_meta_get_title(m), *author = mobi_meta_get_author(m);
        char *summary = mobi_meta_get_description(m), *category = mobi_meta_get_subject(m);
        puts_(&out, "{");
        put_field(&out, "title", title);
        puts_(&out, ",");
        put_field(&out, "author", author);
        puts_(&out, ",");
        put_field(&out, "summary", summary);
        puts_(&out, ",");
        put_field(&out, "category", category);
        puts_(&out, ",\"chapters\":");
        put(&out, chapters.data, chapters.len);
        puts_(&out, ",\"toc\":");
        put(&out, toc.data, toc.len);
        puts_(&out, "}");
        free(title); free(author); free(summary); free(category);
        free(chapters.data); free(toc.data);
    }
    if (rawml) mobi_free_rawml(rawml);
    mobi_free(m);
    return out.data;
}

JNIEXPORT jstring JNICALL
Java_com_elvenia_ebook_utils_parser_NativeMobiParser_parseJson(JNIEnv *env, jobject thiz, jstring path) {
    (void) thiz;
    const char *cpath = (*env)->GetStringUTFChars(env, path, NULL);
    char *json = parse(cpath);
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    /* The JSON is UTF-8: it becomes a Java string through new String(bytes, "UTF-8"), not the modified UTF-8 of
       NewStringUTF. */
    jsize n = (jsize) strlen(json);
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) json);
    free(json);
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, string_class, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}
