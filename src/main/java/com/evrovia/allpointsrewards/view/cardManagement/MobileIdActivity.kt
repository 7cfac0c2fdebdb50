/*
 * Shows one mobile ID card in a fragment, with an optional web link below it, and runs in one of
 * two modes. When opened through createIntent, it carries the card and offers an up arrow that
 * simply closes it. When opened through wrapIntent, it carries a follow-up intent instead, hides
 * the up arrow, and shows a continue action that starts that intent and then closes.
 * extractWrappedIntent settles the mode from the launching intent's extras each time it is called.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdCardFragment
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.ontherun.R

class MobileIdActivity : AppCompatActivity(), SessionProvider, CallbackHost, ConnectivityHost {
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var locationMixin: CallbackRegistry
    override lateinit var connectivityMixin: ConnectivityState
    /**
     * Read from the launching intent in onCreate; it stays null when the screen was opened through
     * wrapIntent.
     */
    private var cardData: CardData? = null

    // The intent to continue with after this screen, if one was passed in
    private fun extractWrappedIntent() = intent.extras?.get(Intent.EXTRA_INTENT) as? Intent

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onActivityResultLocation(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_id)
        locationMixin = CallbackRegistry(this)
        toolbarMixin = ToolbarHolder(this)
        connectivityMixin = ConnectivityState(this)
        onCreateToolbarMixin {
            // The up arrow appears only when there is no follow-up intent.
            setDisplayHomeAsUpEnabled(extractWrappedIntent() == null)
        }

        // The key matches the one createIntent writes; if the extra is missing, cardData stays
        // null and the fragment is built with null.
        cardData = intent?.getParcelableExtra("cardData")
        supportFragmentManager.beginTransaction().let {
            it.replace(R.id.mobileIdCardFragment, MobileIdCardFragment.newInstance(cardData))
            it.commit()
        }

        // The link row is shown only when the card has a link; its two parts are the label and the
        // address opened on click.
        cardData?.link?.let { (title, url) ->
            findViewById<LinearLayout>(R.id.link)!!.apply {
                visibility = View.VISIBLE
                this@MobileIdActivity.findViewById<TextView>(R.id.linkText)!!.text = title
                setOnClickListener(WebLinkClickListener(url, this@MobileIdActivity))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Returning true with the inflated menu shows the continue action; otherwise the default
        // menu handling applies.
        return if (extractWrappedIntent() != null) {
            menuInflater.inflate(R.menu.mobile_id_menu, menu)
            true
        } else super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_continue -> {
                // With no follow-up intent, continue just closes the screen.
                extractWrappedIntent()?.let(::startActivity)
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    companion object {
        /**
         * A null intent leaves no usable extra, so extractWrappedIntent returns null and the
         * screen behaves as in the createIntent mode, but without card data.
         */
        fun wrapIntent(intent: Intent?) =
            Intent(AllPointRewardsApplication.instance, MobileIdActivity::class.java).apply {
                putExtra(Intent.EXTRA_INTENT, intent)
            }

        /**
         * Carries the card under the key that onCreate reads; with no follow-up intent, the up
         * arrow shows.
         */
        fun createIntent(cardData: CardData) =
            Intent(AllPointRewardsApplication.instance, MobileIdActivity::class.java).apply {
                putExtra("cardData", cardData)
            }
    }
}
