package app.json.reader

import com.google.gson.JsonElement

typealias JsonReader<A> = (JsonElement) -> A?

// Returns the result of the first reader that yields a non-null value.
fun <A> firstOf(vararg jsonReaders: JsonReader<A>): JsonReader<A> = read@{ jsonElement ->
    var result: A? = null
    for (reader in jsonReaders) {
        result = reader(jsonElement)

        if (result != null) return@read result
    }

    result
}
