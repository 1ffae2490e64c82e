/*
 * Shares connectivity state between threads. Both the network check and the internet check have a
 * result flag, plus a flag saying a result has been stored since checking started. All four are
 * volatile, so values written on the checker's timer thread are seen by readers on other threads.
 */
package com.misano.common.manager.checker

object CheckedValue {
    @Volatile private var isStartNetwork = false
    @Volatile private var network = false
    @Volatile private var isStartInternet = false
    @Volatile private var internet = false
    fun isStartNetwork(): Boolean {
        return isStartNetwork
    }

    fun setStartNetwork(isStartNetwork: Boolean) {
        CheckedValue.isStartNetwork = isStartNetwork
    }

    fun getNetwork(): Boolean {
        return network
    }

    fun setNetwork(network: Boolean) {
        CheckedValue.network = network
    }

    fun isStartInternet(): Boolean {
        return isStartInternet
    }

    fun setStartInternet(isStartInternet: Boolean) {
        CheckedValue.isStartInternet = isStartInternet
    }

    fun getInternet(): Boolean {
        return internet
    }

    fun setInternet(internet: Boolean) {
        CheckedValue.internet = internet
    }
}
