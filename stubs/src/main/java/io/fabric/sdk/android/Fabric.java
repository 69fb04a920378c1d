// Stand-in for the Fabric SDK entry point: starts no kit and sends nothing (the app must not report anywhere).
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
