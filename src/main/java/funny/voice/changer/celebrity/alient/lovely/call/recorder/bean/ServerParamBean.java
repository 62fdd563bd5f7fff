package funny.voice.changer.celebrity.alient.lovely.call.recorder.bean;

/**
 * The server config's flat settings, read by Gson in ServerParamManager.processParam.
 */
public class ServerParamBean {
    /**
     * Gson maps by field name, so names must match the server's JSON keys exactly, misspellings
     * included; a missing key leaves 0, false or null.
     */
    public long splash_ad_refresh_time;
    public int is_show_rate_on_left;
    public int is_need_request_overlay_permission;
    public int is_need_request_phone_permission;
    public int request_phone_and_overlay_permission_interval_day;
    public int ext_show_interval;
    public int ext_show_in_ads_on_close;
    public int setting_ext_show_interval;
    public int ext_is_appinstall;
    public int ext_is_appuninstall;
    public int mag_enable;
    public int show_in_ads_on_external;
    public int detail_in_ad_show_delay_time;
    public int audio_record_full_screen_ad_show_max_count;
    public int full_screen_ad_interval_time;
    public int notifi_running_id;
    public int swipe_toogle_by_server;
    public int swipe_ad_refresh;
    public boolean ext_isCommercialValid;
    public boolean setting_ext_isCommercialValid;
    public String admob_app_id;
    public String url_s_privacy;
    public String url_s_feedback;
    public String swipe_fb_id;
    public String test_id;
}
