/*
 * Builds and shows the settings list for this activity, choosing one of four item layouts in
 * onStart from two inputs: whether a session exists and whether the compact flag is on. onCreate
 * inflates the layout, creates the toolbar and navigation mixins and finds the RecyclerView; each
 * lifecycle callback then forwards to the matching mixin hook. Each build method fills a list of
 * SettingsItem values whose button lambdas launch other screens, then hands it to a new
 * SettingsAdapter. The list is rebuilt on every start, so a session or distance-unit change made
 * on another screen shows when the user returns. Logging out goes through a confirmation dialog to
 * signOut, which clears cached and stored user state before opening the dashboard.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.facebook.login.LoginManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.config.isCardManagementEnabled
import com.evrovia.allpointsrewards.core.config.isCompactSettingsEnabled
import com.evrovia.allpointsrewards.core.config.isDistanceUnitConversionEnabled
import com.evrovia.allpointsrewards.core.database.VolatileDatabase
import com.evrovia.allpointsrewards.core.fcm.PushNotificationTokenWorker
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.view.clearCrashlyticsKeys
import com.evrovia.allpointsrewards.view.cardManagement.CardManagementActivity
import com.evrovia.allpointsrewards.view.changePasswordScreen.ChangePasswordActivity
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.feedback.FeedbackActivity
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginEmail
import com.evrovia.allpointsrewards.view.launcher.LoginPassword
import com.evrovia.allpointsrewards.view.launcher.NavigationMixin
import com.evrovia.allpointsrewards.view.launcher.SecuredData
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ViewModelHolder
import com.evrovia.allpointsrewards.view.launcher.onStopNavigationMixin
import com.evrovia.allpointsrewards.view.launcher.onBackPressedNavigationMixin
import com.evrovia.allpointsrewards.view.launcher.onOptionsItemSelectedNavigationMixin
import com.evrovia.allpointsrewards.view.launcher.onConfigurationChangedNavigationMixin
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.launcher.onStartNavigationMixin
import com.evrovia.allpointsrewards.view.launcher.onCreateNavigationMixin
import com.evrovia.allpointsrewards.view.launcher.onPostCreateNavigationMixin
import com.evrovia.allpointsrewards.view.notificationSettingsActivity.NotificationSettingsActivity
import com.evrovia.allpointsrewards.view.registrationScreen.ProfileActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.isMetricSelected
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import app.config.LegalLinks
import app.prefs.AppPreferences
import app.prefs.InviteSharer
import com.evrovia.ontherun.R

/**
 * This ActionBar-based Activity implements settings screen.
 */
class SettingsActivity : BaseActivity(), SessionProvider, ViewModelHolder {

    /**
     * Assigned in onCreate before onCreateToolbarMixin runs; being lateinit, reading it any
     * earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var toolbarMixin: ToolbarHolder

    /**
     * Bound to the R.id.nav_settings item in onCreate, before onCreateNavigationMixin and the
     * later lifecycle hooks are called.
     */
    override lateinit var navigationMixin: NavigationMixin

    /**
     * Found once in onCreate; onStart replaces its adapter on every start rather than updating the
     * existing one.
     */
    private lateinit var settings: RecyclerView

    /**
     * Returns the toolbarMixin set in onCreate, so it is valid only after onCreate has run.
     */
    fun getSession(): ToolbarHolder = toolbarMixin

    /**
     * Like getSession, valid only after onCreate has assigned navigationMixin.
     */
    fun getViewModel(): NavigationMixin = navigationMixin

