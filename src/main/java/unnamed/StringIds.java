/*
 * Gathers string resource ids in one class. Five ms_ ids are fixed integer literals, and three of
 * them are assigned in the static initializer. The remaining fields re-export ids from the
 * AppCompat and AndroidX core R classes under the same names.
 */
package unnamed;

public final class StringIds {

   /**
    * ms_back, ms_next and ms_complete are blank finals, so the static block below has to assign
    * each of them exactly once, or the class will not compile.
    */
   public static final int ms_back;
   public static final int ms_next;
   public static final int ms_complete;
   /**
    * A static final int with a literal initializer is a compile-time constant, so javac copies
    * this value into every class that reads it.
    */
   public static final int ms_warning_path = 2131821077;
   public static final int ms_circle_path = 2131821074;
   /**
    * Each alias holds the same id as the library field of the same name, so either one can be used
    * wherever a string resource id is expected.
    */
   public static final int abc_action_bar_home_description = androidx.appcompat.R.string.abc_action_bar_home_description;
   public static final int abc_action_bar_up_description = androidx.appcompat.R.string.abc_action_bar_up_description;
   public static final int abc_action_menu_overflow_description = androidx.appcompat.R.string.abc_action_menu_overflow_description;
   public static final int abc_action_mode_done = androidx.appcompat.R.string.abc_action_mode_done;
   public static final int abc_activity_chooser_view_see_all = androidx.appcompat.R.string.abc_activity_chooser_view_see_all;
   public static final int abc_activitychooserview_choose_application = androidx.appcompat.R.string.abc_activitychooserview_choose_application;
   public static final int abc_capital_off = androidx.appcompat.R.string.abc_capital_off;
   public static final int abc_capital_on = androidx.appcompat.R.string.abc_capital_on;
   public static final int abc_search_hint = androidx.appcompat.R.string.abc_search_hint;
   public static final int abc_searchview_description_clear = androidx.appcompat.R.string.abc_searchview_description_clear;
   public static final int abc_searchview_description_query = androidx.appcompat.R.string.abc_searchview_description_query;
   public static final int abc_searchview_description_search = androidx.appcompat.R.string.abc_searchview_description_search;
   public static final int abc_searchview_description_submit = androidx.appcompat.R.string.abc_searchview_description_submit;
   public static final int abc_searchview_description_voice = androidx.appcompat.R.string.abc_searchview_description_voice;
   public static final int abc_shareactionprovider_share_with = androidx.appcompat.R.string.abc_shareactionprovider_share_with;
   public static final int abc_shareactionprovider_share_with_application = androidx.appcompat.R.string.abc_shareactionprovider_share_with_application;
   public static final int abc_toolbar_collapse_description = androidx.appcompat.R.string.abc_toolbar_collapse_description;
   public static final int search_menu_title = androidx.appcompat.R.string.search_menu_title;
   public static final int status_bar_notification_info_overflow = androidx.core.R.string.status_bar_notification_info_overflow;


   static {
      // These three are assigned here rather than in their declarations, so they are not
      // compile-time constants: other classes read them at run time instead of copying the values
      // in, unlike ms_warning_path and ms_circle_path.
      ms_back = 2131821073;
      ms_next = 2131821076;
      ms_complete = 2131821075;
   }
}
