/*
 * Completion callback that does nothing, for subscriptions needing an Action.
 */
package com.evrovia.allpointsrewards.core.mixpanel

import io.reactivex.functions.Action

internal object NoOpAction : Action {
  @Throws(Exception::class)
  override fun run() = Unit
}
