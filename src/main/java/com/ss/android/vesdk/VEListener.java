package com.ss.android.vesdk;

/**
 * Listener types of the SDK's asynchronous calls.
 */
public class VEListener {
    public interface VECallListener {
        void onDone(int ret);
    }

    public interface VEFollowingShotListener {
    }
}
