/*
 * Process-wide flags, shared by every LocationLifeCycleObserver, that stop repeated location
 * sends.
 */
@file:JvmName("LocationLifeCycleObserverKt")

package chat.meet.date.me.utils

internal var sAddressSentToServer = false
internal var sLocationSentToServer = false
