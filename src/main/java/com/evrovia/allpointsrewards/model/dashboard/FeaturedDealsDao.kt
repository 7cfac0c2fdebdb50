/*
 * Declares loading all featured deals as a Single, bulk insertion that returns Longs, and deleting
 * all rows, which returns an Int.
 */
package com.evrovia.allpointsrewards.model.dashboard

import io.reactivex.Single

interface FeaturedDealsDao {
   fun getAllFeaturedDeals(): Single<List<FeaturedDealsEntity>>

   fun insertFeaturedDeals(deals: List<FeaturedDealsEntity>): List<Long>

   fun deleteAllFeaturedDeals(): Int
}
