// Stand-in for a Fabric kit (crash reporting), the type Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
