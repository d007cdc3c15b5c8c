package app.http2

import android.util.Pair
import logging.AppLog
import okhttp3.CertificatePinner
import okhttp3.Dns
import okhttp3.OkHttpClient
import java.net.Proxy

class HttpsSupportStack constructor(
        dns: Dns?,
        listener: OkHttpStack.Listener?
) : OkHttpStack(dns, listener) {

    /**
     * Built once at construction from the pins present then. Pins added to certificatePinners
     * afterwards never reach this client. A malformed pin throws IllegalArgumentException here.
     */
    val okHttpClient = buildOkHttpClient()

    fun buildOkHttpClient(): OkHttpClient {

        AppLog.info("HttpsSupportStack", "buildOkHttpClient certificatePinners: $certificatePinners");
        val builder = OkHttpClient.Builder()

        try {
            if (certificatePinners.size > 0) {
                // a single pinner holds every pin, since setting a pinner replaces the previous one
                val pinBuilder = CertificatePinner.Builder()
                for (pair in certificatePinners) {
                    pinBuilder.add(pair.first, pair.second)
                }
                builder.certificatePinner(pinBuilder.build())
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            throw e
        }

        // bypass any system proxy
        builder.proxy(Proxy.NO_PROXY)
        // With no resolver the builder keeps its default DNS.
        dns?: return builder.build()
        return builder
                .dns(dns)
                .build()
    }

    companion object {
        /**
         * Shared by every instance. Fill it before constructing a stack.
         */
        @JvmField
        val certificatePinners: MutableList<Pair<String, String>> = ArrayList()
    }
}
