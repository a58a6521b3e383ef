package com.htc.vr.tools;

import android.net.Uri;

public class VRData2 {

    public static final Uri CONTENT_URI = Uri.parse("content://" + "vr_data2");
    public static final String AUTHORITY = "vr_data2";

    // ============= Table Schema ======================
    public static final String NAME = "name";
    public static final String VALUE = "value";

    public static final class Arena {
        /**
         * The path segment keeps the class name's case ("Arena"), unlike the keys below, which use
         * the lowercase form.
         */
        public static final Uri URI = Uri.parse(CONTENT_URI + "/" + Arena.class.getSimpleName());

        /**
         * Called from the static field initializers below, and usable there because it is a method
         * rather than a field; it yields "arena" for this class.
         */
        private static final String getClassName() {
            return Arena.class.getSimpleName().toLowerCase();
        }

        public static final String HEAD_X = getClassName() + "_head_x";
        public static final String HEAD_Y = getClassName() + "_head_y";
        public static final String HEAD_Z = getClassName() + "_head_z";
        public static final String HEAD_YAW = getClassName() + "_head_yaw";
        public static final String GROUND_X = getClassName() + "_ground_x";
        public static final String GROUND_Y = getClassName() + "_ground_y";
        public static final String GROUND_Z = getClassName() + "_ground_z";
        public static final String GROUND_YAW = getClassName() + "_ground_yaw";
        public static final String RANGE_SHAPE = getClassName() + "_range_shape";
        public static final String RANGE_WIDTH = getClassName() + "_range_width";
        public static final String RANGE_HEIGHT = getClassName() + "_range_height";
        public static final String VISIBLE = getClassName() + "_visible";
        public static final String DEV = getClassName() + "_developer";
    }

    public static final class MirrorScreen {
        public static final Uri URI = Uri.parse(CONTENT_URI + "/" + MirrorScreen.class.getSimpleName());

        private static final String getClassName() {
            return MirrorScreen.class.getSimpleName().toLowerCase();
        }

        public static final String TYPE = getClassName() + "_type";
        public static final String ENABLE = getClassName() + "_enable";
    }

    public static final class Role {
        public static final Uri URI = Uri.parse(CONTENT_URI + "/" + Role.class.getSimpleName());

        private static final String getClassName() {
            return Role.class.getSimpleName().toLowerCase();
        }

        public static final String DEFAULT = getClassName() + "_default";
    }

    public static final class Auth {
        public static final Uri URI = Uri.parse(CONTENT_URI + "/" + Auth.class.getSimpleName());

        private static final String getClassName() {
            return Auth.class.getSimpleName().toLowerCase();
        }

        public static final String SELECTED_HMD = getClassName() + "_hmd";
        public static final String SELECTED_CONTROLLER = getClassName() + "_controller";
    }
}
