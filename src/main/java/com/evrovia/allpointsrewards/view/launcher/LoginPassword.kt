/*
 * Wraps a password string; the companion reads and updates the password held in the shared
 * SecuredData.
 */
package com.evrovia.allpointsrewards.view.launcher

class LoginPassword(val password: String) {
    companion object {
        val current: LoginPassword?
            get() = SecuredData.getSecuredData()?.loginPassword

        /**
         * Only replaces the password inside existing secured data; when none exists, the new
         * password is dropped.
         */
        fun save(loginPasswordString: String) {
            SecuredData.getSecuredData()?.let { securedData ->
                SecuredData.setSecuredData(securedData.copy(loginPassword = LoginPassword(loginPasswordString)))
            }
        }
    }
}
