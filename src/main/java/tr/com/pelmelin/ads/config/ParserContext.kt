/*
 * Holds three parser registries, for ad definitions, publishing methodology factories and
 * publishing options, so a parser can look up the right parser for a nested JSON object. The
 * Builder creates the three empty DefaultConfigParserFactory instances, records each condition and
 * parser pair in the matching one, and build hands those same instances to the context. Each
 * getter asks its registry for the first matching parser and returns it typed as the T the caller
 * names, throwing ConfigParserNotFoundException when none matches.
 */
package tr.com.pelmelin.ads.config

import org.json.JSONObject

import tr.com.pelmelin.ads.IPublishingMethodologyFactory
import tr.com.pelmelin.ads.PublishingOption
import tr.com.pelmelin.ads.definition.AdDefinition

class ParserContext(
        private val adDefinitionConfigParserFactory: DefaultConfigParserFactory<JSONObject, AdDefinition>,
        private val publishingMethodologyFactoryConfigParserFactory: DefaultConfigParserFactory<JSONObject, IPublishingMethodologyFactory<*>>,
        private val publishingOptionConfigParserFactory: DefaultConfigParserFactory<JSONObject, PublishingOption>) {

    fun <T: AdDefinition> getAdDefinitionParser(jsonObject: JSONObject): AdDefinitionConfigParser<JSONObject, T> {
        return adDefinitionConfigParserFactory.getParser(jsonObject) as AdDefinitionConfigParser<JSONObject, T>
    }

    fun <T: IPublishingMethodologyFactory<*>> getPublishingMethodologyFactoryConfigParser(jsonObject: JSONObject): AdConfigParser<JSONObject, T> {
        return publishingMethodologyFactoryConfigParserFactory.getParser(jsonObject) as AdConfigParser<JSONObject, T>
    }

    fun <T: PublishingOption> getPublishingOptionConfigParser(jsonObject: JSONObject): AdConfigParser<JSONObject, T> {
        return publishingOptionConfigParserFactory.getParser(jsonObject) as AdConfigParser<JSONObject, T>
    }

    class Builder {
        private val adDefinitionConfigParserFactory = DefaultConfigParserFactory<JSONObject, AdDefinition>()
        private val publishingMethodologyFactoryConfigParserFactory = DefaultConfigParserFactory<JSONObject, IPublishingMethodologyFactory<*>>()
        private val publishingOptionConfigParserFactory = DefaultConfigParserFactory<JSONObject, PublishingOption>()

        /**
         * The parser is stored under the wider PublishingOption type so parsers for different
         * option subtypes share one registry.
         */
        fun <T : PublishingOption> withPublishingOptionConfigParser(condition: (JSONObject) -> Boolean, parser: AdConfigParser<JSONObject, T>): Builder {
            publishingOptionConfigParserFactory.registerConfigParser(condition, parser as AdConfigParser<JSONObject, PublishingOption>)
            return this
        }

        fun <T: AdDefinition> withAdDefinitionConfigParser(condition: (JSONObject) -> Boolean, parser: AdConfigParser<JSONObject, T>): Builder {
            adDefinitionConfigParserFactory.registerConfigParser(condition, parser as AdConfigParser<JSONObject, AdDefinition>)
            return this
        }


        fun <T: IPublishingMethodologyFactory<*>> withPublishingMethodologyFactoryConfigParser(condition: (JSONObject) -> Boolean, parser: AdConfigParser<JSONObject, T>): Builder {
            publishingMethodologyFactoryConfigParserFactory.registerConfigParser(condition, parser as AdConfigParser<JSONObject, IPublishingMethodologyFactory<*>>)
            return this
        }

        /**
         * The context shares the builder's registries rather than copying them, so parsers
         * registered after build, or through a builder reused for several builds, show up in every
         * context it built.
         */
        fun build(): ParserContext {
            return ParserContext(adDefinitionConfigParserFactory, publishingMethodologyFactoryConfigParserFactory, publishingOptionConfigParserFactory)
        }
    }
}
