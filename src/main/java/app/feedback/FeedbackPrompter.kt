/*
 * Decides when to ask the user for feedback, using two counters stored in the application's shared
 * preferences. Callers bump a counter through incrementFeedbackCounter with a type number, and
 * promptForFeedback later checks the counts. Three type-0 events or twelve type-1 events show an
 * "enjoying" dialog tagged initialDialog. That dialog chains to a positive or negative follow-up,
 * and the follow-up's listener sends an analytics event, zeroes the counter that triggered the
 * prompt, and opens the market page, starts the feedback screen or dismisses. Once
 * userLeftFeedback is set, prompting stops, and both entry points do nothing while the feature
 * flag is off.
 */
package app.feedback

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.evrovia.allpointsrewards.core.config.isFeedbackRequestDialogEnabled
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.view.feedback.FeedbackType
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.ontherun.R

object FeedbackPrompter {
    fun promptForFeedback(activity: AppCompatActivity) {
        if (isFeedbackRequestDialogEnabled) {
            val preferences = AllPointRewardsApplication.instance.globalSharedPreferences
            // Every answer except "Not now" sets this flag, after which no prompt is ever shown
            // again.
            if (!hasLeftFeedback(preferences)) {
                val happyKey = feedbackKey(0)
                val unhappyKey = feedbackKey(1)
                val happyCount = getCounter(preferences, happyKey)
                val unhappyCount = getCounter(preferences, unhappyKey)
                val manager = activity.supportFragmentManager
                // The happy count is checked first. With happy 3 and unhappy 15, the happy key is
                // passed on, so only that counter is reset by the answer and unhappy stays at 15.
                if (happyCount >= 3) {
                    // Remove a feedback dialog that may still be showing
                    val oldDialog = manager.findFragmentByTag("initialDialog")
                    if (oldDialog != null) {
                        // The commit is queued and runs before the show transaction, so the old
                        // dialog is gone when the new one takes the same tag.
                        val transaction = manager.beginTransaction()
                        transaction.remove(oldDialog)
                        transaction.commit()
                    }
                    showEnjoyingDialog(activity, happyKey)
                } else if (unhappyCount >= 12) {
                    // Remove a feedback dialog that may still be showing
                    val oldDialog = manager.findFragmentByTag("initialDialog")
                    if (oldDialog != null) {
                        val transaction = manager.beginTransaction()
                        transaction.remove(oldDialog)
                        transaction.commit()
                    }
                    showEnjoyingDialog(activity, unhappyKey)
                }
            }
        }
    }

    /**
     * There is no neutral button, so the user must pick Yes, which leads to showPositiveDialog, or
     * No, which leads to showNegativeDialog.
     */
    private fun showEnjoyingDialog(activity: AppCompatActivity, key: String) {
        val enjoyingTitle = activity.getString(R.string.enjoying_the_string_app, activity.getString(R.string.app_name))
        val yes = activity.getString(R.string.yes_with_exclamation)
        val no = activity.getString(R.string.not_really)
        val enjoyingDialog = FeedbackDialog.Factory.create(enjoyingTitle, yes, no, null, EnjoyingDialogListener(activity, key))
        // The fragment-level flag is set as well, because DialogFragment applies its own
        // cancelable setting over the builder's.
        enjoyingDialog.isCancelable = false
        enjoyingDialog.show(activity.supportFragmentManager, "initialDialog")
    }

    private fun showPositiveDialog(activity: AppCompatActivity, key: String) {
        val positiveTitle = activity.getString(R.string.positive_dialog_message)
        val sure = activity.getString(R.string.sure)
        val never = activity.getString(R.string.never)
        val notNow = activity.getString(R.string.not_now)
        // Sure opens the market page, while Never and Not now dismiss. Only Not now leaves
        // userLeftFeedback unset, so the prompt can come back once the counter reaches its
        // threshold again.
        val dialog = FeedbackDialog.Factory.create(positiveTitle, sure, never, notNow, PositiveDialogListener(key, activity))
        dialog.isCancelable = false
        dialog.show(activity.supportFragmentManager, "initialDialog")
    }

    private fun showNegativeDialog(activity: AppCompatActivity, key: String) {
        val negativeTitle = activity.getString(R.string.negative_dialog_message)
        val sure = activity.getString(R.string.sure)
        val noThanks = activity.getString(R.string.no_thanks)
        // Both buttons set userLeftFeedback. Sure also opens the feedback screen.
        val dialog = FeedbackDialog.Factory.create(negativeTitle, sure, noThanks, null, NegativeDialogListener(key, activity))
        dialog.isCancelable = false
        dialog.show(activity.supportFragmentManager, "initialDialog")
    }

    /**
     * Events that arrive while the flag is off are not counted at all.
     */
    fun incrementFeedbackCounter(feedbackType: Int) {
        if (isFeedbackRequestDialogEnabled) {
            val key = feedbackKey(feedbackType)
            incrementCounter(key)
        }
    }

