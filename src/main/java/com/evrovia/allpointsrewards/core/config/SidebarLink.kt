/*
 * Describes one sidebar entry, with every field defaulting to an empty string.
 */
package com.evrovia.allpointsrewards.core.config

open class SidebarLink(
    val label: String = "",
    val icon: String = "",
    val target: String = "",
    val url: String = "",
    val cardType: String = ""
)
