/*
 * Pass-through layer between ApiRequest and RpcRequest that only forwards the request body.
 */
package app.rpc;

import com.google.protobuf.nano.MessageNano;

/**
 * BaseApiRequest
 */

public abstract class BaseApiRequest<Req extends MessageNano, Rsp extends MessageNano> extends RpcRequest<Req, Rsp> {

    public BaseApiRequest(Req body) {
        super(body);
    }
}
