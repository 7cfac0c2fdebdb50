/*
 * Defines the dashboard widget model as a sealed hierarchy, and gives every type two matching
 * codecs. One is binary: it writes into a ByteArrayOutputStream and reads back from a ByteBuffer
 * with a ReadCursor. The other is Gson JSON. Each widget and each DeepLink variant begins its
 * binary form with an int tag taken from its class name, followed by its fields in declaration
 * order. Their JSON forms carry a "tag" string instead. Image and the nested enums have no tag and
 * are only read inside a parent. The companion readers at the bottom try each variant's reader in
 * turn, so the tag at the front selects the variant. In every type, the writer and the reader must
 * list the same fields in the same order.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import app.binary.bind
import app.binary.fail
import app.binary.fmap
import app.binary.intReader as readInt
import app.binary.firstOf as readOneOf
import app.binary.stringReader as readString
import app.binary.pureReader
import app.bytes.Writable
import app.bytes.andThen
import app.bytes.writeInt
import app.bytes.writeString
import app.json.reader.firstOf
import app.json.writer.JsonWritable
import app.json.writer.writeJsonInt
import app.json.writer.writeJsonString
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Every widget implements both Writable and JsonWritable, so it can be sent either way. Image and
 * DeepLink are nested here but do not extend Dashboard, so Dashboard.reader and
 * Dashboard.jsonReader never return them.
 */
sealed class Dashboard : Writable, JsonWritable {

    /**
     * Binary layout is the int tag, then the id string, then the Image fields. Image has no tag of
     * its own, so it is decoded purely by position after the id.
     */
    data class Banner(
        val id: String,
        val image: Image
    ) : Dashboard() {

        /**
         * The order of the andThen chain is the wire format. The reader below must consume the
         * same pieces in the same order, or every later field is read from the wrong offset.
         */
        override fun writer(): (ByteArrayOutputStream) -> Unit =
            writeInt(sealedId) andThen writeString(id) andThen image.writer()

        /**
         * Produces {"tag":"Banner","id":...,"image":{...}}. The "tag" value must stay equal to the
         * string that jsonReader compares against, or written JSON cannot be read back.
         */
        override fun writeJson(): JsonElement = JsonObject().apply {
            add("tag", writeJsonString("Banner"))
            add("id", writeJsonString(id))
            add("image", image.writeJson())
        }

        companion object {
            /**
             * String.hashCode of the fully qualified class name is the same on every run, so the
             * tag survives restarts. Renaming the class or moving its package changes the tag, and
             * binary data written before no longer matches this reader.
             */
            private val sealedId = Banner::class.java.name.hashCode()

            /**
             * readSealedId(sealedId) starts the chain. Each bind hands its decoded value to the
             * next step, and the steps are nested so that id is still in scope when fmap builds
             * the Banner from the decoded image.
             */
            val reader: (ByteBuffer, ReadCursor) -> Banner? = readSealedId(sealedId).bind {
                String.readString().bind { id ->
                    Image.reader.fmap { image -> Banner(id, image) }
                }
            }

            /**
             * Accepts only a JSON object whose "tag" equals the primitive "Banner". JsonPrimitive
             * compares by value, so a missing tag, a tag in another case, or a non-string tag all
             * give null.
             */
            val jsonReader: (JsonElement) -> Banner? = { json ->
                (json as? JsonObject)
                    ?.takeIf { it.get("tag") == JsonPrimitive("Banner") }
                    ?.let { obj ->
                        val id = (obj.get("id") as? JsonPrimitive)?.takeIf { it.isString }?.asString
                        // A missing "image" key short-circuits to null through ?.let. A present
                        // but malformed image makes Image.jsonReader return null. Either way no
                        // Banner is built.
                        val image = obj.get("image")?.let(Image.jsonReader)
                        // Every field is required and nothing is defaulted, so a single absent or
                        // wrongly typed field discards the whole widget.
                        if (id != null && image != null) Banner(id, image) else null
                    }
            }
        }
    }

