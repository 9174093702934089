/*
 * Android resource IDs are kept here as plain int constants, grouped by resource kind into nested
 * holder classes, so the rest of the package can inflate layouts, look up views and read strings,
 * drawables, styles and colors. Nothing is computed; code elsewhere passes the constants straight
 * to platform calls, as LoadingDialog does with LayoutRes.toolbox_loadingdialog in setContentView
 * and with IdRes values in findViewById. Each value must equal the ID the build assigned to the
 * same-named resource in the packaged app. Renaming, adding or removing a resource therefore means
 * updating the matching constant here by hand, since nothing checks them against each other.
 */
package unnamed;

/**
 * Holds no state and has no methods; callers reach the constants through static references such as
 * AppResources.IdRes.toolbox_loading_des.
 */
public final class AppResources {

	/**
	 * String resource IDs, the kind of value LoadingDialog.setMessage hands to Context.getString.
	 * Declaration order and the blank-line groups carry no meaning, and no two constants here
	 * share a value. A wrong value either makes getString throw Resources.NotFoundException or
	 * quietly returns some other string.
	 */
	public static final class StringRes {
		public static final int toolbox_no_apps_refresh_button_text = 0x7f0e0123;
		public static final int toolbox_no_apps_des_no_network_a = 0x7f0e0122;

		public static final int toolbox_nonetwork_tips = 0x7f0e0125;

		public static final int toolbox_v2_list_item_btn_free = 0x7f0e0128;
		public static final int toolbox_v2_list_recently_lsClick = 0x7f0e0129;
		public static final int toolbox_v2_list_recently_viewed = 0x7f0e012a;
		public static final int toolbox_v2_network_wifi = 0x7f0e012d;
		public static final int toolbox_v2_network_mobile = 0x7f0e012c;
		public static final int toolbox_v2_btn_more = 0x7f0e0126;
		public static final int toolbox_v2_tab_title_default = 0x7f0e0131;

		public static final int v2_toolbox_empty_title = 0x7f0e0143;
		public static final int banner_network_oops = 0x7f0e001b;

		public static final int banner_network_oops_message = 0x7f0e001c;
		public static final int toolbox_v2_loading = 0x7f0e012b;
		public static final int toolbox_v2_data_empty = 0x7f0e0127;
		public static final int toolbox_v2_nonetwork_message = 0x7f0e012f;
		public static final int toolbox_v2_nomore_content = 0x7f0e012e;
		public static final int toolbox_v2_pull_refresh = 0x7f0e0130;

		public static final int toolbox_loading_apps_info_des = 0x7f0e011c;
		public static final int toolbox_loading_switch_google_play_des = 0x7f0e011d;
		public static final int toolbox_no_apps_des_network_error_b = 0x7f0e0121;
		public static final int toolbox_no_browser_play = 0x7f0e0124;
		public static final int toolbox_network_wifi_on = 0x7f0e0120;
		public static final int toolbox_network_mobile_on = 0x7f0e011e;
		public static final int toolbox_network_set = 0x7f0e011f;
	}

	/**
	 * Layout IDs for setContentView or LayoutInflater.inflate. LoadingDialog's constructor
	 * inflates toolbox_loadingdialog, and PagerItemAdapter accepts any one of these as its
	 * layoutResId and inflates it for each new page.
	 */
	public static final class LayoutRes {
		/**
		 * The layout behind LoadingDialog. It must contain a TextView with ID toolbox_loading_des
		 * and an ImageView with ID toolbox_loading_dots whose drawable is an AnimationDrawable;
		 * otherwise the dialog's constructor fails on a cast or on a null view.
		 */
		public static final int toolbox_loadingdialog = 0x7f03006f;
		public static final int standard_normal_list_item = 0x7f03006b;
		public static final int standard_recently_list_item = 0x7f03006c;
		public static final int v2_network_notice_bar = 0x7f030078;
		public static final int v2_tab_fragment = 0x7f03007d;
		public static final int v2_slidetab_text = 0x7f03007c;
		public static final int v2_toolbox_topic_item = 0x7f030082;
		public static final int v2_normal_topic_image = 0x7f03007a;
		public static final int v2_listview_title_text = 0x7f030077;
		public static final int v2_fragment_container = 0x7f030075;
		public static final int v2_network_setting_dialog = 0x7f030079;
		public static final int v2_toolbox_banner_big = 0x7f03007e;
		public static final int v2_toolbox_empty = 0x7f030080;
		public static final int v2_tooltab_container = 0x7f030083;
		public static final int v2_pullup_for_more = 0x7f03007b;
		public static final int v2_header_container = 0x7f030076;
		public static final int v2_toolbox_banner_indicator = 0x7f03007f;
		public static final int v2_toolbox_topic = 0x7f030081;
		public static final int toolbox_banner_big_item = 0x7f03006e;
	}

