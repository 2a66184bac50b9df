package unnamed;

public final class ViewTreeOwnerIds {
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131362760;
}
