package com.evrovia.allpointsrewards.model

/**
 * Fields mirror the capitalised keys of the activation reply; an Error ID of 0 means success.
 */
data class ActivateStorePumpResponse(
        val Error: Error
)
