/*
 * Keeps one pending AdState as JSON under a single key in a private SharedPreferences file. Each
 * add replaces the stored value rather than merging, and apply() saves asynchronously.
 */
package tr.com.pelmelin.ads.adstats

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import tr.com.pelmelin.ads.adstats.model.AdState

class AdStateSharedPreferenceManager(sharedPreferenceName: String, val context: Context) :
    IAdStateOps {

    private val preferences: SharedPreferences = context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE)
    private val keyStates = "statesKey"

    override fun addAdState(adState: AdState) {

        val state =
            Gson().toJson(adState)

        preferences.edit().putString(keyStates, state).apply()

    }

    override fun flushAdState() {
        // Clears every key in this preferences file, not just keyStates.
        preferences.edit().clear().apply()
    }

    override fun getAdState(): AdState? {
        // An empty store yields null without any parsing.
        return if (preferences.contains(keyStates))
            Gson().fromJson<AdState>(
                preferences.getString(
                    keyStates,
                    null
                )!!, AdState::class.java
            )
        else null
    }
}
