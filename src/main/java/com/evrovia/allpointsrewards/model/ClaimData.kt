/*
 * Holds the full data for claiming a deal (texts, image, barcode entries, timing, dialog settings
 * and place) and makes it Parcelable. Nested Image, ClaimDetails and ConfirmationDialog objects
 * are written with writeParcelable and read back with their own class loaders. The barcode array
 * goes through the ParcelUtils typed-array helpers with ClaimBarcodeItem.CREATOR. The constructor
 * and writeToParcel must keep their fifteen steps in identical order.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.ParcelUtils

data class ClaimData(
    val name: String?,
    val image: Image?,
    val title: String?,
    val description: String?,
    val barcodeItems: Array<ClaimBarcodeItem>?,
    val serverTime: String?,
    val claimTimeMinutes: Double?,
    val cashierInstructions: String?,
    val confirmProfile: Boolean?,
    val customDialogFirstLine: String?,
    val details: ClaimDetails?,
    val showCustomDialog: Boolean?,
    val confirmationDialog: ConfirmationDialog?,
    val placeId: String?,
    val placeName: String?
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readString(),
        source.readParcelable(Image::class.java.classLoader),
        source.readString(),
        source.readString(),
        ParcelUtils.decodeTypedArray(source, ClaimBarcodeItem.CREATOR),
        source.readString(),
        ParcelUtils.decodeDouble(source),
        source.readString(),
        ParcelUtils.decodeBoolean(source),
        source.readString(),
        source.readParcelable(ClaimDetails::class.java.classLoader),
        ParcelUtils.decodeBoolean(source),
        source.readParcelable(ConfirmationDialog::class.java.classLoader),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        // writeParcelable accepts null, and the matching readParcelable then returns null, so
        // optional nested objects need no extra flag.
        writeParcelable(image, 0)
        writeString(title)
        writeString(description)
        ParcelUtils.encodeTypedArray(dest, barcodeItems, 0)
        writeString(serverTime)
        ParcelUtils.encodeDouble(dest, claimTimeMinutes)
        writeString(cashierInstructions)
        ParcelUtils.encodeBoolean(dest, confirmProfile)
        writeString(customDialogFirstLine)
        writeParcelable(details, 0)
        ParcelUtils.encodeBoolean(dest, showCustomDialog)
        writeParcelable(confirmationDialog, 0)
        writeString(placeId)
        writeString(placeName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClaimData> = object : Parcelable.Creator<ClaimData> {
            override fun createFromParcel(source: Parcel): ClaimData = ClaimData(source)
            override fun newArray(size: Int): Array<ClaimData?> = arrayOfNulls(size)
        }
    }
}
