/*
 * Sends a deal's favourite flag to the server in the background through JobIntentService.
 * enqueueSetFavorite packs the deal id and flag into an intent, and onHandleWork unpacks them on
 * the service's worker thread. postFavorite then makes a blocking call with the Retrofit client
 * created in onCreate. Failures are only logged and never retried.
 */
package com.evrovia.allpointsrewards.view.mobilePay

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.evrovia.allpointsrewards.model.DealFavoritesService
import com.evrovia.allpointsrewards.model.SetFavoriteBody
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginId
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.allpointsrewards.view.getString
import com.evrovia.ontherun.R

private const val ACTION_SEND_DEAL_FAVORITE = "com.evrovia.ontherun.view.mobilePay.action.SET_FAVORITE"
private const val EXTRA_DEAL_ID = "com.evrovia.ontherun.view.mobilePay.extra.DEAL_ID"
private const val EXTRA_IS_FAVORITE = "com.evrovia.ontherun.view.mobilePay.extra.IS_FAVORITE"

/**
 * A [JobIntentService] subclass that posts a deal's favorite state in the background.
 */
class PostFavoriteForOfferIntentService : JobIntentService() {

    private lateinit var dealFavorites: DealFavoritesService

    companion object {
        /**
         * The intent is built against the application context, while the caller's context is used
         * only to enqueue it.
         */
        fun enqueueSetFavorite(context: Context, dealId: String, isFavorite: Boolean?) {
            val intent = Intent(AllPointRewardsApplication.instance,
                PostFavoriteForOfferIntentService::class.java).apply {
                action = ACTION_SEND_DEAL_FAVORITE
                putExtra(EXTRA_DEAL_ID, dealId)
                putExtra(EXTRA_IS_FAVORITE, isFavorite)
            }
            // JobIntentService requires every enqueue for this service class to use the same job
            // id.
            enqueueWork(context, PostFavoriteForOfferIntentService::class.java, 576, intent)
        }
    }

    override fun onHandleWork(intent: Intent) {
        // Intents that carry any other action are dropped without a request being sent.
        if (ACTION_SEND_DEAL_FAVORITE == intent.action) {
            val dealId = intent.getString(EXTRA_DEAL_ID)
            // A missing flag is read as false, so the post reports the deal as not favourite.
            postFavorite(dealId ?: "", intent.getBooleanExtra(EXTRA_IS_FAVORITE, false))
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Creating the client here makes it ready before the first onHandleWork call.
        dealFavorites = (application as AllPointRewardsApplication).oniNetwork.retrofit
            .create(DealFavoritesService::class.java)
    }

    private fun postFavorite(dealId: String, isFavorite: Boolean?) {
        try {
            // The flag is sent as its string form, for example "true". The retailer value and the
            // current login id go with it, and the login id becomes empty if no one is logged in.
            dealFavorites.setDealFavorite(SetFavoriteBody(dealId, isFavorite.toString(),
                getString(R.string.app_retailer_value), LoginId.current()?.value ?: ""))
                .blockingGet()
        } catch (e: Throwable) {
            // Errors are caught here so that a failed post ends this work item quietly.
            logError(e)
        }
    }

}
