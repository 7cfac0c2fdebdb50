/*
 * Type shared by l_2 and its builder, adding nothing to MessageLiteOrBuilder.
 */
package com.google.firebase.remoteconfig.r;

import com.google.protobuf.MessageLiteOrBuilder;

public interface m_2 extends MessageLiteOrBuilder {
}
