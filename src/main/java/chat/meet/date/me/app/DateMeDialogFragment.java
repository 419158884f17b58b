/*
 * Dialog fragment base that dismisses itself when it is recreated from saved state, unless a
 * subclass overrides dismissOnRecreate to return false.
 */
package chat.meet.date.me.app;

import android.os.Bundle;

import pelmelin.core.app.VLCoreDialogFragment;

public class DateMeDialogFragment extends VLCoreDialogFragment {

    public boolean dismissOnRecreate() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && dismissOnRecreate()) {
            try {
                dismiss();
            } catch (Exception ignore) {

            }
        }
    }
}
