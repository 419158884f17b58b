/*
 * Combines several ViewPager adapters into one pager, with a DisplayStrategy deciding which child
 * adapter and which position in that child each composite position maps to. Per-page calls go
 * through applyOnAdapter, which translates the composite position and forwards the call to the
 * chosen child. Items a child creates are wrapped in ObjectWrapper together with that child's
 * index. This lets isViewFromObject, getItemPosition, setPrimaryItem and destroyItem unwrap them
 * and route them back, so any object passed to those methods must come from this adapter's
 * instantiateItem. Saved state is one CompositeParcelable holding each child's state in adapter
 * order.
 */
package tr.com.pelmelin.ads.adapter.internal

import android.database.DataSetObserver
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

internal class CompositePagerAdapter(
    adapters: List<PagerAdapter>,
    private val displayStrategy: DisplayStrategy
) : PagerAdapter() {

    /**
     * Kept as its own copy so that changes to the caller's list cannot shift the indices that the
     * strategy returns.
     */
    private val adapters: List<PagerAdapter> = adapters.toList()

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        val wrapper = `object` as ObjectWrapper
        return adapters[wrapper.adapterIndex]
            .isViewFromObject(view, wrapper.`object`)
    }

    /**
     * Sums the child counts on every call, so children with 3 and 2 pages give 5, and a child's
     * later count change shows up at once.
     */
    override fun getCount(): Int {
        var count = 0
        adapters.forEach {
            count += it.count
        }
        return count
    }

    override fun getItemPosition(`object`: Any): Int {
        val wrapper = `object` as ObjectWrapper
        val position = adapters[wrapper.adapterIndex]
            .getItemPosition(wrapper.`object`)
        // These sentinels are not positions, so they pass straight through without translation.
        if (position == PagerAdapter.POSITION_UNCHANGED || position == PagerAdapter.POSITION_NONE) {
            return position
        }
        // The child reports a position within itself, so this scans every composite position for
        // the one the strategy maps to the same child and child position. If the strategy maps
        // composite 3 to child 1 position 0 and child 1 reports 0, the result is 3. No match gives
        // POSITION_NONE, which tells the pager to drop the item.
        return (0 until count).firstOrNull {
            displayStrategy.toAdapterIndex(it) == wrapper.adapterIndex &&
                displayStrategy.toAdapterPosition(wrapper.adapterIndex, it) == position
        } ?: PagerAdapter.POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return applyOnAdapter(position) { adapter: PagerAdapter, adapterPosition: Int ->
            // Wrap the child's item so later callbacks can route it back to its adapter
            ObjectWrapper(
                displayStrategy.toAdapterIndex(position),
                adapter.instantiateItem(container, adapterPosition)
            )
        }
    }

    /**
     * Older View-container form with the same routing and wrapping as the ViewGroup version.
     */
    override fun instantiateItem(container: View, position: Int): Any {
        return applyOnAdapter(position) { adapter: PagerAdapter, adapterPosition: Int ->
            ObjectWrapper(
                displayStrategy.toAdapterIndex(position),
                adapter.instantiateItem(container, adapterPosition)
            )
        }
    }

    /**
     * Only the base behaviour runs here, and the children get no startUpdate or finishUpdate
     * calls.
     */
    override fun finishUpdate(container: ViewGroup) {
        super.finishUpdate(container)
    }

    override fun finishUpdate(container: View) {
        super.finishUpdate(container)
    }

    override fun registerDataSetObserver(observer: DataSetObserver) {
        super.registerDataSetObserver(observer)
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        // The state must be a non-null CompositeParcelable from saveState with at least one entry
        // per adapter, because entry i is restored into adapter i.
        val parcelable = state as CompositeParcelable
        adapters.forEachIndexed { index: Int, adapter: PagerAdapter ->
            adapter.restoreState(parcelable.parcelables[index], loader)
        }
    }

    override fun saveState(): Parcelable {
        val parcelables = mutableListOf<Parcelable?>()
        adapters.forEach {
            // A child's null state is still added so that later entries keep their adapter's
            // index.
            parcelables.add(it.saveState())
        }
        return CompositeParcelable(parcelables)
    }

    override fun getPageWidth(position: Int): Float {
        return applyOnAdapter(position) { adapter: PagerAdapter, adapterPosition: Int ->
            adapter.getPageWidth(adapterPosition)
        }
    }

    override fun startUpdate(container: ViewGroup) {
        super.startUpdate(container)
    }

    override fun startUpdate(container: View) {
        super.startUpdate(container)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        // The wrapper is stripped so that the child receives the object it created itself.
        applyOnAdapter(position) { adapter: PagerAdapter, adapterPosition: Int ->
            adapter.setPrimaryItem(container, adapterPosition, (`object` as ObjectWrapper).`object`)
        }
    }

    override fun setPrimaryItem(container: View, position: Int, `object`: Any) {
        applyOnAdapter(position) { adapter: PagerAdapter, adapterPosition: Int ->
            adapter.setPrimaryItem(container, adapterPosition, (`object` as ObjectWrapper).`object`)
        }
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The child destroys its own unwrapped object at its own position.
        applyOnAdapter(position) { adapter: PagerAdapter, adapterPosition: Int ->
            adapter.destroyItem(container, adapterPosition, (`object` as ObjectWrapper).`object`)
        }
    }

    override fun destroyItem(container: View, position: Int, `object`: Any) {
        applyOnAdapter(position) { adapter: PagerAdapter, adapterPosition: Int ->
            adapter.destroyItem(container, adapterPosition, (`object` as ObjectWrapper).`object`)
        }
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        super.unregisterDataSetObserver(observer)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return applyOnAdapter(position) { adapter: PagerAdapter, adapterPosition: Int ->
            adapter.getPageTitle(adapterPosition)
        }
    }

    private fun <T> applyOnAdapter(
        compositePosition: Int,
        method: (adapter: PagerAdapter, position: Int) -> T
    ): T {
        // If the strategy maps composite 4 to adapter 1 and that adapter's position 1, the lambda
        // runs with adapters[1] and 1.
        val adapterIndex = displayStrategy.toAdapterIndex(compositePosition)
        return method(
            adapters[adapterIndex],
            displayStrategy.toAdapterPosition(adapterIndex, compositePosition)
        )
    }

    /**
     * Pairs a child's item with the index of the adapter that created it.
     */
    internal class ObjectWrapper(
        internal val adapterIndex: Int,
        internal val `object`: Any
    )

    private class CompositeParcelable(
        internal val parcelables: MutableList<Parcelable?> = mutableListOf()
    ) : Parcelable {

        constructor(parcel: Parcel?) : this(parcel, null)

        /**
         * Reads a count and then that many entries with the given class loader or this class's
         * own. A null parcel yields an empty list.
         */
        constructor(parcel: Parcel?, loader: ClassLoader?) : this() {
            val classLoader: ClassLoader? = loader ?: this.javaClass.classLoader
            val size = parcel?.readInt() ?: 0
            (0 until size).forEach { _ ->
                val p: Parcelable? = parcel?.readParcelable(classLoader)
                parcelables.add(p)
            }
        }

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            // The size is written first, followed by each entry in order, matching the read order
            // in the Parcel constructor.
            dest?.writeInt(parcelables.size)
            parcelables.forEach { dest?.writeParcelable(it, 0) }
        }

        override fun describeContents() = 0

        /**
         * Android finds this creator through the static CREATOR field when it rebuilds the state.
         */
        companion object CREATOR : Parcelable.Creator<CompositeParcelable> {
            override fun createFromParcel(parcel: Parcel) =
                CompositeParcelable(parcel)

            override fun newArray(size: Int) = arrayOfNulls<CompositeParcelable?>(size)
        }
    }
}
