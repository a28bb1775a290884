// Stand-in for the SDK's UX library (io.mimi.sdk.ux): a horizontal card carousel that snaps one card to the centre.
package io.mimi.sdk.ux.widget.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class SnappingCardLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {

    companion object {
        private const val CARD_WIDTH_RATIO = 0.8f

        /** Lays the cards out in a row, snaps [position] to the centre and reports each snapped position to [onSnap]. */
        fun attachSnap(recyclerView: RecyclerView, position: Int = 0, onSnap: ((Int) -> Unit)? = null) {
            val layoutManager = SnappingCardLayoutManager(recyclerView.context)
            recyclerView.layoutManager = layoutManager
            recyclerView.onFlingListener = null
            val snapHelper = PagerSnapHelper().apply { attachToRecyclerView(recyclerView) }
            var snapped = position
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                    val view = snapHelper.findSnapView(layoutManager) ?: return
                    val pos = layoutManager.getPosition(view)
                    if (pos != snapped) {
                        snapped = pos
                        onSnap?.invoke(pos)
                    }
                }
            })
            snapToPosition(recyclerView, position)
            onSnap?.invoke(position)
        }

        /** Scrolls so that the card at [position] stands in the centre. */
        private fun snapToPosition(recyclerView: RecyclerView, position: Int) {
            recyclerView.scrollToPosition(position)
            recyclerView.post {
                val view = recyclerView.layoutManager?.findViewByPosition(position) ?: return@post
                recyclerView.scrollBy((view.left + view.right) / 2 - recyclerView.width / 2, 0)
            }
        }

        /** Sizes a card to most of the screen width; the first and last cards get the margin that lets them reach the centre. */
        fun adjustCard(view: View, position: Int, count: Int) {
            val screenWidth = view.resources.displayMetrics.widthPixels
            val cardWidth = (screenWidth * CARD_WIDTH_RATIO).toInt()
            val edge = (screenWidth - cardWidth) / 2
            val gap = edge / 4
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
            params.width = cardWidth
            params.leftMargin = if (position == 0) edge else gap
            params.rightMargin = if (position == count - 1) edge else gap
            view.layoutParams = params
        }
    }
}
