// Stand-in for the Fabric SDK's Kit, which no reachable registry serves: the base class of the
// pieces passed to Fabric.with.
package io.fabric.sdk.android;

/**
 * A piece of the Fabric SDK that Fabric.with sets up.
 */
public abstract class Kit {
}