    /**
     * Billboard extends Banner's layout with a trailing DeepLink. Unlike Image, the DeepLink
     * carries its own tag, because its variant has to be chosen when the data is read back.
     */
    data class Billboard(
        val id: String,
        val image: Image,
        val deepLink: DeepLink
    ) : Dashboard() {

        /**
         * Example: Billboard("b1", Image("u", 320, 180), DeepLink.Deal("d9")) writes Billboard's
         * tag, then "b1", "u", 320 and 180, then Deal's tag and "d9".
         */
        override fun writer(): (ByteArrayOutputStream) -> Unit =
            writeInt(sealedId) andThen writeString(id) andThen image.writer() andThen deepLink.writer()

        override fun writeJson(): JsonElement = JsonObject().apply {
            add("tag", writeJsonString("Billboard"))
            add("id", writeJsonString(id))
            add("image", image.writeJson())
            add("deepLink", deepLink.writeJson())
        }

        companion object {
            private val sealedId = Billboard::class.java.name.hashCode()

            /**
             * DeepLink.reader is the multi-variant reader in DeepLink's companion, so any of the
             * twelve link kinds may follow the image here.
             */
            val reader: (ByteBuffer, ReadCursor) -> Billboard? = readSealedId(sealedId).bind {
                String.readString().bind { id ->
                    Image.reader.bind { image ->
                        DeepLink.reader.fmap { deepLink -> Billboard(id, image, deepLink) }
                    }
                }
            }

            val jsonReader: (JsonElement) -> Billboard? = { json ->
                (json as? JsonObject)
                    ?.takeIf { it.get("tag") == JsonPrimitive("Billboard") }
                    ?.let { obj ->
                        val id = (obj.get("id") as? JsonPrimitive)?.takeIf { it.isString }?.asString
                        val image = obj.get("image")?.let(Image.jsonReader)
                        // DeepLink.jsonReader is a getter that calls firstOf each time it is read,
                        // so this line builds a new combined reader for every Billboard that is
                        // parsed.
                        val deepLink = obj.get("deepLink")?.let(DeepLink.jsonReader)
                        // All three values are checked together. A missing or unknown deepLink
                        // discards the billboard even when id and image are valid.
                        if (id != null && image != null && deepLink != null) Billboard(id, image, deepLink) else null
                    }
            }
        }
    }

    /**
     * FeatureBar carries only an id, so its binary form is the tag followed by one string.
     */
    data class FeatureBar(
        val id: String
    ) : Dashboard() {

        override fun writer(): (ByteArrayOutputStream) -> Unit =
            writeInt(sealedId) andThen writeString(id)

        override fun writeJson(): JsonElement = JsonObject().apply {
            add("tag", writeJsonString("FeatureBar"))
            add("id", writeJsonString(id))
        }

        companion object {
            /**
             * FeatureBar and Registration have identical payloads. In binary this name-hash tag is
             * the only thing that tells them apart; in JSON it is the "tag" string.
             */
            private val sealedId = FeatureBar::class.java.name.hashCode()

            val reader: (ByteBuffer, ReadCursor) -> FeatureBar? = readSealedId(sealedId).bind {
                String.readString().fmap { id -> FeatureBar(id) }
            }

            val jsonReader: (JsonElement) -> FeatureBar? = { json ->
                (json as? JsonObject)
                    ?.takeIf { it.get("tag") == JsonPrimitive("FeatureBar") }
                    ?.let { obj ->
                        val id = (obj.get("id") as? JsonPrimitive)?.takeIf { it.isString }?.asString
                        if (id != null) FeatureBar(id) else null
                    }
            }
        }
    }

