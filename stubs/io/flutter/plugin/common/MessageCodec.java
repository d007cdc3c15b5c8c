// Stand-in for the Flutter engine's codec interface (the engine is a host that can't be had here).
package io.flutter.plugin.common;

public interface MessageCodec<T> {

    /**
     * Flutter's codecs use ByteBuffer, not byte arrays.
     */
    byte[] encodeMessage(T message);

    T decodeMessage(byte[] message);
}
