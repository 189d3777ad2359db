package com.mibelor.multiaid.uuid.http.request

/**
 * Body of the user-id requests: the product (the app's package) and the device's identifiers.
 */
class UUIDRequest(val product: String, val params: RequestParams) {

    class RequestParams(val androidId: String?, val oaid: String?, val brand: String?, val model: String?)
}
