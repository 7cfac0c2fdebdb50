/*
 * Wraps a login email string and reads or writes it inside the current SecuredData.
 */
package com.evrovia.allpointsrewards.view.launcher

class LoginEmail(val value: String) {
    companion object {
        val current get() = SecuredData.getSecuredData()?.loginEmail

        /**
         * Does nothing when no SecuredData is loaded; otherwise stores a copy that carries the new
         * email.
         */
        fun store(loginEmailString: String) {
            SecuredData.getSecuredData()?.let {
                SecuredData.setSecuredData(securedData = it.copy(loginEmail = LoginEmail(loginEmailString)))
            }
        }
    }
}
