/*
 * Drives the script-facing static methods on an AppActivity built by Robolectric, then checks
 * three kinds of output. Answers are read from the log that Cocos2dxJavascriptJavaBridge writes.
 * Banner windows come from the shadow window manager, and reported events from the EventUtils log.
 * Ad loads, video playback and posted answers happen only when settle idles the main looper, so
 * calls made between two settles overlap. The static switches TTAdNative.fill and
 * TTRewardVideoAd.closeNextBeforeEnd are shared between tests, so fillAgain restores them after
 * each one.
 */
package com.dalnonia.zyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The game's calls, made as its scripts make them: AppActivity's static methods on a started game screen. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    /**
     * Set by startGame. extraWindows reads it, so a test that looks at windows must start the game
     * first.
     */
    private AppActivity game;

    private AppActivity startGame() {
        // setup runs create, start and resume, so FattoyPlatform.init and _onResume have both run
        // before any call in a test.
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        settle();
        return game;
    }

    /** Runs the main looper past the ads' loads and the platform's 100 ms answer delay. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** What went back to the game through evalString. */
    private static List<String> answers() {
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                .map(item -> item.msg).collect(Collectors.toList());
    }

    /** Windows added beside the game screen's own. */
    private List<View> extraWindows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(game.getWindowManager());
        // The screen's own decor view is left out, so an empty list means no banner window is
        // attached.
        return windowManager.getViews().stream()
                .filter(view -> view != game.getWindow().getDecorView()).collect(Collectors.toList());
    }

    @After
    public void fillAgain() {
        // Both are static and can outlive a test. Without this reset, a test that flips one would
        // carry no-fill or an early close into the next test.
        TTAdNative.fill = true;
        TTRewardVideoAd.closeNextBeforeEnd = false;
    }

    @Test
    public void videoWatchedToEndAnswersOnceWhileRepeatCallsAreDropped() {
        startGame();
        AppActivity.showVideo("revive");
        // This call comes before any settle, while the first video is still pending, and is
        // expected to answer nothing. The third call comes after the first video has finished. So
        // two of the three calls answer, each with 1.
        AppActivity.showVideo("revive");
        settle();
        AppActivity.showVideo("revive");
        settle();
        assertEquals(Arrays.asList("Adsdk.showVideoCB(1,'视频播放完成');", "Adsdk.showVideoCB(1,'视频播放完成');"),
                answers());
    }

    @Test
    public void videoClosedBeforeEndAnswersZero() {
        startGame();
        // Set after startGame, so it touches only the video this test shows; showRewardVideoAd
        // clears it again.
        TTRewardVideoAd.closeNextBeforeEnd = true;
        AppActivity.showVideo("revive");
        settle();
        assertEquals(Arrays.asList("Adsdk.showVideoCB(0,'视频播放未完成');"), answers());
    }

    @Test
    public void videoLoadFailureAnswersZeroWithNoTextAndTheNextCallPlays() {
        // Set before startGame, so the load made while the screen starts also fails.
        TTAdNative.fill = false;
        startGame();
        AppActivity.showVideo("revive");
        settle();
        TTAdNative.fill = true;
        AppActivity.showVideo("revive");
        settle();
        // A failed load answers 0 with empty text. The next call loads again instead of staying
        // failed.
        assertEquals(Arrays.asList("Adsdk.showVideoCB(0,'');", "Adsdk.showVideoCB(1,'视频播放完成');"), answers());
    }

    @Test
    public void bannerShowsAsOneWindowUntilRemoved() throws InterruptedException {
        startGame();
        AppActivity.showBanner("");
        settle();
        List<View> first = extraWindows();
        assertEquals(1, first.size());
        assertEquals(Arrays.asList("Adsdk.showBannerCB(1,'banner 展示');"), answers());

        AppActivity.showBanner("");
        settle();
        List<View> second = extraWindows();
        assertEquals(1, second.size());
        // A second showBanner replaces the window instead of adding one: still one window, and not
        // the first view.
        assertFalse(second.contains(first.get(0)));

        // Twice from the game's own thread, before the UI thread runs either removal.
        Thread gameThread = new Thread(() -> {
            AppActivity.removeBanner();
            AppActivity.removeBanner();
        });
        gameThread.start();
        // join makes sure both removals are handed over before settle runs the UI thread. After
        // settle, no extra window may be left.
        gameThread.join();
        settle();
        assertTrue(extraWindows().isEmpty());
    }

    @Test
    public void bannerLoadErrorAnswersZero() {
        TTAdNative.fill = false;
        startGame();
        AppActivity.showBanner("");
        settle();
        // A failed load adds no window, and the answer is 0 with the error text.
        assertTrue(extraWindows().isEmpty());
        assertEquals(Arrays.asList("Adsdk.showBannerCB(0,'banner 加载错误');"), answers());
    }

    @Test
    public void exitDialogStaysInTheGameOnPlayOn() {
        startGame();
        AppActivity.exitGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出吗？", shadowOf(dialog).getTitle());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // Only the negative button is clicked; the positive one is checked by its text alone.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        // The screen keeps running after the choice.
        assertFalse(game.isFinishing());
    }

    @Test
    public void queriesAnswerAndPayHooksDoNothing() {
        startGame();
        // Expected true right after start, once startGame's settle has let the video load fill.
        assertTrue(AppActivity.checkVideo());
        assertEquals("toutiao", AppActivity.getChannelName());
        // The three pay hooks are expected to send nothing back to the script.
        AppActivity.onBegin("p1");
        AppActivity.onCompleted("p1");
        AppActivity.onFailed("p1", "cancel");
        settle();
        assertTrue(answers().isEmpty());
    }

    @Test
    public void onlyKnownEventLabelsAreReportedUnderTheirEventName() {
        startGame();
        // 七天 is expected to be reported as event 7day. An unknown label is dropped rather than
        // passed through.
        AppActivity.onEvent("game", "click", "七天");
        AppActivity.onEvent("game", "click", "unknown");
        // Only lines starting with event are kept, since the same tag also carries the register
        // line from start-up.
        List<String> events = ShadowLog.getLogsForTag("EventUtils").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("event")).collect(Collectors.toList());
        assertEquals(Arrays.asList("event 7day"), events);
    }
}
