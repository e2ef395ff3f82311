/*
 * Shows a black full-screen page that obtains runtime permissions before starting the game. It
 * reads the game activity class name and the is_must_to_request flag from manifest meta-data. It
 * then either starts the game at once when the app targets below M, or hands the request to
 * PermissionTool, whose SUCCESS callback starts the game and finishes this activity. Permission
 * and settings results from the system are forwarded to that tool.
 */
package com.dalnonia.zyl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.savegame.SavesRestoring;

public class PermissionActivity extends Activity  implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Class name of the activity to start, from the game_activity meta-data; null means none was
     * set.
     */
    private String gameActivity = null;
    private boolean is_must = false;    // 是否强制要求权限，非强制时回调后都返回权限成功
    private PermissionTool permissionTool;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        SavesRestoring.DoSmth(this);

        super.onCreate(savedInstanceState);

        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        setContentView(layout);

        // Locks the current orientation: any value other than portrait, including undefined, is
        // treated as landscape.
        boolean isLandScape = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        setRequestedOrientation(isLandScape? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = activityInfo != null ? activityInfo.metaData : null;
            if(bundle != null){
                gameActivity = bundle.getString("game_activity");
                is_must = bundle.getBoolean("is_must_to_request");
            }


            // The application-level value overrides the activity value whenever that bundle
            // exists; getBoolean returns false for a missing key, so an application bundle without
            // is_must_to_request sets is_must to false.
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            bundle = applicationInfo != null ? applicationInfo.metaData : null;
            if(bundle != null){
                is_must = bundle.getBoolean("is_must_to_request");
            }

            Log.i("sdk-per","is_must:"+is_must);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Without a target class the page stays black and no permission request is made.
        if(gameActivity == null){
            Toast.makeText(this,"请在xml设置启动页",Toast.LENGTH_SHORT).show();
            return;
        }

        // Apps targeting below M get their permissions at install time, so the game starts
        // directly.
        if(getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M){
            startGame(gameActivity);
            return;
        }

        permissionTool = new PermissionTool(this, PermissionTool.LAN_CH, new PermissionTool.PermissionRequestCB() {
            @Override
            public void onResult(int result) {
                // Only SUCCESS starts the game; any other result leaves this page open.
                if(result == SUCCESS){
                    startGame(gameActivity);
                }
            }
        },is_must);
        permissionTool.request();

    }

    /**
     * Starts the game activity by class name within this package and finishes this one, so Back
     * does not return here.
     */
    private void startGame(String gameActivity){
        Log.i("sdk-per","enter");
        Intent intent = new Intent();
        intent.setClassName(this, gameActivity);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The tool acts only on its own request codes and ignores others.
        permissionTool.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        permissionTool.onActivityResult(requestCode,resultCode,data);
    }
}
