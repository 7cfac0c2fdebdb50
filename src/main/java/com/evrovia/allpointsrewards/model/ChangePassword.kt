package com.evrovia.allpointsrewards.model

/**
 * Body for changing the signed-in consumer's password; the new one is sent twice, as newPassword
 * and confirmNewPassword.
 */
data class ChangePassword(
    val password: String,
    val newPassword: String,
    val confirmNewPassword: String
)
