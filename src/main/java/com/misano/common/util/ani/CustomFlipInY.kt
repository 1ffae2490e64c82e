package com.misano.common.util.ani

import android.animation.ObjectAnimator
import android.view.View
import com.daimajia.androidanimations.library.BaseViewAnimator

/**
 * Flips a view in around its Y axis: it turns from edge-on to facing the viewer while it fades in.
 */
class CustomFlipInY : BaseViewAnimator() {
    override fun prepare(target: View) {
        animatorAgent.playTogether(
                ObjectAnimator.ofFloat(target, "rotationY", 90f, -15f, 15f, 0f),
                ObjectAnimator.ofFloat(target, "alpha", 0.25f, 0.5f, 0.75f, 1f)
        )
    }
}
