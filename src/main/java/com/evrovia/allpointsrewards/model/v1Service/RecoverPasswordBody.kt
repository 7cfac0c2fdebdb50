package com.evrovia.allpointsrewards.model.v1Service

/**
 * Request body for recovering a password.
 */
data class RecoverPasswordBody(
    val appRetailerId: Int,
    val email: String
)
