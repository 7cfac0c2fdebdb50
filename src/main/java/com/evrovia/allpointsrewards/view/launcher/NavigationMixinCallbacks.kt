/*
 * Adds a navigation drawer to any ViewModelHolder through extension functions that the host
 * activity calls from its own lifecycle callbacks of the same names. All views and state live in
 * the holder's navigationMixin, reached through the private accessors below: the drawer layout,
 * navigation view, menu, toggle, preference listener, sidebar subscription and sidebar links.
 * onCreateNavigationMixin must run first, because it finds and stores the views and the toggle
 * that every other function reads. onStart refreshes the header name and menu entries and
 * subscribes to the sidebar links, and onStop disposes that subscription; onResume and onPause
 * register and remove the preference listener. A tapped item becomes an intent paired with an
 * animation flag, which the selection listener starts.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.option.toNullable
import app.prefs.AppPreferences
import com.google.android.material.navigation.NavigationView
import com.evrovia.allpointsrewards.core.config.MobilePayVersion
import com.evrovia.allpointsrewards.core.config.SidebarLink
import com.evrovia.allpointsrewards.core.config.isMobileCodesEnabled
import com.evrovia.allpointsrewards.core.config.isMobilePayEnabled
import com.evrovia.allpointsrewards.core.config.mobilePayTitle
import com.evrovia.allpointsrewards.core.config.mobilePayVersion
import com.evrovia.allpointsrewards.core.config.sidebarLinksObservable
import com.evrovia.allpointsrewards.view.cardManagement.CardManagementActivity
import com.evrovia.allpointsrewards.view.cardManagement.RewardCardDetailActivity
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.showMobileIdFragment
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.getTintedDrawableOrNull
import com.evrovia.allpointsrewards.view.mobileCodes.RedeemCodeDialog
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.MobilePaySelectionActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.MobilePayActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.settingsScreen.SettingsActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewLandscapeActivity
import com.evrovia.ontherun.R
import io.reactivex.disposables.Disposable

/**
 * These accessors only forward to navigationMixin, so every function here reads and writes the
 * same per-holder state; toolbarId is used as the menu item id of the host screen.
 */
private fun ViewModelHolder.getDrawerLayoutView() = navigationMixin.navigationDrawerLayout
private fun ViewModelHolder.getNavigationView() = navigationMixin.navigationView
private fun ViewModelHolder.getNavigationMenu() = navigationMixin.navigationMenu
private fun ViewModelHolder.getUsernameView() = navigationMixin.titleView
private fun ViewModelHolder.getDrawerToggle() = navigationMixin.navigationDrawerToggle
private fun ViewModelHolder.getPreferenceListener() = navigationMixin.preferenceListener
private fun ViewModelHolder.getSidebarSubscription() = navigationMixin.onStartDisposable
private fun ViewModelHolder.getSidebarLinks() = navigationMixin.configItems
private fun ViewModelHolder.getMenuItem() = navigationMixin.toolbarId
/**
 * The host activity is reached through the toolbar holder, so toolbarMixin must already be set
 * when onCreateNavigationMixin runs.
 */
private fun ViewModelHolder.getHostActivity() = getToolbarHolder().activity
private fun ViewModelHolder.getToolbarHolder() = navigationMixin.toolbarMixin

/**
 * A false result means the drawer was already closed and the press was not consumed.
 */
fun ViewModelHolder.onBackPressedNavigationMixin(): Boolean {
    var handled = false
    val drawer = getDrawerLayoutView()
    // Back closes an open drawer first. Only when the drawer is already closed is the press left
    // to the host.
    if (drawer.isDrawerOpen(GravityCompat.START)) {
        drawer.closeDrawer(GravityCompat.START)
        handled = true
    }
    return handled
}

fun ViewModelHolder.onOptionsItemSelectedNavigationMixin(item: MenuItem): Boolean {
    // The toggle handles only the home item, and only while its drawer indicator is on. With the
    // indicator turned off in onCreateNavigationMixin, the navigation icon tap goes through the
    // toolbar navigation click listener instead.
    return getDrawerToggle().onOptionsItemSelected(item)
}

fun ViewModelHolder.onPauseNavigationMixin() {
    // Unregistering needs the same listener instance that onResumeNavigationMixin registered,
    // which is why both read it from navigationMixin.
    AllPointRewardsApplication.instance.globalSharedPreferences.unregisterOnSharedPreferenceChangeListener(getPreferenceListener())
}

fun ViewModelHolder.onPostCreateNavigationMixin() {
    // Matches the toggle's state to whether the drawer is open once the activity's state is
    // restored; the toggle must already exist from onCreateNavigationMixin.
    getDrawerToggle().syncState()
}

