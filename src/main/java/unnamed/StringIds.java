package unnamed;

public final class StringIds {

   /**
    * These three are assigned in the static block rather than as initializers, so they are not
    * compile-time constants and other classes read them at run time instead of inlining them.
    */
   public static final int ms_back;
   public static final int ms_next;
   public static final int ms_complete;
   /**
    * The remaining ids are constant expressions, so callers copy the number itself when compiled
    * and keep it even if the value here changes.
    */
   public static final int ms_warning_path = 2131821077;
   public static final int ms_circle_path = 2131821074;
   public static final int abc_action_bar_home_description = 2131820546;
   public static final int abc_action_bar_up_description = 2131820547;
   public static final int abc_action_menu_overflow_description = 2131820548;
   public static final int abc_action_mode_done = 2131820549;
   public static final int abc_activity_chooser_view_see_all = 2131820550;
   public static final int abc_activitychooserview_choose_application = 2131820551;
   public static final int abc_capital_off = 2131820552;
   public static final int abc_capital_on = 2131820553;
   public static final int abc_search_hint = 2131820564;
   public static final int abc_searchview_description_clear = 2131820565;
   public static final int abc_searchview_description_query = 2131820566;
   public static final int abc_searchview_description_search = 2131820567;
   public static final int abc_searchview_description_submit = 2131820568;
   public static final int abc_searchview_description_voice = 2131820569;
   public static final int abc_shareactionprovider_share_with = 2131820570;
   public static final int abc_shareactionprovider_share_with_application = 2131820571;
   public static final int abc_toolbar_collapse_description = 2131820572;
   public static final int search_menu_title = 2131821313;
   public static final int status_bar_notification_info_overflow = 2131821372;


   static {
      ms_back = 2131821073;
      ms_next = 2131821076;
      ms_complete = 2131821075;
   }
}
