/*
 * Holds one mutable proxy state shared across the process, starting at OFF.
 */
package com.pelsavex.network.wire.config

object WireVPNConfig {

    var proxyState: ProxyState = ProxyState.OFF

    enum class ProxyState {
        OFF,
        ING,
        ON,
        DIS_ING
    }
}
