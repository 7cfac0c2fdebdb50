/*
 * Turns a share action in a ScreenProvider's toolbar on or off. The config is an Either: its left
 * side holds a share callback, and its right side, Unit, means no sharing. A new config
 * invalidates the options menu only when it changes kind. onCreateOptionsMenu inflates the share
 * menu for a left config, and a tap on action_share calls the stored callback.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.either.Either
import app.either.fold
import app.either.rightUnit
import com.evrovia.ontherun.R

// Manages a toolbar share menu.

val sharedConfig: Either<() -> Unit, Unit> = rightUnit

fun wrapShareObservable(shareObservable: () -> Unit): Either<() -> Unit, Unit> =
    Either.factory.left(shareObservable)

private val ScreenProvider.shareConfig: Either<() -> Unit, Unit>
    get() = shareToolbarMixin.callback

private val ScreenProvider.toolbarActivity: AppCompatActivity
    get() = shareToolbarMixin.activity

private fun ScreenProvider.setShareConfig(config: Either<() -> Unit, Unit>) {
    shareToolbarMixin.callback = config
}

fun ScreenProvider.setConfigShareToolbarMixin(config: Either<() -> Unit, Unit>) {
    // The menu only changes when the config switches between sharing and not sharing
    val kind = { config1: Either<() -> Unit, Unit> ->
        config1.fold({ 1 }, { 2 })
    }
    if (shareConfig != config) {
        val oldKind = kind(shareConfig)
        setShareConfig(config)
        val newKind = kind(shareConfig)
        // Invalidation is needed only when the kind changes, for example from 2 to 1 when a
        // callback replaces the no-share value. Replacing one callback with another leaves the
        // inflated menu as it is.
        if (oldKind != newKind) {
            toolbarActivity.invalidateOptionsMenu()
        }
    }
}

fun ScreenProvider.onCreateOptionsMenuShareToolbarMixin(menu: Menu) {
    shareConfig.fold({
        toolbarActivity.menuInflater.inflate(R.menu.share_menu, menu)
    }, { })
}

fun ScreenProvider.onOptionsItemSelectedShareToolbarMixin(item: MenuItem) =
    when (item.itemId) {
        // Returns true for action_share even when no callback is set, which marks the item as
        // handled. Every other item returns false.
        R.id.action_share -> {
            shareConfig.fold({
                it()
            }, { })
            true
        }
        else -> false
    }
