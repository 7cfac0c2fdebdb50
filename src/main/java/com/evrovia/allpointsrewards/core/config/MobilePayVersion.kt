/*
 * Numbers the mobile-pay versions; Default (0) marks an unset or unrecognized stored value.
 */
package com.evrovia.allpointsrewards.core.config

enum class MobilePayVersion(val value: Int) {
    V1(1),
    V2(2),
    Default(0)
}
