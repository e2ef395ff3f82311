/*
 * Connects the Cocos2d-x game to the TT ad SDK and to event reporting through one lazily created
 * singleton. init must run first: it stores the activity, creates the ad loader and preloads a
 * rewarded video, and the other ad, dialog and callback methods rely on those fields. Show
 * requests for video and banner load or show ads on the UI thread. SDK listeners update the shared
 * flags videoShowing, videoComplete, bannerShowing and mBannerView, and outcomes are sent back to
 * JavaScript by callback2JS, which runs a call on the GL thread. Event labels are mapped to short
 * names before being reported, and the remaining methods forward lifecycle calls, show an exit
 * dialog or return fixed values.
 */
package com.dalnonia.zyl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class FattoyPlatform {

    private static FattoyPlatform platform;
    private FattoyPlatform() { }
    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static FattoyPlatform getInstance() {
        if (platform == null) {
            platform = new FattoyPlatform();
        }
        return platform;
    }

    /**
     * Set by init; used as the context for ads, dialogs and the window manager, and to move work
     * onto the UI and GL threads.
     */
    private Cocos2dxActivity mContext = null;

    public void init(Cocos2dxActivity activity) {
        mContext = activity;
        // The ad loader is built from mContext, so mContext must be assigned first, and
        // loadVideoAd just below needs this loader.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        // Preloads a rewarded video without playing it, so the first _showVideo can show it at
        // once instead of loading on demand.
        loadVideoAd(false);

		EventUtils.setRegister("mobile", true);
    }

	// 渠道名
	private final String channelName = "toutiao";

    // 视频id
    private final String videoID = "YOUR_VIDEO_CODE_ID";
    // banner广告id
    private final String bannerID = "";

    private TTAdNative mTTAdNative = null;
    /**
     * Holds a loaded video that has not been shown yet; it is set to null right after each show,
     * so each ad object is shown at most once and null means the next show request must load
     * first.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    private boolean bannerShowing = false;
    private WindowManager mWindowManager = null;
    private View mBannerView = null;
    /**
     * Set by onVideoComplete, then read and cleared by the delayed report in onAdClose, which uses
     * it to choose between result 1 and 0.
     */
    private boolean videoComplete = false;

    // cocos固定的Js文件作用域
    private String JsObj = "Adsdk";
    /**
     * Names of functions on the JsObj object, passed to callback2JS as stfunc.
     */
    private String exitGameCB = "exitGameCB";
    private String showVideoCB = "showVideoCB";
    private String showBannerCB = "showBannerCB";
    private String removeBannerCB = "removeBannerCB";

    /**
     * Loads one banner for bannerID and, once both the ad and its view are present, adds the view
     * to the window through showBannerAd. Failures are reported to showBannerCB with result 0;
     * result 1 is sent only when the SDK calls onAdShow.
     */
    private void loadBannerAd() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(bannerID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .build();
        mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(AppActivity.TAG, "--load banner error:" + code + "," + message);
                // A load error also clears any banner left from an earlier load, so the fields do
                // not point at a stale view.
                FattoyPlatform.getInstance()._removeBanner();
                FattoyPlatform.getInstance().callback2JS(showBannerCB, 0, "banner 加载错误");
            }
            @Override
            public void onBannerAdLoad(TTBannerAd ad) {
                //获取广告view
                Log.d(AppActivity.TAG, "--banner load");
                // Two separate messages tell a null ad apart from an ad without a view; neither
                // case touches the window.
                if (ad == null) {
                    FattoyPlatform.getInstance().callback2JS(showBannerCB, 0, "banner 加载失败1");
                    return;
                }
                mBannerView = ad.getBannerView();
                if (mBannerView == null) {
                    FattoyPlatform.getInstance().callback2JS(showBannerCB, 0, "banner 加载失败2");
                    return;
                }
                ad.setSlideIntervalTime(30*1000);
                ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(AppActivity.TAG, "--banner click");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(AppActivity.TAG, "--banner show cb");
                        // bannerShowing turns true only when the SDK reports the ad as shown, not
                        // when the view is added. _showBanner removes on this flag or an added view.
                        bannerShowing = true;
                        FattoyPlatform.getInstance().callback2JS(showBannerCB, 1, "banner 展示");
                    }
                });
                // mBannerView is non-null here, which showBannerAd needs for addView.
                FattoyPlatform.getInstance().showBannerAd();
            }
        });
    }

    /**
     * Overlays mBannerView as its own window at the bottom centre, sized to its content;
     * FLAG_NOT_FOCUSABLE keeps key input with the game window. The window manager is kept in a
     * field so _removeBanner can remove the same view later.
     */
    private void showBannerAd() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        mWindowManager =  (WindowManager)mContext.getSystemService(mContext.WINDOW_SERVICE);
        mWindowManager.addView(mBannerView, params);
        Log.d(AppActivity.TAG, "--banner addView");
    }

    /**
     * Loads a rewarded video. With playAfterLoad false it only preloads: a failure stays silent
     * and leaves mttRewardVideoAd null, so the next _showVideo loads again with true. With
     * playAfterLoad true a show request is waiting, so a failure clears videoShowing and reports 0
     * to showVideoCB, and a success plays the ad at once.
     */
    private void loadVideoAd(final boolean playAfterLoad)
    {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(videoID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 1136)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("")//用户id
                .setMediaExtra("") //附加参数
                .setOrientation(1) //期望视频的播放方向：竖屏
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(AppActivity.TAG, "--load video error:" + code + "," + message);
                // No ad is ready after a failed load, so a later show request has to load again.
                mttRewardVideoAd = null;
                if (playAfterLoad) {
                    videoShowing = false;
                    FattoyPlatform.getInstance().callback2JS(showVideoCB, 0, "");
                }
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {
                Log.d(AppActivity.TAG, "--onRewardVideoCached");
            }

            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.d(AppActivity.TAG, "--onRewardVideoAd Load");
                if (ad == null) {
                    if (playAfterLoad) {
                        videoShowing = false;
                        FattoyPlatform.getInstance().callback2JS(showVideoCB, 0, "");
                    }
                    return;
                }
                // The listener is attached before any show, so close, complete and error events of
                // this ad reach the flags below.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(AppActivity.TAG, "--onAdShow");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(AppActivity.TAG, "--onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        // Frees the show guard and preloads the next video, then 100 ms later
                        // reports 1 if onVideoComplete fired for this ad and 0 otherwise, and
                        // resets videoComplete for the next ad. Example: closing after the video
                        // ended sends showVideoCB(1, ...), closing early sends showVideoCB(0,
                        // ...).
                        Log.d(AppActivity.TAG, "--onAdClose");
                        videoShowing = false;
                        FattoyPlatform.getInstance().loadVideoAd(false);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (videoComplete) {
                                    FattoyPlatform.getInstance().callback2JS(showVideoCB, 1, "视频播放完成");
                                }
                                else {
                                    FattoyPlatform.getInstance().callback2JS(showVideoCB, 0, "视频播放未完成");
                                }
                                videoComplete = false;
                            }
                        }, 100);
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(AppActivity.TAG, "--onVideoComplete");
                        // Only records completion; the result reaches JavaScript when the ad is
                        // closed.
                        videoShowing = false;
                        videoComplete = true;
                    }

                    @Override
                    public void onVideoError() {
                        Log.d(AppActivity.TAG, "--onVideoError");
                        videoShowing = false;
                        // Reports failure at once, without waiting for onAdClose.
                        FattoyPlatform.getInstance().callback2JS(showVideoCB, 0, "视频播放未完成");
                    }

                    //视频广告奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Log.d(AppActivity.TAG, "--onRewardVerify:" + rewardVerify + ":" + rewardAmount + ":" + rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d(AppActivity.TAG, "--onSkippedVideo");
                    }
                });
                // A waiting request plays the ad now, and the field is cleared so the same ad is
                // not shown again.
                if (playAfterLoad) {
                    mttRewardVideoAd.showRewardVideoAd(mContext);
                    mttRewardVideoAd = null;
                }
            }
        });
    }

    /**
     * Builds a JavaScript call and runs it on the GL thread through runOnGLThread. Example:
     * callback2JS(showVideoCB, 1, "视频播放完成") evaluates Adsdk.showVideoCB(1,'视频播放完成'); params is
     * placed between single quotes as given.
     */
    @SuppressLint("DefaultLocale")
    public void callback2JS(final String stfunc, final int result, final String params) {
        mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("%s.%s(%d,'%s');", JsObj, stfunc, result, params));
            }
        });
    }

    /**
     * True from an accepted _showVideo until the video closes, completes, errors or fails to load
     * on demand.
     */
    private boolean videoShowing = false;
    protected void _showVideo(String params) {
        System.out.println("--_showVideo：" + params);

        // A request made while a video is playing is dropped with no callback. The flag is cleared
        // by close, complete or error, and by a failed load.
        if (videoShowing) return;
        videoShowing = true;

        // Sent for every request that passes the guard, before it is known whether an ad can be
        // shown.
        EventUtils.setPurchase(null,null, null, 1, null, null, true, 1);

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On the UI thread: play the preloaded ad if there is one, otherwise load with
                // playAfterLoad true so it plays when ready.
                if (mttRewardVideoAd == null) {
                    FattoyPlatform.getInstance().loadVideoAd(true);
                }
                else {
                    mttRewardVideoAd.showRewardVideoAd(mContext);
                    mttRewardVideoAd = null;
                }
            }
        });
    }

    protected void _showBanner(String params) {
        Log.d(AppActivity.TAG, "--_showBanner:" + params);
        // An existing banner, shown or only added, is removed first. The removal and the load
        // below are both handed to the UI thread in this order, so the old view is gone before the
        // new load starts.
        if (bannerShowing || mBannerView != null) {
            _removeBanner();
        }

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FattoyPlatform.getInstance().loadBannerAd();
            }
        });
    }

    protected void _removeBanner() {
        Log.d(AppActivity.TAG, "--_removeBanner:" + bannerShowing);
        // Without a window manager or a view nothing was added, so only the flag is reset.
        if (mWindowManager == null || mBannerView == null) {
            bannerShowing = false;
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because an earlier queued removal may already
                // have removed the view and set it to null.
                if (mBannerView != null) {
                    mWindowManager.removeView(mBannerView);
                }
                mBannerView = null;
                bannerShowing = false;
            }
        });
    }

    // 根据参数不同，返回不同的事件名
    private Map<String, String> eventNames = null;
    /**
     * Builds the label table on the first call and returns the short name for a label, e.g. "七天"
     * gives "7day"; a label not in the table gives null.
     */
    private String getEventName(String event){
        if (eventNames == null){
            eventNames = new HashMap<String, String>();

            eventNames.put("prefight","prefight");
            eventNames.put("七天","7day");
            eventNames.put("3选1-1","3_1_1");
            eventNames.put("3选1-2","3_1_2");
            eventNames.put("3选1-3","3_1_3");
            eventNames.put("luckyDrawCt","luckyDrawCt");
            eventNames.put("moneySpawn","moneySpawn");
            eventNames.put("noDiamond","noDiamond");
            eventNames.put("noMoney","noMoney");
            eventNames.put("恶战预警1","warning1");
            eventNames.put("恶战预警2","warning2");

            eventNames.put("revive","revive");
            eventNames.put("购买技能","buyskill");
            eventNames.put("加速建造","speedup");
            eventNames.put("进阶","upgrade");
            eventNames.put("lvl_diamond","lvl_diamond");
            eventNames.put("lvl_weapon","lvl_weapon");
            eventNames.put("空投箱子1","box1");
            eventNames.put("空投箱子2","box2");
            eventNames.put("lvl_skill","lvl_skill");
            eventNames.put("购买武器","buygun");
            eventNames.put("子弹不足","noBullet");
            eventNames.put("直接点击补给","supply");
        }

        if (eventNames.containsKey(event)){
            return eventNames.get(event);
        }

        return null;
    }

    /**
     * Asks for confirmation on the UI thread; confirming ends the whole process with
     * System.exit(0) 100 ms after the click.
     */
    protected  void _exitGame(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("确认退出吗？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                System.exit(0);
                                            }
                                        }, 100);
                                    }
                                });
                builder.setNegativeButton("再玩一会", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击“再玩一会”时不做处理，仅关闭对话框
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Forwards activity resume and pause to TeaAgent.
     */
    protected void _onResume(Activity activity) {
        TeaAgent.onResume(activity);
    }

    protected void _onPause(Activity activity) {
        TeaAgent.onPause(activity);
    }

    /**
     * Returns true without looking at whether a video is loaded.
     */
    protected boolean _checkVideo() {
        return true;
    }

    protected String _getChannelName() {
        return channelName;
    }

    /**
     * Only eventLabel is used: it is mapped through getEventName and sent to EventUtils; category
     * and action are ignored, and a label with no mapping sends nothing.
     */
    protected void _onEvent(String eventCategory, String eventAction, String eventLabel) {
        String eventName = getEventName(eventLabel);
        if (eventName != null) {
            EventUtils.onEvent(eventName);
        }
    }

    protected void _onBegin(String pay_id)
    {
        return;
    }

    protected void _onCompleted(String pay_id)
    {
        return;
    }

    protected void _onFailed(String pay_id, String reason)
    {
        return;
    }
}
