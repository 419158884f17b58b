package tr.com.pelmelin.ads.adapter

/** Manager that creates positions for ad view models */
interface AdPositioner {
    /**
     * Returns composite positions for ads, given the item count.
     */
    fun getAdPositionsForItemSize(itemSize: Int): List<Int>
}
