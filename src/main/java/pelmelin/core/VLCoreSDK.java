/*
 * Fills the public static int fields of the nested classes below with the running application's
 * resource ids, looked up at runtime by field name, so code in this package can refer to resources
 * that belong to whichever application includes it. initialize uses reflection: each nested class
 * name serves as the Android resource type and each of its field names as the resource name,
 * searched in the application's own package. Until initialize has run, every id field reads 0, so
 * it must be called before any of them is used.
 */
package pelmelin.core;

import android.content.Context;

import java.lang.reflect.Field;

public class VLCoreSDK {
    /** Base URL of the backend API; tests and the start command may point it elsewhere. */
    public static String apiBaseUrl = "https://api.service.example/";

    /**
     * Must run with a Context before any field below is read; calling it again repeats every
     * lookup and overwrites each field with the same result.
     */
    public static void initialize(Context application) {
        String packageName = application.getPackageName();
        // getClasses returns only public member classes, so a nested class meant for lookup has to
        // be public, and its simple name must equal an Android resource type such as string or
        // layout.
        Class[] innerClasses = VLCoreSDK.class.getClasses();
        for (Class inner : innerClasses) {
            String name = inner.getSimpleName();
            if (name.contains("$")) {
                // Strip any outer class prefix so the name matches the resource type
                name = name.substring(name.indexOf("$") + 1);
            }
            // getFields likewise returns only public fields; each one here is static, which is why
            // setInt is given null as its target object.
            for (Field field : inner.getFields()) {
                try {
                    // getIdentifier returns 0 when no resource of that name and type exists in the
                    // package, so a missing resource leaves its field at 0 instead of failing. For
                    // example, if the application defines no string named install, string.install
                    // becomes 0.
                    int id = application.getResources().getIdentifier(field.getName(), name, packageName);
                    field.setInt(null, id);
                } catch (IllegalAccessException iae) {
                    // Ignore
                }
            }
        }

        // Runs after the loop so both ids are already resolved. When the application has no
        // native_ad_stats_app_name string, the field takes the id of volley_wrapper_app_name
        // instead, which is itself 0 if that string is also absent.
        if (string.native_ad_stats_app_name == 0) {
            string.native_ad_stats_app_name = string.volley_wrapper_app_name;
        }

    }

    /**
     * Each nested class mirrors one resource type. Renaming a class or one of its fields changes
     * the name that is looked up, and a field with no matching resource stays 0 after initialize.
     */
    public static class anim {
        public static int vibration;
    }

    public static class color {
        public static int color_swipe_refresh_layout;
    }

    public static class dimen {
        public static int cardview_card_corner_radius;
        public static int cardview_default_elevation;
        public static int banner_height;
    }

    public static class drawable {
        public static int background_tabs;
        public static int shape_ad_cover_placeholder;
        public static int no_ad_icon;
    }

    /**
     * Ids of views, resolved as resource type id, so each field name must match a view id that the
     * application's resources declare.
     */
    public static class id {
        public static int iv_native_ad_close;
        public static int interstitial_click_overlay;
        public static int vg_static_ad_board;
        public static int vl_recycler_view_card;
        public static int sv_empty_screen_holder;
        public static int vl_pb_loading;
        public static int vl_empty_screen_icon;
        public static int vl_empty_screen_info;
        public static int vl_empty_screen_button_holder;
        public static int vl_empty_screen_button;
        public static int vl_recycler_view;
        public static int vl_swipe_refresh_layout;
        public static int vl_view_pager;
        public static int view_switcher_inmobi;
        public static int vg_call_to_action_inmobi;
        public static int iv_cover_image_inmobi;
        public static int tv_description_inmobi;
        public static int iv_icon_inmobi;
        public static int ll_rating_inmobi;
        public static int vg_native_ad_inmobi;
        public static int tv_title_inmobi;
        public static int tv_call_to_action_inmobi;
        public static int view_switcher_smaato;
        public static int iv_main_image_smaato;
        public static int tv_text_smaato;
        public static int tv_call_to_action_smaato;
        public static int iv_icon_smaato;
        public static int ll_rating_smaato;
        public static int vg_native_ad_smaato;
        public static int tv_title_smaato;
        public static int vg_call_to_action_smaato;
        public static int vg_call_to_action_flurry;
        public static int iv_cover_image_flurry;
        public static int tv_title_flurry;
        public static int iv_icon_flurry;
        public static int tv_summary_flurry;
        public static int tv_call_to_action_flurry;
        public static int iv_sponsored_marker_flurry;
        public static int view_switcher_flurry;
        public static int vg_native_ad_flurry;
        public static int tv_advertiser_name_flurry;
        public static int vg_native_ad_fb;
        public static int tv_body_fb;
        public static int tv_advertiser_name_fb;
        public static int mv_cover_image_fb;
        public static int iv_cover_image_placeholder;
        public static int vg_native_ad_placeholder;
        public static int view_switcher_fb;
        public static int vg_call_to_action_fb;
        public static int iv_ad_icon_fb;
        public static int vg_ad_choices_holder_fb;
        public static int tv_title_fb;
        public static int tv_call_to_action_fb;
        public static int view_switcher_ad_mob_app_install;
        public static int tv_body_ad_mob_app_install;
        public static int vg_call_to_action_ad_mob_app_install;
        public static int iv_image_ad_mob_app_install;
        public static int tv_price_ad_mob_app_install;
        public static int tv_headline_ad_mob_app_install;
        public static int tv_call_to_action_ad_mob_app_install;
        public static int iv_icon_ad_mob_app_install;
        public static int tv_store_ad_mob_app_install;
        public static int iv_store_ad_mob_app_install;
        public static int ll_star_ad_mob_app_install;
        public static int vg_native_ad_ad_mob_app_install;
        public static int view_switcher_ad_mob_content;
        public static int tv_body_ad_mob_content;
        public static int vg_call_to_action_ad_mob_content;
        public static int iv_image_ad_mob_content;
        public static int iv_logo_ad_mob_content;
        public static int tv_headline_ad_mob_content;
        public static int tv_call_to_action_ad_mob_content;
        public static int vg_native_ad_ad_mob_content;
        public static int vp_native_ad;
        public static int native_app_install_ad_view;
        public static int native_content_ad_view;
        public static int cv_call_to_action_placeholder;
        public static int tv_loading_message;
        public static int sv_loading_content_holder;
    }

    public static class integer {
        public static int grid_column_count;
    }

    public static class layout {
        public static int layout_loading_more_content;
        public static int fragment_vl_recycler_view;
        public static int item_native_ad_page;
        public static int item_native_ad_full_width;
        public static int item_native_ad_grid;
        public static int item_native_ad_linear;
        public static int view_native_ad_full_screen;
        public static int view_native_banner;
        public static int item_native_ad_view_pager;
        public static int activity_native_interstitial;
    }

    /**
     * String resource ids; native_ad_stats_app_name is the only field here with a fallback in
     * initialize.
     */
    public static class string {
        public static int gcm_sender_id;
        public static int shared_preferences_key_gcm_registration_id;
        public static int shared_preferences_key_session_id;
        public static int shared_preferences_key_user_id;
        public static int shared_preferences_key_name_surname;
        public static int shared_preferences_key_profile_picture;
        public static int install;
        public static int learn_more;
        public static int volley_wrapper_app_name;
        public static int native_ad_stats_app_name;

        public static int shared_preferences_key_gcm_version_code;
        public static int gcm_url;
        public static int unregister_gcm_url;
        public static int shared_preferences_key_password;
        public static int shared_preferences_key_user_name;
    }
    
    public static class xml {
        public static int ga_tracker;
    }
}
