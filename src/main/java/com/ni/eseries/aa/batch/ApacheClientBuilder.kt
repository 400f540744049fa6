/*
 * Hands out one shared, started Apache async HTTP client, building it on demand and keeping it in
 * a Guava cache under a single key. Every client gets the fixed timeouts, connection limits and
 * compression, plus whatever is in sslContext and hostNameVerifier at build time. When the cache
 * drops an idle client, a removal listener closes it only after a long delay, so work already
 * under way on it can end. A background coroutine runs cache cleanup every minute, so expiry and
 * that delayed close happen even when nobody calls getApacheClient.
 */
package com.ni.eseries.aa.batch

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.cache.RemovalListener
import com.google.common.cache.RemovalNotification
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.apache.http.client.config.RequestConfig
import org.apache.http.impl.client.BasicCookieStore
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient
import org.apache.http.impl.nio.client.HttpAsyncClients
import org.slf4j.LoggerFactory

/**
 * A cache entry to keep a reference to a single apache client. It is removed when last accessed for 3 minutes.
 */
object ApacheClientBuilder {
    val logger = LoggerFactory.getLogger(ApacheClientBuilder::class.java)
    val clientCache: Cache<String, CloseableHttpAsyncClient>
    val requestConfig: RequestConfig
    /**
     * One cookie store is passed to every client built here, so cookies carry over when an expired
     * client is replaced by a new one.
     */
    private val cookieStore = BasicCookieStore()
    private const val key = "client"
    /**
     * These two are read only when a new client is built, so changing them has no effect on a
     * client already in the cache until it expires.
     */
    var sslContext: SSLContext? = null
    var hostNameVerifier: HostnameVerifier? = null
    private const val socketTimeout = 2000
    private const val connectTimeout = 3000
    private const val maxConnPerRoute = 100
    private const val maxConnTotal = 500
    /**
     * 1200 * 1000 ms is 1,200,000 ms, which is 20 minutes.
     */
    private const val closeDelayMillis = 1200 * 1000L

    /**
     * A cache hit counts as an access, so each call pushes the idle expiry back; a miss builds,
     * starts and caches a fresh client with the current settings.
     */
    fun getApacheClient(): CloseableHttpAsyncClient {
        clientCache.getIfPresent(key)?.let {
            return it
        } ?: let {
            val httpclient = HttpAsyncClients.custom()
                    .setDefaultRequestConfig(requestConfig)
                    .setMaxConnPerRoute(maxConnPerRoute)
                    .setMaxConnTotal(maxConnTotal)
                    .setSSLContext(sslContext)
                    .setSSLHostnameVerifier(hostNameVerifier)
                    .setDefaultCookieStore(cookieStore)
                    .build()
            // The client is started before it is cached and returned, so callers never receive a
            // client that cannot run requests yet.
            httpclient.start()
            clientCache.put(key, httpclient)
            return httpclient
        }
    }

    init {
        requestConfig = RequestConfig.custom()
                .setSocketTimeout(socketTimeout)
                .setConnectTimeout(connectTimeout)
                .setContentCompressionEnabled(true)
                .build()

        GlobalScope.launch {
            cacheMaint()
        }

        clientCache = CacheBuilder.newBuilder()
                .expireAfterAccess(3, TimeUnit.MINUTES)
                .initialCapacity(1)
                .removalListener(RemovalListener<String?, CloseableHttpAsyncClient?> { notification: RemovalNotification<String?, CloseableHttpAsyncClient?>? -> notification?.let {
                    // On removal, the client is closed once a request still running on it has had
                    // its longest timeout (1200 s) to end.
                    if (notification.value != null) GlobalScope.launch {
                        delay(closeDelayMillis)
                        try {
                            notification.value!!.close()
                        } catch (e: IOException) {
                            ApacheClientBuilder.logger.error("Error closing Apache Client", e)
                        }
                        ApacheClientBuilder.logger.trace("Apache Client closed")
                    }
                } })
                .build<String, CloseableHttpAsyncClient>()
    }

    internal suspend fun cacheMaint() {
        while (true) {
            delay(60*1000)
            // Guava expires entries lazily during other cache operations; this periodic call makes
            // an idle client actually leave the cache and triggers the closing listener.
            clientCache.cleanUp()
        }
    }
}
