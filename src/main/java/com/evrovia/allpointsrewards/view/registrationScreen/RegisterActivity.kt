/*
 * Hosts the registration screen: it sets up the toolbar and logs a select_content event tagged
 * registration. Its companion sends a destination through registration when there is no session,
 * and launches the screen for a result. It also maps the returned code to a RegisterResult for
 * callers that pass their onActivityResult arguments to handleResult.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.prefs.AppPreferences
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.ontherun.R

class RegisterActivity : AppCompatActivity(), SessionProvider {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.register_activity)
    toolbarMixin = ToolbarHolder(this)
    onCreateToolbarMixin {
      setDisplayHomeAsUpEnabled(false)
      title = getString(R.string.app_name)
    }

    AllPointRewardsApplication.instance.firebaseAnalytics.logEvent(
      "select_content",
      Bundle().apply { putString("content_type", "registration") }
    )
  }

  override lateinit var toolbarMixin: ToolbarHolder

  companion object RegisterIntents {
    /**
     * Hash of the fragment class name masked to its low 16 bits, so it stays within 0..65535. For
     * example, a hash of -1 gives 65535. It is recomputed on each access but is always the same
     * value.
     */
    private val requestCode: Int get() = RegisterFragment::class.java.name.hashCode() and 0xffff

    fun withNextIntent(nextIntent: Intent): Intent {
      // With a session, the destination is returned unchanged. Without one, registration opens
      // with the destination carried in EXTRA_INTENT.
      return if (AppPreferences.hasSession) nextIntent else {
        Intent(AllPointRewardsApplication.instance, RegisterActivity::class.java)
          .putExtra(Intent.EXTRA_INTENT, nextIntent)
      }
    }

    fun start(activity: Activity) {
      activity.startActivityForResult(createIntent(), requestCode)
    }

    fun createIntent() = Intent(AllPointRewardsApplication.instance, RegisterActivity::class.java)

    fun <R> handleResult(
      requestCode: Int,
      resultCode: Int,
      data: Intent?,
      resultHandler: (RegisterResult) -> R
    ): R? {
      return if (requestCode == RegisterIntents.requestCode) {
        // resultCode is used as a RegisterResult ordinal. RESULT_CANCELED (0) maps to the first
        // constant. RESULT_OK (-1) and out-of-range codes give null, and the handler is not
        // called.
        RegisterResult.values().getOrNull(resultCode)?.let(resultHandler)
      } else {
        null
      }
    }
  }
}
