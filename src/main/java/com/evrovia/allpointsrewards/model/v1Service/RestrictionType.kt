/*
 * Three restriction kinds, each paired with a text label in value.
 */
package com.evrovia.allpointsrewards.model.v1Service

enum class RestrictionType(val value: String) {
    ALCOHOL("Alcohol"),
    TOBACCO("Tobacco"),
    LOTTERY("Lottery"),
}
