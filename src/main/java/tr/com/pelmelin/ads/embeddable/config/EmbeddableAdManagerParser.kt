/*
 * Builds an EmbeddableAdManager from one JSON object by feeding four optional sections into a
 * shared EmbeddableAdManager.Builder: ad definitions, named loading conditions, storages and ad
 * boards. Parsers for definitions and publishing methodologies come from the ParserContext, chosen
 * per JSON entry, while storages come from a StorageFactory keyed by type names registered
 * beforehand. The nested Builder collects loaders, presenters, listeners and storage builders
 * first; parse() then adds the config-driven parts and builds the manager. Each parsed definition
 * is also recorded in an AdDefinitionLookup that the Builder exposes.
 */
package tr.com.pelmelin.ads.embeddable.config

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import tr.com.pelmelin.ads.AdDefinitionLookup
import tr.com.pelmelin.ads.AdLoader
import tr.com.pelmelin.ads.IPresenterConditionEvaluator
import tr.com.pelmelin.ads.IPublishingMethodologyFactory
import tr.com.pelmelin.ads.LoadingCondition
import tr.com.pelmelin.ads.LoadingConditionManager
import tr.com.pelmelin.ads.StorageBuilder
import tr.com.pelmelin.ads.StorageFactory
import tr.com.pelmelin.ads.config.AdConfigParser
import tr.com.pelmelin.ads.config.LoadingConditionConfigParser
import tr.com.pelmelin.ads.config.ParserContext
import tr.com.pelmelin.ads.embeddable.EmbeddableAdDefinition
import tr.com.pelmelin.ads.embeddable.EmbeddableAdManager
import tr.com.pelmelin.ads.embeddable.EmbeddableAdManagerListener
import tr.com.pelmelin.ads.embeddable.EmbeddableAdPresenter
import tr.com.pelmelin.ads.embeddable.EmbeddableAdPublishingOption
import tr.com.pelmelin.ads.embeddable.VLEmbeddableAd

