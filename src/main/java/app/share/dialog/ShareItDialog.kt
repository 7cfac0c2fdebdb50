/*
 * Shows a two-row share dialog, Email and Facebook, whose row position picks the path taken on
 * click. The email path downloads the image in an AsyncTask under a progress dialog, saves it to
 * the cache through ShareHelper, and opens a send chooser with a subject, a composed text body
 * and, if available, a FileProvider uri. The Facebook path logs in first when there is no current
 * access token; the login callback then shows a ShareDialog linking imageUrl. Strings used by the
 * body are loaded in onCreate, so the click paths depend on it having run. Title, message and
 * retailer link live in the companion object, so they are shared by every instance.
 */
package app.share.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import app.share.ShareHelper
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.internal.FacebookDialogBase
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.ShareContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.evrovia.allpointsrewards.model.ShareItItem
import com.evrovia.allpointsrewards.view.getStringResource
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.ontherun.R
import java.io.File
import java.io.InputStream
import java.net.URL
import java.net.URLConnection

/**
 * The dialog is also its own list click listener.
 */
class ShareItDialog : Dialog, AdapterView.OnItemClickListener {

    private var progressDialog: ProgressDialog? = null
    private var shareItems: ArrayList<ShareItItem>? = null
    private var listView: ListView? = null
    private var activity: Activity? = null

    private var appName: String? = null
    private var via: String? = null
    private var emailDescription: String? = null
    private var subject: String? = null
    private var androidDownloadUrl: String? = null
    private var iosDownloadUrl: String? = null
    /**
     * This is written on the background thread in doInBackground and read on the main thread in
     * onPostExecute.
     */
    private var bitmap: Bitmap? = null
    private var shareType: String? = null
    private var messageTitle: String? = null
    private var messageLink: String? = null
    /**
     * The same url serves as the download source, as the input to the cache file name and as the
     * Facebook share link.
     */
    private val imageUrl: String?
    private var callbackManager: CallbackManager? = null
    private var loginManager: LoginManager? = null
    /**
     * Values 0 and 2 select offer texts and 3 selects place texts. Any other value leaves subject
     * and emailDescription unchanged.
     */
    private val dealType: Int
    private val shareCallback = ShareCallback()

    /**
     * The body is title, message, description, the "via" line, retailer link, then the Android and
     * iPhone download lines. Most of these values are filled in onCreate, so reading this before
     * onCreate yields incomplete text.
     */
    private val shareContent: String
        get() {
            val shareBuilder = StringBuilder()
            if (shareTitle != null) {
                shareBuilder.append(shareTitle)
            }
            if (shareMessage != null) {
                shareBuilder.append('\n').append(shareMessage)
            }
            shareBuilder.append("\n\n")
                .append(buildEmailDescription())
                .append("\n\n").append(via).append('\n')
                .append(retailerLink).append("\n\n")
                .append(context.getString(R.string.get_the_android_app)).append('\n')
                .append(androidDownloadUrl)
                .append('\n').append(context.getString(R.string.get_the_iphone_app))
                .append('\n').append(iosDownloadUrl)
            return shareBuilder.toString()
        }

    constructor(activity: Activity, imageUrl: String?, shareMessage: String?, shareTitle: String?,
                dealType: Int, callbackManager: CallbackManager) : super(activity) {
        this.activity = activity
        this.imageUrl = imageUrl
        this.dealType = dealType
        this.callbackManager = callbackManager
        // These assignments overwrite companion fields, so the most recently constructed dialog's
        // title and message apply to every instance.
        ShareItDialog.shareTitle = shareTitle
        ShareItDialog.shareMessage = shareMessage
    }

    /**
     * Only this constructor sets the acknowledgement fields; the other leaves shareType,
     * messageTitle and messageLink null when they are reported.
     */
    constructor(activity: Activity, imageUrl: String?, shareMessage: String?, shareTitle: String?, dealType: Int,
                callbackManager: CallbackManager, shareType: String, messageTitle: String?,
                messageLink: String?) : super(activity) {
        this.activity = activity
        this.imageUrl = imageUrl
        this.dealType = dealType
        this.callbackManager = callbackManager
        this.shareType = shareType
        this.messageTitle = messageTitle
        this.messageLink = messageLink
        ShareItDialog.shareTitle = shareTitle
        ShareItDialog.shareMessage = shareMessage
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.share_it_dialog_view)
        // This lifts StrictMode thread checks for the calling thread, so disk and network work
        // there is no longer flagged.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        // This must precede initShareItems, which sets the adapter on the listView found here.
        bindListView()
        androidDownloadUrl = context.getString(R.string.android_app_download_url)
        iosDownloadUrl = context.getString(R.string.ios_app_download_url)
        retailerLink = context.getString(R.string.retailer_link)
        appName = context.getString(R.string.app_name)
        via = context.getString(R.string.via_string, getStringResource(R.string.app_name))
        initShareItems()

