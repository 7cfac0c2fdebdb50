package com.google.firebase.remoteconfig.r;

import i.b.d.q_2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Message type with three optional b sub-messages (tags 1-3), an optional f_2 (tag 4) and a
 * repeated l_2 list (tag 5); bits 1, 2, 4 and 8 of g record which singular fields were read.
 */
public final class j_2 extends i.b.d.i_2<j_2, j_2.a> implements com.google.firebase.remoteconfig.r.k_2 {
    /**
     * Shared default instance, made immutable in the static block; parsing and parser creation
     * start from it.
     */
    private static final com.google.firebase.remoteconfig.r.j_2 m;
    private static volatile q_2<com.google.firebase.remoteconfig.r.j_2> n;
    private int g;
    private com.google.firebase.remoteconfig.r.b h;
    /**
     * Starts as the shared empty list and is replaced by a mutable copy only when the first tag-42
     * element arrives.
     */
    private i.b.d.j_2.a<l_2> l = i.b.d.i_2.h();
    private com.google.firebase.remoteconfig.r.b j;
    private com.google.firebase.remoteconfig.r.f_2 k;
    private com.google.firebase.remoteconfig.r.b i_4;

    public static final class a extends i.b.d.i_2.b<com.google.firebase.remoteconfig.r.j_2, com.google.firebase.remoteconfig.r.j_2.a> implements com.google.firebase.remoteconfig.r.k_2 {
        private a() {
            super(com.google.firebase.remoteconfig.r.j_2.m);
        }
    }

    private j_2() {
    }

    /**
     * Parses a whole message from the stream using the default instance as the template.
     */
    public static com.google.firebase.remoteconfig.r.j_2 a(InputStream input) {
        return i.b.d.i_2.a(m, input);
    }

    /**
     * Never returns null: an unset field yields b's default instance, so callers cannot tell unset
     * from empty by this getter.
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
     * Single dispatch point through which the base class builds, merges, parses and freezes
     * instances.
     */
    @Override
    protected final Object a(i.b.d.i_2.j_2 method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new com.google.firebase.remoteconfig.r.j_2();
            case IS_INITIALIZED:
                return m;
            case MAKE_IMMUTABLE:
                // Freezes the repeated list so a built message cannot be changed through it.
                this.l.C();
                return null;
            case NEW_BUILDER:
                return new a();
            case VISIT:
                i.b.d.i_2.k_2 visitor = (i.b.d.i_2.k_2) arg0;
                com.google.firebase.remoteconfig.r.j_2 other = (com.google.firebase.remoteconfig.r.j_2) arg1;
                this.h = visitor.a(this.h, other.h);
                this.i_4 = visitor.a(this.i_4, other.i_4);
                this.j = visitor.a(this.j, other.j);
                this.k = visitor.a(this.k, other.k);
                this.l = visitor.a(this.l, other.l);
                // Presence bits are OR-ed only for the merge visitor, so a field set on either
                // side stays marked as set.
                if (visitor == i.b.d.i_2.i_3.a) {
                    this.g |= other.g;
                    return this;
                }
                return this;
            case MERGE_FROM_STREAM:
                i.b.d.e input = (i.b.d.e) arg0;
                i.b.d.g_2 extensionRegistry = (i.b.d.g_2) arg1;
                i.b.d.i_2.b subBuilder;
                // Reads until tag 0 or an unknown field that cannot be skipped
                while (true) {
                    try {
                        // Tag = field number << 3 | wire type; 10, 18, 26, 34 and 42 are fields
                        // 1-5 with length-delimited type 2 (for example 5 << 3 | 2 = 42).
                        int tag = input.q();
                        if (tag != 0) {
                            if (tag == 10) {
                                subBuilder = null;
                                // A second occurrence of an already-set sub-message merges into
                                // the earlier value instead of replacing it, as protobuf requires
                                // for repeated singular message fields.
                                if ((this.g & 1) == 1) {
                                    subBuilder = (com.google.firebase.remoteconfig.r.b.a) this.h.c();
                                }
                                this.h = input.a(com.google.firebase.remoteconfig.r.b.o(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.b(this.h);
                                    this.h = (com.google.firebase.remoteconfig.r.b) subBuilder.c();
                                }
                                this.g |= 1;
                            } else if (tag == 18) {
                                subBuilder = null;
                                if ((this.g & 2) == 2) {
                                    subBuilder = (com.google.firebase.remoteconfig.r.b.a) this.i_4.c();
                                }
                                this.i_4 = input.a(com.google.firebase.remoteconfig.r.b.o(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.b(this.i_4);
                                    this.i_4 = (com.google.firebase.remoteconfig.r.b) subBuilder.c();
                                }
                                this.g |= 2;
                            } else if (tag == 26) {
                                subBuilder = null;
                                if ((this.g & 4) == 4) {
                                    subBuilder = (com.google.firebase.remoteconfig.r.b.a) this.j.c();
                                }
                                this.j = input.a(com.google.firebase.remoteconfig.r.b.o(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.b(this.j);
                                    this.j = (com.google.firebase.remoteconfig.r.b) subBuilder.c();
                                }
                                this.g |= 4;
                            } else if (tag == 34) {
                                subBuilder = null;
                                if ((this.g & 8) == 8) {
                                    subBuilder = (com.google.firebase.remoteconfig.r.f_2.a) this.k.c();
                                }
                                this.k = input.a(com.google.firebase.remoteconfig.r.f_2.m(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.b(this.k);
                                    this.k = (com.google.firebase.remoteconfig.r.f_2) subBuilder.c();
                                }
                                this.g |= 8;
                            } else if (tag == 42) {
                                // The list may still be the shared immutable default or a frozen
                                // list, so it is copied before the first add.
                                if (!this.l.E()) {
                                    this.l = i.b.d.i_2.a(this.l);
                                }
                                this.l.add(input.a(l_2.m(), extensionRegistry));
                            } else if (!a(tag, input)) {
                                break;
                            }
                        } else {
                            break;
                        }
                    } catch (i.b.d.k_2 e) {
                        e.a(this);
                        throw new RuntimeException(e);
                    } catch (IOException e2) {
                        i.b.d.k_2 wrapped = new i.b.d.k_2(e2.getMessage());
                        wrapped.a(this);
                        throw new RuntimeException(wrapped);
                    }
                }
                // The parsed fields live on this instance; the returned default is not the result.
                return m;
            case GET_DEFAULT_INSTANCE:
                return m;
            case GET_PARSER:
                // Double-checked lazy creation: the volatile field makes the published parser
                // visible to other threads.
                if (n == null) {
                    synchronized (com.google.firebase.remoteconfig.r.j_2.class) {
                        if (n == null) {
                            n = new i.b.d.i_2.c<>(m);
                        }
                    }
                }
                return n;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        m = new com.google.firebase.remoteconfig.r.j_2();
        m.f();
    }
}
