/*
 * Runs ApiRequest calls against a StandInRpcServer on free local ports, over HTTP and over a long
 * TCP connection. Echo doubles as request and listener, storing what it receives so a test reads
 * response, error and options right after run(). setUp points the ServerConfig singleton at the
 * server and sets ConnectManager's login info; tearDown closes the server and clears the login,
 * since both singletons outlive a test.
 */
package app.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import backend.StandInRpcServer;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.tcloud.core.connect.ConnectManager;
import com.tcloud.core.data.rpc.RpcMessageExt.RPCInput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;

import app.call.AbstractCall;
import app.exception.RpcException;
import app.exception.ServerException;
import app.net.ConnectionException;
import app.server.ServerConfig;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    /** A caller's request: the stand-in server's echo function. */
    public static class Echo extends ApiRequest<RPCInput, RPCInput> implements AbstractCall.Listener<RPCInput> {
        /**
         * Not final, so a test can ask for a function the server does not know.
         */
        String func = StandInRpcServer.ECHO_FUNC;
        Map<String, String> options;
        RPCInput response;
        RpcException error;

        public Echo(String text) {
            super(new RPCInput());
            // The test expects this obj to come back unchanged in the parsed response.
            request.obj = text;
        }

        public RPCInput createResponse() { return new RPCInput(); }
        public byte[] getRequestBody() { return MessageNano.toByteArray(request); }
        public String getServantName() { return "demo"; }
        public String getObjName() { return "Echo"; }
        public String getFuncName() { return func; }
        /**
         * Reply bytes are parsed into a fresh RPCInput, the request's own type, so obj can be
         * compared directly.
         */
        public RPCInput parseResponse(byte[] rsp) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new RPCInput(), rsp);
        }
        public void onExtraOptions(Map<String, String> opt) { options = opt; }
        public void onResponse(RPCInput response) { this.response = response; }
        public void onError(RpcException error) { this.error = error; }

        /**
         * The tests read the fields right after run(), so they expect execute to have called the
         * listener before it returns.
         */
        Echo run() {
            execute(this);
            return this;
        }
    }

    public static class TcpEcho extends Echo {
        public TcpEcho(String text) { super(text); }
        /**
         * Overriding this alone switches the request from httpStrategy to tcpStrategy, as the
         * first test checks.
         */
        @Override public boolean isLongConnection() { return true; }
    }

    StandInRpcServer server;
    final ServerConfig config = ServerConfig.getInstance();

    @Before
    public void setUp() throws IOException {
        // Port 0 for both lets the system choose free ports, which are read back into the config.
        server = new StandInRpcServer(0, 0);
        config.port = server.getHttpPort();
        config.tcpPort = server.getTcpPort();
        config.https = false;
        config.extraHeaders = Collections.singletonMap("X-Extra", "1");
        ConnectManager.getInstance().setLoginInfo(new ConnectManager.LoginInfo("tok", 42));
    }

    @After
    public void tearDown() throws IOException {
        server.close();
        ConnectManager.getInstance().setLoginInfo(null);
    }

    @Test
    public void echoedOverHttpAndOverTcp() {
        for (Echo echo : new Echo[]{new Echo("over http"), new TcpEcho("over tcp")}) {
            assertSame(echo instanceof TcpEcho ? ApiRequest.tcpStrategy : ApiRequest.httpStrategy, echo.strategy);
            echo.run();
            assertNull(echo.error);
            assertEquals(echo.request.obj, echo.response.obj);
            // The server echoes the request's opt, so these show the options the request adds:
            // login token and id, app id, language, env and the configured extra header.
            assertEquals("tok", echo.options.get("X-Token"));
            assertEquals("42", echo.options.get("no_auth_id"));
            assertEquals("10001", echo.options.get("appid"));
            assertEquals("en", echo.options.get("lang"));
            assertEquals("release", echo.options.get("env"));
            assertEquals("1", echo.options.get("X-Extra"));
        }
    }

    @Test
    public void serverErrorsAndRefusedConnectionsReachTheCaller() throws IOException {
        Echo unknown = new Echo("x");
        unknown.func = "nope";
        unknown.run();
        assertTrue(unknown.error instanceof ServerException);
        assertEquals(404, unknown.error.getCode());
        assertEquals("no such func: nope", unknown.error.getMessage());

        // A port just bound and released is almost surely free, so both transports find the
        // connection refused.
        try (ServerSocket free = new ServerSocket(0)) {
            config.port = free.getLocalPort();
            config.tcpPort = free.getLocalPort();
        }
        for (Echo refused : new Echo[]{new Echo("x"), new TcpEcho("x")}) {
            refused.run();
            assertEquals(-1, refused.error.getCode());
            assertTrue(refused.error.getCause() instanceof ConnectionException);
        }
    }

    @Test
    public void urlsTimeoutsAndRetryTimesFollowTheTransport() {
        config.path = "/rpc";
        Echo http = new Echo("x");
        // getUrl reads the config on each call, so switching https afterwards changes the scheme
        // of the same request.
        assertEquals("http://127.0.0.1:" + config.port + "/rpc", http.getUrl());
        config.https = true;
        assertEquals("https://127.0.0.1:" + config.port + "/rpc", http.getUrl());
        assertEquals(AbstractCall.DEFAULT_TIMEOUT_MILLIS, http.getTimeoutMillis());
        assertEquals(AbstractCall.DEFAULT_RETRY_TIMES, http.getRetryTimes());

        Echo tcp = new TcpEcho("x");
        assertEquals("127.0.0.1", tcp.getUrl());
        assertEquals(7000, tcp.getTimeoutMillis());
        assertEquals(-1, tcp.getRetryTimes());
        config.specialUrl = "rpc.special.test";
        // With specialUrl set and retries off, the TCP request targets specialUrl instead of the
        // bare host.
        tcp.retryEnabled = false;
        assertEquals("rpc.special.test", tcp.getUrl());
    }
}
