/*
 * Maps a ConsumerDetailResponse to a ConsumerRequest; JvmName fixes the Java-visible class name.
 */
@file:JvmName("ConsumerDetailResponseKt")

package com.evrovia.allpointsrewards.model

fun ConsumerDetailResponse.toConsumerRequest(): ConsumerRequest {
    // Arguments are positional, so their order must match ConsumerRequest's parameters;
    // DeviceToken, Guid, ErrorCode and ErrorMessage are dropped.
    return ConsumerRequest(
        AddressLine1,
        AddressLine2,
        AlertType,
        BirthDate,
        CellNumber,
        City,
        Country,
        EmailId,
        FirstName,
        LastName,
        Password,
        LoyaltyRFId,
        Phone,
        PostalCode,
        Sex,
        State,
        URL,
        AlertTypeList,
        RestrictedContents,
        NewPassword,
        OldPassword
    )
}
