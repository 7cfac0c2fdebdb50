/*
 * Lists deal categories as bare constants with no attached values, so each is identified only by
 * its name or ordinal; renaming or reordering entries changes those identities for any code that
 * stores or compares them.
 */
package com.evrovia.allpointsrewards.model.v2Service

/**
 * Categories of deal options which may be available in the app.
 */
enum class DealCategory {
    ALLDEALS,
    ALLLOCALDEALS,
    APPARELACCESSORIES,
    ARTSENTERTAINMENT,
    ATTRACTIONSEVENTS,
    AUTO,
    BEERWINESPIRITSALCOHOL,
    BOOKSMUSIC,
    DATINGNIGHTLIFE,
    ELECTRONICSGAMING,
    FINANCIAL,
    GAS,
    GOURMETSPECIALTYFOODS,
    GROCERIES,
    HEALTHBEAUTY,
    HOMEGARDEN,
    KIDSFAMILY,
    LOTTERY,
    MEDICAL,
    PAYATPUMP,
    PETSANIMALS,
    PROFESSIONALSERVICES,
    RESTAURANTSBARS,
    RETAILSERVICES,
    SHOPPING,
    SNACKSBEVERAGES,
    SPORTSRECREATION,
    TAPBEACONOFFER,
    TOBACCO,
    TRAVEL,
}
