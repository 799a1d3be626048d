/*
 * Shows a feed's moments in a list, first from the Feed passed in the intent under "feed". When
 * that feed has more than three media items, the list is then replaced by a copy cached in
 * preferences under the feed id, and later by a fresh copy from the network. Each load reassigns
 * adapter.moments and calls notifyDataSetChanged on the main thread.
 */
package com.soltefen.barry.ui

import android.os.Bundle
import com.soltefen.barry.R
import com.soltefen.barry.api.Restful
import com.soltefen.barry.model.Feed
import com.soltefen.barry.model.SimpleFeed
import com.soltefen.barry.util.Json
import kotlinx.android.synthetic.main.activity_collection.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CollectionActivity : BaseActivity() {

    lateinit var adapter: CollectionAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        recycler_view.layoutManager = android.support.v7.widget.LinearLayoutManager(this)
        var feed = intent.getSerializableExtra("feed") as Feed
        adapter = CollectionAdapter(feed.moments)
        recycler_view.adapter = adapter
        // With three or fewer media items, neither the cache nor the network is read, and the
        // intent's moments stay as they are.
        if (feed.counts.mediaTotal() > 3) {
            // The cache is read at once, before the network call, so stored moments appear first
            // and the network result replaces them when it arrives.
            loadLocalFeed(feed.id)
            loadFeed(feed.id)
        }
    }

    private fun loadLocalFeed(id: String) {
        val feedJson = pref.preferences.getString(id, null)
        // A missing key returns the null default, and an empty string is treated the same way, so
        // the intent's moments are kept.
        if (!feedJson.isNullOrEmpty()) {
            adapter.moments = Json.gson().fromJson(feedJson, SimpleFeed::class.java).moments
            adapter.notifyDataSetChanged()
        }
    }

    // Caches the fetched feed under its id before showing it
    private fun loadFeed(id: String) {
        // subscribeOn(io) runs the request off the main thread, and observeOn moves both doOnNext
        // and the subscriber onto it.
        Restful.soltefenService().feed(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnNext {
            pref.preferences.edit().putString(id, Json.gson().toJson(it)).apply()
        }.subscribe({
            adapter.moments = it.moments
            adapter.notifyDataSetChanged()
        }, {
            // On failure only a toast is shown, and the list keeps the intent or cached moments.
            showToast(it.message)
        })
    }
}
