/*
 * Maps a logout reply's ErrorCode, ErrorMessage and Message keys onto nullable properties through
 * Gson.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so missing keys stay null.
 */
data class ConsumerLoggedOutResponse(
  @SerializedName("ErrorCode")
  val errorCode: String? = null,
  @SerializedName("ErrorMessage")
  val errorMessage: String? = null,
  @SerializedName("Message")
  val message: String? = null
)
