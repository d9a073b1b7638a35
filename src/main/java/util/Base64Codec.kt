/*
 * Decodes Base64 text into a string with the default charset; malformed input throws
 * IllegalArgumentException.
 */
package util

import android.util.Base64

object Base64Codec {
    fun decode(text: String) = String(Base64.decode(text, Base64.DEFAULT))
}
