// Stand-in for io.fabric.sdk.android.Kit (Fabric, crash reporting service not rebuilt): the type
// Fabric.Builder.kits takes. No-op.
package io.fabric.sdk.android;

public abstract class Kit {
}
