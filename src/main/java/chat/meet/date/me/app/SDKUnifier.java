/*
 * Copies this app's generated resource ids into the static fields of VLCoreSDK, grouped into view
 * ids, layouts, drawables, xml, color, integer, strings, dimens and anim. Library code can then
 * refer to the app's views and resources through VLCoreSDK. The class holds no state of its own;
 * its only effect is these writes to shared static fields. The writes must happen before any code
 * reads those fields, since a field read earlier still holds whatever value it had before this
 * call.
 */
package chat.meet.date.me.app;

import chat.meet.date.me.R;

import pelmelin.core.VLCoreSDK;

/**
 *
 * class to unify vlcoresdk with date me app
 *
 */

public class SDKUnifier {

    /**
     * Each VLCoreSDK field is assigned once from the R constant of the same name. The order of
     * assignments does not matter, because each one writes its own field and reads only R. A
     * second call simply writes the same values again. Every name used here must exist in the
     * app's resources, otherwise this class does not compile, so the app must keep a view or
     * resource under each of these names.
     */
    public static void initialize() {
        // ID
        VLCoreSDK.id.vg_native_ad_fb = R.id.vg_native_ad_fb;
        VLCoreSDK.id.iv_ad_icon_fb = R.id.iv_ad_icon_fb;
        VLCoreSDK.id.tv_title_fb = R.id.tv_title_fb;
        VLCoreSDK.id.tv_advertiser_name_fb = R.id.tv_advertiser_name_fb;
        VLCoreSDK.id.tv_call_to_action_fb = R.id.tv_call_to_action_fb;
        VLCoreSDK.id.tv_body_fb = R.id.tv_body_fb;
        VLCoreSDK.id.mv_cover_image_fb = R.id.mv_cover_image_fb;
        // AdMob app-install views are kept apart from AdMob content views, which start at
        // vg_native_ad_ad_mob_content. Each kind has its own root, headline, body, call-to-action
        // and image ids.
        VLCoreSDK.id.vg_native_ad_ad_mob_app_install = R.id.vg_native_ad_ad_mob_app_install;
        VLCoreSDK.id.iv_icon_ad_mob_app_install = R.id.iv_icon_ad_mob_app_install;
        VLCoreSDK.id.tv_headline_ad_mob_app_install = R.id.tv_headline_ad_mob_app_install;
        VLCoreSDK.id.tv_call_to_action_ad_mob_app_install = R.id.tv_call_to_action_ad_mob_app_install;
        VLCoreSDK.id.tv_body_ad_mob_app_install = R.id.tv_body_ad_mob_app_install;
        VLCoreSDK.id.iv_image_ad_mob_app_install = R.id.iv_image_ad_mob_app_install;
        VLCoreSDK.id.ll_star_ad_mob_app_install = R.id.ll_star_ad_mob_app_install;
        VLCoreSDK.id.tv_store_ad_mob_app_install = R.id.tv_store_ad_mob_app_install;
        VLCoreSDK.id.vg_native_ad_ad_mob_content = R.id.vg_native_ad_ad_mob_content;
        VLCoreSDK.id.iv_logo_ad_mob_content = R.id.iv_logo_ad_mob_content;
        VLCoreSDK.id.tv_headline_ad_mob_content = R.id.tv_headline_ad_mob_content;
        VLCoreSDK.id.tv_body_ad_mob_content = R.id.tv_body_ad_mob_content;
        VLCoreSDK.id.tv_call_to_action_ad_mob_content = R.id.tv_call_to_action_ad_mob_content;
        VLCoreSDK.id.iv_image_ad_mob_content = R.id.iv_image_ad_mob_content;
        // The placeholder root and cover image are separate from every ad-source view.
        VLCoreSDK.id.vg_native_ad_placeholder = R.id.vg_native_ad_placeholder;
        VLCoreSDK.id.iv_cover_image_placeholder = R.id.iv_cover_image_placeholder;
        VLCoreSDK.id.vp_native_ad = R.id.vp_native_ad;
        // These five ids belong to the empty-screen views: button, button holder, icon, info text
        // and scroll holder.
        VLCoreSDK.id.vl_empty_screen_button = R.id.vl_empty_screen_button;
        VLCoreSDK.id.vl_empty_screen_button_holder = R.id.vl_empty_screen_button_holder;
        VLCoreSDK.id.vl_empty_screen_icon = R.id.vl_empty_screen_icon;
        VLCoreSDK.id.vl_empty_screen_info = R.id.vl_empty_screen_info;
        VLCoreSDK.id.sv_empty_screen_holder = R.id.sv_empty_screen_holder;
        // The shared list, refresh, card, loading and pager views come after the ad views.
        VLCoreSDK.id.vl_recycler_view = R.id.vl_recycler_view;
        VLCoreSDK.id.vl_swipe_refresh_layout = R.id.vl_swipe_refresh_layout;
        VLCoreSDK.id.vl_recycler_view_card = R.id.vl_recycler_view_card;
        VLCoreSDK.id.sv_loading_content_holder = R.id.sv_loading_content_holder;
        VLCoreSDK.id.tv_loading_message = R.id.tv_loading_message;
        // Call-to-action holders, one per ad kind, sit alongside the text-view call-to-action ids
        // set above. Flurry, InMobi and Smaato get theirs further down.
        VLCoreSDK.id.vg_call_to_action_fb = R.id.vg_call_to_action_fb;
        VLCoreSDK.id.vg_call_to_action_ad_mob_app_install = R.id.vg_call_to_action_ad_mob_app_install;
        VLCoreSDK.id.vg_call_to_action_ad_mob_content = R.id.vg_call_to_action_ad_mob_content;
        VLCoreSDK.id.vg_static_ad_board = R.id.vg_static_ad_board;
        VLCoreSDK.id.iv_native_ad_close = R.id.iv_native_ad_close;
        VLCoreSDK.id.vl_pb_loading = R.id.vl_pb_loading;
        VLCoreSDK.id.vl_view_pager = R.id.vl_view_pager;
        VLCoreSDK.id.native_content_ad_view = R.id.native_content_ad_view;
        VLCoreSDK.id.native_app_install_ad_view = R.id.native_app_install_ad_view;
        VLCoreSDK.id.iv_store_ad_mob_app_install = R.id.iv_store_ad_mob_app_install;
        // View switchers come one per ad kind. Flurry, InMobi and Smaato each set their own
        // switcher in their groups below.
        VLCoreSDK.id.view_switcher_fb = R.id.view_switcher_fb;
        VLCoreSDK.id.view_switcher_ad_mob_app_install = R.id.view_switcher_ad_mob_app_install;
        VLCoreSDK.id.view_switcher_ad_mob_content = R.id.view_switcher_ad_mob_content;

        // Flurry ad views, plus the interstitial click overlay at the end of the group.
        VLCoreSDK.id.view_switcher_flurry = R.id.view_switcher_flurry;
        VLCoreSDK.id.vg_native_ad_flurry = R.id.vg_native_ad_flurry;
        VLCoreSDK.id.iv_icon_flurry = R.id.iv_icon_flurry;
        VLCoreSDK.id.tv_title_flurry = R.id.tv_title_flurry;
        VLCoreSDK.id.tv_advertiser_name_flurry = R.id.tv_advertiser_name_flurry;
        VLCoreSDK.id.iv_sponsored_marker_flurry = R.id.iv_sponsored_marker_flurry;
        VLCoreSDK.id.iv_cover_image_flurry = R.id.iv_cover_image_flurry;
        VLCoreSDK.id.tv_call_to_action_flurry = R.id.tv_call_to_action_flurry;
        VLCoreSDK.id.vg_call_to_action_flurry = R.id.vg_call_to_action_flurry;
        VLCoreSDK.id.tv_summary_flurry = R.id.tv_summary_flurry;
        VLCoreSDK.id.interstitial_click_overlay = R.id.interstitial_click_overlay;

        // The ad-choices holder exists only for the fb group.
        VLCoreSDK.id.vg_ad_choices_holder_fb = R.id.vg_ad_choices_holder_fb;

        // InMobi ad views. The rating row is a separate id from the cover image and the
        // call-to-action holder.
        VLCoreSDK.id.vg_native_ad_inmobi = R.id.vg_native_ad_inmobi;
        VLCoreSDK.id.iv_icon_inmobi = R.id.iv_icon_inmobi;
        VLCoreSDK.id.tv_title_inmobi = R.id.tv_title_inmobi;
        VLCoreSDK.id.tv_description_inmobi = R.id.tv_description_inmobi;
        VLCoreSDK.id.tv_call_to_action_inmobi = R.id.tv_call_to_action_inmobi;
        VLCoreSDK.id.ll_rating_inmobi = R.id.ll_rating_inmobi;
        VLCoreSDK.id.iv_cover_image_inmobi = R.id.iv_cover_image_inmobi;
        VLCoreSDK.id.vg_call_to_action_inmobi = R.id.vg_call_to_action_inmobi;
        VLCoreSDK.id.view_switcher_inmobi = R.id.view_switcher_inmobi;

        // Smaato ad views. The body text uses tv_text, not tv_body or tv_description as in the
        // other ad groups.
        VLCoreSDK.id.vg_native_ad_smaato = R.id.vg_native_ad_smaato;
        VLCoreSDK.id.iv_icon_smaato = R.id.iv_icon_smaato;
        VLCoreSDK.id.tv_title_smaato = R.id.tv_title_smaato;
        VLCoreSDK.id.tv_text_smaato = R.id.tv_text_smaato;
        VLCoreSDK.id.tv_call_to_action_smaato = R.id.tv_call_to_action_smaato;
        VLCoreSDK.id.ll_rating_smaato = R.id.ll_rating_smaato;
        VLCoreSDK.id.iv_main_image_smaato = R.id.iv_main_image_smaato;
        VLCoreSDK.id.vg_call_to_action_smaato = R.id.vg_call_to_action_smaato;
        VLCoreSDK.id.view_switcher_smaato = R.id.view_switcher_smaato;

        // Layout
        VLCoreSDK.layout.item_native_ad_grid = R.layout.item_native_ad_grid;
        // Layouts for native ads in grid, linear, full-width and pager form, and for the
        // loading-more footer, the recycler fragment, the native banner and the native
        // interstitial.
        VLCoreSDK.layout.item_native_ad_linear = R.layout.item_native_ad_linear;
        VLCoreSDK.layout.item_native_ad_full_width = R.layout.item_native_ad_full_width;
        VLCoreSDK.layout.item_native_ad_view_pager = R.layout.item_native_ad_view_pager;
        VLCoreSDK.layout.item_native_ad_page = R.layout.item_native_ad_page;
        VLCoreSDK.layout.view_native_ad_full_screen = R.layout.view_native_ad_full_screen;
        VLCoreSDK.layout.layout_loading_more_content = R.layout.layout_loading_more_content;
        VLCoreSDK.layout.fragment_vl_recycler_view = R.layout.fragment_vl_recycler_view;
        VLCoreSDK.layout.view_native_banner = R.layout.view_native_banner;
        VLCoreSDK.layout.activity_native_interstitial = R.layout.activity_native_interstitial;

        // Drawable
        VLCoreSDK.drawable.no_ad_icon = R.drawable.no_ad_icon;
        // Drawables for the no-ad icon, the ad cover placeholder and the tab background.
        VLCoreSDK.drawable.shape_ad_cover_placeholder = R.drawable.shape_ad_cover_placeholder;
        VLCoreSDK.drawable.background_tabs = R.drawable.background_tabs;

        // XML
        VLCoreSDK.xml.ga_tracker = R.xml.ga_tracker;

        // Color
        VLCoreSDK.color.color_swipe_refresh_layout = R.color.color_swipe_refresh_layout;

        // Integer
        VLCoreSDK.integer.grid_column_count = R.integer.grid_column_count;

        // String
        VLCoreSDK.string.volley_wrapper_app_name = R.string.volley_wrapper_app_name;
        // GCM sender id and the URLs for registering and unregistering are app strings, not
        // constants in the library.
        VLCoreSDK.string.gcm_sender_id = R.string.gcm_sender_id;
        VLCoreSDK.string.gcm_url = R.string.gcm_url;
        VLCoreSDK.string.unregister_gcm_url = R.string.unregister_gcm_url;
        // Shared-preference key names for the stored user id, name, password, session, full name,
        // picture and GCM registration data. Changing any of these strings changes the key under
        // which that value is stored.
        VLCoreSDK.string.shared_preferences_key_user_id = R.string.shared_preferences_key_user_id;
        VLCoreSDK.string.shared_preferences_key_user_name = R.string.shared_preferences_key_user_name;
        VLCoreSDK.string.shared_preferences_key_password = R.string.shared_preferences_key_password;
        VLCoreSDK.string.shared_preferences_key_session_id = R.string.shared_preferences_key_session_id;
        VLCoreSDK.string.shared_preferences_key_name_surname = R.string.shared_preferences_key_name_surname;
        VLCoreSDK.string.shared_preferences_key_profile_picture = R.string.shared_preferences_key_profile_picture;
        VLCoreSDK.string.shared_preferences_key_gcm_registration_id = R.string.shared_preferences_key_gcm_registration_id;
        VLCoreSDK.string.shared_preferences_key_gcm_version_code = R.string.shared_preferences_key_gcm_version_code;
        // Label for the install call-to-action.
        VLCoreSDK.string.install = R.string.install;
        // The stats app name reuses the volley_wrapper_app_name resource rather than a resource of
        // its own, so both fields get the same id. Changing that one string changes both names.
        VLCoreSDK.string.native_ad_stats_app_name = R.string.volley_wrapper_app_name;

        // Dimen
        VLCoreSDK.dimen.cardview_card_corner_radius = R.dimen.cardview_card_corner_radius;
        // Card corner radius and default elevation come from the app's dimens.
        VLCoreSDK.dimen.cardview_default_elevation = R.dimen.cardview_default_elevation;

        // Anim
        VLCoreSDK.anim.vibration = R.anim.vibration;
    }

}
