/*
 * Maps each barcode label to the ZXing format used to draw it. Several labels share EAN_13 or
 * CODE_128, and PLU has no format.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail.util

import com.google.zxing.BarcodeFormat

enum class BarcodeType(val label: String, val barcodeFormat: BarcodeFormat?) {
    UPC("UPC", BarcodeFormat.EAN_13),
    EAN13("EAN-13", BarcodeFormat.EAN_13),
    GS1("GS1", BarcodeFormat.EAN_13),
    PLU("PLU", null),
    GTIN13("GTIN-13", BarcodeFormat.EAN_13),
    GS1128GSRN("GS1-128-GSRN", BarcodeFormat.CODE_128),
    CODE128("CODE-128", BarcodeFormat.CODE_128),
    QR("QR_CODE", BarcodeFormat.QR_CODE)
    ;
    companion object {
        /**
         * Linear exact-match search that returns null for an unknown or null label.
         */
        fun fromLabel(label: String?) : BarcodeType? {
            BarcodeType.values().forEach {
                if (it.label == label)
                    return it
            }
            return null
        }
    }
}
