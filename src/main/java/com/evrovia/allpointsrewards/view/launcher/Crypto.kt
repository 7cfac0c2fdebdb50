/*
 * Holds nullable, replaceable secured data together with a fixed encryption cipher.
 */
package com.evrovia.allpointsrewards.view.launcher

import javax.crypto.Cipher

data class Crypto(var securedData: SecuredData?,  val encryptCipher : Cipher)
