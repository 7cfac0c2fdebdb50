/*
 * Reply to a set-favorite call, with a nullable message, error fields and success flag.
 */
package com.evrovia.allpointsrewards.model

data class SetFavorite(val Message: String?,
                       val ErrorMessage: String?,
                       val ErrorCode: String?,
                       val Success: Boolean?)
