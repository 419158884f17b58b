/*
 * Specialises the generic AdStorageManager for VLInterstitial ads by passing the loader factory,
 * the placement-id-to-storage map and the interstitial definition lookup to the base constructor;
 * it is open so it can be extended.
 */
package tr.com.pelmelin.ads.interstitial

import tr.com.pelmelin.ads.AdDefinitionLookup
import tr.com.pelmelin.ads.AdLoaderFactory
import tr.com.pelmelin.ads.AdStorage
import tr.com.pelmelin.ads.AdStorageManager

open class InterstitialStorageManager(
    adLoaderFactory: AdLoaderFactory<VLInterstitial>,
    placementIdStorageMap: Map<String, AdStorage<VLInterstitial>>,
    adDefinitionLookup: AdDefinitionLookup<InterstitialAdDefinition>
) :
    AdStorageManager<VLInterstitial>(
        placementIdStorageMap = placementIdStorageMap,
        adLoaderFactory = adLoaderFactory,
        adDefinitionLookup = adDefinitionLookup
    )
