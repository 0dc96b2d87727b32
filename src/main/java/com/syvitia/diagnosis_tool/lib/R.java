package com.syvitia.diagnosis_tool.lib;

public final class R {
    private R() {}
    public static final class color {
        public static final int bt_bg=2131034150;
        public static final int check_1=2131034159;
        public static final int check_2=2131034160;
        public static final int title_bg=2131034249;
        private color() {}
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=2131099722;
        public static final int activity_vertical_margin=2131099723;
        private dimen() {}
    }
    public static final class drawable {
        public static final int bg_cover=2131165272;
        public static final int btn_test=2131165285;
        public static final int loading_1=2131165388;
        public static final int loading_10=2131165389;
        public static final int loading_11=2131165390;
        public static final int loading_2=2131165391;
        public static final int loading_3=2131165392;
        public static final int loading_4=2131165393;
        public static final int loading_5=2131165394;
        public static final int loading_6=2131165395;
        public static final int loading_7=2131165396;
        public static final int loading_8=2131165397;
        public static final int loading_9=2131165398;
        public static final int loading_animation_1=2131165399;
        public static final int loading_animation_2=2131165400;
        public static final int loading_animation_3=2131165401;
        private drawable() {}
    }
    public static final class id {
        public static final int bt_operation=2131230769;
        public static final int iv_animation=2131230895;
        public static final int iv_content=2131230900;
        public static final int iv_title=2131230913;
        public static final int tv_other_tip=2131231128;
        public static final int tv_progress_tip=2131231136;
        public static final int tv_title=2131231152;
        private id() {}
    }
    public static final class layout {
        public static final int activity_networkcheck=2131361821;
        private layout() {}
    }
    public static final class string {
        public static final int action_settings=2131558622;
        public static final int check=2131558633;
        public static final int check_progress=2131558634;
        public static final int fail=2131558697;
        public static final int hello_world=2131558706;
        public static final int main_ui=2131558718;
        public static final int success=2131558795;
        public static final int title=2131558804;
        public static final int upload=2131558810;
        public static final int upload_complete=2131558811;
        public static final int uploading=2131558812;
        private string() {}
    }
    public static final class style {
        public static final int AppBaseTheme=2131623941;
        public static final int DiagnosisToolTheme=2131624106;
        private style() {}
    }
}
