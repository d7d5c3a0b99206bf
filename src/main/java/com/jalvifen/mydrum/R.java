package com.jalvifen.mydrum;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int download_confirm_dialog_slide_right_in = 2130771996;
        public static int download_confirm_dialog_slide_up = 2130771997;
        public static int fade_out_with_scale = 2130771998;
        public static int fade_out_with_scale_up = 2130771999;
        public static int pop_push_bottom_in = 2130772016;
        public static int pop_push_bottom_out = 2130772017;

        private anim() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int locantcolor = 2131034208;
        public static int popclor = 2131035037;
        public static int purple_200 = 2131035046;
        public static int purple_500 = 2131035047;
        public static int purple_700 = 2131035048;
        public static int selected_background = 2131035055;
        public static int teal_200 = 2131035062;
        public static int teal_700 = 2131035063;
        public static int unselected_background = 2131035066;
        public static int white = 2131035069;

        private color() {
        }
    }

    public static final class drawable {
        public static int arrow_back_18 = 2131165303;
        public static int back_icon = 2131165306;
        public static int back_iconyisi = 2131165307;
        public static int baseline_arrow_circle_right_24 = 2131165308;
        public static int baseline_feedback_24 = 2131165309;
        public static int baseline_notes_24 = 2131165310;
        public static int baseline_queue_music_24 = 2131165311;
        public static int baseline_sort_24 = 2131165312;
        public static int baseline_star_24 = 2131165313;
        public static int baseline_thumb_up_alt_24 = 2131165314;
        public static int baseline_verified_user_24 = 2131165315;
        public static int bg_beat = 2131165316;
        public static int bg_red_circle = 2131165317;
        public static int bg_red_circle_blak = 2131165318;
        public static int bg_toumi_circle = 2131165319;
        public static int bg_vignette_overlay = 2131165320;
        public static int bt_play = 2131165321;
        public static int close_default_icon = 2131165330;
        public static int download_confirm_background_confirm = 2131165336;
        public static int download_confirm_background_landscape = 2131165337;
        public static int download_confirm_background_portrait = 2131165338;
        public static int drumset = 2131165339;
        public static int fundo = 2131165340;
        public static int fundo2x = 2131165341;
        public static int ic_download_confirm_close = 2131165353;
        public static int ic_menu_rotate = 2131165360;
        public static int ic_play = 2131165366;
        public static int item_selected = 2131165368;
        public static int item_unselected = 2131165369;
        public static int motion = 2131165392;
        public static int on_tremolo = 2131165444;
        public static int pad_11 = 2131165445;
        public static int pad_11_reflector = 2131165446;
        public static int pad_12 = 2131165447;
        public static int pad_12_reflector = 2131165448;
        public static int pad_13 = 2131165449;
        public static int pad_13_reflector = 2131165450;
        public static int pad_14 = 2131165451;
        public static int pad_14_reflector = 2131165452;
        public static int pad_15 = 2131165453;
        public static int pad_15_reflector = 2131165454;
        public static int play_song_drum = 2131165455;
        public static int shape = 2131165456;
        public static int shapeselect = 2131165457;
        public static int startbg = 2131165458;
        private drawable() {
        }
    }

    public static final class id {
        public static int abuteclose = 2131230734;
        public static int app_logo = 2131230804;
        public static int artist_text_view = 2131230806;
        public static int back = 2131230816;
        public static int bannerContainer = 2131230817;
        public static int bbtnclose = 2131230820;
        public static int btn_submit = 2131230830;
        public static int btnclose = 2131230831;
        public static int card_content = 2131230836;
        public static int closead = 2131230853;
        public static int container = 2131230861;
        public static int cover_image_view = 2131230869;
        public static int defaultLayout = 2131230879;
        public static int download_confirm_close = 2131230896;
        public static int download_confirm_confirm = 2131230897;
        public static int download_confirm_content = 2131230898;
        public static int download_confirm_holder = 2131230899;
        public static int download_confirm_progress_bar = 2131230900;
        public static int download_confirm_reload_button = 2131230901;
        public static int download_confirm_root = 2131230902;
        public static int duration_text_view = 2131230912;
        public static int editTextFileName = 2131230918;
        public static int emptyView = 2131230923;
        public static int et_feedback_content = 2131230931;
        public static int fankui = 2131230936;
        public static int imageView = 2131230978;
        public static int ivPlayIcon = 2131230989;
        public static int linerlay = 2131231000;
        public static int lins = 2131231001;
        public static int loading_overlay = 2131231004;
        public static int main_frame = 2131231006;
        public static int pingja = 2131231122;
        public static int progressbar = 2131231129;
        public static int recyclerView = 2131231133;
        public static int recyclerViewRecords = 2131231134;
        public static int restar = 2131231136;
        public static int seback = 2131231165;
        public static int song = 2131231183;
        public static int splash_container = 2131231187;
        public static int splash_holder = 2131231188;
        public static int tabLayout = 2131231212;
        public static int textViewError = 2131231234;
        public static int textback = 2131231238;
        public static int til_feedback = 2131231245;
        public static int title = 2131231247;
        public static int title_text_view = 2131231250;
        public static int toolbar = 2131231252;
        public static int tvCategoryTitle = 2131231268;
        public static int tvContent = 2131231269;
        public static int tvDate = 2131231270;
        public static int tvFileName = 2131231271;
        public static int txfinsh = 2131231272;
        public static int txfinsh2 = 2131231273;
        public static int viewPager = 2131231280;
        public static int webview = 2131231289;
        public static int yisi = 2131231300;
        public static int yissto = 2131231301;
        private id() {
        }
    }

    public static final class layout {
        public static int activity_abute = 2131427356;
        public static int activity_feedback = 2131427357;
        public static int activity_lins = 2131427358;
        public static int activity_main = 2131427359;
        public static int activity_record_list = 2131427360;
        public static int activity_song_list = 2131427361;
        public static int activity_splash = 2131427362;
        public static int activity_yinsi = 2131427363;
        public static int dialog_finsh = 2131427380;
        public static int dialog_finshys = 2131427381;
        public static int dialog_rename = 2131427382;
        public static int download_confirm_dialog = 2131427383;
        public static int fragment_category = 2131427384;
        public static int item_grid = 2131427387;
        public static int item_record = 2131427388;
        public static int item_recycler = 2131427389;
        public static int item_song = 2131427390;
        public static int yanshi_start = 2131427463;
        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
        private mipmap() {
        }
    }

    public static final class raw {
        public static int kai = 2131689472;
        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int yss = 2131755258;
        private string() {
        }
    }

    public static final class style {
        public static int AnimBottom = 2131820546;
        public static int AppTheme = 2131820556;
        public static int DownloadConfirmDialogAnimationRight = 2131820843;
        public static int DownloadConfirmDialogAnimationUp = 2131820844;
        public static int DownloadConfirmDialogFullScreen = 2131820845;
        public static int MyDialog = 2131820876;
        public static int MyDialogStyleBottom = 2131820877;
        public static int RoundedCornerStyle = 2131820892;
        public static int Theme_MyDrum = 2131821261;
        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int network_security_config = 2131951623;
        private xml() {
        }
    }
}
