/*
 * Builds and runs interstitial ad processors, one per InterstitialPath, and chooses which
 * processor handles each app event. Builder collects ad definitions, loaders, storages, paths and
 * an optional publishing methodology. Its build() wires loaders and storages into one
 * AdStorageManager and asks the processor factory for a processor per path, all sharing one
 * InterstitialTimeManager. The manager scores every processor's from/to events against the
 * previous and current event and hands the event to the best match. Processor callbacks pass
 * through one internal listener to the optional InterstitialManagerListener, and Validator checks
 * the JSON config while collecting messages in a StringBuilder.
 */
package tr.com.pelmelin.ads.interstitial

import android.content.Context

import org.json.JSONException
import org.json.JSONObject

import tr.com.pelmelin.ads.AdDefinitionLookup
import tr.com.pelmelin.ads.AdLoader
import tr.com.pelmelin.ads.AdLoaderFactory
import tr.com.pelmelin.ads.AdStorage
import tr.com.pelmelin.ads.AdStorageManager
import tr.com.pelmelin.ads.IPublishingMethodologyFactory
import tr.com.pelmelin.ads.LoadingConditionManager
import tr.com.pelmelin.ads.interstitial.internal.InterstitialProcessor
import tr.com.pelmelin.ads.interstitial.internal.InterstitialProcessorListener
import tr.com.pelmelin.ads.methodology.PublishingMethodology
import tr.com.pelmelin.ads.methodology.PublishingMethodologyFactory
import tr.com.pelmelin.ads.validation.BaseConfigValidator

private const val KEY_INTERSTITIAL_PUBLISHING_METHODOLOGY = "publishingMethodology"
private const val KEY_INTERSTITIAL_FREQUENCY = "frequency"
private const val KEY_INTERSTITIAL_MIN_TIME_INTERVAL_MS = "minTimeIntervalMs"
private const val KEY_INTERSTITIAL_STORAGE = "storage"
private const val KEY_INTERSTITIAL_PLACEMENT_DEFINITIONS = "placementDefinitions"
private const val DEFAULT_VAL_INTERSTITIAL_FREQUENCY = 0
private const val MIN_VAL_INTERSTITIAL_FREQUENCY = 1
private const val MIN_LENGTH_PLACEMENT_DEFINITIONS_ARRAY = 1

