// Stub: stands in for the framework's KeyHelper (com.matrix.framework.utils.KeyHelper):
// turns a string (e.g. a folder name) into a stable lookup key.
package com.matrix.framework.utils

import java.security.MessageDigest

object KeyHelper {

    private val HEX = "0123456789abcdef".toCharArray()

    /**
     * The key of [text]: the MD5 digest of its UTF-8 bytes as 32 lowercase hex digits, with no
     * trimming or case folding. E.g. toKey("") = "d41d8cd98f00b204e9800998ecf8427e".
     * Any table compared against these keys (the residual database's dir column) must hold
     * values made the same way.
     */
    fun toKey(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        val out = CharArray(digest.size * 2)
        for (i in digest.indices) {
            val b = digest[i].toInt() and 0xff
            out[i * 2] = HEX[b ushr 4]
            out[i * 2 + 1] = HEX[b and 0x0f]
        }
        return String(out)
    }
}
