/*
 * Error callback that discards every Throwable, ignoring subscription failures.
 */
package com.evrovia.allpointsrewards.core.mixpanel

import io.reactivex.functions.Consumer

internal object NoOpErrorConsumer : Consumer<Throwable> {
  @Throws(Exception::class)
  override fun accept(value: Throwable) = Unit
}
