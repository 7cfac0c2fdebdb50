package com.evrovia.allpointsrewards.view.cardManagement

import androidx.fragment.app.FragmentTransaction
import com.evrovia.allpointsrewards.model.CardData

/** Adds a [ModifyRewardCardFragment] for the given card to the container */
fun FragmentTransaction.addModifyRewardCardFragment(
  rootContainer: Int, cardData: CardData
): FragmentTransaction =
  add(
    rootContainer,
    ModifyRewardCardFragment.newInstance(cardData),
    ModifyRewardCardFragment.tag
  )
