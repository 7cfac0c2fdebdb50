/*
 * Stored toggle values; Default (2) is what an absent toggle reads as.
 */
package com.evrovia.allpointsrewards.core.config

enum class ToggleState(val value: Int) { On(1), Off(0), Default(2) }
