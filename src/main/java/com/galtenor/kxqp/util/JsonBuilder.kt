/*
 * Wraps a JSONObject so puts can be chained; each put changes and returns the same wrapped object.
 */
package com.galtenor.kxqp.util

import org.json.JSONObject

class JsonBuilder(private val mJsonObject: JSONObject) {
    val json: JSONObject get() = mJsonObject
    fun put(key: String, o: Any?): JsonBuilder {
        mJsonObject.put(key, o)
        return this
    }

    override fun toString(): String {
        return mJsonObject.toString()
    }

    companion object {
    }
}
