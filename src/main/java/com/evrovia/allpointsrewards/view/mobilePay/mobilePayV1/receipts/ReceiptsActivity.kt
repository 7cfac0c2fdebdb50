/*
 * Loads and shows the user's mobile-pay receipts. onCreate builds a Transaction from each stored
 * zipline instance and posts them through fetchResults. It turns every fuel result into a
 * ReceiptItem with store details, receipt text and line items that end in a total row. On the main
 * thread, it fades out the spinner and then installs a ReceiptAdapter. Errors go to
 * generalErrorHandler, which finishes the activity, and the one subscription is kept in disposable
 * so onDestroy can dispose it.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.receipts

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.share.AppException
import app.common.generalErrorHandler
import app.option.Option
import app.option.toNullable
import app.option.toSome
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.model.SaleItem
import com.evrovia.allpointsrewards.model.Transaction
import com.evrovia.allpointsrewards.model.TransactionResults
import com.evrovia.allpointsrewards.model.TransactionResultsResponse
import com.evrovia.allpointsrewards.model.ZiplineService
import com.evrovia.allpointsrewards.model.getZiplineInstances
import com.evrovia.allpointsrewards.model.getZiplineStore
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mobilePay.ReceiptItem
import com.evrovia.allpointsrewards.view.mobilePay.ReceiptLineItem
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.PayFailureException
import com.evrovia.ontherun.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ReceiptsActivity : BaseActivity(), SessionProvider, ConnectivityHost {
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var connectivityMixin: ConnectivityState

    companion object {
        fun newIntent() = Intent(AllPointRewardsApplication.instance, ReceiptsActivity::class.java)
    }

    private lateinit var ziplineService: ZiplineService
    private lateinit var disposable: Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipts)

        // This must run before the chain below, because fetchResults calls ziplineService.
        ziplineService = (application as AllPointRewardsApplication).ziplineNetwork.retrofit.create(ZiplineService::class.java)

        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin { setTitle(getString(R.string.receipts_title)) }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        connectivityMixin = ConnectivityState(this)

        // subscribeOn(io) moves the instance lookup and the network call off the main thread, and
        // observeOn switches back before any views are touched. A null results list becomes
        // Option.none, so the subscriber does nothing and the spinner stays.
        getZiplineInstances()
            .map { ziplineInstanceList ->
                ziplineInstanceList.map { instance -> Transaction(instance.sessionId, instance.token) }
            }
            .subscribeOn(Schedulers.io())
            .flatMap { transactionList -> fetchResults(TransactionResults(transactionList)) }
            .map { (_, results) ->
                results
                    ?.filterNotNull()
                    ?.mapNotNull { transaction ->
                        transaction.FuelTransactionResult?.let {
                            // If the store lookup gives null, placeName and placeAddress are empty
                            // strings rather than null.
                            val store = getZiplineStore(it.StoreID)
                            // When SalesItems is null, both total and receiptLineItems are null.
                            // With amounts 30.0 and 2.5, total is 32.5, and the list is the two
                            // items plus a "total" row of 32.5.
                            ReceiptItem(
                                placeName = store?.name ?: "",
                                placeAddress = store?.address ?: "",
                                dateTime = it.TransactionDate,
                                total = it.SalesItems?.let { sumSaleItems(it) },
                                currencyType = it.CurrencyType,
                                receiptText = """
                                ${getString(R.string.mobile_pay_card_name)}
                                ${getString(R.string.npc_auth_number, it.NpcApprovalCode)}
                                ${getString(R.string.transaction_id, it.TransactionID)}
                                ${getString(R.string.pump_number, it.PumpID)}""".trimIndent(),
                                receiptLineItems = it.SalesItems?.run {
                                    // The lambda parameter is named sum, so `it` here still refers
                                    // to the fuel result, which supplies CurrencyType. Inside run,
                                    // `this` is the SalesItems list.
                                    map { sum ->
                                        ReceiptLineItem(
                                            item = sum.Description,
                                            price = sum.Amount,
                                            currencyType = it.CurrencyType
                                        )
                                    } + listOf(
                                        ReceiptLineItem(
                                            item = getString(R.string.total),
                                            price = sumSaleItems(this),
                                            currencyType = it.CurrencyType
                                        )
                                    )
                                }
                            )
                        }
                    }
                    ?.toSome()
                    ?: Option.none()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                result.toNullable()?.let { receipts ->
                    val shortAnimationDuration = resources.getInteger(
                        android.R.integer.config_shortAnimTime
                    )

                    // The adapter is attached only in onAnimationEnd, so the receipts appear only
                    // after the spinner has faded and been set to GONE.
                    val loading = findViewById<ProgressBar>(R.id.receiptLoading)
                    loading.animate()
                        .setDuration(shortAnimationDuration.toLong())
                        .alpha(0f)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                loading.visibility = View.GONE
                                findViewById<RecyclerView>(R.id.receipts).adapter =
                                    ReceiptAdapter(this@ReceiptsActivity, findViewById(R.id.receipts), receipts)
                            }
                        })
                }
            }, { err ->
                Option.some(err ?: AppException()).toNullable()?.let(generalErrorHandler {
                    // Passed to generalErrorHandler as what to do after the error is handled; here
                    // it closes the screen.
                    finish()
                }) ?: Option.none()
            })
            .also { disposable = it }
    }

    override fun onDestroy() {
        super.onDestroy()
        // disposable is lateinit and is assigned by .also at the end of the chain in onCreate.
        disposable.dispose()
    }

    /**
     * Applies connectivityTransformer to the request, then lets a response through only when
     * Error.ID is exactly 0. If Error is null, the comparison is false, so the response also
     * becomes a PayFailureException. The message is the server's message, or the fallback string
     * when that message is null.
     */
    private fun fetchResults(results: TransactionResults): Single<TransactionResultsResponse> =
        ziplineService.getTransactionResults("", results)
            .compose(connectivityTransformer(this))
            .flatMap { response ->
                when {
                    response.Error?.ID == 0 -> Single.just(response)
                    else -> response.Error
                        ?.Message
                        .let { message ->
                            Single.error<TransactionResultsResponse>(
                                PayFailureException(message ?: getString(R.string.something_went_wrong_message))
                            )
                        }
                }
            }

    /**
     * Adds up the first component of each SaleItem, starting from 0.0. A null list gives 0.0, and
     * amounts 30.0 and 2.5 give 32.5.
     */
    private fun sumSaleItems(items: ArrayList<SaleItem>?) =
        items?.fold(0.0) { acc, (amount) -> acc + amount } ?: 0.0

}
