/*
 * Holds one switch row; checked is mutable so the adapter can store the latest switch state.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

import android.view.View

class ToggleRow(
    val title: String,
    val text: String,
    var checked: Boolean,
    val onCheckedChange: ((view: View, state: Boolean) -> Unit)?
) : SettingsItem()
