/*
 * Tracks the direct-call state of one video call as a process-wide singleton, moving between
 * READY, the join and accept waiting states and IN_CALL as events arrive. Each state maps to the
 * events it accepts, and three events are accepted in every state. onEvent checks an event against
 * both lists, applies its transition and returns a VideoChatDirectCallStateTransition that says
 * whether it applied and gives the states before and after. Example: READY takes DIRECT_CALLING to
 * WAITING_FOR_CALLEE_JOIN, then DIRECT_CALLEE_JOINED to WAITING_FOR_CALLEE_ACCEPT, then
 * DIRECT_CALLEE_ACCEPTED to IN_CALL. onEvent and getmCurrentState synchronize on the instance, so
 * events from different threads are applied one at a time.
 */
package chat.meet.date.me.videochat;

import android.util.Log;

import chat.meet.date.me.videochat.enumerations.VideoChatDirectCallState;
import chat.meet.date.me.videochat.enumerations.VideoChatEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class VideoChatDirectCallStateManager
{
    /**
     * Result of one onEvent call. As an inner non-static class it can only be built through a
     * manager instance. When success is false, beforeState and afterState are the same state.
     */
    public class VideoChatDirectCallStateTransition {
        private boolean success;
        private VideoChatDirectCallState beforeState;
        private VideoChatDirectCallState afterState;

        VideoChatDirectCallStateTransition(boolean success, VideoChatDirectCallState beforeState, VideoChatDirectCallState afterState) {
            this.success = success;
            this.beforeState = beforeState;
            this.afterState = afterState;
        }

        public boolean isSuccess() {
            return success;
        }

        public VideoChatDirectCallState getBeforeState() {
            return beforeState;
        }

        public VideoChatDirectCallState getAfterState() {
            return afterState;
        }
    }

    private static VideoChatDirectCallStateManager mInstance;

    private VideoChatDirectCallState mCurrentState;
    /**
     * Events each state accepts in addition to alwaysApplicableActions. A state with no entry
     * accepts only those three. The lists come from Arrays.asList, so they have a fixed size.
     */
    private HashMap<VideoChatDirectCallState, List<VideoChatEvent>> applicableActions = new HashMap<>();
    /**
     * OPENED_ACTIVITY, ACTIVITY_CLOSED and ON_ERROR pass isEventApplicable in any state, including
     * IN_CALL, whose own list lacks ACTIVITY_CLOSED.
     */
    private List<VideoChatEvent> alwaysApplicableActions;

    private VideoChatDirectCallStateManager()
    {
        mCurrentState = VideoChatDirectCallState.READY;

        // READY is where both flows start: DIRECT_CALLING leads toward WAITING_FOR_CALLEE_JOIN,
        // and DIRECT_CALL_SENT_JOINED leads toward WAITING_FOR_CALLER_JOIN_ACK.
        applicableActions.put(VideoChatDirectCallState.READY,
                Arrays.asList(
                        new VideoChatEvent[]{
                                VideoChatEvent.OPENED_ACTIVITY,
                                VideoChatEvent.DIRECT_CALLEE_JOINED,
                                VideoChatEvent.DIRECT_CALL_SENT_JOINED,
                                VideoChatEvent.DIRECT_CALLING,
                                VideoChatEvent.ACTIVITY_CLOSED
                        }));
        applicableActions.put(VideoChatDirectCallState.WAITING_FOR_CALLEE_JOIN,
                Arrays.asList(
                        new VideoChatEvent[]{
                                VideoChatEvent.OPENED_ACTIVITY,
                                VideoChatEvent.DIRECT_CALLEE_JOINED,
                                VideoChatEvent.DIRECT_CALLER_CANCELLED,
                                VideoChatEvent.DIRECT_CALLER_TIMED_OUT,
                                VideoChatEvent.ACTIVITY_CLOSED
                        }));
        // Apart from OPENED_ACTIVITY, only ACK_TIMEOUT (back to READY) or DIRECT_CALL_GOT_JOIN_ACK
        // (on to WAITING_FOR_CALLEE_ACCEPT) move out of this state.
        applicableActions.put(VideoChatDirectCallState.WAITING_FOR_CALLER_JOIN_ACK,
                Arrays.asList(
                        new VideoChatEvent[]{
                                VideoChatEvent.OPENED_ACTIVITY,
                                VideoChatEvent.ACK_TIMEOUT,
                                VideoChatEvent.DIRECT_CALL_GOT_JOIN_ACK,
                                VideoChatEvent.ACTIVITY_CLOSED
                        }));
        applicableActions.put(VideoChatDirectCallState.WAITING_FOR_CALLEE_ACCEPT,
                Arrays.asList(
                        new VideoChatEvent[]{
                                VideoChatEvent.OPENED_ACTIVITY,
                                VideoChatEvent.DIRECT_CALLEE_ACCEPTED,
                                VideoChatEvent.DIRECT_CALL_SENT_ACCEPTED,
                                VideoChatEvent.DIRECT_CALLER_CANCELLED,
                                VideoChatEvent.DIRECT_CALLEE_REJECTED,
                                VideoChatEvent.ACTIVITY_CLOSED
                        }));
        applicableActions.put(VideoChatDirectCallState.WAITING_FOR_CALLER_ACCEPT_ACK,
                Arrays.asList(
                        new VideoChatEvent[]{
                                VideoChatEvent.OPENED_ACTIVITY,
                                VideoChatEvent.ACK_TIMEOUT,
                                VideoChatEvent.DIRECT_CALL_GOT_ACCEPT_ACK,
                                VideoChatEvent.DIRECT_CALLER_CANCELLED,
                                VideoChatEvent.DIRECT_CALLEE_REJECTED,
                                VideoChatEvent.ACTIVITY_CLOSED
                        }));
        // In IN_CALL only OPENED_ACTIVITY changes the state, resetting it to READY.
        // REMOTE_VIDEO_FROZEN, ACTIVITY_CLOSED and ON_ERROR are accepted but leave it at IN_CALL.
        applicableActions.put(VideoChatDirectCallState.IN_CALL,
                Arrays.asList(
                        new VideoChatEvent[]{
                                VideoChatEvent.OPENED_ACTIVITY,
                                VideoChatEvent.REMOTE_VIDEO_FROZEN
                        }));

        alwaysApplicableActions = Arrays.asList(
                new VideoChatEvent[] {
                        VideoChatEvent.OPENED_ACTIVITY,
                        VideoChatEvent.ACTIVITY_CLOSED,
                        VideoChatEvent.ON_ERROR
                });
    }

    /**
     * Builds the manager lazily in READY. It is synchronized on the class, so two first calls
     * cannot build two instances. After destroy, the next call builds a new manager in READY.
     */
    public static synchronized VideoChatDirectCallStateManager getInstance()
    {
        if(mInstance == null)
            mInstance = new VideoChatDirectCallStateManager();

        return mInstance;
    }

    private boolean isEventApplicable(VideoChatEvent event){
        // An event passes if it is in the always list or in the current state's list. The
        // containsKey check stops a state with no entry from reaching get and dereferencing null.
        return (alwaysApplicableActions.contains(event)) || (applicableActions.containsKey(mCurrentState) && applicableActions.get(mCurrentState).contains(event));
    }

    public synchronized VideoChatDirectCallState getmCurrentState() {
        return mCurrentState;
    }

    /**
     * Clears only the static reference. The next getInstance builds a fresh manager in READY,
     * while callers still holding the old instance keep using its state.
     */
    public void destroy(){
        mInstance = null;
    }

    /**
     * Returns a new transition on every call, even when nothing changes. Example: in
     * WAITING_FOR_CALLEE_JOIN, DIRECT_CALL_SENT_JOINED is in neither that state's list nor the
     * always list, so the state stays put and the result is (false, WAITING_FOR_CALLEE_JOIN,
     * WAITING_FOR_CALLEE_JOIN).
     */
    public synchronized VideoChatDirectCallStateTransition onEvent(VideoChatEvent event)
    {
        boolean eventApplicable = isEventApplicable(event);
        // Captured before the switch so the result can report the state the event started from.
        VideoChatDirectCallState beforeState = mCurrentState;
        if(eventApplicable) {
            Log.i("VideoChatEvent", "Current state " + mCurrentState.getLabel() + ", New event " + event.getLabel());

            switch(event){
                // OPENED_ACTIVITY is accepted in every state and always resets to READY, even from
                // IN_CALL.
                case OPENED_ACTIVITY:
                    mCurrentState = VideoChatDirectCallState.READY;
                    break;
                case DIRECT_CALLING:
                    mCurrentState = VideoChatDirectCallState.WAITING_FOR_CALLEE_JOIN;
                    break;
                // ACK_TIMEOUT is accepted only in the two WAITING_FOR_CALLER_*_ACK states, and it
                // sends either one back to READY.
                case ACK_TIMEOUT:
                    mCurrentState = VideoChatDirectCallState.READY;
                    break;
                case DIRECT_CALL_SENT_JOINED:
                    mCurrentState = VideoChatDirectCallState.WAITING_FOR_CALLER_JOIN_ACK;
                    break;
                // Reached from READY as well as from WAITING_FOR_CALLEE_JOIN, since both lists
                // accept DIRECT_CALLEE_JOINED.
                case DIRECT_CALLEE_JOINED:
                    mCurrentState = VideoChatDirectCallState.WAITING_FOR_CALLEE_ACCEPT;
                    break;
                case DIRECT_CALL_SENT_ACCEPTED:
                    mCurrentState = VideoChatDirectCallState.WAITING_FOR_CALLER_ACCEPT_ACK;
                    break;
                case DIRECT_CALLEE_ACCEPTED:
                    mCurrentState = VideoChatDirectCallState.IN_CALL;
                    break;
                case DIRECT_CALL_GOT_JOIN_ACK:
                    mCurrentState = VideoChatDirectCallState.WAITING_FOR_CALLEE_ACCEPT;
                    break;
                case DIRECT_CALL_GOT_ACCEPT_ACK:
                    mCurrentState = VideoChatDirectCallState.IN_CALL;
                    break;
                // All three end the attempt in READY, but the states that accept each one differ;
                // for example, DIRECT_CALLER_TIMED_OUT is listed only for WAITING_FOR_CALLEE_JOIN.
                case DIRECT_CALLEE_REJECTED:
                case DIRECT_CALLER_CANCELLED:
                case DIRECT_CALLER_TIMED_OUT:
                    mCurrentState = VideoChatDirectCallState.READY;
                    break;
                // These accepted events leave the state unchanged, so success is true while the
                // before and after states match.
                case REMOTE_VIDEO_FROZEN:
                    break;
                case ACTIVITY_CLOSED:
                    break;
                case ON_ERROR:
                    break;
            }

        }else{
            Log.i("VideoChatEvent", "Event not applicable, Current state " + mCurrentState.getLabel() + ", event " + event.getLabel());
        }
        Log.i("VideoChatEvent", "Current state " + mCurrentState.getLabel() + ", After event " + event.getLabel());
        Log.i("VideoChatEvent", "Returning pair: " + beforeState.getLabel() + ", " + mCurrentState.getLabel());

        return new VideoChatDirectCallStateTransition(eventApplicable, beforeState, mCurrentState);
    }
}
