/*
 * Protocol-buffer lite message with four optional submessage fields (numbers 1 to 4) and a
 * repeated field 5 whose elements are l_2 messages. Presence of fields 1 to 4 is kept in the
 * bitmask g as bits 1, 2, 4 and 8; the repeated field needs no bit, because an empty list means
 * absent. writeTo and getSerializedSize test the same bits in the same field order, so the
 * computed size matches the bytes written. The protobuf runtime calls dynamicMethod to create
 * instances and builders, merge messages, parse streams and supply the parser. The frozen shared
 * instance m serves as the template for all of these.
 */
package com.google.firebase.remoteconfig.r;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class j_2 extends GeneratedMessageLite<j_2, j_2.a> implements com.google.firebase.remoteconfig.r.k_2 {
    private static final com.google.firebase.remoteconfig.r.j_2 m;
    private static volatile Parser<com.google.firebase.remoteconfig.r.j_2> n;
    /**
     * Presence bits: 1 for field 1 (h), 2 for field 2 (i_4), 4 for field 3 (j) and 8 for field 4
     * (k).
     */
    private int g;
    private com.google.firebase.remoteconfig.r.b h;
    /**
     * Starts as the shared empty list; MERGE_FROM_STREAM swaps it for a mutable copy before the
     * first element is added.
     */
    private Internal.ProtobufList<l_2> l = emptyProtobufList();
    private com.google.firebase.remoteconfig.r.b j;
    private com.google.firebase.remoteconfig.r.f_2 k;
    private com.google.firebase.remoteconfig.r.b i_4;

    public static final class a extends GeneratedMessageLite.Builder<com.google.firebase.remoteconfig.r.j_2, com.google.firebase.remoteconfig.r.j_2.a> implements com.google.firebase.remoteconfig.r.k_2 {
        private a() {
            super(com.google.firebase.remoteconfig.r.j_2.m);
        }
    }

    private j_2() {
    }

    /**
     * Parses the whole stream into a new message, using m as the template. Malformed input
     * surfaces as an IOException, since InvalidProtocolBufferException is a subclass of it.
     */
    public static com.google.firebase.remoteconfig.r.j_2 a(InputStream input) throws IOException {
        return parseFrom(m, input);
    }

    /**
     * The getter names do not match the field numbers: i() reads field 2, j() reads field 3 and
     * k() reads field 1. writeTo and getSerializedSize call them, and each falls back to b.n()
     * when its field is null.
     */
    public com.google.firebase.remoteconfig.r.b i() {
        return this.i_4 == null ? com.google.firebase.remoteconfig.r.b.n() : this.i_4;
    }

    public com.google.firebase.remoteconfig.r.b j() {
        return this.j == null ? com.google.firebase.remoteconfig.r.b.n() : this.j;
    }

    public com.google.firebase.remoteconfig.r.b k() {
        return this.h == null ? com.google.firebase.remoteconfig.r.b.n() : this.h;
    }

    /**
     * Writes the set singular fields 1-4, then every field-5 element, then any unknown fields, in
     * the layout MERGE_FROM_STREAM reads.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if ((this.g & 1) == 1) {
            output.writeMessage(1, k());
        }
        if ((this.g & 2) == 2) {
            output.writeMessage(2, i());
        }
        if ((this.g & 4) == 4) {
            output.writeMessage(3, j());
        }
        if ((this.g & 8) == 8) {
            // Field 4 is written from the raw field rather than through a getter. Its presence bit
            // is set only after a value has been assigned.
            output.writeMessage(4, this.k);
        }
        // Each element is written as its own field-5 record, so the list order is preserved on the
        // wire.
        for (int index = 0; index < this.l.size(); index++) {
            output.writeMessage(5, this.l.get(index));
        }
        this.unknownFields.writeTo(output);
    }

    /**
     * Size of what writeTo writes; computed once and kept, since a built message does not change.
     */
    @Override
    public int getSerializedSize() {
        // -1 marks a size that has not been computed yet.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.g & 1) == 1) {
            // computeMessageSize counts the tag, the length prefix and the body. For example, a
            // 5-byte field-1 submessage costs 1 + 1 + 5 = 7 bytes.
            size += CodedOutputStream.computeMessageSize(1, k());
        }
        if ((this.g & 2) == 2) {
            size += CodedOutputStream.computeMessageSize(2, i());
        }
        if ((this.g & 4) == 4) {
            size += CodedOutputStream.computeMessageSize(3, j());
        }
        if ((this.g & 8) == 8) {
            size += CodedOutputStream.computeMessageSize(4, this.k);
        }
        for (int index = 0; index < this.l.size(); index++) {
            size += CodedOutputStream.computeMessageSize(5, this.l.get(index));
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new com.google.firebase.remoteconfig.r.j_2();
            case IS_INITIALIZED:
                // Returns a non-null value without checking any field, so every instance reports
                // itself as initialized.
                return m;
            case MAKE_IMMUTABLE:
                // Only the list needs freezing here; the other fields hold message objects.
                this.l.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new a();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                com.google.firebase.remoteconfig.r.j_2 other = (com.google.firebase.remoteconfig.r.j_2) arg1;
                // Each field is combined with the other message's field according to the visitor.
                // With the merge visitor, the presence bits are then ORed, so a field set in
                // either message ends up marked as set.
                this.h = visitor.visitMessage(this.h, other.h);
                this.i_4 = visitor.visitMessage(this.i_4, other.i_4);
                this.j = visitor.visitMessage(this.j, other.j);
                this.k = visitor.visitMessage(this.k, other.k);
                this.l = visitor.visitList(this.l, other.l);
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.g |= other.g;
                    return this;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                GeneratedMessageLite.Builder subBuilder;
                // Reads until tag 0 or an unknown field that cannot be skipped
                while (true) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            // A tag is the field number shifted left by 3, ORed with the wire
                            // type. For example, 10 = 1<<3 | 2 is field 1, length-delimited; 18,
                            // 26, 34 and 42 are fields 2 to 5 the same way.
                            if (tag == 10) {
                                subBuilder = null;
                                // When field 1 is already present, the new occurrence is merged
                                // into the old value instead of replacing it. This follows the
                                // protobuf rule that repeated occurrences of a singular message
                                // field merge.
                                if ((this.g & 1) == 1) {
                                    subBuilder = (com.google.firebase.remoteconfig.r.b.a) this.h.toBuilder();
                                }
                                this.h = input.readMessage(com.google.firebase.remoteconfig.r.b.o(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.h);
                                    this.h = (com.google.firebase.remoteconfig.r.b) subBuilder.buildPartial();
                                }
                                this.g |= 1;
                            } else if (tag == 18) {
                                subBuilder = null;
                                if ((this.g & 2) == 2) {
                                    subBuilder = (com.google.firebase.remoteconfig.r.b.a) this.i_4.toBuilder();
                                }
                                this.i_4 = input.readMessage(com.google.firebase.remoteconfig.r.b.o(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.i_4);
                                    this.i_4 = (com.google.firebase.remoteconfig.r.b) subBuilder.buildPartial();
                                }
                                this.g |= 2;
                            } else if (tag == 26) {
                                subBuilder = null;
                                if ((this.g & 4) == 4) {
                                    subBuilder = (com.google.firebase.remoteconfig.r.b.a) this.j.toBuilder();
                                }
                                this.j = input.readMessage(com.google.firebase.remoteconfig.r.b.o(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.j);
                                    this.j = (com.google.firebase.remoteconfig.r.b) subBuilder.buildPartial();
                                }
                                this.g |= 4;
                            } else if (tag == 34) {
                                subBuilder = null;
                                if ((this.g & 8) == 8) {
                                    subBuilder = (com.google.firebase.remoteconfig.r.f_2.a) this.k.toBuilder();
                                }
                                this.k = input.readMessage(com.google.firebase.remoteconfig.r.f_2.m(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.k);
                                    this.k = (com.google.firebase.remoteconfig.r.f_2) subBuilder.buildPartial();
                                }
                                this.g |= 8;
                            } else if (tag == 42) {
                                // The list may be the shared empty list or a frozen one, so it is
                                // copied before the first append.
                                if (!this.l.isModifiable()) {
                                    this.l = mutableCopy(this.l);
                                }
                                this.l.add(input.readMessage(l_2.m(), extensionRegistry));
                            } else if (!parseUnknownField(tag, input)) {
                                break;
                            }
                        } else {
                            break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly filled message is attached to the exception. The exception is
                        // wrapped in a RuntimeException because dynamicMethod declares no checked
                        // exceptions.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException e2) {
                        // Plain I/O failures are first turned into InvalidProtocolBufferException
                        // so callers see one error type, carrying the partial message.
                        InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e2.getMessage());
                        wrapped.setUnfinishedMessage(this);
                        throw new RuntimeException(wrapped);
                    }
                }
                return m;
            case GET_DEFAULT_INSTANCE:
                return m;
            case GET_PARSER:
                // Double-checked creation on the volatile field n, so concurrent callers share a
                // single parser.
                if (n == null) {
                    synchronized (com.google.firebase.remoteconfig.r.j_2.class) {
                        if (n == null) {
                            n = new GeneratedMessageLite.DefaultInstanceBasedParser<>(m);
                        }
                    }
                }
                return n;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        // The default instance is built at class load and frozen. Builders, the parser and
        // GET_DEFAULT_INSTANCE all share it.
        m = new com.google.firebase.remoteconfig.r.j_2();
        m.makeImmutable();
    }
}
