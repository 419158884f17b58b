/*
 * A thin AlertDialog.Builder subclass whose two constructors pass the context, and optionally a
 * theme resource id, straight to the superclass.
 */
package chat.meet.date.me.app;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class DateMeDialogBuilder extends AlertDialog.Builder {
    public DateMeDialogBuilder(Context context) {
        super(context);
    }

    public DateMeDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }
}
