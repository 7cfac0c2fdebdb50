/*
 * Settings item that holds a CharSequence, so styled text such as a Spanned can be stored.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

class TextItem(val text: CharSequence) : SettingsItem()
