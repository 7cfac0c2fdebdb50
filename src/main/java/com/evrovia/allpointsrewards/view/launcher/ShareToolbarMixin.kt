package com.evrovia.allpointsrewards.view.launcher

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.either.Either
import app.either.rightUnit
import com.evrovia.ontherun.R

// Manages a toolbar share menu.

val sharedConfig: Either<() -> Unit, Unit> = rightUnit

fun wrapShareObservable(shareObservable: () -> Unit): Either<() -> Unit, Unit> =
    Either.factory.left(shareObservable)

private val ShareToolbarHost.shareConfig: Either<() -> Unit, Unit>
    get() = state.config

private val ShareToolbarHost.toolbarActivity: AppCompatActivity
    get() = state.activity

private fun ShareToolbarHost.setShareConfig(config: Either<() -> Unit, Unit>) {
    state.config = config
}

/**
 * Replacing one share action with another keeps the same menu, so only a switch between left and
 * right rebuilds it.
 */
fun ShareToolbarHost.setConfigShareToolbarMixin(config: Either<() -> Unit, Unit>) {
    // The menu only changes when the config switches between sharing and not sharing
    val kind = { config1: Either<() -> Unit, Unit> ->
        config1.fold({ 1 }, { 2 })
    }
    // Configs are compared by equality first, so setting the same value again changes nothing and
    // never invalidates the menu.
    if (shareConfig != config) {
        val oldKind = kind(shareConfig)
        setShareConfig(config)
        val newKind = kind(shareConfig)
        if (oldKind != newKind) {
            // Rebuilding the options menu calls onCreateOptionsMenu again, which inflates or omits
            // the share item for the new config.
            toolbarActivity.invalidateOptionsMenu()
        }
    }
}

fun ShareToolbarHost.onCreateOptionsMenuShareToolbarMixin(menu: Menu) {
    shareConfig.fold({
        toolbarActivity.menuInflater.inflate(R.menu.share_menu, menu)
    }, { })
}

/**
 * The share item is reported as handled even when sharing is off, so the tap never reaches other
 * handlers.
 */
fun ShareToolbarHost.onOptionsItemSelectedShareToolbarMixin(item: MenuItem) =
    when (item.itemId) {
        R.id.action_share -> {
            shareConfig.fold({
                it()
            }, { })
            true
        }
        else -> false
    }
