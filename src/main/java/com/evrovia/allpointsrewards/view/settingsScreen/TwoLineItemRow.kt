package com.evrovia.allpointsrewards.view.settingsScreen

import android.view.View

/**
 * A settings row with a title and a second line of text; onClick defaults to null, so the row may
 * have no click action.
 */
class TwoLineItemRow(val title: String, val text: String, val onClick: ((View) -> Unit)? = null) : SettingsItem()
