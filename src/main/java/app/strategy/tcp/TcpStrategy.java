/*
 * Each try opens a fresh socket, writes one length-prefixed frame, reads exactly one back, then
 * closes the socket.
 */
package app.strategy.tcp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import app.server.ServerConfig;
import app.strategy.RetryStrategy;
import app.transport.RequestSpec;

/**
 * Sends the request's bytes as one frame (a 4-byte big-endian length, then the bytes) over a TCP
 * socket to the URL's host at ServerConfig's TCP port, and reads one framed reply.
 */
public class TcpStrategy extends RetryStrategy<RequestSpec, byte[]> {

    @Override
    protected byte[] transmit(RequestSpec spec) throws IOException {
        String url = spec.getUrl();
        String host = url.contains("://") ? URI.create(url).getHost() : url;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, ServerConfig.getInstance().getTcpPort()), spec.getTimeoutMillis());
            // The connect, and each later read, waits at most the timeout; in java.net a timeout
            // of 0 means wait forever.
            socket.setSoTimeout(spec.getTimeoutMillis());
            writeFrame(socket.getOutputStream(), spec.serialize());
            return readFrame(socket.getInputStream());
        }
    }

    @Override
    protected byte[] payloadOf(byte[] reply) {
        return reply;
    }

    public static void writeFrame(OutputStream out, byte[] bytes) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(bytes.length);
        data.write(bytes);
        // The stream is flushed, not closed, since closing it would close the socket before the
        // reply is read.
        data.flush();
    }

    public static byte[] readFrame(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] bytes = new byte[data.readInt()];
        // readFully waits for every announced byte, and input that ends early throws EOFException.
        // Example: bytes {1, 2, 3} travel as 00 00 00 03 01 02 03.
        data.readFully(bytes);
        return bytes;
    }
}
