package app.either

/**
 * A shared success value for operations that carry no result.
 */
val rightUnit = Either.right(Unit)
