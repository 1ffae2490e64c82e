package com.misano.common.util.callback

/**
 * A piece of work that CommandHandler runs on the main thread.
 */
interface Command {
    fun execute()
}
