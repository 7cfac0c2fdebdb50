/*
 * Asynchronously clears the VolatileDatabase cache and then re-emits the given consumer response,
 * returned as a Maybe typed Any?.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import com.evrovia.allpointsrewards.core.database.VolatileDatabase
import com.evrovia.allpointsrewards.model.v1Service.ConsumerResponse
import io.reactivex.functions.Function

object SaveConsumerToDatabase : Function<ConsumerResponse, Any?> {
  override fun apply(consumerResponse: ConsumerResponse): Any? {
    return VolatileDatabase.clearCacheAsync()
      .map(ConsumerResponseProvider(consumerResponse))
      .toMaybe()
  }

  /**
   * Discards the Unit from the cache clear and hands back the captured response.
   */
  internal class ConsumerResponseProvider(private val response: ConsumerResponse) :
    Function<Unit, ConsumerResponse> {
    override fun apply(it: Unit) = response
  }
}
