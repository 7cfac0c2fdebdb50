package com.evrovia.allpointsrewards.view.registrationScreen

import com.evrovia.allpointsrewards.model.v1Service.ConsumerResponse
import com.evrovia.allpointsrewards.model.v1Service.NotificationType
import com.evrovia.allpointsrewards.model.v1Service.RestrictionType
import com.evrovia.allpointsrewards.model.v1Service.findRestrictions
import com.evrovia.allpointsrewards.model.v1Service.findStatus
import com.evrovia.allpointsrewards.view.registrationScreen.countries.ProfileData
import io.reactivex.functions.Function

/**
 * Maps a consumer response onto the profile form fields; several names differ between the two
 * types.
 */
object ConsumerToProfileMapper : Function<ConsumerResponse, ProfileData> {
  override fun apply(it: ConsumerResponse): ProfileData {
    // Phone country comes from internationalCellNumber and phone from altId, not from similarly
    // named fields.
    return ProfileData(
      email = it.email,
      firstName = it.firstName,
      lastName = it.lastName,
      phoneCountry = it.internationalCellNumber,
      phone = it.altId,
      birthday = it.birthDate,
      gender = it.sex,
      address = it.addressLine1,
      zip = it.postalCode,
      country = it.country,
      alcoholAlertSetting = it.restrictionSettings?.findRestrictions(RestrictionType.ALCOHOL),
      tobaccoAlertSetting = it.restrictionSettings?.findRestrictions(RestrictionType.TOBACCO),
      lottoAlertSetting = it.restrictionSettings?.findRestrictions(RestrictionType.LOTTERY),
      emailAlertSetting = it.alertSettings?.findStatus(NotificationType.EMAIL),
      apnsAlertSetting = it.alertSettings?.findStatus(NotificationType.NOTIFICATIONS),
      textMsgAlertSetting = it.alertSettings?.findStatus(NotificationType.TEXT_MESSAGE),
      createDate = it.utcCreateDate
    )
  }
}
