/*
 * Shows the detail screen for one reward card and picks the fragment that fits the card's state.
 * The card either arrives as a parcelled extra or is looked up by card type in the session's card
 * list, with a progress bar and connectivity handling around that lookup. A CardStatus is then
 * derived: the NONE statuses add the add-card fragment and all others add the modify fragment.
 * Failures, including a card with no status, go to the general error handler, and companion
 * helpers build start intents and read results back as a RegistrationState.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import app.common.generalErrorHandler
import app.share.AppException
import app.option.Option
import app.option.toNullable
import com.google.android.material.textfield.TextInputEditText
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.getString
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.ontherun.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

internal class RewardCardDetailActivity : BaseActivity(), ConnectivityHost, SessionProvider {

    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var connectivityMixin: ConnectivityState

    override fun onBackPressed() {
        // findViewById returns null when no view with this id is in the hierarchy, and then back
        // proceeds without asking.
        val cardNumberInput: TextInputEditText? = findViewById(R.id.inputCardNumber)
        if (cardNumberInput != null && !cardNumberInput.text.isNullOrBlank()) {
            // A non-blank card number makes back ask first; only the discard button continues with
            // the normal back handling, while cancel just closes the dialog.
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.discard_card_registration))
                .setPositiveButton(getString(R.string.discard)) { _, _ ->
                    super.onBackPressed()
                }
                .setNegativeButton(getString(R.string.cancel), null)
                .show()
        } else {
            super.onBackPressed()
        }
    }

    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_card_detail)
        // toolbarMixin is assigned before onCreateToolbarMixin and the toolbar access below;
        // reading a lateinit property before assignment throws
        // UninitializedPropertyAccessException.
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin()
        toolbarMixin.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        connectivityMixin = ConnectivityState(this)
        // A card with no derivable status becomes an error, so the fragment transaction only runs
        // once both the card and its status are known.
        disposable = resolveCard(intent)
            .flatMap { card ->
                CardStatus.fromCardData(card)
                    ?.let { cardStatus -> Single.just(Pair(card, cardStatus)) }
                    ?: Single.error<Pair<CardData, CardStatus>>(Exception())
            }
            .subscribe(
                { (data, cardStatus) ->
                    supportFragmentManager
                        .beginTransaction()
                        .apply {
                            // Every ACTIVE, FAILED, PENDING and TRANSFERRING status, card or
                            // digital, opens the modify fragment; the two NONE statuses open the
                            // add fragment.
                            when (cardStatus) {
                                CardStatus.ACTIVE_CARD,
                                CardStatus.ACTIVE_DIGITAL,
                                CardStatus.FAILED_CARD,
                                CardStatus.FAILED_DIGITAL,
                                CardStatus.PENDING_CARD,
                                CardStatus.PENDING_DIGITAL,
                                CardStatus.TRANSFERRING_CARD,
                                CardStatus.TRANSFERRING_DIGITAL ->
                                    addModifyRewardCardFragment(R.id.fragment_container, data)
                                CardStatus.NONE_CARD,
                                CardStatus.NONE_DIGITAL ->
                                    addRewardCardFragment(R.id.fragment_container, data)
                            }
                        }
                        .commit()
                },
                { error ->
                    val errorOption = Option.just(error ?: AppException())
                    // A null error is first replaced by an AppException and then passed to
                    // generalErrorHandler, which is built with a callback that finishes this
                    // activity.
                    val handleError = generalErrorHandler { finish() }
                    errorOption.toNullable()?.let(handleError) ?: Option.none()
                }
            )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a lookup that is still running from committing a fragment transaction
        // into a destroyed activity.
        disposable?.dispose()
    }

    /**
     * A parcelled card extra wins and is emitted at once. Otherwise the CARD_TYPE extra is matched
     * case-insensitively against each card's cardType, and the first match is used; no match, or
     * no card list from getCardsData, ends in an error. Only this lookup path shows the progress
     * bar and delivers on the main thread.
     */
    private fun resolveCard(intent: Intent) =
        when (val extrasCard = intent.getParcelableExtra<CardData>(CARD_DATA)) {
            null ->
                intent.getString(CARD_TYPE)
                    .let { cardType ->
                        getCardsData()
                            ?.flatMap { cards ->
                                cards.firstOrNull { it.cardType?.equals(cardType, ignoreCase = true) == true }
                                    ?.let { Single.just(it) }
                                    ?: Single.error<CardData>(Exception())
                            }
                    }
                    ?.compose(connectivityTransformer(this))
                    ?.compose(
                        singleSideEffects(
                            onSubscribed = {
                                findViewById<ProgressBar>(R.id.progressBar)
                                    .visibility = View.VISIBLE
                            },
                            onFinish = {
                                findViewById<ProgressBar>(R.id.progressBar)
                                    .visibility = View.GONE
                            }
                        )
                    )
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?: Single.error<CardData>(Exception())
            else ->
                Single.just(extrasCard)
        }

    companion object {

        private const val CARD_DATA = "CARD_DATA"

        private const val CARD_TYPE = "CARD_TYPE"

        /**
         * The class-name hash is masked to its low 16 bits, which keeps the code within 0 to 65535
         * as FragmentActivity requires. For example, a hash of 0x12345678 becomes 0x5678.
         */
        private fun requestCode() =
            RewardCardDetailActivity::class.java.name.hashCode().and(0xffff)

        internal fun createIntentForCard(card: CardData) =
            RegisterActivity.withNextIntent(Intent(AllPointRewardsApplication.instance, RewardCardDetailActivity::class.java)
                .putExtra(CARD_DATA, card))

        internal fun createIntentForCardType(cardType: String, nextIntent: Intent? = null) =
            RegisterActivity.withNextIntent(Intent(AllPointRewardsApplication.instance, RewardCardDetailActivity::class.java)
                .putExtra(CARD_TYPE, cardType)
                .putExtra(Intent.EXTRA_INTENT, nextIntent))

        /**
         * Unlike the create helpers, these start the activity for a result under requestCode, so
         * handleResult can recognise the reply, and they skip RegisterActivity.withNextIntent.
         */
        internal fun startForCard(activity: Activity, card: CardData) =
            activity.startActivityForResult(
                Intent(AllPointRewardsApplication.instance, RewardCardDetailActivity::class.java)
                    .putExtra(CARD_DATA, card),
                requestCode()
            )

        internal fun startForCardType(activity: Activity, cardType: String) =
            activity.startActivityForResult(
                Intent(AllPointRewardsApplication.instance, RewardCardDetailActivity::class.java)
                    .putExtra(CARD_TYPE, cardType),
                requestCode()
            )

        internal fun <A> handleResult(
            requestCode: Int,
            resultCode: Int,
            intent: Intent?,
            resultHandler: (RegistrationState) -> A
        ): A? {
            return when (requestCode == RewardCardDetailActivity.requestCode()) {
                true -> {
                    // resultCode is read as a RegistrationState ordinal, so 0 gives the first
                    // constant. A negative code such as -1, or one past the last constant, gives
                    // null, and then the handler is not called.
                    when (val registrationState = RegistrationState.values().getOrNull(resultCode)) {
                        null -> null
                        else -> resultHandler(registrationState)
                    }
                }
                false -> null
            }
        }

    }
}
