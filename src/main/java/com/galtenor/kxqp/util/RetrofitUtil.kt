/*
 * Builds Retrofit instances whose OkHttp clients all come from the shared sOkHttpClient, so they
 * share one connection pool and dispatcher. It also wraps sync and async calls that return a raw
 * ResponseBody. init must run before create or createFolderRequest, because both Retrofit fields
 * are lateinit. setDomainInterceptor only reaches clients built after it is called, so it has to
 * come before init to affect the two stored instances.
 */
package com.galtenor.kxqp.util

import android.text.TextUtils
import android.util.Log

import com.mibelor.multiaid.feedback.HttpClient
import com.mibelor.multiaid.util.log.LogUtil
import com.galtenor.kxqp.util.retrofit.GsonConverterFactory
import com.galtenor.kxqp.util.retrofit.NetService
import com.galtenor.kxqp.util.retrofit.StringConverterFactory

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Connection
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

object RetrofitUtil {
    private const val TAG = "RetrofitUtil"

    /**
     * The base URL used whenever getRetrofitInstance gets a null or empty domain.
     */
    private var baseUrl = CommonData.userIconServerHostUrlSsl //base URL
    private lateinit var busRetrofit: Retrofit
    private lateinit var folderRetrofit: Retrofit

    private var domainInterceptor: Interceptor? = null

    //TCP复用监控
    val eventListener = object : EventListener() {
        // Counts connectStart calls, which are connection attempts and not requests.
        private var requestCount = 0
        private var newConnectionCount = 0
        // Holds the identity hash of every connection ever acquired; entries are never removed.
        private val connectionIds = mutableSetOf<Int>()

        // Example: 10 connects with 4 first-seen connections gives (10-4)/10 = 0.6, logged as 60%.
        // With no connects it returns 0 and avoids dividing by zero.
        private fun reuseRate(): Float {
            return if (requestCount > 0) {
                (requestCount - newConnectionCount).toFloat() / requestCount
            } else 0f
        }

        override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
            super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
            Log.d(TAG, "connectFailed: call = $call, inetSocketAddress = $inetSocketAddress, proxy = $proxy, protocol = $protocol, ioe = $ioe")
        }

