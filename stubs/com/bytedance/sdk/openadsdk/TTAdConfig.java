// Stand-in for the ad service's config: the builder keeps each setting for the log.
package com.bytedance.sdk.openadsdk;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class TTAdConfig {

    private final Map<String, Object> settings;

    private TTAdConfig(Map<String, Object> settings) {
        this.settings = settings;
    }

    @Override
    public String toString() {
        return settings.toString();
    }

    public static class Builder {
        private final Map<String, Object> settings = new LinkedHashMap<>();

        private Builder put(String name, Object value) {
            settings.put(name, value);
            return this;
        }

        public Builder appId(String appId) { return put("appId", appId); }
        public Builder useTextureView(boolean use) { return put("useTextureView", use); }
        public Builder appName(String appName) { return put("appName", appName); }
        public Builder titleBarTheme(int theme) { return put("titleBarTheme", theme); }
        public Builder allowShowNotify(boolean allow) { return put("allowShowNotify", allow); }
        public Builder allowShowPageWhenScreenLock(boolean allow) { return put("allowShowPageWhenScreenLock", allow); }
        public Builder directDownloadNetworkType(int... types) { return put("directDownloadNetworkType", Arrays.toString(types)); }
        public Builder supportMultiProcess(boolean support) { return put("supportMultiProcess", support); }

        public TTAdConfig build() {
            return new TTAdConfig(settings);
        }
    }
}
