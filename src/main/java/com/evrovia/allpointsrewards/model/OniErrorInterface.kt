/*
 * Nullable error message and code that oniErrorSingle inspects to decide success or failure.
 */
package com.evrovia.allpointsrewards.model

interface OniErrorInterface {
    val ErrorMessage: String?
    val ErrorCode: String?
}
