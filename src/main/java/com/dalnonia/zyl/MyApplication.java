/*
 * Initializes the TT ad SDK and the TeaAgent event reporter once per process, when the Application
 * is created and so before any activity runs.
 */
package com.dalnonia.zyl;

import android.app.Application;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;

public class MyApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();

    // Has to run before FattoyPlatform.init, which calls TTAdSdk.getAdManager().
    TTAdSdk.init(this,
            new TTAdConfig.Builder()
                    .appId("YOUR_APP_ID")
                    .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                    .appName("我的98k")
                    .titleBarTheme(1)
                    .allowShowNotify(true) //是否允许sdk展示通知栏提示
                    .allowShowPageWhenScreenLock(true)//是否在锁屏场景支持展示广告落地页
                    .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                    .supportMultiProcess(false)//是否支持多进程
                    .build());

    // Sets the app name and channel for TeaAgent, whose onResume and onPause FattoyPlatform calls.
    TeaAgent.init(TeaConfigBuilder.create(this)
            .setAppName("98k")
            .setChannel("toutiao666")
            .setAid(0)
            .createTeaConfig());

  }

}
