/*
 * Checks single keys of a JSON configuration object against an expected type, and sometimes a
 * lower bound, without throwing for a bad or missing key. Each check writes a readable message to
 * a StringBuilder and returns false. Subclasses implement validate and combine these helpers. Each
 * helper takes a severity prefix and the builder to write to. Every failure message is the prefix,
 * a description and a newline, then the whole JSON object serialized and a final newline. The
 * minimum-value and minimum-length checks run the matching type check first, so a bad key produces
 * only the type message.
 */
package tr.com.pelmelin.ads.validation

import org.json.JSONException
import org.json.JSONObject

private const val NO_DEFAULT_VALUE: String = "No default value"
private const val MISSING_KEY: String = "Missing key "
private const val NEW_LINE: String = "\n"

/**
 * Severity prefixes passed as logType to every check, so each logged message starts with its
 * severity.
 */
const val KEY_AD_DEFINITION_LOG_TYPE_FATAL = "Fatal: "
const val KEY_AD_DEFINITION_LOG_TYPE_ERROR = "Error: "
const val KEY_AD_DEFINITION_LOG_TYPE_WARNING = "Warning: "

/**
 * The shown helpers never read the constructor's stringBuilder; each writes only to the builder
 * passed in its own parameter.
 */
abstract class BaseConfigValidator(val stringBuilder: StringBuilder) {

    /**
     * Returns a Boolean verdict for the whole object and may throw JSONException, unlike the
     * helpers below, which catch it.
     */
    @Throws(JSONException::class)
    abstract fun validate(jsonObject: JSONObject): Boolean

    fun checkJSONObjectKeyValidity(jsonObject: JSONObject, jsonObjectKey: String, logType: String, stringBuilder: StringBuilder): Boolean {
        // org.json's isNull is true both for an absent key and for an explicit JSON null, so both
        // cases get the same "Missing key" message.
        if (jsonObject.isNull(jsonObjectKey)) {
            stringBuilder.apply {
                append(logType)
                append(MISSING_KEY)
                append(jsonObjectKey)
                append(NEW_LINE)

                append(jsonObject.toString())
                append(NEW_LINE)
            }
            return false
        } else {
            try {
                // The result is discarded; the call only probes the type, throwing when the value
                // is present but is not a nested object, such as a string or a number.
                jsonObject.getJSONObject(jsonObjectKey)
            } catch (e: JSONException) {
                stringBuilder.apply {
                    append(logType)
                    append("JSON Object is expected for ")
                    append(jsonObjectKey)
                    append(NEW_LINE)

                    append(jsonObject.toString())
                    append(NEW_LINE)
                }
                return false
            }
        }
        return true
    }

    fun checkJSONArrayKeyValidity(jsonObject: JSONObject, jsonArrayKey: String, logType: String, stringBuilder: StringBuilder): Boolean {
        if (jsonObject.isNull(jsonArrayKey)) {
            stringBuilder.apply {
                append(logType)
                append(MISSING_KEY)
                append(jsonArrayKey)
                append(NEW_LINE)

                append(jsonObject.toString())
                append(NEW_LINE)
            }
            return false
        } else {
            try {
                // Works like the object check above: getJSONArray throws JSONException for any
                // present value that is not an array.
                jsonObject.getJSONArray(jsonArrayKey)
            } catch (e: JSONException) {
                stringBuilder.apply {
                    append(logType)
                    append("JSON Array is expected for ")
                    append(jsonArrayKey)
                    append(NEW_LINE)

                    append(jsonObject.toString())
                    append(NEW_LINE)
                }
                return false
            }
        }
        return true
    }

    fun checkJSONStringKeyValidity(jsonObject: JSONObject, jsonStringKey: String, logType: String, stringBuilder: StringBuilder): Boolean {
        // Passes NO_DEFAULT_VALUE as the fallback label, so a missing key logs, for example,
        // Error: Missing key name, "No default value" will be used.
        return checkJSONStringKeyValidity(jsonObject, jsonStringKey, NO_DEFAULT_VALUE, logType, stringBuilder)
    }

