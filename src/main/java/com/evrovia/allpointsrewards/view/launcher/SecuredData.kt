/*
 * Holds the login id, GUID, email and password as one value kept in the application's shared
 * crypto store. A write skips encryption when the new value equals the one already held. clear
 * wipes the crypto preferences and drops the copy in memory.
 */
package com.evrovia.allpointsrewards.view.launcher

data class SecuredData(
    val loginId: LoginId,
    val loginGuid: LoginGuid,
    val loginEmail: LoginEmail,
    val loginPassword: LoginPassword
) {
    companion object {
        fun setSecuredData(securedData: SecuredData) {
            AllPointRewardsApplication.instance.launcherStorage.sharedCrypto.get()!!.run {
                // unchanged data is not encrypted again
                if (this.securedData == securedData) return
                this.securedData = securedData
                // The cached value is set before encryption, so reads return it even if storing
                // then fails.
                encryptAndStore(this.encryptCipher, securedData)
            }
        }

        fun getSecuredData() = AllPointRewardsApplication.instance.launcherStorage.sharedCrypto.get()!!.securedData

        fun clear() {
            clearCryptoPreferences()
            AllPointRewardsApplication.instance.launcherStorage.sharedCrypto.get()!!.securedData = null
        }
    }
}
