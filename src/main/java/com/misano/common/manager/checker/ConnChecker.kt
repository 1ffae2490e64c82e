package com.misano.common.manager.checker

import android.content.Context
import android.net.ConnectivityManager
import com.misano.beyondtube2.activity.common.CustomActivity
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Timer
import java.util.TimerTask

class ConnChecker(private val activity: CustomActivity) : Runnable {
    private val tag = ConnChecker::class.java.simpleName
    private val delay: Long = 5000
    private val internetTimeout = 1500
    // The probe address is a setting (system property beyondtube.probeHost); 8.8.8.8 by default.
    private val hostname = System.getProperty("beyondtube.probeHost", "8.8.8.8")
    private val port = 53
    @Volatile private var runBool = true
    override fun run() {
        check()
    }

    private fun check() {
        try {
            var bool = verifyAvailableNetwork(activity)
            CheckedValue.setNetwork(bool)

            // This is set after the value is stored, so a reader that sees true gets a value from
            // a real check. A pass that runs after stopChecking leaves it cleared.
            if (runBool && !CheckedValue.isStartNetwork()) {
                CheckedValue.setStartNetwork(true)
            }

            bool = if (CheckedValue.getNetwork()) {
                try {
                    val sock = Socket()
                    val socketAddress = InetSocketAddress(hostname, port)
                    sock.connect(socketAddress, internetTimeout)
                    sock.close()
                    true
                } catch (e: IOException) {
                    false
                }
            } else {
                false
            }
            CheckedValue.setInternet(bool)

            if (runBool && !CheckedValue.isStartInternet()) {
                CheckedValue.setStartInternet(true)
            }

            // Each pass schedules the next one 5000 ms later on a new Timer, which ends after its one
            // run. Clearing runBool ends the chain after the pass already scheduled.
            if (runBool) {
                val timer = Timer(false)
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        timer.cancel()
                        check()
                    }
                }, delay)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun verifyAvailableNetwork(activity: CustomActivity): Boolean {
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // A null active network counts as no connection.
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * This also resets the start flags, so readers treat the values as not yet checked.
     */
    fun stopChecking() {
        runBool = false

        CheckedValue.setStartNetwork(false)


        CheckedValue.setStartInternet(false)
    }
}
