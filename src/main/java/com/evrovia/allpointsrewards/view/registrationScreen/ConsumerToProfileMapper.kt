/*
 * Converts a service consumer response into the registration screen's profile data as an RxJava
 * Function, so it can be used in a map step. Most fields copy across one to one, with mobile taken
 * from the international cell number and gender from the sex field.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import com.evrovia.allpointsrewards.model.v1Service.ConsumerResponse
import com.evrovia.allpointsrewards.model.v1Service.NotificationType
import com.evrovia.allpointsrewards.model.v1Service.RestrictionType
import com.evrovia.allpointsrewards.model.v1Service.findRestrictions
import com.evrovia.allpointsrewards.model.v1Service.findStatus
import com.evrovia.allpointsrewards.view.registrationScreen.countries.ProfileData
import io.reactivex.functions.Function

object ConsumerToProfileMapper : Function<ConsumerResponse, ProfileData> {
  override fun apply(it: ConsumerResponse): ProfileData {
    // The three restriction flags come from restrictionSettings and the three notification flags
    // from alertSettings, each looked up by type. If a settings list is null, its three fields are
    // null rather than false.
    return ProfileData(
      email = it.email,
      firstName = it.firstName,
      lastName = it.lastName,
      mobile = it.internationalCellNumber,
      altId = it.altId,
      birthday = it.birthDate,
      gender = it.sex,
      address = it.addressLine1,
      zipCode = it.postalCode,
      country = it.country,
      alcohol = it.restrictionSettings?.findRestrictions(RestrictionType.ALCOHOL),
      tobacco = it.restrictionSettings?.findRestrictions(RestrictionType.TOBACCO),
      lottery = it.restrictionSettings?.findRestrictions(RestrictionType.LOTTERY),
      emailNotifications = it.alertSettings?.findStatus(NotificationType.EMAIL),
      notifications = it.alertSettings?.findStatus(NotificationType.NOTIFICATIONS),
      textMessage = it.alertSettings?.findStatus(NotificationType.TEXT_MESSAGE),
      utcCreateDate = it.utcCreateDate
    )
  }
}
