/*
 * Holds a protobuf-lite message with no declared fields. Parsing keeps every field it meets as
 * unknown fields, writing emits them back, and the size is that of the unknown fields, cached
 * after first use. The base GeneratedMessageLite drives everything through dynamicMethod, which
 * hands out new instances, builders, the frozen default instance and one lazily built parser that
 * m() also returns. The static block must run before any builder exists, since a builder starts
 * from DEFAULT_INSTANCE.
 */
package com.google.firebase.remoteconfig.r;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Message type of j_2's field 4. j_2 reads none of its fields, so none are declared: what it
 * holds is kept as unknown fields and written back unchanged.
 */
public final class f_2 extends GeneratedMessageLite<f_2, f_2.a> {
    /**
     * Built and frozen in the static block; builders and m() both start from it.
     */
    private static final f_2 DEFAULT_INSTANCE;
    /**
     * volatile so a parser assigned under the lock below is seen fully built by threads that skip
     * the lock.
     */
    private static volatile Parser<f_2> PARSER;

    public static final class a extends GeneratedMessageLite.Builder<f_2, f_2.a> {
        private a() {
            // Needs DEFAULT_INSTANCE to be set already, which class initialization ensures before
            // any builder can be made.
            super(f_2.DEFAULT_INSTANCE);
        }
    }

    private f_2() {
    }

    /**
     * Parser taken from the default instance, used when j_2 reads this message from its stream.
     */
    public static Parser<f_2> m() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Writes back the fields kept as unknown fields, unchanged.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        this.unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        // -1 means not computed yet; the first call stores the unknown fields' size and later
        // calls return it unchanged.
        if (size != -1) {
            return size;
        }
        size = this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new f_2();
            case IS_INITIALIZED:
                // A non-null answer reports the message as initialized; with no fields, nothing
                // can be missing.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // No declared fields to freeze; the base class freezes the unknown fields itself.
                return null;
            case NEW_BUILDER:
                return new a();
            case VISIT:
                // No declared fields; the base class merges the unknown fields.
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                boolean done = false;
                // Every field is kept as an unknown field until tag 0 or an end-group tag.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag == 0 || !parseUnknownField(tag, input)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly read message is attached to the exception, and the
                        // RuntimeException carries it out so the caller can unwrap it.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException e2) {
                        // Other read failures become an InvalidProtocolBufferException with the
                        // same message and are then handled like the case above.
                        InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e2.getMessage());
                        wrapped.setUnfinishedMessage(this);
                        throw new RuntimeException(wrapped);
                    }
                }
                return DEFAULT_INSTANCE;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Checked again under the lock, so two threads racing here still build only one
                // parser.
                if (PARSER == null) {
                    synchronized (f_2.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        DEFAULT_INSTANCE = new f_2();
        DEFAULT_INSTANCE.makeImmutable();
    }
}
