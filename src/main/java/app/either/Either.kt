package app.either

/**
 * Holds exactly one of two values; Left and Right can only be built through the factories, which
 * return the Either type rather than the subclass.
 */
sealed class Either<out A, out B> {
    data class Left<A> private constructor(val value: A) : Either<A, Nothing>() {
        companion object Factory {
            fun <A> of(o: A): Either<A, Nothing> = Left(o)
        }
    }

    data class Right<B> private constructor(val value: B) : Either<Nothing, B>() {
        companion object Factory {
            fun <B> of(o: B): Either<Nothing, B> = Right(o)
        }
    }

    companion object Factory {
        fun <A> left(o: A) = Left.of(o)
        fun <B> right(o: B) = Right.of(o)
        val factory: Factory get() = this
    }
}

/**
 * Applies [ifLeft] to a Left value or [ifRight] to a Right value.
 */
fun <A, B, C> Either<A, B>.fold(ifLeft: (A) -> C, ifRight: (B) -> C): C = when (this) {
    is Either.Left -> ifLeft(value)
    is Either.Right -> ifRight(value)
}

/**
 * Runs f on a Right value; a Left passes through unchanged.
 */
fun <A, B, C> Either<A, B>.flatMap(f: (B) -> Either<A, C>): Either<A, C> = when (this) {
    is Either.Left -> this
    is Either.Right -> f(value)
}
