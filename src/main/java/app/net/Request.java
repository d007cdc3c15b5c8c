/*
 * Holds the priority Level that RequestSpec.getPriority returns; NORMAL is its only value.
 */
package app.net;

public final class Request {

    public enum Level { NORMAL }
}
