// Stand-in for the ad service's loader, which is not rebuilt here: each load is filled on the
// main looper, unless a test has switched fill off, when the listener gets onError instead.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TTAdNative {

    /** Only a test's own call sets this to false. */
    public static boolean fill = true;

    private static final int NO_FILL = 20001;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface BannerAdListener {
        void onError(int code, String message);
        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);
        void onRewardVideoCached();
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public void loadBannerAd(final AdSlot slot, final BannerAdListener listener) {
        deliver("banner", slot, () -> listener.onBannerAdLoad(new TTBannerAd(context, slot)),
                () -> listener.onError(NO_FILL, "no fill"));
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        deliver("video", slot, () -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
            listener.onRewardVideoCached();
        }, () -> listener.onError(NO_FILL, "no fill"));
    }

    /** Runs loaded, or noFill when a test has switched fill off, on the main looper. */
    private void deliver(String kind, AdSlot slot, Runnable loaded, Runnable noFill) {
        Log.i("TTAdNative", "load " + kind + " " + slot.codeId + " fill:" + fill);
        main.post(fill ? loaded : noFill);
    }
}
