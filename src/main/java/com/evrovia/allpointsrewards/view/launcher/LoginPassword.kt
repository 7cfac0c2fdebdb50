package com.evrovia.allpointsrewards.view.launcher

class LoginPassword(val string: String) {
    companion object {
        val savedPassword: LoginPassword?
            get() = SecuredData.securedData?.loginPassword

        fun savePassword(loginPasswordString: String) {
            // Does nothing when no secured data is loaded yet; the password is only stored as part
            // of an existing record.
            SecuredData.securedData?.let { securedData ->
                SecuredData.securedData = securedData.copy(loginPassword = LoginPassword(loginPasswordString))
            }
        }
    }
}
