package net.obtalia.freeswim2025;

public final class R {

    public static final class anim {
        public static int pop_out = 2130772012;

        private anim() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int colorAccent = 2131034160;
        public static int colorPrimary = 2131034161;
        public static int colorPrimaryDark = 2131034162;
        public static int white = 2131034893;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
        public static int fab_margin = 2131099794;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int cross = 2131165314;
        public static int ic_launcher = 2131165330;
        public static int ic_launcher_background = 2131165331;
        public static int ic_launcher_foreground = 2131165332;
        public static int icon = 2131165341;
        public static int scan = 2131165415;
        public static int studentcard = 2131165416;
        public static int studentcardbg = 2131165417;
        public static int studentcardphotobg = 2131165418;
        public static int textentry = 2131165420;
        public static int tick = 2131165421;
        public static int valid = 2131165424;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_logout = 2131230784;
        public static int email = 2131230900;
        public static int email_login_form = 2131230901;
        public static int email_sign_in_button = 2131230902;
        public static int entry_view = 2131230909;
        public static int imageView = 2131230953;
        public static int imageView2 = 2131230954;
        public static int imgValid = 2131230955;
        public static int login_form = 2131230976;
        public static int login_progress = 2131230977;
        public static int main = 2131230979;
        public static int mainmenu_options = 2131230980;
        public static int password = 2131231085;
        public static int scancheck_progress = 2131231112;
        public static int scanview = 2131231113;
        public static int studentdetail_layout = 2131231169;
        public static int textView = 2131231194;
        public static int textView2 = 2131231195;
        public static int toolbar = 2131231210;
        public static int txtAge = 2131231225;
        public static int txtError = 2131231226;
        public static int txtPostCode = 2131231227;
        public static int txtSchoolName = 2131231228;
        public static int txtStudentName = 2131231229;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_login = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_main_menu = 2131427358;
        public static int content_main_menu = 2131427359;
        public static int nomatch_view = 2131427429;
        public static int studentcard_view = 2131427448;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_main = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int correct2 = 2131755008;
        public static int incorrect2 = 2131755009;
        public static int query = 2131755010;
        public static int scannerbeep = 2131755011;

        private raw() {
        }
    }

    public static final class string {
        public static int action_sign_in = 2131820571;
        public static int action_sign_in_short = 2131820572;
        public static int app_name = 2131820574;
        public static int error_field_required = 2131820594;
        public static int error_incorrect_password = 2131820596;
        public static int error_invalid_email = 2131820597;
        public static int error_invalid_password = 2131820598;
        public static int permission_rationale = 2131820710;
        public static int prompt_email = 2131820711;
        public static int prompt_password = 2131820712;
        public static int title_activity_main_menu = 2131820720;
        public static int title_activity_scanner = 2131820721;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme_AppBarOverlay = 2131886091;
        public static int AppTheme_PopupOverlay = 2131886092;
        public static int Base_Theme_FreeSwim2025 = 2131886171;
        public static int Theme_FreeSwimApp = 2131886639;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {
        }
    }

    private R() {
    }
}
