package com.dalrovex.messagebackup;

public final class R {

    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static int error = 2130837666;
        public static int status = 2130837898;
    }

    public static final class color {
        private color() {
        }

        public static int accent = 2130968600;
        public static int accent_dark = 2130968601;
        public static int adaptive_icon_background = 2130968604;
        public static int backupbuttonselector = 2130968609;
        public static int bubble = 2130968616;
        public static int bubble_dark = 2130968617;
        public static int bubble_text = 2130968618;
        public static int envelope_dark = 2130968640;
        public static int envelope_grey = 2130968641;
        public static int envelope_light = 2130968642;
        public static int navigation_bar_dark = 2130968661;
        public static int navigation_bar_light = 2130968662;
        public static int primary = 2130968666;
        public static int primary_dark = 2130968667;
        public static int primary_text = 2130968672;
        public static int secondary_text = 2130968679;
        public static int syncing = 2130968690;
        public static int tertiary_text = 2130968691;
        public static int text_primary = 2130968692;
        public static int text_secondary = 2130968693;
        public static int text_tertiary = 2130968694;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int allowrestrictedsettings = 2131099735;
        public static int allowrestrictedsettingssamsung = 2131099736;
        public static int androidmessageconnected = 2131099737;
        public static int androidmessageformacconnected = 2131099738;
        public static int androidmessageformacwaiting = 2131099739;
        public static int androidmessagewaiting = 2131099740;
        public static int backupandroidwhatsapp1015x = 2131099741;
        public static int backupandroidwhatsapp1115x = 2131099742;
        public static int backupandroidwhatsapp115x = 2131099743;
        public static int backupandroidwhatsapp1215x = 2131099744;
        public static int backupandroidwhatsapp1315x = 2131099745;
        public static int backupandroidwhatsapp215x = 2131099746;
        public static int backupandroidwhatsapp315x = 2131099747;
        public static int backupandroidwhatsapp415x = 2131099748;
        public static int backupandroidwhatsapp515x = 2131099749;
        public static int backupandroidwhatsapp615x = 2131099750;
        public static int backupandroidwhatsapp715x = 2131099751;
        public static int backupandroidwhatsapp815x = 2131099752;
        public static int backupandroidwhatsapp915x = 2131099753;
        public static int backupbuttonstyle = 2131099754;
        public static int backupbuttonstyleleft = 2131099755;
        public static int backupbuttonstyleleftselected = 2131099756;
        public static int backupbuttonstyleright = 2131099757;
        public static int backupbuttonstylerightselected = 2131099758;
        public static int bg_overlay = 2131099759;
        public static int conversation_contact = 2131099787;
        public static int edittextstyle = 2131099788;
        public static int edt_bg_normal = 2131099789;
        public static int edt_bg_selected = 2131099790;
        public static int edt_bg_selector = 2131099791;
        public static int ic_apple = 2131099794;
        public static int ic_arrow_left_short = 2131099796;
        public static int ic_broadcast = 2131099797;
        public static int ic_calendar4_week_1 = 2131099798;
        public static int ic_calendar4_week_2 = 2131099799;
        public static int ic_chat_dots = 2131099800;
        public static int ic_download = 2131099801;
        public static int ic_exclamation_circle = 2131099802;
        public static int ic_key = 2131099803;
        public static int ic_launcher_background = 2131099804;
        public static int ic_launcher_foreground = 2131099805;
        public static int ic_link_45deg = 2131099806;
        public static int ic_question_circle = 2131099807;
        public static int ic_sms_backup = 2131099808;
        public static int ic_usb_symbol = 2131099809;
        public static int ic_whatsapp = 2131099810;
        public static int ic_whatsapp_2 = 2131099811;
        public static int ic_wifi = 2131099812;
        public static int ic_wifi_off = 2131099813;
        public static int ic_windows = 2131099814;
        public static int ic_wrench = 2131099815;
        public static int mainsteps = 2131099816;
        public static int rounded_rectangle_16dp = 2131099830;
        public static int rounded_rectangle_16dp_2 = 2131099831;
        public static int rounded_rectangle_24dp = 2131099832;
        public static int setcontactpermissionstep1 = 2131099833;
        public static int setcontactpermissionstep1samsung = 2131099834;
        public static int setcontactpermissionstep2 = 2131099835;
        public static int setcontactpermissionstep2samsung = 2131099836;
        public static int setcontactpermissionstep3 = 2131099837;
        public static int setcontactpermissionstep3samsung = 2131099838;
        public static int setdefaultsmsappstep1samsung = 2131099839;
        public static int setdefaultsmsappstep2samsung = 2131099840;
        public static int setpermissionstep1 = 2131099841;
        public static int setpermissionstep1samsung = 2131099842;
        public static int setsmspermissionstep1 = 2131099843;
        public static int setsmspermissionstep1samsung = 2131099844;
        public static int setsmspermissionstep2 = 2131099845;
        public static int setsmspermissionstep2samsung = 2131099846;
    }

    public static final class id {
        private id() {
        }

        public static int fl_shadow_container = 2131165286;
        public static int id_contactlist_linearlayout_home = 2131165299;
        public static int id_conversation_button_backuping = 2131165300;
        public static int id_conversation_button_startbackup = 2131165301;
        public static int id_conversation_checkbox = 2131165302;
        public static int id_conversation_checkbox_mms = 2131165303;
        public static int id_conversation_checkbox_selectall = 2131165304;
        public static int id_conversation_contactname = 2131165305;
        public static int id_conversation_date = 2131165306;
        public static int id_conversation_edittext_search = 2131165307;
        public static int id_conversation_icon = 2131165308;
        public static int id_conversation_linearlayout_log = 2131165309;
        public static int id_conversation_linearlayout_sendlog = 2131165310;
        public static int id_conversation_progress_contactlist = 2131165311;
        public static int id_conversation_progress_showcontactlist_calc = 2131165312;
        public static int id_conversation_recyclerview_contactlist = 2131165313;
        public static int id_conversation_relativelayout_backuping = 2131165314;
        public static int id_conversation_relativelayout_showcontactlist_calc = 2131165315;
        public static int id_conversation_snippet = 2131165316;
        public static int id_conversation_textview_mms = 2131165317;
        public static int id_conversation_textview_note = 2131165318;
        public static int id_conversation_textview_status = 2131165319;
        public static int id_conversation_toolbar_bottom = 2131165320;
        public static int id_conversation_toolbar_top = 2131165321;
        public static int id_linearlayout_wifi = 2131165322;
        public static int id_main_cardview_guide_imageslider = 2131165323;
        public static int id_main_cardview_stepsimageslider = 2131165324;
        public static int id_main_image_connection1 = 2131165325;
        public static int id_main_image_connection2 = 2131165326;
        public static int id_main_image_connection3 = 2131165327;
        public static int id_main_image_title = 2131165328;
        public static int id_main_imageview_backupsmstopc = 2131165329;
        public static int id_main_imageview_backupwhatsapptopc = 2131165330;
        public static int id_main_imageview_tool = 2131165331;
        public static int id_main_linearlayout_backupsmstopc = 2131165332;
        public static int id_main_linearlayout_backupwhatsapptopc = 2131165333;
        public static int id_main_linearlayout_connection1 = 2131165334;
        public static int id_main_linearlayout_connection2 = 2131165335;
        public static int id_main_linearlayout_connection3 = 2131165336;
        public static int id_main_linearlayout_formakewidth2 = 2131165337;
        public static int id_main_linearlayout_guide = 2131165338;
        public static int id_main_linearlayout_guide_title = 2131165339;
        public static int id_main_linearlayout_howtoconnect = 2131165340;
        public static int id_main_linearlayout_steps = 2131165341;
        public static int id_main_linearlayout_stepstitle = 2131165342;
        public static int id_main_linearlayout_title = 2131165343;
        public static int id_main_linearlayout_tool = 2131165344;
        public static int id_main_radiobutton_mac = 2131165345;
        public static int id_main_radiobutton_windows = 2131165346;
        public static int id_main_sliderview_guide_imageslider = 2131165347;
        public static int id_main_sliderview_stepsimageslider = 2131165348;
        public static int id_main_text_connection1 = 2131165349;
        public static int id_main_text_connection2 = 2131165350;
        public static int id_main_text_connection3 = 2131165351;
        public static int id_main_textview_backupsmstopc = 2131165352;
        public static int id_main_textview_backupwhatsapptopc = 2131165353;
        public static int id_main_textview_formakewidth2 = 2131165354;
        public static int id_main_textview_guidenote = 2131165355;
        public static int id_main_textview_guidetitlecontent = 2131165356;
        public static int id_main_textview_howtoconnect = 2131165357;
        public static int id_main_textview_openappsettings = 2131165358;
        public static int id_main_textview_stepsnote = 2131165359;
        public static int id_main_textview_stepstitlecontent = 2131165360;
        public static int id_main_textview_tool = 2131165361;
        public static int id_privacy_policy = 2131165362;
        public static int id_progress_main = 2131165363;
        public static int id_scrollview = 2131165364;
        public static int id_status_app_nameversion = 2131165365;
        public static int id_status_link = 2131165366;
        public static int id_textview_connectioncode1 = 2131165367;
        public static int id_textview_connectioncode2 = 2131165368;
        public static int id_textview_connectioncode3 = 2131165369;
        public static int id_textview_ip1 = 2131165370;
        public static int id_textview_ip2 = 2131165371;
        public static int id_textview_ip3 = 2131165372;
        public static int id_textview_note = 2131165373;
        public static int id_textview_statusvalue = 2131165374;
        public static int id_textview_watypelist = 2131165375;
        public static int id_watype_contactname = 2131165376;
        public static int id_watype_date = 2131165377;
        public static int id_watype_radiobox = 2131165378;
        public static int id_watype_snippet = 2131165379;
        public static int id_watypelist_button_backuping = 2131165380;
        public static int id_watypelist_button_startbackup = 2131165381;
        public static int id_watypelist_cardview_key = 2131165382;
        public static int id_watypelist_cardview_key2 = 2131165383;
        public static int id_watypelist_cardview_watypelist = 2131165384;
        public static int id_watypelist_checkbox_mms = 2131165385;
        public static int id_watypelist_edittext_key = 2131165386;
        public static int id_watypelist_edittext_key2 = 2131165387;
        public static int id_watypelist_linearlayout_get64digitkey = 2131165388;
        public static int id_watypelist_linearlayout_get64digitkey2 = 2131165389;
        public static int id_watypelist_linearlayout_home = 2131165390;
        public static int id_watypelist_linearlayout_key = 2131165391;
        public static int id_watypelist_linearlayout_key2 = 2131165392;
        public static int id_watypelist_linearlayout_newbackup = 2131165393;
        public static int id_watypelist_linearlayout_watypelist = 2131165394;
        public static int id_watypelist_progress_showwatypelist_calc = 2131165395;
        public static int id_watypelist_progress_watypelist = 2131165396;
        public static int id_watypelist_recyclerview_watypelist = 2131165397;
        public static int id_watypelist_relativelayout_backuping = 2131165398;
        public static int id_watypelist_relativelayout_beforebackup = 2131165399;
        public static int id_watypelist_relativelayout_readfiles_calc = 2131165400;
        public static int id_watypelist_textview_get64digitkey = 2131165401;
        public static int id_watypelist_textview_get64digitkey2 = 2131165402;
        public static int id_watypelist_textview_key = 2131165403;
        public static int id_watypelist_textview_key2 = 2131165404;
        public static int id_watypelist_textview_mms = 2131165405;
        public static int id_watypelist_textview_newbackup = 2131165406;
        public static int id_watypelist_textview_note = 2131165407;
        public static int id_watypelist_textview_pastekey = 2131165408;
        public static int id_watypelist_textview_pastekey2 = 2131165409;
        public static int id_watypelist_textview_pastekeystring = 2131165410;
        public static int id_watypelist_textview_pastekeystring2 = 2131165411;
        public static int id_watypelist_textview_refresh = 2131165412;
        public static int id_watypelist_textview_status = 2131165413;
        public static int id_watypelist_toolbar_bottom = 2131165414;
        public static int id_watypenone_button_checkwhatsappbackup = 2131165415;
        public static int id_watypenone_cardview_imageslider = 2131165416;
        public static int id_watypenone_linearlayout_content = 2131165417;
        public static int id_watypenone_linearlayout_guide = 2131165418;
        public static int id_watypenone_linearlayout_home = 2131165419;
        public static int id_watypenone_linearlayout_password = 2131165420;
        public static int id_watypenone_linearlayout_top = 2131165421;
        public static int id_watypenone_radiobutton_64digitkey_lost = 2131165422;
        public static int id_watypenone_radiobutton_64digitkey_no = 2131165423;
        public static int id_watypenone_radiobutton_64digitkey_yes = 2131165424;
        public static int id_watypenone_radiobutton_password_lost = 2131165425;
        public static int id_watypenone_radiobutton_password_no = 2131165426;
        public static int id_watypenone_radiobutton_password_yes = 2131165427;
        public static int id_watypenone_radiogroup_64digitkey = 2131165428;
        public static int id_watypenone_radiogroup_password = 2131165429;
        public static int id_watypenone_sliderview_imageslider = 2131165430;
        public static int id_watypenone_textview_64digitkey = 2131165431;
        public static int id_watypenone_textview_content = 2131165432;
        public static int id_watypenone_textview_note = 2131165433;
        public static int id_watypenone_textview_password = 2131165434;
        public static int iv_auto_image_slider = 2131165441;
        public static int iv_gif_container = 2131165442;
        public static int sync_icon = 2131165509;
        public static int tv_auto_image_slider = 2131165530;
    }

    public static final class layout {
        private layout() {
        }

        public static int contactlist = 2131361820;
        public static int conversation_list_item = 2131361821;
        public static int image_slider_layout_item = 2131361824;
        public static int main = 2131361825;
        public static int status = 2131361851;
        public static int watype_list_item = 2131361853;
        public static int watypelist = 2131361854;
        public static int watypenone = 2131361855;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131427328;
        public static int ic_launcher_round = 2131427329;
    }

    public static final class plurals {
        private plurals() {
        }

        public static int status_backup_done_details = 2131492864;
        public static int status_permission_problem_details = 2131492865;
    }

    public static final class string {
        private string() {
        }

        public static int apk_name = 2131558427;
        public static int app_description = 2131558428;
        public static int app_name = 2131558429;
        public static int backup_api_key = 2131558430;
        public static int error_no_connection = 2131558449;
        public static int error_sms_provider_not_writable = 2131558450;
        public static int error_wifi_only_no_connection = 2131558451;
        public static int notification_general_error = 2131558453;
        public static int notification_missing_permission = 2131558454;
        public static int permission_read_contacts = 2131558455;
        public static int permission_read_sms = 2131558456;
        public static int permission_unknown = 2131558457;
        public static int status_backup_64digitkeyinvalid = 2131558459;
        public static int status_backup_64digitkeyinvalidretry = 2131558460;
        public static int status_backup_details = 2131558461;
        public static int status_backup_done_details2 = 2131558462;
        public static int status_client_force_update = 2131558464;
        public static int status_client_notify_update = 2131558465;
        public static int status_client_updating = 2131558466;
        public static int status_done = 2131558467;
        public static int status_login_details = 2131558468;
        public static int status_mainactivity_changesmsapppermissionnotgranted = 2131558469;
        public static int status_mainactivity_commonpermissionnotgranted = 2131558470;
        public static int status_mainactivity_smspermissionnotgranted = 2131558471;
        public static int status_permission_problem = 2131558472;
        public static int status_unknown_error = 2131558473;
        public static int status_unknown_error_details = 2131558474;
        public static int status_updating_threads = 2131558475;
        public static int status_wifiutils_wifierror1 = 2131558476;
        public static int status_wifiutils_wifierror2 = 2131558477;
        public static int status_wifiutils_wifierror3 = 2131558478;
        public static int status_wifiutils_wifierror4 = 2131558479;
        public static int status_wifiutils_wifierror5 = 2131558480;
        public static int status_wifiutils_wifierror6 = 2131558481;
        public static int ui_button_label_backup_64digitkeyinvalid = 2131558483;
        public static int ui_button_label_backup_calc = 2131558484;
        public static int ui_button_label_backup_finish = 2131558485;
        public static int ui_button_label_backup_interrupted = 2131558486;
        public static int ui_button_label_backup_stop = 2131558487;
        public static int ui_button_label_backuping = 2131558488;
        public static int ui_button_label_changedefaultsmsapp = 2131558489;
        public static int ui_button_label_checkpermision = 2131558490;
        public static int ui_button_label_error = 2131558491;
        public static int ui_button_label_error_communicationlock = 2131558492;
        public static int ui_button_label_error_notifyupdate = 2131558493;
        public static int ui_button_label_gdrive_backup = 2131558494;
        public static int ui_button_label_missingpermission_common = 2131558495;
        public static int ui_button_label_missingpermission_contact = 2131558496;
        public static int ui_button_label_missingpermission_install = 2131558497;
        public static int ui_button_label_missingpermission_manageexternalstroage = 2131558498;
        public static int ui_button_label_missingpermission_sms = 2131558499;
        public static int ui_button_label_missingpermission_sms_2 = 2131558500;
        public static int ui_button_label_missingpermission_whatsappstorage = 2131558501;
        public static int ui_button_label_restoredefaultsmsappbeforeq = 2131558502;
        public static int ui_button_label_restoredefaultsmsappfromq = 2131558503;
        public static int ui_button_label_server_connect_backupsms = 2131558504;
        public static int ui_button_label_server_connect_backupwhatsapp = 2131558505;
        public static int ui_button_label_server_waiting = 2131558506;
        public static int ui_button_label_startbackup = 2131558507;
        public static int ui_button_label_startbackup_whatsapp = 2131558508;
        public static int ui_button_label_update = 2131558509;
        public static int ui_button_label_updating = 2131558510;
        public static int ui_button_label_wifierror = 2131558511;
        public static int ui_checkbox_sendmms = 2131558512;
        public static int ui_common_steps_with_index = 2131558513;
        public static int ui_contactlistactivity_setdefaultsmsapp = 2131558514;
        public static int ui_exception_1 = 2131558515;
        public static int ui_exception_2 = 2131558516;
        public static int ui_exception_3 = 2131558517;
        public static int ui_label_connectioncode_hotspot = 2131558518;
        public static int ui_label_connectioncode_usbtethering = 2131558519;
        public static int ui_label_connectioncode_wifi = 2131558520;
        public static int ui_label_gohome = 2131558521;
        public static int ui_label_keepscreenon = 2131558522;
        public static int ui_label_main_guidetitle_contact = 2131558523;
        public static int ui_label_main_guidetitle_setdefaultsmsapp = 2131558524;
        public static int ui_label_main_guidetitle_sms = 2131558525;
        public static int ui_label_main_stepsaccessallfiletitle = 2131558526;
        public static int ui_label_main_stepsmactitle = 2131558527;
        public static int ui_label_main_stepswindowstitle = 2131558528;
        public static int ui_label_privacy_policy = 2131558529;
        public static int ui_label_radiobutton_lost = 2131558530;
        public static int ui_label_radiobutton_no = 2131558531;
        public static int ui_label_radiobutton_yes = 2131558532;
        public static int ui_label_searchhint = 2131558533;
        public static int ui_label_selectall = 2131558534;
        public static int ui_label_sendmms = 2131558535;
        public static int ui_label_watypenone_textview_doyouhave64digitkey = 2131558536;
        public static int ui_label_watypenone_textview_doyouhavepassword = 2131558537;
        public static int ui_label_watypenone_title1 = 2131558538;
        public static int ui_label_watypenone_title2 = 2131558539;
        public static int ui_label_watypenone_title3 = 2131558540;
        public static int ui_label_watypenone_title4 = 2131558541;
        public static int ui_label_watypenone_title5 = 2131558542;
        public static int ui_main_allowaccessallfiles = 2131558543;
        public static int ui_main_guide_allowrestrictedsettings = 2131558544;
        public static int ui_main_guide_setcontactpermissionstep1 = 2131558545;
        public static int ui_main_guide_setcontactpermissionstep2 = 2131558546;
        public static int ui_main_guide_setcontactpermissionstep3 = 2131558547;
        public static int ui_main_guide_setdefaultsmsappstep1_b = 2131558548;
        public static int ui_main_guide_setdefaultsmsappstep2_35 = 2131558549;
        public static int ui_main_guide_setpermissionstep_a = 2131558550;
        public static int ui_main_guide_setpermissionstep_b = 2131558551;
        public static int ui_main_guide_setsmspermissionstep1 = 2131558552;
        public static int ui_main_guide_setsmspermissionstep2_35 = 2131558553;
        public static int ui_main_guide_setsmspermissionstep2_before35 = 2131558554;
        public static int ui_main_stepsaccessallfile1 = 2131558555;
        public static int ui_main_stepsmac1 = 2131558556;
        public static int ui_main_stepsmac2 = 2131558557;
        public static int ui_main_stepswindows1 = 2131558558;
        public static int ui_main_stepswindows2 = 2131558559;
        public static int ui_mainactivity_changedefaultsmsappexception = 2131558560;
        public static int ui_mainactivity_checkingnewkey = 2131558561;
        public static int ui_mainactivity_howtoconnect = 2131558562;
        public static int ui_mainactivity_mac = 2131558563;
        public static int ui_mainactivity_misspermissioninstallexception = 2131558564;
        public static int ui_mainactivity_openupdateurl = 2131558565;
        public static int ui_mainactivity_servercommunicationlockexception_note = 2131558566;
        public static int ui_mainactivity_updateapptitle = 2131558567;
        public static int ui_mainactivity_windows = 2131558568;
        public static int ui_notifications_desc = 2131558569;
        public static int ui_notifications_label = 2131558570;
        public static int ui_serverwaitingthread_error1 = 2131558571;
        public static int ui_status_label_changedefaultsmsapp_desc = 2131558572;
        public static int ui_status_label_restoredefaultsmsapp_beforeq_desc = 2131558573;
        public static int ui_status_label_restoredefaultsmsapp_fromq_desc = 2131558574;
        public static int ui_sync_details_label_backup = 2131558575;
        public static int ui_sync_details_label_backup_interrupted = 2131558576;
        public static int ui_sync_details_label_calc = 2131558577;
        public static int ui_sync_details_label_cancel_backup = 2131558578;
        public static int ui_sync_details_label_checking = 2131558579;
        public static int ui_sync_details_label_error = 2131558580;
        public static int ui_sync_details_label_finish_backup = 2131558581;
        public static int ui_sync_details_label_key_Info = 2131558582;
        public static int ui_sync_details_label_key_error = 2131558583;
        public static int ui_sync_details_label_key_status = 2131558584;
        public static int ui_sync_details_label_note_keepscreenon = 2131558585;
        public static int ui_sync_details_label_server_connect = 2131558586;
        public static int ui_sync_details_label_server_waiting = 2131558587;
        public static int ui_textview_missingpermission_common = 2131558588;
        public static int ui_textview_missingpermission_contact = 2131558589;
        public static int ui_textview_missingpermission_sms = 2131558590;
        public static int ui_textview_openappsettings = 2131558591;
        public static int ui_textview_openappsettings_contactpermission = 2131558592;
        public static int ui_textview_openappsettings_defaultsmsapp = 2131558593;
        public static int ui_textview_openappsettings_smspermission = 2131558594;
        public static int ui_textview_openappsettings_smspermission_2 = 2131558595;
        public static int ui_watypelist_check64digitkey_lengtherror = 2131558596;
        public static int ui_watypelist_textview_get64digitkey = 2131558597;
        public static int ui_watypelist_textview_key = 2131558598;
        public static int ui_watypelist_textview_key2 = 2131558599;
        public static int ui_watypelist_textview_key_whatsapp = 2131558600;
        public static int ui_watypelist_textview_lost64digitkey = 2131558601;
        public static int ui_watypelist_textview_newbackup = 2131558602;
        public static int ui_watypelist_textview_paste = 2131558603;
        public static int ui_watypelist_textview_refresh = 2131558604;
        public static int ui_watypenone_button_checkwhatsappbackup = 2131558605;
        public static int ui_watypenone_nobackupdetected = 2131558606;
        public static int ui_watypenone_whatsappbackup1 = 2131558607;
        public static int ui_watypenone_whatsappbackup10 = 2131558608;
        public static int ui_watypenone_whatsappbackup11 = 2131558609;
        public static int ui_watypenone_whatsappbackup12 = 2131558610;
        public static int ui_watypenone_whatsappbackup13 = 2131558611;
        public static int ui_watypenone_whatsappbackup2 = 2131558612;
        public static int ui_watypenone_whatsappbackup3 = 2131558613;
        public static int ui_watypenone_whatsappbackup4 = 2131558614;
        public static int ui_watypenone_whatsappbackup5 = 2131558615;
        public static int ui_watypenone_whatsappbackup6 = 2131558616;
        public static int ui_watypenone_whatsappbackup7 = 2131558617;
        public static int ui_watypenone_whatsappbackup8 = 2131558618;
        public static int ui_watypenone_whatsappbackup9 = 2131558619;
    }

    public static final class style {
        private style() {
        }

        public static int BottomToolbar = 2131624098;
        public static int SMSBackupTheme_Light = 2131624160;
        public static int TextPrimary = 2131624217;
        public static int TextSecondary = 2131624218;
        public static int TextTertiary = 2131624219;
        public static int Toolbar = 2131624250;
        public static int ToolbarText = 2131624251;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] StatusPreference = { 2130837666, 2130837898 };
        public static int StatusPreference_error = 0;
        public static int StatusPreference_status = 1;
    }

    public static final class xml {
        private xml() {
        }

        public static int file_paths = 2131755008;
    }
}
