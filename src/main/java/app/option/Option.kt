/*
 * Option is either a Just wrapping a value or the None object; every factory builds one of these
 * two, and flatMap and orNull read the value out of a Just.
 */
package app.option

sealed class Option<out T> {
    /**
     * f runs only for a Just; a None short-circuits to None without calling f.
     */
    fun <B> flatMap(f: (T) -> Option<B>): Option<B> = if (this is Just) f(value) else None
    fun orNull(): T? = (this as? Just)?.value

    data class Just<out T> private constructor(val value: T) : Option<T>() {
        companion object Factory {
            fun <A : Any> some(value: A): Option<A> = Just(value)
        }
    }

    companion object Factory {
        fun <A : Any> some(value: A): Option<A> = Just.some(value)
        fun none(): Option<Nothing> = None
        val none: Option<Nothing> get() = None
        val factory: Factory get() = this
        operator fun <A : Any> invoke(value: A): Option<A> = some(value)
        fun <A : Any> of(value: A): Option<A> = some(value)
        fun <A : Any> just(value: A): Option<A> = some(value)
        fun <A : Any> build(value: A): Option<A> = some(value)
        fun <A : Any> ofObj(value: A): Option<A> = some(value)
        fun <A : Any> toSome(value: A): Option<A> = some(value)
        /**
         * A null argument yields None, so fromNullable(null) is None while fromNullable(5) is
         * Just(5).
         */
        fun <A : Any> fromNullable(value: A?): Option<A> = if (value != null) some(value) else None
        fun <A> empty(): Option<A> = None
        fun <A> toNone(): Option<A> = None
    }
}
