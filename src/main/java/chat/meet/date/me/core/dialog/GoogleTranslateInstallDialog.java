/*
 * Shows a title-less two-button message: the positive button hands off to
 * GoogleTranslateUtils.redirectGoogleTranslateApp and then closes, while the negative button only
 * closes. All wiring happens in the constructor, so an instance is ready to show once created.
 */
package chat.meet.date.me.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import chat.meet.date.me.R;

import pelmelin.core.util.GoogleTranslateUtils;

/**
 * Class representing message concerning installation of Google translate app
 */

public class GoogleTranslateInstallDialog extends Dialog {

    public GoogleTranslateInstallDialog(Context context) {
        super(context);

        // The no-title request has to come before setContentView, because window features cannot
        // be requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_google_translate_install);

        View okButton = findViewById(R.id.btn_positive);
        View cancelButton = findViewById(R.id.btn_negative);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleTranslateUtils.redirectGoogleTranslateApp();
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
