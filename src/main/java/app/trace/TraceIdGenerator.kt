/*
 * Builds ids of 32 lowercase hex characters: a random UUID without its four hyphens.
 */
package app.trace

import java.util.UUID

object TraceIdGenerator {
    /** A new random id each call. */
    fun generateTraceId(): String = UUID.randomUUID().toString().replace("-", "")
}
