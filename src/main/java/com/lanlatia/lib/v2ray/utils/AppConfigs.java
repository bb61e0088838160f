/*
 * The tunnel states, read through V2rayController and sent in the connection broadcasts.
 */
package com.lanlatia.lib.v2ray.utils;

public class AppConfigs {

    public enum V2RAY_STATES {
        V2RAY_CONNECTED,
        V2RAY_CONNECTING,
        V2RAY_DISCONNECTED
    }
}