        override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
            super.connectStart(call, inetSocketAddress, proxy)
            Log.d(TAG, "connectStart: call = $call, inetSocketAddress = $inetSocketAddress, proxy = $proxy")
            requestCount++
        }

        override fun connectionAcquired(call: Call, connection: Connection) {
            super.connectionAcquired(call, connection)
            val connHash = System.identityHashCode(connection)
            // add returns true only the first time a hash is seen, so a pooled connection used
            // again isn't counted as new.
            val isNewConnection = connectionIds.add(connHash)
            if (isNewConnection) {
                newConnectionCount++
            }
            Log.d("TCP复用--test", "connectionAcquired: connection = ${connection.socket()}, pid = ${android.os.Process.myPid()}, url = ${call.request().url} ," +
                    "thread = ${Thread.currentThread().id}, 连接获取: ${connection.hashCode()}, 新连接: $newConnectionCount, " +
                    "总请求: $requestCount, 复用率: ${reuseRate() * 100}%")
        }

        override fun connectionReleased(call: Call, connection: Connection) {
            super.connectionReleased(call, connection)
            Log.d("TCP复用--test", "connectionReleased: connection = ${connection.socket()}, 连接释放: ${connection.hashCode()}, " +
                    "新连接: $newConnectionCount, 总请求: $requestCount, 复用率: ${reuseRate() * 100}%")
        }

        override fun secureConnectStart(call: Call) {
            super.secureConnectStart(call)
            Log.d(TAG, "secureConnectStart: call = $call")
        }
    }

    /**
     * Building from sOkHttpClient.newBuilder keeps the shared pool and dispatcher and sets each
     * timeout to 20 s. Interceptors run in the order they are added: the caller's, then logging,
     * then the domain one. The logged request is therefore the one before any domain rewrite.
     */
    fun createOkHttpClient(interceptor: Interceptor?, dns: Dns?): OkHttpClient {
        val builder = sOkHttpClient.newBuilder().connectTimeout(20 * 1000L, TimeUnit.MILLISECONDS).
        readTimeout(20 * 1000L, TimeUnit.MILLISECONDS).writeTimeout(20 * 1000L, TimeUnit.MILLISECONDS)
        interceptor?.let { builder.addInterceptor(it) }
        dns?.let { builder.dns(it) }
        if (LogUtil.logEnabled) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(loggingInterceptor)
        }
        domainInterceptor?.let { builder.addInterceptor(it) }
        return builder.build()
    }

    fun create(): NetService {
        return create(NetService::class.java)
    }

    fun createFolderRequest(): NetService {
        return createFolderRequest(NetService::class.java)
    }

    /**
     * Throws UninitializedPropertyAccessException if init hasn't run yet.
     */
    fun <T> create(service: Class<T>):T {
        return busRetrofit.create(service)
    }

    fun <T> createFolderRequest(service: Class<T>): T {
        return folderRetrofit.create(service)
    }

    /**
     * Each access builds a new Retrofit and OkHttpClient for baseUrl; nothing is cached.
     */
    val retrofitInstance: Retrofit
        get() = getRetrofitInstance(null, null)

    fun getRetrofitInstance(domain: String?, interceptor: Interceptor?): Retrofit {
        return getRetrofitInstance(domain, interceptor, null)
    }

    fun getRetrofitInstance(domain: String?, interceptor: Interceptor?, dns: Dns?): Retrofit {
        var domain = domain
        if (TextUtils.isEmpty(domain)) {
            domain = baseUrl
        }
        // Retrofit uses the first factory that gives a converter, so StringConverterFactory is
        // checked before Gson.
        return Retrofit.Builder().baseUrl(domain)
                .addConverterFactory(StringConverterFactory()).addConverterFactory(GsonConverterFactory.create())
                .client(createOkHttpClient(interceptor, dns)).build()
    }

    /**
     * The root client that keeps up to 50 idle connections for 30 s. Clients derived from it share
     * this pool, so connections are reused across every Retrofit instance.
     */
    val sOkHttpClient: OkHttpClient = OkHttpClient.Builder()
            .connectionPool(ConnectionPool(50, 30L, TimeUnit.SECONDS)) // 最大50个空闲连接
            .dispatcher(Dispatcher())
            .build()

    /**
     * A null call fails at once on the caller's thread; otherwise the callback runs
     * asynchronously.
     */
    fun enqueueRetrofitCall(call: retrofit2.Call<ResponseBody>?, callback: HttpClient.HttpCallback) {
        if (call == null) {
            callback.onFailed("responseBodyCall is null")
            return
        }
        call.enqueue(ResponseCallback(callback))
    }

    /**
     * Blocks the calling thread. It returns null for a null call, a non-2xx response, a missing
     * body or any exception, and callers can't tell these cases apart.
     */
    fun executeRetrofitCall(responseBodyCall: retrofit2.Call<ResponseBody>?): String? {
        if (responseBodyCall == null) return null
        try {
            val response = responseBodyCall.execute()
            if (response.isSuccessful) {
                return response.body()?.string()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Builds both stored instances once with the same caller interceptor: the folder instance uses
     * folderHostUrlSsl and the bus instance uses baseUrl.
     */
    fun init(interceptor: Interceptor?) {
        folderRetrofit = getRetrofitInstance(CommonData.folderHostUrlSsl, interceptor)
        busRetrofit = getRetrofitInstance(null, interceptor)
    }

    fun setDomainInterceptor(interceptor: Interceptor?) {
        domainInterceptor = interceptor
    }

    private class ResponseCallback(val callback: HttpClient.HttpCallback) : Callback<ResponseBody> {
        override fun onResponse(call: retrofit2.Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                // string() reads and closes the body, so it can be read only once.
                callback.onSuccess(response.body()?.string())

            } else {
                // A non-2xx response passes its error body text, which may be null.
                callback.onFailed(response.errorBody()?.string())
            }
        }

        override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
            // Network failures pass only the exception message, which can be null.
            callback.onFailed(t.message)
        }
    }

}
