package com.evrovia.allpointsrewards.model.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Zipline session id and token entity
 */
@Entity(tableName = "ZiplineInstances")
class ZiplineInstance(
    @PrimaryKey
    var sessionId: String,
    var token: String
    )
