/*
 * Contract for analytics events: each supplies the label posted as the event's action.
 */
package chat.meet.date.me.utils

interface DatewayEvent {
    val label: String
}
