/*
 * Returns the leading part of possiblePositions that a list of itemSize items, plus the ads
 * already accepted, can reach.
 */
package tr.com.pelmelin.ads.adapter

class IndexedAdPositioner(private val possiblePositions: List<Int>) : AdPositioner {
    override fun getAdPositionsForItemSize(itemSize: Int): List<Int> {
        var positionCount = 0
        possiblePositions.forEach { position ->
            if (itemSize + positionCount >= position) {
                ++positionCount
            }
        }
        return possiblePositions.subList(0, positionCount)
    }
}
