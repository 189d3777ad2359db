package com.mibelor.uuid.bean

/**
 * Reply of the user-id server: code 0 is success.
 */
class ResponseData<T>(val code: Int, val msg: String?, val data: T?) {
    fun isSuccess(): Boolean = code == 0
}
