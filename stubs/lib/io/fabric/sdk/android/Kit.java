/** Stand-in for Fabric's kit base class (not served). */
package io.fabric.sdk.android;

public abstract class Kit {
}
