/*
 * Read-only settings for an ad storage: a capacity and two delay values, whose units are not
 * stated here.
 */
package tr.com.pelmelin.ads

interface StorageConfiguration {
    val capacity: Int
    val delay: Long
    val expireDelay: Long
}
