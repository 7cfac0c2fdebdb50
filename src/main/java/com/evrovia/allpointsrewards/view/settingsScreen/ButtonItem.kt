/*
 * Settings row with a title and an optional click handler that defaults to null.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

import android.view.View

class ButtonItem(val title: String, val onClick: ((View) -> Unit)? = null) : SettingsItem()
