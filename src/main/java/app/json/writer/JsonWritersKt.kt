/*
 * Wraps an Int or a String as a Gson JSON primitive element.
 */
package app.json.writer

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

fun writeJsonInt(value: Int): JsonElement = JsonPrimitive(value)
fun writeJsonString(value: String): JsonElement = JsonPrimitive(value)
