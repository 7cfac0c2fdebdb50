package com.evrovia.allpointsrewards.view

import android.os.Parcel
import android.os.Parcelable

object ParcelUtils {
    /**
     * Push [d] to the current parcel.
     *
     * @param d [Double]?
     */
    fun encodeDouble(dest: Parcel, d: Double?) = with(dest) {
        writeValue(d)
    }

    /**
     * Get a [Double]? value from the parcel.
     *
     * @return [Double]?
     */
    fun decodeDouble(source: Parcel): Double? {
        return source.readValue(Double::class.java.classLoader) as Double?
    }

    /**
     * Get an [Int]? value from the parcel.
     *
     * @return [Int]?
     */
    fun decodeInt(source: Parcel): Int? {
        return source.readValue(Int::class.java.classLoader) as Int?
    }

    /**
     * Push [b] to the current parcel.
     *
     * @param b [Boolean]?
     */
    fun encodeBoolean(dest: Parcel, b: Boolean?) = with(dest) {
        writeValue(b)
    }

    /**
     * Push [integer] to the current parcel.
     *
     * @param integer [Int]?
     */
    fun encodeInt(dest: Parcel, integer: Int?) = with(dest) {
        writeValue(integer)
    }

    /**
     * Get a [Boolean]? value from the parcel.
     *
     * @return [Boolean]?
     */
    fun decodeBoolean(source: Parcel): Boolean? {
        return source.readValue(Boolean::class.java.classLoader) as Boolean?
    }

    /**
     * Encode an array of values into the current parcel.
     *
     * @param values The values to encode; may be null.
     */
    fun <T> encodeValueArray(dest: Parcel, values: Array<T?>?): Unit = with(dest) {
        // -1 marks a null array, so that decoding can tell null from empty.
        writeInt(values?.size ?: -1)

        values?.forEach {
            writeValue(it)
        }
    }

    /**
     * Encode an array of values into the current parcel.
     *
     * @param parcelables The values to encode; may be null.
     * @param flags Additional flags about how the object should be written. May be 0 or [Parcelable.PARCELABLE_WRITE_RETURN_VALUE].
     */
    fun <T : Parcelable?> encodeTypedArray(dest: Parcel, parcelables: Array<T>?, flags: Int = 0): Unit = with(dest) {
        writeInt(parcelables?.size ?: -1)

        parcelables?.forEach {
            // A 0/1 marker before each element lets null entries survive; decodeTypedArray reads the
            // same layout.
            writeInt(if (it == null) 0 else 1)
            it?.writeToParcel(this, flags)
        }
    }

    /**
     * Get array of [T] from the current parcel, created with [c].
     *
     * @param c Creator of [T].
     * @return Array of items created by [c], or null if none was written.
     */
    fun <T : Parcelable?> decodeTypedArray(source: Parcel, c: Parcelable.Creator<T>): Array<T>? = with(source) {
        // Expects the length-prefixed layout written by encodeTypedArray; a negative length gives
        // null.
        val length = readInt()

        if (length >= 0) {
            val result = c.newArray(length)
            for (i in 0 until length) {
                if (readInt() != 0) result[i] = c.createFromParcel(this)
                else result[i] = null
            }
            result
        } else {
            null
        }
    }
}

/**
 * Push [parcelable] to the current parcel.
 *
 * @param parcelable [Parcelable]?
 */
fun Parcel.encodeParcelable(parcelable: Parcelable?) {
    // The class name is written too, so reading it back needs the matching class loader.
    writeParcelable(parcelable, 0)
}

/**
 * Get an array of values written by [ParcelUtils.encodeValueArray] from the current parcel.
 *
 * @return The values, or null if the array was written as null.
 */
inline fun <reified T> Parcel.readNullableArray(): Array<T?>? {
    // A negative length marks a null array.
    val length = readInt()

    return if (length >= 0) Array(length) { readValue(T::class.java.classLoader) as T? } else null
}
