/*
 * Lets the user link a payment card or skip. Skipping, or a Registered result from the card detail
 * activity, starts any Intent passed in EXTRA_INTENT and finishes this screen. Any other card
 * result leaves the user here to try again or skip.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.evrovia.allpointsrewards.view.cardManagement.RegistrationState
import com.evrovia.allpointsrewards.view.cardManagement.RewardCardDetailActivity
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.ontherun.R

class RegisterEasyPayActivity : AppCompatActivity(), SessionProvider {

  /**
   * Read from the launch extras on each access. It is null when the extra is absent or is not an
   * Intent, and in that case the screen only finishes.
   */
  private val nextIntent get() = intent.extras?.get(Intent.EXTRA_INTENT) as? Intent

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    RewardCardDetailActivity.handleResult(requestCode, resultCode, data) { result ->
      when (result) {
        RegistrationState.Registered -> {
          // Copied to a local so that the null check and the start use one read of the getter.
          val nextIntent = nextIntent
          if (nextIntent != null) startActivity(nextIntent)
          finish()
        }
        else -> {}
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.register_easy_pay_activity)
    toolbarMixin = ToolbarHolder(this)
    onCreateToolbarMixin {
      setDisplayHomeAsUpEnabled(false)
      title = getString(R.string.app_name)
    }

    // The !! throws if the layout lacks this button. The card type string is handed to the card
    // detail screen unchanged.
    findViewById<Button>(R.id.link_card_button)!!.setOnClickListener {
      RewardCardDetailActivity.startForCardType(
        this,
        "ZIPLINE_PAYMENT_CARD"
      )
    }
    // Same exit path as a Registered result.
    findViewById<Button>(R.id.skip_button)!!.setOnClickListener {
      val nextIntent = nextIntent
      if (nextIntent != null) startActivity(nextIntent)
      finish()
    }
  }

  override lateinit var toolbarMixin: ToolbarHolder

  companion object
}
