/*
 * Re-exports AndroidX style resource ids for compat notification text and action widgets, plus the
 * coordinator layout widget style, as int constants read from the library R classes.
 */
package unnamed;

public final class CompatStyleIds {
	public static final int TextAppearance_Compat_Notification =androidx.core.R.style.TextAppearance_Compat_Notification;
	public static final int TextAppearance_Compat_Notification_Info =androidx.core.R.style.TextAppearance_Compat_Notification_Info;
	public static final int TextAppearance_Compat_Notification_Line2 =androidx.core.R.style.TextAppearance_Compat_Notification_Line2;
	public static final int TextAppearance_Compat_Notification_Time =androidx.core.R.style.TextAppearance_Compat_Notification_Time;
	public static final int TextAppearance_Compat_Notification_Title =androidx.core.R.style.TextAppearance_Compat_Notification_Title;
	public static final int Widget_Compat_NotificationActionContainer =androidx.core.R.style.Widget_Compat_NotificationActionContainer;
	public static final int Widget_Compat_NotificationActionText =androidx.core.R.style.Widget_Compat_NotificationActionText;
	/**
	 * Assigned in the static block instead of at declaration; either way the value is copied from
	 * the library R class when this class initializes, so it follows whatever id the build
	 * generates.
	 */
	public static final int Widget_Support_CoordinatorLayout;

	static {
		Widget_Support_CoordinatorLayout =androidx.coordinatorlayout.R.style.Widget_Support_CoordinatorLayout;
	}
}
