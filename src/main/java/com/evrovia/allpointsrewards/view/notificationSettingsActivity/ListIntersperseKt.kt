/*
 * Puts o between neighbouring elements, so [a, b, c] becomes [a, o, b, o, c].
 */
package com.evrovia.allpointsrewards.view.notificationSettingsActivity

fun <A> List<A>.intersperse(o: A): List<A> = listOf(listOfNotNull(firstOrNull()), drop(1).flatMap {  listOf(o, it) }).flatten()
