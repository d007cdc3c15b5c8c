/*
 * Turns an app HttpRequest into a blocking OkHttp call, and turns the answer back into an Apache
 * HttpResponse. performRequest reports the additional headers to the optional listener, merges
 * them over the request's normalized headers and runs executeRequest. It then reports the
 * converted response. The call goes through the client held by HttpClientHolder.
 */
package app.http2

import app.client.HttpClientHolder
import app.network.AuthFailureError
import app.network.HttpRequest
import java.io.IOException
import java.net.URL
import okhttp3.Dns
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.apache.http.HttpEntity
import org.apache.http.HttpResponse
import org.apache.http.ProtocolVersion
import org.apache.http.entity.BasicHttpEntity
import org.apache.http.message.BasicHeader
import org.apache.http.message.BasicHttpResponse
import org.apache.http.message.BasicStatusLine

/**
 * An [HttpStack] based on OkHttp.
 */
open class OkHttpStack(dns: Dns? = null, listener: Listener? = null) : HttpStack {
    /**
     * onRequestHeaders sees only the additional headers, before normalizing, and onResponse is
     * skipped when executeRequest throws.
     */
    interface Listener {
        fun onResponse(response: HttpResponse)
        fun onRequestHeaders(headers: Map<String, String>)
    }

    val dns = dns
    private val listener = listener

    @Throws(IOException::class, AuthFailureError::class)
    override fun performRequest(request: HttpRequest<*>, additionalHeaders: Map<String, String>): HttpResponse {
        listener?.onRequestHeaders(additionalHeaders)
        val headers = HashMap<String, String>()
        headers.putAll(normalizeHeaders(request.headers()))
        // Put last, so an additional header wins on the exact same name: a request Accept of a
        // plus an additional Accept of b sends b.
        headers.putAll(additionalHeaders)
        val url = URL(request.url())
        val httpResponse = executeRequest(request, url, headers)
        listener?.onResponse(httpResponse)
        return httpResponse
    }

    /**
     * Trims names and values and escapes every character outside the printable ASCII range as `\uXXXX`.
     */
    fun normalizeHeaders(headers: Map<String, String>): Map<String, String> {
        val hashMap = HashMap<String, String>()
        for ((key, value) in headers) {
            // Strips every char up to space from both ends, so control characters at the edges are
            // dropped rather than escaped.
            val name = key.trim { it <= ' ' }
            val headerValue = value.trim { it <= ' ' }
            // A blank name throws IllegalArgumentException, while a blank value is kept as an
            // empty string.
            require(name.isNotEmpty()) { "name is empty" }
            val fixName = StringBuffer()
            for (c in name) {
                if (c > '\u001f' && c < '\u007f') {
                    fixName.append(c)
                } else {
                    fixName.append(String.format("\\u%04x", c.code))
                }
            }
            val fixValue = StringBuffer()
            for (c in headerValue) {
                if (c > '\u001f' && c < '\u007f') {
                    fixValue.append(c)
                } else {
                    fixValue.append(String.format("\\u%04x", c.code))
                }
            }
            // Names that normalize alike collapse to one entry, keeping the one iterated last.
            hashMap[fixName.toString()] = fixValue.toString()
        }
        return hashMap
    }

    @Throws(IOException::class, AuthFailureError::class)
    fun executeRequest(request: HttpRequest<*>, url: URL, headers: HashMap<String, String>):
            BasicHttpResponse {
        val builder = Request.Builder()
                .url(url)


        for ((key, value) in headers) {
            builder.addHeader(key, value)
        }
        var bodyBytes = request.body()
        if (bodyBytes == null) {
            bodyBytes = EMPTY_BODY
        }
        // bodyContentType() must not be null even for GET, or this throws NullPointerException; an
        // unparseable type gives a null media type.
        val requestBody = bodyBytes.toRequestBody(request.bodyContentType()!!.toMediaTypeOrNull(), 0, bodyBytes.size)
        val method = request.method()
        // maps the request's method code onto the OkHttp builder
        when (method) {
            // Code 0 is GET and sends no body; 1 and -1 both map to POST, and an unlisted code
            // such as 4 throws IOException before any call is made.
            0 -> {
                builder.get()
            }
            3 -> builder.delete(requestBody)
            2 -> builder.put(requestBody)
            1 -> builder.post(requestBody)
            7 -> builder.patch(requestBody)
            -1 -> builder.post(requestBody)
            else -> throw IOException(
                    "Not supported method:" + request.method()
            )
        }

        // Fails with IOException until HttpClientHolder holds a client.
        val client = HttpClientHolder.getOkHttpClient()
                ?: throw IOException("HttpClient.getOkHttpClient() not init!")
        val response = client.newCall(builder.build()).execute()
        // The status line always claims HTTP/1.1, whatever protocol was actually used.
        val responseProtocol = ProtocolVersion("HTTP", 1, 1)
        val responseBody = response.body
        if (response.code == -1 || responseBody == null) {
            throw IOException("Could not retrieve response code from HttpUrlConnection.")
        }
        val responseStatus = BasicStatusLine(
                responseProtocol,
                response.code,
                response.message
        )
        val result = BasicHttpResponse(responseStatus)
        // The entity reads the live body stream, so the response stays open until the caller
        // consumes or closes it.
        result.setEntity(responseBody.toHttpEntity())
        // The server's response headers, in the order received.
        for ((key, value) in response.headers) {
            result.addHeader(BasicHeader(key, value))
        }
        return result
    }

    companion object {
        @JvmField
        val EMPTY_BODY = ByteArray(0)

        /**
         * The entity's length is -1 when the body's length is unknown, and a content type is set
         * only when the body declares one.
         */
        fun ResponseBody.toHttpEntity(): HttpEntity =
                BasicHttpEntity().also {
                    it.setContent(byteStream())
                    it.setContentLength(contentLength())
                    contentType()?.toString()?.let(it::setContentType)
                }
    }
}
