/*
 * Settings item with no fields or behaviour, told apart only by its type.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

class DividerItem : SettingsItem()
