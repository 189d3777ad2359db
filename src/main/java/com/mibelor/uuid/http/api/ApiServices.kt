/*
 * Declares two Retrofit POST endpoints; each sends a UUIDRequest as the request body and returns a
 * Call that the caller must execute or enqueue.
 */
package com.mibelor.uuid.http.api

import com.mibelor.multiaid.uuid.http.request.UUIDRequest
import com.mibelor.uuid.bean.ResponseData
import com.mibelor.uuid.bean.UUIDBean

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiServices {

    @POST("get-userid-by-product")
    fun getUUID(@Body request: UUIDRequest): Call<ResponseData<UUIDBean>>

    /**
     * The payload type is Any, so this call yields no typed data beyond the ResponseData wrapper.
     */
    @POST("update-info-by-userid")
    fun updateUUIDInfo(@Body request: UUIDRequest): Call<ResponseData<Any>>

}
