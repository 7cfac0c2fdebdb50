/*
 * partial fixes the first argument; curry splits a two-argument function into nested functions.
 */
package app.rx

fun <T, U, O> ((T, U) -> O).partial(t: T): (U) -> O {
  return { u -> this(t, u) }
}

fun <T, U, O> ((T, U) -> O).curry(): (T) -> (U) -> O {
  return { t -> { u -> this(t, u) } }
}