    data class Salutation(
        val id: String,
        val form: Form
    ) : Dashboard() {

        /**
         * Form is encoded by its ordinal in binary and by its constant name in JSON. With a single
         * constant, 0 is the only binary value that decodes.
         */
        enum class Form : Writable, JsonWritable {

            SimpleGreeting {
                override fun writeJson(): JsonElement = JsonPrimitive("SimpleGreeting")
            };

            /**
             * Writing the ordinal ties the binary value to declaration order. Inserting a constant
             * before an existing one shifts every later ordinal and changes how stored values
             * decode.
             */
            override fun writer(): (ByteArrayOutputStream) -> Unit = writeInt(ordinal)

            companion object {
                // getOrNull turns an out-of-range index into null, so a stored 1 or -1 takes the
                // fail() branch instead of throwing. A valid index is turned into a reader with
                // pureReader that yields that constant.
                val reader: (ByteBuffer, ReadCursor) -> Form? = Int.readInt().bind { index ->
                    values().getOrNull(index)?.let { it.pureReader() } ?: fail()
                }

                // Compares the input with each constant's own writeJson output, so decoding stays
                // in step with writeJson. The bare string "SimpleGreeting" matches; an object or
                // any other string gives null.
                val jsonReader: (JsonElement) -> Form? = { json ->
                    values().firstOrNull { it.writeJson() == json }
                }
            }
        }

        override fun writer(): (ByteArrayOutputStream) -> Unit =
            writeInt(sealedId) andThen writeString(id) andThen form.writer()

        override fun writeJson(): JsonElement = JsonObject().apply {
            add("tag", writeJsonString("Salutation"))
            add("id", writeJsonString(id))
            add("form", form.writeJson())
        }

        companion object {
            private val sealedId = Salutation::class.java.name.hashCode()

            val reader: (ByteBuffer, ReadCursor) -> Salutation? = readSealedId(sealedId).bind {
                String.readString().bind { id ->
                    Form.reader.fmap { form -> Salutation(id, form) }
                }
            }

            val jsonReader: (JsonElement) -> Salutation? = { json ->
                (json as? JsonObject)
                    ?.takeIf { it.get("tag") == JsonPrimitive("Salutation") }
                    ?.let { obj ->
                        val id = (obj.get("id") as? JsonPrimitive)?.takeIf { it.isString }?.asString
                        // Form.jsonReader receives the raw "form" element, which must be the bare
                        // string rather than an object with a tag.
                        val form = obj.get("form")?.let(Form.jsonReader)
                        if (id != null && form != null) Salutation(id, form) else null
                    }
            }
        }
    }

    data class Registration(
        val id: String
    ) : Dashboard() {

        override fun writer(): (ByteArrayOutputStream) -> Unit =
            writeInt(sealedId) andThen writeString(id)

        override fun writeJson(): JsonElement = JsonObject().apply {
            add("tag", writeJsonString("Registration"))
            add("id", writeJsonString(id))
        }

        companion object {
            /**
             * Same tag scheme as the other widgets. Registration's binary payload is identical to
             * FeatureBar's, so only this tag separates the two.
             */
            private val sealedId = Registration::class.java.name.hashCode()

            val reader: (ByteBuffer, ReadCursor) -> Registration? = readSealedId(sealedId).bind {
                String.readString().fmap { id -> Registration(id) }
            }

            val jsonReader: (JsonElement) -> Registration? = { json ->
                (json as? JsonObject)
                    ?.takeIf { it.get("tag") == JsonPrimitive("Registration") }
                    ?.let { obj ->
                        val id = (obj.get("id") as? JsonPrimitive)?.takeIf { it.isString }?.asString
                        if (id != null) Registration(id) else null
                    }
            }
        }
    }

