/*
 * Stands in for Lifecycle of android.arch.lifecycle:common 1.1.1, the return type of
 * LifecycleOwner (see there). Nothing in the app uses it.
 */
package android.arch.lifecycle;

public abstract class Lifecycle {
}