/** Delegates parsing of the specific ad implementations/requirements to corresponding builder and returns the result. */
class EmbeddableAdManagerParser private constructor(
    private val builder: EmbeddableAdManager.Builder,
    private val storageFactory: StorageFactory<VLEmbeddableAd>,
    private val adDefinitions: AdDefinitionLookup<EmbeddableAdDefinition>
) : AdConfigParser<JSONObject, EmbeddableAdManager> {

    /**
     * parse writes into the builder, factory and lookup held by this instance rather than fresh
     * ones, so a second call starts from whatever the first call left in them.
     */
    @Throws(JSONException::class)
    override fun parse(config: JSONObject, parserContext: ParserContext): EmbeddableAdManager {
        // A missing "definitions" array is skipped, but each entry in it must be a JSON object or
        // getJSONObject throws.
        val adDefinitionsJson = config.optJSONArray(KEY_DEFINITIONS)
        if (adDefinitionsJson != null) {
            val length = adDefinitionsJson.length()
            for (i in 0 until length) {
                val adDefinitionJson = adDefinitionsJson.getJSONObject(i)
                val adDefinitionParser = parserContext.getAdDefinitionParser<EmbeddableAdDefinition>(adDefinitionJson)
                // The cast throws ClassCastException if the chosen parser returns a definition
                // that is not an EmbeddableAdDefinition.
                val adDefinition = adDefinitionParser.parse(
                    adDefinitionJson,
                    parserContext
                ) as EmbeddableAdDefinition
                builder.withAd(adDefinition)
                // Registering into the lookup the Builder exposes makes each definition findable
                // by code holding that lookup.
                adDefinitions.registerAdDefinition(adDefinition)
            }
        }

        val loadingConditionsJson = config.optJSONObject(KEY_LOADING_CONDITIONS)
        val loadingConditionNamesIterator = loadingConditionsJson?.keys()
        // A manager is set on the builder every time, left empty when "loadingConditions" is
        // absent; each key of that object becomes the condition's name.
        val loadingConditionManager = LoadingConditionManager()
        if (loadingConditionNamesIterator != null) {
            while (loadingConditionNamesIterator.hasNext()) {
                val name = loadingConditionNamesIterator.next()
                val parser = LoadingConditionConfigParser()
                // The !! holds because the iterator is non-null only when loadingConditionsJson is
                // non-null.
                val loadingConditionJson = loadingConditionsJson!!.getJSONObject(name)
                val loadingCondition: LoadingCondition = parser.parse(loadingConditionJson, parserContext)
                loadingConditionManager.addCondition(name, loadingCondition)
            }
        }
        builder.withLoadingConditionManager(loadingConditionManager)
        // Each storage serves the placement it names, built by the builder registered for its "type".
        val storagesJson = config.optJSONArray(KEY_STORAGE)
        // A missing "storage" array gives zero iterations, so the !! below runs only when
        // storagesJson exists.
        for (i in 0 until (storagesJson?.length() ?: 0)) {
            val storageJson = storagesJson!!.getJSONObject(i)
            // Every storage entry needs a "placementId" string, or getString throws.
            builder.withStorage(storageJson.getString(KEY_STORAGE_PLACEMENT_ID), storageFactory.build(storageJson))
        }
        val adBoardsJson = config.optJSONArray(KEY_AD_BOARDS)
        if (adBoardsJson != null) {
            val length = adBoardsJson.length()
            for (i in 0 until length) {
                val adBoardJson = adBoardsJson.getJSONObject(i)
                // A single address string is accepted in place of an array
                val _addresses = adBoardJson.optJSONArray(KEY_AD_BOARD_ADDRESS) ?: JSONArray().apply {
                    put(adBoardJson.getString(KEY_AD_BOARD_ADDRESS))
                }
                val pmfJson = adBoardJson.getJSONObject(KEY_AD_BOARD_PUBLISHING_METHODOLOGY)
                val pmfParser = parserContext.getPublishingMethodologyFactoryConfigParser<IPublishingMethodologyFactory<EmbeddableAdPublishingOption>>(pmfJson)
                // One factory is parsed per board, and the cast to the embeddable option type is
                // unchecked at runtime because of generic erasure.
                val pmf = pmfParser.parse(
                    pmfJson,
                    parserContext
                ) as IPublishingMethodologyFactory<EmbeddableAdPublishingOption>
                val addressCount = _addresses.length()
                // The same factory instance is registered under every address of the board, so
                // ["a","b"] maps both "a" and "b" to one pmf.
                for (j in 0 until addressCount) {
                    val _address = _addresses.getString(j)
                    builder.withPublishingMethodologyFactory(_address, pmf)
                }
            }
        }

        return builder.build()
    }

    /**
     * Collects the code-supplied parts of the manager before any JSON is read; build() hands them
     * to the parser.
     */
    class Builder {

        private val builder: EmbeddableAdManager.Builder = EmbeddableAdManager.Builder()
        private val storageFactory = StorageFactory<VLEmbeddableAd>()

        /** The definitions parse() has read, for storages that load their own ads. */
        val adDefinitions = AdDefinitionLookup<EmbeddableAdDefinition>()

        /**
         * type is the name a storage entry's "type" selects when storageFactory.build is called.
         */
        fun withStorageBuilder(type: String, storageBuilder: StorageBuilder<VLEmbeddableAd>) = apply {
            storageFactory.registerStorageBuilder(type, storageBuilder)
        }

        fun withAdLoader(
            evaluator: (EmbeddableAdDefinition) -> Boolean,
            loader: AdLoader<out VLEmbeddableAd, *>
        ) = apply {
            builder.withAdLoader(evaluator, loader)
        }

        /**
         * The cast below is unchecked because of erasure; it only lets the star-projected
         * presenter pass as the EmbeddableAdPublishingOption presenter that builder.withPresenter
         * takes.
         */
        @Suppress("UNCHECKED_CAST")
        fun withPresenter(
            evaluator: IPresenterConditionEvaluator<EmbeddableAdPublishingOption>,
            presenter: EmbeddableAdPresenter<*>
        ) = apply {
            presenter as EmbeddableAdPresenter<EmbeddableAdPublishingOption>
            builder.withPresenter(evaluator, presenter)
        }

        fun withListener(listener: EmbeddableAdManagerListener) = apply {
            builder.withListener(listener)
        }

        /**
         * Every parser built here gets this Builder's own builder, factory and lookup, so several
         * parsers built from one Builder share them.
         */
        fun build(): EmbeddableAdManagerParser = EmbeddableAdManagerParser(builder, storageFactory, adDefinitions)
    }

    companion object JsonKeys {
        private const val KEY_STORAGE = "storage"
        private const val KEY_STORAGE_PLACEMENT_ID = "placementId"
        private const val KEY_DEFINITIONS = "definitions"
        private const val KEY_AD_BOARDS = "adBoards"
        private const val KEY_AD_BOARD_ADDRESS = "address"
        private const val KEY_AD_BOARD_PUBLISHING_METHODOLOGY = "publishingMethodology"
        private const val KEY_LOADING_CONDITIONS = "loadingConditions"
    }
}
