/*
 * Names the lifecycle, state-saving, result and permission callbacks a host activity can forward
 * to a helper, using Activity's own signatures. Both onCreate and both onSaveInstanceState
 * overloads are present, matching the plain and PersistableBundle variants. Which ones fire, and
 * in what order, is up to the host.
 */
package tr.com.pelmelin.support.app.interceptor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Receives the lifecycle callbacks its host activity forwards to it.
 */
public interface IActivityInterceptor<T extends Activity> {

    void onCreate(@Nullable Bundle savedInstance);

    void onCreate(Bundle savedInstance, @Nullable PersistableBundle persistentState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState);

    void onStateNotSaved();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
