/*
 * Mutable CachedAdStorage settings, with capacity, delay and expireDelay all defaulting to zero.
 */
package tr.com.pelmelin.ads

class CachedAdStorageConfiguration : StorageConfiguration {
  override var capacity: Int = 0
  override var delay: Long = 0L
  override var expireDelay: Long = 0L

}
