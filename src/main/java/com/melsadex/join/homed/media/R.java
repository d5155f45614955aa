package com.melsadex.join.homed.media;

public final class R {
    public static final class drawable {
        public static final int cut=0x7f020016;
        public static final int ic_launcher=0x7f020035;
        public static final int ic_pause=0x7f020038;
        public static final int ic_play=0x7f020039;
        public static final int ic_seek_thumb=0x7f02003c;
        public static final int progress_video=0x7f020050;
        public static final int sl_button_bg=0x7f020068;
    }
    public static final class id {
        public static final int control_buffering=0x7f070009;
        public static final int control_duration=0x7f070006;
        public static final int control_ffwd=0x7f070001;
        public static final int control_pause=0x7f070000;
        public static final int control_rew=0x7f070002;
        public static final int control_seek=0x7f070005;
        public static final int control_time=0x7f070007;
        public static final int message=0x7f07004f;
        public static final int ok=0x7f070080;
        public static final int video_controller=0x7f070064;
        public static final int video_cut=0x7f0701d8;
        public static final int video_title=0x7f07009b;
        public static final int video_view_video=0x7f070099;
    }
    public static final class layout {
        public static final int activity_main=0x7f030006;
        public static final int dialog_error=0x7f030016;
        public static final int video_control=0x7f0300a5;
        public static final int video_viewer=0x7f0300a9;
    }
    public static final class string {
        public static final int app_name=0x7f080012;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int ThemeDialogFullscreen=0x7f090002;
    }
}
