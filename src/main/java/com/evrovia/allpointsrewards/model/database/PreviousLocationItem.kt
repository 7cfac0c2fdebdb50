/*
 * Stores previously used locations, keyed by their own id, with Epoch used to sort them by
 * recency.
 */
package com.evrovia.allpointsrewards.model.database

import android.graphics.drawable.Drawable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room cannot store a Drawable directly, so icon reaches the DrawableIconName column only through
 * a registered type converter.
 */
@Entity(tableName = "PreviousLocationItem")
data class PreviousLocationItem(
    @PrimaryKey(autoGenerate = false)
    override var id: String = "",
    override var reference: String? = "",
    @ColumnInfo(name = "DrawableIconName")
    override var icon: Drawable? = null,
    override var title: String? = "",
    @ColumnInfo(name = "Epoch")
    var epoch: Long? = 0
) : LocationItem
