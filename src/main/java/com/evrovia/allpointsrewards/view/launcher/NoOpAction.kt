/*
 * A shared RxJava Action whose run does nothing.
 */
package com.evrovia.allpointsrewards.view.launcher

import io.reactivex.functions.Action

internal val NoOpAction = Action {}
