/*
 * Builds the rows of a reward detail list from a CatalogRewardsResponse or a CatalogRewardsLink,
 * each row pairing an icon, a title and optional detail text with a click action that starts
 * another screen. Each public extension forwards to a private builder, and its receiver type
 * supplies the context that the click handler uses to read strings and start the screen. The
 * places row also shows the distance to the closest place: a null distance counts as 0.0 for the
 * format choice, so 12.3 miles picks far_distance_format_f and 9.9 picks distance_format_f.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.evrovia.allpointsrewards.model.CatalogRewardsLink
import com.evrovia.allpointsrewards.model.CatalogRewardsResponse
import com.evrovia.allpointsrewards.view.convertDistances
import com.evrovia.allpointsrewards.view.feedback.FeedbackType
import com.evrovia.allpointsrewards.view.launcher.PlacesListScreen
import com.evrovia.allpointsrewards.view.legalInfoActivity.LegalInfoActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.allpointsrewards.view.catalogRewardDetail.item.ListItem
import com.evrovia.ontherun.R

/**
 * Public entry points; each only delegates, so row behaviour is changed in the matching private
 * builder.
 */
fun FragmentActivity.feedbackItem(response: CatalogRewardsResponse) =
    buildFeedbackItem(response)

fun Activity.placesItem(response: CatalogRewardsResponse) =
    buildPlacesItem(response)

fun Context.detailsItem(response: CatalogRewardsResponse) =
    buildDetailsItem(response)

fun FragmentActivity.linkItem(link: CatalogRewardsLink) =
    buildLinkItem(link)

/**
 * The feedback intent is wrapped by RegisterActivity.RegisterIntents.withNextIntent before
 * starting, with the id parsed to Int, giving null when it is absent or not a whole number.
 */
private fun FragmentActivity.buildFeedbackItem(response: CatalogRewardsResponse): ListItem =
    ListItem(
        clickListener = {
            RegisterActivity.RegisterIntents.withNextIntent(
                FeedbackType.Reward.createIntent(
                    response.id?.toIntOrNull(),
                    response.title
                )
            ).let(::startActivity)
        }, imageResource = R.drawable.ic_feedback, title = getString(R.string.feedback)
    )

/**
 * Here the id goes through toIntOrNull, so an id that is not a whole number is treated as null. A
 * null id falls back to an empty string.
 */
private fun Activity.buildPlacesItem(response: CatalogRewardsResponse): ListItem =
    ListItem(
        clickListener = {
            PlacesListScreen.createIntent(
                dealId = response.id?.toIntOrNull()?.toString() ?: "",
                headerValue = response.title,
                isFromPlaceDetail = false,
                navigatedFromRewardScreen = true
            ).let(::startActivity)
        }, imageResource = R.drawable.ic_place, title = getString(R.string.participating_places),
        detail = String.format(
            getString(
                if ((response
                        .closestPlaceDistanceInMiles
                        ?: 0.0) >= 10
                ) R.string.far_distance_format_f
                else R.string.distance_format_f
            ),
            response.closestPlaceDistanceInMiles
        ).convertDistances()
    )

/**
 * The id is passed through toString() with no integer check, so a null id reaches
 * LegalInfoActivity as the text "null", not an empty string.
 */
private fun Context.buildDetailsItem(response: CatalogRewardsResponse): ListItem =
    ListItem(
        clickListener = {
            LegalInfoActivity.start(
                this,
                response.id.toString()
            )
        }, imageResource = R.drawable.ic_info, title = getString(R.string.details)
    )

/**
 * A missing url becomes an empty string; a missing label falls back to the link string for the web
 * view but to an empty row title. Only "info_outline_blue" gets the info icon, and any other type,
 * including null, gets the web icon.
 */
private fun FragmentActivity.buildLinkItem(link: CatalogRewardsLink) =
    ListItem(
        clickListener = {
            WebViewActivity.createUrlIntent(
                link.url ?: "",
                link.label ?: getString(R.string.link)
            ).let(::startActivity)
        },
        imageResource = when (link.type) {
            "language_blue" -> R.drawable.ic_web
            "info_outline_blue" -> R.drawable.ic_info
            else -> R.drawable.ic_web
        }, title = link.label ?: ""
    )
