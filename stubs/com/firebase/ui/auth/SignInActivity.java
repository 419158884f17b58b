// Stand-in for FirebaseUI Auth's sign-in screen (com.firebaseui:firebase-ui-auth, unusable): finishes at
// once with RESULT_CANCELED and an error, since this build has no Firebase sign-in.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(IdpResponse.EXTRA_ERROR,
                "Firebase sign-in is not available in this build"));
        finish();
    }
}
