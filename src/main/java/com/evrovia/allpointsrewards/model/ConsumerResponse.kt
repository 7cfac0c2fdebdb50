package com.evrovia.allpointsrewards.model

/**
 * Overrides the shared success/fail fields so callers can treat it like other
 * OniSuccessFailInterface results.
 */
data class ConsumerResponse(override val ErrorCode: String?,
                            override val ErrorMessage: String?,
                            override val Success: String?,
                            override val Message: String?): OniSuccessFailInterface
