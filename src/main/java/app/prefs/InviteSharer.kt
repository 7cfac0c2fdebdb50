/*
 * Builds an invite message from string resources and hands it to another app through an
 * ACTION_SEND intent. shareInvite assembles the HTML text, and sendEmailIntent converts it to
 * styled text suited to the device's API level before starting the activity.
 */
package app.prefs

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import com.evrovia.ontherun.R

class InviteSharer {


    fun shareInvite(context: Context) {
        val androidDownloadUrl = context.getString(R.string.android_app_download_url)
        val iosDownloadUrl = context.getString(R.string.ios_app_download_url)
        val subject = context.getString(R.string.invite_a_friend_subject)
        val body = context.getString(R.string.invite_friend_body, context.getString(R.string.app_name))
        val getAndroidApp = context.getString(R.string.get_the_android_app)
        val getIphoneApp = context.getString(R.string.get_the_iphone_app)
        // The HTML holds the body and then, for each platform, a label and a link whose text is
        // also its URL, separated by <br/> tags.
        val text = """$body<br/>$getAndroidApp<br/><a href="$androidDownloadUrl">$androidDownloadUrl</a><br/>$getIphoneApp<br/><a href="$iosDownloadUrl">$iosDownloadUrl</a>"""
        sendEmailIntent(context, subject, text)
    }

    private fun sendEmailIntent(context: Context, subject: String, text: String) {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/html"
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, "")
        // API 24 added the flags overload of fromHtml; older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY))
        } else {
            @Suppress("DEPRECATION")
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text))
        }
        // Starts the activity directly, without a chooser; it throws ActivityNotFoundException if
        // no installed app handles this intent.
        context.startActivity(emailIntent)
    }
}
