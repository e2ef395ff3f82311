/*
 * Requests a fixed set of runtime permissions for an activity and reports the outcome through
 * PermissionRequestCB. request starts the flow, and the system's answer comes back through
 * onRequestPermissionsResult. That method re-requests while attempts remain or the system would
 * show a rationale, and otherwise falls to openTips. openTips reports SUCCESS when permissions are
 * not mandatory or only location is missing; otherwise it shows a dialog that opens the app's
 * settings page, and returning from there arrives at onActivityResult, which checks again. The
 * owning activity must forward both result callbacks; permissionList, mPermissions and retry are
 * state shared across these steps.
 */
package com.dalnonia.zyl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionTool {

    /**
     * Request codes that mark this tool's permission request and settings page in
     * onRequestPermissionsResult and onActivityResult.
     */
    private final int MY_PERMISSIONS_REQUEST_MULTIPLE = 817764;
    private final int MY_PERMISSIONS_REQUEST_ACTIVITY = 469732;
    private boolean isMust;     // 是否是强制要求权限
    private Activity mActivity;
    private PermissionRequestCB mCallback;

    interface PermissionRequestCB{
        static final int SUCCESS=1;
        static final int FAIL=0;

        // 0-fail  1-success
        void onResult(int result);
    }

    public static final int LAN_EN = 2;
    public static final int LAN_CH = 1;

    /**
     * Permissions asked for; after a denial this is replaced by the array the system returned, so
     * later rounds cover only what was requested last time.
     */
    String[] mPermissions= new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Permissions from mPermissions that are not granted, rebuilt by each requestPermission call.
     */
    private List<String> permissionList = new ArrayList<>();

    /**
     * Decremented on each real request, not on checks. Trace: the first request takes it to 1, a
     * denial without rationale re-requests and takes it to 0, and a second such denial goes to
     * openTips.
     */
    private int retry = 2;      //剩余权限请求次数

    private Map<String,String> textMap = new HashMap<>();


    public PermissionTool(Activity activity, int language, PermissionRequestCB callback, boolean is_must){
        mActivity = activity;
        mCallback = callback;
        isMust = is_must;
        initLanguage(language);
    }

    public void request(){
        requestPermission(false);
    }

    /**
     * @param isCheck  true—check   false—request and check
     */
    private void requestPermission(boolean isCheck){
        Log.i("sdk-per", "sdk int:" + Build.VERSION.SDK_INT);
        // Below M there are no runtime permissions, so SUCCESS is reported at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // An empty permission array needs nothing, so it also reports SUCCESS.
            if(mPermissions == null || mPermissions.length == 0){
                mCallback.onResult(PermissionRequestCB.SUCCESS);
                Log.i("sdk-per","success");
                return;
            }

            permissionList.clear();
            for(String permission:mPermissions){

                // Apps targeting M or higher are checked with ContextCompat, older targets with
                // PermissionChecker.
                if(
                        (mActivity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M?
                        ContextCompat.checkSelfPermission(mActivity, permission):
                        PermissionChecker.checkSelfPermission(mActivity, permission))
                                != PackageManager.PERMISSION_GRANTED
                        ){
                    permissionList.add(permission);
                }

            }

            Log.i("sdk-per", "list:"+permissionList.toString() + (isCheck?"check":""));

            // A check only refreshes permissionList: it neither counts an attempt nor calls back.
            if(isCheck){
                return;
            }

            retry--;

            // Nothing missing means SUCCESS with no system dialog.
            if(permissionList.isEmpty()){
                mCallback.onResult(PermissionRequestCB.SUCCESS);
            }else{

                String[] reqs = permissionList.toArray(new String[permissionList.size()]);
                ActivityCompat.requestPermissions(mActivity,reqs,MY_PERMISSIONS_REQUEST_MULTIPLE);
            }


        }else{
            mCallback.onResult(PermissionRequestCB.SUCCESS);
            Log.i("sdk-per","success");
        }
    }

    // 回调
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first denied entry matters: it decides between another request and openTips,
        // then returns.
        if (requestCode == MY_PERMISSIONS_REQUEST_MULTIPLE){

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(mActivity,permissions[i]);

                    Log.i("sdk-per-cb","not " + permissions[i] + " " + showRationale + " " + retry);

                    mPermissions = permissions;

                    // While the system would still show a rationale, requests repeat whatever
                    // retry is.
                    if(showRationale || retry > 0){
                        requestPermission(false);
                    }else{
                        Log.i("sdk-per","setting");
                        openTips();
                    }

                    return;

                }
            }

            // 全部授予，按重新检查流程处理
            onActivityResult(MY_PERMISSIONS_REQUEST_ACTIVITY,2322,null);
        }
    }

    /**
     * 仅缺少定位权限时返回true，此时放行处理
     */
    private boolean isOnlyLocPer(){
        Log.i("sdk-per-cb","not : " + permissionList.toString());
        if(permissionList == null){
            return false;
        }
        // Examples: [ACCESS_FINE_LOCATION] gives true, [ACCESS_FINE_LOCATION,
        // ACCESS_COARSE_LOCATION] gives true, and [READ_PHONE_STATE, ACCESS_FINE_LOCATION] gives
        // false.
        if(permissionList.size() == 1 && (
                permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                || permissionList.contains(Manifest.permission.ACCESS_COARSE_LOCATION))
        ){
            return true;
        }

        if(permissionList.size() == 2 && permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                && permissionList.contains(Manifest.permission.ACCESS_COARSE_LOCATION)){
            return true;
        }

        Log.i("sdk-per-cb","-F-");

        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (requestCode == MY_PERMISSIONS_REQUEST_ACTIVITY){

            // Rebuilds permissionList first, so the decision below uses the grant state after
            // returning from settings or from the request.
            requestPermission(true);

            if(!permissionList.isEmpty()){

                // Only the call from onRequestPermissionsResult with 2322 and retry above 1
                // re-requests. Any other result code with something still missing goes to
                // openTips, so a mandatory dialog reappears after each return from settings until
                // enough is granted.
                if(resultCode == 2322 && (retry>1)) { // 允许重试，其他情况打开设置提示
                    requestPermission(false);

                    return;
                }else{
                    openTips();
                }

            }else {
                mCallback.onResult(PermissionRequestCB.SUCCESS);
            }

        }

    }

    // 请求权限未能通过情况下,在设置页手动打开权限
    private void openTips(){

        // 非强制要求，或仅缺少定位权限，直接放行处理
        if(!isMust || isOnlyLocPer()){
            mCallback.onResult(PermissionRequestCB.SUCCESS);
            return;
        }

        // Not cancelable and with only a settings button, so the user leaves only through the
        // settings page. Its result returns with MY_PERMISSIONS_REQUEST_ACTIVITY through the
        // activity's onActivityResult.
        new AlertDialog.Builder(mActivity)
                .setMessage(textMap.get("setting_tip"))// 提示文字
                .setCancelable(false)//禁止点击弹框周围的灰色区域时关闭
                .setPositiveButton(textMap.get("setting"), new DialogInterface.OnClickListener() {//添加跳转到设置的按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("package:" + mActivity.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                        mActivity.startActivityForResult(intent,MY_PERMISSIONS_REQUEST_ACTIVITY);
                    }
                }).create().show();
    }


    /**
     * Fills the dialog texts for LAN_CH or LAN_EN; any other value leaves the map empty, so
     * textMap.get returns null for the dialog texts.
     */
    private void initLanguage(int language){
        textMap.clear();

        if(language == LAN_CH){
            textMap.put("setting","设置");
            textMap.put("exit","退出");
            textMap.put("sure","确定");
            textMap.put("setting_tip","部分权限被禁止，点击设置手动打开权限。");
        }else if(language == LAN_EN){
            textMap.put("setting","SETTINGS");
            textMap.put("exit","EXIT");
            textMap.put("sure","OK");
            textMap.put("setting_tip","Permission denied! \nClick SETTINGS to set the permissions manually.");
        }

    }
}
