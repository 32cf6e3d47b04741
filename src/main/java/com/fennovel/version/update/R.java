package com.fennovel.version.update;

public final class R {

	private R() {
	}

	public static final class drawable {

		private drawable() {
		}

		public static final int popup_img_version = 0x7f070186;

		public static final int version_update_btn_check_off_focused_holo_light = 0x7f07019f;
		public static final int version_update_btn_check_off_holo_light = 0x7f0701a0;
		public static final int version_update_btn_check_off_pressed_holo_light = 0x7f0701a1;
		public static final int version_update_btn_check_on_focused_holo_light = 0x7f0701a2;
		public static final int version_update_btn_check_on_holo_light = 0x7f0701a3;
		public static final int version_update_btn_check_on_pressed_holo_light = 0x7f0701a4;

		public static final int version_update_button_cancel_bg_focused = 0x7f0701a5;
		public static final int version_update_button_cancel_bg_normal = 0x7f0701a6;
		public static final int version_update_button_cancel_bg_selector = 0x7f0701a7;
		public static final int version_update_button_cancel_bg_tap = 0x7f0701a8;
		public static final int version_update_button_check_selector = 0x7f0701a9;
		public static final int version_update_button_close_bg_selector = 0x7f0701aa;
		public static final int version_update_button_ok_bg_focused = 0x7f0701ab;
		public static final int version_update_button_ok_bg_normal = 0x7f0701ac;
		public static final int version_update_button_ok_bg_selector = 0x7f0701ad;
		public static final int version_update_button_ok_bg_tap = 0x7f0701ae;
		public static final int version_update_close_bg_normal = 0x7f0701af;
		public static final int version_update_close_bg_tap = 0x7f0701b0;
		public static final int version_update_dialog_bg = 0x7f0701b1;
		public static final int version_update_hidden_bg_selector = 0x7f0701b2;
		public static final int version_update_wifi_disable = 0x7f0701b3;

		public static final int common_layout_border_white_gray_no_stroke = 0x7f07009d;
		public static final int common_progressbar_gray = 0x7f0700a2;
		public static final int progressbar = 0x7f070187;
		public static final int view_alert_btn_left_normal = 0x7f0701b9;
		public static final int view_alert_btn_right_normal = 0x7f0701bc;
		public static final int view_alert_one_btn_normal = 0x7f0701be;
	}

	public static final class id {

		private id() {
		}
		
		public static final int version_update_frame = 0x7f0802cb;

		public static final int version = 0x7f0802c7;
		public static final int version_update_btn = 0x7f0802c8;
		public static final int version_update_content = 0x7f0802c9;
		public static final int version_update_dialog_title = 0x7f0802ca;
		public static final int version_update_id_cancel = 0x7f0802cc;
		public static final int version_update_id_ok = 0x7f0802cd;
		
		public static final int load_percent = 0x7f08014f;
		public static final int download_progress = 0x7f080092;
		public static final int fill_cancle = 0x7f0800bf;
		public static final int fill_hidden = 0x7f0800c0;
		public static final int line_part_1 = 0x7f08012b;
		public static final int devider = 0x7f08008d;
	}

	public static final class style {

		private style() {
		}

		public static final int Dialog = 0x7f0d00b0;
	}

	public static final class layout {

		private layout() {
		}

		public static final int version_update_dialog = 0x7f0a00b3;
		public static final int version_download_dialog = 0x7f0a00b2;
	}

	public static final class string {

		private string() {
		}

		public static final int app_name = 0x7f0c0033;
		public static final int version_operation_failed = 0x7f0c01e3;
		public static final int check_no_network = 0x7f0c0049;

		public static final int app_version = 0x7f0c0035;

		public static final int is_update = 0x7f0c00b3;

		public static final int latest_version = 0x7f0c00b4;

		public static final int download_finish = 0x7f0c007d;

		public static final int versionAppUpdate = 0x7f0c01c1;
		public static final int versionBreak_Network = 0x7f0c01c2;
		public static final int versionDialog_InstallAPK = 0x7f0c01c3;
		public static final int versionGprsCondition = 0x7f0c01c4;
		public static final int versionIgnore = 0x7f0c01c5;
		public static final int versionNewVersion = 0x7f0c01c6;
		public static final int versionNotNow = 0x7f0c01c7;
		public static final int versionTargetSize = 0x7f0c01c8;
		public static final int versionToast_IsUpdating = 0x7f0c01c9;
		public static final int versionUpdateContent = 0x7f0c01ca;
		public static final int versionUpdateNow = 0x7f0c01cb;
		public static final int versionUpdateSize = 0x7f0c01cc;
		public static final int versionUpdateTitle = 0x7f0c01cd;

		public static final int version_common_icon = 0x7f0c01d8;

		public static final int version_common_hide = 0x7f0c01d7;
		public static final int version_common_action_cancel = 0x7f0c01ce;
		public static final int version_common_action_pause = 0x7f0c01d1;
		public static final int version_common_action_continue = 0x7f0c01cf;
		public static final int version_common_action_info_exist = 0x7f0c01d0;

		public static final int version_common_start_download_notification = 0x7f0c01de;

		public static final int version_common_downloading = 0x7f0c01d6;

		public static final int version_common_info_interrupt = 0x7f0c01d9;
		public static final int version_common_network_break_alert = 0x7f0c01da;

		public static final int version_common_download_failed = 0x7f0c01d3;

		public static final int version_common_wait = 0x7f0c01e0;

		public static final int version_getinfo_failed = 0x7f0c01e1;
		public static final int version_username_isnotcorrect = 0x7f0c01e4;

		public static final int version_common_download_notification_prefix = 0x7f0c01d5;

		public static final int version_common_pause_notification_prefix = 0x7f0c01dc;
		public static final int version_common_silent_download_finish = 0x7f0c01dd;
		public static final int version_common_download_finish = 0x7f0c01d4;
		public static final int version_common_patch_finish = 0x7f0c01db;
		public static final int version_common_start_patch_notification = 0x7f0c01df;
		public static final int version_common_canclel = 0x7f0c01d2;
	}
}
