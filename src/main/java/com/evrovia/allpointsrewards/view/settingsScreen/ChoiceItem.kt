/*
 * Settings choice row whose selectedIndex is mutable; onEntrySelected gets the view and the chosen
 * Entry.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

import android.view.View

class ChoiceItem(
    val title: String,
    var selectedIndex: Int,
    val entries: List<Entry>,
    val onEntrySelected: (View, Entry) -> Unit
) : SettingsItem()
