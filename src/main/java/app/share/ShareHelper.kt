/*
 * Reports a share to the remote acknowledgement service and saves a bitmap as a PNG file in the
 * app's external cache directory. saveBitmap stores the name in a field that writeBitmap reads, so
 * the two calls form a pair. AppUtils.toFileName derives the file name from that name.
 */
package app.share

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import app.config.ServiceConfig
import com.evrovia.allpointsrewards.model.SmoAcknowledgementRequest
import com.evrovia.allpointsrewards.view.dialogs.isConnected
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.postRequest
import com.evrovia.allpointsrewards.view.toJson
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class ShareHelper(private val context: Context) {

    private var fileName: String? = null

    fun postSmoAcknowledgement(
        socialType: String,
        shareType: String?,
        messageTitle: String?,
        messageLink: String?
    ) {
        // Offline, nothing is sent. Online, the post is fire-and-forget: ignoreElement drops the
        // response.
        if (context.isConnected()) {

            val request = SmoAcknowledgementRequest(null, socialType, shareType, messageTitle, messageLink)
            val url = ServiceConfig.baseUrl + "ComponentsService.svc/SetSMOAcknowledgement"

            postRequest(Uri.parse(url), request.toJson().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .ignoreElement().subscribe()
        }
    }

    fun saveBitmap(fileName: String?, bmp: Bitmap?): File? {
        // This must be set before writeBitmap runs, because writeBitmap reads the field, not a
        // parameter.
        this.fileName = fileName
        return writeBitmap(bmp)
    }

    private fun writeBitmap(bmp: Bitmap?): File? {
        var outStream: OutputStream? = null
        var file: File? = null
        try {
            val cacheDirectory = AllPointRewardsApplication.instance.externalCacheDir
            // With no external cache directory, the path begins at the root, for example "/b_c_d".
            val cacheDir = cacheDirectory?.path ?: ""

            // A null name returns null here, and the finally block still runs with no stream open.
            val path = cacheDir + "/" + AppUtils.toFileName(fileName ?: return null)
            file = File(path)
            // A null bitmap still returns the File object, but nothing is written to it.
            if (bmp == null) return file

            outStream = FileOutputStream(file)
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            try {
                if (outStream != null) {
                    outStream.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return file
    }
}
