package com.google.firebase.remoteconfig.r;

import i.b.d.o_2;

/**
 * Read-only view of l_2 shared by the message and its builder.
 */
public interface m_2 extends o_2 {
}
