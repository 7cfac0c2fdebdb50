/*
 * Declares looking up, inserting and deleting reward status progress rows by reward id; deletion
 * returns an Int.
 */
package com.evrovia.allpointsrewards.model.dashboard

import io.reactivex.Single

interface RewardStatusProgressDao {
   fun getRewardStatusProgressByRewardId(id: String): Single<RewardStatusProgressEntity>

   fun insertRewardStatusProgress(reward: RewardStatusProgressEntity)

   fun deleteRewardStatusProgressByRewardId(id: String): Int
}
