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
        Log.i("TTAdNative", "load banner " + slot.codeId + " fill:" + fill);
        final boolean filled = fill;
        main.post(() -> {
            if (filled) {
                listener.onBannerAdLoad(new TTBannerAd(context, slot));
            } else {
                listener.onError(NO_FILL, "no fill");
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        Log.i("TTAdNative", "load video " + slot.codeId + " fill:" + fill);
        final boolean filled = fill;
        main.post(() -> {
            if (filled) {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                listener.onRewardVideoCached();
            } else {
                listener.onError(NO_FILL, "no fill");
            }
        });
    }
}
