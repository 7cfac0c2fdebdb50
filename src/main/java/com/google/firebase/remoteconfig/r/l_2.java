/*
 * Protocol-buffer lite message with three optional scalar fields: an int32 in field 1 (h), a
 * fixed64 in field 2 (i_4) and a string in field 3 (j). Presence is kept in the bitmask g as bits
 * 1, 2 and 4. The tests k(), i() and j() gate writeTo, getSerializedSize and merging, so only
 * fields that are set are written or copied. j_2 reads each element of its repeated field 5
 * through the parser that m() returns.
 */
package com.google.firebase.remoteconfig.r;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class l_2 extends GeneratedMessageLite<l_2, l_2.a> implements m_2 {
    private static final l_2 k;
    private static volatile Parser<l_2> l;
    private int g;
    private int h;
    private long i_4;
    /**
     * Starts non-null, so an unset field 3 reads as an empty string.
     */
    private String j = "";

    public static final class a extends GeneratedMessageLite.Builder<l_2, l_2.a> implements m_2 {
        private a() {
            super(l_2.k);
        }
    }

    private l_2() {
    }

    /**
     * Parser taken from the frozen default instance k. j_2 uses it for each field-5 element it
     * reads.
     */
    public static Parser<l_2> m() {
        return k.getParserForType();
    }

    /**
     * Presence tests: i() checks field 2, j() checks field 3 and k() checks field 1.
     */
    public boolean i() {
        return (this.g & 2) == 2;
    }

    public boolean j() {
        return (this.g & 4) == 4;
    }

    public boolean k() {
        return (this.g & 1) == 1;
    }

    /**
     * Writes the set fields 1-3, then any unknown fields, in the layout MERGE_FROM_STREAM reads.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (k()) {
            output.writeInt32(1, this.h);
        }
        if (i()) {
            output.writeFixed64(2, this.i_4);
        }
        if (j()) {
            output.writeString(3, this.j);
        }
        this.unknownFields.writeTo(output);
    }

    /**
     * Size of what writeTo writes; computed once and kept, since a built message does not change.
     */
    @Override
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (k()) {
            // An int32 field costs 1 tag byte plus its varint. A negative value is sign-extended
            // to 10 bytes, so it costs 11 in total. A fixed64 in field 2 always costs 1 + 8 = 9
            // bytes.
            size += CodedOutputStream.computeInt32Size(1, this.h);
        }
        if (i()) {
            size += CodedOutputStream.computeFixed64Size(2, this.i_4);
        }
        if (j()) {
            size += CodedOutputStream.computeStringSize(3, this.j);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new l_2();
            case IS_INITIALIZED:
                return k;
            case MAKE_IMMUTABLE:
                // Nothing to freeze, since every field is a scalar or a String.
                return null;
            case NEW_BUILDER:
                return new a();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                l_2 other = (l_2) arg1;
                // The visitor gets both presence flags, so a merge copies a value only from a
                // message where that field is set.
                this.h = visitor.visitInt(k(), this.h, other.k(), other.h);
                this.i_4 = visitor.visitLong(i(), this.i_4, other.i(), other.i_4);
                this.j = visitor.visitString(j(), this.j, other.j(), other.j);
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.g |= other.g;
                    return this;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                // Reads until tag 0 or an unknown field that cannot be skipped
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            // 8 is field 1 as a varint, 17 is field 2 as a 64-bit value (wire type
                            // 1), and 26 is field 3 length-delimited.
                            if (tag == 8) {
                                this.g |= 1;
                                this.h = input.readInt32();
                            } else if (tag == 17) {
                                this.g |= 2;
                                this.i_4 = input.readFixed64();
                            } else if (tag == 26) {
                                // The string is read before its presence bit is set, so a failed
                                // read leaves field 3 marked as absent.
                                String bs = input.readString();
                                this.g |= 4;
                                this.j = bs;
                            } else if (!parseUnknownField(tag, input)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException e2) {
                        InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e2.getMessage());
                        wrapped.setUnfinishedMessage(this);
                        throw new RuntimeException(wrapped);
                    }
                }
                return k;
            case GET_DEFAULT_INSTANCE:
                return k;
            case GET_PARSER:
                // Double-checked creation on the volatile field l, so concurrent callers share a
                // single parser.
                if (l == null) {
                    synchronized (l_2.class) {
                        if (l == null) {
                            l = new GeneratedMessageLite.DefaultInstanceBasedParser<>(k);
                        }
                    }
                }
                return l;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        // The default instance is built at class load and frozen. Builders, the parser from m()
        // and GET_DEFAULT_INSTANCE all share it.
        k = new l_2();
        k.makeImmutable();
    }
}
