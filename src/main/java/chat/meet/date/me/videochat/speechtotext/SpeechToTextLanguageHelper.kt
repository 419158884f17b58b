/*
 * Converts between language codes and display names using two string-array resources matched by
 * position. Each lookup finds the index in one array and returns the entry at the same index in
 * the other, or an empty string when the value is absent.
 */
package chat.meet.date.me.videochat.speechtotext

import android.content.Context

import chat.meet.date.me.R

class SpeechToTextLanguageHelper(val context: Context) {
    /**
     * Paired with supportedLanguageStrings by index: the code at index i belongs to the name at
     * index i.
     */
    val supportedLanguageCodes: Array<String> =
        context.resources.getStringArray(R.array.language_code_array_single)
    val supportedLanguageStrings: Array<String> =
        context.resources.getStringArray(R.array.language_array)

    fun toLanguageString(languageCode: String): String {
        // indexOf returns the first match, so a duplicated code always maps to its first name.
        val index = supportedLanguageCodes.indexOf(languageCode)
        if (index == -1) {
            return ""
        } else {
            return supportedLanguageStrings[index]
        }
    }

    fun toLanguageCode(languageString: String): String {
        val index = supportedLanguageStrings.indexOf(languageString)
        if (index == -1) {
            return ""
        } else {
            return supportedLanguageCodes[index]
        }
    }
}
