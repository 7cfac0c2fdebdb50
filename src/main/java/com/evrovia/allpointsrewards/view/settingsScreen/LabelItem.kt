/*
 * Settings item that holds a single plain String of text.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

class LabelItem(val text: String) : SettingsItem()
