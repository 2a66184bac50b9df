/*
 * Gathers view ids under one class so callers can use a single set of names, drawn from the
 * appcompat, core and constraintlayout R classes, from the app's own R class, or from fixed
 * integers. R-backed fields take whatever id the build generated, while literal fields keep their
 * number however resources are renumbered. Nineteen ms_ fields are blank finals filled in by the
 * static block; a read from another class first initializes this class, which runs that block, so
 * callers never see them unset.
 */
package unnamed;

/**
 * View ids keyed by name and listed alphabetically: the libraries' R ids, or the number itself
 * for ids no served library declares (support media, material-stepper).
 */
public final class ResourceIds2 {
	/**
	 * A static final int with a literal initializer is a compile-time constant, so classes reading
	 * action0 get the number copied into their own bytecode and only see a changed literal after
	 * they are recompiled.
	 */
	public static final int action0 =2131361909;
	/**
	 * Fields initialized from a library R class copy that field's value when this class
	 * initializes; each keeps the name of the library field it mirrors, so a renamed library id
	 * breaks compilation here rather than at run time.
	 */
	public static final int action_bar =androidx.appcompat.R.id.action_bar;
	public static final int action_bar_activity_content =androidx.appcompat.R.id.action_bar_activity_content;
	public static final int action_bar_container =androidx.appcompat.R.id.action_bar_container;
	public static final int action_bar_root =androidx.appcompat.R.id.action_bar_root;
	public static final int action_bar_spinner =androidx.appcompat.R.id.action_bar_spinner;
	public static final int action_bar_subtitle =androidx.appcompat.R.id.action_bar_subtitle;
	public static final int action_bar_title =androidx.appcompat.R.id.action_bar_title;
	public static final int action_container =androidx.core.R.id.action_container;
	public static final int action_context_bar =androidx.appcompat.R.id.action_context_bar;
	public static final int action_divider =androidx.core.R.id.action_divider;
	public static final int action_image =androidx.core.R.id.action_image;
	public static final int action_menu_divider =androidx.appcompat.R.id.action_menu_divider;
	public static final int action_menu_presenter =androidx.appcompat.R.id.action_menu_presenter;
	public static final int action_mode_bar =androidx.appcompat.R.id.action_mode_bar;
	public static final int action_mode_bar_stub =androidx.appcompat.R.id.action_mode_bar_stub;
	public static final int action_mode_close_button =androidx.appcompat.R.id.action_mode_close_button;
	public static final int action_text =androidx.core.R.id.action_text;
	public static final int actions =androidx.core.R.id.actions;
	public static final int activity_chooser_view_content =androidx.appcompat.R.id.activity_chooser_view_content;
	public static final int add =androidx.appcompat.R.id.add;
	public static final int alertTitle =androidx.appcompat.R.id.alertTitle;
	/**
	 * always, beginning, collapseActionView, disableHome, homeAsUp, ifRoom, never, showCustom,
	 * showHome, showTitle, useLogo and withText resolve through the app's own R class rather than
	 * a library one.
	 */
	public static final int always =isqd.telsanix.R.id.always;
	public static final int beginning =isqd.telsanix.R.id.beginning;
	/**
	 * bottom, end, middle and top come from the constraintlayout R class; where several libraries
	 * declare the same name, the initializer alone decides which R class supplies the number.
	 */
	public static final int bottom =androidx.constraintlayout.widget.R.id.bottom;
	public static final int buttonPanel =androidx.appcompat.R.id.buttonPanel;
	/**
	 * Literal ids such as cancel_action do not follow the generated id table, so if a layout's
	 * view ends up with another id, findViewById with this constant returns null.
	 */
	public static final int cancel_action =2131362024;
	public static final int checkbox =androidx.appcompat.R.id.checkbox;
	public static final int chronometer =androidx.core.R.id.chronometer;
	public static final int collapseActionView =isqd.telsanix.R.id.collapseActionView;
	public static final int contentPanel =androidx.appcompat.R.id.contentPanel;
	public static final int custom =androidx.appcompat.R.id.custom;
	public static final int customPanel =androidx.appcompat.R.id.customPanel;
	public static final int decor_content_parent =androidx.appcompat.R.id.decor_content_parent;
	public static final int default_activity_button =androidx.appcompat.R.id.default_activity_button;
	public static final int disableHome =isqd.telsanix.R.id.disableHome;
	/**
	 * dots and end_padder are also literals; comparing them with an R-backed id of the same name
	 * only matches while the two numbers agree.
	 */
	public static final int dots =2131362116;
	public static final int edit_query =androidx.appcompat.R.id.edit_query;
	public static final int end =androidx.constraintlayout.widget.R.id.end;
	public static final int end_padder =2131362156;
	public static final int expand_activities_button =androidx.appcompat.R.id.expand_activities_button;
	public static final int expanded_menu =androidx.appcompat.R.id.expanded_menu;
	public static final int home =androidx.appcompat.R.id.home;
	public static final int homeAsUp =isqd.telsanix.R.id.homeAsUp;
	/**
	 * Several ids here and below, including icon, info, line1, line3, text, time and title, come
	 * from the core R class rather than appcompat.
	 */
	public static final int icon =androidx.core.R.id.icon;
	public static final int icon_group =androidx.core.R.id.icon_group;
	public static final int ifRoom =isqd.telsanix.R.id.ifRoom;
	public static final int image =androidx.appcompat.R.id.image;
	public static final int info =androidx.core.R.id.info;
	public static final int line1 =androidx.core.R.id.line1;
	public static final int line3 =androidx.core.R.id.line3;
	public static final int listMode =androidx.appcompat.R.id.listMode;
	public static final int list_item =androidx.appcompat.R.id.list_item;
	public static final int media_actions =2131362328;
	public static final int middle =androidx.constraintlayout.widget.R.id.middle;
	/**
	 * Left without an initializer, so Java requires the static block to assign it exactly once; a
	 * qualified read from an earlier static initializer in this class would see 0.
	 */
	public static final int ms_bottomNavigation;
	/**
	 * ms_iconContainer and ms_stepTextContainer are the only ms_ fields given literals at their
	 * declarations, which makes them compile-time constants, unlike the ms_ literals set in the
	 * static block.
	 */
	public static final int ms_iconContainer =2131362346;
	public static final int ms_stepCompleteButton;
	public static final int ms_stepDivider;
	public static final int ms_stepDoneIndicator;
	public static final int ms_stepDottedProgressBar;
	public static final int ms_stepIconBackground;
	public static final int ms_stepNextButton;
	public static final int ms_stepNumber;
	public static final int ms_stepPager;
	public static final int ms_stepPagerOverlay;
	public static final int ms_stepPagerProgressBar;
	public static final int ms_stepPrevButton;
	public static final int ms_stepProgressBar;
	public static final int ms_stepSubtitle;
	public static final int ms_stepTabsContainer;
	public static final int ms_stepTabsInnerContainer;
	public static final int ms_stepTabsProgressMessage;
	public static final int ms_stepTabsScrollView;
	public static final int ms_stepTextContainer =2131362364;
	public static final int ms_stepTitle;
	public static final int multiply =androidx.appcompat.R.id.multiply;
	public static final int never =isqd.telsanix.R.id.never;
	public static final int none =androidx.appcompat.R.id.none;
	public static final int normal =androidx.core.R.id.normal;
	public static final int notification_background =androidx.core.R.id.notification_background;
	public static final int notification_main_column =androidx.core.R.id.notification_main_column;
	public static final int notification_main_column_container =androidx.core.R.id.notification_main_column_container;
	public static final int parentPanel =androidx.appcompat.R.id.parentPanel;
	public static final int progress_bar =2131362452;
	public static final int progress_circular =androidx.appcompat.R.id.progress_circular;
	public static final int progress_horizontal =androidx.appcompat.R.id.progress_horizontal;
	public static final int radio =androidx.appcompat.R.id.radio;
	public static final int right_icon =androidx.core.R.id.right_icon;
	public static final int right_side =androidx.core.R.id.right_side;
	public static final int screen =androidx.appcompat.R.id.screen;
	public static final int scrollIndicatorDown =androidx.appcompat.R.id.scrollIndicatorDown;
	public static final int scrollIndicatorUp =androidx.appcompat.R.id.scrollIndicatorUp;
	public static final int scrollView =androidx.appcompat.R.id.scrollView;
	public static final int search_badge =androidx.appcompat.R.id.search_badge;
	public static final int search_bar =androidx.appcompat.R.id.search_bar;
	public static final int search_button =androidx.appcompat.R.id.search_button;
	public static final int search_close_btn =androidx.appcompat.R.id.search_close_btn;
	public static final int search_edit_frame =androidx.appcompat.R.id.search_edit_frame;
	public static final int search_go_btn =androidx.appcompat.R.id.search_go_btn;
	public static final int search_mag_icon =androidx.appcompat.R.id.search_mag_icon;
	public static final int search_plate =androidx.appcompat.R.id.search_plate;
	public static final int search_src_text =androidx.appcompat.R.id.search_src_text;
	public static final int search_voice_btn =androidx.appcompat.R.id.search_voice_btn;
	public static final int select_dialog_listview =androidx.appcompat.R.id.select_dialog_listview;
	public static final int shortcut =androidx.appcompat.R.id.shortcut;
	public static final int showCustom =isqd.telsanix.R.id.showCustom;
	public static final int showHome =isqd.telsanix.R.id.showHome;
	public static final int showTitle =isqd.telsanix.R.id.showTitle;
	public static final int spacer =androidx.appcompat.R.id.spacer;
	public static final int split_action_bar =androidx.appcompat.R.id.split_action_bar;
	public static final int src_atop =androidx.appcompat.R.id.src_atop;
	public static final int src_in =androidx.appcompat.R.id.src_in;
	public static final int src_over =androidx.appcompat.R.id.src_over;
	/**
	 * status_bar_latest_event_content and tabs are literals, so they behave like cancel_action.
	 */
	public static final int status_bar_latest_event_content =2131362589;
	public static final int submenuarrow =androidx.appcompat.R.id.submenuarrow;
	public static final int submit_area =androidx.appcompat.R.id.submit_area;
	public static final int tabMode =androidx.appcompat.R.id.tabMode;
	public static final int tabs =2131362609;
	public static final int text =androidx.core.R.id.text;
	public static final int text2 =androidx.core.R.id.text2;
	public static final int textSpacerNoButtons =androidx.appcompat.R.id.textSpacerNoButtons;
	public static final int textSpacerNoTitle =androidx.appcompat.R.id.textSpacerNoTitle;
	public static final int time =androidx.core.R.id.time;
	public static final int title =androidx.core.R.id.title;
	public static final int titleDividerNoCustom =androidx.appcompat.R.id.titleDividerNoCustom;
	public static final int title_template =androidx.appcompat.R.id.title_template;
	public static final int top =androidx.constraintlayout.widget.R.id.top;
	public static final int topPanel =androidx.appcompat.R.id.topPanel;
	public static final int up =androidx.appcompat.R.id.up;
	public static final int useLogo =isqd.telsanix.R.id.useLogo;
	public static final int withText =isqd.telsanix.R.id.withText;
	/**
	 * New entries belong at their alphabetical place, with an R reference whenever a served
	 * library declares the id.
	 */
	public static final int wrap_content =androidx.appcompat.R.id.wrap_content;

