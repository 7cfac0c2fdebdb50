/*
 * Holds the body of a feedback submission: the form type, entity ids, question answers and
 * coordinates, all nullable and defaulting to null.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class FeedBackRequest(

        @SerializedName("FeedbackFormType") val feedbackFormType: String? = null,
        @SerializedName("EntityId") val entityId: String? = null,
        @SerializedName("Entity_Id") val entity_Id: String? = null,
        @SerializedName("FeedbackQuestionAnswers")
        val feedBackFormEntities: ArrayList<FeedBackFormEntity>? = null,
        val responseClassName: String? = null,
        val requestUrl: String? = null,
        @SerializedName("Latitude")
        val latitude: String? = null,
        @SerializedName("Longitude")
        val longitude: String? = null

) : StaticData()
