// Stand-in for io.fabric.sdk.android.Fabric (Fabric/Crashlytics; the crash reporting service is not
// rebuilt). Written from its caller (HomeActivity): new Fabric.Builder(ctx).kits(...).debuggable(b)
// .build(), then Fabric.with(fabric). No-op: nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric sInstance;

    private Fabric() {
    }

    public static synchronized Fabric with(Fabric fabric) {
        if (sInstance == null) {
            sInstance = fabric;
        }
        return sInstance;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
