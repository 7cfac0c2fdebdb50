/*
 * Rebuilds a FeedbackType from a parcel by resolving its stored name with valueOf.
 */
package com.evrovia.allpointsrewards.view.feedback

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.logError

class FeedbackTypeCreator internal constructor() : Parcelable.Creator<FeedbackType> {

    // Falls back to App when the stored name is missing or unknown
    override fun createFromParcel(source: Parcel): FeedbackType {
        val type = try {
            // A null read fails the !! check and an unknown name makes valueOf throw; both cases
            // are logged.
            FeedbackType.valueOf(source.readString()!!)
        } catch (e: Throwable) {
            logError(e)
            null
        }
        return type ?: FeedbackType.App
    }

    override fun newArray(size: Int): Array<FeedbackType?> = arrayOfNulls(size)
}
