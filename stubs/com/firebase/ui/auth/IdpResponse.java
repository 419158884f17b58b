// Stand-in for FirebaseUI Auth's sign-in response (com.firebaseui:firebase-ui-auth, unusable): read back
// from SignInActivity's result, it only ever carries an error.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    static final String EXTRA_ERROR = "com.firebase.ui.auth.error";

    private final Exception error;

    private IdpResponse(Exception error) {
        this.error = error;
    }

    /** Null when the result carries no response (e.g. the user backed out). */
    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ERROR)) {
            return null;
        }
        return new IdpResponse(new Exception(data.getStringExtra(EXTRA_ERROR)));
    }

    public Exception getError() {
        return error;
    }
}
