package telsanix.activity;

/**
 * Places the chat screen's call once CALL_PHONE is granted. owner and activity are the chat screen
 * that asks: its dialogs, its permission request and its settings link use it.
 */
public abstract class CallPermissionCallback {
    public final ChatActivity owner;
    public final ChatActivity activity;

    public CallPermissionCallback(ChatActivity owner) {
        this.owner = owner;
        this.activity = owner;
    }

    /** Dials the number the chat screen holds. */
    public abstract void callPhone();

    /** The permission is held: the call goes ahead. */
    public void onGranted() {
        callPhone();
    }
}
