package com.vellevio.lib_base;

public final class R {

    private R() {
    }

    public static final class id {

        private id() {
        }

        public static int llBottom = 0x7f0801e2;// 布局ID
        public static int ivBody = 0x7f0801af;// 图片ID
        public static int tv1 = 0x7f080351;// 布局文字ID

        public static int click_debounce_action=0x7f080104;
        public static int click_time_stamp=0x7f080105;
        public static int nav_status_bar=0x7f080225;
        public static int tvCancel=0x7f08035b;
        public static int tvConfirm=0x7f08035f;
        public static int ivCancel=0x7f0801b0;


        public static int immersion_status_bar_view=0x7f08019f;    }


    public static final class layout {

        private layout() {
        }

        public static int dialog_ad_or_pay_layout = 0x7f0b003e;// 布局

        public static int dialog_ad_layout=0x7f0b003d;// 布局
        public static int dialog_pay_layout=0x7f0b0040;// 布局

    }

    public static final class drawable {

        private drawable() {
        }

        public static int shape_go_ad_bg=0x7f0703fe;
        public static int shape_go_pay_bg=0x7f0703ff;
        public static int launch_icon = 0x7f070334;// Res.drawable.launch_icon

    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_delete = 0x7f0e0017;// 删除
        public static int ic_delete_gray = 0x7f0e0018;// 删除（灰色）


        public static int icon_pay_close_pop=0x7f0e002a;
        public static int ad_dialog_bg=0x7f0e0001;
        public static int pop_payment_guide=0x7f0e004a;
        public static int pop_payment_ad=0x7f0e0049;

    }

    public static final class string {

        private string() {
        }

        public static int default_loading = 0x7f110034;// Res.string.default_loading

        public static int base_app_exit_one_more_press = 0x7f110022;// Res.string.base_app_exit_one_more_press：页面按两次关闭app提示语

    }

    public static final class style {

        private style() {
        }

        public static int StyleBaseDialog = 0x7f1201c9;// Res.style.StyleBaseDialog

    }
}
