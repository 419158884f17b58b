/*
 * Persistence contract for the single stored AdState: save, clear and load.
 */
package tr.com.pelmelin.ads.adstats

import tr.com.pelmelin.ads.adstats.model.AdState

interface IAdStateOps {

    fun addAdState(adState: AdState)

    fun flushAdState()

    fun getAdState(): AdState?
}
