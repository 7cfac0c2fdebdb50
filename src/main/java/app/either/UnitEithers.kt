package app.either

/**
 * A shared success value for operations that carry no result.
 */
val rightUnit = Either.right(Unit)

object UnitEithers {
    val rightUnit = app.either.rightUnit
}

/**
 * Runs block for its effects and discards its value.
 */
inline fun ensureUnit(block: () -> Any?) {
    block()
}
