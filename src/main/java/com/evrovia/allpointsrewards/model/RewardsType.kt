/*
 * Groups a reward list under a type id and name, with the error code and message that
 * OniErrorInterface requires.
 */
package com.evrovia.allpointsrewards.model

class RewardsType(override val ErrorCode: String?,
                  override val ErrorMessage: String?,
                  var RewardList: RewardList?,
                  var RewardTypeId: String?,
                  var TypeName: String?) : OniErrorInterface
