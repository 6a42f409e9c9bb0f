/*
 * Holds int constants that name string resources for the appcompat package, so code can pass a
 * field such as abc_search_hint to a resource lookup instead of a raw number; the class has only
 * static final fields and no methods, so nothing is shared or ordered at run time.
 */
package androidx.appcompat;

/**
 * Each field is a compile-time constant, so its value is copied into any code that reads it, and
 * changing a number here leaves already built callers holding the old one.
 */
public final class R$string
{
	/**
	 * The first 27 values rise by exactly one per field, from 2131558402 here to 2131558428 for
	 * abc_toolbar_collapse_description, and no two fields share a value.
	 */
	public static final int abc_action_bar_home_description = 2131558402;
	public static final int abc_action_bar_up_description = 2131558403;
	public static final int abc_action_menu_overflow_description = 2131558404;
	public static final int abc_action_mode_done = 2131558405;
	public static final int abc_activity_chooser_view_see_all = 2131558406;
	public static final int abc_activitychooserview_choose_application = 2131558407;
	public static final int abc_capital_off = 2131558408;
	public static final int abc_capital_on = 2131558409;
	public static final int abc_menu_alt_shortcut_label = 2131558410;
	public static final int abc_menu_ctrl_shortcut_label = 2131558411;
	public static final int abc_menu_delete_shortcut_label = 2131558412;
	public static final int abc_menu_enter_shortcut_label = 2131558413;
	public static final int abc_menu_function_shortcut_label = 2131558414;
	public static final int abc_menu_meta_shortcut_label = 2131558415;
	public static final int abc_menu_shift_shortcut_label = 2131558416;
	public static final int abc_menu_space_shortcut_label = 2131558417;
	public static final int abc_menu_sym_shortcut_label = 2131558418;
	public static final int abc_prepend_shortcut_label = 2131558419;
	public static final int abc_search_hint = 2131558420;
	public static final int abc_searchview_description_clear = 2131558421;
	public static final int abc_searchview_description_query = 2131558422;
	public static final int abc_searchview_description_search = 2131558423;
	public static final int abc_searchview_description_submit = 2131558424;
	public static final int abc_searchview_description_voice = 2131558425;
	public static final int abc_shareactionprovider_share_with = 2131558426;
	public static final int abc_shareactionprovider_share_with_application = 2131558427;
	public static final int abc_toolbar_collapse_description = 2131558428;
	/**
	 * These two break that run, at 2131558599 and 2131558650, so no value can be found by adding
	 * one to its neighbour.
	 */
	public static final int search_menu_title = 2131558599;
	public static final int status_bar_notification_info_overflow = 2131558650;
}
