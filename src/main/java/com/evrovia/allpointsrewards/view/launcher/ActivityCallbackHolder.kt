/*
 * Pairs an activity with a replaceable callback slot, initially set to sharedConfig.
 */
package com.evrovia.allpointsrewards.view.launcher

import androidx.appcompat.app.AppCompatActivity
import app.either.Either

class ActivityCallbackHolder(val activity: AppCompatActivity) {
    var callback: Either<() -> Unit, Unit> = sharedConfig
}
