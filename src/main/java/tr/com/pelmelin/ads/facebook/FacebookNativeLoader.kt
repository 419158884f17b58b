package tr.com.pelmelin.ads.facebook

import tr.com.pelmelin.ads.AdLoader
import tr.com.pelmelin.ads.embeddable.EmbeddableAdDefinition
import tr.com.pelmelin.ads.embeddable.VLEmbeddableAd

/**
 * Loader object for Facebook ads publishing ads to placeholders.
 * @see [EmbeddableAdDefinition]
 * @see [VLEmbeddableAd]
 */
abstract class FacebookNativeLoader : AdLoader<VLEmbeddableAd, EmbeddableAdDefinition>()
