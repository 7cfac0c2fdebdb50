package com.google.firebase.remoteconfig.r;

import i.b.d.o_2;

/**
 * Read-only view of j_2 shared by the message and its builder.
 */
public interface k_2 extends o_2 {
}
