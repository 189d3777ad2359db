package com.mibelor.multiaid.uuid.interfaces

import com.mibelor.multiaid.uuid.http.request.UUIDRequest

/**
 * Implementations return a request carrying the given params.
 */
interface IUUIDRequestBuilder {
    /**
     * @return uuid request that contains the given parameter.
     */
    fun build(params: UUIDRequest.RequestParams): UUIDRequest
}
