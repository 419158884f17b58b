/*
 * Serves as a base AndroidX Fragment that forwards its lifecycle, view, saved-state and result
 * callbacks to a list of IFragmentInterceptor objects, each time after the superclass has handled
 * the callback. In onCreate, any arguments first go to onExtractArguments. The list is then built
 * once and filled by subclasses through onAttachInterceptors. Callbacks after onCreate read the
 * list without a null check, so they depend on onCreate having run on this instance.
 */
package tr.com.pelmelin.support.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import tr.com.pelmelin.support.app.interceptor.IFragmentInterceptor;

/**
 * Fragment class of VL Support
 *
 */
public class VLFragment extends Fragment {

    // Interceptors
    private List<IFragmentInterceptor> interceptors;

    /**
     * onCreate method of fragment
     * @param bundle Bundle instance
     */
    @CallSuper
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getArguments is null when no arguments were set, and this check is what allows
        // onExtractArguments to declare its bundle @NonNull.
        if (getArguments() != null) {
            // extract bundle
            onExtractArguments(getArguments());
        }
        // Attaching happens at most once per instance; if onCreate runs again on the same object,
        // the existing list is kept.
        if (interceptors == null) {
            interceptors = new ArrayList<>();
            onAttachInterceptors(interceptors);
        }
        // bundle is the saved state: null on a first creation and non-null when the fragment is
        // restored.
        for (IFragmentInterceptor interceptor : interceptors) {
            interceptor.onCreate(bundle);
        }
    }

    @CallSuper
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        for (IFragmentInterceptor interceptor : interceptors) {
            interceptor.onActivityCreated(savedInstanceState);
        }
    }

    /**
     * view is the root returned from onCreateView; interceptors see it after the superclass, in
     * list order.
     */
    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (IFragmentInterceptor interceptor : interceptors) {
            interceptor.onViewCreated(view, savedInstanceState);
        }
    }

    @CallSuper
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        for (IFragmentInterceptor interceptor : interceptors) {
            interceptor.onViewStateRestored(savedInstanceState);
        }
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        for (IFragmentInterceptor interceptor : interceptors) {
            interceptor.onStart();
        }
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        for (IFragmentInterceptor interceptor : interceptors) {
            interceptor.onResume();
        }
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        for (IFragmentInterceptor interceptor : interceptors) {
            interceptor.onPause();
        }
    }

    /**
     * Interceptors share outState with the fragment, so their keys must be distinct.
     */
    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (IFragmentInterceptor interceptor : interceptors) {
            interceptor.onSaveInstanceState(outState);
        }
    }

    @CallSuper
    @Override
    public void onStop() {
        super.onStop();
        for (IFragmentInterceptor interceptor : interceptors) {
            interceptor.onStop();
        }
    }

    /**
     * Only the view is torn down here. The fragment and its interceptor list survive, so if a new
     * view is created later, onViewCreated reaches the same interceptors again.
     */
    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (IFragmentInterceptor interceptor : interceptors) {
            interceptor.onDestroyView();
        }
    }

    /**
     * The list is not cleared here, so the interceptors stay referenced for as long as the
     * fragment object is.
     */
    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (IFragmentInterceptor interceptor : interceptors) {
            interceptor.onDestroy();
        }
    }

    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (IFragmentInterceptor interceptor : interceptors) {
            interceptor.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Every interceptor sees every requestCode and has to pick out its own.
     */
    @CallSuper
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IFragmentInterceptor interceptor : interceptors) {
            interceptor.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * onAttachInterceptors method
     */
    protected void onAttachInterceptors(List<IFragmentInterceptor> interceptors) {
        //no-op
    }

    /**
     * Hook for extracting the fragment arguments
     * @param bundle Bundle instance
     */
    protected void onExtractArguments(@NonNull Bundle bundle) {
        // no-op
    }

}