	/**
	 * View IDs passed to findViewById on an inflated layout. An ID only resolves inside a layout
	 * that declares it. Used against the wrong layout, findViewById returns null rather than
	 * failing at the lookup, so the error surfaces later where the view is used.
	 */
	public static final class IdRes {
		public static final int toolbox_normal_listitem_icon = 0x7f0b0138;
		public static final int toolbox_normal_listitem_free_btn = 0x7f0b0139;
		public static final int toolbox_normal_listitem_des = 0x7f0b013c;
		public static final int toolbox_recent_listitem_free_btn = 0x7f0b0142;
		/**
		 * LoadingDialog looks this up and casts it to TextView, so the view with this ID in
		 * toolbox_loadingdialog must be a TextView.
		 */
		public static final int toolbox_loading_des = 0x7f0b0143;
		/**
		 * LoadingDialog casts this view to ImageView and then casts its drawable to
		 * AnimationDrawable. The view in the layout must therefore carry an animation-list
		 * drawable.
		 */
		public static final int toolbox_loading_dots = 0x7f0b0144;
		public static final int toolbox_network_dialog_wifi_textview = 0x7f0b0159;
		public static final int toolbox_network_dialog_mobile_textview = 0x7f0b015a;
		public static final int v2_toolbox_emptyview_tips = 0x7f0b0164;
		public static final int v2_empty_view = 0x7f0b016d;
		public static final int v2_empty_refresh = 0x7f0b0165;
		public static final int topic_more = 0x7f0b0166;
		public static final int topic_title = 0x7f0b0167;
		public static final int topic_item1 = 0x7f0b0168;
		public static final int topic_item2 = 0x7f0b0169;
		public static final int topic_item3 = 0x7f0b016a;
		public static final int topic_icon = 0x7f0b016b;
		public static final int topic_ratingbar = 0x7f0b016c;
		public static final int click_for_more = 0x7f0b015b;
		public static final int container = 0x7f0b0156;
		public static final int emptyview = 0x7f0b0160;
		public static final int footer_content = 0x7f0b015c;
		/**
		 * Values are not contiguous: indicator, viewpager and title lie well below the 0x7f0b01xx
		 * run of the other IDs. Do not infer a range from neighbouring constants.
		 */
		public static final int indicator = 0x7f0b0079;
		public static final int loader_img = 0x7f0b015e;
		public static final int loader_progress = 0x7f0b015f;
		public static final int loader_tips = 0x7f0b015d;
		public static final int message = 0x7f0b0158;
		public static final int network_error = 0x7f0b0161;
		public static final int network_notice_bar = 0x7f0b0170;
		public static final int network_oops = 0x7f0b0162;
		public static final int network_oops_message = 0x7f0b0163;
		public static final int pager_sliding_tab = 0x7f0b016f;
		public static final int tab_content = 0x7f0b016e;
		public static final int tab_view_pager = 0x7f0b0171;
		public static final int title = 0x7f0b0049;
		public static final int toolbox_normal_listitem_name = 0x7f0b013a;
		public static final int toolbox_normal_listitem_rating = 0x7f0b013b;
		public static final int toolbox_recent_listitem_click_time = 0x7f0b0141;
		public static final int toolbox_recent_listitem_close = 0x7f0b013e;
		public static final int toolbox_recent_listitem_icon = 0x7f0b013f;
		public static final int toolbox_recent_listitem_name = 0x7f0b0140;
		public static final int toolbox_recent_listitem_recently = 0x7f0b013d;
		public static final int v2_listview_title = 0x7f0b0157;
		public static final int viewpager = 0x7f0b0078;

	}

