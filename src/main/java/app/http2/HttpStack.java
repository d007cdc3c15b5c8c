/*
 * Runs one HttpRequest, plus extra headers, into an Apache HttpResponse. Transport problems throw
 * IOException, and refused headers or body throw AuthFailureError.
 */
package app.http2;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.Map;

import app.network.AuthFailureError;
import app.network.HttpRequest;

/**
 * Performs an HTTP request.
 */
public interface HttpStack {

    HttpResponse performRequest(HttpRequest<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;
}
