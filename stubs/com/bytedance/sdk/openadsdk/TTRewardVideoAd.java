// Stand-in for the ad service's rewarded video, which is not rebuilt here: a shown video plays
// through on the main looper (shown, complete, reward verified with the slot's reward, closed),
// unless a test has asked for the next one to be closed before its end.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {

    /** Only a test's own call sets this; it applies to the next video shown. */
    public static boolean closeNextBeforeEnd = false;

    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
        void onSkippedVideo();
    }

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final boolean toEnd = !closeNextBeforeEnd;
        closeNextBeforeEnd = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShow();
            if (toEnd) {
                listener.onVideoComplete();
                listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
            }
            listener.onAdClose();
        });
    }
}
