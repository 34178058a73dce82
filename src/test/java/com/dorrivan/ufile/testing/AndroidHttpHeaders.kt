/*
 * Wraps plain http connections so getHeaderFields can be searched by name regardless of case,
 * while every other overridden call goes straight to the JVM connection it holds. install()
 * registers a URLStreamHandlerFactory that answers only "http" and returns null for other
 * protocols, which keep their default handlers. It opens the real connection through jvmHttp, a
 * URL created before the factory was set and so bound to the JVM's own handler; relative
 * resolution against it keeps that handler.
 */
package com.dorrivan.ufile.testing

import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLStreamHandler
import java.util.TreeMap

/**
 * Android's HttpURLConnection gives its header map with case-insensitive names; the JVM's keys them exactly as
 * the server wrote them (the stand-in server writes "Content-length"). Libraries that look up "Content-Length"
 * (Aria) need Android's behaviour; install() makes plain http connections give it.
 */
class AndroidHttpHeaders private constructor(private val c: HttpURLConnection) : HttpURLConnection(c.url) {
    companion object {
        /**
         * URL.setURLStreamHandlerFactory may be set only once per JVM and throws an Error on a
         * second call. The system property, unlike a field, is shared by every class loader, so it
         * guards across sandboxes.
         */
        @Synchronized
        fun install() {
            if (System.getProperty("android.http.headers") != null) return
            // Created while the JVM's default http handler is still in place.
            val jvmHttp = URL("http://localhost/")
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "http") null else object : URLStreamHandler() {
                    override fun openConnection(u: URL) =
                        AndroidHttpHeaders(URL(jvmHttp, u.toExternalForm()).openConnection() as HttpURLConnection)
                }
            }
            System.setProperty("android.http.headers", "true")
        }
    }

    /**
     * The JDK lists the status line under a null key, which a CASE_INSENSITIVE_ORDER TreeMap
     * rejects, so it is skipped. After this, "Content-length" is found as "Content-Length"; if two
     * names differ only in case, the later one wins.
     */
    override fun getHeaderFields(): Map<String, List<String>> =
        TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER).apply { c.headerFields.forEach { (k, v) -> if (k != null) put(k, v) } }

    /**
     * Methods not overridden here act on the wrapper's inherited state, not on c.
     */
    override fun connect() = c.connect()
    override fun disconnect() = c.disconnect()
    override fun usingProxy() = c.usingProxy()
    override fun getResponseCode() = c.responseCode
    override fun getResponseMessage(): String? = c.responseMessage
    override fun getHeaderField(name: String?): String? = c.getHeaderField(name)
    override fun getHeaderField(n: Int): String? = c.getHeaderField(n)
    override fun getHeaderFieldKey(n: Int): String? = c.getHeaderFieldKey(n)
    override fun getInputStream(): InputStream = c.inputStream
    override fun getErrorStream(): InputStream? = c.errorStream
    override fun getOutputStream(): OutputStream = c.outputStream
    override fun setRequestMethod(method: String?) = c.setRequestMethod(method)
    override fun getRequestMethod(): String = c.requestMethod
    override fun setRequestProperty(key: String?, value: String?) = c.setRequestProperty(key, value)
    override fun addRequestProperty(key: String?, value: String?) = c.addRequestProperty(key, value)
    override fun getRequestProperty(key: String?): String? = c.getRequestProperty(key)
    override fun getRequestProperties(): Map<String, List<String>> = c.requestProperties
    override fun setConnectTimeout(timeout: Int) { c.connectTimeout = timeout }
    override fun getConnectTimeout() = c.connectTimeout
    override fun setReadTimeout(timeout: Int) { c.readTimeout = timeout }
    override fun getReadTimeout() = c.readTimeout
    override fun setDoInput(v: Boolean) { c.doInput = v }
    override fun getDoInput() = c.doInput
    override fun setDoOutput(v: Boolean) { c.doOutput = v }
    override fun getDoOutput() = c.doOutput
    override fun setUseCaches(v: Boolean) { c.useCaches = v }
    override fun getUseCaches() = c.useCaches
    override fun setInstanceFollowRedirects(v: Boolean) { c.instanceFollowRedirects = v }
    override fun getInstanceFollowRedirects() = c.instanceFollowRedirects
    override fun setChunkedStreamingMode(chunklen: Int) = c.setChunkedStreamingMode(chunklen)
    override fun setFixedLengthStreamingMode(contentLength: Int) = c.setFixedLengthStreamingMode(contentLength)
    override fun setFixedLengthStreamingMode(contentLength: Long) = c.setFixedLengthStreamingMode(contentLength)
    override fun setIfModifiedSince(v: Long) { c.ifModifiedSince = v }
    override fun getContentLength() = c.contentLength
    override fun getContentLengthLong() = c.contentLengthLong
    override fun getContentType(): String? = c.contentType
    override fun getContentEncoding(): String? = c.contentEncoding
    override fun getLastModified() = c.lastModified
    override fun getDate() = c.date
}
