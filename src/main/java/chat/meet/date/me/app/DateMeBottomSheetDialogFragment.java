package chat.meet.date.me.app;

import android.os.Bundle;

import pelmelin.core.app.VLCoreBottomSheetDialogFragment;

/**
 * Bottom sheet counterpart of DateMeDialogFragment: it closes itself when re-created, since
 * subclasses take their state through constructors.
 */
public class DateMeBottomSheetDialogFragment extends VLCoreBottomSheetDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            try {
                dismiss();
            } catch (Exception ignore) {

            }
        }
    }
}
