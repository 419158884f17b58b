/*
 * Implements both the activity and the fragment interceptor interfaces with empty callbacks, bound
 * to exactly one host. The activity constructor leaves the fragment null, and the fragment
 * constructor leaves the activity null. A callback with the same signature in both interfaces is
 * satisfied by a single method, so one subclass serves either host. getContext resolves from
 * whichever host was given.
 */
package tr.com.pelmelin.support.app.interceptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Implements both interceptor interfaces, so one instance can be attached to an activity or to a
 * fragment.
 */
public class LifecycleInterceptor<A extends Activity, F extends Fragment> implements IActivityInterceptor<A>, IFragmentInterceptor<F> {

    /**
     * Exactly one of these two fields is non-null, fixed by whichever constructor was used.
     */
    private final A mActivity;
    private final F mFragment;

    public LifecycleInterceptor(A activity) {
        this.mActivity = activity;
        this.mFragment = null;
    }

    public LifecycleInterceptor(F fragment) {
        this.mFragment = fragment;
        this.mActivity = null;
    }

    public A getActivity() {
        return mActivity;
    }

    public F getFragment() {
        return mFragment;
    }

    //region BASE CONTEXT

    public Context getContext() {
        // The activity itself is used as the context, not its application context as in
        // BaseActivityInterceptor.
        Context context = mActivity;
        // Fragment.getContext returns null while the fragment is not attached, so this method can
        // return null.
        if (context == null && mFragment != null) {
            context = mFragment.getContext();
        }
        return context;
    }

    //endregion

    //region SHARED AND ACTIVITY LIFECYCLE

    @Override
    public void onCreate(Bundle savedInstance, @Nullable PersistableBundle persistentState) {

    }

    /**
     * Reached from both hosts' onCreate; savedInstanceState is null on a fresh start.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    @Override
    public void onStateNotSaved() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    //endregion

    //region FRAGMENT LIFECYCLE

    // region INITIALIZATION

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

    }

    /**
     * VLFragment dispatches this and the other view callbacks; VLActivity has no counterpart that
     * calls them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

    }

    //endregion

    // region FINALIZATION

    @Override
    public void onDestroyView() {

    }

    //endregion

    //endregion
}
