package com.evrovia.allpointsrewards.view.launcher

class LoginGuid(val string: String) {
    companion object {
        /**
         * Null when no secured data is loaded.
         */
        fun getCurrentLoginGuid() = SecuredData.getSecuredData()?.loginGuid
    }
}
