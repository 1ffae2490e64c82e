/*
 * Puts Command objects on the main thread's message queue so that each one's execute() runs later
 * on the main thread rather than on the caller's thread.
 */
package com.misano.common.util.callback

import android.os.Handler
import android.os.Looper
import android.os.Message

public class CommandHandler {

    private val handler = HandlerSub(Looper.getMainLooper())

    public fun send(command: Command) {
        var msg = handler.obtainMessage();
        msg.obj = command
        handler.sendMessage(msg);
    }

    public class HandlerSub(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg : Message?) {
            var obj = msg!!.obj
            // Messages whose obj is not a Command are dropped without any action.
            if(obj is Command) {
                obj.execute()
            }
        }
    }

}
