package tr.com.pelmelin.vlsense.sensor.async

import tr.com.pelmelin.vlsense.ValueHistory

/**
 * Represents the history of the values for VLSense.
 *
 * @param limit Number of records will hold as history.
 */
class AsyncValueHistory(limit: Int) : ValueHistory(limit)
