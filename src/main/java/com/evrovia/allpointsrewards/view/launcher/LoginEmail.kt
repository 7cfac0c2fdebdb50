package com.evrovia.allpointsrewards.view.launcher

class LoginEmail(val string: String) {
    companion object {
        /**
         * Returns null when no secured data is loaded.
         */
        fun getCurrentLoginEmail() = SecuredData.getSecuredData()?.loginEmail

        fun saveLoginEmail(loginEmailString: String) {
            // Does nothing when no secured data exists, so the email is never saved on its own.
            SecuredData.getSecuredData()?.let {
                SecuredData.setSecuredData(securedData = it.copy(loginEmail = LoginEmail(loginEmailString)))
            }
        }
    }
}
