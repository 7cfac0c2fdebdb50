/*
 * Helpers around the Zipline model for formatting text and money, parsing dates, and caching
 * sessions and stores in the app database. The save helpers return Completables that do nothing
 * until subscribed and then run on the IO scheduler, whereas the store lookup blocks its caller.
 */
@file:JvmName("ZiplineServiceKt")

package com.evrovia.allpointsrewards.model

import com.evrovia.allpointsrewards.model.database.ZiplineInstance
import com.evrovia.allpointsrewards.model.database.ZiplineStore
import com.evrovia.allpointsrewards.view.currentLocale
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale

/**
 * Lowercases each run of letters, digits or underscores and capitalises its first character, so
 * "O'BRIEN ST" becomes "O'Brien St", because the apostrophe splits the runs.
 */
fun titleCaseEachWord(text: String): String = Regex("\\w+").replace(text) {
    it.groupValues[0].toLowerCase().capitalize()
}

/**
 * Uses the device's default time zone. Text that lacks the .SSS milliseconds, or cannot be parsed
 * at all, is logged and gives null.
 */
fun parseZiplineDateTimeFormat(dateString: String): Date? {
    return try {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).parse(dateString)
    } catch (e: Throwable) {
        logError(e)
        null
    }
}

/**
 * The locale sets the separators and symbol placement. currencyType must be an ISO 4217 code, or
 * Currency.getInstance throws. For example, 12.5 with USD in a US locale gives $12.50.
 */
fun formatMoney(value: Double, currencyType: String): String {
    val formatter = NumberFormat.getCurrencyInstance(AllPointRewardsApplication.instance.currentLocale())
    formatter.currency = Currency.getInstance(currencyType)
    return formatter.format(value)
}

val Store.posName: Pos?
    get() = Pos.byType(this.PosType)

fun getZiplineInstances(): Single<List<ZiplineInstance>> {
    return AllPointRewardsApplication.instance.persistentDatabase.ziplineInstanceDao().getAll()
}

/**
 * Blocks the calling thread until the lookup ends on the IO scheduler; any error becomes null and
 * is not logged.
 */
fun getZiplineStore(storeId: Int): ZiplineStore? {
    return try {
        AllPointRewardsApplication.instance.persistentDatabase.ziplineStoreDao().getStore(storeId)
                .subscribeOn(Schedulers.io())
                .blockingGet()
    } catch (e: Throwable) {
        null
    }
}

fun saveZiplineInstance(sessionId: String, token: String): Completable {
    return Completable.fromAction {
        AllPointRewardsApplication.instance.persistentDatabase.ziplineInstanceDao().insertZiplineInstance(ZiplineInstance(sessionId, token))
    }
        // Room refuses the main thread, where the pay screens' replies arrive.
        .subscribeOn(Schedulers.io())
}

fun saveZiplineStores(stores: List<Store>): Completable {
    // The mapping runs as soon as this is called, while the insert waits for a subscriber. The
    // empty constructor values are overwritten, and the address becomes the street, a line break,
    // then "City, State Zip".
    val ziplineStores = stores.map {
        ZiplineStore(name = "", address = "").apply {
            id = it.StoreID.toInt()
            name = it.StoreName
            address = "${it.Street}\n${it.City}, ${it.State} ${it.Zip}"
        }
    }
    return Completable.fromAction {
        AllPointRewardsApplication.instance.persistentDatabase.ziplineStoreDao().insertZiplineStores(ziplineStores)
    }
        // Room refuses the main thread, where the pay screens' replies arrive.
        .subscribeOn(Schedulers.io())
}