    private fun checkJSONStringKeyValidity(jsonObject: JSONObject, jsonStringKey: String, defaultKey: String, logType: String, stringBuilder: StringBuilder): Boolean {
        if (jsonObject.isNull(jsonStringKey)) {
            stringBuilder.apply {
                append(logType)
                append(MISSING_KEY)
                append(jsonStringKey)
                append(", ")

                // The fallback label is wrapped in quotes in the message, unlike the numeric and
                // boolean defaults, which are appended bare.
                append("\"").append(defaultKey).append("\"")

                append(" will be used.")
                append(NEW_LINE)

                append(jsonObject.toString())
                append(NEW_LINE)
            }
            return false
        } else {
            // optString turns non-string values into their text, so a number such as 5 passes as
            // "5". Only an empty string reaches this failure branch.
            if (jsonObject.optString(jsonStringKey).isEmpty()) {
                stringBuilder.apply {
                    append(logType)
                    append("Empty key ")
                    append(jsonStringKey)
                    append(NEW_LINE)

                    append(jsonObject.toString())
                    append(NEW_LINE)
                }
                return false
            }
        }
        return true
    }

    fun checkJSONBooleanKeyValidity(jsonObject: JSONObject, jsonBooleanKey: String, defaultVal: Boolean, logType: String, stringBuilder: StringBuilder): Boolean {
        if (jsonObject.isNull(jsonBooleanKey)) {
            stringBuilder.apply {
                append(logType)
                append(MISSING_KEY)
                append(jsonBooleanKey)
                append(", ")
                append(defaultVal)
                append(" will be used.")
                append(NEW_LINE)

                append(jsonObject.toString())
                append(NEW_LINE)
            }
            return false
        } else {
            try {
                // getBoolean accepts JSON booleans and the strings "true" or "false" in any case.
                // Other values throw, and the check logs defaultVal as the fallback.
                jsonObject.getBoolean(jsonBooleanKey)
            } catch (e: JSONException) {
                stringBuilder.apply {
                    append(logType)
                    append("Boolean is expected for ")
                    append(jsonBooleanKey)
                    append(", ")
                    append(defaultVal)
                    append(" will be used")
                    append(NEW_LINE)

                    append(jsonObject.toString())
                    append(NEW_LINE)
                }
                return false
            }
        }
        return true
    }

    fun checkJSONIntegerKeyValidity(jsonObject: JSONObject, jsonIntegerKey: String, defaultVal: Int, logType: String, stringBuilder: StringBuilder): Boolean {
        if (jsonObject.isNull(jsonIntegerKey)) {
            stringBuilder.apply {
                append(logType)
                append(MISSING_KEY)
                append(jsonIntegerKey)
                append(", ")
                append(defaultVal)
                append(" will be used.")
                append(NEW_LINE)

                append(jsonObject.toString())
                append(NEW_LINE)
            }
            return false
        } else {
            try {
                // getInt converts numeric values, so 2.7 or the string "2" passes as an integer.
                // Only non-numeric values throw and log defaultVal.
                jsonObject.getInt(jsonIntegerKey)
            } catch (e: JSONException) {
                stringBuilder.apply {
                    append(logType)
                    append("Integer is expected for ")
                    append(jsonIntegerKey)
                    append(", ")
                    append(defaultVal)
                    append(" will be used")
                    append(NEW_LINE)

                    append(jsonObject.toString())
                    append(NEW_LINE)
                }
                return false
            }
        }
        return true
    }

