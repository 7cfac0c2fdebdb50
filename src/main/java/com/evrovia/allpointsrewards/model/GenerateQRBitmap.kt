/*
 * Renders a QR code for barcodeValue off the main thread, crops away its blank margin, and paints
 * set modules in the given color on a transparent background. doInBackground builds the bitmap,
 * and onPostExecute, on the main thread, either shows it in imageView or calls errorHandler when
 * encoding threw.
 */
package com.evrovia.allpointsrewards.model

import android.graphics.Bitmap
import android.graphics.Color
import android.os.AsyncTask
import android.widget.ImageView

import com.evrovia.allpointsrewards.view.logError

import com.google.zxing.MultiFormatWriter

class GenerateQRBitmap(val imageView: ImageView, val color: Int, val barcodeValue: String, private val resolution: Int = 140, val errorHandler: (() -> Unit)? = null): AsyncTask<Unit, Void, Bitmap>() {
    override fun doInBackground(vararg barcodeData: Unit?): Bitmap? {
        return try {
            val barcodeEncoder = MultiFormatWriter()

            val bitmap = barcodeEncoder.encode(barcodeValue, com.google.zxing.BarcodeFormat.QR_CODE, resolution, resolution)

            var firstPixel = -1

            // The first set pixel on the diagonal marks the width of the quiet zone
            for(x in 0 until resolution) {
                if(bitmap.get(x, x)) {
                    firstPixel = x
                    break
                }
            }

            // Removes the margin from both sides, plus one more pixel; for example, resolution 140
            // with firstPixel 10 gives 140 - 10 - 10 - 1 = 119.
            val croppedWidth = (resolution - firstPixel) - firstPixel - 1

            val croppedBitmap = Bitmap.createBitmap(croppedWidth, croppedWidth, Bitmap.Config.ARGB_8888)

            for(x in 0 until croppedWidth) {
                for(y in 0 until croppedWidth) {
                    croppedBitmap.setPixel(x, y, if(bitmap.get(x + firstPixel, y + firstPixel)) color else Color.TRANSPARENT)
                }
            }

            croppedBitmap
        } catch (t: Throwable) {
            logError(t)
            null
        }
    }
    override fun onPostExecute(bitmap: Bitmap?) {
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap)
            // Turning off filtering keeps module edges sharp when the view scales the small bitmap
            // up.
            imageView.drawable.isFilterBitmap = false
        } else {
            errorHandler?.invoke()
        }
    }
}
