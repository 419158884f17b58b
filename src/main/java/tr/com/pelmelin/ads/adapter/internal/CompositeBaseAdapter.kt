/*
 * Merges several BaseAdapters into one list adapter. Every position-based call goes through
 * applyOnAdapter, which asks displayStrategy for the owning adapter's index and its local
 * position, then calls that adapter. Totals and flags such as count, view type count, stable ids,
 * enabled state, emptiness and autofill options are folded over all adapters. Wrapped adapters are
 * observed only while the composite has at least one observer, and their change events are re-sent
 * to the composite's observers.
 */
package tr.com.pelmelin.ads.adapter.internal

import android.database.DataSetObserver
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

internal class CompositeBaseAdapter(
    adapters: List<BaseAdapter>,
    private val displayStrategy: DisplayStrategy
) : BaseAdapter() {

  /**
   * Copied so that later changes to the caller's list cannot break the index pairing between
   * adapters and observers.
   */
  private val adapters = adapters.toList()

  private val itemViewTypeLookup = ItemViewTypeLookup(this.adapters.size)

  /**
   * With no adapters, all() returns true, so hasStableIds, areAllItemsEnabled and isEmpty are then
   * true.
   */
  override fun hasStableIds(): Boolean = adapters.all { it.hasStableIds() }

  /**
   * Sum of the wrapped counts: adapters with 3 and 5 items give 8, and no adapters give 0.
   */
  override fun getCount(): Int = adapters.map { it.count }.sum()

  override fun getItem(compositePosition: Int): Any =
      applyOnAdapter(compositePosition) { adapter, adapterPosition ->
        adapter.getItem(adapterPosition)
      }

  override fun getItemId(compositePosition: Int): Long =
      applyOnAdapter(compositePosition) { adapter, adapterPosition ->
        adapter.getItemId(adapterPosition)
      }

  override fun getView(compositePosition: Int, convertView: View?, parent: ViewGroup?): View =
      applyOnAdapter(compositePosition) { adapter, adapterPosition ->
        adapter.getView(adapterPosition, convertView, parent)
      }

  /**
   * Both the owning adapter's index and its own type are passed, so the same local type from two
   * adapters can become two different composite types.
   */
  override fun getItemViewType(compositePosition: Int): Int =
      applyOnAdapter(compositePosition) { adapter, adapterPosition ->
        itemViewTypeLookup.getCompositeItemViewType(displayStrategy.toAdapterIndex(compositePosition), adapter.getItemViewType(adapterPosition))
      }

  /**
   * Adapters with 2 and 1 view types give 3.
   */
  override fun getViewTypeCount(): Int = adapters.map { it.viewTypeCount }.sum()

  override fun isEnabled(compositePosition: Int): Boolean = applyOnAdapter(compositePosition) { adapter, adapterPosition -> adapter.isEnabled(adapterPosition) }

  override fun areAllItemsEnabled(): Boolean = adapters.all { it.areAllItemsEnabled() }

  override fun getDropDownView(compositePosition: Int, convertView: View?, parent: ViewGroup?): View =
      applyOnAdapter(compositePosition) { adapter, adapterPosition ->
        adapter.getDropDownView(adapterPosition, convertView, parent)
      }

  override fun isEmpty(): Boolean = adapters.all { it.isEmpty }

  /**
   * Null options count as empty, and the rest are joined in adapter order.
   */
  override fun getAutofillOptions(): Array<out CharSequence> =
      adapters
          .map { adapter -> adapter.autofillOptions.orEmpty() }
          .flatMap { options -> options.asIterable() }
          .toTypedArray()

  /**
   * Always throws IllegalStateException, because getAutofillOptions reads options only from the
   * wrapped adapters.
   */
  override fun setAutofillOptions(vararg options: CharSequence?) {
    error(
        "setAutofillOptions() should not be called on CompositeBaseAdapter. Instead call this method on provided adapters before instantiating CompositeBaseAdapter."
    )
  }

  override fun notifyDataSetInvalidated() {
    super.notifyDataSetInvalidated()
  }

  override fun notifyDataSetChanged() {
    super.notifyDataSetChanged()
  }

  private val observers = List(adapters.size) { StrategicObserver(it, this, displayStrategy) }

  /** Forwards change events of a wrapped adapter to the composite adapter. */
  private class StrategicObserver(
      private val adapterIndex: Int,
      private val compositeAdapter: BaseAdapter,
      private val strategy: DisplayStrategy
  ) : DataSetObserver() {

    /**
     * Sent for a change in any wrapped adapter, whichever one changed.
     */
    override fun onChanged() {
      compositeAdapter.notifyDataSetChanged()
    }

    override fun onInvalidated() {
      compositeAdapter.notifyDataSetInvalidated()
    }
  }

  /** Number of observers registered on the composite adapter. */
  private var observerCount = 0

  override fun registerDataSetObserver(observer: DataSetObserver?) {
    super.registerDataSetObserver(observer)
    // The post-increment is true only for the first observer (0 to 1), so the wrapped adapters are
    // hooked once.
    if (observerCount++ == 0) {
      adapters.forEachIndexed { i, adapter -> adapter.registerDataSetObserver(observers[i]) }
    }
  }

  override fun unregisterDataSetObserver(observer: DataSetObserver?) {
    super.unregisterDataSetObserver(observer)
    // The pre-decrement reaches 0 only when the last observer leaves, so calls must be paired with
    // registerDataSetObserver.
    if (--observerCount == 0) {
      adapters.forEachIndexed { i, adapter -> adapter.unregisterDataSetObserver(observers[i]) }
    }
  }

  /** Runs [method] on the adapter that owns [compositePosition], with the position inside that adapter. */
  private fun <T> applyOnAdapter(
      compositePosition: Int,
      method: (BaseAdapter, Int) -> T
  ): T {
    // The index is resolved first because toAdapterPosition needs it. If composite position 7 maps
    // to adapter 1 at position 2, method receives adapters[1] and 2.
    val adapterIndex = displayStrategy.toAdapterIndex(compositePosition)
    return method(
        adapters[adapterIndex],
        displayStrategy.toAdapterPosition(adapterIndex, compositePosition)
    )
  }
}
