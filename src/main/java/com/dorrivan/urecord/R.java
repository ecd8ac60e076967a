package com.dorrivan.urecord;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int camera_storke = 2131165313;
        public static int cancel_dialog_share = 2131165314;
        public static int cancel_dialog_share_night = 2131165315;
        public static int cancel_text_share = 2131165316;
        public static int cancel_text_share_night = 2131165317;
        public static int ic_layout_line_bottom = 2131165335;
        public static int ic_share_points = 2131165345;
        public static int ic_share_rb_no = 2131165346;
        public static int ic_share_rb_yes = 2131165347;
        public static int item_dialog_confirm = 2131165349;
        public static int item_dialog_progress = 2131165350;
        public static int item_dialog_share = 2131165351;
        public static int item_orderby_group = 2131165352;
        public static int item_orderby_name = 2131165353;
        public static int item_orderby_size = 2131165354;
        public static int item_orderby_text = 2131165355;
        public static int item_result_bg = 2131165356;
        public static int item_result_last_bg = 2131165357;
        public static int main__middle_bg = 2131165369;
        public static int main_bg = 2131165370;
        public static int main_color_selector = 2131165371;
        public static int main_eraser_selector = 2131165372;
        public static int main_note_selector = 2131165373;
        public static int main_title_bg = 2131165374;
        public static int mini_bg = 2131165385;
        public static int mini_bg_night = 2131165386;
        public static int mini_note_selector = 2131165387;
        public static int pen_seekbar_style = 2131165439;
        public static int pen_thumb_normal = 2131165440;
        public static int piccolor = 2131165441;
        public static int save_dialog_share = 2131165442;
        public static int selector_button = 2131165443;
        public static int selector_button_night = 2131165444;
        public static int selector_buttontext = 2131165445;
        public static int selector_buttontext_night = 2131165446;
        public static int selector_pen_seekbar = 2131165447;
        public static int setting_bg = 2131165448;
        public static int setting_bg_night = 2131165449;
        public static int setting_title_bg = 2131165450;
        public static int setting_title_bg_night = 2131165451;
        public static int share_blue_border = 2131165452;
        public static int share_dotted_line = 2131165453;
        public static int share_pre_while_base_bg = 2131165454;
        public static int share_rb_no = 2131165455;
        public static int share_rb_s = 2131165456;
        public static int share_rb_yes = 2131165457;
        public static int split_left = 2131165458;
        public static int umre_close_selector = 2131165462;
        public static int umre_close_selector_night = 2131165463;
        public static int umre_maximize_selector = 2131165464;
        public static int umre_maximize_selector_night = 2131165465;
        public static int umre_setting_selector = 2131165466;
        public static int umre_setting_selector_night = 2131165467;
    }

    public static final class id {
        private id() {}

        public static int CameraId = 2131230724;
        public static int CameraIdName = 2131230725;
        public static int CameraList = 2131230726;
        public static int CameraListLayout = 2131230727;
        public static int CameraSelect = 2131230728;
        public static int CameraStuedent = 2131230729;
        public static int CameraTeacher = 2131230730;
        public static int CameraTitle = 2131230731;
        public static int StudentCameraPick = 2131230740;
        public static int StudentCameraSwitch = 2131230741;
        public static int StudentCameraText = 2131230742;
        public static int TeacherCameraPick = 2131230745;
        public static int TeacherCameraSwitch = 2131230746;
        public static int TeacherCameraText = 2131230747;
        public static int aSize = 2131230748;
        public static int action = 2131230784;
        public static int audio_source_group = 2131230820;
        public static int audio_source_title = 2131230821;
        public static int bigqr = 2131230833;
        public static int bt_share = 2131230840;
        public static int btn_cancel = 2131230841;
        public static int button_cancel = 2131230843;
        public static int button_cloud = 2131230844;
        public static int button_ok = 2131230845;
        public static int cameraAllOpen = 2131230848;
        public static int camera_surface2_view = 2131230849;
        public static int check = 2131230860;
        public static int close = 2131230869;
        public static int color_main = 2131230872;
        public static int color_palette = 2131230873;
        public static int color_value = 2131230874;
        public static int delete = 2131230896;
        public static int eraser_main = 2131230934;
        public static int fenbei = 2131230940;
        public static int fullscreen = 2131230956;
        public static int icon = 2131230974;
        public static int item_google_drive = 2131230988;
        public static int item_onedrive = 2131230989;
        public static int item_qrcode = 2131230990;
        public static int item_root = 2131230991;
        public static int iv_qr = 2131230993;
        public static int maximize = 2131231033;
        public static int message = 2131231034;
        public static int minimize = 2131231037;
        public static int name = 2131231069;
        public static int note_main = 2131231085;
        public static int note_mini = 2131231086;
        public static int open = 2131231093;
        public static int pickStudentCamera = 2131231122;
        public static int pickTeacherCamera = 2131231123;
        public static int progress_bar = 2131231129;
        public static int radio_mic = 2131231133;
        public static int radio_micAndsystem = 2131231134;
        public static int radio_mute = 2131231135;
        public static int radio_system = 2131231136;
        public static int rb_3 = 2131231138;
        public static int rb_7 = 2131231139;
        public static int result_list = 2131231142;
        public static int return_bu = 2131231143;
        public static int rg_share_time = 2131231145;
        public static int setting = 2131231175;
        public static int share = 2131231176;
        public static int size = 2131231184;
        public static int stop = 2131231211;
        public static int test = 2131231230;
        public static int text = 2131231231;
        public static int time = 2131231247;
        public static int title = 2131231248;
        public static int titleDia = 2131231249;
        public static int topview = 2131231255;
        public static int tv_code = 2131231269;
        public static int tv_file_name = 2131231270;
        public static int tv_file_size = 2131231271;
        public static int tv_filename = 2131231272;
        public static int tv_limit = 2131231273;
        public static int tv_progress = 2131231276;
        public static int tv_share_code_title = 2131231277;
        public static int tv_share_title = 2131231278;
        public static int tv_task_title = 2131231279;
        public static int tv_title = 2131231281;
        public static int v_middle = 2131231294;
        public static int v_root = 2131231295;
        public static int video_rate_12m = 2131231298;
        public static int video_rate_4m = 2131231299;
        public static int video_rate_8m = 2131231300;
        public static int video_rate_group = 2131231301;
        public static int video_rate_title = 2131231302;
        public static int video_resolution_1280 = 2131231303;
        public static int video_resolution_1920 = 2131231304;
        public static int video_resolution_3840 = 2131231305;
        public static int video_resolution_group = 2131231306;
        public static int video_resolution_title = 2131231307;
        public static int view_color = 2131231308;
        public static int warning = 2131231317;
    }

    public static final class layout {
        private layout() {}

        public static int camera_item_select = 2131427356;
        public static int camera_pickitem = 2131427357;
        public static int color_picker_view = 2131427358;
        public static int dialog_bigqr = 2131427378;
        public static int dialog_camera_item = 2131427379;
        public static int dialog_camerapick = 2131427380;
        public static int dialog_confirm = 2131427381;
        public static int dialog_countdown = 2131427382;
        public static int dialog_saveorcloud = 2131427383;
        public static int dialog_share_pre = 2131427384;
        public static int dialog_share_result = 2131427385;
        public static int item_result = 2131427389;
        public static int main_activity = 2131427395;
        public static int main_floating_window = 2131427396;
        public static int mini_floating_window = 2131427411;
        public static int progress_dialog = 2131427450;
        public static int progressloading_dialog = 2131427451;
        public static int setting_floating_window = 2131427455;
        public static int umre_floating_window = 2131427457;
        public static int warning_dialog = 2131427459;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int camera_close = 2131558400;
        public static int camera_enablefalse = 2131558401;
        public static int camera_enabletrue = 2131558402;
        public static int camera_open = 2131558403;
        public static int camera_select = 2131558404;
        public static int close_mini = 2131558405;
        public static int close_normal = 2131558406;
        public static int close_umre = 2131558407;
        public static int close_umre_press = 2131558408;
        public static int color = 2131558409;
        public static int color_mini = 2131558410;
        public static int color_mini_press = 2131558411;
        public static int color_normal = 2131558412;
        public static int color_normal_press = 2131558413;
        public static int continue_mini = 2131558414;
        public static int continue_normal = 2131558415;
        public static int continue_umre = 2131558416;
        public static int delete = 2131558417;
        public static int disenable_mini = 2131558418;
        public static int disenable_normal = 2131558419;
        public static int disenable_umre = 2131558420;
        public static int eraser = 2131558421;
        public static int eraser_normal = 2131558422;
        public static int eraser_press = 2131558423;
        public static int ic_dotted_line = 2131558424;
        public static int ic_order_name_no = 2131558425;
        public static int ic_order_name_yes = 2131558426;
        public static int ic_order_size_no = 2131558427;
        public static int ic_order_size_yes = 2131558428;
        public static int ic_progress_cancel = 2131558429;
        public static int ic_progress_cancel_night = 2131558430;
        public static int ic_right = 2131558431;
        public static int ic_right_gray = 2131558432;
        public static int ic_selected_false = 2131558433;
        public static int ic_selected_true = 2131558434;
        public static int ic_share_google_drive = 2131558435;
        public static int ic_share_onedirve = 2131558436;
        public static int ic_share_qrcode = 2131558437;
        public static int icon_mini = 2131558438;
        public static int icon_normal = 2131558439;
        public static int maximize_mini = 2131558440;
        public static int maximize_mini_night = 2131558441;
        public static int maximize_mini_press = 2131558442;
        public static int minimize_normal = 2131558443;
        public static int new1 = 2131558444;
        public static int new2 = 2131558445;
        public static int new3 = 2131558446;
        public static int new4 = 2131558447;
        public static int note_mini = 2131558448;
        public static int note_mini_press = 2131558449;
        public static int note_normal = 2131558450;
        public static int note_normal_press = 2131558451;
        public static int open = 2131558452;
        public static int pause_mini = 2131558453;
        public static int pause_normal = 2131558454;
        public static int pause_umre = 2131558455;
        public static int return_bu = 2131558456;
        public static int return_bu_night = 2131558457;
        public static int setting_normal = 2131558458;
        public static int setting_umre = 2131558459;
        public static int setting_umre_night = 2131558460;
        public static int setting_umre_press = 2131558461;
        public static int share = 2131558462;
        public static int stop_mini = 2131558463;
        public static int stop_normal = 2131558464;
        public static int stop_umre = 2131558465;
    }

    public static final class string {
        private string() {}

        public static int Audio_First_Warning = 2131689472;
        public static int Audio_Warning = 2131689473;
        public static int Camera_Student = 2131689474;
        public static int Camera_Teacher = 2131689475;
        public static int I_Know = 2131689476;
        public static int Sharing = 2131689478;
        public static int Warning_Again = 2131689479;
        public static int Warning_Insufficient = 2131689480;
        public static int app_name = 2131689509;
        public static int audio = 2131689511;
        public static int bitResolution = 2131689512;
        public static int bitrate = 2131689513;
        public static int camera = 2131689527;
        public static int cancel = 2131689528;
        public static int confirm = 2131689533;
        public static int copy_to_curr = 2131689534;
        public static int cshow_msg_delete_confirm = 2131689535;
        public static int cshow_progress_status = 2131689536;
        public static int cshow_title_tip = 2131689537;
        public static int float_permission = 2131689544;
        public static int go = 2131689545;
        public static int internal = 2131689549;
        public static int mic = 2131689589;
        public static int mic_and_internal = 2131689590;
        public static int mute = 2131689653;
        public static int notice = 2131689657;
        public static int option_completed = 2131689659;
        public static int otherAppUse = 2131689660;
        public static int save_as = 2131689666;
        public static int save_cancel = 2131689667;
        public static int save_cloud = 2131689668;
        public static int save_message = 2131689669;
        public static int save_tip = 2131689670;
        public static int server_running = 2131689675;
        public static int setting = 2131689676;
        public static int share = 2131689677;
        public static int share_3_days = 2131689678;
        public static int share_7_days = 2131689679;
        public static int share_code = 2131689680;
        public static int share_copy_ok_tip = 2131689681;
        public static int share_failed = 2131689682;
        public static int share_file_name = 2131689683;
        public static int share_file_not_exist = 2131689684;
        public static int share_file_share = 2131689685;
        public static int share_file_size = 2131689686;
        public static int share_limit = 2131689687;
        public static int share_net_err = 2131689688;
        public static int share_upload_failed = 2131689689;
    }

    public static final class style {
        private style() {}

        public static int FloatingDialog = 2131755299;
        public static int ProingDialog = 2131755334;
        public static int SplashScreen = 2131755414;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2131886080;
        public static int nsc = 2131886081;
    }
}
