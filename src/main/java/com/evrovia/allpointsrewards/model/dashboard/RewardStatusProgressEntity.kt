package com.evrovia.allpointsrewards.model.dashboard

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * User reward progress table entity
 */
@Entity(tableName = "RewardStatusProgress")
data class RewardStatusProgressEntity(
    @PrimaryKey
    var rewardId: String = "",
    var title: String,
    var progress: Int,
    var max: Int
)
