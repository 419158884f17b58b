/*
 * Manages one EmbeddableAdBoard per caller-chosen index. All boards share the group's address,
 * presenter factory, storage manager, condition manager and lifecycle owner. Each registered
 * holder gets its own board, with a methodology requested from the factory for that board.
 * loadAd(index) forwards to the board for that index, so a holder must be registered before its
 * index is loaded.
 */
package tr.com.pelmelin.ads.embeddable

import android.util.SparseArray
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import tr.com.pelmelin.ads.AdStorageManager
import tr.com.pelmelin.ads.IPublishingMethodologyFactory
import tr.com.pelmelin.ads.LoadingConditionManager
import tr.com.pelmelin.ads.PresenterFactory

class EmbeddableAdBoardGroup(val address: String,
                             private val presenterFactory: PresenterFactory,
                             private val publishingMethodologyFactory: IPublishingMethodologyFactory<EmbeddableAdPublishingOption>,
                             private val adStorageManager: AdStorageManager<VLEmbeddableAd>,
                             private val loadingConditionManager: LoadingConditionManager?,
                             private var lifecycleOwner: LifecycleOwner?) {
    /**
     * SparseArray keeps int keys unboxed; indexes need not be contiguous.
     */
    private val adBoards: SparseArray<EmbeddableAdBoard>

    init {
        this.adBoards = SparseArray()
    }

    fun loadAd(index: Int) {
        // SparseArray.get returns null for an index with no registered holder, so calling loadAd
        // for that index throws a NullPointerException.
        adBoards.get(index).loadAd()
    }

    /**
     * Registering an index again replaces its board in the array; the replaced board is not
     * touched, and any lifecycle observers it added remain registered.
     */
    fun registerAdHolderForIndex(index: Int, adHolder: ViewGroup) {
        val adBoard = EmbeddableAdBoard.Builder()
                .withAddress(address)
                .withAdHolder(adHolder)
                .withAdStorageManager(adStorageManager)
                .withPresenterFactory(presenterFactory)
                .withPublishingMethodology(publishingMethodologyFactory.create())
                .withLoadingConditionManager(loadingConditionManager)
                .withLifecycleOwner(lifecycleOwner)
                .build()

        // The board is built before it is stored, so it is already observing the lifecycle owner
        // by the time it can be loaded.
        adBoards.put(index, adBoard)
    }

    /**
     * Address, presenter factory, methodology factory and storage manager are lateinit, so build
     * throws UninitializedPropertyAccessException if any is missing; the condition manager and
     * lifecycle owner default to null.
     */
    class Builder {
        private lateinit var address: String
        private lateinit var presenterFactory: PresenterFactory
        private lateinit var publishingMethodologyFactory: IPublishingMethodologyFactory<EmbeddableAdPublishingOption>
        private lateinit var adStorageManager: AdStorageManager<VLEmbeddableAd>
        private var loadingConditionManager: LoadingConditionManager? = null
        private var lifecycleOwner: LifecycleOwner? = null

        fun withAddress(address: String): Builder {
            this.address = address
            return this
        }

        fun withPresenterFactory(presenterFactory: PresenterFactory): Builder {
            this.presenterFactory = presenterFactory
            return this
        }

        fun withAdStorageManager(adStorageManager: AdStorageManager<VLEmbeddableAd>): Builder {
            this.adStorageManager = adStorageManager
            return this
        }

        fun withPublishingMethodologyFactory(factory: IPublishingMethodologyFactory<EmbeddableAdPublishingOption>): Builder {
            this.publishingMethodologyFactory = factory
            return this
        }

        fun withLoadingConditionManager(loadingConditionManager: LoadingConditionManager?): Builder {
            this.loadingConditionManager = loadingConditionManager
            return this
        }

        fun withLifecycleOwner(lifecycleOwner: LifecycleOwner?): Builder {
            this.lifecycleOwner = lifecycleOwner
            return this
        }

        fun build(): EmbeddableAdBoardGroup {
            return EmbeddableAdBoardGroup(address, presenterFactory, publishingMethodologyFactory, adStorageManager, loadingConditionManager, lifecycleOwner)
        }
    }
}