    /**
     * Binary order is tag, id, type ordinal, rewardId. The int sits between the two strings, so
     * the writer and the reader must both keep it in that position.
     */
    data class RewardStatus(
        val id: String,
        val type: Type,
        val rewardId: String
    ) : Dashboard() {

        enum class Type : Writable, JsonWritable {

            Progress {
                override fun writeJson(): JsonElement = JsonPrimitive("Progress")
            },
            Total {
                override fun writeJson(): JsonElement = JsonPrimitive("Total")
            };

            /**
             * Example: Progress writes 0 and Total writes 1. A stored 2 has no constant, so
             * Type.reader reaches fail().
             */
            override fun writer(): (ByteArrayOutputStream) -> Unit = writeInt(ordinal)

            companion object {
                val reader: (ByteBuffer, ReadCursor) -> Type? = Int.readInt().bind { index ->
                    values().getOrNull(index)?.let { it.pureReader() } ?: fail()
                }

                val jsonReader: (JsonElement) -> Type? = { json ->
                    values().firstOrNull { it.writeJson() == json }
                }
            }
        }

        override fun writer(): (ByteArrayOutputStream) -> Unit =
            writeInt(sealedId) andThen writeString(id) andThen type.writer() andThen writeString(rewardId)

        override fun writeJson(): JsonElement = JsonObject().apply {
            add("tag", writeJsonString("RewardStatus"))
            add("id", writeJsonString(id))
            add("type", type.writeJson())
            add("rewardId", writeJsonString(rewardId))
        }

        companion object {
            private val sealedId = RewardStatus::class.java.name.hashCode()

            /**
             * The four steps are nested so that id and type are still in scope when the last
             * string read builds the RewardStatus.
             */
            val reader: (ByteBuffer, ReadCursor) -> RewardStatus? = readSealedId(sealedId).bind {
                String.readString().bind { id ->
                    Type.reader.bind { type ->
                        String.readString().fmap { rewardId -> RewardStatus(id, type, rewardId) }
                    }
                }
            }

            val jsonReader: (JsonElement) -> RewardStatus? = { json ->
                (json as? JsonObject)
                    ?.takeIf { it.get("tag") == JsonPrimitive("RewardStatus") }
                    ?.let { obj ->
                        val id = (obj.get("id") as? JsonPrimitive)?.takeIf { it.isString }?.asString
                        val type = obj.get("type")?.let(Type.jsonReader)
                        // rewardId gets the same string-only check as id. A numeric rewardId such
                        // as 42 fails isString and discards the widget.
                        val rewardId = (obj.get("rewardId") as? JsonPrimitive)?.takeIf { it.isString }?.asString
                        if (id != null && type != null && rewardId != null) RewardStatus(id, type, rewardId) else null
                    }
            }
        }
    }

    data class Carousel(
        val id: String,
        val content: Content
    ) : Dashboard() {

        /**
         * Content builds its JSON with writeJsonString, whereas the other enums construct
         * JsonPrimitive directly. Its jsonReader compares against whatever writeJson returns, so
         * decoding matches as long as both use this same call.
         */
        enum class Content : Writable, JsonWritable {

            FeaturedDeals {
                override fun writeJson(): JsonElement = writeJsonString("FeaturedDeals")
            };

            override fun writer(): (ByteArrayOutputStream) -> Unit = writeInt(ordinal)

            companion object {
                // Same ordinal scheme as Form: FeaturedDeals is 0 and any other index fails.
                val reader: (ByteBuffer, ReadCursor) -> Content? = Int.readInt().bind { index ->
                    values().getOrNull(index)?.let { it.pureReader() } ?: fail()
                }

                val jsonReader: (JsonElement) -> Content? = { json ->
                    values().firstOrNull { it.writeJson() == json }
                }
            }
        }

        override fun writer(): (ByteArrayOutputStream) -> Unit =
            writeInt(sealedId) andThen writeString(id) andThen content.writer()

        override fun writeJson(): JsonElement = JsonObject().apply {
            add("tag", writeJsonString("Carousel"))
            add("id", writeJsonString(id))
            add("content", content.writeJson())
        }

        companion object {
            private val sealedId = Carousel::class.java.name.hashCode()

            val reader: (ByteBuffer, ReadCursor) -> Carousel? = readSealedId(sealedId).bind {
                String.readString().bind { id ->
                    Content.reader.fmap { content -> Carousel(id, content) }
                }
            }

            val jsonReader: (JsonElement) -> Carousel? = { json ->
                (json as? JsonObject)
                    ?.takeIf { it.get("tag") == JsonPrimitive("Carousel") }
                    ?.let { obj ->
                        val id = (obj.get("id") as? JsonPrimitive)?.takeIf { it.isString }?.asString
                        // A missing "content" key or an unknown content name both leave content
                        // null, and the Carousel is dropped.
                        val content = obj.get("content")?.let(Content.jsonReader)
                        if (id != null && content != null) Carousel(id, content) else null
                    }
            }
        }
    }

