/*
 * Carries a feedback message, error details and a nullable success flag.
 */
package com.evrovia.allpointsrewards.model

data class ConsumerFeedbackData(
    val Message: String?,
    val ErrorMessage: String?,
    val ErrorCode: String?,
    val Success: Boolean?
)
