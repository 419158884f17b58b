/*
 * Raised by DefaultConfigParserFactory when no registered condition accepts a config; the message
 * embeds the config's string form.
 */
package tr.com.pelmelin.ads.config

class ConfigParserNotFoundException(config: Any) : Exception("Could not found a parser for $config")
