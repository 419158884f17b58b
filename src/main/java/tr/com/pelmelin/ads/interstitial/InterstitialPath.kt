/*
 * Holds the from/to event pair that InterstitialManager scores, plus frequency, limit and
 * methodology factory, for one processor.
 */
package tr.com.pelmelin.ads.interstitial

import tr.com.pelmelin.ads.IPublishingMethodologyFactory

class InterstitialPath(val from: InterstitialEvent,
                       val to: InterstitialEvent,
                       val frequency: Int,
                       val limit: Int,
                       val publishingMethodologyFactory: IPublishingMethodologyFactory<InterstitialPublishingOption>)
