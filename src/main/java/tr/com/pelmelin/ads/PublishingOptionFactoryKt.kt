/*
 * Holds the JSON key name under which factories and validators read an object's type.
 */
package tr.com.pelmelin.ads

internal const val KEY_PUBLISHING_OPTION_FACTORY_TYPE = "type"
