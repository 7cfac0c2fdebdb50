package com.evrovia.allpointsrewards.view

import android.os.Parcel
import android.os.Parcelable

/**
 * Push [d] to the current parcel.
 *
 * @param d [Double]?
 */
fun Parcel.encodeDouble(d: Double?) {
    writeValue(d)
}

/**
 * Get a [Double]? value from the parcel.
 *
 * @return [Double]?
 */
fun Parcel.decodeDouble(): Double? {
    return readValue(Double::class.java.classLoader) as Double?
}

/**
 * Get an [Int]? value from the parcel.
 *
 * @return [Int]?
 */
fun Parcel.decodeInt(): Int? {
    return readValue(Int::class.java.classLoader) as Int?
}

/**
 * Push [b] to the current parcel.
 *
 * @param b [Boolean]?
 */
fun Parcel.encodeBoolean(b: Boolean?) {
    writeValue(b)
}

/**
 * Push [integer] to the current parcel.
 *
 * @param integer [Int]?
 */
fun Parcel.encodeInt(integer: Int?) {
    writeValue(integer)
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
 * Get a [Boolean]? value from the parcel.
 *
 * @return [Boolean]?
 */
fun Parcel.decodeBoolean(): Boolean? {
    return readValue(Boolean::class.java.classLoader) as Boolean?
}

/**
 * Encode an array of values into the current parcel.
 *
 * @param values The values to encode; may be null.
 */
fun <T> Parcel.encodeValueArray(values: Array<T?>?) {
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
fun <T : Parcelable?> Parcel.encodeTypedArray(parcelables: Array<T>?, flags: Int = 0) {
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
fun <T : Parcelable?> Parcel.decodeTypedArray(c: Parcelable.Creator<T>): Array<T>? {
    // Expects the length-prefixed layout written by encodeTypedArray; a negative length gives
    // null.
    val length = readInt()

    return if (length >= 0) {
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

/**
 * Get an array of values written by [encodeValueArray] from the current parcel.
 *
 * @return The values, or null if the array was written as null.
 */
inline fun <reified T> Parcel.readNullableArray(): Array<T?>? {
    // A negative length marks a null array.
    val length = readInt()

    return if (length >= 0) Array(length) { readValue(T::class.java.classLoader) as T? } else null
}
