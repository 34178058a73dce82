package com.dorrivan.ufile;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int popup_window_enter = 2130772012;

    public static int popup_window_exit = 2130772013;
  }

  public static final class color {
    private color() {}

    public static int black = 2131034145;

    public static int button_title = 2131034158;

    public static int button_value = 2131034159;

    public static int context_title_hint = 2131034178;

    public static int custom_numeric_keyboard = 2131034179;

    public static int dialog_button = 2131034226;

    public static int dialog_hint = 2131034227;

    public static int dialog_title = 2131034228;

    public static int edit_bg = 2131034233;

    public static int edit_bg_stroke = 2131034234;

    public static int edit_text = 2131034235;

    public static int gray = 2131034240;

    public static int purple_200 = 2131034909;

    public static int purple_500 = 2131034910;

    public static int purple_700 = 2131034911;

    public static int select_text = 2131034918;

    public static int teal_200 = 2131034925;

    public static int teal_700 = 2131034926;

    public static int transparent = 2131034929;

    public static int white = 2131034930;
  }

  public static final class dimen {
    private dimen() {}

    public static int custom_numeric_keyboard = 2131099743;

    public static int dialog_button = 2131099793;

    public static int dialog_hint = 2131099794;

    public static int dialog_title = 2131099795;

    public static int ed_hint = 2131099798;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg_dialog = 2131165305;

    public static int bg_edit = 2131165306;

    public static int bg_keyboardview = 2131165307;

    public static int dialog_cancel_s = 2131165345;

    public static int dialog_confirm_s = 2131165346;

    public static int et_cursor_bg = 2131165347;

    public static int et_select_handle_bg = 2131165348;

    public static int filter_bar_line_bg_bottom = 2131165349;

    public static int floating_media_play_rate = 2131165350;

    public static int floating_media_progress = 2131165351;

    public static int floating_media_progress_thumb = 2131165352;

    public static int floating_media_vertical_progress = 2131165353;

    public static int floating_media_volume_bg = 2131165354;

    public static int ic_about_bg = 2131165357;

    public static int ic_cloud = 2131165369;

    public static int ic_cloud_cancel = 2131165370;

    public static int ic_cloud_no = 2131165371;

    public static int ic_cloud_yes = 2131165372;

    public static int ic_device_layout_bg_s = 2131165373;

    public static int ic_layout_line_bg_left = 2131165375;

    public static int ic_layout_line_bg_right = 2131165376;

    public static int ic_layout_line_bg_top = 2131165377;

    public static int ic_qr_bg = 2131165389;

    public static int ic_share_add_no = 2131165391;

    public static int ic_share_add_yes = 2131165392;

    public static int ic_share_close = 2131165393;

    public static int ic_share_del = 2131165394;

    public static int ic_share_points = 2131165395;

    public static int ic_share_rb_no = 2131165396;

    public static int ic_share_rb_yes = 2131165397;

    public static int ic_wb_close = 2131165398;

    public static int item_cloud_import_bg = 2131165400;

    public static int item_cloud_selected = 2131165401;

    public static int item_dialog_cancel = 2131165402;

    public static int item_dialog_confirm = 2131165403;

    public static int item_dialog_input_bg = 2131165404;

    public static int item_dialog_progress = 2131165405;

    public static int item_gdrive_button_bg = 2131165406;

    public static int item_gdrive_button_text = 2131165407;

    public static int item_gfile_selected = 2131165408;

    public static int item_lfile_selected = 2131165409;

    public static int item_order_press_bg = 2131165410;

    public static int item_orderby_group = 2131165411;

    public static int item_orderby_name = 2131165412;

    public static int item_orderby_size = 2131165413;

    public static int item_orderby_text = 2131165414;

    public static int item_orderby_time = 2131165415;

    public static int item_orderby_type = 2131165416;

    public static int item_oss_import_bg = 2131165417;

    public static int item_oss_input_bg = 2131165418;

    public static int item_oss_search_bg = 2131165419;

    public static int item_pressed_bg = 2131165420;

    public static int item_selected_bg = 2131165421;

    public static int item_view_mode_bg = 2131165422;

    public static int item_web_bg = 2131165423;

    public static int lock_number_keyboard_s = 2131165424;

    public static int main_card_bg = 2131165436;

    public static int menu_bar_line_bg_top = 2131165447;

    public static int password_visible_invisible = 2131165499;

    public static int preview_option_button_bg = 2131165500;

    public static int preview_option_text_bg = 2131165501;

    public static int shape_progress_bar = 2131165502;

    public static int share_blue_border = 2131165503;

    public static int share_input_bg = 2131165504;

    public static int share_oss_item_s1 = 2131165505;

    public static int share_oss_item_s2 = 2131165506;

    public static int share_pre_while_base_bg = 2131165507;

    public static int share_rb_no = 2131165508;

    public static int share_rb_s = 2131165509;

    public static int share_rb_yes = 2131165510;

    public static int tab_cloud_selected = 2131165511;

    public static int test_device_focus = 2131165512;
  }

  public static final class id {
    private id() {}

    public static int act_main = 2131230769;

    public static int all = 2131230795;

    public static int apk = 2131230799;

    public static int audio = 2131230803;

    public static int audio_ic = 2131230804;

    public static int audio_title = 2131230805;

    public static int bigqr = 2131230814;

    public static int bt_share = 2131230823;

    public static int btn_cancel = 2131230824;

    public static int btn_ok = 2131230825;

    public static int button_cancel = 2131230827;

    public static int button_ok = 2131230828;

    public static int close = 2131230846;

    public static int content = 2131230853;

    public static int control_bg = 2131230856;

    public static int control_bottom_bar = 2131230857;

    public static int current_time = 2131230862;

    public static int cursor = 2131230863;

    public static int download_button = 2131230886;

    public static int et_account_name = 2131230914;

    public static int et_account_pwd = 2131230915;

    public static int et_password = 2131230916;

    public static int excel = 2131230917;

    public static int forward_5s = 2131230935;

    public static int fullscreen = 2131230937;

    public static int icon = 2131230954;

    public static int import_button = 2131230961;

    public static int input_box = 2131230964;

    public static int item_bg = 2131230969;

    public static int item_check = 2131230970;

    public static int item_create_time = 2131230971;

    public static int item_delete = 2131230972;

    public static int item_download = 2131230973;

    public static int item_icon = 2131230974;

    public static int item_isvideo = 2131230975;

    public static int item_modify_time = 2131230976;

    public static int item_qrcode = 2131230977;

    public static int item_root = 2131230978;

    public static int item_share_time = 2131230979;

    public static int item_size = 2131230980;

    public static int item_status = 2131230981;

    public static int item_text = 2131230982;

    public static int item_type = 2131230984;

    public static int iv_qr = 2131230985;

    public static int iv_ver_nfc = 2131230986;

    public static int key = 2131230989;

    public static int key_0 = 2131230990;

    public static int key_1 = 2131230991;

    public static int key_2 = 2131230992;

    public static int key_3 = 2131230993;

    public static int key_4 = 2131230994;

    public static int key_5 = 2131230995;

    public static int key_6 = 2131230996;

    public static int key_7 = 2131230997;

    public static int key_8 = 2131230998;

    public static int key_9 = 2131230999;

    public static int key_del = 2131231000;

    public static int key_ok = 2131231001;

    public static int layout_bottom = 2131231004;

    public static int layout_card_device = 2131231005;

    public static int layout_card_device_usb = 2131231006;

    public static int layout_devices = 2131231007;

    public static int layout_files = 2131231008;

    public static int layout_group = 2131231009;

    public static int layout_left = 2131231011;

    public static int layout_right = 2131231012;

    public static int layout_top = 2131231013;

    public static int list_devices = 2131231022;

    public static int list_file = 2131231023;

    public static int list_files = 2131231024;

    public static int list_path = 2131231026;

    public static int ll_action_container = 2131231027;

    public static int login = 2131231028;

    public static int logout = 2131231029;

    public static int mainlayout = 2131231031;

    public static int menu_back = 2131231057;

    public static int menu_cancel = 2131231058;

    public static int menu_confirm = 2131231059;

    public static int menu_copy = 2131231060;

    public static int menu_cut = 2131231061;

    public static int menu_delete = 2131231062;

    public static int menu_newfolder = 2131231063;

    public static int menu_paste = 2131231064;

    public static int menu_rename = 2131231065;

    public static int menu_selectall = 2131231066;

    public static int menu_share = 2131231067;

    public static int menu_status = 2131231068;

    public static int message = 2131231069;

    public static int name = 2131231103;

    public static int option_bar = 2131231134;

    public static int order = 2131231135;

    public static int order_by = 2131231136;

    public static int order_by_modify_time = 2131231137;

    public static int order_by_name = 2131231138;

    public static int order_by_size = 2131231139;

    public static int order_by_type = 2131231140;

    public static int pdf = 2131231152;

    public static int photo = 2131231155;

    public static int play_pause_button = 2131231158;

    public static int playback_speed = 2131231159;

    public static int po_ai_analysis = 2131231161;

    public static int po_ai_analysis_text = 2131231162;

    public static int po_ai_library = 2131231163;

    public static int po_ai_library_text = 2131231164;

    public static int po_insert_um = 2131231165;

    public static int po_insert_um_text = 2131231166;

    public static int po_online_pv = 2131231167;

    public static int po_set_as_um_bg = 2131231168;

    public static int po_set_as_um_bg_text = 2131231169;

    public static int po_set_as_wp = 2131231170;

    public static int po_set_as_wp_text = 2131231171;

    public static int ppt = 2131231174;

    public static int pre_option = 2131231175;

    public static int preview = 2131231177;

    public static int progress_bar = 2131231179;

    public static int pv_detail = 2131231182;

    public static int pv_duration = 2131231183;

    public static int pv_image = 2131231184;

    public static int pv_modify_time = 2131231185;

    public static int pv_resolution = 2131231186;

    public static int pv_size = 2131231187;

    public static int pv_title = 2131231188;

    public static int pv_type = 2131231189;

    public static int pv_video = 2131231190;

    public static int rar = 2131231193;

    public static int ratio_n5 = 2131231195;

    public static int ratio_p1 = 2131231196;

    public static int ratio_p12 = 2131231197;

    public static int ratio_p15 = 2131231198;

    public static int ratio_p20 = 2131231199;

    public static int ratio_popup = 2131231200;

    public static int rb_3 = 2131231201;

    public static int rb_7 = 2131231202;

    public static int refresh = 2131231204;

    public static int rewind_5s = 2131231210;

    public static int rg_share_time = 2131231211;

    public static int righttoplayout = 2131231216;

    public static int search_box = 2131231231;

    public static int search_button = 2131231232;

    public static int split = 2131231257;

    public static int storage_icon = 2131231274;

    public static int swipe_layout = 2131231283;

    public static int text = 2131231298;

    public static int texture_view = 2131231316;

    public static int topbar = 2131231324;

    public static int toplayout = 2131231325;

    public static int total_time = 2131231326;

    public static int tv_back = 2131231339;

    public static int tv_cancel = 2131231340;

    public static int tv_code = 2131231341;

    public static int tv_confirm = 2131231342;

    public static int tv_copy = 2131231343;

    public static int tv_cut = 2131231344;

    public static int tv_delete = 2131231345;

    public static int tv_file_name = 2131231346;

    public static int tv_file_size = 2131231347;

    public static int tv_filename = 2131231348;

    public static int tv_hint = 2131231349;

    public static int tv_home_title = 2131231350;

    public static int tv_limit = 2131231351;

    public static int tv_name = 2131231352;

    public static int tv_net_err = 2131231353;

    public static int tv_newfolder = 2131231354;

    public static int tv_orderby_name = 2131231356;

    public static int tv_orderby_size = 2131231357;

    public static int tv_orderby_time = 2131231358;

    public static int tv_orderby_type = 2131231359;

    public static int tv_paste = 2131231360;

    public static int tv_progress = 2131231361;

    public static int tv_rename = 2131231362;

    public static int tv_selectall = 2131231363;

    public static int tv_set_pas = 2131231364;

    public static int tv_share = 2131231365;

    public static int tv_share_code_title = 2131231366;

    public static int tv_share_title = 2131231367;

    public static int tv_task_title = 2131231368;

    public static int tv_title = 2131231370;

    public static int tv_url = 2131231371;

    public static int tv_ver_other = 2131231372;

    public static int upload = 2131231389;

    public static int usb_switch = 2131231390;

    public static int username = 2131231392;

    public static int video = 2131231398;

    public static int view_type = 2131231404;

    public static int volume = 2131231407;

    public static int volume_control = 2131231408;

    public static int volume_popup = 2131231409;

    public static int webview = 2131231411;

    public static int word = 2131231416;

    public static int writing = 2131231419;
  }

  public static final class layout {
    private layout() {}

    public static int act_main = 2131427356;

    public static int act_picker = 2131427357;

    public static int act_share = 2131427358;

    public static int dialog_authentication_lock_password = 2131427383;

    public static int dialog_base_progress = 2131427384;

    public static int dialog_bigqr = 2131427385;

    public static int dialog_cloud_import = 2131427386;

    public static int dialog_confirm = 2131427387;

    public static int dialog_input = 2131427388;

    public static int dialog_progress = 2131427389;

    public static int dialog_resource_login = 2131427390;

    public static int dialog_share_import = 2131427391;

    public static int dialog_share_pre = 2131427392;

    public static int dialog_share_result = 2131427393;

    public static int filter_bar = 2131427396;

    public static int filter_bar_picker = 2131427397;

    public static int floating_player_view = 2131427398;

    public static int item_card_cloud = 2131427402;

    public static int item_card_device = 2131427403;

    public static int item_card_device_usb = 2131427404;

    public static int item_card_gdrive = 2131427405;

    public static int item_card_knowledge = 2131427406;

    public static int item_card_local_g = 2131427407;

    public static int item_card_local_l = 2131427408;

    public static int item_card_onedrive = 2131427409;

    public static int item_card_share = 2131427410;

    public static int item_card_yandex = 2131427411;

    public static int item_cloud_import_device = 2131427412;

    public static int item_share = 2131427413;

    public static int item_sub_path = 2131427414;

    public static int layout_card_devices = 2131427415;

    public static int layout_card_devices_usb = 2131427416;

    public static int layout_web = 2131427417;

    public static int menu_bar = 2131427437;

    public static int menu_bar_picker = 2131427438;

    public static int popup_order_by = 2131427489;

    public static int progress_dialog = 2131427490;

    public static int tab_aiknowledge = 2131427496;

    public static int tab_cloud = 2131427497;

    public static int tab_gdrive = 2131427498;

    public static int tab_local = 2131427499;

    public static int tab_onedrive = 2131427500;

    public static int tab_resource = 2131427501;

    public static int tab_share = 2131427502;

    public static int tab_yandex = 2131427503;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int bing157 = 2131558400;

    public static int floating_media_audio_bg = 2131558401;

    public static int floating_media_forward = 2131558402;

    public static int floating_media_mute = 2131558403;

    public static int floating_media_pause = 2131558404;

    public static int floating_media_play = 2131558405;

    public static int floating_media_rewind = 2131558406;

    public static int floating_media_volume = 2131558407;

    public static int ic_account = 2131558408;

    public static int ic_account_pas = 2131558409;

    public static int ic_ai_library = 2131558410;

    public static int ic_cloud_download = 2131558411;

    public static int ic_cloud_import_list = 2131558412;

    public static int ic_cloud_login = 2131558413;

    public static int ic_cloud_logout = 2131558414;

    public static int ic_file_3d = 2131558415;

    public static int ic_file_apk = 2131558416;

    public static int ic_file_compact = 2131558417;

    public static int ic_file_course = 2131558418;

    public static int ic_file_dir = 2131558419;

    public static int ic_file_excel = 2131558420;

    public static int ic_file_image = 2131558421;

    public static int ic_file_music = 2131558422;

    public static int ic_file_pdf = 2131558423;

    public static int ic_file_ppt = 2131558424;

    public static int ic_file_text = 2131558425;

    public static int ic_file_umind = 2131558426;

    public static int ic_file_unknow = 2131558427;

    public static int ic_file_video = 2131558428;

    public static int ic_file_word = 2131558429;

    public static int ic_filter_all = 2131558430;

    public static int ic_filter_apk = 2131558431;

    public static int ic_filter_audio = 2131558432;

    public static int ic_filter_close = 2131558433;

    public static int ic_filter_excel = 2131558434;

    public static int ic_filter_icon = 2131558435;

    public static int ic_filter_pdf = 2131558436;

    public static int ic_filter_photo = 2131558437;

    public static int ic_filter_ppt = 2131558438;

    public static int ic_filter_rar = 2131558439;

    public static int ic_filter_split = 2131558440;

    public static int ic_filter_video = 2131558441;

    public static int ic_filter_word = 2131558442;

    public static int ic_filter_writing = 2131558443;

    public static int ic_item_checked = 2131558444;

    public static int ic_item_uncheck = 2131558445;

    public static int ic_keyboard_del = 2131558446;

    public static int ic_keyboard_ok = 2131558447;

    public static int ic_launcher = 2131558448;

    public static int ic_menu_back = 2131558449;

    public static int ic_menu_copy = 2131558450;

    public static int ic_menu_cut = 2131558451;

    public static int ic_menu_delete = 2131558452;

    public static int ic_menu_newfold = 2131558453;

    public static int ic_menu_paste = 2131558454;

    public static int ic_menu_rename = 2131558455;

    public static int ic_menu_selectall = 2131558456;

    public static int ic_menu_share = 2131558457;

    public static int ic_order_by = 2131558458;

    public static int ic_order_decrease = 2131558459;

    public static int ic_order_increase = 2131558460;

    public static int ic_order_name_no = 2131558461;

    public static int ic_order_name_yes = 2131558462;

    public static int ic_order_size_no = 2131558463;

    public static int ic_order_size_yes = 2131558464;

    public static int ic_order_time_no = 2131558465;

    public static int ic_order_time_yes = 2131558466;

    public static int ic_order_type_no = 2131558467;

    public static int ic_order_type_yes = 2131558468;

    public static int ic_oss_item_qrcode = 2131558469;

    public static int ic_oss_neterr = 2131558470;

    public static int ic_oss_search = 2131558471;

    public static int ic_password = 2131558472;

    public static int ic_picker_cancel = 2131558473;

    public static int ic_picker_confirm = 2131558474;

    public static int ic_progress_cancel = 2131558475;

    public static int ic_pswd_invisible = 2131558476;

    public static int ic_pswd_visible = 2131558477;

    public static int ic_refresh = 2131558478;

    public static int ic_search = 2131558479;

    public static int ic_share_qrcode = 2131558480;

    public static int ic_storage_cloud = 2131558481;

    public static int ic_storage_gdrive = 2131558482;

    public static int ic_storage_local = 2131558483;

    public static int ic_storage_onedrive = 2131558484;

    public static int ic_storage_quick_share = 2131558485;

    public static int ic_storage_resource = 2131558486;

    public static int ic_storage_usb = 2131558487;

    public static int ic_ver_nfc = 2131558488;

    public static int ic_view_grid = 2131558489;

    public static int ic_view_list = 2131558490;

    public static int ic_yandex_disk = 2131558491;

    public static int po_ai_analysis = 2131558492;

    public static int po_ai_library = 2131558493;

    public static int po_insert_to_um = 2131558494;

    public static int po_set_um_bg = 2131558495;

    public static int po_set_wp = 2131558496;

    public static int privilege_cl = 2131558497;

    public static int privilege_gd = 2131558498;

    public static int privilege_od = 2131558499;

    public static int privilege_qs = 2131558500;

    public static int privilege_uc = 2131558501;

    public static int privilege_um = 2131558502;

    public static int privilege_ur = 2131558503;

    public static int privilege_uresource = 2131558504;

    public static int videoplay = 2131558505;
  }

  public static final class raw {
    private raw() {}

    public static int auth_config_single_account = 2131689472;
  }

  public static final class string {
    private string() {}

    public static int Sharing = 2131755009;

    public static int app_name = 2131755041;

    public static int back = 2131755043;

    public static int cancel = 2131755064;

    public static int cloud_delete_failed = 2131755069;

    public static int cloud_delete_success = 2131755070;

    public static int cloud_download_failed = 2131755071;

    public static int cloud_download_success = 2131755072;

    public static int cloud_file_status_delete_failed = 2131755073;

    public static int cloud_file_status_deleted = 2131755074;

    public static int cloud_file_status_deleting = 2131755075;

    public static int cloud_file_status_down_failed = 2131755076;

    public static int cloud_file_status_downloaded = 2131755077;

    public static int cloud_file_status_downloading = 2131755078;

    public static int cloud_file_status_import = 2131755079;

    public static int cloud_file_status_normal = 2131755080;

    public static int cloud_file_status_upload_failed = 2131755081;

    public static int cloud_file_status_uploaded = 2131755082;

    public static int cloud_file_status_uploading = 2131755083;

    public static int cloud_login_as = 2131755084;

    public static int cloud_login_failed = 2131755085;

    public static int cloud_login_first = 2131755086;

    public static int cloud_login_success = 2131755087;

    public static int cloud_logout_failed = 2131755088;

    public static int cloud_logout_form_browser_tip = 2131755089;

    public static int cloud_logout_form_devices_cancel = 2131755090;

    public static int cloud_logout_form_devices_failed_gdrive = 2131755091;

    public static int cloud_logout_form_devices_message = 2131755092;

    public static int cloud_logout_form_devices_ok = 2131755093;

    public static int cloud_logout_form_devices_tip = 2131755094;

    public static int cloud_logout_success = 2131755095;

    public static int cloud_open_file = 2131755096;

    public static int cloud_open_file_failed = 2131755097;

    public static int cloud_query_list_failed = 2131755098;

    public static int cloud_upload = 2131755099;

    public static int cloud_upload_failed = 2131755100;

    public static int cloud_upload_file = 2131755101;

    public static int cloud_upload_success = 2131755102;

    public static int cloud_user_cancel_login = 2131755103;

    public static int confirm = 2131755122;

    public static int copy = 2131755123;

    public static int copy_to_curr = 2131755124;

    public static int create_folder_failed = 2131755126;

    public static int create_folder_success = 2131755127;

    public static int cshow_hint_input_new_name = 2131755128;

    public static int cshow_input_new_folder = 2131755129;

    public static int cshow_msg_delete_confirm = 2131755130;

    public static int cshow_msg_stop_download = 2131755131;

    public static int cshow_msg_stop_upload = 2131755132;

    public static int cshow_msg_upload = 2131755133;

    public static int cshow_progress_status = 2131755134;

    public static int cshow_title_new_folder = 2131755135;

    public static int cshow_title_rename = 2131755136;

    public static int cshow_title_tip = 2131755137;

    public static int cut = 2131755139;

    public static int delete = 2131755140;

    public static int delete_curr = 2131755141;

    public static int file_not_exist = 2131755159;

    public static int item_card_storage_name = 2131755168;

    public static int local_find_done = 2131755170;

    public static int local_finding = 2131755171;

    public static int lock_cancel = 2131755172;

    public static int lock_ok = 2131755173;

    public static int lock_password_invaild = 2131755174;

    public static int lock_password_valid = 2131755175;

    public static int lock_set_password = 2131755176;

    public static int lock_set_password_input = 2131755177;

    public static int move_to_curr = 2131755216;

    public static int new_folder = 2131755280;

    public static int no_application_handle = 2131755283;

    public static int option_completed = 2131755285;

    public static int paste = 2131755287;

    public static int picker_menu_exceed_error = 2131755292;

    public static int picker_menu_multiple = 2131755293;

    public static int picker_menu_single = 2131755294;

    public static int popup_order_by_name = 2131755295;

    public static int popup_order_by_size = 2131755296;

    public static int popup_order_by_time = 2131755297;

    public static int popup_order_by_type = 2131755298;

    public static int pre_ado_damage = 2131755299;

    public static int pre_directory = 2131755300;

    public static int pre_duration = 2131755301;

    public static int pre_files = 2131755302;

    public static int pre_img_damage = 2131755303;

    public static int pre_modify_time = 2131755304;

    public static int pre_resolution = 2131755305;

    public static int pre_results = 2131755306;

    public static int pre_size = 2131755307;

    public static int pre_type = 2131755308;

    public static int pre_vdo_damage = 2131755309;

    public static int press_again_to_exit = 2131755310;

    public static int received_file = 2131755315;

    public static int rename = 2131755316;

    public static int rename_failed = 2131755317;

    public static int rename_success = 2131755318;

    public static int search = 2131755319;

    public static int select_all = 2131755324;

    public static int share = 2131755325;

    public static int share_3_days = 2131755326;

    public static int share_7_days = 2131755327;

    public static int share_check_net_tip = 2131755328;

    public static int share_code = 2131755329;

    public static int share_code_error_tip = 2131755330;

    public static int share_code_input_tip = 2131755331;

    public static int share_copy_ok_tip = 2131755332;

    public static int share_failed = 2131755333;

    public static int share_file_name = 2131755334;

    public static int share_file_not_exist = 2131755335;

    public static int share_file_share = 2131755336;

    public static int share_file_size = 2131755337;

    public static int share_import = 2131755338;

    public static int share_import_hint = 2131755339;

    public static int share_limit = 2131755340;

    public static int share_net_err = 2131755341;

    public static int share_time = 2131755342;

    public static int share_upload_failed = 2131755343;

    public static int storage_permission_fail = 2131755381;

    public static int storage_permission_success = 2131755382;

    public static int user_cancel_tip = 2131755384;

    public static int write_settings_permission_fail = 2131755390;

    public static int write_settings_permission_success = 2131755391;
  }

  public static final class style {
    private style() {}

    public static int CustomNumericKeyboard = 2131820836;

    public static int DialogButton = 2131820837;

    public static int DialogHint = 2131820838;

    public static int DialogKeyBoard = 2131820839;

    public static int DialogTitle = 2131820840;

    public static int EditStyle = 2131820841;

    public static int FloatingDialog = 2131820843;

    public static int PopupWindowAnimation = 2131820878;

    public static int SplashScreen = 2131820958;

    public static int Theme_App982 = 2131821084;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 2131951616;

    public static int nsc = 2131951618;
  }
}
