/*
 * Starts the app as the launcher does under Robolectric and follows PermissionActivity's path. It
 * asks for four permissions, asks again or shows a settings dialog as answers arrive, then starts
 * AppActivity and finishes. The helpers play the system's part: answer delivers a permission
 * result through the activity's result dispatch. goToSettingsAndBack clicks the dialog's button
 * and returns from the settings page, and started walks the queue of started activities. Tests
 * change the manifest's meta-data to make permissions mandatory or to drop the game activity
 * entry. The application's own start is checked through the TeaAgent log and the restored save
 * file.
 */
package com.dalnonia.zyl;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The app as a phone's launcher starts it: MyApplication, then PermissionActivity from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * This is the application Robolectric built from the manifest, so MyApplication has already
     * started before any test body runs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private PermissionActivity launch() {
        // setup runs the start through to resume, so the first permission request has already been
        // made when this returns.
        return Robolectric.buildActivity(PermissionActivity.class).setup().get();
    }

    /** Answers the last permission request: the given permissions granted, the rest denied. */
    private void answer(PermissionActivity activity, String... granted) {
        // Granting in the shadow application too keeps later permission checks in line with the
        // result delivered here.
        shadowOf(app).grantPermissions(granted);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Each requested permission is granted only if it was named. So answer(activity) with
            // no names denies all of them.
            results[i] = Arrays.asList(granted).contains(request.requestedPermissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Delivered as the system does, through the activity's permission result.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The requestPermissions who-string makes Activity route this result to
        // onRequestPermissionsResult instead of onActivityResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, data);
    }

    /** The next activity started that has this class or action, passing over the permission requests. */
    private static Intent started(Activity activity, String classOrAction) {
        // getNextStartedActivity consumes the queue, so intents passed over here are gone for
        // later calls. null means nothing matched.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // && binds before ||, so the null check guards only the class-name test; an intent
            // matches by action or by its component's class.
            if (classOrAction.equals(intent.getAction()) || intent.getComponent() != null
                    && classOrAction.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static Intent assertOpensGame(Activity activity) {
        Intent intent = started(activity, AppActivity.class.getName());
        assertNotNull(intent);
        // The launcher is expected to finish itself once it has sent the game intent.
        assertTrue(activity.isFinishing());
        return intent;
    }

    private void makePermissionsMandatory() {
        Bundle metaData = new Bundle();
        // The bundle replaces the application's whole meta-data, so only this key is present in
        // that test.
        metaData.putBoolean("is_must_to_request", true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    /**
     * The settings dialog is up: its button opens the app's settings page, where the user grants
     * these, and comes back.
     */
    private void goToSettingsAndBack(PermissionActivity launcher, String... grantedThere) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, so the user cannot skip the settings step with back.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("部分权限被禁止，点击设置手动打开权限。", shadowOf(dialog).getMessage());
        assertEquals("设置", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted before the started intents are searched.
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = started(launcher, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("package:com.dalnonia.zyl", settings.getDataString());
        shadowOf(app).grantPermissions(grantedThere);
        // Clearing the latest dialog makes a null afterwards prove that no new dialog came on
        // return.
        ShadowAlertDialog.reset();
        // Returning from settings gives RESULT_CANCELED, so the launcher's next step rests on its
        // own permission check, with the grants made just above.
        shadowOf(launcher).receiveResult(settings, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void launchOpensGameScreenWithPlatformStarted() {
        // MyApplication starts the analytics agent before any activity, and that first log line
        // carries the app name.
        assertTrue(ShadowLog.getLogsForTag("TeaAgent").get(0).msg.contains("appName=98k"));
        PermissionActivity launcher = launch();
        // All four are asked for in one request, in this order.
        assertArrayEquals(new String[]{READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION},
                shadowOf(launcher).getLastRequestedPermission().requestedPermissions);

        // With all four granted, the launcher opens the game at once.
        answer(launcher, READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        // The game screen is built from the launcher's own intent, as the system would start it.
        Robolectric.buildActivity(AppActivity.class, assertOpensGame(launcher)).setup();
        // Starting the game screen writes a register line as the first EventUtils entry.
        assertEquals("register mobile true", ShadowLog.getLogsForTag("EventUtils").get(0).msg);
        assertTrue(AppActivity.checkVideo());
    }

    @Test
    public void deniedAsksAgainWhileRetriesRemainOrRationaleIsOffered() {
        PermissionActivity launcher = launch();
        ShadowActivity.PermissionsRequest first = shadowOf(launcher).getLastRequestedPermission();
        // All denied with a retry left, so a new request follows.
        answer(launcher);
        ShadowActivity.PermissionsRequest second = shadowOf(launcher).getLastRequestedPermission();
        assertNotSame(first, second);

        // Out of retries, but the system still offers a rationale.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        answer(launcher);
        assertNotSame(second, shadowOf(launcher).getLastRequestedPermission());
        // A new request was made instead, so the game has not been opened.
        assertNull(started(launcher, AppActivity.class.getName()));

        // Not mandatory: out of retries and rationale, it opens the game all the same.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, false);
        answer(launcher);
        assertOpensGame(launcher);
    }

    @Test
    public void mandatoryToleratesOnlyLocationMissing() {
        makePermissionsMandatory();
        PermissionActivity launcher = launch();
        // Phone and storage are granted, so the next request asks only for the two location
        // permissions.
        answer(launcher, READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        assertArrayEquals(new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION},
                shadowOf(launcher).getLastRequestedPermission().requestedPermissions);
        // Location is denied again: with the mandatory flag on, this alone raises no dialog, and
        // the game opens.
        answer(launcher);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertOpensGame(launcher);
    }

    @Test
    public void mandatorySendsToSettingsUntilAllAreGranted() {
        makePermissionsMandatory();
        PermissionActivity launcher = launch();
        // Location granted, then all denied with no rationale set: this uses up the retries, and
        // the settings dialog comes.
        answer(launcher, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        answer(launcher);

        // Coming back with nothing granted brings the dialog back and does not open the game.
        goToSettingsAndBack(launcher);
        assertNull(started(launcher, AppActivity.class.getName()));
        // Once the two missing permissions are granted in settings, no new dialog appears and the
        // game opens.
        goToSettingsAndBack(launcher, READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertOpensGame(launcher);
    }

    @Test
    public void withoutGameActivityToastsAndStays() throws Exception {
        PackageManager pm = app.getPackageManager();
        ActivityInfo info = pm.getActivityInfo(new android.content.ComponentName(app, PermissionActivity.class),
                PackageManager.GET_META_DATA);
        // Without the activity's meta-data there is no game_activity entry, so the launcher has no
        // screen to open.
        info.metaData = null;
        shadowOf(pm).addOrUpdateActivity(info);

        PermissionActivity launcher = launch();
        // The launcher shows a toast and stops there: no permission request, nothing started, not
        // finishing.
        assertEquals("请在xml设置启动页", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launcher).getLastRequestedPermission());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void targetBelow23OpensGameAtOnce() {
        // Runtime permission requests apply only from API 23 on; with a lower target the request
        // is skipped.
        app.getApplicationInfo().targetSdkVersion = 22;
        PermissionActivity launcher = launch();
        assertNull(shadowOf(launcher).getLastRequestedPermission());
        assertOpensGame(launcher);
    }

    @Test
    public void savesAreRestoredOnFirstStartOnly() throws Exception {
        File save = new File(app.getApplicationInfo().dataDir, "shared_prefs/game.xml");
        launch();
        byte[] shipped = Files.readAllBytes(new File("src/test/assets/saves/shared_prefs/game.xml").toPath());
        // After the first launch, the save matches the copy shipped under the test assets' saves
        // folder.
        assertArrayEquals(shipped, Files.readAllBytes(save.toPath()));

        // The save is overwritten to stand for player progress. A second launch must leave it
        // alone, since the restore runs once per data directory.
        Files.write(save.toPath(), "progress".getBytes(StandardCharsets.UTF_8));
        launch();
        assertEquals("progress", new String(Files.readAllBytes(save.toPath()), StandardCharsets.UTF_8));
    }
}
