/*
 * Defines a Room database for dashboard, notification, place, location and card data whose
 * contents can be thrown away. Schema changes with no migration drop the stored rows, and
 * clearCacheAsync empties every table off the main thread.
 */
package com.evrovia.allpointsrewards.core.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evrovia.allpointsrewards.model.dashboard.DashboardWidgetsDao
import com.evrovia.allpointsrewards.model.dashboard.FeaturedDealsDao
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusProgressDao
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusTotalDao
import com.evrovia.allpointsrewards.model.database.NotificationsDao
import com.evrovia.allpointsrewards.model.database.PlacesDao
import com.evrovia.allpointsrewards.model.database.PreviousLocationItemDao
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.CardRepository
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

abstract class VolatileDatabase : RoomDatabase() {

  abstract fun dashboardWidgetsDao(): DashboardWidgetsDao
  abstract fun featuredDealsDao(): FeaturedDealsDao
  abstract fun notificationsDao(): NotificationsDao
  abstract fun placesDao(): PlacesDao
  abstract fun previousLocationItemDao(): PreviousLocationItemDao
  abstract fun mobileIdDao(): CardRepository
  abstract fun rewardStatusProgressDao(): RewardStatusProgressDao
  abstract fun rewardStatusTotalDao(): RewardStatusTotalDao

  companion object {
    fun buildDatabase(context: Context): VolatileDatabase {
      val builder = Room.databaseBuilder(
        context.applicationContext,
        VolatileDatabase::class.java, "ONI-Volatile.db"
      )
      // When there is no migration path for a version change, Room recreates the tables and
      // discards their rows instead of failing when the database opens.
      builder.fallbackToDestructiveMigration()
      return builder.build()
    }

    fun clearCacheAsync(): Single<Unit> {
      // The clear runs on the io scheduler, and only once the returned Single is subscribed.
      return Single.fromCallable(ClearCacheTask).subscribeOn(Schedulers.io())
    }

    private object ClearCacheTask: Callable<Unit> {
      override fun call() {
        // Clears the instance held by the application object, not one built here, so that instance
        // must already exist.
        AllPointRewardsApplication.getInstance().volatileDatabase.clearAllTables()
      }
    }
  }

}
