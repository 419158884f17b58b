/*
 * Base for loaders that fetch one kind of ad. loadAdWithDefinition accepts any AdDefinition and
 * forwards it to the subclass's loadAd through an unchecked cast, so callers must pass the
 * loader's own definition type.
 */
package tr.com.pelmelin.ads

import android.content.Context

import tr.com.pelmelin.ads.definition.AdDefinition

abstract class AdLoader<out T, D : AdDefinition> {

    @Suppress("UNCHECKED_CAST")
    fun loadAdWithDefinition(
        context: Context,
        adDefinition: AdDefinition,
        callback: AdLoadCallback<T>
    ) = loadAd(context, adDefinition as D, callback)

    abstract fun loadAd(context: Context, adDefinition: D, callback: AdLoadCallback<T>)
}
