/*
 * Holds a process-wide mutable synced flag, which Java sees in SyncState.
 */
@file:JvmName("SyncState")

package com.evrovia.allpointsrewards.core.mixpanel

var synced = false
