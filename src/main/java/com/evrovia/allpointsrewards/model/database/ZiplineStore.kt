/*
 * Room builds it from name and address and then assigns id, which stays 0 until set; that id is
 * written to zipline_store_id.
 */
package com.evrovia.allpointsrewards.model.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Zipline store name and address entity, keyed by the store id
 */
@Entity(tableName = "zipline_stores")
class ZiplineStore(
    var name: String?,
    var address: String?
    ) {
    @PrimaryKey
    @ColumnInfo(name = "zipline_store_id")
    var id: Int = 0
}
