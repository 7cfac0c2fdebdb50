/*
 * Builds a replace-reward-card fragment from card data and adds it to a transaction's container
 * under a fixed tag.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import androidx.annotation.IdRes
import androidx.fragment.app.FragmentTransaction
import com.evrovia.allpointsrewards.model.CardData

fun FragmentTransaction.addReplaceRewardCardFragment(
    @IdRes container: Int,
    cardData: CardData
): FragmentTransaction {
    val viewRewardCard = ReplaceRewardCardFragment.newInstance(cardData)
    this.add(container, viewRewardCard, VIEW_REWARD_CARD_TAG)
    // Returns the receiver so more calls can be chained before commit.
    return this
}

private const val VIEW_REWARD_CARD_TAG = "replace_reward_card"
