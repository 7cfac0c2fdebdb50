/*
 * Wraps a login id string; current reads it from SecuredData, or null.
 */
package com.evrovia.allpointsrewards.view.launcher

class LoginId(val value: String) {
    companion object {

        fun current() = SecuredData.getSecuredData()?.loginId

    }
}
