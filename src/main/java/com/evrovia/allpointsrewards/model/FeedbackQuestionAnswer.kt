/*
 * Holds one question's answer, with the question id, option ids and comments kept as strings.
 */
package com.evrovia.allpointsrewards.model

data class FeedbackQuestionAnswer(val Comments: String?,
                                  val OptionIds: String?,
                                  val QuestionId: String?)
