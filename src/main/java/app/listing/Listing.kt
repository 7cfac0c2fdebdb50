/*
 * Prints held items joined by commas, so Listing.of(1, 2) shows 1,2.
 */
package app.listing

class Listing<T>(private val items: List<T>) {
    override fun toString(): String {
        return items.joinToString(",")
    }

    companion object Factory {
        fun <T> of(vararg items: T) = Listing(items.asList())
    }
}
