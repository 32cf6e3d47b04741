package com.veltato.comm;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int citypicker_text_cancel_color = 2130903145;
        public static final int citypicker_text_confirm_color = 2130903146;
        public static final int citypicker_title_action_size = 2130903147;
        public static final int citypicker_title_background = 2130903148;
        public static final int citypicker_title_text_size = 2130903149;
        public static final int citypicker_wheel_color = 2130903150;
        public static final int citypicker_wheel_text_color = 2130903151;
        public static final int citypicker_wheel_text_size = 2130903152;

        private attr() {
        }
    }

    public static final class layout {
        public static final int comm_new_select_pic_pop = 2131361871;
        public static final int default_item_city = 2131361873;
        public static final int pop_citypicker = 2131361958;
        public static final int view_alert_dialog = 2131361972;
        public static final int view_selector_age = 2131361976;
        public static final int view_selector_comm_dialog = 2131361978;
        public static final int views_item_year = 2131361981;
        public static final int views_timepicker_pop = 2131361984;
        public static final int views_timepicker_sport_pop = 2131361985;

        private layout() {
        }
    }

    public static final class id {
        public static final int btn_confirm_single = 2131230792;
        public static final int btn_left = 2131230799;
        public static final int btn_right = 2131230804;
        public static final int cancel = 2131230810;
        public static final int default_item_city_name_tv = 2131230850;
        public static final int end_line = 2131230885;
        public static final int end_time = 2131230887;
        public static final int icon_alert_top = 2131230945;
        public static final int id_city = 2131230947;
        public static final int id_district = 2131230948;
        public static final int id_province = 2131230949;
        public static final int id_right_ok_text = 2131230950;
        public static final int line_part_1 = 2131231019;
        public static final int line_part_2 = 2131231020;
        public static final int ll_title = 2131231050;
        public static final int ll_title_background = 2131231051;
        public static final int rl_title = 2131231163;
        public static final int root = 2131231168;
        public static final int select1 = 2131231196;
        public static final int select2 = 2131231197;
        public static final int select3 = 2131231198;
        public static final int select3_layout = 2131231199;
        public static final int select4 = 2131231200;
        public static final int select4_layout = 2131231201;
        public static final int start_time = 2131231227;
        public static final int stat_line = 2131231228;
        public static final int tv_cancel = 2131231280;
        public static final int tv_confirm = 2131231282;
        public static final int tv_tip = 2131231324;
        public static final int tv_title = 2131231325;
        public static final int txt_cancel = 2131231343;
        public static final int txt_confirm = 2131231345;
        public static final int txt_msg = 2131231369;
        public static final int txt_title = 2131231395;
        public static final int view_month_symbol = 2131231441;
        public static final int view_year_symbol = 2131231444;
        public static final int views_colon = 2131231445;
        public static final int views_date = 2131231446;
        public static final int views_hour = 2131231447;
        public static final int views_left_cancel_text = 2131231448;
        public static final int views_min = 2131231449;
        public static final int views_month = 2131231450;
        public static final int views_tempValue = 2131231463;
        public static final int views_title_text = 2131231464;
        public static final int views_year = 2131231465;
        public static final int whv_selector = 2131231470;
        public static final int whv_selector1 = 2131231471;
        public static final int whv_selector2 = 2131231472;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131492915;
        public static final int city_picker_title = 2131492940;
        public static final int common_cancel = 2131492950;
        public static final int common_complete = 2131492952;
        public static final int common_ok = 2131492964;
        public static final int date_end_cant_after_today = 2131492977;
        public static final int tip_str = 2131493259;
        public static final int views_text_select_time = 2131493349;

        private string() {
        }
    }

    public static final class style {
        public static final int AnimBottom = 2131558402;
        public static final int alert_dialog_style = 2131558810;
        public static final int common_layout_width_height_0w = 2131558820;
        public static final int common_line_horizontal_normal = 2131558826;
        public static final int tab = 2131558842;
        public static final int views_date_dialog_style = 2131558845;
        public static final int views_date_select_dialog = 2131558846;
        public static final int views_reply_input_dialog = 2131558847;

        private style() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2131034162;
        public static final int colorPrimary = 2131034169;
        public static final int colorPrimaryDark = 2131034170;
        public static final int color_text_02 = 2131034189;
        public static final int comm_green = 2131034191;
        public static final int common_btn_gray = 2131034198;
        public static final int common_color_303030 = 2131034202;
        public static final int common_text_1 = 2131034213;
        public static final int common_text_2 = 2131034214;
        public static final int common_transparent = 2131034215;
        public static final int common_view_line = 2131034218;
        public static final int common_white = 2131034219;
        public static final int dialog_bg_color = 2131034236;
        public static final int province_line_border = 2131034273;
        public static final int selector_text_color_tab = 2131034293;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099722;
        public static final int activity_vertical_margin = 2131099723;
        public static final int common_margin_10 = 2131099752;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int sidebar_background = 2131165580;
        public static final int view_alert_bg = 2131165620;
        public static final int view_alert_bottom = 2131165621;
        public static final int view_alert_btn_bottom_normal = 2131165622;
        public static final int view_alert_btn_bottom_pressed = 2131165623;
        public static final int view_alert_btn_left = 2131165624;
        public static final int view_alert_btn_left_normal = 2131165625;
        public static final int view_alert_btn_left_pressed = 2131165626;
        public static final int view_alert_btn_right = 2131165627;
        public static final int view_alert_btn_right_normal = 2131165628;
        public static final int view_alert_btn_right_pressed = 2131165629;
        public static final int wheel_bg = 2131165640;
        public static final int wheel_val = 2131165641;
        public static final int wheel_view_bg = 2131165642;
        public static final int wheel_view_val = 2131165643;

        private drawable() {
        }
    }

    public static final class styleable {
        public static final int[] CityPickerView = {2130903145, 2130903146, 2130903147, 2130903148, 2130903149, 2130903150, 2130903151, 2130903152};
        public static final int CityPickerView_citypicker_text_cancel_color = 0;
        public static final int CityPickerView_citypicker_text_confirm_color = 1;
        public static final int CityPickerView_citypicker_title_action_size = 2;
        public static final int CityPickerView_citypicker_title_background = 3;
        public static final int CityPickerView_citypicker_title_text_size = 4;
        public static final int CityPickerView_citypicker_wheel_color = 5;
        public static final int CityPickerView_citypicker_wheel_text_color = 6;
        public static final int CityPickerView_citypicker_wheel_text_size = 7;

        private styleable() {
        }
    }

    public static final class anim {
        public static final int push_bottom_in = 2130771982;
        public static final int push_bottom_out = 2130771983;

        private anim() {
        }
    }
}
