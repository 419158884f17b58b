/*
 * Embeddable ad base whose subclasses supply their own view.
 */
package tr.com.pelmelin.ads.embeddable

import android.view.View

abstract class VLEmbeddableAdWithView : VLEmbeddableAd() {
    abstract fun getView(): View
}
