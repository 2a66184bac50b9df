package unnamed;

/**
 * Integer identifiers keyed by name and listed alphabetically, with values rising in the same
 * order. Every value here is distinct, so no two names may share one.
 */
public final class ResourceIds2 {
	public static final int action0 =2131361909;
	public static final int action_bar =2131361910;
	public static final int action_bar_activity_content =2131361911;
	public static final int action_bar_container =2131361912;
	public static final int action_bar_root =2131361913;
	public static final int action_bar_spinner =2131361914;
	public static final int action_bar_subtitle =2131361915;
	public static final int action_bar_title =2131361916;
	public static final int action_container =2131361917;
	public static final int action_context_bar =2131361918;
	public static final int action_divider =2131361919;
	public static final int action_image =2131361920;
	public static final int action_menu_divider =2131361921;
	public static final int action_menu_presenter =2131361922;
	public static final int action_mode_bar =2131361923;
	public static final int action_mode_bar_stub =2131361924;
	public static final int action_mode_close_button =2131361925;
	public static final int action_text =2131361926;
	public static final int actions =2131361927;
	public static final int activity_chooser_view_content =2131361928;
	public static final int add =2131361929;
	public static final int alertTitle =2131361932;
	public static final int always =2131361935;
	public static final int beginning =2131361963;
	public static final int bottom =2131361967;
	public static final int buttonPanel =2131362007;
	public static final int cancel_action =2131362024;
	public static final int checkbox =2131362037;
	public static final int chronometer =2131362044;
	public static final int collapseActionView =2131362050;
	public static final int contentPanel =2131362067;
	public static final int custom =2131362078;
	public static final int customPanel =2131362079;
	public static final int decor_content_parent =2131362092;
	public static final int default_activity_button =2131362093;
	public static final int disableHome =2131362107;
	public static final int dots =2131362116;
	public static final int edit_query =2131362145;
	public static final int end =2131362153;
	public static final int end_padder =2131362156;
	public static final int expand_activities_button =2131362162;
	public static final int expanded_menu =2131362163;
	public static final int home =2131362199;
	public static final int homeAsUp =2131362200;
	public static final int icon =2131362214;
	public static final int icon_group =2131362216;
	public static final int ifRoom =2131362222;
	public static final int image =2131362225;
	public static final int info =2131362253;
	public static final int line1 =2131362281;
	public static final int line3 =2131362282;
	public static final int listMode =2131362289;
	public static final int list_item =2131362292;
	public static final int media_actions =2131362328;
	public static final int middle =2131362334;
	/**
	 * Fields without an initializer here get their value in the static block below. Because they
	 * are assigned there, they are not compile-time constants. Other classes read them at run time
	 * instead of inlining them, and they cannot serve as switch case labels.
	 */
	public static final int ms_bottomNavigation;
	/**
	 * Holds 2131362346, between ms_bottomNavigation (2131362345) and ms_stepCompleteButton
	 * (2131362347), so the ms_ values form one unbroken run.
	 */
	public static final int ms_iconContainer =2131362346;
	public static final int ms_stepCompleteButton;
	public static final int ms_stepDivider;
	public static final int ms_stepDoneIndicator;
	public static final int ms_stepDottedProgressBar;
	public static final int ms_stepIconBackground;
	public static final int ms_stepNextButton;
	public static final int ms_stepNumber;
	/**
	 * Part of the fragment tag built in StepFragmentPagerAdapter.findFragment; changing this value
	 * stops existing tags from matching.
	 */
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
	/**
	 * Holds 2131362364, between ms_stepTabsScrollView (2131362363) and ms_stepTitle (2131362365).
	 */
	public static final int ms_stepTextContainer =2131362364;
	public static final int ms_stepTitle;
	public static final int multiply =2131362389;
	public static final int never =2131362400;
	public static final int none =2131362404;
	public static final int normal =2131362405;
	public static final int notification_background =2131362406;
	public static final int notification_main_column =2131362407;
	public static final int notification_main_column_container =2131362408;
	public static final int parentPanel =2131362428;
	public static final int progress_bar =2131362452;
	public static final int progress_circular =2131362453;
	public static final int progress_horizontal =2131362454;
	public static final int radio =2131362457;
	public static final int right_icon =2131362487;
	public static final int right_side =2131362488;
	public static final int screen =2131362501;
	public static final int scrollIndicatorDown =2131362503;
	public static final int scrollIndicatorUp =2131362504;
	public static final int scrollView =2131362507;
	public static final int search_badge =2131362513;
	public static final int search_bar =2131362514;
	public static final int search_button =2131362515;
	public static final int search_close_btn =2131362516;
	public static final int search_edit_frame =2131362517;
	public static final int search_go_btn =2131362518;
	public static final int search_mag_icon =2131362519;
	public static final int search_plate =2131362520;
	public static final int search_src_text =2131362521;
	public static final int search_voice_btn =2131362524;
	public static final int select_dialog_listview =2131362530;
	public static final int shortcut =2131362534;
	public static final int showCustom =2131362535;
	public static final int showHome =2131362536;
	public static final int showTitle =2131362537;
	public static final int spacer =2131362564;
	public static final int split_action_bar =2131362571;
	public static final int src_atop =2131362577;
	public static final int src_in =2131362578;
	public static final int src_over =2131362579;
	public static final int status_bar_latest_event_content =2131362589;
	public static final int submenuarrow =2131362595;
	public static final int submit_area =2131362596;
	public static final int tabMode =2131362607;
	public static final int tabs =2131362609;
	public static final int text =2131362632;
	public static final int text2 =2131362634;
	public static final int textSpacerNoButtons =2131362639;
	public static final int textSpacerNoTitle =2131362640;
	public static final int time =2131362714;
	public static final int title =2131362725;
	public static final int titleDividerNoCustom =2131362726;
	public static final int title_template =2131362727;
	public static final int top =2131362732;
	public static final int topPanel =2131362733;
	public static final int up =2131362751;
	public static final int useLogo =2131362753;
	public static final int withText =2131362768;
	public static final int wrap_content =2131362771;

	static {
		// Java requires each blank static final to be assigned exactly once before class
		// initialization ends, so dropping or repeating any assignment here fails to compile.
		// Together with the two inline values, these cover 2131362345 through 2131362365 with no
		// gaps.
		ms_bottomNavigation =2131362345;
		ms_stepCompleteButton =2131362347;
		ms_stepDivider =2131362348;
		ms_stepDoneIndicator =2131362349;
		ms_stepDottedProgressBar =2131362350;
		ms_stepIconBackground =2131362351;
		ms_stepNextButton =2131362352;
		ms_stepNumber =2131362353;
		ms_stepPager =2131362354;
		ms_stepPagerOverlay =2131362355;
		ms_stepPagerProgressBar =2131362356;
		ms_stepPrevButton =2131362357;
		ms_stepProgressBar =2131362358;
		ms_stepSubtitle =2131362359;
		ms_stepTabsContainer =2131362360;
		ms_stepTabsInnerContainer =2131362361;
		ms_stepTabsProgressMessage =2131362362;
		ms_stepTabsScrollView =2131362363;
		ms_stepTitle =2131362365;
	}
}
