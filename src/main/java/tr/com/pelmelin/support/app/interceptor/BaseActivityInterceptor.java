/*
 * Gives every IActivityInterceptor callback an empty body and keeps the activity it was built for.
 * A subclass overrides only the callbacks it needs and reaches its host through getActivity or
 * getContext.
 */
package tr.com.pelmelin.support.app.interceptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BaseActivityInterceptor<T extends Activity> implements IActivityInterceptor<T> {

    /**
     * Set once in the constructor and held for the interceptor's whole life, not only while the
     * activity is alive.
     */
    private final T mActivity;

    public BaseActivityInterceptor(T activity) {
        this.mActivity = activity;
    }

    public T getActivity() {
        return mActivity;
    }

    /**
     * Returns the application context rather than the activity itself, so the result is not tied
     * to the activity's lifetime; the activity passed in must be non-null or this throws.
     */
    protected Context getContext() {
        return mActivity.getApplicationContext();
    }

    /**
     * Each callback below does nothing until a subclass overrides it.
     */
    @Override
    public void onCreate(Bundle savedInstance, @Nullable PersistableBundle persistentState) {
        // no-op
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        // no-op
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // no-op
    }

    @Override
    public void onStart() {
        // no-op
    }

    @Override
    public void onRestart() {
        // no-op
    }

    @Override
    public void onResume() {
        // no-op
    }

    @Override
    public void onPause() {
        // no-op
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // no-op
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // no-op
    }

    @Override
    public void onStateNotSaved() {
        // no-op
    }

    @Override
    public void onStop() {
        // no-op
    }

    @Override
    public void onDestroy() {
        // no-op
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no-op
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // no-op
    }
}
