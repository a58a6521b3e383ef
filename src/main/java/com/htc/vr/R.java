package com.htc.vr;

public final class R {

	public static final class style {
        public static final int Animation_Activity_fade_in_out = 0x7f08009a;
        public static final int Theme_WaveVR_Base = 0x7f08010f;
        public static final int Theme_WaveVR_Black = 0x7f080110;
        public static final int Theme_WaveVR_Loading = 0x7f080111;
    }

    public static final class string {
        public static final int lock_screen_text = 0x7f060015;
        public static final int wvr_vr_mode_component = 0x7f060046;
    }

    public static final class layout {
        public static final int error_layout = 0x7f040029;
        public static final int gaze_layout = 0x7f04002c;
        public static final int presentation_main_layout = 0x7f04003f;
    }

    public static final class id {
        public static final int error = 0x7f0b0076;
        public static final int left = 0x7f0b0077;
        public static final int right = 0x7f0b0078;
        public static final int loading_textview = 0x7f0b00a5;
        public static final int progressBar1 = 0x7f0b007f;
    }

    public static final class drawable {
        public static final int circle_shape = 0x7f020056;
        public static final int circular_progress_bar = 0x7f020057;
        public static final int font = 0x7f020059;
        public static final int link_lock_screen_bg = 0x7f02005b;
        public static final int runtime_loading = 0x7f020067;
    }

    public static final class anim {
        public static final int fade_in = 0x7f05000a;
        public static final int fade_out = 0x7f05000b;
    }
}
