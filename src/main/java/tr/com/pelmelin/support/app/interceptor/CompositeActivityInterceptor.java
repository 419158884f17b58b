/*
 * Fans each activity callback out to child interceptors registered on it, on top of its own
 * BaseActivityInterceptor behaviour, so several interceptors can be attached as one. Children are
 * called in registration order for every callback. For pause, stop and destroy the children run
 * before the super call; for the other callbacks the super call runs first. Because a composite is
 * itself an interceptor, one composite can be registered inside another.
 */
package tr.com.pelmelin.support.app.interceptor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CompositeActivityInterceptor<T extends Activity> extends BaseActivityInterceptor<T> {

    /**
     * Starts empty and only grows. There is no removal, and an interceptor registered twice
     * receives each callback twice.
     */
    private List<IActivityInterceptor<? extends T>> mChildInterceptors = new ArrayList<>();

    public CompositeActivityInterceptor(T activity) {
        super(activity);
    }

    /**
     * Registering from inside a callback while this list is being iterated makes ArrayList's
     * iterator throw ConcurrentModificationException. A null entry throws when the next callback
     * is dispatched.
     */
    public void registerInterceptor(IActivityInterceptor<? extends T> interceptor) {
        mChildInterceptors.add(interceptor);
    }

    //region ACTIVITY LIFECYCLE

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstance, PersistableBundle persistentState) {
        // super is BaseActivityInterceptor's empty body, so only the children do work here.
        super.onCreate(savedInstance, persistentState);
        for (IActivityInterceptor<? extends T> interceptor : mChildInterceptors) {
            interceptor.onCreate(savedInstance, persistentState);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        for (IActivityInterceptor<? extends T> interceptor : mChildInterceptors) {
            interceptor.onCreate(savedInstance);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        for (IActivityInterceptor<? extends T> interceptor : mChildInterceptors) {
            interceptor.onRestoreInstanceState(savedInstanceState);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onStart() {
        super.onStart();
        for (IActivityInterceptor<? extends T> interceptor : mChildInterceptors) {
            interceptor.onStart();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRestart() {
        super.onRestart();
        for (IActivityInterceptor<? extends T> interceptor : mChildInterceptors) {
            interceptor.onRestart();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResume() {
        super.onResume();
        for (IActivityInterceptor<? extends T> interceptor : mChildInterceptors) {
            interceptor.onResume();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPause() {
        // Children are notified before the super call here, and likewise in onStop and onDestroy;
        // they still run first to last, not in reverse.
        for (IActivityInterceptor<? extends T> interceptor : mChildInterceptors) {
            interceptor.onPause();
        }
        super.onPause();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Children write into the same outState bundle, so their keys must not collide.
        super.onSaveInstanceState(outState);
        for (IActivityInterceptor<? extends T> interceptor : mChildInterceptors) {
            interceptor.onSaveInstanceState(outState);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        for (IActivityInterceptor<? extends T> interceptor : mChildInterceptors) {
            interceptor.onSaveInstanceState(outState, outPersistentState);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onStateNotSaved() {
        super.onStateNotSaved();
        for (IActivityInterceptor<? extends T> interceptor : mChildInterceptors) {
            interceptor.onStateNotSaved();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onStop() {
        for (IActivityInterceptor<? extends T> interceptor : mChildInterceptors) {
            interceptor.onStop();
        }
        super.onStop();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDestroy() {
        for (IActivityInterceptor<? extends T> interceptor : mChildInterceptors) {
            interceptor.onDestroy();
        }
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    @CallSuper
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IActivityInterceptor<? extends T> interceptor : mChildInterceptors) {
            interceptor.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressWarnings("unchecked")
    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (IActivityInterceptor<? extends T> interceptor : mChildInterceptors) {
            interceptor.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //endregion
}
