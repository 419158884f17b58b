/*
 * Registration events whose labels are posted as the action by EventHelper.
 */
package chat.meet.date.me.utils

enum class RegisterEvent(override val label: String) : DatewayEvent {
    STEP_REGISTER_DONE("step_register_done")
}
