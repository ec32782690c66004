/*
 * Stands in for ViewModelStore of android.arch.lifecycle:viewmodel 1.1.1, the return type of
 * ViewModelStoreOwner (see there). Nothing in the app uses it.
 */
package android.arch.lifecycle;

public class ViewModelStore {
}
