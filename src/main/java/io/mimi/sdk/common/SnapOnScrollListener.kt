/*
 * Holds the last reported position and compares each scroll callback's snap target against it. The
 * extension function adds one such listener to a RecyclerView and ignores its behavior argument.
 */
package io.mimi.sdk.common

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/** Tells [listener] the position of the card the snap helper centres, each time it changes while scrolling. */
class SnapOnScrollListener(
    private val snapHelper: SnapHelper,
    private val listener: OnSnapPositionChangeListener
) : RecyclerView.OnScrollListener() {

    enum class Behavior { NOTIFY_ON_SCROLL }

    interface OnSnapPositionChangeListener {
        fun onSnapPositionChange(position: Int)
    }

    /**
     * Starts at NO_POSITION, so the first snap view found is always reported.
     */
    private var snapPosition = RecyclerView.NO_POSITION

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager ?: return
        // Returns without a report when no layout manager is set or the snap helper finds no view,
        // for example on an empty list.
        val position = snapHelper.findSnapView(layoutManager)?.let(layoutManager::getPosition) ?: return
        if (position != snapPosition) {
            snapPosition = position
            listener.onSnapPositionChange(position)
        }
    }
}

fun RecyclerView.attachSnapHelperWithListener(
    snapHelper: SnapHelper,
    @Suppress("UNUSED_PARAMETER") behavior: SnapOnScrollListener.Behavior,
    listener: SnapOnScrollListener.OnSnapPositionChangeListener
) = addOnScrollListener(SnapOnScrollListener(snapHelper, listener))
