/*
 * Adds an AddRewardCardFragment built for the card to the given container under a fixed tag; the
 * caller still has to commit the transaction.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import androidx.fragment.app.FragmentTransaction
import com.evrovia.allpointsrewards.model.CardData

internal fun FragmentTransaction.addRewardCardFragment(
    containerViewId: Int,
    cardData: CardData
) =
    add(containerViewId, AddRewardCardFragment.newInstance(cardData), "add_reward_card_fragment")
