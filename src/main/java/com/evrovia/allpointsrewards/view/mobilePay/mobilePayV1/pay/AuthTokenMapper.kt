/*
 * Wraps an auth token response in an Either: pump authorisation goes on the left, in-store
 * authorisation on the right.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

import app.either.Either
import com.evrovia.allpointsrewards.model.AuthTokenResponse

fun toPumpAuth(atPump: AuthTokenResponse): Either<AuthTokenResponse, AuthTokenResponse> = Either.left(atPump)

fun toInStoreAuth(inStore: AuthTokenResponse): Either<AuthTokenResponse, AuthTokenResponse> = Either.right(inStore)
