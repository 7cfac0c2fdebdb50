/*
 * Lets a game fragment report the chosen game type to its host activity.
 */
package com.evrovia.allpointsrewards.view.parentDeal

interface GameSelectionListener {
    fun onGameSelected(gameType: String)
}
