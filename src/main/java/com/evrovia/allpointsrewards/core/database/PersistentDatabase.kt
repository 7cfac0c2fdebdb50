/*
 * Declares a Room database exposing two DAOs, built as a file-backed store named
 * ONI-Persistent.db.
 */
package com.evrovia.allpointsrewards.core.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evrovia.allpointsrewards.model.database.ZiplineInstanceDao
import com.evrovia.allpointsrewards.model.database.ZiplineStoreDao

abstract class PersistentDatabase: RoomDatabase() {

  abstract fun ziplineInstanceDao(): ZiplineInstanceDao
  abstract fun ziplineStoreDao(): ZiplineStoreDao

  companion object {
    /**
     * Uses the application context so the database holds no shorter-lived context; each call
     * builds a new instance.
     */
    fun buildDatabase(context: Context): PersistentDatabase =
      Room.databaseBuilder(
        context.applicationContext,
        PersistentDatabase::class.java,
        "ONI-Persistent.db"
      ).build()
  }

}