    /**
     * Image is a plain value rather than a Dashboard variant. It has no tag in either format and
     * is only read where a parent reader expects it.
     */
    data class Image(
        val url: String,
        val width: Int,
        val height: Int
    ) : Writable, JsonWritable {

        /**
         * Example: Image("u", 320, 180) writes the string "u", then 320, then 180. Because width
         * and height are both ints, reading them in swapped order would raise no error and would
         * silently exchange the values.
         */
        override fun writer(): (ByteArrayOutputStream) -> Unit =
            writeString(url) andThen writeInt(width) andThen writeInt(height)

        override fun writeJson(): JsonElement = JsonObject().apply {
            add("url", writeJsonString(url))
            add("width", writeJsonInt(width))
            add("height", writeJsonInt(height))
        }

        companion object {
            val reader: (ByteBuffer, ReadCursor) -> Image? = String.readString().bind { url ->
                Int.readInt().bind { width ->
                    Int.readInt().fmap { height -> Image(url, width, height) }
                }
            }

            /**
             * No "tag" is checked, so any object with a string url and numeric width and height is
             * accepted. Extra keys are ignored.
             */
            val jsonReader: (JsonElement) -> Image? = { json ->
                (json as? JsonObject)?.let { obj ->
                    val url = (obj.get("url") as? JsonPrimitive)?.takeIf { it.isString }?.asString
                    // isNumber rejects a width sent as the string "320". asInt then narrows the
                    // number to an Int, so a fractional width such as 320.5 is accepted rather
                    // than rejected.
                    val width = (obj.get("width") as? JsonPrimitive)?.takeIf { it.isNumber }?.asInt
                    val height = (obj.get("height") as? JsonPrimitive)?.takeIf { it.isNumber }?.asInt
                    if (url != null && width != null && height != null) Image(url, width, height) else null
                }
            }
        }
    }

    /**
     * DeepLink variants come in two shapes. Objects carry no payload, and their binary form is
     * just the tag. Data classes carry one value after the tag.
     */
    sealed class DeepLink : Writable, JsonWritable {

        object None : DeepLink() {
            /**
             * Class.getName on a nested class includes the outer class names, so moving None out
             * of DeepLink or Dashboard also changes this tag.
             */
            private val sealedId = None::class.java.name.hashCode()

            /**
             * Declared with get(), so every access builds a new lambda. It checks only the tag and
             * ignores any other keys.
             */
            val jsonReader: (JsonElement) -> None?
                get() = { json ->
                    if ((json as? JsonObject)?.get("tag") == JsonPrimitive("None")) None else null
                }

            /**
             * Only the tag is read; fmap maps a successful tag read to the single None instance.
             */
            val reader: (ByteBuffer, ReadCursor) -> None?
                get() = readSealedId(sealedId).fmap { None }

            override fun writer(): (ByteArrayOutputStream) -> Unit =
                writeInt(sealedId)

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", writeJsonString("None"))
            }
        }

        data class Deal(
            val id: String
        ) : DeepLink() {

            override fun writer(): (ByteArrayOutputStream) -> Unit =
                writeInt(sealedId) andThen writeString(id)

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", writeJsonString("Deal"))
                add("id", writeJsonString(id))
            }

            /**
             * Prints the simple name and the id only, for example Deal(id=d9).
             */
            override fun toString(): String =
                "Deal(id=$id)"