class InterstitialManager(
        private val processors : MutableList<InterstitialProcessor> = ArrayList(),
        private val timeManager : InterstitialTimeManager,
        internal val interstitialManagerListener : InterstitialManagerListener?) {

    private val debugListeners: MutableList<DebugListener> = ArrayList()
    
    /**
     * Reads and writes the InterstitialTimeManager that Builder also hands to every processor, so
     * a change here reaches all of them at once.
     */
    var minTimeIntervalMs : Long
        get() = timeManager.minTimeIntervalMs
        set(value) {
            timeManager.minTimeIntervalMs = value
        }

    /**
     * Starts as ANY/ANY, so on the first event any path whose from fields are both ANY scores 2 on
     * its from side, because null equals null.
     */
    private var lastEvent = InterstitialEvent(InterstitialEvent.ANY, InterstitialEvent.ANY)
    
    /**
     * With from and to both ANY/ANY, a path with any non-null field scores -5 on that field and is
     * rejected. Only a path whose four fields are all ANY can match, and it scores EXACT_MATCH.
     */
    fun setFrequency(frequency: Int) {
        setFrequency(frequency ,InterstitialEvent(InterstitialEvent.ANY, InterstitialEvent.ANY),
                InterstitialEvent(InterstitialEvent.ANY, InterstitialEvent.ANY))
    }

    fun setFrequency(frequency: Int, from: InterstitialEvent, to: InterstitialEvent) {
        // Only the processor that selectProcessor picks for the from/to pair is changed;
        // nothing happens when no path matches.
        selectProcessor(from, to)?.apply { this.frequency = frequency }
    }

    fun onEvent(context: Context, type: String? = InterstitialEvent.ANY, name: String? = InterstitialEvent.ANY) {
        onEvent(context, InterstitialEvent(type, name))
    }

    /**
     * lastEvent is replaced even when no processor matched, so the next event is scored against
     * this one as its from side.
     */
    fun onEvent(context: Context, event: InterstitialEvent) {
        selectProcessor(event)?.onEvent(context, event)
        lastEvent = event
    }

    private fun selectProcessor(event: InterstitialEvent) : InterstitialProcessor? = selectProcessor(lastEvent, event)

    /**
     * Sums two proximities, each ranging from -10 to 2, so scores run from -20 to 4. For example,
     * take a path from ANY/ANY to ("level", ANY), with lastEvent ("menu","open") and event
     * ("level","end"). It scores 0 + 0 on the from side and 1 + 0 on the to side, total 1, which
     * beats a catch-all ANY/ANY->ANY/ANY path at 0.
     */
    private fun selectProcessor(from: InterstitialEvent, event: InterstitialEvent) : InterstitialProcessor? {
        var selectedProcessor: InterstitialProcessor? = null
        var selectedScore = Int.MIN_VALUE
        for (processor in processors) {
            val score = InterstitialEvent.proximity(processor.interstitialPath.from, from) +
                    InterstitialEvent.proximity(processor.interstitialPath.to, event)
            // A failing field costs -5 while the other three fields add at most 3, so any negative
            // total means a mismatch. A total of zero or more means every non-ANY field matched.
            if(score > -1) {
                // Four equal fields give the highest possible score, so the search stops at the
                // first exact path in list order.
                if (score == InterstitialEvent.EXACT_MATCH) {
                    selectedProcessor = processor
                    break
                } else {
                    // Non-exact candidates are ranked by score; on a tie the earlier processor
                    // in list order wins.
                    if (score > selectedScore) {
                        selectedProcessor = processor
                        selectedScore = score
                    }
                }
            }
        }
        return selectedProcessor
    }

    /**
     * Only the processors held now receive the processor-level listener. A DebugListener whose
     * interstitialProcessorDebugListener is null is stored but passed to no processor.
     */
    fun addDebugListener(debugListener: DebugListener) {
        debugListeners.add(debugListener)
        (debugListener.interstitialProcessorDebugListener)?.let { processorDebugListener ->
            processors.iterator().forEach {
                it.addDebugListener(processorDebugListener)
            }
        }
    }
    
    /**
     * Mirrors addDebugListener by removing the same processor-level listener from each processor.
     */
    fun removeDebugListener(debugListener: DebugListener) {
        debugListeners.remove(debugListener)
        (debugListener.interstitialProcessorDebugListener)?.let { processorDebugListener ->
            processors.iterator().forEach {
                it.removeDebugListener(processorDebugListener)
            }
        }
    }

    /**
     * Must stay above init: Kotlin runs property initializers and init blocks in source order, so
     * an init placed earlier would hand each processor a not-yet-initialized null.
     */
    private val interstitialProcessorListener = object : InterstitialProcessorListener {
        // Each callback is forwarded unchanged, and it is dropped when no manager listener was
        // given.
        override fun onAdLoaded(ad: VLInterstitial) {
            interstitialManagerListener?.onAdLoaded(ad)
        }

        override fun onAdFailedToLoad() {
            interstitialManagerListener?.onAdFailedToLoad()
        }

        override fun onAdClicked(ad: VLInterstitial) {
            interstitialManagerListener?.onAdClicked(ad)
        }

        override fun onAdImpression(ad: VLInterstitial) {
            interstitialManagerListener?.onAdImpression(ad)
        }
    }

    /**
     * Points each processor at the shared forwarding listener, replacing any listener it had
     * before.
     */
    init {
        for (processor in processors) {
            processor.interstitialProcessorListener = interstitialProcessorListener
        }
    }

    interface DebugListener {
        val interstitialProcessorDebugListener : InterstitialProcessor.DebugListener?
    }

    class Validator(stringBuilder: StringBuilder) : BaseConfigValidator(stringBuilder) {
        @Throws(JSONException::class)
        override fun validate(jsonObject: JSONObject): Boolean {
            var result = true

            // result is still true here, so this first check always runs.
            result = result && checkJSONObjectKeyValidity(jsonObject, KEY_INTERSTITIAL_PUBLISHING_METHODOLOGY,
                    "Fatal: ", stringBuilder)

            // Each check writes its messages into stringBuilder. Calling the check before "&&
            // result" keeps it running after an earlier failure, so one pass reports every
            // problem, not just the first.
            result = checkJSONIntegerKeyValidity(jsonObject, KEY_INTERSTITIAL_FREQUENCY,
                    DEFAULT_VAL_INTERSTITIAL_FREQUENCY, "Fatal: ",
                    stringBuilder) && result

            result = checkJSONLongKeyValidity(jsonObject, KEY_INTERSTITIAL_MIN_TIME_INTERVAL_MS,
                    "Fatal: ", stringBuilder) && result

            result = checkJSONArrayKeyValidity(jsonObject, KEY_INTERSTITIAL_STORAGE,
                    "Fatal: ", stringBuilder) && result

            result = checkJSONArrayMinLengthValidity(jsonObject, KEY_INTERSTITIAL_PLACEMENT_DEFINITIONS,
                    MIN_LENGTH_PLACEMENT_DEFINITIONS_ARRAY, "Fatal: ", stringBuilder) && result

            // Nested validators run only for keys that are present and non-null; a missing or null
            // key is left to the checks above.
            if(!jsonObject.isNull(KEY_INTERSTITIAL_PUBLISHING_METHODOLOGY)) {
                result = PublishingMethodologyFactory.Validator(stringBuilder).validate(
                        jsonObject.optJSONObject(KEY_INTERSTITIAL_PUBLISHING_METHODOLOGY)) && result
            }

            if(!jsonObject.isNull(KEY_INTERSTITIAL_PLACEMENT_DEFINITIONS)) {
                val placementDefinitionsArray = jsonObject.optJSONArray(KEY_INTERSTITIAL_PLACEMENT_DEFINITIONS)
                // With a length of 0 the range is 0..-1, so the loop body never runs.
                for (i in 0..((placementDefinitionsArray?.length() ?: 0) - 1)) {
                    result = InterstitialAdDefinition.Validator(stringBuilder).validate(
                            placementDefinitionsArray.optJSONObject(i)) && result
                }
            }

            return result
        }
    }

    class Builder {
        /**
         * Keyed by placementId; build() iterates over it to pair each definition with a loader.
         */
        private val adDefinitionLookup = AdDefinitionLookup<InterstitialAdDefinition>()
        private var placementIdStorageMap: MutableMap<String, AdStorage<VLInterstitial>> = HashMap()
        /**
         * evaluators and loaders are parallel lists: index i of one belongs with index i of the
         * other.
         */
        private val evaluators: MutableList<(InterstitialAdDefinition) -> Boolean> = ArrayList()
        private val loaders: MutableList<AdLoader<out VLInterstitial, *>> = ArrayList()
        private var paths: MutableList<InterstitialPath> = ArrayList()
        private var processors: MutableList<InterstitialProcessor> = ArrayList()
        /**
         * A single time manager shared by every processor and by the manager this builder returns.
         */
        private val interstitialTimeManager = InterstitialTimeManager()

        private var loadingConditionManager : LoadingConditionManager? = null

        private var interstitialProcessorFactory = InterstitialProcessorFactory()
        private var publishingMethodology: PublishingMethodology<out InterstitialPublishingOption>? = null
        private var listener : InterstitialManagerListener? = null

        fun withAd(adDefinition: InterstitialAdDefinition): Builder {
            adDefinitionLookup.registerAdDefinition(adDefinition)
            return this
        }

        fun withAdLoader(evaluator: (InterstitialAdDefinition) -> Boolean, loader: AdLoader<out VLInterstitial, *>): Builder {
            evaluators.add(evaluator)
            loaders.add(loader)
            return this
        }

        /**
         * A later call with the same placementId replaces the earlier storage.
         */
        fun withStorage(placementId: String, storage: AdStorage<VLInterstitial>): Builder {
            placementIdStorageMap[placementId] = storage
            return this
        }

        fun withPublishingMethodology(publishingMethodology: PublishingMethodology<out InterstitialPublishingOption>): Builder {
            this.publishingMethodology = publishingMethodology
            return this
        }

        /**
         * Writes straight into the shared time manager, so its order relative to other with* calls
         * does not matter.
         */
        fun withMinTimeIntervalMs(minTimeIntervalMs: Long): Builder {
            this.interstitialTimeManager.minTimeIntervalMs = minTimeIntervalMs
            return this
        }

        fun withListener(listener: InterstitialManagerListener?) : Builder {
            this.listener = listener
            return this
        }

        fun withInterstitialProcessorFactory(interstitialProcessorFactory: InterstitialProcessorFactory): Builder {
            this.interstitialProcessorFactory = interstitialProcessorFactory
            return this
        }

        fun withPath(path: InterstitialPath): Builder {
            paths.add(path)
            return this
        }

        fun withLoadingConditionManager(loadingConditionManager: LoadingConditionManager): Builder {
            this.loadingConditionManager = loadingConditionManager
            return this
        }

        fun build(): InterstitialManager {
            val adLoaderFactory = AdLoaderFactory<VLInterstitial>()
            for (adDefinitionEntry in adDefinitionLookup) {
                val adDefinition = adDefinitionEntry.value
                var adLoader: AdLoader<out VLInterstitial, *>? = null
                // There is no break, so when several evaluators accept a definition, the loader of
                // the last one added wins. For example, evaluators [byProvider, acceptAll] give
                // every definition the acceptAll loader.
                for ((index, evaluator) in evaluators.withIndex()) {
                    if (evaluator(adDefinition)) {
                        adLoader = loaders[index]
                    }
                }
                val placementId = adDefinitionEntry.key
                // A definition that no evaluator accepts gets no loader registered under its
                // placementId.
                if (adLoader != null)
                    adLoaderFactory.registerAdLoader(placementId, adLoader as AdLoader<VLInterstitial, *>)
            }

            // Storages, the loader factory and the definitions are passed together into one
            // AdStorageManager, which every processor receives.
            val adStorageManager = AdStorageManager(placementIdStorageMap, adLoaderFactory, adDefinitionLookup)
            // A methodology set here is the catch-all ANY->ANY path, at the panel's default frequency
            publishingMethodology?.let { pm -> paths.add(InterstitialPath(InterstitialEvent(null, null), InterstitialEvent(null, null), 30, 0,
                    object : IPublishingMethodologyFactory<InterstitialPublishingOption> { override fun create() = pm as PublishingMethodology<InterstitialPublishingOption> })) }
            // The catch-all path is appended after all withPath paths, so it loses score ties to
            // them.
            for (path in paths) {
                // Without withInterstitialProcessorFactory the default factory is used.
                val interstitialProcessor =
                        interstitialProcessorFactory.createInterstitialProcessor(path,
                                interstitialTimeManager, adStorageManager, loadingConditionManager)
                // Processors keep path order, which breaks score ties in
                // selectProcessor.
                processors.add(interstitialProcessor)
            }

            // listener may be null, in which case the manager drops every processor callback.
            return InterstitialManager(processors, interstitialTimeManager, listener)
        }
    }
}
