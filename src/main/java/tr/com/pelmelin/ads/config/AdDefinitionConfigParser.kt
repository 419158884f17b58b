/*
 * Narrows AdConfigParser to AdDefinition output; ParserContext hands ad definition parsers out as
 * this type.
 */
package tr.com.pelmelin.ads.config

import tr.com.pelmelin.ads.definition.AdDefinition

interface AdDefinitionConfigParser<in I, out O: AdDefinition> : AdConfigParser<I, O>
