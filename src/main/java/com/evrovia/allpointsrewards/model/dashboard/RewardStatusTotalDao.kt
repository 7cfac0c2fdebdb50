/*
 * Reads, deletes and inserts rows of the RewardStatusTotal table, keyed by rewardId.
 */
package com.evrovia.allpointsrewards.model.dashboard

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import io.reactivex.Single

/**
 * Database access object for the user's total reward progress
 */
@Dao
interface RewardStatusTotalDao {
    /**
     * The Single errors instead of emitting when no row has this rewardId.
     */
    @Query("SELECT * FROM RewardStatusTotal WHERE rewardId = :rewardId LIMIT 1")
    fun getRewardStatusTotalByRewardId(rewardId: String): Single<RewardStatusTotalEntity>
    /**
     * Returns how many rows were removed, so 0 means the rewardId was absent.
     */
    @Query("DELETE FROM RewardStatusTotal WHERE rewardId = :rewardId")
    fun deleteRewardStatusTotalByRewardId(rewardId: String): Int
    /**
     * Uses Room's default abort strategy, so an existing rewardId must be deleted first or the
     * insert fails.
     */
    @Insert
    fun insertRewardStatusTotal(item: RewardStatusTotalEntity)

}
