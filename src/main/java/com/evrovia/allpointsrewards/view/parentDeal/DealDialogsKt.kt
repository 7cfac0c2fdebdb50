/*
 * Top-level shortcuts that start a DealDialogBuilder chain, with or without a title, as
 * ParentDealActivity's dialogs do.
 */
package com.evrovia.allpointsrewards.view.parentDeal

import android.content.Context

fun create(context: Context, title: String, message: String): DealDialogBuilder {
    return DealDialogBuilder(context, title, message)
}
fun create(context: Context, message: String): DealDialogBuilder {
    return DealDialogBuilder(context, message)
}
