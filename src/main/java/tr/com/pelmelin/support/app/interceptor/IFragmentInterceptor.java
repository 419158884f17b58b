/*
 * Names the fragment callbacks a host fragment can forward to a helper, using Fragment's own
 * signatures, including the view-level hooks onViewCreated, onViewStateRestored and onDestroyView.
 * Unlike the activity interface, it has no onRestart or PersistableBundle overloads, and call
 * order is left to the host.
 */
package tr.com.pelmelin.support.app.interceptor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Receives the lifecycle callbacks its host fragment forwards to it.
 */
public interface IFragmentInterceptor<F extends Fragment> {

    void onCreate(@Nullable Bundle savedInstanceState);

    void onActivityCreated(Bundle savedInstanceState);

    void onViewCreated(View view, Bundle savedInstanceState);

    void onViewStateRestored(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onStop();

    void onDestroyView();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
