package com.evrovia.allpointsrewards.view.catalogRewardDetail.util

import android.graphics.Bitmap
import android.graphics.Color
import android.os.AsyncTask
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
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
            // A linear barcode is encoded as a single row, one pixel high. The ImageView stretches it
            // vertically. A two-dimensional code is encoded as a square.
            val format = barcodeType.barcodeFormat
            val height = if (format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX ||
                format == BarcodeFormat.AZTEC) width else 1
            val matrix =
                writer.encode(barcodeValue, format, width, height)
            bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
            for (y in 0 until matrix.height) {
                for (x in 0 until matrix.width) {
                    // Unset modules are transparent so the view background shows between the bars.
                    bitmap.setPixel(x, y, if (matrix.get(x, y)) color else Color.TRANSPARENT)
                }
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
            // Filtering is turned off so the bar edges stay sharp when the bitmap is
            // scaled up.
            imageView.drawable.setFilterBitmap(false)
        } ?: this.onFailure?.invoke()
    }

}
