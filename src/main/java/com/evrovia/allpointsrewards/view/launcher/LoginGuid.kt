/*
 * Wraps a login GUID string; current reads it from SecuredData, or null.
 */
package com.evrovia.allpointsrewards.view.launcher

class LoginGuid(val value: String) {
    companion object {
        fun current() = SecuredData.getSecuredData()?.loginGuid
    }
}
