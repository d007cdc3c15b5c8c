/*
 * An HttpStack's view of a request. HttpStrategy builds one per try, always with method 1, and
 * serializes the body when body() is read.
 */
package app.network;

import java.util.Map;

/**
 * An HTTP request as an HttpStack reads it.
 *
 * @param <T> the type its response is parsed to
 */
public interface HttpRequest<T> {

    Map<String, String> headers() throws AuthFailureError;

    String url();

    byte[] body() throws AuthFailureError;

    String bodyContentType();

    /**
     * -1 and 1 POST, 0 GET, 2 PUT, 3 DELETE, 7 PATCH.
     */
    int method();
}
