/*
 * Wraps one nullable message string; @Keep shields the class from code shrinking.
 */
package com.evrovia.allpointsrewards.model

import androidx.annotation.Keep

@Keep
data class ErrorBody(val message: String?)
