/*
 * Holds one answer to a feedback question, which Gson writes under the capitalized JSON keys
 * given.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class FeedBackFormEntity(
        @SerializedName("QuestionId")
        val questionId: Int = 0,
        @SerializedName("OptionIds")
        val optionId: StringBuffer? = null,
        @SerializedName("Comments")
        val comments: String? = null

)
