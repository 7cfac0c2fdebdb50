/*
 * Hosts a deal's game screen. It reads the deal details from its launch intent, keeps the deal id
 * and the login and claim flags, and adds a game fragment matching the deal's user action. When
 * that fragment reports a selection, the activity either asks the user to log in, says the deal
 * cannot be claimed here, or starts the deal's game screen and finishes. Missing details, or a
 * user action with no matching fragment, lead to an update prompt that closes the activity once
 * dismissed.
 */
package com.evrovia.allpointsrewards.view.parentDeal

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.prefs.AppPreferences
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.view.getParcelable
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.ontherun.R

class ParentDealActivity : AppCompatActivity(), SessionProvider, GameSelectionListener {
    companion object {
        private const val DEAL_DETAILS = "dealDetails"
        fun getIntent(): Intent =
            Intent(AllPointRewardsApplication.instance, ParentDealActivity::class.java)

        /**
         * Stores the details under DEAL_DETAILS, the same key onCreate reads back.
         */
        fun createIntent(dealDetails: DealDetailsResponse): Intent {
            return getIntent().putExtra(DEAL_DETAILS, dealDetails)
        }
    }

    override lateinit var toolbarMixin: ToolbarHolder
    /**
     * Set on the first selection to block a second one. The login and not-claimable dialogs clear
     * it on dismiss so the user can try again.
     */
    private var gameStarted = false
    private var dealId: String? = null
    /**
     * Both flags fall back to false when the response leaves them null. As a result, a deal with
     * no IsClaimable value always ends in the not-claimable dialog unless login is required first.
     */
    private var loginRequired = false
    private var isClaimable = false

    /**
     * OK opens RegisterActivity and passes withNextIntent a copy of this activity's intent. Cancel
     * only closes the dialog.
     */
    private fun showLoginRequiredDialog() {
        create(this,
            getString(R.string.login_required),
            getString(R.string.login_required_to_play))
            .setNeutralButton(getString(R.string.ok), { _, _ ->
                startActivity(RegisterActivity.withNextIntent(Intent(intent))) })
            .setNegativeButton(getString(R.string.cancel), null)
            .setOnDismissListener { gameStarted = false }
            .show()
    }

    /**
     * Either button dismisses the dialog, so the dismiss listener finishes the activity in both
     * cases, after the store intent has been started if Update was pressed.
     */
    private fun showUpdateRequiredDialog() {
        create(this,
            getString(R.string.update_required),
            getString(R.string.update_required_message))
            .setNeutralButton(getString(R.string.ok), null)
            .setPositiveButton(getString(R.string.update), { dialog, _ ->
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.market_url))
                        )
                    )
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(this,
                        getString(R.string.cannot_open_play_store),
                        Toast.LENGTH_LONG).show()
                }
            }).setOnDismissListener { finish() }
            .show()
    }

    /**
     * Dismissal both re-arms selection and finishes the activity, so the reset has no effect
     * unless finish is delayed.
     */
    private fun showNotClaimableDialog() {
        create(this,
            getString(R.string.at_the_store_with_question_mark),
            getString(R.string.not_claimable_message))
            .setNeutralButton(getString(R.string.ok), null)
            .setOnDismissListener {
                gameStarted = false
                finish()
            }.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_deal)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin {
            title = ""
        }
        // The elvis runs whenever this block yields null, not only when the details are missing.
        // An unrecognised or null UserAction gives a null fragment, the inner let is skipped, and
        // the update dialog shows. A found fragment ends in commit(), whose Int result is
        // non-null.
        intent.getParcelable<DealDetailsResponse>(DEAL_DETAILS)?.let { dealDetails ->
            dealId = dealDetails.DealId
            loginRequired = dealDetails.LoginRequired ?: false
            isClaimable = dealDetails.IsClaimable ?: false
            // Lowercasing lets "Shake" or "SHAKE" from the response select the shake game.
            when(dealDetails.UserAction?.toLowerCase()) {
                // Once more options aside from "shake" are supported or added, fill in here
                "shake" -> newInstance(dealDetails)
                else -> null
            }?.let { gameFragment ->
                supportFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, gameFragment)
                    .commit()
            }
        } ?: showUpdateRequiredDialog() // If deal details received are invalid, prompt user to update app
    }

    /**
     * The Up arrow acts as Back, and the item is then still passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            super.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called from the fragment on the UI thread. The login check comes before the claim check, so
     * a deal that needs login and is not claimable shows only the login dialog.
     */
    override fun onGameSelected(gameType: String) {
        // protect against double taps
        if (!gameStarted) {
            gameStarted = true

            if (loginRequired && !AppPreferences.hasSession) {
                showLoginRequiredDialog()
            } else if (!isClaimable) {
                showNotClaimableDialog()
            } else {
                // With a null deal id no game starts, but the activity still finishes.
                dealId?.let {
                    startActivity(DealDetailScreen.createGameIntent(it, gameType))
                }
                finish()
            }
        }
    }
}
