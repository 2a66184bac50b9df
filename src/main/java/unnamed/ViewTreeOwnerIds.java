/*
 * Re-exposes androidx.activity's view_tree_on_back_pressed_dispatcher_owner view id as a local
 * constant.
 */
package unnamed;

public final class ViewTreeOwnerIds {
    public static final int view_tree_on_back_pressed_dispatcher_owner = androidx.activity.R.id.view_tree_on_back_pressed_dispatcher_owner;
}