        loginManager = LoginManager.getInstance()
        // A successful login stores the token as the current one and continues straight to the
        // Facebook share, which completes the flow started by shareOrLogin.
        loginManager?.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                val accessToken = loginResult.accessToken
                accessToken.token
                AccessToken.setCurrentAccessToken(loginResult.accessToken)
                shareLinkViaFacebook()
            }

            override fun onCancel() {
            }

            override fun onError(error: FacebookException?) {
                error?.message
            }
        })

    }

    override fun onItemClick(arg0: AdapterView<*>, arg1: View, position: Int, id: Long) {
        // Positions follow the insertion order in initShareItems: 0 is Email and 1 is Facebook.
        when (position) {
            0 -> {
                when (dealType) {
                    0 -> subject = context.getString(R.string.check_out_this_deal)
                    2 -> subject = context.getString(R.string.my_reward)
                }

                // The chooser opens only after the download task finishes, so a null imageUrl
                // produces no email share at all, although the acknowledgement below is still
                // posted.
                loadShareImage()

                // The acknowledgement is sent when the row is tapped, not when the email is
                // actually sent.
                ShareHelper(context).postSmoAcknowledgement("Email", shareType, messageTitle, messageLink)
            }
            1 -> {
                shareOrLogin()
            }
            else -> {

            }
        }
        // The dialog closes at once, while the download task keeps running and later uses this
        // dialog's context.
        dismiss()

    }

    private fun shareLinkViaFacebook() {
        val shareDialog: FacebookDialogBase<ShareContent<*, *>, Sharer.Result>
        shareDialog = ShareDialog(activity)
        shareDialog.registerCallback(callbackManager, shareCallback)

        var shareDialogContent: ShareContent<*, *>? = null

        // canShow is checked against the content class, and the content is built whether or not it
        // can be shown.
        val IS_SHAREABLE = ShareDialog.canShow(ShareLinkContent::class.java)
        shareDialogContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(imageUrl))
                .build()

        // The toast appears only when the device cannot show a link share dialog.
        if (IS_SHAREABLE) {
            shareDialog.show(shareDialogContent)
        } else {
            Toast.makeText(context, R.string.error_colon_unable_to_share, Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Returns the cached field, so for a dealType outside 0, 2 and 3 the result stays null.
     */
    private fun buildEmailDescription(): String? {
        when (dealType) {
            0, 2 -> {
                emailDescription = context.getString(R.string.offer_share_email_description, appName,
                        getStringResource(R.string.app_name))
            }
            3 -> {
                emailDescription = context.getString(R.string.place_share_email_description,
                        getStringResource(R.string.app_name))
            }
        }
        return emailDescription
    }

    private fun bindListView() {
        listView = findViewById<View>(R.id.listview) as ListView?
        listView?.onItemClickListener = this
    }

    private fun shareOrLogin() {
        if (AccessToken.getCurrentAccessToken() != null) {
            shareLinkViaFacebook()
        } else {
            // Null permissions request the default login; the result arrives at the callback
            // registered in onCreate.
            loginManager?.logInWithReadPermissions(this@ShareItDialog.activity, null)
        }
    }

    private fun loadShareImage() {
        if (imageUrl != null) {
            DownloadImageTask(imageUrl).execute()
        }
    }

    private fun shareFile(file: File?) {
        try {
            val sendIntent = Intent(Intent.ACTION_SEND)
            var shareUri: Uri? = null
            if (file != null) {
                try {
                    val pref = context.applicationContext
                    // The authority is the package name plus ".provider", which must match a
                    // declared FileProvider. If this throws, the share goes out as text only.
                    shareUri = FileProvider.getUriForFile(context, pref.packageName + ".provider", file)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // The MIME type stays text/plain even when an image stream is attached.
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent)
            if (shareUri != null) {
                sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
            }
            context.startActivity(Intent.createChooser(sendIntent,
                    AllPointRewardsApplication.instance.resources.getString(R.string.share_with_friend_with_exclamation)))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun showProgressDialog() {
        try {
            // Any failure while showing is only logged, so the download continues without an
            // indicator.
            progressDialog = ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT)
            progressDialog?.setProgressStyle(ProgressDialog.THEME_HOLO_LIGHT)
            progressDialog?.setMessage(context.getString(R.string.loading_with_ellipsis))
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun dismissProgressDialog() {
        try {
            // The isShowing check avoids dismissing a dialog that is already gone or was never
            // created.
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The order of these additions fixes the row positions that onItemClick handles.
     */
    private fun initShareItems() {
        shareItems = ArrayList()
        val emailSharingItemName = context.getString(R.string.email)
        val emailItem = ShareItItem(R.drawable.email_icon, emailSharingItemName)
        shareItems?.add(emailItem)
        val facebookSharingItemName = context.getString(R.string.facebook)
        val facebookItem = ShareItItem(R.drawable.facebook_icon, facebookSharingItemName)
        shareItems?.add(facebookItem)
        val shareItAdapter = ShareItAdapter()
        // listView is null if bindListView has not run, and the adapter is then silently dropped.
        listView?.adapter = shareItAdapter
        shareItAdapter.notifyDataSetChanged()
    }

    /**
     * Rows come directly from shareItems. getItem returns null, and the item id equals the
     * position.
     */
    private inner class ShareItAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return if (shareItems != null) {
                shareItems!!.size
            } else 0
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("InflateParams")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var view: View? = convertView

            // A recycled row is reused as is, and only a missing one is inflated.
            if (convertView == null) {
                val inflater = LayoutInflater.from(context)
                view = inflater.inflate(R.layout.shareit_item, parent, false)
            }
            val textView = view?.findViewById<TextView>(R.id.textView1)
            val imageView = view?.findViewById<ImageView>(R.id.imageView1)

            // The text and icon come from the ShareItItem at the same position as the row.
            if (this@ShareItDialog.shareItems != null && this@ShareItDialog.shareItems!![position] != null) {
                textView?.text = this@ShareItDialog.shareItems!![position].shareOnText
            }
            if (this@ShareItDialog.shareItems != null && this@ShareItDialog.shareItems!![position] != null) {
                imageView?.setImageResource(this@ShareItDialog.shareItems!![position].resId)
            }
            return view
        }
    }

    /**
     * Only a successful post shows a toast and reports a "FaceBook" acknowledgement; errors and
     * cancellation do nothing.
     */
    private inner class ShareCallback : FacebookCallback<Sharer.Result> {

        override fun onSuccess(result: Sharer.Result) {
            Toast.makeText(context, context.getString(R.string.facebook_message_posted),
                    Toast.LENGTH_LONG).show()
            ShareHelper(context).postSmoAcknowledgement("FaceBook", shareType, messageTitle, messageLink)
        }

        override fun onError(error: FacebookException) {
        }

        override fun onCancel() {
        }
    }

    /**
     * The progress dialog is shown before the download and dismissed after it, and the result is
     * then saved and shared on the main thread.
     */
    private inner class DownloadImageTask internal constructor(private val requestUrl: String) : AsyncTask<Any, Any, Any>() {

        override fun onPreExecute() {
            showProgressDialog()
            super.onPreExecute()
        }

        override fun doInBackground(vararg objects: Any): Any? {
            var `in`: InputStream? = null
            try {
                val url = URL(requestUrl)
                // The connection is wrapped for Firebase Performance network monitoring before its
                // stream is read.
                val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                `in` = connection.inputStream

                // decodeStream returns null for data it cannot decode. Any exception here is
                // swallowed, leaving bitmap at its earlier value.
                val shareFileBitmap = BitmapFactory.decodeStream(`in`)
                this@ShareItDialog.bitmap = shareFileBitmap
            } catch (e: Exception) {
            }

            return null
        }

        override fun onPostExecute(result: Any?) {
            dismissProgressDialog()
            // A null bitmap still yields a File object with no image written, and shareFile then
            // tries to build a uri for it.
            val file = ShareHelper(context).saveBitmap(imageUrl, this@ShareItDialog.bitmap)
            this@ShareItDialog.shareFile(file)
        }
    }

    /**
     * These fields are static, shared by all dialogs, and set by each constructor or by onCreate.
     */
    companion object DialogCompanion {
        private var retailerLink: String? = null
        private var shareMessage: String? = null
        private var shareTitle: String? = null
    }
}
