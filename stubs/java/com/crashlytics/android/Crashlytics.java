// Stand-in for com.crashlytics.android.Crashlytics (Fabric/Crashlytics; the crash reporting service
// is not rebuilt). Written from its caller (HomeActivity: new Crashlytics() passed to
// Fabric.Builder.kits). No-op.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
