/*
 * Holds per-screen sensor configurations in memory and refreshes them when the saved current
 * config id differs from configId or the cycle has run out. Each lookup and mutator checks
 * freshness first, and when stale it starts at most one fetch and returns null or does nothing. A
 * fetch loads the last saved JSON from session shared preferences or requests a new one from the
 * server, whose reply restarts the cycle at the current time. Mutators only mark the saved copy
 * stale, and writeToLocal puts the in-memory state back into shared preferences.
 */
package pelmelin.core.watchman.config

import android.util.Log

import com.android.volley.Request
import com.android.volley.Response
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.EnumMap

import org.json.JSONObject

import tr.com.pelmelin.vlsense.sensor.SensorLabel

import pelmelin.core.app.ScreenName
import pelmelin.core.app.VLCoreApplication
import pelmelin.core.volley.CustomJsonRequest
import pelmelin.core.volley.VolleyProxy

internal object WatchmanConfigurationRepository {
  private const val KEY_SCREENS = "screens"

  private const val KEY_MAX_COUNT = "maxCount"
  private const val KEY_MAX_DURATION = "maxDuration"
  private const val KEY_FREQUENCY = "frequency"
  private const val KEY_TAG = "tag"

  private const val KEY_SHAREDPREF_WATCHMAN_CONFIG = "watchman_config"
  const val KEY_SHAREDPREF_WATCHMAN_CURRENT_CONFIG_ID = "watchman_current_config_id"
  private const val KEY_CYCLE_LENGTH = "cycleLength"
  private const val KEY_CYCLE_START = "cycleStart"
  private const val KEY_CONFIG_ID = "configId"
  private const val KEY_CONFIG = "config"
  const val DEFAULT_CONFIG_ID = -1
  /**
   * Used when nothing is saved: id -1 and a 60 second cycle with no cycle start, so it never
   * counts as up to date.
   */
  private const val DEFAULT_CONFIG = "{\"$KEY_CONFIG_ID\":$DEFAULT_CONFIG_ID,\"$KEY_CYCLE_LENGTH\":60}"
  private const val DEFAULT_CONFIG_RETRY_INTERVAL_S = 60L
  var configId: Int = DEFAULT_CONFIG_ID
    private set
  /**
   * False means the in-memory state differs from what is saved, and writeToLocal writes only in
   * that case.
   */
  var localValid = true

  private val configurations = EnumMap<ScreenName, MutableList<WatchmanSensorConfiguration>>(
    ScreenName::class.java
  )
  var cycleLengthMs: Long = 0L
    private set
  var cycleStartTimestamp: Long = 0L
    private set
  /**
   * Keeps a second fetch from starting while a server request is still pending.
   */
  private var fetching = false

  /**
   * Any reply marks the saved copy stale. A cached reply changes nothing else, while a fresh one
   * sets the cycle and id, loads the screens and saves at once.
   */
  private val fetchConfigCallback = CustomJsonRequest.JsonRequestListener<JSONObject> { response, cacheHit, cacheSameFlag ->
    localValid = false
    fetching = false
    if (cacheHit) {
      return@JsonRequestListener
    }
    response.optJSONObject(KEY_CONFIG)?.let { config ->
      Log.d("Watchman", "remote $config")
      // The server sends seconds, e.g. 90 becomes 90000 ms, counted from when the reply arrives.
      cycleLengthMs = config.optInt(KEY_CYCLE_LENGTH).toLong() * 1000
      cycleStartTimestamp = System.currentTimeMillis()
      configId = config.optInt(KEY_CONFIG_ID)
      config.optJSONObject(KEY_SCREENS)?.let { parseScreenList(it) }
      writeToLocal()
    }
  }

  private fun fetchFromRemote() {
    Log.d("Watchman", "Fetch from remote")
    FirebaseCrashlytics.getInstance().log("WatchmanFetchFromRemote")
    // Entries are dropped now, since parseScreenList in the callback only appends.
    configurations.clear()
    VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(
      Request.Method.GET,
      "android/get_devicesensor_config",
      null,
      fetchConfigCallback,
      // A failed fetch lets the next lookup try again.
      Response.ErrorListener { fetching = false },
    )
  }

  private fun fetchFromLocal() {
    fetching = false
    Log.d("Watchman", "Fetch from local")
    configurations.clear()
    val sessionSharedPreferencesManager = VLCoreApplication.getInstance().sessionSharedPreferencesManager
    val localConfig = sessionSharedPreferencesManager.getString(
      KEY_SHAREDPREF_WATCHMAN_CONFIG,
      DEFAULT_CONFIG,
    )
    val config = JSONObject(localConfig)
    Log.d("Watchman", "local $localConfig")
    // Cycle length is kept in seconds, defaulting to 60, and turned into milliseconds.
    cycleLengthMs = config.optLong(KEY_CYCLE_LENGTH, 60) * 1000
    cycleStartTimestamp = config.optLong(KEY_CYCLE_START, -1)
    configId = config.optInt(KEY_CONFIG_ID, DEFAULT_CONFIG_ID)
    parseScreenList(JSONObject(config.optString(KEY_SCREENS)))
  }

  /**
   * Entries are appended, not replaced, so callers clear first. Screen keys that match no
   * ScreenName name, and sensor names that match no SensorLabel name, are skipped.
   */
  fun parseScreenList(screenConfigList: JSONObject) {
    val allScreens = screenConfigList.keys()
    while (allScreens.hasNext()) {
      val screen = allScreens.next()
      val screenName = ScreenName.values().firstOrNull { it.name == screen } ?: continue
      screenConfigList.optJSONObject(screen).apply {
        val sensorNames = keys()
        while (sensorNames.hasNext()) {
          val sensorName = sensorNames.next()
          if (SensorLabel.values().none { it.name == sensorName }) continue
          optJSONObject(sensorName).apply {
            val sensorConfig = WatchmanSensorConfiguration.Parser.parse(sensorName, this)
            addToConfig(screenName, sensorConfig)
          }
        }
      }
    }
  }

