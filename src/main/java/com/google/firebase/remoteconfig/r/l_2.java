package com.google.firebase.remoteconfig.r;

import i.b.d.q_2;

import java.io.IOException;

/**
 * Message with optional int field 1 (h), fixed64 field 2 (i_4) and string field 3 (j); presence
 * bits 1, 2 and 4 in g.
 */
public final class l_2 extends i.b.d.i_2<l_2, l_2.a> implements m_2 {
    private static final l_2 k;
    private static volatile q_2<l_2> l;
    private int g;
    private int h;
    private long i_4;
    /**
     * Defaults to empty so an unset string never reads as null.
     */
    private String j = "";

    public static final class a extends i.b.d.i_2.b<l_2, l_2.a> implements m_2 {
        private a() {
            super(l_2.k);
        }
    }

    private l_2() {
    }

    /**
     * Parser taken from the default instance, used when j_2 reads its repeated field 5.
     */
    public static q_2<l_2> m() {
        return k.d();
    }

    public boolean i() {
        return (this.g & 2) == 2;
    }

    public boolean j() {
        return (this.g & 4) == 4;
    }

    public boolean k() {
        return (this.g & 1) == 1;
    }

    @Override
    protected final Object a(i.b.d.i_2.j_2 method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new l_2();
            case IS_INITIALIZED:
                return k;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new a();
            case VISIT:
                i.b.d.i_2.k_2 visitor = (i.b.d.i_2.k_2) arg0;
                l_2 other = (l_2) arg1;
                // Each merge call also gets both presence flags, so only fields actually set in
                // other override this one.
                this.h = visitor.a(k(), this.h, other.k(), other.h);
                this.i_4 = visitor.a(i(), this.i_4, other.i(), other.i_4);
                this.j = visitor.a(j(), this.j, other.j(), other.j);
                if (visitor == i.b.d.i_2.i_3.a) {
                    this.g |= other.g;
                    return this;
                }
                return this;
            case MERGE_FROM_STREAM:
                i.b.d.e input = (i.b.d.e) arg0;
                i.b.d.g_2 extensionRegistry = (i.b.d.g_2) arg1;
                boolean done = false;
                // Reads until tag 0 or an unknown field that cannot be skipped
                while (!done) {
                    try {
                        int tag = input.q();
                        if (tag != 0) {
                            // Tag 8 is field 1 varint, 17 is field 2 fixed 64-bit (2 << 3 | 1), 26
                            // is field 3 length-delimited.
                            if (tag == 8) {
                                // The presence bit is set before the read; if the read throws, the
                                // message is discarded by the exception anyway.
                                this.g |= 1;
                                this.h = input.g();
                            } else if (tag == 17) {
                                this.g |= 2;
                                this.i_4 = input.f();
                            } else if (tag == 26) {
                                String bs = input.o();
                                this.g |= 4;
                                this.j = bs;
                            } else if (!a(tag, input)) {
                                done = true;
                            }
                        } else {
                            done = true;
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
                return k;
            case GET_DEFAULT_INSTANCE:
                return k;
            case GET_PARSER:
                if (l == null) {
                    synchronized (l_2.class) {
                        if (l == null) {
                            l = new i.b.d.i_2.c<>(k);
                        }
                    }
                }
                return l;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        k = new l_2();
        k.f();
    }
}