fun ViewModelHolder.onConfigurationChangedNavigationMixin(newConfig: Configuration) {
    getDrawerToggle().onConfigurationChanged(newConfig)
}

fun ViewModelHolder.onCreateNavigationMixin() {
    val ctx = getHostActivity()
    // The layout must contain both drawer_layout and nav_view, since the setters take non-null
    // views and a missing one fails here.
    setDrawerLayout(ctx.findViewById(R.id.drawer_layout))
    setNavigationView(ctx.findViewById(R.id.nav_view))
    // The username view is looked up in the first header. If the header is missing, usernameView
    // stays null, and the later text update is skipped.
    val navigationHeader = getNavigationView().getHeaderView(0)
    setUsernameView(navigationHeader?.findViewById(R.id.navUsername))
    setNavigationMenu(getNavigationView().menu)
    // The listener returns true on every path, whether a screen starts, a dialog shows or nothing
    // happens.
    getNavigationView().setNavigationItemSelectedListener(object: NavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            // Tapping the screen that is already checked starts nothing, but the drawer still
            // closes.
            if (!item.isChecked) {
                // Each branch yields the intent to start and whether to turn off the transition
                // animation, or null when nothing is started.
                val targets = when (item.itemId) {
                    R.id.nav_home -> Pair(DashboardActivity.newIntent(), true)
                    R.id.nav_deals -> Pair(DealsFragmentActivity.createIntent(), true)
                    R.id.nav_rewards -> Pair(NewRewardActivity.createIntent(), true)
                    R.id.nav_places -> Pair(PlacesFragmentActivity.newIntent(), true)
                    R.id.nav_mobile_pay -> {
                        when (mobilePayVersion) {
                            // Version 1 and Default both open the selection screen. Mobile pay
                            // screens are paired with false, so they keep the normal transition
                            // animation.
                            MobilePayVersion.V1 -> Pair(MobilePaySelectionActivity.createIntent(), false)
                            MobilePayVersion.V2 -> Pair(MobilePayActivity.welcomeIntent(), false)
                            MobilePayVersion.Default -> Pair(MobilePaySelectionActivity.createIntent(), false)
                        }
                    }
                    // The redeem dialog is shown over the current screen and null is returned, so
                    // no activity is started or finished.
                    R.id.nav_mobile_codes -> { RedeemCodeDialog().show(ctx.supportFragmentManager, "codeDialog"); null }
                    R.id.nav_settings -> Pair(SettingsActivity.newIntent(), true)
                    // Slots nav_url_0 to nav_url_9 map to positions 0 to 9 of the sidebar links
                    // stored in onStart.
                    R.id.nav_url_0 -> buildLinkTarget(0)
                    R.id.nav_url_1 -> buildLinkTarget(1)
                    R.id.nav_url_2 -> buildLinkTarget(2)
                    R.id.nav_url_3 -> buildLinkTarget(3)
                    R.id.nav_url_4 -> buildLinkTarget(4)
                    R.id.nav_url_5 -> buildLinkTarget(5)
                    R.id.nav_url_6 -> buildLinkTarget(6)
                    R.id.nav_url_7 -> buildLinkTarget(7)
                    R.id.nav_url_8 -> buildLinkTarget(8)
                    R.id.nav_url_9 -> buildLinkTarget(9)
                    else -> null
                }
                if (targets != null) {
                    val intent = targets.component1()
                    val useAnimation = targets.component2()
                    try {
                        // If no activity can handle the intent, for example an external link with
                        // no matching app, only the drawer closes and the host screen stays open.
                        ctx.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        getDrawerLayoutView().closeDrawers()
                        return true
                    }
                    if (useAnimation) {
                        // Passing zero for both resources turns off the transition, so switching
                        // between sidebar screens looks like an in-place swap.
                        ctx.overridePendingTransition(0, 0)
                    }
                    // The dashboard stays on the back stack; other screens are replaced
                    if (ctx !is DashboardActivity) {
                        // The new screen is started before this one finishes, so back from it
                        // skips the replaced screen: Dashboard, then Deals, then Places leaves
                        // Dashboard and Places on the stack.
                        ctx.finish()
                    }
                }
            }
            getDrawerLayoutView().closeDrawers()
            return true
        }
    })
    // The toggle reads the stored drawer layout and the toolbar, so it is built only after
    // setDrawerLayout and after the toolbar holder exists.
    setDrawerToggle(ActionBarDrawerToggle(ctx, getDrawerLayoutView(), getToolbarHolder().toolbar, R.string.app_name, R.string.app_name))
    // The toggle's own drawer indicator is turned off so the tinted menu icon set just below is
    // shown. Opening and closing then go through the click listener that follows.
    getDrawerToggle().isDrawerIndicatorEnabled = false
    // Modify toggle button color
    getToolbarHolder().toolbar.navigationIcon = getTintedDrawableOrNull(R.drawable.ic_menu, R.color.white)
    // The choice is made from the drawer's state at tap time, so repeated taps alternate between
    // opening and closing.
    getDrawerToggle().setToolbarNavigationClickListener(View.OnClickListener {
        if (getDrawerLayoutView().isDrawerOpen(GravityCompat.START)) {
            getDrawerLayoutView().closeDrawer(GravityCompat.START)
        } else {
            getDrawerLayoutView().openDrawer(GravityCompat.START)
        }
    })
}

