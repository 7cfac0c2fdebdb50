package app.option

/**
 * Just only takes non-null values through its factories, so a present value is never null; None
 * stands for absence.
 */
sealed class Option<out T> {
    data class Just<out T> private constructor(val value: T) : Option<T>() {
        companion object Factory {
            fun <A : Any> some(value: A): Option<A> = Just(value)
        }
    }

    companion object Factory {
        fun <A : Any> some(value: A): Option<A> = Just.some(value)
        fun none(): Option<Nothing> = None
    }
}