            companion object {
                private val sealedId = Deal::class.java.name.hashCode()

                val reader: (ByteBuffer, ReadCursor) -> Deal? = readSealedId(sealedId).bind {
                    String.readString().fmap { id -> Deal(id) }
                }

                val jsonReader: (JsonElement) -> Deal? = { json ->
                    (json as? JsonObject)
                        ?.takeIf { it.get("tag") == JsonPrimitive("Deal") }
                        ?.let { obj ->
                            val id = (obj.get("id") as? JsonPrimitive)?.takeIf { it.isString }?.asString
                            if (id != null) Deal(id) else null
                        }
                }
            }
        }

        data class Reward(
            val id: String
        ) : DeepLink() {

            override fun writer(): (ByteArrayOutputStream) -> Unit =
                writeInt(sealedId) andThen writeString(id)

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", writeJsonString("Reward"))
                add("id", writeJsonString(id))
            }

            override fun toString(): String =
                "Reward(id=$id)"

            companion object {
                /**
                 * Deal, Reward, CatalogReward and Place share the same tag-plus-id-string layout.
                 * In binary each is told apart by its name-hash tag alone.
                 */
                private val sealedId = Reward::class.java.name.hashCode()

                val reader: (ByteBuffer, ReadCursor) -> Reward? = readSealedId(sealedId).bind {
                    String.readString().fmap { id -> Reward(id) }
                }

                val jsonReader: (JsonElement) -> Reward? = { json ->
                    (json as? JsonObject)
                        ?.takeIf { it.get("tag") == JsonPrimitive("Reward") }
                        ?.let { obj ->
                            val id = (obj.get("id") as? JsonPrimitive)?.takeIf { it.isString }?.asString
                            if (id != null) Reward(id) else null
                        }
                }
            }
        }

        data class CatalogReward(
            val id: String
        ) : DeepLink() {

            override fun writer(): (ByteArrayOutputStream) -> Unit =
                writeInt(sealedId) andThen writeString(id)

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", writeJsonString("CatalogReward"))
                add("id", writeJsonString(id))
            }

            override fun toString(): String =
                "CatalogReward(id=$id)"

            companion object {
                private val sealedId = CatalogReward::class.java.name.hashCode()

                val reader: (ByteBuffer, ReadCursor) -> CatalogReward? = readSealedId(sealedId).bind {
                    String.readString().fmap { id -> CatalogReward(id) }
                }

                /**
                 * The tag string must match exactly, so {"tag":"Reward","id":"r1"} is rejected
                 * here and is left for Reward.jsonReader.
                 */
                val jsonReader: (JsonElement) -> CatalogReward? = { json ->
                    (json as? JsonObject)
                        ?.takeIf { it.get("tag") == JsonPrimitive("CatalogReward") }
                        ?.let { obj ->
                            val id = (obj.get("id") as? JsonPrimitive)?.takeIf { it.isString }?.asString
                            if (id != null) CatalogReward(id) else null
                        }
                }
            }
        }

        data class Place(
            val id: String
        ) : DeepLink() {

            override fun writer(): (ByteArrayOutputStream) -> Unit =
                writeInt(sealedId) andThen writeString(id)

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", writeJsonString("Place"))
                add("id", writeJsonString(id))
            }

            override fun toString(): String =
                "Place(id=$id)"

            companion object {
                private val sealedId = Place::class.java.name.hashCode()

                val reader: (ByteBuffer, ReadCursor) -> Place? = readSealedId(sealedId).bind {
                    String.readString().fmap { id -> Place(id) }
                }

                val jsonReader: (JsonElement) -> Place? = { json ->
                    (json as? JsonObject)
                        ?.takeIf { it.get("tag") == JsonPrimitive("Place") }
                        ?.let { obj ->
                            val id = (obj.get("id") as? JsonPrimitive)?.takeIf { it.isString }?.asString
                            if (id != null) Place(id) else null
                        }
                }
            }
        }

        /**
         * Web stores its payload under "url" rather than "id" in JSON. Its binary layout is the
         * same tag plus one string as the id-carrying links.
         */
        data class Web(
            val url: String
        ) : DeepLink() {

            override fun writer(): (ByteArrayOutputStream) -> Unit =
                writeInt(sealedId) andThen writeString(url)

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", writeJsonString("Web"))
                add("url", writeJsonString(url))
            }

            override fun toString(): String =
                "Web(url=$url)"

            companion object {
                private val sealedId = Web::class.java.name.hashCode()

                val reader: (ByteBuffer, ReadCursor) -> Web? = readSealedId(sealedId).bind {
                    String.readString().fmap { url -> Web(url) }
                }

                val jsonReader: (JsonElement) -> Web? = { json ->
                    (json as? JsonObject)
                        ?.takeIf { it.get("tag") == JsonPrimitive("Web") }
                        ?.let { obj ->
                            val url = (obj.get("url") as? JsonPrimitive)?.takeIf { it.isString }?.asString
                            if (url != null) Web(url) else null
                        }
                }
            }
        }

        /**
         * Profile, MobilePay, CheckIn, MobileID and CardsList follow None's pattern. Each writes
         * only its tag, and JSON {"tag":"Profile"} decodes to this instance.
         */
        object Profile : DeepLink() {
            private val sealedId = Profile::class.java.name.hashCode()

            val jsonReader: (JsonElement) -> Profile?
                get() = { json ->
                    if ((json as? JsonObject)?.get("tag") == JsonPrimitive("Profile")) Profile else null
                }

            val reader: (ByteBuffer, ReadCursor) -> Profile?
                get() = readSealedId(sealedId).fmap { Profile }

            override fun writer(): (ByteArrayOutputStream) -> Unit =
                writeInt(sealedId)

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", writeJsonString("Profile"))
            }
        }

        object MobilePay : DeepLink() {
            private val sealedId = MobilePay::class.java.name.hashCode()

            val jsonReader: (JsonElement) -> MobilePay?
                get() = { json ->
                    if ((json as? JsonObject)?.get("tag") == JsonPrimitive("MobilePay")) MobilePay else null
                }

            val reader: (ByteBuffer, ReadCursor) -> MobilePay?
                get() = readSealedId(sealedId).fmap { MobilePay }

            override fun writer(): (ByteArrayOutputStream) -> Unit =
                writeInt(sealedId)

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", writeJsonString("MobilePay"))
            }
        }

        object CheckIn : DeepLink() {
            private val sealedId = CheckIn::class.java.name.hashCode()

            val jsonReader: (JsonElement) -> CheckIn?
                get() = { json ->
                    if ((json as? JsonObject)?.get("tag") == JsonPrimitive("CheckIn")) CheckIn else null
                }

            val reader: (ByteBuffer, ReadCursor) -> CheckIn?
                get() = readSealedId(sealedId).fmap { CheckIn }

            override fun writer(): (ByteArrayOutputStream) -> Unit =
                writeInt(sealedId)

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", writeJsonString("CheckIn"))
            }
        }

        object MobileID : DeepLink() {
            private val sealedId = MobileID::class.java.name.hashCode()

            val jsonReader: (JsonElement) -> MobileID?
                get() = { json ->
                    if ((json as? JsonObject)?.get("tag") == JsonPrimitive("MobileID")) MobileID else null
                }

            val reader: (ByteBuffer, ReadCursor) -> MobileID?
                get() = readSealedId(sealedId).fmap { MobileID }

            override fun writer(): (ByteArrayOutputStream) -> Unit =
                writeInt(sealedId)

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", writeJsonString("MobileID"))
            }
        }

        /**
         * Card's payload is a CardType enum, so its binary form is the tag followed by an ordinal
         * int rather than a string.
         */
        data class Card(
            val cardType: CardType
        ) : DeepLink() {

            override fun writer(): (ByteArrayOutputStream) -> Unit =
                writeInt(sealedId) andThen cardType.writer()

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", writeJsonString("Card"))
                // The JSON key is "type" even though the property is cardType, and jsonReader
                // reads the same key. For example, {"tag":"Card","type":"RewardsTag"} decodes to
                // Card(RewardsTag).
                add("type", cardType.writeJson())
            }

            override fun toString(): String =
                "Card(cardType=$cardType)"

            companion object {
                private val sealedId = Card::class.java.name.hashCode()

                val reader: (ByteBuffer, ReadCursor) -> Card? = readSealedId(sealedId).bind {
                    CardType.reader.fmap { cardType -> Card(cardType) }
                }

                val jsonReader: (JsonElement) -> Card? = { json ->
                    (json as? JsonObject)
                        ?.takeIf { it.get("tag") == JsonPrimitive("Card") }
                        ?.let { obj ->
                            val cardType = obj.get("type")?.let(CardType.jsonReader)
                            if (cardType != null) Card(cardType) else null
                        }
                }
            }
        }

        /**
         * CardType is not a DeepLink and carries no tag; it is only ever read inside Card.
         */
        enum class CardType : Writable, JsonWritable {

            ZiplinePaymentCard {
                override fun writeJson(): JsonElement = JsonPrimitive("ZiplinePaymentCard")
            },
            RewardsCard {
                override fun writeJson(): JsonElement = JsonPrimitive("RewardsCard")
            },
            RewardsTag {
                override fun writeJson(): JsonElement = JsonPrimitive("RewardsTag")
            };

            /**
             * Ordinals are ZiplinePaymentCard 0, RewardsCard 1 and RewardsTag 2. Adding a constant
             * at the end keeps these values stable; reordering the constants does not.
             */
            override fun writer(): (ByteArrayOutputStream) -> Unit = writeInt(ordinal)

            companion object {
                val reader: (ByteBuffer, ReadCursor) -> CardType? = Int.readInt().bind { index ->
                    values().getOrNull(index)?.let { it.pureReader() } ?: fail()
                }

                // Matches the bare names written by writeJson. An object, or a name in another
                // case, yields null, and that null discards the enclosing Card.
                val jsonReader: (JsonElement) -> CardType? = { json ->
                    values().firstOrNull { it.writeJson() == json }
                }
            }
        }

        object CardsList : DeepLink() {
            private val sealedId = CardsList::class.java.name.hashCode()

            val jsonReader: (JsonElement) -> CardsList?
                get() = { json ->
                    if ((json as? JsonObject)?.get("tag") == JsonPrimitive("CardsList")) CardsList else null
                }

            val reader: (ByteBuffer, ReadCursor) -> CardsList?
                get() = readSealedId(sealedId).fmap { CardsList }

            override fun writer(): (ByteArrayOutputStream) -> Unit =
                writeInt(sealedId)

            override fun writeJson(): JsonElement = JsonObject().apply {
                add("tag", writeJsonString("CardsList"))
            }
        }

        companion object {
            /**
             * Each variant reader begins with readSealedId for its own tag, so this list must name
             * every variant. A variant left out could still be written, but it would never be read
             * back.
             */
            val reader: (ByteBuffer, ReadCursor) -> DeepLink? = readOneOf(
                None.reader,
                Deal.reader,
                Reward.reader,
                CatalogReward.reader,
                Place.reader,
                Web.reader,
                Profile.reader,
                MobilePay.reader,
                CheckIn.reader,
                MobileID.reader,
                Card.reader,
                CardsList.reader
            )

            /**
             * Unlike reader above, this is a getter. Each access calls firstOf again and also
             * fetches a fresh lambda from every object's own getter.
             */
            val jsonReader: (JsonElement) -> DeepLink?
                get() = firstOf(
                    None.jsonReader,
                    Deal.jsonReader,
                    Reward.jsonReader,
                    CatalogReward.jsonReader,
                    Place.jsonReader,
                    Web.jsonReader,
                    Profile.jsonReader,
                    MobilePay.jsonReader,
                    CheckIn.jsonReader,
                    MobileID.jsonReader,
                    Card.jsonReader,
                    CardsList.jsonReader
                )
        }
    }

    companion object {
        // Each widget's reader is tried in turn until one accepts the input.
        val reader: (ByteBuffer, ReadCursor) -> Dashboard? = readOneOf(
            Banner.reader,
            Billboard.reader,
            FeatureBar.reader,
            Salutation.reader,
            Registration.reader,
            RewardStatus.reader,
            Carousel.reader
        )

        /**
         * JSON dispatch mirrors the binary one, with each jsonReader checking its own "tag"
         * string. For example, {"tag":"FeatureBar","id":"f1"} fails the Banner and Billboard
         * checks and is decoded by FeatureBar.jsonReader.
         */
        val jsonReader: (JsonElement) -> Dashboard? = firstOf(
            Banner.jsonReader,
            Billboard.jsonReader,
            FeatureBar.jsonReader,
            Salutation.jsonReader,
            Registration.jsonReader,
            RewardStatus.jsonReader,
            Carousel.jsonReader
        )
    }
}
