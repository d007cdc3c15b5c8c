// Stand-in for the app's RPC backend, which can't be had here: a small server on 127.0.0.1
// speaking the app's RPC over HTTP (a POST of RPCInput bytes) and over TCP (one length-framed
// RPCInput, one framed RPCOutput back).
package backend;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tcloud.core.data.rpc.RpcMessageExt;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.strategy.tcp.TcpStrategy;

/**
 * Serves one object, {@link #ECHO_OBJ}, whose function {@link #ECHO_FUNC} answers the request's
 * bytes as its rsp with the request's opt; an unknown obj or func answers ret 404 with a desc.
 * Start: {@code new StandInRpcServer(httpPort, tcpPort)} (0 for a free port), or its main.
 */
public final class StandInRpcServer implements Closeable {

    public static final String ECHO_OBJ = "demo.Echo";
    public static final String ECHO_FUNC = "echo";

    final ExecutorService workers = Executors.newCachedThreadPool();
    final HttpServer http;
    final ServerSocket tcp;

    public StandInRpcServer(int httpPort, int tcpPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::answerHttp);
        http.setExecutor(workers);
        http.start();
        tcp = new ServerSocket(tcpPort, 50, loopback);
        workers.execute(this::acceptTcp);
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getTcpPort() {
        return tcp.getLocalPort();
    }

    /** The RPCOutput for an RPCInput's bytes. */
    public static RpcMessageExt.RPCOutput answer(byte[] request) {
        RpcMessageExt.RPCOutput output = new RpcMessageExt.RPCOutput();
        try {
            RpcMessageExt.RPCInput input = MessageNano.mergeFrom(new RpcMessageExt.RPCInput(), request);
            if (!ECHO_OBJ.equals(input.obj)) {
                output.ret = 404;
                output.desc = "no such obj: " + input.obj;
            } else if (!ECHO_FUNC.equals(input.func)) {
                output.ret = 404;
                output.desc = "no such func: " + input.func;
            } else {
                output.rsp = input.req;
                output.opt = input.opt;
            }
        } catch (InvalidProtocolBufferNanoException e) {
            output.ret = 400;
            output.desc = "bad RPCInput: " + e.getMessage();
        }
        return output;
    }

    void answerHttp(HttpExchange exchange) throws IOException {
        byte[] reply;
        try (InputStream in = exchange.getRequestBody()) {
            reply = MessageNano.toByteArray(answer(in.readAllBytes()));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    void acceptTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                workers.execute(() -> answerTcp(socket));
            } catch (IOException e) {
                // closed
            }
        }
    }

    void answerTcp(Socket socket) {
        try (Socket s = socket) {
            byte[] request = TcpStrategy.readFrame(s.getInputStream());
            TcpStrategy.writeFrame(s.getOutputStream(), MessageNano.toByteArray(answer(request)));
        } catch (IOException e) {
            System.err.println("StandInRpcServer: " + e);
        }
    }

    @Override
    public void close() throws IOException {
        http.stop(0);
        tcp.close();
        workers.shutdownNow();
    }

    /** Runs until killed: args are the HTTP and TCP ports (default 18080 and 18081, the debug env's). */
    public static void main(String[] args) throws IOException {
        StandInRpcServer server = new StandInRpcServer(
                args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                args.length > 1 ? Integer.parseInt(args[1]) : 18081);
        System.out.println("StandInRpcServer on 127.0.0.1: http " + server.getHttpPort() + ", tcp " + server.getTcpPort());
    }
}
