/*
 * Registers a new consumer with the backend when constructed and keeps the loginId it answers
 * with; every later call sends that id in an X-LoginId header, while registration and consumer use
 * basic credentials. All requests pass through the companion's call, which sends JSON, returns
 * null on 401, throws on any other error status and parses the answer. Methods that dereference
 * with !! turn a 401 into a NullPointerException.
 */
package com.evrovia.allpointsrewards

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

/**
 * An account at the backend replacement, made through the backend's own API (what signing up on another phone would
 * have done); [logIn] signs in to the running app as a user does. Its points, cards and messages are read and changed
 * the same way, as the stores' tills and other phones would.
 */
class Account(val email: String = "ann${System.nanoTime()}@mail.example", val password: String = "secret123") {
    /**
     * Runs during construction, so making an Account already calls the network; a 401 fails at !!
     * and any other error status at the check in call.
     */
    val loginId: String = call("POST", "consumers", """{"firstName":"Ann","lastName":"Lee"}""", basic(email, password))!!
        .asJsonObject.get("loginId").asString

    /** From the registration screen the app shows: Log in, email, password. */
    fun logIn(host: AppHost, password: String = this.password) {
        host.run("tap login_button")
        logInHere(host, password)
    }

    /** On the log-in screen: email, password, Log in. */
    fun logInHere(host: AppHost, password: String = this.password) {
        host.run("type input_email $email")
        host.run("type input_password $password")
        host.run("tap sign_in_button")
    }

    /** Checks in at a store, standing at its door (10 points each). */
    fun checkIn(placeId: String, latitude: Double, longitude: Double): JsonObject =
        call("POST", "https://api2.checkin-host.example/checkins", """{"placeId":"$placeId","latitude":$latitude,"longitude":$longitude}""")!!.asJsonObject

    /** Earns 40 points: a check-in at each of the four stores that take them (30 earn the Free Fountain Drink). */
    fun earn40Points(): Account {
        // Returns this so an account can be created and given points in one expression.
        checkIn("101", 39.9612, -82.9988); checkIn("102", 39.9570, -83.0100)
        checkIn("103", 40.0992, -83.1141); checkIn("104", 40.1262, -82.9291)
        return this
    }

    /** The account's cards as the backend holds them (field to value). */
    fun cards(): List<Map<String, String>> = call("GET", "cards", null)!!.asJsonArray.map { fields(it.asJsonObject) }

    /** Links a card of [type] (a generated number when [number] is empty), as linking it on another phone would. */
    fun link(type: String, number: String = ""): Map<String, String> =
        fields(call("POST", "cards", """{"cardType":"$type","cardNumber":"$number"}""")!!.asJsonObject)

    /** The account's messages as the backend lists them (newest first). */
    fun messages(): List<String> = call("POST", "https://ws.service.example/ComponentsService.svc/GetDashBoardNotifications",
        """{"LoginId":"$loginId"}""")!!.asJsonObject.getAsJsonArray("InAppNotification").map { it.asJsonObject.get("HeaderText").asString }

    /**
     * Primitives keep their string value and anything else its JSON text, so
     * {"cardNumber":"12","meta":{"a":1}} gives "12" and {"a":1}; a JSON null isn't primitive and
     * becomes the text null.
     */
    private fun fields(card: JsonObject) = card.entrySet().associate { (k, v) -> k to (if (v.isJsonPrimitive) v.asString else v.toString()) }

    /**
     * Name and value are joined by the first ':' because that is where the companion's call splits
     * them.
     */
    private fun call(method: String, path: String, body: String?, auth: String = "X-LoginId:$loginId"): JsonElement? = Companion.call(method, path, body, auth)

    companion object {
        /** The account the backend gives for these credentials, or null when it refuses them. */
        fun consumer(email: String, password: String): JsonObject? = call("GET", "consumers", null, basic(email, password))?.asJsonObject

        // Email and password are encoded before the header is joined, so a ':' inside them never
        // reaches the split in call.
        private fun basic(email: String, password: String) = "Authorization:Basic " + Base64.getEncoder().encodeToString("$email:$password".toByteArray())

        /** One call to the backend's API with the header [auth] ("name:value"); null when it answers 401. */
        private fun call(method: String, path: String, body: String?, auth: String): JsonElement? {
            // A full https URL is used as given; any other path is taken relative to the API's
            // base.
            val url = if (path.startsWith("https:")) path else "https://api2.rewards-hub.example/$path"
            val c = URL(url).openConnection() as HttpURLConnection
            c.requestMethod = method
            c.setRequestProperty("Content-Type", "application/json")
            // Split at the first ':' only, so "X-LoginId:42" becomes header X-LoginId with value
            // 42, and later colons stay in the value.
            c.setRequestProperty(auth.substringBefore(':'), auth.substringAfter(':'))
            if (method != "GET") {
                c.doOutput = true
                // Every non-GET sends a body, {} when none is given; GET sends none.
                c.outputStream.use { it.write((body ?: "{}").toByteArray()) }
            }
            if (c.responseCode == 401) return null
            // Error answers are read from errorStream, so the IllegalStateException from check
            // carries method, path, status and the backend's own text.
            val text = (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
            check(c.responseCode < 400) { "$method $path -> ${c.responseCode} $text" }
            return JsonParser.parseString(text)
        }
    }
}
