/*
 * Exception carrying an OkHttp Response, using its message as text.
 */
package com.evrovia.allpointsrewards.view

import okhttp3.Response

data class OkHttpException(private val response: Response) : Exception(response.message)
