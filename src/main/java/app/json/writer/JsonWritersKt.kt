package app.json.writer

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

/**
 * Wraps the value as a Gson primitive, so an Int becomes a JSON number and a String a JSON string.
 */
fun Int.writeJsonInt(): JsonElement = JsonPrimitive(this)
fun String.writeJsonString(): JsonElement = JsonPrimitive(this)