    /**
     * This check takes no default value, so its messages report only the missing or mistyped key,
     * with no fallback.
     */
    fun checkJSONLongKeyValidity(jsonObject: JSONObject, jsonLongKey: String, logType: String, stringBuilder: StringBuilder): Boolean {
        if (jsonObject.isNull(jsonLongKey)) {
            stringBuilder.apply {
                append(logType)
                append(MISSING_KEY)
                append(jsonLongKey)
                append(NEW_LINE)

                append(jsonObject.toString())
                append(NEW_LINE)
            }
            return false
        } else {
            try {
                jsonObject.getLong(jsonLongKey)
            } catch (e: JSONException) {
                stringBuilder.apply {
                    append(logType)
                    append("Long is expected for ")
                    append(jsonLongKey)
                    append(NEW_LINE)

                    append(jsonObject.toString())
                    append(NEW_LINE)
                }
                return false
            }
        }
        return true
    }

    fun checkDoubleKeyMinValueValidity(jsonObject: JSONObject, jsonDoubleKey: String, defaultVal: Double, minVal: Double, logType: String, stringBuilder: StringBuilder): Boolean {
        // A failed type check has already logged its own message, so the else branch returns false
        // without adding a range message.
        if (checkJSONDoubleKeyValidity(jsonObject, jsonDoubleKey, defaultVal, logType, stringBuilder)) {
            // The type check just succeeded, so optDouble reads the real value here and defaultVal
            // is not used.
            val temp = jsonObject.optDouble(jsonDoubleKey, defaultVal)
            // The comparison is strict, so a value equal to minVal passes. Example: minVal 0.0,
            // defaultVal 1.0 and a stored -1.5 log "should not be less than 0.0, using 1.0" and
            // return false.
            if (temp < minVal) {
                stringBuilder.apply {
                    append(logType)
                    append(jsonDoubleKey)
                    append(" should not be less than ")
                    append(minVal)
                    append(", using ")
                    append(defaultVal)
                    append(NEW_LINE)

                    append(jsonObject.toString())
                    append(NEW_LINE)
                }
                return false
            }
        } else {
            return false
        }
        return true
    }

    fun checkJSONDoubleKeyValidity(jsonObject: JSONObject, jsonDoubleKey: String, defaultVal: Double, logType: String, stringBuilder: StringBuilder): Boolean {
        if (jsonObject.isNull(jsonDoubleKey)) {
            stringBuilder.apply {
                append(logType)
                append(MISSING_KEY)
                append(jsonDoubleKey)
                append(", ")
                append(defaultVal)
                append(" will be used.")
                append(NEW_LINE)

                append(jsonObject.toString())
                append(NEW_LINE)
            }
            return false
        } else {
            try {
                // getDouble also parses numeric strings such as "0.5". Only non-numeric values
                // throw here.
                jsonObject.getDouble(jsonDoubleKey)
            } catch (e: JSONException) {
                stringBuilder.apply {
                    append(logType)
                    append("Double is expected for ")
                    append(jsonDoubleKey)
                    append(", ")
                    append(defaultVal)
                    append(" will be used")
                    append(NEW_LINE)

                    append(jsonObject.toString())
                    append(NEW_LINE)
                }
                return false
            }
        }
        return true
    }

    fun checkJSONArrayMinLengthValidity(jsonObject: JSONObject, jsonArrayKey: String, minLength: Int, logType: String, stringBuilder: StringBuilder): Boolean {
        // Reuses the array type check, so a missing or non-array key logs once and returns false
        // before any length test.
        if (checkJSONArrayKeyValidity(jsonObject, jsonArrayKey, logType, stringBuilder)) {
            // optJSONArray is non-null here because the preceding check proved the value is an
            // array.
            val array = jsonObject.optJSONArray(jsonArrayKey)
            // The text says "empty" whatever minLength is. With minLength 1 this fires only for
            // [], while with minLength 3 a two-element array fails with the same wording.
            if (array.length() < minLength) {
                stringBuilder.apply {
                    append(logType)
                    append(jsonArrayKey)
                    append(" should not be an empty JSON Array")
                    append(NEW_LINE)

                    append(jsonObject.toString())
                    append(NEW_LINE)
                }
                return false
            }
        } else {
            return false
        }
        return true
    }
}
