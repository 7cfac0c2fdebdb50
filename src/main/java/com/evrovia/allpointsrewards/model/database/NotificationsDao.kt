package com.evrovia.allpointsrewards.model.database

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.evrovia.allpointsrewards.model.InAppNotification

/**
 * Notification database access object
 */
@Dao
interface NotificationsDao {
    /**
     * Sorting through datetime() compares the stored timestamps as dates, not as raw text, so the
     * newest comes first; this list is read synchronously on the calling thread.
     */
    @Query("SELECT * FROM Notifications ORDER BY datetime(notificationDateTime) DESC")
    fun getRawNotifications(): List<InAppNotification>
    /**
     * A paged source with the same newest-first order, for loading the list in pages.
     */
    @Query("SELECT * FROM Notifications ORDER BY datetime(notificationDateTime) DESC")
    fun getNotifications(): DataSource.Factory<Int, InAppNotification>
    /**
     * Only NEW_REWARD rows count; the LiveData updates when the table changes and holds null when
     * no such row exists.
     */
    @Query("SELECT notificationId FROM Notifications WHERE type = 'NEW_REWARD' ORDER BY datetime(notificationDateTime) DESC LIMIT 1")
    fun getLatestNotificationId(): LiveData<String>
    /**
     * An existing notification with the same key is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotification(item: InAppNotification)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotifications(items: List<InAppNotification>)
    /**
     * Rows are matched by primary key; the return is the number of rows deleted, 0 if none
     * matched.
     */
    @Delete
    fun deleteNotification(item: InAppNotification): Int
    @Delete
    fun deleteNotifications(items: List<InAppNotification>): Int

}
