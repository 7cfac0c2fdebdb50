package app.config

object ServiceConfig {
    /**
     * Mutable: changes made after SearchPlacesEndpoint is first touched do not reach
     * searchPlacesUrl.
     */
    var baseUrl = "https://ws.qa-2.service.example/"

    object SearchPlacesEndpoint {
        // Built once from the base URL at the time this object is initialized
        val searchPlacesUrl: String = ServiceConfig.baseUrl + "PlacesService.svc/SearchPlaces"
    }
}
