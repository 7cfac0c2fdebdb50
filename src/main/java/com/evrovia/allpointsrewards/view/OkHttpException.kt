package com.evrovia.allpointsrewards.view

import o.f0

/**
 * The exception message comes from the response passed in.
 */
data class OkHttpException(private val response: f0) : Exception(response.A())
