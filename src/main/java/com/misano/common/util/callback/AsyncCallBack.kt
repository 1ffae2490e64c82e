package com.misano.common.util.callback

/**
 * Receives the result of work done on another thread, on that thread. CommandHandler moves the
 * handling to the main thread.
 */
interface AsyncCallBack<T> {
    fun call(result: T)
}
