/*
 * Response with error fields, optional info text and a nullable list of categories.
 */
package com.evrovia.allpointsrewards.model

data class RestrictedCategoryResponse(
   override val ErrorCode: String?,
   override val ErrorMessage: String?,
   val InfoText: String?,
   val RestrictedCategories: List<RestrictedCategories>?
): OniErrorInterface
