/*
 * Asks for the next page when a linear list is scrolled near its end. Each scroll reads counts
 * from the layout manager. Once onLoadMore reports that a load has started, further requests wait
 * until the item count grows past the recorded total.
 */
package com.soltefen.barry.util

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

abstract class EndlessRecyclerOnScrollListener(private val linearLayoutManager: LinearLayoutManager): RecyclerView.OnScrollListener() {

    internal var firstVisibleItem: Int = 0
    internal var visibleItemCount = 0
    internal var totalItemCount = 0
    private var loading = true
    private var previousTotal = 0
    private val visibleThreshold = 1

    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        visibleItemCount = recyclerView!!.childCount
        totalItemCount = linearLayoutManager.itemCount
        firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()

        if (loading && totalItemCount > previousTotal) {
            loading = false
            previousTotal = totalItemCount
        }
        // Example: with 20 items, 5 visible and item 14 first visible, 20 - 5 = 15 and 15 <= 15,
        // so a load is requested.
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
            loading = onLoadMore()
        }
    }

    /**
     * Call this for a new list so that counts start from zero again.
     */
    fun reset() {
        previousTotal = 0
        loading = true
    }

    // Returns true when a new page load has started.
    abstract fun onLoadMore(): Boolean
}
