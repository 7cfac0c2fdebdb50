package com.evrovia.allpointsrewards.view.catalogRewardDetail.util

import android.graphics.Bitmap
import android.graphics.Color
import android.os.AsyncTask
import android.widget.ImageView
import com.google.zxing.MultiFormatWriter
import com.evrovia.allpointsrewards.view.logError

class BarcodeImageTask(
    private val imageView: ImageView,
    private val color: Int,
    private val barcodeType: BarcodeType,
    private val barcodeValue: String,
    private val width: Int = 400,
    private val onFailure: (() -> Unit)? = null
) : AsyncTask<Unit, Void, Bitmap>() {

    override fun doInBackground(vararg barcodeData: Unit): Bitmap? {
        val writer = MultiFormatWriter()
        var bitmap: Bitmap?

        try {
            // The barcode is encoded as a single row, one pixel high. The ImageView stretches it
            // vertically.
            val matrix =
                writer.encode(barcodeValue, barcodeType.barcodeFormat, width, 1)
            bitmap = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888)
            for (x in 0 until width) {
                // Unset modules are transparent so the view background shows between the bars.
                bitmap.setPixel(x, 0, if (matrix.get(x, 0)) color else Color.TRANSPARENT)
            }
        } catch (ex: Throwable) {
            logError(ex)
            bitmap = null
        }

        return bitmap
    }

    override fun onPostExecute(bitmap: Bitmap?) {
        bitmap?.let {
            imageView.setImageBitmap(bitmap)
            // Filtering is turned off so the bar edges stay sharp when the one-row bitmap is
            // scaled up.
            imageView.drawable.setFilterBitmap(false)
        } ?: this.onFailure?.invoke()
    }

}