	static {
		// A value assigned here is not a constant expression even when it is a literal, because
		// the field has no initializer at its declaration; other classes read it at run time
		// instead of copying it.
		ms_bottomNavigation =2131362345;
		// ms_stepCompleteButton, ms_stepNextButton, ms_stepPager, ms_stepPrevButton and
		// ms_stepTabsContainer come from the app's R class; the other fourteen assignments here
		// use fixed literals.
		ms_stepCompleteButton =isqd.telsanix.R.id.ms_stepCompleteButton;
		ms_stepDivider =2131362348;
		ms_stepDoneIndicator =2131362349;
		ms_stepDottedProgressBar =2131362350;
		ms_stepIconBackground =2131362351;
		ms_stepNextButton =isqd.telsanix.R.id.ms_stepNextButton;
		ms_stepNumber =2131362353;
		// Holds the same app R id that StepFragmentPagerAdapter puts into its fragment tags, so a
		// lookup built from this field matches those tags.
		ms_stepPager =isqd.telsanix.R.id.ms_stepPager;
		ms_stepPagerOverlay =2131362355;
		ms_stepPagerProgressBar =2131362356;
		ms_stepPrevButton =isqd.telsanix.R.id.ms_stepPrevButton;
		ms_stepProgressBar =2131362358;
		ms_stepSubtitle =2131362359;
		ms_stepTabsContainer =isqd.telsanix.R.id.ms_stepTabsContainer;
		ms_stepTabsInnerContainer =2131362361;
		ms_stepTabsProgressMessage =2131362362;
		ms_stepTabsScrollView =2131362363;
		ms_stepTitle =2131362365;
	}
}
