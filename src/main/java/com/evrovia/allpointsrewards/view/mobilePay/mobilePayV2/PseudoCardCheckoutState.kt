/*
 * Carries a checkout's authorization pair and pseudo card number, together with the location,
 * store and two card records held by MobilePayArgs2, so the whole state can travel in a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order, and CREATOR is the
 * entry point Android uses to rebuild the object.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.PseudoCardNumber
import com.evrovia.allpointsrewards.model.Store

class PseudoCardCheckoutState(
  private val authorization : Pair<String, String>,
  val pseudoCardNumber: PseudoCardNumber,
  location: Location,
  store: Store,
  ziplineCard: CardData,
  mobileId: CardData
) : MobilePayArgs2(location, store, ziplineCard, mobileId), Parcelable {

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The write order is authorization, pseudo card number, location, store, cardData, then
    // altCardData. The Parcel constructor reads in exactly this order, so reordering either side
    // shifts every later field.
    dest.writeSerializable(authorization)
    dest.writeParcelable(pseudoCardNumber, 0)
    dest.writeParcelable(location, 0)
    dest.writeParcelable(store, 0)
    dest.writeParcelable(cardData, 0)
    dest.writeParcelable(altCardData, 0)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * The Pair comes back through an unchecked cast, and each !! makes a null parcelable read throw
   * a NullPointerException.
   */
  constructor(source: Parcel) : this(
    source.readSerializable() as Pair<String,String>,
    source.readParcelable<PseudoCardNumber>(PseudoCardNumber::class.java.classLoader)!!,
    source.readParcelable<Location>(Location::class.java.classLoader)!!,
    source.readParcelable<Store>(Store::class.java.classLoader)!!,
    source.readParcelable<CardData>(CardData::class.java.classLoader)!!,
    source.readParcelable<CardData>(CardData::class.java.classLoader)!!
  )

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<PseudoCardCheckoutState> {
      override fun createFromParcel(source: Parcel): PseudoCardCheckoutState {
        return PseudoCardCheckoutState(source)
      }

      override fun newArray(size: Int): Array<PseudoCardCheckoutState?> {
        return arrayOfNulls(size)
      }
    }
  }
}
