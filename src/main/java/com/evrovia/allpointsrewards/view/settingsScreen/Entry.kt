/*
 * Value pairing a position with display text; equality compares both fields.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

data class Entry(val position: Int, val text: String)