fun ViewModelHolder.onStartNavigationMixin() {
    // The header shows the login-scoped user name, or the sign up or log in prompt when none is
    // stored; a missing header makes this a no-op.
    getUsernameView()?.text = AppPreferences.getLoginScopedString(getHostActivity(), "login_user_name", getHostActivity().getString(R.string.sign_up_or_log_in))
    // The item is looked up again on the next line without a null check, so the mobile pay entry
    // must exist in the menu.
    getNavigationMenu().findItem(R.id.nav_mobile_pay)?.isVisible = isMobilePayEnabled
    // The title is set even when the entry is hidden, so it is ready if a later start shows it.
    val mobilePayMenuItem = getNavigationMenu().findItem(R.id.nav_mobile_pay)
    mobilePayMenuItem.title = mobilePayTitle
    val redeemCodeMenuItem = getNavigationMenu().findItem(R.id.nav_mobile_codes)
    // The redeem entry needs both a logged-in session and the mobile codes config. It is
    // re-evaluated on every start, so it updates after login or logout.
    redeemCodeMenuItem?.isVisible = AppPreferences.hasSession && isMobileCodesEnabled
    // The error callback is empty, so a failing link stream leaves the link slots as the last
    // emission set them.
    setSidebarSubscription(sidebarLinksObservable
            .subscribe({
                // An empty Option changes nothing and keeps the links and slots from before.
                it.toNullable()?.run {
                    setSidebarLinks(links)
                    val navMenu = getNavigationView().menu
                    // The ten fixed menu slots map by position to the links: slot i shows
                    // links[i], and any slots beyond the list size are hidden. With three links,
                    // slots 0 to 2 are shown and 3 to 9 are hidden. Links past the tenth are never
                    // shown.
                    for ((index, id) in arrayOf(
                            R.id.nav_url_0,
                            R.id.nav_url_1,
                            R.id.nav_url_2,
                            R.id.nav_url_3,
                            R.id.nav_url_4,
                            R.id.nav_url_5,
                            R.id.nav_url_6,
                            R.id.nav_url_7,
                            R.id.nav_url_8,
                            R.id.nav_url_9).withIndex()) {

                        // The result is used without a null check, so all ten slot ids must exist
                        // in the menu.
                        val item = navMenu.findItem(id)
                        when {
                            // links[index] is read only after the size check, so no slot ever
                            // indexes past the end of the list.
                            index < links.size -> links[index].run {
                                item.isVisible = true
                                item.title = label
                                // Icon names are matched case-insensitively. Unknown names fall
                                // back to the web icon, the same as "language".
                                item.icon = getTintedDrawableOrNull(when(icon.toLowerCase()) {
                                    "card" -> R.drawable.ic_card
                                    "game" -> R.drawable.ic_game
                                    "language" -> R.drawable.ic_web
                                    else -> R.drawable.ic_web
                                }, R.color.dark_icon)
                            }
                            else -> {
                                // Hidden slots keep their old title and icon, which are
                                // overwritten if a later emission shows them again.
                                item.isVisible = false
                            }
                        }
                    }
                }
            }, {}))
    // The selected item is re-checked on every start, so the highlight matches this screen after
    // returning from another one.
    getNavigationMenu().findItem(getMenuItem()).isChecked = true
}

fun ViewModelHolder.onResumeNavigationMixin() {
    // Registered on resume and removed on pause, so preference changes are only heard while the
    // screen is in the foreground.
    AllPointRewardsApplication.instance.globalSharedPreferences.registerOnSharedPreferenceChangeListener(getPreferenceListener())
}

fun ViewModelHolder.onStopNavigationMixin() {
    // The subscription made in onStartNavigationMixin is released here, so each start/stop pair
    // holds exactly one subscription.
    getSidebarSubscription().dispose()
}

