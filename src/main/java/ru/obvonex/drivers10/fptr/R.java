package ru.obvonex.drivers10.fptr;

/**
 * Integer resource identifiers grouped by resource type in nested holder classes, like an Android
 * R class. Each nested class is final with a private constructor, so it only serves as a
 * namespace.
 */
public final class R {

    private R() {
    }

    public static final class color {
        public static final int colorAccent = 2131099761;
        public static final int colorPrimary = 2131099762;
        public static final int colorPrimaryDark = 2131099763;

        private color() {
        }
    }

    public static final class dimen {
        public static final int fields_margin = 2131165367;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int fptr_arrow = 2131230983;
        public static final int ic_arrow_back_white = 2131231000;

        private drawable() {
        }
    }

    /**
     * Fields declared here without an initializer are assigned in the static block below, so they
     * are not compile-time constants. Callers read them at run time instead of inlining them, and
     * they cannot be used as switch case labels, unlike the fields initialized in place.
     */
    public static final class id {
        public static final int checkBox;

        public static final int clear_btn;
        public static final int edit;
        public static final int header;
        public static final int imgArrow = 2131362442;
        public static final int list;

        public static final int listDevices = 2131362718;
        public static final int list_devices;
        public static final int list_header_title = 2131362722;
        public static final int list_item_title = 2131362724;
        public static final int param_list;
        public static final int spinner;
        public static final int text;
        public static final int textDeviceAddr;
        public static final int textHint;

        public static final int toolbar_bluetooth;
        public static final int toolbar_settings;
        public static final int toolbar_tcp_settings;
        public static final int toolbar_tty_settings;

        private id() {
        }

        static {
            // Every blank final of this class must be assigned exactly once in this block, or the
            // class does not compile.
            checkBox = 2131362115;

            clear_btn = 2131362150;
            edit = 2131362318;
            header = 2131362416;
            list = 2131362717;

            list_devices = 2131362721;
            param_list = 2131363084;
            spinner = 2131363239;
            text = 2131363316;
            textDeviceAddr = 2131363327;
            textHint = 2131363337;
            toolbar_bluetooth = 2131363431;
            toolbar_settings = 2131363432;
            toolbar_tcp_settings = 2131363433;
            toolbar_tty_settings = 2131363434;
        }
    }

    /**
     * Same split as in id: fields without an initializer are set in the static block and are not
     * constant expressions.
     */
    public static final class layout {
        public static final int fptr_bluetooth_settings_activity;
        public static final int fptr_device_list = 2131558603;
        public static final int fptr_device_name;
        public static final int fptr_list_header;
        public static final int fptr_list_item = 2131558606;
        public static final int fptr_option_item_checkbox;
        public static final int fptr_option_item_choose_folder;
        public static final int fptr_option_item_device;
        public static final int fptr_option_item_header;
        public static final int fptr_option_item_line_edit;
        public static final int fptr_option_item_numeric_edit;
        public static final int fptr_option_item_spinner;
        public static final int fptr_option_item_text;
        public static final int fptr_settings_activity;
        public static final int fptr_tcp_settings_activity;
        public static final int fptr_tty_settings_activity;

        private layout() {
        }

        static {
            fptr_bluetooth_settings_activity = 2131558602;

            fptr_device_name = 2131558604;
            fptr_list_header = 2131558605;

            fptr_option_item_checkbox = 2131558607;
            fptr_option_item_choose_folder = 2131558608;
            fptr_option_item_device = 2131558609;
            fptr_option_item_header = 2131558610;
            fptr_option_item_line_edit = 2131558611;
            fptr_option_item_numeric_edit = 2131558612;
            fptr_option_item_spinner = 2131558613;
            fptr_option_item_text = 2131558614;
            fptr_settings_activity = 2131558615;

            fptr_tcp_settings_activity = 2131558617;
            fptr_tty_settings_activity = 2131558618;
        }
    }

    /**
     * Only btn_cancel and btn_choose are set in the static block; the other fields are constant
     * expressions.
     */
    public static final class string {
        public static final int btn_cancel;
        public static final int btn_choose;
        public static final int btn_clear = 2131951756;
        public static final int hint_bt_disable = 2131951933;
        public static final int hint_bt_enable = 2131951934;

        public static final int setting_bt_disable = 2131953052;
        public static final int setting_bt_enable = 2131953053;
        public static final int title_activity_settings = 2131953152;

        private string() {
        }

        static {
            btn_cancel = 2131951754;
            btn_choose = 2131951755;
        }
    }

    public static final class style {
        public static final int AppTheme = 2132017164;

        public static final int AppTheme_NoActionBar = 2132017172;

        private style() {
        }
    }
}
