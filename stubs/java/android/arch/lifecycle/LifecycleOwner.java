/*
 * Stands in for LifecycleOwner of android.arch.lifecycle:common 1.1.1, which the support
 * library's SupportActivity implements and which is not on the class path. Glide's
 * "instanceof FragmentActivity" test loads that class, so every Glide.with(...) needs it.
 */
package android.arch.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
