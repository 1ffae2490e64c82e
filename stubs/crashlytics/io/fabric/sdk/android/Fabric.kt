/*
 * Stand-in for the Fabric SDK, which this build cannot have: Fabric.with(context, kit) starts
 * the kit it is given, and nothing else of the SDK is here.
 */
package io.fabric.sdk.android

import android.content.Context
import com.crashlytics.android.Crashlytics

class Fabric private constructor() {
    companion object {
        @JvmStatic
        fun with(context: Context, kit: Crashlytics): Fabric {
            kit.start()
            return Fabric()
        }
    }
}
