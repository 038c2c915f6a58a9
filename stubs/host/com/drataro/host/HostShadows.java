/*
 * The Android host's part under Robolectric, not the app's: Robolectric's own TabHost shadow never
 * starts a tab's content, so these let the real TabHost and TabSpec run; and on API 35 the launch
 * path asks SdkSandboxActivityAuthority with a null system context, which is answered no here.
 * Registered in robolectric.properties.
 */
package com.drataro.host;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

public final class HostShadows {
    private HostShadows() {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
