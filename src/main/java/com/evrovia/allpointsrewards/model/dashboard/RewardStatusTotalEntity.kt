package com.evrovia.allpointsrewards.model.dashboard

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * User reward progress total entity
 */
@Entity(tableName = "RewardStatusTotal")
data class RewardStatusTotalEntity(
    @PrimaryKey
    var rewardId: String = "",
    var title: String,
    var total: Int
)
