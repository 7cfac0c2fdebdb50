/*
 * Flattens a reward list response into rows: for each non-null reward type, a header row for its
 * name when present, followed by one AllRewardItemRow per non-null reward.
 */
package com.evrovia.allpointsrewards.view.launcher

import app.rx.partial
import com.evrovia.allpointsrewards.model.RewardListResponse
import com.evrovia.allpointsrewards.view.ListItem

fun buildRewardRows(rewardTypesResponse: RewardListResponse, appRetailerId: String?): List<ListItem> {
    // A null RewardType gives an empty list; a type with no name gets no header, and a null reward
    // list adds no items.
    return rewardTypesResponse.RewardType?.filterNotNull().orEmpty()
        .flatMap {
            listOf(
                it.TypeName?.let { typeName -> listOf(GroupHeaderRow(typeName)) }.orEmpty(),
                it.RewardList?.Reward?.filterNotNull().orEmpty()
                    .map((::AllRewardItemRow).partial(appRetailerId))
            ).flatten()
        }
}
