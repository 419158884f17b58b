/*
 * Shows an ad by clearing the container and adding the ad's view, so afterwards that view is the
 * container's only child.
 */
package tr.com.pelmelin.ads

import android.view.ViewGroup

import tr.com.pelmelin.ads.embeddable.EmbeddableAdPresenter
import tr.com.pelmelin.ads.embeddable.VLEmbeddableAdWithView

class GenericEmbeddableAdPresenter : EmbeddableAdPresenter<VLEmbeddableAdWithView> {

  override fun show(viewGroup: ViewGroup, ad: VLEmbeddableAdWithView) {
    if (viewGroup.childCount > 0) {
      viewGroup.removeAllViews()
    }

    viewGroup.addView(
      ad.getView()
    )
  }

}
