package tr.com.pelmelin.ads

/**
 * VL Ad Manager for advertising
 */
object VLAdManager
