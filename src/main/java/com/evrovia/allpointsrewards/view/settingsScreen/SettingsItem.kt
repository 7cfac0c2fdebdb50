package com.evrovia.allpointsrewards.view.settingsScreen

/**
 * All the items that are being set inside the Settings screen section.
 */
open class SettingsItem
