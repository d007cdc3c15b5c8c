/*
 * Runs each try as a POST through the OkHttpStack on a pooled worker thread, while the calling
 * thread waits at most the request's timeout. Timeouts, interrupts, worker failures and non-2xx
 * statuses all come out as IOException. RetryStrategy.send turns that into a retryable transport
 * failure.
 */
package app.strategy.http;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.http2.OkHttpStack;
import app.network.HttpRequest;
import app.strategy.RetryStrategy;
import app.transport.RequestSpec;

/**
 * Posts the request's bytes to its URL through the OkHttpStack (the client from HttpClientHolder),
 * within the request's timeout.
 */
public class HttpStrategy extends RetryStrategy<RequestSpec, HttpResponse> {

    /**
     * Shared by all instances; a cached pool makes a thread when none is idle and reuses idle
     * ones.
     */
    static final ExecutorService CALLS = Executors.newCachedThreadPool();

    public OkHttpStack stack = new OkHttpStack(null, null);

    @Override
    protected HttpResponse transmit(final RequestSpec spec) throws IOException {
        final HttpRequest<byte[]> request = new HttpRequest<byte[]>() {
            public Map<String, String> headers() { return spec.getHeaders(); }
            public String url() { return spec.getUrl(); }
            public byte[] body() { return spec.serialize(); }
            public String bodyContentType() { return spec.getContentType(); }
            public int method() { return 1; }
        };
        Future<HttpResponse> call = CALLS.submit(() ->
                stack.performRequest(request, Collections.<String, String>emptyMap()));
        try {
            return call.get(spec.getTimeoutMillis(), TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // cancel(true) interrupts the worker; the caller reports the timeout whether or not
            // the stack stops.
            call.cancel(true);
            throw new InterruptedIOException("timed out after " + spec.getTimeoutMillis() + " ms");
        } catch (ExecutionException e) {
            // An IOException from the stack is rethrown as is. Anything else, such as
            // AuthFailureError, is wrapped, so it too counts as a transport failure.
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
        } catch (InterruptedException e) {
            // The interrupt flag is restored so that code above this call still sees it.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted");
        }
    }

    @Override
    protected byte[] payloadOf(HttpResponse response) throws IOException {
        int status = response.getStatusLine().getStatusCode();
        // Example: a 503 throws here, before the body is read, and so is handled like a lost
        // connection.
        if (status < 200 || status >= 300) {
            throw new IOException("HTTP " + status + " " + response.getStatusLine().getReasonPhrase());
        }
        return EntityUtils.toByteArray(response.getEntity());
    }
}
