/*
 * Hosts a rewarded-video screen whose behaviour lives in an IRewardedVideoDelegate. The caller
 * registers a delegate under an int key; onCreate reads that key from the intent extra, takes the
 * delegate out of the registry and then forwards each lifecycle call to it. Each registered
 * delegate serves one launch.
 */
package com.velmera.adx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.velmera.adx.provider.IRewardedVideoDelegate;

public class RewardedVideoActivity extends Activity {

    public static final String DELEGATE_KEY = "reward_delegate_key";
    /**
     * Every access synchronizes on the array itself; put replaces any delegate already under the
     * same key.
     */
    private static final SparseArray<IRewardedVideoDelegate> sDelegates = new SparseArray<>();

    private IRewardedVideoDelegate delegate;

    public static void registerDelegate(int key, IRewardedVideoDelegate delegate) {
        synchronized (sDelegates) {
            sDelegates.put(key, delegate);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // A missing extra gives -1, which finds a delegate only if one was registered under -1;
        // otherwise the activity finishes at once. The entry is removed here, so a recreated
        // activity with the same intent also finishes.
        int delegateKey = intent.getIntExtra(DELEGATE_KEY, -1);
        synchronized (sDelegates) {
            delegate = sDelegates.get(delegateKey);
            sDelegates.remove(delegateKey);
        }

        if (delegate == null) {
            finish();
            return;
        }

        delegate.attach(this);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (delegate != null) {
            delegate.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (delegate != null) {
            delegate.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (delegate != null) {
            delegate.onDestroy();
        }

        delegate = null;
    }

    @Override
    public void onBackPressed() {
        // super is never called, so a back press closes the screen only if the delegate does so.
        if (delegate != null) {
            delegate.onBackPressed();
        }
    }

}
