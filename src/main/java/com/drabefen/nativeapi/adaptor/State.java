/*
 * Maps channel states to the byte codes sent to the room; VncSendService announces State_Done or
 * State_None.
 */
package com.drabefen.nativeapi.adaptor;

/**
 * 通道状态
 */
public enum State {
    State_None((byte) 0),
    State_Done((byte) 2);

    private final byte value;

    State(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
