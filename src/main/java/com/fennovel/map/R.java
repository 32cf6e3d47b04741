package com.fennovel.map;

public final class R {
    private R() {
    }

    public static final class id {

        public static final int loacte_tx = 2131231053;
        public static final int current_road_tx = 2131230843;
        public static final int enlarge_view_img = 2131230888;
        public static final int remain_time_tx = 2131231143;
        public static final int next_road_tx = 2131231099;
        public static final int current_speed_tx = 2131230844;
        public static final int turn_img = 2131231269;
        public static final int remain_distance_tx = 2131231142;
        public static final int remain_distance = 2131231141;
        public static final int along_meter_ll = 2131230763;
        public static final int route_guide_ll = 2131231173;
        public static final int along_meters_tx = 2131230764;
        public static final int simple_go_ll = 2131231210;
        public static final int along_rl = 2131230765;
        public static final int along_wrods_tx = 2131230766;
        public static final int simple_guide_rl = 2131231211;
        public static final int time_distance_ll = 2131231252;
        public static final int view_marker_text = 2131231440;
        public static final int go_tx = 2131230925;

        private id() {
        }


    }

    public static final class layout {

        public static final int view_home_location_marker = 2131361974;
        public static final int map_navi_event_dialog = 2131361933;

        private layout() {
        }
    }

    public static final class drawable {

        public static final int ico_mylocation = 2131165410;
        public static final int ico_mylocation2 = 2131165411;
        public static final int device_home_mark_bg_location = 2131165359;
        public static final int map_navi_guide_turn = 2131165500;

        private drawable() {
        }
    }

    public static final class color {

        public static final int common_mark_location = 2131034210;

        private color() {
        }
    }
}
