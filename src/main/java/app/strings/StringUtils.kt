/*
 * Compares nullable strings ignoring case; a null first string gives false.
 */
package app.strings

object StringUtils {
    fun equalsIgnoreCase(first: String?, second: String?): Boolean {
        return first?.equals(second, ignoreCase = true) ?: false
    }
}