    /**
     * Sets up views and mixins but builds no settings items; the list is filled in onStart, which
     * the lifecycle runs after this method.
     */
    @SuppressLint("SwitchIntDef")
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_settings)
        // Both mixins are assigned before the mixin hooks below are called.
        toolbarMixin = ToolbarHolder(this)
        navigationMixin = NavigationMixin(this, R.id.nav_settings)
        // The layout must contain a view with id settings; if findViewById returns null, the !!
        // throws NullPointerException here rather than later in onStart.
        settings = findViewById<RecyclerView>(R.id.settings)!!
        // Turns on the home button, shows it as an up arrow and sets the title to the settings
        // string.
        onCreateToolbarMixin {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.settings)
        }
        onCreateNavigationMixin()

    }

    /**
     * Clears the cache asynchronously and runs the rest of the logout only once that completes; if
     * clearing fails, the error goes to ThrowableLogger, none of the steps below run, and the user
     * stays on this screen with stored data untouched.
     */
    private fun signOut() {
        VolatileDatabase.clearCacheAsync()
            .subscribe(
                {
                    SecuredData.clear()
                    clearCrashlyticsKeys()
                    MixpanelEvent.SignOut.send()
                    // First name and reward count are reset explicitly, then clearPreferences is
                    // called, all inside the success callback after the cache is cleared.
                    AppPreferences.setFirstName(null)
                    AppPreferences.setRewardCount(0)
                    AppPreferences.clearPreferences()
                    // cancelAll removes every notification this app has posted, so none from the
                    // signed-out account remain.
                    val notificationManager =
                        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancelAll()
                    // Also logs out of the Facebook LoginManager and enqueues the push token
                    // worker's delete job.
                    LoginManager.getInstance().logOut()
                    PushNotificationTokenWorker.enqueueDelete()
                    // Opening the dashboard is the last step, after all local state above has been
                    // cleared.
                    startActivity(
                        Intent(
                            AllPointRewardsApplication.instance,
                            DashboardActivity::class.java
                        )
                    )
                },
                ThrowableLogger
            )
    }

    /**
     * Builds the list for a signed-out user when compact settings are on: an account section with
     * only a sign-up or log-in button, the About links, Share, then extraItems. Unlike
     * buildSettingsWithFeedback, it has no Feedback section.
     */
    private fun buildBasicSettings(extraItems: Array<SettingsItem>) {

        val items = mutableListOf<SettingsItem>()

        val signUpOrLogin = getString(R.string.sign_up_or_log_in)
        with(items) {

            add(LabelItem(getString(R.string.my_account)))
            add(
                ButtonItem(signUpOrLogin) {
                    val intent = RegisterActivity.createIntent()
                    startActivity(intent)
                }
            )

            add(LabelItem(getString(R.string.about)))
            // The version label is a fixed string, and no click lambda is passed for it.
            add(ButtonItem("v6.12.0"))
            add(DividerItem())
            add(ButtonItem(getString(R.string.retailer_link_name)) {
                // Opens the retailer_link string in WebViewActivity; the second argument is passed
                // as an empty string.
                val intent = WebViewActivity.createUrlIntent(getString(R.string.retailer_link), "")
                startActivity(intent)
            })
            add(DividerItem())
            add(ButtonItem(getString(R.string.terms_of_use)) {
                LegalLinks.startTermsAndConditions(this@SettingsActivity)
            })
            add(DividerItem())
            add(ButtonItem(getString(R.string.privacy_policy)) {
                LegalLinks.startPrivacyPolicy(this@SettingsActivity)
            })
            add(LabelItem(getString(R.string.share)))
            add(ButtonItem(getString(R.string.tell_a_friend)) {
                // A new InviteSharer is created on each tap and shares from this activity.
                with(InviteSharer()) {
                    shareInvite(this@SettingsActivity)
                }
            })

            // Appended last, so the distance-unit preference section, when enabled, comes after
            // Share.
            addAll(extraItems)

        }

        // Each call installs a new adapter over a read-only copy of the list, replacing any
        // earlier adapter.
        settings.adapter = SettingsAdapter(
            this,
            items.toList()
        )

    }

    /**
     * Signed-out list when compact settings are off: the same as buildBasicSettings, plus a
     * Feedback section with a rate-our-app button placed before Share.
     */
    private fun buildSettingsWithFeedback(extraItems: Array<SettingsItem>) {

        val items = mutableListOf<SettingsItem>()

        val signUpOrLogin = getString(R.string.sign_up_or_log_in)
        with(items) {

            add(LabelItem(getString(R.string.my_account)))
            add(
                ButtonItem(signUpOrLogin) {
                    val intent = RegisterActivity.createIntent()
                    startActivity(intent)
                }
            )

            add(LabelItem(getString(R.string.about)))
            add(ButtonItem("v6.12.0"))
            add(DividerItem())
            add(ButtonItem(getString(R.string.retailer_link_name)) {
                val intent = WebViewActivity.createUrlIntent(getString(R.string.retailer_link), "")
                startActivity(intent)
            })
            add(DividerItem())
            add(ButtonItem(getString(R.string.terms_of_use)) {
                LegalLinks.startTermsAndConditions(this@SettingsActivity)
            })
            add(DividerItem())
            add(ButtonItem(getString(R.string.privacy_policy)) {
                LegalLinks.startPrivacyPolicy(this@SettingsActivity)
            })
            add(LabelItem(getString(R.string.feedback)))
            add(ButtonItem(getString(R.string.rate_our_app)) {
                // Opens the market_url string with ACTION_VIEW, so any app that handles that URI
                // opens it.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_url)))
                startActivity(intent)
            })
            add(LabelItem(getString(R.string.share)))

            add(ButtonItem(getString(R.string.tell_a_friend)) {
                with(InviteSharer()) {
                    shareInvite(this@SettingsActivity)
                }
            })

            // extraItems end this list too; there is no Log out section because there is no
            // session.
            addAll(extraItems)

        }

        settings.adapter = SettingsAdapter(
            this,
            items.toList()
        )

    }

    /**
     * Signed-in list when compact settings are off, with the sections My account, About, Feedback,
     * Share, the extra items and Log out, in that order.
     */
    private fun buildAccountSettings(extraItems: Array<SettingsItem>) {
        val username = LoginEmail.current?.value
        val password = LoginPassword.current?.password

        // Card management appears only when its feature flag is on and a session exists. The array
        // brings its own divider, so the buttons around it stay separated by one divider whether
        // or not it is present.
        val cardPrograms: Array<SettingsItem> = if (isCardManagementEnabled && AppPreferences.hasSession) {
            arrayOf(
                ButtonItem(getString(R.string.card_management)) {
                    this.startActivity(CardManagementActivity.createIntent())
                },
                DividerItem()
            )
        } else {
            emptyArray()
        }

        // Logs a select_content analytics event with content type settings each time a signed-in
        // list is built, which happens on every start while a session exists.
        AllPointRewardsApplication.instance.firebaseAnalytics.logEvent("select_content", Bundle().apply {
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, "settings")
        })

        val items = mutableListOf<SettingsItem>()

        with(items) {

            add(LabelItem(getString(R.string.my_account)))
            add(
                ButtonItem(getString(R.string.profile)) {
                    startActivity(ProfileActivity.createEditIntent())
                },
            )
            add(DividerItem())
            // This array is empty when card management is hidden, so nothing is inserted here.
            addAll(cardPrograms)
            add(
                ButtonItem(getString(R.string.change_password)) {
                    startActivity(ChangePasswordActivity.newIntent())
                },
            )
            add(DividerItem())
            add(
                ButtonItem(getString(R.string.notifications)) {
                    startActivity(NotificationSettingsActivity.newIntent())
                }
            )

            add(LabelItem(getString(R.string.about)))
            add(ButtonItem("v6.12.0"))
            add(DividerItem())
            add(ButtonItem(getString(R.string.retailer_link_name)) {
                val intent = WebViewActivity.createUrlIntent(getString(R.string.retailer_link), "")
                startActivity(intent)
            })
            add(DividerItem())
            add(ButtonItem(getString(R.string.terms_of_use)) {
                LegalLinks.startTermsAndConditions(this@SettingsActivity)
            })
            add(DividerItem())
            add(ButtonItem(getString(R.string.privacy_policy)) {
                LegalLinks.startPrivacyPolicy(this@SettingsActivity)
            })
            add(LabelItem(getString(R.string.feedback)))
            add(ButtonItem(getString(R.string.rate_our_app)) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_url)))
                startActivity(intent)
            })
            // Unlike the signed-out list, Feedback here also offers sending feedback inside the
            // app through FeedbackActivity.
            add(DividerItem())
            add(
                ButtonItem(getString(R.string.send_us_feedback)) {
                    startActivity(FeedbackActivity.createIntent())
                },
            )

            add(LabelItem(getString(R.string.share)))
            add(ButtonItem(getString(R.string.tell_a_friend)) {
                with(InviteSharer()) {
                    shareInvite(this@SettingsActivity)
                }
            })

            // The extra items sit just before Log out, so that section stays at the bottom.
            addAll(extraItems)

            add(LabelItem(getString(R.string.log_out)))
            add(
                ButtonItem("${getString(R.string.log_out_as)} ${LoginEmail.current?.value}") {
                    // Tapping only asks for confirmation. signOut runs from the Yes button, while
                    // Cancel has no listener and just closes the dialog.
                    val dialog = AlertDialog.Builder(this@SettingsActivity)
                    dialog.setMessage(getString(R.string.are_you_sure_you_want_to_log_out))
                    dialog.setPositiveButton(
                        R.string.yes
                    ) { _, _ -> signOut() }
                    dialog.setNegativeButton(
                        R.string.cancel,
                        null
                    )
                    dialog.show()
                }
            )
        }

        settings.adapter = SettingsAdapter(
            this,
            items.toList()
        )
    }

    /**
     * Signed-in list when compact settings are on: identical to buildAccountSettings except that
     * it has no Feedback section, so Share follows the privacy policy link.
     */
    private fun buildAccountSettingsCompact(extraItems: Array<SettingsItem>) {
        val username = LoginEmail.current?.value
        val password = LoginPassword.current?.password

        // Uses the same card-management rule as buildAccountSettings.
        val cardPrograms: Array<SettingsItem> = if (isCardManagementEnabled && AppPreferences.hasSession) {
            arrayOf(
                ButtonItem(getString(R.string.card_management)) {
                    this.startActivity(CardManagementActivity.createIntent())
                },
                DividerItem()
            )
        } else {
            emptyArray()
        }

        AllPointRewardsApplication.instance.firebaseAnalytics.logEvent("select_content", Bundle().apply {
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, "settings")
        })

        val items = mutableListOf<SettingsItem>()

        with(items) {

            add(LabelItem(getString(R.string.my_account)))
            add(
                ButtonItem(getString(R.string.profile)) {
                    startActivity(ProfileActivity.createEditIntent())
                },
            )
            add(DividerItem())
            addAll(cardPrograms)
            add(
                ButtonItem(getString(R.string.change_password)) {
                    startActivity(ChangePasswordActivity.newIntent())
                },
            )
            add(DividerItem())
            add(
                ButtonItem(getString(R.string.notifications)) {
                    startActivity(NotificationSettingsActivity.newIntent())
                }
            )

            add(LabelItem(getString(R.string.about)))
            add(ButtonItem("v6.12.0"))
            add(DividerItem())
            add(ButtonItem(getString(R.string.retailer_link_name)) {
                val intent = WebViewActivity.createUrlIntent(getString(R.string.retailer_link), "")
                startActivity(intent)
            })
            add(DividerItem())
            add(ButtonItem(getString(R.string.terms_of_use)) {
                LegalLinks.startTermsAndConditions(this@SettingsActivity)
            })
            add(DividerItem())
            add(ButtonItem(getString(R.string.privacy_policy)) {
                LegalLinks.startPrivacyPolicy(this@SettingsActivity)
            })
            add(LabelItem(getString(R.string.share)))
            add(ButtonItem(getString(R.string.tell_a_friend)) {
                with(InviteSharer()) {
                    shareInvite(this@SettingsActivity)
                }
            })

            addAll(extraItems)

            add(LabelItem(getString(R.string.log_out)))
            add(
                ButtonItem("${getString(R.string.log_out_as)} ${LoginEmail.current?.value}") {
                    val dialog = AlertDialog.Builder(this@SettingsActivity)
                    dialog.setMessage(getString(R.string.are_you_sure_you_want_to_log_out))
                    dialog.setPositiveButton(
                        R.string.yes
                    ) { _, _ -> signOut() }
                    dialog.setNegativeButton(
                        R.string.cancel,
                        null
                    )
                    dialog.show()
                }
            )
        }

        settings.adapter = SettingsAdapter(
            this,
            items.toList()
        )
    }

    /**
     * The navigation mixin gets the first chance at a menu item; the default handling runs only if
     * it returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return onOptionsItemSelectedNavigationMixin(item) || super.onOptionsItemSelected(item)
    }

    /**
     * When the mixin does not consume back, the default back runs and overridePendingTransition(0,
     * 0) turns off the exit animation.
     */
    override fun onBackPressed() {
        if (!onBackPressedNavigationMixin()) {
            super.onBackPressed()
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Forwards to the mixin after the superclass has done its own post-create work.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        onPostCreateNavigationMixin()
    }

    /**
     * Passes the configuration change to the mixin after the superclass handles it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onConfigurationChangedNavigationMixin(newConfig)
    }

    /**
     * Runs on every start, including returns from other screens, so the list reflects the current
     * session, feature flags and distance unit.
     */
    override fun onStart() {
        super.onStart()

        onStartNavigationMixin()

        // When distance-unit conversion is on, a Preferences label and a two-entry choice are
        // added; otherwise no extra items are passed.
        val extraItems: Array<SettingsItem> = if (isDistanceUnitConversionEnabled) {
            // The selected index follows the entry positions: 0 is miles and 1 is kilometers, the
            // same mapping DistanceUnitSelectListener uses. For example, with metric saved the
            // initial selection is 1 (kilometers), and picking Entry 0 calls
            // setMetricSelected(false).
            val distanceUnitChoice = ChoiceItem(
                getString(R.string.distance_unit),
                if (isMetricSelected()) 1 else 0,
                listOf(
                    Entry(0, getString(R.string.miles)),
                    Entry(1, getString(R.string.kilometers))
                ), DistanceUnitSelectListener
            )
            arrayOf(
                LabelItem(getString(R.string.preferences)),
                distanceUnitChoice
            )
        } else {
            emptyArray()
        }

        // Four outcomes: compact with a session gives buildAccountSettingsCompact, compact without
        // one gives buildBasicSettings, full with a session gives buildAccountSettings, and full
        // without one gives buildSettingsWithFeedback.
        if(isCompactSettingsEnabled) {
            if (AppPreferences.hasSession) {
                buildAccountSettingsCompact(extraItems)
            } else {
                buildBasicSettings(extraItems)
            }
        } else {
            if (AppPreferences.hasSession) {
                buildAccountSettings(extraItems)
            } else {
                buildSettingsWithFeedback(extraItems)
            }
        }
    }

    /**
     * Calls the mixin stop hook after the superclass stop.
     */
    override fun onStop() {
        super.onStop()
        onStopNavigationMixin()
    }

    companion object {

        /**
         * The intent is built on the application instance, so callers need no context of their
         * own.
         */
        fun newIntent(): Intent = Intent(AllPointRewardsApplication.instance, SettingsActivity::class.java)
    }
}
