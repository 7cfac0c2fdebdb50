/*
 * Implements OniSuccessFailInterface with four nullable strings, so success arrives as text, not
 * as a Boolean.
 */
package com.evrovia.allpointsrewards.model

data class ConsumerResponse(override val errorCode: String?,
                            override val errorMessage: String?,
                            override val success: String?,
                            override val message: String?): OniSuccessFailInterface