  /**
   * The list for a screen is created on its first entry.
   */
  private fun addToConfig(address: ScreenName, configuration: WatchmanSensorConfiguration) {
    if (configurations[address] == null) {
      configurations[address] = mutableListOf()
    }
    configurations[address]!!.add(configuration)
  }

  /**
   * Both must hold. For example, with a start of 1000000 and a length of 60000, the config is
   * fresh until 1060000 ms and stale from then on.
   */
  private fun isConfigUpToDate(): Boolean {
    val currentConfigId = VLCoreApplication.getInstance().sessionSharedPreferencesManager.getInt(KEY_SHAREDPREF_WATCHMAN_CURRENT_CONFIG_ID, DEFAULT_CONFIG_ID)
    return configId == currentConfigId && cycleStartTimestamp + cycleLengthMs > System.currentTimeMillis()
  }
  private fun fetchConfig() {
    if (fetching) {
      return
    }
    fetching = true
    // After startup, or with nothing loaded, the cycle and id are read from the saved JSON so the
    // freshness check below has values to test.
    if (configId == -1) {
      val sessionSharedPreferencesManager = VLCoreApplication.getInstance().sessionSharedPreferencesManager
      val config = JSONObject(
        sessionSharedPreferencesManager.getString(
          KEY_SHAREDPREF_WATCHMAN_CONFIG,
          DEFAULT_CONFIG,
        )
      )
      cycleLengthMs = config.optInt(KEY_CYCLE_LENGTH, -1).toLong() * 1000
      cycleStartTimestamp = config.optLong(KEY_CYCLE_START, -1)
      configId = config.optInt(KEY_CONFIG_ID, DEFAULT_CONFIG_ID)
    }
    // When stale the server is asked, otherwise the saved screens are reloaded, which also clears
    // the fetching flag at once.
    if (!isConfigUpToDate()) {
      fetchFromRemote()
    } else {
      fetchFromLocal()
    }
  }

  /**
   * The cycle length is saved in seconds, e.g. 60000 ms as 60. Negative limits, a frequency of
   * zero or below and an empty tag are left out, while a limit of 0 is kept.
   */
  fun writeToLocal() {
    if (localValid) {
      return
    }
    localValid = true
    Log.d("Watchman", "Write to local")
    val json = JSONObject()
    json.put(KEY_CONFIG_ID, configId)
    json.put(KEY_CYCLE_LENGTH, cycleLengthMs / 1000)
    json.put(KEY_CYCLE_START, cycleStartTimestamp)
    JSONObject().apply {
      configurations.forEach { (screenName, list) ->
        JSONObject().apply {
          list.forEach {
            val sensor = JSONObject()
            if (it.countLeft >= 0) {
              sensor.put(KEY_MAX_COUNT, it.countLeft)
            }
            if (it.durationLeft >= 0) {
              sensor.put(KEY_MAX_DURATION, it.durationLeft)
            }
            if (it.frequencyHz > 0) {
              sensor.put(KEY_FREQUENCY, it.frequencyHz)
            }
            if (it.tag.isNotEmpty()) {
              sensor.put(KEY_TAG, it.tag)
            }
            this.put(it.label.toString(), sensor)
          }
        }.let {
          put(screenName.toString(), it)
        }
      }
    }.let {
      json.put(KEY_SCREENS, it)
    }
    Log.d("Watchman", "localWrite $json")
    VLCoreApplication.getInstance()
      .sessionSharedPreferencesManager.putString(
        KEY_SHAREDPREF_WATCHMAN_CONFIG,
        json.toString(),
      )
  }

  /**
   * Null while stale, with a fetch started, or when the screen has no entries.
   */
  fun getConfigurationsForScreen(address: ScreenName): List<WatchmanSensorConfiguration>? {
    if (!isConfigUpToDate()) {
      fetchConfig()
      return null
    }
    return configurations[address]
  }

  fun getConfiguration(address: ScreenName, label: SensorLabel): WatchmanSensorConfiguration? {
    if (!isConfigUpToDate()) {
      fetchConfig()
      return null
    }
    return configurations[address]?.firstOrNull {
      it.label == label
    }
  }

  /**
   * The entry with the same label is replaced by the given one, which goes to the end of the list.
   * Nothing is added for a screen that has no list yet.
   */
  @Synchronized
  fun updateConfiguration(
    address: ScreenName,
    configuration: WatchmanSensorConfiguration,
  ) {
    if (!isConfigUpToDate()) {
      fetchConfig()
      return
    }
    configurations[address]?.let { list ->
      getConfiguration(address, configuration.label)?.let {
        list.remove(it)
      }
    }
    configurations[address]?.add(configuration)
    onConfigUpdated()
  }

  @Synchronized
  fun removeConfiguration(address: ScreenName, label: SensorLabel) {
    if (!isConfigUpToDate()) {
      fetchConfig()
      return
    }
    configurations[address]?.let { list ->
      getConfiguration(address, label)?.let {
        list.remove(it)
      }
    }
    onConfigUpdated()
  }

  @Synchronized
  fun updateConfigurationsForScreen(
    address: ScreenName,
    configs: List<WatchmanSensorConfiguration>
  ) {
    if (!isConfigUpToDate()) {
      fetchConfig()
      return
    }
    configurations[address] = configs.toMutableList()
    onConfigUpdated()
  }

  /**
   * Saving is left to a later writeToLocal call.
   */
  private fun onConfigUpdated() {
    localValid = false
  }
}
