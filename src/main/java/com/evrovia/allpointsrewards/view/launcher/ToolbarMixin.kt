/*
 * Gives SessionProvider access to the toolbar kept in its toolbarMixin. onCreateToolbarMixin finds
 * the toolbar in the activity's layout, sets a white back arrow and an empty title, makes it the
 * support action bar, then applies the caller's block.
 */
package com.evrovia.allpointsrewards.view.launcher

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.evrovia.allpointsrewards.view.getTintedDrawableOrNull
import com.evrovia.ontherun.R

private val SessionProvider.activity: AppCompatActivity get() = toolbarMixin.activity

var SessionProvider.toolbar: Toolbar
    get() = toolbarMixin.toolbar
    /**
     * The setter is private, so only this file assigns the toolbar.
     */
    private set(toolbar) { toolbarMixin.toolbar = toolbar }

fun SessionProvider.onCreateToolbarMixin(block: ActionBar.() -> Unit = {}) {
    // Throws if the current layout has no R.id.toolbar, so the content view must be set first.
    toolbar = this.activity.findViewById<Toolbar>(R.id.toolbar)!!
    toolbar.navigationIcon = getTintedDrawableOrNull(R.drawable.ic_arrow_back, R.color.white)
    toolbar.title = ""
    activity.setSupportActionBar(toolbar)
    activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    // Runs last so the block can override the defaults set above; it is skipped when no support
    // action bar exists.
    activity.supportActionBar?.block()
}
