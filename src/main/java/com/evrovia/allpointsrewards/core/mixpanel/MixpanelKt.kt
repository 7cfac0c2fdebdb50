/*
 * Gets the Mixpanel client for the project token kept in string resources, with a plain function
 * form that Java sees as mixpanelFor.
 */
package com.evrovia.allpointsrewards.core.mixpanel

import android.content.Context
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.evrovia.ontherun.R

fun Context.getMixpanel(): MixpanelAPI {
    return MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token))
}

@JvmName("mixpanelFor")
fun getMixpanel(context: Context): MixpanelAPI = context.getMixpanel()
