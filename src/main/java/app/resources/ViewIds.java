/*
 * Holds one public static final int per view name, looked up by that name wherever a view's id is
 * needed. The class has no methods and no state beyond these constants. Every value is a
 * compile-time constant, so other classes can use them in switch case labels. Because each value
 * differs from the others, such a switch never fails with a duplicate case label. The values also
 * rise strictly from top to bottom, following the order in which the names are listed.
 */
package app.resources;

/**
 * Resource ids of views, by view name.
 */
public final class ViewIds
{
    /**
     * The compiler copies the value of a compile-time constant into each class that reads it, so a
     * changed value here reaches those classes only when they are recompiled. At 0x7f090007 this
     * is the smallest value in the class.
     */
    public static final int action0 = 0x7f090007;
    public static final int action_bar = 0x7f090008;
    public static final int action_bar_activity_content = 0x7f090009;
    public static final int action_bar_container = 0x7f09000a;
    public static final int action_bar_root = 0x7f09000b;
    public static final int action_bar_spinner = 0x7f09000c;
    public static final int action_bar_subtitle = 0x7f09000d;
    public static final int action_bar_title = 0x7f09000e;
    /**
     * The values are not consecutive: action_bar_title is 0x7f09000e and this is 0x7f090010, so
     * 0x7f09000f belongs to no field here. Code must not step from one id to the next by adding 1.
     */
    public static final int action_container = 0x7f090010;
    public static final int action_context_bar = 0x7f090011;
    public static final int action_divider = 0x7f090012;
    public static final int action_image = 0x7f090014;
    public static final int action_menu_divider = 0x7f090015;
    public static final int action_menu_presenter = 0x7f090016;
    public static final int action_mode_bar = 0x7f090017;
    public static final int action_mode_bar_stub = 0x7f090018;
    public static final int action_mode_close_button = 0x7f090019;
    public static final int action_text = 0x7f090021;
    public static final int actions = 0x7f090022;
    public static final int activity_chooser_view_content = 0x7f090023;
    public static final int add = 0x7f090024;
    /**
     * Names are sorted by character code, so case matters. For example, alertTitle comes before
     * all because 'e' sorts before 'l'.
     */
    public static final int alertTitle = 0x7f090028;
    public static final int all = 0x7f090029;
    public static final int alpha = 0x7f09002a;
    public static final int alphaLabel = 0x7f09002b;
    public static final int always = 0x7f09002c;
    public static final int auto = 0x7f090030;
    public static final int beginning = 0x7f090033;
    public static final int bottom = 0x7f090035;
    public static final int buttonPanel = 0x7f090036;
    public static final int cancel_action = 0x7f090038;
    public static final int center = 0x7f090039;
    public static final int center_horizontal = 0x7f09003a;
    public static final int center_vertical = 0x7f09003b;
    public static final int chains = 0x7f09003c;
    /**
     * checkBox and the next field, checkbox, differ only in letter case. Java names are
     * case-sensitive, so both exist, with separate values 0x7f09003e and 0x7f09003f. Choosing the
     * wrong one still compiles but names a different view.
     */
    public static final int checkBox = 0x7f09003e;
    /**
     * Follows checkBox because uppercase 'B' has a lower character code than lowercase 'b'.
     */
    public static final int checkbox = 0x7f09003f;
    public static final int checkmark = 0x7f090040;
    public static final int chronometer = 0x7f090041;
    public static final int clip_horizontal = 0x7f090043;
    public static final int clip_vertical = 0x7f090044;
    public static final int collapseActionView = 0x7f090046;
    public static final int color = 0x7f090047;
    public static final int colorNew = 0x7f090048;
    public static final int colorOld = 0x7f090049;
    public static final int colorWheel = 0x7f09004a;
    public static final int colors = 0x7f09004b;
    public static final int container = 0x7f09004d;
    public static final int contentPanel = 0x7f09004f;
    public static final int custom = 0x7f090055;
    public static final int customMessage = 0x7f090056;
    public static final int customPanel = 0x7f090057;
    public static final int customView = 0x7f090058;
    public static final int decor_content_parent = 0x7f09005b;
    public static final int default_activity_button = 0x7f09005c;
    public static final int design_bottom_sheet = 0x7f09005e;
    public static final int design_menu_item_action_area = 0x7f09005f;
    public static final int design_menu_item_action_area_stub = 0x7f090060;
    public static final int design_menu_item_text = 0x7f090061;
    public static final int design_navigation_view = 0x7f090062;
    public static final int disableHome = 0x7f090066;
    public static final int editText = 0x7f090068;
    public static final int edit_query = 0x7f09006a;
    public static final int emptyView = 0x7f09006b;
    public static final int end = 0x7f09006c;
    public static final int end_padder = 0x7f09006d;
    public static final int enterAlways = 0x7f09006e;
    public static final int enterAlwaysCollapsed = 0x7f09006f;
    public static final int exitUntilCollapsed = 0x7f090070;
    public static final int expand_activities_button = 0x7f090071;
    public static final int expanded_menu = 0x7f090072;
    public static final int fill = 0x7f090075;
    public static final int fill_horizontal = 0x7f090076;
    public static final int fill_vertical = 0x7f090077;
    public static final int filter = 0x7f090079;
    public static final int fixed = 0x7f09007b;
    public static final int gridView = 0x7f090080;
    public static final int height = 0x7f090083;
    public static final int hexEditText = 0x7f090084;
    public static final int hexLabel = 0x7f090085;
    public static final int hexLayout = 0x7f090086;
    public static final int home = 0x7f090088;
    public static final int homeAsUp = 0x7f090089;
    public static final int icon = 0x7f09008a;
    public static final int icon_group = 0x7f09008b;
    public static final int ifRoom = 0x7f09008d;
    public static final int image = 0x7f09008e;
    public static final int info = 0x7f090098;
    public static final int inputLayout = 0x7f090099;
    public static final int item_touch_helper_previous_elevation = 0x7f09009c;
    public static final int label = 0x7f09009d;
    public static final int largeLabel = 0x7f09009f;
    public static final int left = 0x7f0900a3;
    /**
     * line1 (0x7f0900a5) and line3 (0x7f0900a6) have adjacent values. This class declares no line2
     * field, so a reference to one here would not compile.
     */
    public static final int line1 = 0x7f0900a5;
    public static final int line3 = 0x7f0900a6;
    public static final int listMode = 0x7f0900a8;
    public static final int listView = 0x7f0900a9;
    public static final int list_item = 0x7f0900aa;
    public static final int masked = 0x7f0900ac;
    public static final int media_actions = 0x7f0900ad;
    public static final int middle = 0x7f0900af;
    public static final int mini = 0x7f0900b0;
    public static final int multiply = 0x7f0900b3;
    public static final int navigation_header_container = 0x7f0900b5;
    public static final int never = 0x7f0900b6;
    public static final int none = 0x7f0900b8;
    public static final int normal = 0x7f0900b9;
    /**
     * notification_background, notification_main_column and notification_main_column_container
     * take three adjacent values, 0x7f0900ba through 0x7f0900bc.
     */
    public static final int notification_background = 0x7f0900ba;
    public static final int notification_main_column = 0x7f0900bb;
    public static final int notification_main_column_container = 0x7f0900bc;
    public static final int packed = 0x7f0900bf;
    public static final int parallax = 0x7f0900c0;
    public static final int parent = 0x7f0900c1;
    public static final int parentPanel = 0x7f0900c2;
    public static final int pin = 0x7f0900c6;
    public static final int progressBar = 0x7f0900c9;
    public static final int progress_circular = 0x7f0900cb;
    public static final int progress_horizontal = 0x7f0900cc;
    public static final int radio = 0x7f0900ce;
    public static final int right = 0x7f0900d3;
    public static final int right_icon = 0x7f0900d4;
    public static final int right_side = 0x7f0900d5;
    public static final int ripple = 0x7f0900d6;
    public static final int screen = 0x7f0900da;
    public static final int scroll = 0x7f0900db;
    public static final int scrollIndicatorDown = 0x7f0900dc;
    public static final int scrollIndicatorUp = 0x7f0900dd;
    public static final int scrollView = 0x7f0900de;
    public static final int scrollable = 0x7f0900df;
    public static final int search_badge = 0x7f0900e1;
    public static final int search_bar = 0x7f0900e2;
    public static final int search_button = 0x7f0900e3;
    public static final int search_close_btn = 0x7f0900e4;
    public static final int search_edit_frame = 0x7f0900e5;
    public static final int search_go_btn = 0x7f0900e6;
    public static final int search_mag_icon = 0x7f0900e7;
    public static final int search_plate = 0x7f0900e8;
    public static final int search_src_text = 0x7f0900e9;
    public static final int search_voice_btn = 0x7f0900ea;
    public static final int select_dialog_listview = 0x7f0900eb;
    public static final int shortcut = 0x7f0900ef;
    public static final int showCustom = 0x7f0900f0;
    public static final int showHome = 0x7f0900f1;
    public static final int showTitle = 0x7f0900f2;
    public static final int smallLabel = 0x7f0900f4;
    public static final int snackbar_action = 0x7f0900f5;
    public static final int snackbar_text = 0x7f0900f6;
    public static final int snap = 0x7f0900f7;
    public static final int spacer = 0x7f0900f9;
    /**
     * Sorting also accounts for spinner here and for action_bar_spinner near the top. Each has its
     * own field and value, because the sort uses the whole name.
     */
    public static final int spinner = 0x7f0900fa;
    public static final int split_action_bar = 0x7f0900fb;
    public static final int spread = 0x7f0900fc;
    public static final int spread_inside = 0x7f0900fd;
    public static final int src_atop = 0x7f0900fe;
    public static final int src_in = 0x7f0900ff;
    /**
     * The values cross from 0x7f0900ff to 0x7f090100 at this point. Every value starts with 0x7f,
     * so the top bit stays clear and every constant is a positive int below Integer.MAX_VALUE.
     * Comparing these ids as signed ints therefore keeps the declaration order.
     */
    public static final int src_over = 0x7f090100;
    public static final int start = 0x7f090102;
    public static final int status_bar_latest_event_content = 0x7f090104;
    public static final int submenuarrow = 0x7f090107;
    public static final int submit_area = 0x7f090108;
    public static final int tabMode = 0x7f09010e;
    /**
     * text (0x7f090113) and text2 (0x7f090114) are separate constants with adjacent values.
     */
    public static final int text = 0x7f090113;
    public static final int text2 = 0x7f090114;
    public static final int textSpacerNoButtons = 0x7f090115;
    public static final int textSpacerNoTitle = 0x7f090116;
    /**
     * Here the largest gap in the class occurs, from textSpacerNoTitle at 0x7f090116 to
     * 0x7f09012f. That difference of 25 leaves the 24 values in between assigned to no field in
     * this class.
     */
    public static final int text_input_password_toggle = 0x7f09012f;
    public static final int textinput_counter = 0x7f090130;
    public static final int textinput_error = 0x7f090131;
    public static final int time = 0x7f090133;
    public static final int title = 0x7f090134;
    public static final int titleDividerNoCustom = 0x7f090135;
    public static final int title_template = 0x7f090137;
    public static final int top = 0x7f090139;
    public static final int topPanel = 0x7f09013a;
    public static final int touch_outside = 0x7f09013b;
    public static final int transition_current_scene = 0x7f09013c;
    public static final int transition_scene_layoutid_cache = 0x7f09013f;
    public static final int transparencyBox = 0x7f090141;
    /**
     * The values skip 0x7f090142 and 0x7f090143, as in the jump from transparencyBox at 0x7f090141
     * to up at 0x7f090144.
     */
    public static final int up = 0x7f090144;
    public static final int useLogo = 0x7f090146;
    public static final int view_offset_helper = 0x7f090148;
    public static final int visible = 0x7f090149;
    public static final int width = 0x7f09014c;
    public static final int withText = 0x7f09014d;
    public static final int wrap = 0x7f09014e;
    /**
     * At 0x7f09014f this is the last and largest value. The 186 fields therefore lie between
     * 0x7f090007 and 0x7f09014f, a span of 0x148, which is 328.
     */
    public static final int wrap_content = 0x7f09014f;
}
