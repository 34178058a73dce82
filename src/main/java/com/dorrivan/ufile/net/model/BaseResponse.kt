/*
 * Generic serializable envelope holding a status code, an optional message and a typed payload.
 */
package com.dorrivan.ufile.net.model

import java.io.Serializable

data class BaseResponse<T>(
    val code: Int,
    val data: T,
    val msg: String? = ""
) : Serializable
