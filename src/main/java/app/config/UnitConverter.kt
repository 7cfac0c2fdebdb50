package app.config

object UnitConverter {
    /**
     * Convert meters to miles
     */
    fun metersToMiles(meters: Double): Double {
        // Multiplying is the inverse of milesToMeters; 1609.344 meters gives about 1.0 mile.
        return meters * 0.000621371192
    }

    /**
     * Convert miles to meters
     */
    fun milesToMeters(miles: Double): Double {
        return 1609.344 * miles
    }
}
