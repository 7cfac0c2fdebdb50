/*
 * ofOrNull returns null for an empty list, else wraps it unchanged.
 */
package app.nonempty

data class NonEmptyList<T> private constructor(val list: List<T>) {
    companion object Factory {
        fun <T> ofOrNull(list: List<T>) = if (list.isEmpty()) null else NonEmptyList(list)
    }
}
