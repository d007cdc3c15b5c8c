/*
 * Wraps a protobuf-nano request in an RPCInput envelope and unwraps the RPCOutput reply, leaving
 * the business payload to subclasses through createResponse, getRequestBody, getObjName,
 * getFuncName and parseResponse. serialize fills the envelope from the servant, object and
 * function names, the body and getHeaders, sometimes adding a trace id; decodeResponse checks the
 * payload, hands reply options to onExtraOptions, turns a nonzero ret into a ServerException and
 * only then calls parseResponse.
 */
package app.rpc;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.tcloud.core.data.rpc.RpcMessageExt;

import app.transport.RequestSpec;
import app.transport.ResponseWrapper;

import java.util.Map;
import java.util.Random;

import app.trace.TraceIdGenerator;

import app.net.ConnectionException;
import app.net.PayloadData;
import app.net.Request;

import app.exception.RpcException;
import app.exception.ServerException;

import app.call.AbstractCall;
import logging.AppLog;
import app.strategy.RetryStrategy;
import app.strategy.http.FastStrategy;

/**
 * 请求封装父类
 * 1、封装公共的错误码处理
 */
public abstract class RpcRequest<Req extends MessageNano, Rsp extends MessageNano> extends AbstractCall<Rsp> implements RequestSpec {

    public Req request;
    public String traceId;
    public static String defaultServantName = "";
    /**
     * Set by createResponse while this class's fields initialise, before any subclass field or
     * constructor runs, so createResponse must not rely on subclass state.
     */
    public Rsp mDefaultResponse = createResponse();
    /**
     * With these defaults ApiRequest uses HTTP; longConnection true forces TCP whatever
     * retryEnabled is.
     */
    public boolean retryEnabled = true;
    public boolean longConnection = false;  //是否长连接

    public RpcRequest(Req body) {
        this.request = body;
    }

    public static String getDefaultServantName() {
        return defaultServantName;
    }

    @Override
    public String getDescription() {
        return getFuncName();
    }

    @Override
    public void onError(RpcException e, RetryStrategy<?, ?> strategy) {
        // Only a connection failure reported with code 0 is remapped to -1; other codes pass
        // through unchanged.
        if (e.getCause() instanceof ConnectionException && e.getCode() == 0) {
            //连接异常且错误码为0时改为-1
            e.setCode(-1);
        }

        // The second argument is false only when the failing strategy is a FastStrategy.
        dispatchError(e, !(strategy instanceof FastStrategy));
    }

    public abstract Rsp createResponse();

    @Override
    public Class<? extends Rsp> getResponseClass() {
        Rsp response = mDefaultResponse;
        if (response == null) {
            return null;
        }

        return (Class<? extends Rsp>) response.getClass();
    }

    public Req getRequest() {
        return request;
    }

    /**
     * Read as a rate per thousand against nextInt(1000): 0 never adds a trace id, 10 adds one to
     * about 1% of requests, 1000 or more to every request.
     */
    public int getTraceSampleRate() {
        return 0;
    }

    @Override
    public Request.Level getPriority() {
        return Request.Level.NORMAL;
    }

    public abstract byte[] getRequestBody() throws Exception;

    public String getServantName() {
        return getDefaultServantName();
    }

    public String getFuncHost() {
        return "";
    }

    public abstract String getObjName();

    public abstract String getFuncName();

    public void onExtraOptions(Map<String, String> opt) {

    }

    @Override
    public byte[] serialize() {
        try {

            // obj becomes servant.obj and func is host prefix plus function name, e.g. servant s,
            // obj User, func login and no host prefix give s.User and login.
            RpcMessageExt.RPCInput input = new RpcMessageExt.RPCInput();
            //obj
            input.obj = String.format("%s.%s", getServantName(), getObjName());

            //func
            input.func = String.format("%s%s", getFuncHost(), getFuncName());

            //body
            input.req = getRequestBody();

            // A null body is sent as an empty array so the envelope always carries a req field.
            if (input.req == null) {
                input.req = new byte[0];
            }

            // The trace id is put into this same map, so getHeaders must return a mutable map;
            // ApiRequest builds a fresh HashMap each call.
            input.opt = getHeaders();

            Random random = new Random();
            if (random.nextInt(1000) < getTraceSampleRate()) {
                // Only overwritten when sampled, so an unsampled call keeps any earlier value.
                traceId = TraceIdGenerator.INSTANCE.generateTraceId();
                input.opt.put("client_trace_id", traceId);
            }

            byte[] byteArray = new byte[input.getSerializedSize()];
            CodedOutputByteBufferNano out = CodedOutputByteBufferNano.newInstance(byteArray);
            input.writeTo(out);
            return byteArray;
        } catch (Exception e) {
            // Any failure while building the envelope, including from getRequestBody, is logged
            // and yields an empty array instead of an exception.
            AppLog.error(e, "send request fail: getBody error");
            return new byte[0];
        }
    }

    @Override
    public Rsp decodeResponse(ResponseWrapper data) throws RpcException {
        try {
            // The payload is cast to PayloadData, so any other payload type fails with
            // ClassCastException rather than this error.
            if (data == null || ((PayloadData) data.payload).bytes == null) {
                AppLog.warn(this, "rsp data is null");
                throw new ServerException(-1, "请求异常(-1)");
            }

            RpcMessageExt.RPCOutput rpcRsp = MessageNano.mergeFrom(new RpcMessageExt.RPCOutput(), ((PayloadData) data.payload).bytes);
            Map<String, String> opt = rpcRsp.opt;
            if (opt != null) {
                // Options are delivered before the ret check, so onExtraOptions also sees them on
                // server errors.
                onExtraOptions(opt);
            }

            if (rpcRsp.ret != 0) {
                throw new ServerException(rpcRsp.ret, rpcRsp.desc);
            }

            return parseResponse(rpcRsp.rsp);
        } catch (InvalidProtocolBufferNanoException e) {
            // Catches malformed envelopes and parse failures from parseResponse alike; both become
            // code -1.
            AppLog.errorFormat(this, "decode error:%s", e.getMessage());
            throw new ServerException(-1, "请求异常(-1)");
        }
    }

    public abstract Rsp parseResponse(byte[] rsp) throws InvalidProtocolBufferNanoException;

    @Override
    public int getRequestMode() {
        return 1;
    }

    @Override
    public int getFailoverTimes() {
        return -1;
    }

    @Override
    public String getContentType() {
        return "application/multipart-formdata";
    }

    @Override
    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public String requestToString(Req request) {
        return String.valueOf(request);
    }

    @Override
    public boolean isLongConnection() {
        return longConnection;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Calls getUrl, so printing a request also consults ServerConfig and the TCP decision.
        builder.append("url = ").append(getUrl());
        builder.append(", servantName = ").append(getServantName() + ".");
        builder.append(getObjName());
        builder.append(", funcHost = ").append(getFuncHost());
        builder.append(", funcName = ").append(getFuncName());
        builder.append(", long = ").append(isLongConnection());

        Req request = getRequest();
        if (request != null) {
            builder.append("\nrequest --- ").append(requestToString(request));
        }

        builder.append("\n[addr:").append(super.toString()).append("]");
        return builder.toString();
    }
}
