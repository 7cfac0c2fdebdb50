/*
 * Responses reporting a success string alongside message, error message and error code.
 */
package com.evrovia.allpointsrewards.model

interface OniSuccessFailInterface {
    val message: String?

    val success: String?

    val errorMessage: String?

    val errorCode: String?
}
