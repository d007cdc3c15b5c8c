/*
 * Hand-written protobuf-nano encoding of the RPC request and reply envelopes. Each class writes
 * only non-default fields and sizes them the same way. Parsing goes tag by tag, with map entries
 * merged through mergeOpt.
 */
package com.tcloud.core.data.rpc;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MapFactories;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Map;

/**
 * The RPC envelope, in protobuf-nano form:
 * <pre>
 * message RPCInput  { string obj = 1; string func = 2; bytes req = 3; map&lt;string, string&gt; opt = 4; }
 * message RPCOutput { int32 ret = 1; string desc = 2; bytes rsp = 3; map&lt;string, string&gt; opt = 4; }
 * </pre>
 */
public interface RpcMessageExt {

    final class RPCInput extends MessageNano {
        public String obj = "";
        public String func = "";
        /**
         * Starts as the shared empty array, so a message without this field decodes to zero bytes
         * rather than null.
         */
        public byte[] req = WireFormatNano.EMPTY_BYTES;
        public Map<String, String> opt;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Empty or zero fields are left out, as proto3 does, and a reader gets the same
            // defaults back. Example: obj "a" encodes as 0A 01 61, which is tag, length, byte.
            if (!obj.isEmpty()) output.writeString(1, obj);
            if (!func.isEmpty()) output.writeString(2, func);
            if (req.length != 0) output.writeBytes(3, req);
            if (opt != null) InternalNano.serializeMapField(output, opt, 4, InternalNano.TYPE_STRING, InternalNano.TYPE_STRING);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must count exactly the fields writeTo writes, under the same conditions.
            // getSerializedSize caches this, and toByteArray sizes its buffer by it.
            int size = super.computeSerializedSize();
            if (!obj.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(1, obj);
            if (!func.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(2, func);
            if (req.length != 0) size += CodedOutputByteBufferNano.computeBytesSize(3, req);
            if (opt != null) size += InternalNano.computeMapFieldSize(opt, 4, InternalNano.TYPE_STRING, InternalNano.TYPE_STRING);
            return size;
        }

        @Override
        public RPCInput mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    // readTag gives 0 at the end of input, which ends the parse.
                    case 0: return this;
                    // A tag is the field number times 8 plus the wire type. So 10, 18, 26 and 34
                    // are fields 1 to 4, each length-delimited.
                    case 10: obj = input.readString(); break;
                    // A field seen twice keeps its last value, unlike opt, whose entries
                    // accumulate.
                    case 18: func = input.readString(); break;
                    case 26: req = input.readBytes(); break;
                    // Each map entry arrives as its own field-4 message, and a repeated key
                    // overwrites the earlier value.
                    case 34: opt = mergeOpt(input, opt); break;
                    // Unknown fields are skipped; parseUnknownField returns false on an end-group
                    // tag, which ends the parse.
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                }
            }
        }
    }

    final class RPCOutput extends MessageNano {
        public int ret;
        public String desc = "";
        public byte[] rsp = WireFormatNano.EMPTY_BYTES;
        /**
         * null until a field-4 entry is parsed or the caller sets it; a null map is left out on
         * write.
         */
        public Map<String, String> opt;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A negative ret still takes 10 bytes on the wire, because int32 varints are
            // sign-extended to 64 bits.
            if (ret != 0) output.writeInt32(1, ret);
            if (!desc.isEmpty()) output.writeString(2, desc);
            if (rsp.length != 0) output.writeBytes(3, rsp);
            if (opt != null) InternalNano.serializeMapField(output, opt, 4, InternalNano.TYPE_STRING, InternalNano.TYPE_STRING);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (ret != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, ret);
            if (!desc.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(2, desc);
            if (rsp.length != 0) size += CodedOutputByteBufferNano.computeBytesSize(3, rsp);
            if (opt != null) size += InternalNano.computeMapFieldSize(opt, 4, InternalNano.TYPE_STRING, InternalNano.TYPE_STRING);
            return size;
        }

        @Override
        public RPCOutput mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: return this;
                    // Tag 8 is field 1 as a varint, wire type 0, unlike RPCInput's string field 1
                    // at tag 10.
                    case 8: ret = input.readInt32(); break;
                    case 18: desc = input.readString(); break;
                    case 26: rsp = input.readBytes(); break;
                    case 34: opt = mergeOpt(input, opt); break;
                    default: if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                }
            }
        }
    }

    /** Reads one map&lt;string, string&gt; entry (key tag 10, value tag 18) into opt. */
    static Map<String, String> mergeOpt(CodedInputByteBufferNano input, Map<String, String> opt) throws IOException {
        // The returned map is stored back, since the helper makes a new one when opt is still
        // null.
        return InternalNano.mergeMapEntry(input, opt, MapFactories.getMapFactory(),
                InternalNano.TYPE_STRING, InternalNano.TYPE_STRING, null, 10, 18);
    }
}
