/*
 * Classifies file names by their lowercased extension. Protected formats also count as audio, so
 * isAudio accepts every name that isProtected accepts.
 */
package com.vellevio.module_usb_read_write.audio

internal object AudioFormats {
    private val audioExtensions = setOf(
        "mp3", "aac", "flac", "wav", "wave", "ogg", "oga", "m4a", "m4b", "wma",
        "opus", "amr", "awb", "aiff", "aif", "aifc", "ape", "mid", "midi"
    )
    private val protectedExtensions = setOf("ncm", "kgm", "kgma", "vpr", "kwm")
    /**
     * matches() must cover the whole extension, so "qmc0" and "mflac" pass but "qmcx" does not.
     */
    private val protectedExtensionPattern = Regex(
        "(?:qmc(?:[0-9]+|flac|ogg|wav|mp3|aac|ape)|mflac[0-9]*|mgg[0-9]*)"
    )

    fun isAudio(name: String): Boolean {
        val extension = extension(name)
        return extension in audioExtensions || isProtected(name)
    }

    fun isProtected(name: String): Boolean {
        val extension = extension(name)
        return extension in protectedExtensions ||
            extension.matches(protectedExtensionPattern)
    }

    /**
     * Takes the text after the last dot, so "a.Song.FLAC" gives "flac"; a name with no dot is
     * never audio.
     */
    private fun extension(name: String): String = name.substringAfterLast('.', "").lowercase()
}
