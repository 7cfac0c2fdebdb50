package com.evrovia.allpointsrewards.model.v1Service

/**
 * Response to a password recovery request.
 */
data class RecoverPasswordResponse (
    val message: String?
)
