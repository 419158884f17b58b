/*
 * Closes a sensor session for a screen. The matching configuration's remaining count and duration
 * are reduced by what the report used, or the configuration is removed once a limit runs out. A
 * report with data is then stored with the screen size. Screen lookups refuse ScreenName.EXCLUDE
 * and otherwise defer to the configuration repository, which can return null while it refreshes.
 */
package pelmelin.core.watchman

import android.util.Log

import tr.com.pelmelin.vlsense.sensor.SensorLabel
import tr.com.pelmelin.vlsense.sensor.SensorReport
import tr.com.pelmelin.vlsense.sensor.periodic.PeriodicSensorReport

import pelmelin.core.app.ScreenName
import pelmelin.core.watchman.config.WatchmanConfigurationRepository
import pelmelin.core.watchman.config.WatchmanSensorConfiguration
import pelmelin.core.watchman.session.WatchmanSessionReport
import pelmelin.core.watchman.session.WatchmanSessionRepository

class WatchmanController {
  /**
   * The configuration is charged before the empty-data check, so a session that gathered nothing
   * still uses up its elapsed time.
   */
  fun reportSessionEnd(
    screenName: ScreenName,
    report: SensorReport,
    screenHeight: Int,
    screenWidth: Int,
  ) {

    fun updateConfiguration(address: ScreenName, sensorReport: SensorReport) {
      // A limit of zero or below is skipped. Otherwise the session ends once this report would bring that
      // limit to zero or below, e.g. countLeft 100 and 120 gathered.
      val isSessionComplete = { config: WatchmanSensorConfiguration, sessionReport: SensorReport ->
        (config.countLeft > 0 && config.countLeft - sessionReport.gatheredDataCount <= 0) ||
          (config.durationLeft > 0 && config.durationLeft - sessionReport.elapsedTime <= 0)
      }
      // Null when the screen has no config for this label, or when the repository is stale and has
      // just started a fetch; the limits are then left alone.
      val configuration = WatchmanConfigurationRepository.getConfiguration(
        address,
        sensorReport.sensorLabel
      ) ?: return
      if (isSessionComplete(configuration, sensorReport)) {
        WatchmanConfigurationRepository.removeConfiguration(address, sensorReport.sensorLabel)
        return
      }
      // The limits are changed on the object the repository holds, e.g. countLeft 100 with 30
      // gathered leaves 70. The update call below then re-adds it and marks the saved copy stale.
      if (configuration.countLeft > 0) {
        configuration.countLeft -= sensorReport.gatheredDataCount
      }
      if (configuration.durationLeft > 0) {
        configuration.durationLeft -= sensorReport.elapsedTime
      }
      WatchmanConfigurationRepository.updateConfiguration(address, configuration)
    }


    updateConfiguration(screenName, report)

    if (report.data.isEmpty()) {
      return
    }

    // Frequency is taken from periodic reports only, and other report types record 0.
    WatchmanSessionRepository.reportSession(
      WatchmanSessionReport(
        screenName,
        report.sensorLabel,
        report.tag,
        (report as? PeriodicSensorReport)?.frequency ?: 0,
        report.sessionStart,
        report.sessionEnd,
        report.data,
        screenHeight,
        screenWidth,
      )
    )
  }

  /**
   * Also returns null while the configuration repository is refreshing.
   */
  fun getConfig(screenName: ScreenName, label: SensorLabel): WatchmanSensorConfiguration? {
    Log.d("WatchmanController", "getConfig: $screenName, $label")
    if (screenName == ScreenName.EXCLUDE) {
      return null
    }
    return WatchmanConfigurationRepository.getConfiguration(screenName, label)
  }

  fun getConfigList(screenName: ScreenName): List<WatchmanSensorConfiguration>? {
    Log.d("WatchmanController", "getConfig: $screenName")
    if (screenName == ScreenName.EXCLUDE) {
      return null
    }
    return WatchmanConfigurationRepository.getConfigurationsForScreen(screenName)
  }

  /**
   * The configuration is written only if something changed it since the last write.
   */
  fun dumpReports() {
    WatchmanSessionRepository.dump()
    WatchmanConfigurationRepository.writeToLocal()
  }

}
