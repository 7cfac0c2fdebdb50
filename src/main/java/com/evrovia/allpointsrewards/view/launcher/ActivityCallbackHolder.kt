package com.evrovia.allpointsrewards.view.launcher

import androidx.appcompat.app.AppCompatActivity

class ActivityCallbackHolder(val activity: AppCompatActivity) {
    /**
     * Starts with the default callback, so it is never unset.
     */
    var callback: i.e.a.f.f.a<() -> Unit, Unit> = defaultCallback()
}
