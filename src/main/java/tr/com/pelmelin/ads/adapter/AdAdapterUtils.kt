/*
 * Builds a composite RecyclerView adapter that places embeddable ads among an item adapter's rows.
 * The item adapter and an ad adapter share one IndexedWrappingDisplayStrategy, and a mediator
 * observing the item adapter keeps that strategy's ad positions up to date.
 */
@file:JvmName("AdAdapterUtils")

package tr.com.pelmelin.ads.adapter

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import tr.com.pelmelin.ads.adapter.internal.CompositeRecyclerViewAdapter
import tr.com.pelmelin.ads.adapter.internal.IndexedWrappingDisplayStrategy
import tr.com.pelmelin.ads.embeddable.EmbeddableAdManager

/** Create a recycler view adapter with embeddable ads */
fun recyclerViewAdapterFor(
    itemAdapter: RecyclerView.Adapter<*>,
    address: String,
    adManager: EmbeddableAdManager,
    lifecycleOwner: LifecycleOwner? = null
): RecyclerView.Adapter<RecyclerView.ViewHolder> {
    val adapter = EmbeddableAdRecyclerViewAdapter(address, adManager, lifecycleOwner)
    // The same strategy instance goes to the mediator, which writes ad positions into it, and to
    // the composite adapter, which reads them.
    val strategy = IndexedWrappingDisplayStrategy()
    // Ads sit at the fixed indices 3, 7, 20, 26 and 33, and each index is used only once the item
    // count is large enough to reach it.
    itemAdapter.registerAdapterDataObserver(
        EmbeddableAdRecyclerViewAdapterMediator(
            itemAdapter, adapter, IndexedAdPositioner(listOf(3, 7, 20, 26, 33)), strategy
        )
    )

    return CompositeRecyclerViewAdapter(listOf(itemAdapter, adapter), strategy)
}
