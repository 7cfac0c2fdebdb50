/*
 * unitIf turns a boolean into Unit when true and null when false.
 */
package app.unit

fun unitIf(p: Boolean) = if (p) Unit else null
