package tr.com.pelmelin.ads.config

/**
 * Basically responsible for parsing JSON formatted config into model.
 */
interface AdConfigParser<in I, out O> {
    /**
     * The context gives access to the registered parsers; implementations may ignore it.
     */
    fun parse(config: I, parserContext: ParserContext): O
}
