package com.drabefen.nativeapi.adaptor;

/**
 * Pairs a flag for setting the server port with the port value.
 */
public class NetworkParam {
    public boolean setServerPort;
    public long serverPort;
}
