/*
 * Maps a JSON string to one of three card types by exact, case-sensitive match; other strings, and
 * elements that cannot be read as strings, give null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object DeepLinkCardTypeJsonReader :
  (@JvmSuppressWildcards JsonElement) -> (@JvmSuppressWildcards Dashboard.DeepLink.CardType?) {
    override fun invoke(jsonElement: JsonElement): Dashboard.DeepLink.CardType? = try {
        // A new card type needs a branch here, or its JSON will read as null.
        when (jsonElement.stringOrNull()) {
            "RewardsTag" -> Dashboard.DeepLink.CardType.RewardsTag
            "RewardsCard" -> Dashboard.DeepLink.CardType.RewardsCard
            "ZiplinePaymentCard" -> Dashboard.DeepLink.CardType.ZiplinePaymentCard
            else -> throw NullPointerException()
        }
    }
    catch (e: Exception) {
        null
    }
}
