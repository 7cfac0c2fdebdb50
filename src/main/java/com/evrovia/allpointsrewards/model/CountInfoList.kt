/*
 * Holds one counted entry; Count is a String while IncrValue is a nullable Double, and any field
 * may be null.
 */
package com.evrovia.allpointsrewards.model

data class CountInfoList(val Count: String?,
                         val Text: String?,
                         val ImageIconUrl: String?,
                         val DisplayType: String?,
                         val Key: String?,
                         val IncrValue: Double?)
