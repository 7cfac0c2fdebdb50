/*
 * Runs on every request of the client it is added to. It gathers default headers in a map, adds
 * the optional ones, and copies onto a rebuilt request only the names the request lacks. It then
 * passes that request down the chain.
 */
package com.evrovia.allpointsrewards.modules

import com.evrovia.allpointsrewards.view.currentLocale
import com.evrovia.allpointsrewards.view.deviceId
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginId
import com.evrovia.allpointsrewards.view.retailerValue
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds to every request what the calls without their own parameters rely on: the app's retailer,
 * the device, the platform, the locale and, when signed in, the login id (X-LoginId, which the
 * claim calls also send themselves). A header a call sets itself is left as it is.
 */
object RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // All values are read again on each request; nothing is cached in this object.
        val app = AllPointRewardsApplication.instance
        val request = chain.request()
        val builder = request.newBuilder()
        val headers = mutableMapOf(
            "X-RetailerId" to app.retailerValue(),
            "X-DeviceId" to app.deviceId(),
            "X-Platform" to "Android"
        )
        // A null locale adds no Accept-Language. Otherwise toLanguageTag gives a BCP 47 tag, e.g.
        // "fr-CA" for French in Canada.
        app.currentLocale()?.toLanguageTag()?.let { headers["Accept-Language"] = it }
        // A null current login, or a null value, leaves X-LoginId out.
        LoginId.current()?.value?.let { headers["X-LoginId"] = it }
        // builder.header would replace an existing value, so the null check on the original
        // request is what keeps a call's own value.
        headers.forEach { (name, value) -> if (request.header(name) == null) builder.header(name, value) }
        return chain.proceed(builder.build())
    }
}
