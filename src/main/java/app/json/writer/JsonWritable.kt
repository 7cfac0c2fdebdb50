/*
 * Types implementing this interface turn themselves into a Gson JsonElement.
 */
package app.json.writer

import com.google.gson.JsonElement

interface JsonWritable {
    fun writeJson(): JsonElement
}
