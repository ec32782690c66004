/*
 * Stands in for ViewModelStoreOwner of android.arch.lifecycle:viewmodel 1.1.1, which the support
 * library's FragmentActivity implements and which is not on the class path. Glide's
 * "instanceof FragmentActivity" test loads that class, so every Glide.with(...) needs it.
 */
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
