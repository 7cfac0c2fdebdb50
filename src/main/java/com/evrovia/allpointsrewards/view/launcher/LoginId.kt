package com.evrovia.allpointsrewards.view.launcher

class LoginId(val string: String) {
    companion object {

        /**
         * Null when no secured data is loaded.
         */
        fun getCurrentLoginId() = SecuredData.getSecuredData()?.loginId

    }
}
