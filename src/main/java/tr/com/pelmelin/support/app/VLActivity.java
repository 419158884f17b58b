/*
 * Serves as a base AppCompatActivity that relays its lifecycle, saved-state, activity-result and
 * permission-result callbacks to a list of IActivityInterceptor objects, each time after the
 * superclass has handled the callback. The list is built lazily in onCreate, where subclasses fill
 * it through onAttachInterceptors. Before that, onExtractExtras receives any intent extras. Every
 * other callback walks the list with no null check, so onCreate must have run on the instance
 * first. Both hooks do nothing here.
 */
package tr.com.pelmelin.support.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import tr.com.pelmelin.support.app.interceptor.IActivityInterceptor;

/**
 * Activity class of VL Support
 *
 */
public class VLActivity extends AppCompatActivity {

    // Private member variables
    private List<IActivityInterceptor> interceptors;

    /**
     * Persistable variant of onCreate. On the platform Activity, super.onCreate here calls the
     * one-argument onCreate below. That method already extracts extras, builds the list and
     * notifies interceptors, so onExtractExtras can see the same extras twice. The null check is
     * what stops onAttachInterceptors from running a second time.
     */
    @Override
    public void onCreate(Bundle savedInstance, PersistableBundle persistentState) {
        super.onCreate(savedInstance, persistentState);
        // getExtras returns null when the intent carries no extras, so the hook only ever receives
        // a real bundle.
        if (getIntent().getExtras() != null) {
            onExtractExtras(getIntent().getExtras());
        }
        // The list is built once per instance: a later onCreate on the same object reuses it
        // instead of attaching interceptors again.
        if (interceptors == null) {
            interceptors = new ArrayList<>();
            onAttachInterceptors(interceptors);
        }
        // Interceptors are notified in the order onAttachInterceptors added them; savedInstance is
        // null on a fresh start and holds saved state after recreation.
        for (IActivityInterceptor interceptor : interceptors) {
            interceptor.onCreate(savedInstance, persistentState);
        }
    }

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (getIntent().getExtras() != null) {
            onExtractExtras(getIntent().getExtras());
        }
        if (interceptors == null) {
            interceptors = new ArrayList<>();
            onAttachInterceptors(interceptors);
        }
        for (IActivityInterceptor interceptor : interceptors) {
            interceptor.onCreate(savedInstance);
        }
    }

    /**
     * The platform calls this only when recreating with saved state, after onStart, so the list
     * from onCreate already exists.
     */
    @Override
    @CallSuper
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        for (IActivityInterceptor interceptor : interceptors) {
            interceptor.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Like every callback below, the superclass runs first, then each interceptor from first to
     * last; an exception from one interceptor stops the ones after it.
     */
    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();
        for (IActivityInterceptor interceptor : interceptors) {
            interceptor.onStart();
        }
    }

    @CallSuper
    @Override
    protected void onRestart() {
        super.onRestart();
        for (IActivityInterceptor interceptor : interceptors) {
            interceptor.onRestart();
        }
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        for (IActivityInterceptor interceptor : interceptors) {
            interceptor.onResume();
        }
    }

    @Override
    @CallSuper
    protected void onPause() {
        super.onPause();
        for (IActivityInterceptor interceptor : interceptors) {
            interceptor.onPause();
        }
    }

    /**
     * Interceptors write into the same outState after the superclass stores view state, so their
     * keys must not collide with the platform's or each other's.
     */
    @Override
    @CallSuper
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (IActivityInterceptor interceptor : interceptors) {
            interceptor.onSaveInstanceState(outState);
        }
    }

    @Override
    @CallSuper
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        for (IActivityInterceptor interceptor : interceptors) {
            interceptor.onSaveInstanceState(outState, outPersistentState);
        }
    }

    @Override
    @CallSuper
    public void onStateNotSaved() {
        super.onStateNotSaved();
        for (IActivityInterceptor interceptor : interceptors) {
            interceptor.onStateNotSaved();
        }
    }

    @Override
    @CallSuper
    protected void onStop() {
        super.onStop();
        for (IActivityInterceptor interceptor : interceptors) {
            interceptor.onStop();
        }
    }

    /**
     * Teardown keeps the startup order: superclass first, then interceptors first to last, unlike
     * CompositeActivityInterceptor, which notifies children before its own super call.
     */
    @Override
    @CallSuper
    protected void onDestroy() {
        super.onDestroy();
        for (IActivityInterceptor interceptor : interceptors) {
            interceptor.onDestroy();
        }
    }

    @CallSuper
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IActivityInterceptor interceptor : interceptors) {
            interceptor.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every interceptor receives results for every requestCode, so each one has to pick out its
     * own requests by code.
     */
    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (IActivityInterceptor interceptor : interceptors) {
            interceptor.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * onAttachInterceptors method
     */
    protected void onAttachInterceptors(List<IActivityInterceptor> interceptors) {
        //no-op
    }

    /**
     * Called from onCreate with the launching intent's extras before interceptors are attached, so
     * an override can store values that onAttachInterceptors then uses; it is skipped when there
     * are no extras.
     */
    protected void onExtractExtras(Bundle extras) {
        //no-op
    }

    /**
     * Marked deprecated so callers get a compiler warning; the call still goes straight to
     * AppCompatActivity unchanged.
     */
    @Deprecated
    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
    }

    /**
     * Same as above for the framework Toolbar variant.
     */
    @Deprecated
    @Override
    public void setActionBar(android.widget.Toolbar toolbar) {
        super.setActionBar(toolbar);
    }

}
