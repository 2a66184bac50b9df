package unnamed;

public final class CompatStyleIds {
	public static final int TextAppearance_Compat_Notification =2131886545;
	public static final int TextAppearance_Compat_Notification_Info =2131886546;
	public static final int TextAppearance_Compat_Notification_Line2 =2131886548;
	public static final int TextAppearance_Compat_Notification_Time =2131886551;
	public static final int TextAppearance_Compat_Notification_Title =2131886553;
	public static final int Widget_Compat_NotificationActionContainer =2131886789;
	public static final int Widget_Compat_NotificationActionText =2131886790;
	/**
	 * Assigned in the static block instead of inline, so it is not a compile-time constant and
	 * callers read it at run time.
	 */
	public static final int Widget_Support_CoordinatorLayout;

	static {
		Widget_Support_CoordinatorLayout =2131886921;
	}
}