	/**
	 * Drawable IDs. Values ascend in the text order of the names, not in declaration order. For
	 * example, ratingbar_progress_drawable is declared first yet is 0x7f02010d, above
	 * networkbar_cancel_btn at 0x7f0200f1.
	 */
	public static final class DrawableRes {
		public static final int ratingbar_progress_drawable = 0x7f02010d;
		public static final int networkbar_cancel_btn = 0x7f0200f1;
		public static final int toolbox_v2_network_mobile_off = 0x7f02013f;
		public static final int game_booster_banner_icon_network_error = 0x7f0200c4;
		public static final int v2_default_banner = 0x7f02015b;
		public static final int v2_default_icon = 0x7f02015c;
		public static final int toolbox_custom_dialog_bkg = 0x7f020131;
		public static final int toolbox_custom_dialog_title_bkg = 0x7f020132;
		public static final int toolbox_dots = 0x7f020133;
		/**
		 * toolbox_dots_10 sits between toolbox_dots_1 and toolbox_dots_2 (0x7f020134, 0x7f020135,
		 * 0x7f020136). So toolbox_dots_1 + 1 is toolbox_dots_10, not toolbox_dots_2, and frame k
		 * cannot be reached by adding to toolbox_dots_1; name each frame's constant explicitly.
		 */
		public static final int toolbox_dots_1 = 0x7f020134;
		public static final int toolbox_dots_10 = 0x7f020135;
		public static final int toolbox_dots_2 = 0x7f020136;
		public static final int toolbox_dots_3 = 0x7f020137;
		public static final int toolbox_dots_4 = 0x7f020138;
		public static final int toolbox_dots_5 = 0x7f020139;
		public static final int toolbox_dots_6 = 0x7f02013a;
		public static final int toolbox_dots_7 = 0x7f02013b;
		public static final int toolbox_dots_8 = 0x7f02013c;
		public static final int toolbox_dots_9 = 0x7f02013d;
		public static final int toolbox_refresh_normal = 0x7f02013e;
		public static final int toolbox_v2_network_wifi_off = 0x7f020140;
		public static final int v2_banner_indicator = 0x7f020156;
		public static final int v2_bg = 0x7f020157;
		public static final int v2_bg_pressed = 0x7f020158;
		public static final int v2_close_network = 0x7f020159;
		public static final int v2_close_network_pressed = 0x7f02015a;
		public static final int v2_rate_star = 0x7f02015d;
		public static final int v2_rate_star_half = 0x7f02015e;
		public static final int v2_roll = 0x7f02015f;
		public static final int v2_roll_now = 0x7f020160;
		public static final int v2_slidertab_bg = 0x7f020161;
		public static final int v2_standard_list_item_close = 0x7f020162;
		public static final int v2_toolbox_btn_bg = 0x7f020163;
		public static final int v2_toolbox_btn_normal_bg = 0x7f020164;
		public static final int v2_toolbox_btn_pressed_bg = 0x7f020165;
		public static final int v2_toolbox_empty_no_network_img = 0x7f020166;
		public static final int v2_toolbox_network_setting_dialog_item_bg_pressed = 0x7f020167;
		public static final int v2_toolbox_network_setting_dialog_item_bg_selector = 0x7f020168;
		public static final int v2_topic_item_bg = 0x7f020169;
		
	}

	/**
	 * Style IDs, the kind of value passed as the theme argument of Dialog constructors such as
	 * LoadingDialog(Context, int).
	 */
	public static final class StyleRes {
		public static final int ToolboxCustomDialog = 0x7f0f00be;
		public static final int ToolboxListitem = 0x7f0f00bf;
		public static final int ToolboxListitemRatingBar = 0x7f0f00c3;
		public static final int Dialog_Fullscreen = 0x7f0f006b;
		public static final int ToolboxListitemDescriptionTV = 0x7f0f00c0;
		public static final int ToolboxListitemFreeBtn = 0x7f0f00c1;
		public static final int ToolboxListitemNameTV = 0x7f0f00c2;
	}

	/**
	 * Color IDs. As in the other groups, neither the declaration order nor the blank-line grouping
	 * means anything; only each value's match with its named resource matters.
	 */
	public static final class ColorRes {
		public static final int toolbox_banner_big_network_oops_color = 0x7f090079;

		public static final int toolbox_banner_big_network_oops_message_color = 0x7f09007a;
		public static final int toolbox_loading_des_text_color = 0x7f09007d;
		public static final int toolbox_normal_listitem_name_color = 0x7f090083;
		public static final int banner_background = 0x7f09000a;

		public static final int toolbox_topic_item_title_color = 0x7f090089;
		public static final int toolbox_topic_bg_color = 0x7f090088;
		public static final int toolbox_topic_title_bg_color = 0x7f09008b;
		public static final int toolbox_topic_more_btn_color = 0x7f09008a;
		public static final int toolbox_tab_fragment_list_selector = 0x7f090087;
		public static final int toolbox_tab_fragment_divider = 0x7f090086;
		
		public static final int toolbox_tab_fragment_bg = 0x7f090084;
		public static final int toolbox_tab_fragment_cache_color_hint = 0x7f090085;
		
		public static final int v2_toolbox_title_color = 0x7f09009f;
		public static final int v2_toolbox_tips_color = 0x7f09009e;
		public static final int v2_toolbox_refresh_btn_color = 0x7f09009d;
		
		public static final int toolbox_banner_big_bg_color = 0x7f090078;
		public static final int toolbox_network_setting_dialog_title_text_color = 0x7f090080;
		public static final int toolbox_normal_listitem_des_color = 0x7f090081;
		public static final int toolbox_loading_mask_color = 0x7f09007e;
		
		public static final int v2_tab_indicator = 0x7f09009b;
		public static final int v2_tab_divider = 0x7f09009a;
		public static final int v2_toolbox_network_setting_dialog_item_bg_pressed_color = 0x7f09009c;

		/**
		 * This value sits apart from the other v2_ colors (0x7f09009a to 0x7f09009f) at
		 * 0x7f0900b0, so colors cannot be enumerated by stepping through a value range.
		 */
		public static final int v2_slidertab_text_color = 0x7f0900b0;
		public static final int toolbox_golden_title_color = 0x7f09007c;
		public static final int toolbox_golden_bg_color = 0x7f09007b;
		public static final int toolbox_normal_listitem_free_btn_color = 0x7f090082;
		public static final int toolbox_network_setting_dialog_item_text_color = 0x7f09007f;
		
	}
}
