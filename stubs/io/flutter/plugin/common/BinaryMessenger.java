// Stand-in for the Flutter engine's messenger (the engine is a host that can't be had here):
// in-process, one handler per channel name.
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A class here, an interface in Flutter; send reaches only handlers registered here, on the
 * calling thread.
 */
public class BinaryMessenger {

    public interface BinaryMessageHandler {
        void onMessage(byte[] message, BinaryReply reply);
    }

    public interface BinaryReply {
        void reply(byte[] reply);
    }

    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();

    /** A null handler unregisters the channel. */
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Hands the message to the channel's handler; the reply is null when there is none or it
     * throws.
     */
    public void send(String channel, byte[] message, BinaryReply callback) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            callback.reply(null);
            return;
        }
        try {
            handler.onMessage(message, callback);
        } catch (Exception e) {
            android.util.Log.e("BinaryMessenger", "handler of " + channel + " failed", e);
            callback.reply(null);
        }
    }
}
