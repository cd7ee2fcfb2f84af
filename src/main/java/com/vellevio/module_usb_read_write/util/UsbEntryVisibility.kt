/*
 * Decides whether an entry from a USB volume is shown to the user. It filters out names with
 * broken or symbol characters, known system and recovery entries, and names that look like
 * corrupted directory records. isUserVisible first checks the characters and exact names of the
 * trimmed name. It then strips trailing dots and spaces and passes that name, the size and the
 * directory flag to looksLikeBrokenDirectoryEntry, which weighs readability and suffix shape
 * against size.
 */
package com.vellevio.module_usb_read_write.util

import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * 过滤损坏的 FAT 图标/目录项，避免显示成随机符号文件。
 */
object UsbEntryVisibility {
    private val windowsInvalidChars = setOf('\\', '/', ':', '*', '?', '"', '<', '>', '|')
    /**
     * Punctuation that counts as readable and is not counted as weird in
     * looksLikeBrokenDirectoryEntry.
     */
    private val safePunctuation = setOf(
        '.', '_', '-', ' ', '(', ')', '[', ']', '{', '}',
        '+', '&', '@', '#', ',', '\'',
    )

    /**
     * A single character from any of these blocks hides the entry outright.
     */
    private val suspiciousSymbolBlocks = setOf(
        Character.UnicodeBlock.ARROWS,
        Character.UnicodeBlock.BOX_DRAWING,
        Character.UnicodeBlock.BLOCK_ELEMENTS,
        Character.UnicodeBlock.GEOMETRIC_SHAPES,
        Character.UnicodeBlock.MATHEMATICAL_OPERATORS,
        Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS,
        Character.UnicodeBlock.MISCELLANEOUS_TECHNICAL,
        Character.UnicodeBlock.DINGBATS,
        Character.UnicodeBlock.SPECIALS,
        Character.UnicodeBlock.PRIVATE_USE_AREA,
    )

    /** 已知有效扩展名，用于保留 docx、xlsx、pptx 等长格式和归档格式。 */
    private val knownFileExtensions = setOf(
        "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "svg",
        "mp4", "avi", "mov", "mkv", "wmv", "flv", "3gp", "ts", "m4v",
        "mp3", "aac", "flac", "wav", "ogg", "m4a", "wma",
        "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "md", "csv",
        "zip", "rar", "7z", "tar", "gz", "bz2",
        "apk", "exe", "dmg", "iso", "json", "xml", "html", "htm", "log",
    )

    /**
     * Matched ignoring case, after trailing dots and spaces are removed.
     */
    private val hiddenExactNames = setOf(
        "\$RECYCLE.BIN",
        "RECYCLED",
        "RECYCLER",
        "System Volume Information",
        "LOST.DIR",
        "desktop.ini",
        "Thumbs.db",
        "IndexerVolumeGuid",
        "WPSettings.dat",
        ".DS_Store",
        ".Spotlight-V100",
        ".Trashes",
        ".fseventsd",
        "__MACOSX",
    )

    /** chkdsk 恢复簇生成的 FOUND.000 ~ FOUND.999 目录。 */
    private val recoveredFolderRegex = Regex("""FOUND\.\d{3}""", RegexOption.IGNORE_CASE)

    /**
     * A call with only a name is judged as an empty file, which the size rules below treat
     * strictly.
     */
    fun isUserVisible(
        name: String?,
        size: Long = 0L,
        isDirectory: Boolean = false,
        lastModified: Long = 0L,
    ): Boolean {
        if (name == null) return false
        val trimmed = name.trim()
        if (trimmed.isEmpty()) return false
        // U+FFFD is the replacement character left by failed decoding; control and unassigned
        // characters likewise mark garbled names.
        if (trimmed.any { it == '\uFFFD' || it.isISOControl() || it.category == CharCategory.UNASSIGNED }) return false
        if (trimmed.any { it in windowsInvalidChars }) return false
        if (trimmed.any { suspiciousSymbolBlocks.contains(Character.UnicodeBlock.of(it)) }) return false
        if (trimmed.startsWith(".") || trimmed.startsWith("._") || trimmed.startsWith("~\$")) return false

        // Trimming lets "Thumbs.db." or "FOUND.000." still match the exact list and the regex.
        val normalized = trimmed.trimEnd('.', ' ')
        if (hiddenExactNames.any { it.equals(normalized, ignoreCase = true) }) return false
        if (recoveredFolderRegex.matches(normalized)) return false

        if (looksLikeBrokenDirectoryEntry(normalized, size, isDirectory, lastModified)) return false
        return true
    }

    private fun looksLikeBrokenDirectoryEntry(
        name: String,
        size: Long,
        isDirectory: Boolean,
        lastModified: Long,
    ): Boolean {
        // "a.b.docx" yields "docx"; a name with no dot yields an empty suffix, so hasSuffix is
        // false.
        val suffix = name.substringAfterLast('.', "")
        val hasSuffix = suffix.isNotBlank() && suffix.length < name.length
        val knownType = hasSuffix && suffix.lowercase() in knownFileExtensions
        // A folder name has no extension, so the text after its last dot is no suffix to judge.
        val weirdSuffix = !isDirectory && hasSuffix && (suffix.length > 8 || suffix.any { !it.isAsciiLetterOrDigit() })
        val nonReadableCount = name.count { !isReadableNameChar(it) }
        val weirdPunctuationCount = name.count { !it.isLetterOrDigit() && !it.isWhitespace() && it !in safePunctuation }
        // E.g. 10 characters with 3 unreadable give 0.7, which is under 0.72, so the name is
        // malformed.
        val readableRatio = (name.length - nonReadableCount).toDouble() / name.length.coerceAtLeast(1)
        val malformedName = weirdSuffix || weirdPunctuationCount >= 2 || readableRatio < 0.72

        // E.g. an empty file "ab.x" is hidden here, while an empty "notes.text" passes this check
        // because its suffix has four characters and its name ten.
        if (!isDirectory && size == 0L && !knownType &&
            (!hasSuffix || suffix.length <= 2 || name.length <= 8)
        ) {
            return true
        }
        // For files, a malformed name of unknown type is hidden at any size.
        if (malformedName && !isDirectory && !knownType) return true
        // Empty entries with malformed names are hidden even when they are folders or have a known
        // type.
        if (malformedName && size == 0L) return true
        // The threshold is 32 MiB; files of unknown type are already handled by the check above,
        // so only folders of unknown type reach this branch.
        if (malformedName && size >= 32L * 1024 * 1024 && !knownType) return true
        return false
    }

    /**
     * Letters, digits, whitespace and safe punctuation are readable, and so are characters from
     * the listed CJK, kana and Hangul blocks.
     */
    private fun isReadableNameChar(c: Char): Boolean {
        if (c.isLetterOrDigit() || c.isWhitespace() || c in safePunctuation) return true
        val block = Character.UnicodeBlock.of(c)
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
            block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
            block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
            block == Character.UnicodeBlock.HIRAGANA ||
            block == Character.UnicodeBlock.KATAKANA ||
            block == Character.UnicodeBlock.HANGUL_SYLLABLES
    }

    /**
     * Only ASCII letters and digits pass, so an accented or CJK suffix makes a file's suffix
     * weird.
     */
    private fun Char.isAsciiLetterOrDigit(): Boolean =
        this in 'a'..'z' || this in 'A'..'Z' || this in '0'..'9'
}
