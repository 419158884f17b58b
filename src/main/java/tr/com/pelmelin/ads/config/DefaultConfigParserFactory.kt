/*
 * Keeps parsers in registration order, each paired with a predicate, and returns the first parser
 * whose predicate accepts a config.
 */
package tr.com.pelmelin.ads.config

/**
 * Picks the first registered parser whose condition matches the config.
 */
class DefaultConfigParserFactory<I, O> {
    /**
     * Same index in conditions and parsers is one registration, so registerConfigParser must
     * append to both lists together.
     */
    private val conditions = ArrayList<(I) -> Boolean>()
    private val parsers = ArrayList<AdConfigParser<I, O>>()


    fun registerConfigParser(condition: (I) -> Boolean, parser: AdConfigParser<I, O>) {
        parsers.add(parser)
        conditions.add(condition)
    }

    fun getParser(config: I): AdConfigParser<I, O> {
        // Earlier registrations win: with (has "type") registered before (always true), a config
        // with "type" gets the first parser and any other the second.
        for ((index, condition) in conditions.withIndex()) {
            if (condition(config)) {
                return parsers[index]
            }
        }

        // Reached when nothing matched, including when nothing was registered.
        throw ConfigParserNotFoundException(config!!)
    }
}