/**
 * buildLinkTarget reads these by position, so a tap on slot i opens links[i] of the latest
 * emission.
 */
private fun ViewModelHolder.setSidebarLinks(links: List<SidebarLink>) {
    navigationMixin.configItems = links
}

// Builds the screen to open for the sidebar link at the given position, or null when nothing is opened
private fun ViewModelHolder.buildLinkTarget(sidebarPos: Int): Pair<Intent, Boolean>? {
    // Sidebar links are only set once readSidebarLinks emits in onStartNavigationMixin, so a tap
    // before that finds none and opens nothing. The position is read with get, so a position past
    // the end of the stored list throws rather than returning null.
    return getSidebarLinks()
        ?.get(sidebarPos)
        ?.run {
            // Targets are matched exactly, case included; any other value gives null, so the tap
            // only closes the drawer.
            val data = when (target) {
                "external" -> {
                    try {
                        // Uri.parse is lenient, so a malformed URL still yields a Uri whose scheme
                        // and host simply fail the store check below.
                        val urlUri = Uri.parse(url)
                        val packageName = urlUri.getQueryParameter("id")
                        // A store link counts only with an http or https scheme, the store host,
                        // the details path and an id parameter; with id=a.b the package name is
                        // a.b.
                        val openPlayStoreParams = (urlUri.scheme == "http" || urlUri.scheme == "https") &&
                                urlUri.host == "play.google.com" &&
                                urlUri.path == "/store/apps/details" &&
                                packageName != null
                        if (openPlayStoreParams) {
                            // An installed package is launched directly. Otherwise the store page
                            // is rebuilt from the id alone, dropping any other query parameters.
                            getHostActivity().packageManager.getLaunchIntentForPackage(packageName!!) ?: Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                        } else {
                            // Any other URL goes to whatever app the system picks for a view
                            // intent.
                            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        }
                    } catch (e: ActivityNotFoundException) {
                        null
                    }
                }
                "internallandscape" -> {
                    // Both internal targets stay inside the app's web view screens, and the
                    // portrait one shows a close icon as its navigation button.
                    WebViewLandscapeActivity.LandscapeIntents.createIntent(url)
                }
                "internal" -> {
                    WebViewActivity.WebViewIntents.createUrlIntent(url, navigationResourceDrawable = R.drawable.ic_close)
                }
                "card" -> {
                    // Only the matching uses the lower-cased card type; the original value is
                    // passed on, so Rewards_Card matches and Rewards_Card is sent to the detail
                    // screen.
                    when (cardType.toLowerCase()) {
                        "rewards_card" -> {
                            RewardCardDetailActivity.createIntentForCardType(cardType, null)
                        }
                        "rewards_tag" -> {
                            RewardCardDetailActivity.createIntentForCardType(cardType, null)
                        }
                        "mobile_id" -> {
                            // With a session, the mobile ID view is shown in place inside the
                            // drawer layout and no screen is started. Without one, the user is
                            // sent to registration.
                            when(AppPreferences.hasSession) {
                                true -> {
                                    showMobileIdFragment(getHostActivity(), R.id.drawer_layout)
                                    null
                                }
                                false -> {
                                    RegisterActivity.createIntent()
                                }
                            }
                        }
                        "zipline_payment_card" -> {
                            RewardCardDetailActivity.createIntentForCardType(cardType, null)
                        }
                        else -> {
                            // Any unlisted card type, including an empty one, opens card
                            // management.
                            CardManagementActivity.createIntent()
                        }
                    }
                }
                else -> null
            }
            // Every sidebar target is paired with true, so the host's own transition is replaced
            // with no animation after it opens.
            data?.run { Pair(this, true) }
        }
}

/**
 * These setters are called only from onCreateNavigationMixin and onStartNavigationMixin. The views
 * and toggle are stored once per create, and the subscription and links on each start.
 */
private fun ViewModelHolder.setNavigationView(view: NavigationView) {
    navigationMixin.navigationView = view
}

private fun ViewModelHolder.setDrawerLayout(layout: DrawerLayout) {
    navigationMixin.navigationDrawerLayout = layout
}

private fun ViewModelHolder.setUsernameView(view: TextView?) {
    navigationMixin.titleView = view
}

private fun ViewModelHolder.setNavigationMenu(menu: Menu) {
    navigationMixin.navigationMenu = menu
}

private fun ViewModelHolder.setDrawerToggle(toggle: ActionBarDrawerToggle) {
    navigationMixin.navigationDrawerToggle = toggle
}

private fun ViewModelHolder.setSidebarSubscription(subscription: Disposable) {
    navigationMixin.onStartDisposable = subscription
}
