/*
 * Holds shared preferences and a background task that yields Crypto. Both must be assigned before
 * they are first read.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.SharedPreferences
import android.os.AsyncTask

class LauncherStorage {
    lateinit var sharedPreferences : SharedPreferences
    lateinit var sharedCrypto : AsyncTask<Unit, Unit, Crypto>
}
