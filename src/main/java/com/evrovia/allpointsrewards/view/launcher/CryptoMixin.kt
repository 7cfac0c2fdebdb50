/*
 * Keeps the login id, guid, email and password as one JSON object, encrypted with an RSA key pair
 * held in the Android keystore and stored Base64-encoded under a single preferences key. On
 * create, a background task loads the key pair under the alias "crypto_key", or generates one if
 * loading fails, builds an encrypt cipher and tries to decrypt the stored record. If that fails,
 * it clears the record and moves any credentials still in the plain login preferences into
 * encrypted storage. The task is kept in launcherStorage.sharedCrypto, and its Crypto result pairs
 * the credentials with the encrypt cipher that encryptAndStore expects.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.evrovia.allpointsrewards.view.logError
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.spec.MGF1ParameterSpec
import java.util.Calendar
import java.util.GregorianCalendar
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.security.auth.x500.X500Principal

/**
 * clearCryptoPreferences and encryptAndStore read this holder's sharedPreferences at each call, so
 * they use whatever preferences were last assigned to it.
 */
val prefsHolder = AllPointRewardsApplication.instance.launcherStorage

fun clearCryptoPreferences() {
    prefsHolder.sharedPreferences.edit().remove("crypto_preferences").apply()
}

/**
 * The whole JSON goes through a single RSA doFinal, so it must fit in one block for the key and
 * padding in use; if it is too long, doFinal throws, the error is only logged and the previous
 * record stays.
 */
fun encryptAndStore(cipher: Cipher, securedData: SecuredData) {
    try {
        val encrypted = cipher.doFinal(jsonWriter(securedData).toString().toByteArray(Charsets.UTF_8))
        val encodedEncryptedSecuredData = Base64.encodeToString(encrypted, Base64.DEFAULT)
        prefsHolder.sharedPreferences.edit().putString("crypto_preferences", encodedEncryptedSecuredData).apply()
    }
    catch (e: Exception) {
        logError(e)
    }
}

/**
 * A missing field makes getAsJsonPrimitive return null and the call throw, as does a non-object
 * element, so an incomplete record reads as null rather than failing.
 */
private val securedDataFromJson: (JsonElement) -> SecuredData? = { jsonElement ->
    try {
        val obj = jsonElement.asJsonObject
        SecuredData(LoginId(obj.getAsJsonPrimitive("id").asString), LoginGuid(obj.getAsJsonPrimitive("guid").asString),
            LoginEmail(obj.getAsJsonPrimitive("email").asString), LoginPassword(obj.getAsJsonPrimitive("password").asString))
    } catch (e: Exception) { null }
}

/**
 * These property names must match the ones securedDataFromJson reads, or stored records will read
 * back as null.
 */
private val jsonWriter: (SecuredData) -> JsonElement = { securedData ->
    JsonObject().apply {
        addProperty("id", securedData.loginId.value)
        addProperty("guid", securedData.loginGuid.value)
        addProperty("email", securedData.loginEmail.value)
        addProperty("password", securedData.loginPassword.password)
    }
}

fun RowItem.onCreateCryptoMixin(sharedPreferences: SharedPreferences) {
    // Set before the task starts, because doInBackground reads the stored record through
    // launcherStorage.sharedPreferences.
    launcherStorage.sharedPreferences = sharedPreferences

    val securedDataGetter = object : AsyncTask<Unit, Unit, Crypto>() {
        override fun doInBackground(vararg params: Unit): Crypto {
            val keyPair = try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                // The keystore must be loaded before entries can be read; with no "crypto_key"
                // entry, getCertificate returns null and the property access throws, which leads
                // into key generation.
                keyStore.load(null)
                val publicKey = keyStore.getCertificate("crypto_key").publicKey
                val privateKey = (keyStore.getEntry("crypto_key", null) as KeyStore.PrivateKeyEntry).privateKey
                KeyPair(publicKey, privateKey)
            }
            catch (e: Exception) {
                // Before API 23 the key comes from a KeyPairGeneratorSpec with a self-signed
                // certificate valid for 100 years from now.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
                    generator.initialize(KeyPairGeneratorSpec.Builder(AllPointRewardsApplication.instance)
                        .setAlias("crypto_key").setSubject(X500Principal("CN=crypto_key")).setSerialNumber(BigInteger.ONE)
                        .setStartDate(GregorianCalendar().time).setEndDate(GregorianCalendar().apply { add(Calendar.YEAR, 100) }.time)
                        .build()
                    )
                    generator.generateKeyPair()
                }
                else {
                    // The key only allows OAEP padding with SHA-256 or SHA-512 digests, so the
                    // SHA-256 cipher below must stay within this list.
                    val parameterSpec = KeyGenParameterSpec.Builder(
                        "crypto_key", KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                    ).setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512).setEncryptionPaddings(
                        KeyProperties.ENCRYPTION_PADDING_RSA_OAEP
                    ).build()
                    val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
                    generator.initialize(parameterSpec)
                    generator.generateKeyPair()
                }
            }
            val encryptCipher = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, keyPair.public) }
            }
            else {
                Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding").apply {
                    // The decrypt cipher must use exactly these OAEP parameters (SHA-256 digest,
                    // SHA-1 for MGF1); any mismatch makes decryption fail and sends control to the
                    // fallback that clears the record.
                    init(Cipher.ENCRYPT_MODE, keyPair.public, OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT))
                }
            }
            return try {
                val encryptedSecuredData = launcherStorage.sharedPreferences.getString("crypto_preferences", null)!!
                val cipherText = Base64.decode(encryptedSecuredData, Base64.DEFAULT)!!
                val out = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, keyPair.private) }
                }
                else {
                    Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding").apply {
                        init(Cipher.DECRYPT_MODE, keyPair.private, OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT))
                    }
                }
                val jsonSecuredData = String(out.doFinal(cipherText)!!, Charsets.UTF_8)
                // A record that parses but lacks fields gives Crypto(null, cipher) here and does
                // not reach the migration in the catch block.
                val securedData = securedDataFromJson(JsonParser().parse(jsonSecuredData)!!)
                Crypto(securedData, encryptCipher)
            }
            catch (e: Exception) {
                if (e !is NullPointerException) logError(e)
                // Cleared first so an unreadable record is not tried again on the next start.
                clearCryptoPreferences()
                // Take the login data from the plain preferences, removing it there, and store it encrypted
                val readAndRemoveString = { key: String ->
                    AllPointRewardsApplication.instance.loginSharedPreferences.getString(key, null)?.also {
                        AllPointRewardsApplication.instance.loginSharedPreferences.edit().remove(key).apply()
                    }
                }
                // Each key is removed as it is read, even if another key is missing; with only the
                // password absent, the other three values are still deleted and securedData ends
                // up null.
                val loginId = readAndRemoveString("loggedin_userkey")
                val loginGuid = readAndRemoveString("loggedin_user_guid")
                val loginEmail = readAndRemoveString("loggedin_email_id")
                val loginPassword = readAndRemoveString("loggedin_password")
                val securedData = if (loginId != null && loginGuid != null && loginEmail != null && loginPassword != null) {

                    SecuredData(
                        LoginId(loginId), LoginGuid(loginGuid),
                        LoginEmail(loginEmail), LoginPassword(loginPassword)
                    )
                }
                else null
                // Stored only when all four values were present; otherwise the result carries null
                // credentials.
                if (securedData != null) encryptAndStore(encryptCipher, securedData)
                Crypto(securedData, encryptCipher)
            }
        }
    }.execute()
    launcherStorage.sharedCrypto = securedDataGetter
}
