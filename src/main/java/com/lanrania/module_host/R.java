package com.lanrania.module_host;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int bottom_edit_bg_color = 2131034159;
        public static int colorAccent = 2131034174;
        public static int colorOnPrimary = 2131034175;
        public static int colorOnSecondary = 2131034176;
        public static int colorPrimary = 2131034177;
        public static int colorPrimaryDark = 2131034178;
        public static int colorPrimaryVariant = 2131034179;
        public static int colorSecondary = 2131034180;
        public static int colorSecondaryVariant = 2131034181;
        public static int home_system_bar_background = 2131034256;
        public static int host_black = 2131034262;
        public static int host_tab_selected_color = 2131034263;
        public static int host_tab_un_select_color = 2131034264;
        public static int host_white = 2131034265;
        public static int module_main_bg_color = 2131034865;
        public static int other_text_color = 2131034924;
        public static int transparent = 2131035000;
        public static int usbdisktool_host_accent = 2131035061;
        public static int usbdisktool_host_bg = 2131035062;
        public static int usbdisktool_host_muted = 2131035063;
        public static int usbdisktool_host_on_accent = 2131035064;
        public static int usbdisktool_host_soft = 2131035065;
        public static int usbdisktool_host_surface = 2131035066;
        public static int usbdisktool_host_text = 2131035067;
        public static int white = 2131035075;

        private color() {
        }
    }

    public static final class drawable {
        public static int list_shape_progress_splsh = 2131166006;
        public static int shape_dialog_privacy_bg = 2131166202;
        public static int shape_dialog_privacy_confirm_bg = 2131166203;
        public static int shape_hot_page_finish_btn_bg = 2131166212;
        public static int shape_item_add_card_bg = 2131166213;
        public static int shape_item_add_card_btn_bg = 2131166214;
        public static int shape_item_record_card_title_bg = 2131166215;
        public static int shape_progress_splsh = 2131166225;
        public static int shape_progress_splsh_ed = 2131166226;
        public static int shape_read_card_end_bg = 2131166227;
        public static int shape_read_card_going_bg = 2131166228;
        public static int splash_drawable = 2131166238;
        public static int usbdisktool_host_button = 2131166255;
        public static int usbdisktool_host_outline = 2131166256;
        public static int usbdisktool_host_soft = 2131166257;
        public static int usbdisktool_host_surface = 2131166258;

        private drawable() {
        }
    }

    public static final class id {
        public static int adContainer = 2131230815;
        public static int adFrameLayout = 2131230816;
        public static int cancel = 2131230955;
        public static int confirm = 2131230988;
        public static int content = 2131230995;
        public static int ivTabIcon = 2131231177;
        public static int line = 2131231194;
        public static int magicIndicator = 2131231207;
        public static int progressLine = 2131231359;
        public static int title = 2131231517;
        public static int tvTabName = 2131231630;
        public static int tvTitle = 2131231633;
        public static int viewPager = 2131231773;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427360;
        public static int activity_splash_layout = 2131427363;
        public static int dialog_privacy_agreement = 2131427394;
        public static int item_tab_layout = 2131427411;
        public static int module_host_tab_item_layout = 2131427547;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int home_int = 2131623957;
        public static int home_nor = 2131623958;
        public static int profile_int = 2131624013;
        public static int profile_nor = 2131624014;
        public static int r2_usbdisktool_tab_0_off = 2131624027;
        public static int r2_usbdisktool_tab_0_on = 2131624028;
        public static int r2_usbdisktool_tab_1_off = 2131624029;
        public static int r2_usbdisktool_tab_1_on = 2131624030;
        public static int r3_usbdisktool_tab_0_off = 2131624039;
        public static int r3_usbdisktool_tab_0_on = 2131624040;
        public static int r3_usbdisktool_tab_1_off = 2131624041;
        public static int r3_usbdisktool_tab_1_on = 2131624042;
        public static int return_page = 2131624045;
        public static int usbdisktool_host_tab_0_off = 2131624059;
        public static int usbdisktool_host_tab_0_on = 2131624060;
        public static int usbdisktool_host_tab_1_off = 2131624061;
        public static int usbdisktool_host_tab_1_on = 2131624062;

        private mipmap() {
        }
    }

    public static final class string {
        public static int privacy_agreement_content = 2131821047;
        public static int user_pro_with_wrap = 2131821380;
        public static int user_server_with_wrap = 2131821381;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme_NoTitle_FullScreen = 2131886093;
        public static int AppTheme_Splash = 2131886094;
        public static int BaseAppTheme = 2131886372;
        public static int CommonDialogStyle = 2131886379;
        public static int Shape_RoundImageStyle_12 = 2131886531;
        public static int Shape_RoundImageStyle_8 = 2131886533;
        public static int Shape_RoundImageStyle_All_8 = 2131886534;
        public static int StyleBaseDialog = 2131886537;
        public static int StyleBaseTranslucentDialog = 2131886538;
        public static int StyleBaseTranslucentPassClickDialog = 2131886539;
        public static int circleImageStyle = 2131887285;
        public static int dialog = 2131887287;
        public static int usbdisktool_host_Theme = 2131887290;

        private style() {
        }
    }
}
