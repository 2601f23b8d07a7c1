package com.bravitec.app;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 2131099713;

    public static int ic_launcher_foreground = 2131099714;

    public static int splash_bg = 2131099743;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 2131230836;

    public static int splash_background = 2131230850;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;

    private mipmap() {}
  }

  public static final class string {
    public static int add = 2131623963;

    public static int anniversary_add_btn = 2131623965;

    public static int anniversary_add_photo = 2131623966;

    public static int anniversary_add_yours = 2131623967;

    public static int anniversary_category = 2131623968;

    public static int anniversary_date_prefix = 2131623969;

    public static int anniversary_days_left = 2131623970;

    public static int anniversary_days_passed = 2131623971;

    public static int anniversary_days_remaining = 2131623972;

    public static int anniversary_name_label = 2131623973;

    public static int anniversary_new = 2131623974;

    public static int anniversary_reminder_title = 2131623975;

    public static int anniversary_selected_photo = 2131623976;

    public static int anniversary_today = 2131623977;

    public static int anniversary_today_label = 2131623978;

    public static int app_name = 2131623979;

    public static int back = 2131623980;

    public static int biometric_failed = 2131623981;

    public static int biometric_subtitle = 2131623984;

    public static int biometric_title = 2131623985;

    public static int cancel = 2131623993;

    public static int channel_anniversary_reminders = 2131623994;

    public static int channel_anniversary_reminders_desc = 2131623995;

    public static int channel_mibao_daily = 2131623996;

    public static int channel_mibao_daily_desc = 2131623997;

    public static int channel_scheduled_tasks = 2131623998;

    public static int channel_scheduled_tasks_desc = 2131623999;

    public static int chat_add_attachment = 2131624000;

    public static int chat_attachment_preview = 2131624001;

    public static int chat_error = 2131624002;

    public static int chat_image_selected = 2131624003;

    public static int chat_input_placeholder = 2131624004;

    public static int chat_remove_attachment = 2131624005;

    public static int chat_send = 2131624006;

    public static int chat_title = 2131624007;

    public static int confirm = 2131624028;

    public static int delete = 2131624033;

    public static int filter_all = 2131624037;

    public static int finance_loans_count = 2131624038;

    public static int finance_monthly_expense = 2131624039;

    public static int finance_monthly_income = 2131624040;

    public static int finance_monthly_payment = 2131624041;

    public static int finance_per_month = 2131624042;

    public static int finance_purchased = 2131624043;

    public static int finance_recorded = 2131624044;

    public static int finance_tab_big_tickets = 2131624045;

    public static int finance_tab_expenses = 2131624046;

    public static int finance_tab_income = 2131624047;

    public static int finance_tab_loans = 2131624048;

    public static int finance_tab_overview = 2131624049;

    public static int finance_tab_wishlist = 2131624050;

    public static int finance_title = 2131624051;

    public static int finance_wishlist_count = 2131624052;

    public static int health_calories = 2131624066;

    public static int health_distance = 2131624067;

    public static int health_exercise = 2131624068;

    public static int health_exercise_minutes = 2131624069;

    public static int health_heart_rate = 2131624070;

    public static int health_heart_rate_trend = 2131624071;

    public static int health_sleep = 2131624072;

    public static int health_sleep_hours = 2131624073;

    public static int health_sleep_trend = 2131624074;

    public static int health_steps = 2131624075;

    public static int health_steps_trend = 2131624076;

    public static int health_steps_value = 2131624077;

    public static int health_title = 2131624078;

    public static int health_weekday_fri = 2131624079;

    public static int health_weekday_mon = 2131624080;

    public static int health_weekday_sat = 2131624081;

    public static int health_weekday_sun = 2131624082;

    public static int health_weekday_thu = 2131624083;

    public static int health_weekday_tue = 2131624084;

    public static int health_weekday_wed = 2131624085;

    public static int home_chat = 2131624086;

    public static int home_configure_ai = 2131624087;

    public static int home_finance = 2131624088;

    public static int home_greeting = 2131624089;

    public static int home_mibao = 2131624090;

    public static int home_miyu = 2131624091;

    public static int home_offline = 2131624092;

    public static int home_online = 2131624093;

    public static int home_steps_unit = 2131624094;

    public static int home_yanzi = 2131624095;

    public static int honey_chat_default = 2131624096;

    public static int honey_chat_records = 2131624097;

    public static int honey_mibao_label = 2131624098;

    public static int honey_mibao_records = 2131624099;

    public static int honey_mibao_reports = 2131624100;

    public static int honey_no_records = 2131624101;

    public static int honey_recent_chats = 2131624102;

    public static int honey_records_hint = 2131624103;

    public static int honey_title = 2131624104;

    public static int meeting_cn_en = 2131624165;

    public static int meeting_generate_minutes = 2131624166;

    public static int meeting_generating = 2131624167;

    public static int meeting_minutes = 2131624168;

    public static int meeting_recording = 2131624169;

    public static int meeting_tap_to_start = 2131624170;

    public static int meeting_title = 2131624171;

    public static int meeting_transcript_hint = 2131624172;

    public static int mibao_conversation = 2131624173;

    public static int mibao_daily_summary = 2131624174;

    public static int mibao_finance = 2131624175;

    public static int mibao_generating = 2131624176;

    public static int mibao_generating_btn = 2131624177;

    public static int mibao_health = 2131624178;

    public static int mibao_no_summary = 2131624179;

    public static int mibao_refresh = 2131624180;

    public static int mibao_title = 2131624181;

    public static int mibao_today_expense = 2131624182;

    public static int miyu_private_space = 2131624183;

    public static int miyu_tab_anniversary = 2131624184;

    public static int miyu_tab_mood = 2131624185;

    public static int miyu_tab_password = 2131624186;

    public static int miyu_title = 2131624187;

    public static int miyu_unlock = 2131624188;

    public static int mood_intensity = 2131624189;

    public static int mood_new = 2131624190;

    public static int mood_record = 2131624191;

    public static int mood_record_yours = 2131624192;

    public static int mood_select = 2131624193;

    public static int mood_write_something = 2131624194;

    public static int no_data = 2131624196;

    public static int onboarding_agree = 2131624198;

    public static int onboarding_data_desc = 2131624199;

    public static int onboarding_data_title = 2131624200;

    public static int onboarding_start = 2131624201;

    public static int onboarding_subtitle = 2131624202;

    public static int password_add_field = 2131624203;

    public static int password_category = 2131624204;

    public static int password_edit = 2131624205;

    public static int password_field_name = 2131624206;

    public static int password_field_value = 2131624207;

    public static int password_fields = 2131624208;

    public static int password_new = 2131624209;

    public static int password_no_passwords = 2131624210;

    public static int password_search = 2131624211;

    public static int password_title_label = 2131624212;

    public static int repeat_daily = 2131624215;

    public static int repeat_once = 2131624216;

    public static int repeat_weekly = 2131624217;

    public static int save = 2131624218;

    public static int scheduled_task_reminder = 2131624219;

    public static int settings_ai_config = 2131624223;

    public static int settings_confirm_wipe = 2131624224;

    public static int settings_confirm_wipe_btn = 2131624225;

    public static int settings_danger_zone = 2131624226;

    public static int settings_enable_notifications = 2131624227;

    public static int settings_lang_system = 2131624228;

    public static int settings_language = 2131624229;

    public static int settings_model_name = 2131624230;

    public static int settings_notification = 2131624231;

    public static int settings_theme = 2131624232;

    public static int settings_theme_dark = 2131624233;

    public static int settings_theme_light = 2131624234;

    public static int settings_theme_system = 2131624235;

    public static int settings_title = 2131624236;

    public static int settings_version = 2131624237;

    public static int settings_wipe_all = 2131624238;

    public static int settings_wipe_warning = 2131624239;

    public static int settings_wiping = 2131624240;

    public static int skin_basic_bee = 2131624241;

    public static int skin_basic_desc = 2131624242;

    public static int skin_buzz_bot = 2131624243;

    public static int skin_buzz_desc = 2131624244;

    public static int skin_groovy_bee = 2131624245;

    public static int skin_groovy_desc = 2131624246;

    public static int skin_hzw_bee = 2131624247;

    public static int skin_hzw_desc = 2131624248;

    public static int skin_it_bee = 2131624249;

    public static int skin_it_desc = 2131624250;

    public static int skin_robo_bee = 2131624251;

    public static int skin_robo_desc = 2131624252;

    public static int skin_title = 2131624253;

    public static int skin_unlock_14_days = 2131624254;

    public static int skin_unlock_30_days = 2131624255;

    public static int skin_unlock_60_days = 2131624256;

    public static int skin_unlock_7_days = 2131624257;

    public static int skin_unlock_90_days = 2131624258;

    public static int skin_unlock_free = 2131624259;

    public static int skin_usage_days = 2131624260;

    public static int task_add_first = 2131624267;

    public static int task_ai_prompt = 2131624268;

    public static int task_execution_time = 2131624269;

    public static int task_new = 2131624270;

    public static int task_no_tasks = 2131624271;

    public static int task_title = 2131624272;

    public static int task_title_label = 2131624273;

    public static int today_mibao = 2131624275;

    public static int todo_done = 2131624276;

    public static int todo_input_placeholder = 2131624277;

    public static int todo_new = 2131624278;

    public static int todo_no_todos = 2131624279;

    public static int todo_overdue = 2131624280;

    public static int todo_title = 2131624281;

    public static int vault_account = 2131624291;

    public static int vault_address = 2131624292;

    public static int vault_health = 2131624293;

    public static int vault_hidden = 2131624294;

    public static int vault_personal = 2131624295;

    public static int voice_ai_result = 2131624296;

    public static int voice_ai_summarize = 2131624297;

    public static int voice_content = 2131624298;

    public static int voice_record = 2131624299;

    public static int voice_recording = 2131624300;

    public static int voice_summarizing = 2131624301;

    public static int voice_tap_to_speak = 2131624302;

    public static int voice_title = 2131624303;

    public static int already_have_account = 2131624304;

    public static int email_label = 2131624305;

    public static int login = 2131624306;

    public static int logout = 2131624307;

    public static int no_account_register = 2131624308;

    public static int password_label = 2131624309;

    public static int refresh_state = 2131624310;

    public static int register_account = 2131624311;

    public static int chat_suggestion_fun = 2131624312;

    public static int chat_suggestion_plan = 2131624313;

    public static int chat_suggestion_spending = 2131624314;

    private string() {}
  }

  public static final class style {
    public static int Theme_BraviTec = 2131689743;

    public static int Theme_BraviTec_Splash = 2131689744;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 2131820544;

    public static int locales_config = 2131820545;

    private xml() {}
  }

  public static final class array {
    public static int health_permissions = 2130903044;

    private array() {}
  }
}
