/*
 * Immutable row model; defaults give no icon, no action, empty text.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail.item

data class ListItem(
    val imageResource: Int = 0,
    val clickListener: (() -> Unit)? = null,
    val title: String = "",
    val detail: String = ""
)
