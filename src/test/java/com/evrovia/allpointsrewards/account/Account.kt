package com.evrovia.allpointsrewards.account

import com.evrovia.allpointsrewards.AppHost
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

/**
 * An account at the backend replacement, made through the backend's own API (what signing up on another phone would
 * have done). [consumer] asks the backend, as the app's sign-in does, whether an email and password are accepted.
 */
class Account(val email: String = "ann${System.nanoTime()}@mail.example", val password: String = "secret123") {
    val loginId: String = call("POST", "consumers", """{"firstName":"Ann","lastName":"Lee"}""", email, password)!!.get("loginId").asString

    /** From the registration screen the app shows: Log in, email, password. */
    fun logIn(host: AppHost, password: String = this.password) {
        host.run("tap login_button")
        host.run("type input_email $email")
        host.run("type input_password $password")
        host.run("tap sign_in_button")
    }

    companion object {
        /** The account the backend gives for these credentials, or null when it refuses them. */
        fun consumer(email: String, password: String): JsonObject? = call("GET", "consumers", null, email, password)

        /** The signed-in user's messages as the backend lists them (newest first). */
        fun messages(loginId: String): List<String> = call("POST", "https://ws.service.example/ComponentsService.svc/GetDashBoardNotifications",
            """{"LoginId":"$loginId"}""")!!.getAsJsonArray("InAppNotification").map { it.asJsonObject.get("HeaderText").asString }

        /** Deletes a message at the backend (as the app on another phone would). */
        fun deleteMessage(loginId: String, id: String) {
            call("POST", "https://ws.service.example/ComponentsService.svc/DeleteNotification", """{"LoginId":"$loginId","InAppNotificationId":"$id"}""")
        }

        private fun call(method: String, path: String, body: String?, email: String? = null, password: String? = null): JsonObject? {
            val url = if (path.startsWith("https:")) path else "https://api2.rewards-hub.example/$path"
            val c = URL(url).openConnection() as HttpURLConnection
            c.requestMethod = method
            c.setRequestProperty("Content-Type", "application/json")
            if (email != null) c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("$email:$password".toByteArray()))
            if (body != null) {
                c.doOutput = true
                c.outputStream.use { it.write(body.toByteArray()) }
            }
            if (c.responseCode == 401) return null
            val text = (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
            check(c.responseCode < 400) { "$method $path -> ${c.responseCode} $text" }
            return JsonParser.parseString(text).asJsonObject
        }
    }
}
