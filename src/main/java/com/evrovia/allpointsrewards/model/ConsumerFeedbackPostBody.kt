/*
 * Holds one feedback submission: a required entity id, optional question answers and form type,
 * plus nullable app, device, login and location details sent with it.
 */
package com.evrovia.allpointsrewards.model

/**
 * Only Entity_Id is non-null, and equality compares the answers array by reference, not by
 * contents.
 */
data class ConsumerFeedbackPostBody (
    val Entity_Id: String,
    val FeedbackQuestionAnswers: Array<FeedbackQuestionAnswer>?,
    val FeedbackFormType: String?,
    val AppRetailerId: String?,
    val AppVersion: String?,
    val DeviceId: String?,
    val Latitude: String?,
    val LoginId: String?,
    val Longitude: String?,
    val Miles: String?,
    val ModelNumber: String?,
    val OSVersion: String?,
    val OSType: String?
    )
