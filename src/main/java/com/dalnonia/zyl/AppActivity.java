/*
 * Hosts the game screen and links its lifecycle to the FattoyPlatform singleton: onCreate hands
 * the activity to init, and resume and pause are passed on after the engine's own handling. The
 * static methods hold no state of their own. Each one forwards to that same instance, from
 * whatever thread the script calls it on. Only checkVideo and getChannelName return a value; the
 * other calls give their outcome back to the script later, if at all.
 */
package com.dalnonia.zyl;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Game screen, named by PermissionActivity's game_activity meta-data. The game's scripts can only
 * call public static methods, so each one here passes on to FattoyPlatform.
 */
public class AppActivity extends Cocos2dxActivity {

    public static final String TAG = "AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the platform is handed an activity the engine has already
        // created.
        FattoyPlatform.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called after the engine's own resume, so the platform's resume work sees an already
        // resumed screen.
        FattoyPlatform.getInstance()._onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FattoyPlatform.getInstance()._onPause(this);
    }

    /**
     * Returns nothing, so the script learns whether the video played through a later answer, not
     * from this call.
     */
    public static void showVideo(String params) {
        FattoyPlatform.getInstance()._showVideo(params);
    }

    public static void showBanner(String params) {
        FattoyPlatform.getInstance()._showBanner(params);
    }

    public static void removeBanner() {
        FattoyPlatform.getInstance()._removeBanner();
    }

    public static void exitGame() {
        FattoyPlatform.getInstance()._exitGame();
    }

    /**
     * Unlike the other calls, this one and getChannelName answer at once, to the calling thread.
     */
    public static boolean checkVideo() {
        return FattoyPlatform.getInstance()._checkVideo();
    }

    public static String getChannelName() {
        return FattoyPlatform.getInstance()._getChannelName();
    }

    public static void onEvent(String eventCategory, String eventAction, String eventLabel) {
        FattoyPlatform.getInstance()._onEvent(eventCategory, eventAction, eventLabel);
    }

    public static void onBegin(String pay_id) {
        FattoyPlatform.getInstance()._onBegin(pay_id);
    }

    public static void onCompleted(String pay_id) {
        FattoyPlatform.getInstance()._onCompleted(pay_id);
    }

    public static void onFailed(String pay_id, String reason) {
        FattoyPlatform.getInstance()._onFailed(pay_id, reason);
    }
}
