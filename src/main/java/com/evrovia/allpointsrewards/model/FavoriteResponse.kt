/*
 * Reply to a favorite action: message, error text and code, and a nullable success flag.
 */
package com.evrovia.allpointsrewards.model

data class FavoriteResponse(
        val Message: String?,
        val ErrorMessage: String?,
        val ErrorCode: String?,
        val Success: Boolean?)
