/*
 * A LinearLayoutManager whose smooth scrolls end with the target item centred in the RecyclerView
 * rather than just brought into view. smoothScrollToPosition hands each request to a fresh inner
 * scroller, which computes the offset between the view's centre and the box's centre.
 */
package com.misano.beyondtube2.adapter

import android.content.Context
import android.graphics.PointF
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

class LayoutFilter : LinearLayoutManager {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {}

    /**
     * Replaces the default scroller, so every smoothScrollToPosition call on this manager centres
     * its target.
     */
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = CenterSmoothScroller(recyclerView.context)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    // Scrolls so that the target view ends up centred in the list
    private inner class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Box centre minus view centre. With a box of 0..1000 and a view of 100..300, the
            // result is 500 - 200 = 300, which moves the view's centre to 500. The snap preference
            // is ignored.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }

        /**
         * With no direction vector, LinearSmoothScroller jumps to an off-screen target instead of
         * scrolling toward it.
         */
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return null
        }
    }
}