    private fun hasLeftFeedback(preferences: SharedPreferences): Boolean {
        return preferences.getBoolean("userLeftFeedback", false)
    }

    /**
     * Only the counter named by key is zeroed, and the other type keeps its count. apply writes
     * the change to disk asynchronously.
     */
    private fun resetCounter(leftFeedback: Boolean, key: String) {
        val editor = AllPointRewardsApplication.instance.globalSharedPreferences.edit()
        if (leftFeedback) {
            editor.putBoolean("userLeftFeedback", true)
        }
        editor.putInt(key, 0)
        editor.apply()
    }

    private fun getCounter(preferences: SharedPreferences, key: String): Int {
        return preferences.getInt(key, 0)
    }

    /**
     * A missing key reads as 0, so the first call stores 1, and a stored 2 becomes 3.
     */
    private fun incrementCounter(preferenceKey: String) {
        val preferences = AllPointRewardsApplication.instance.globalSharedPreferences
        val editor = preferences.edit()
        val oldValue = getCounter(preferences, preferenceKey)
        editor.putInt(preferenceKey, oldValue + 1)
        editor.apply()
    }

    /**
     * Type 0 gives "0 FeedbackType" and type 1 gives "1 FeedbackType". promptForFeedback reads
     * only these two keys.
     */
    private fun feedbackKey(feedbackType: Int): String {
        return "$feedbackType FeedbackType"
    }

    private fun startFeedbackActivity(context: Context) {
        val intent = FeedbackType.App.createIntent()
        context.startActivity(intent)
    }

    /**
     * If no app can handle the market URI, nothing opens, but the caller has already reset the
     * counter and set the flag.
     */
    private fun openMarketPage(context: Context) {
        try {
            val appPackage = context.getString(R.string.market_url)
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appPackage)))
        } catch (e: ActivityNotFoundException) {
            // No app can open the market page
        }
    }

    /**
     * For example, pressing Never sends Is Happy true and Is Leaving Feedback false.
     */
    private fun sendFeedbackAnalytics(isHappy: Boolean, isLeavingFeedback: Boolean) {
        val propertyMap = mapOf<String, Any>("Is Happy" to isHappy, "Is Leaving Feedback" to isLeavingFeedback)
        MixpanelEvent.FeedbackRequest.send(propertyMap)
    }

    /**
     * Passes the same key to the follow-up dialog, so the follow-up resets the counter that
     * triggered this prompt.
     */
    class EnjoyingDialogListener(private val activity: AppCompatActivity, private val key: String) : FeedbackDialog.DialogActionListener {

        override fun onPositiveClick(dialog: DialogFragment) {
            showPositiveDialog(activity, key)
        }

        override fun onNegativeClick(dialog: DialogFragment) {
            showNegativeDialog(activity, key)
        }

        override fun onNeutralClick(dialog: DialogFragment) {}

    }

    class PositiveDialogListener(private val key: String, private val activity: AppCompatActivity) : FeedbackDialog.DialogActionListener {

        /**
         * Analytics and the preference update happen before leaving for the market page, so they
         * are recorded even if the user never returns.
         */
        override fun onPositiveClick(dialog: DialogFragment) {
            sendFeedbackAnalytics(isHappy = true, isLeavingFeedback = true)
            resetCounter(true, key)
            openMarketPage(activity)
        }

        override fun onNegativeClick(dialog: DialogFragment) {
            sendFeedbackAnalytics(isHappy = true, isLeavingFeedback = false)
            resetCounter(true, key)
            dialog.dismiss()
        }

        override fun onNeutralClick(dialog: DialogFragment) {
            sendFeedbackAnalytics(isHappy = true, isLeavingFeedback = false)
            // Passing false zeroes the counter without setting userLeftFeedback. For example,
            // three more happy events prompt again.
            resetCounter(false, key)
            dialog.dismiss()
        }
    }

    class NegativeDialogListener(private val key: String, private val activity: AppCompatActivity) : FeedbackDialog.DialogActionListener {

        /**
         * The flag is set before the feedback screen starts, so coming back to the app does not
         * prompt again.
         */
        override fun onPositiveClick(dialog: DialogFragment) {
            sendFeedbackAnalytics(isHappy = false, isLeavingFeedback = true)
            resetCounter(true, key)
            startFeedbackActivity(activity)
        }

        override fun onNegativeClick(dialog: DialogFragment) {
            sendFeedbackAnalytics(isHappy = false, isLeavingFeedback = false)
            resetCounter(true, key)
            dialog.dismiss()
        }

        /**
         * Left empty because showNegativeDialog creates no neutral button.
         */
        override fun onNeutralClick(dialog: DialogFragment) {}

    }


}
