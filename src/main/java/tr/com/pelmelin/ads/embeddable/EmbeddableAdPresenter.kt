/*
 * Contract for rendering one embeddable ad into a given view container.
 */
package tr.com.pelmelin.ads.embeddable

import android.view.ViewGroup

interface EmbeddableAdPresenter<T : VLEmbeddableAd> {
    fun show(viewGroup: ViewGroup, ad: T)
}
