package com.mibelor.multiaid.uuid

import android.content.Context
import com.mibelor.multiaid.uuid.http.request.UUIDRequest
import com.mibelor.multiaid.uuid.interfaces.IUUIDRequestBuilder

/**
 * Builds the user-id request for this app: the product is its package name.
 */
class UUIDRequestBuilder(private val context: Context) : IUUIDRequestBuilder {
    override fun build(params: UUIDRequest.RequestParams): UUIDRequest {
        return UUIDRequest(context.packageName, params)
    }
}
