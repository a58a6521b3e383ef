/*
 * Defines content provider URIs for a settings store: a base URI, plus one table URI per nested
 * class built as base, "/" and a segment.
 */
package com.htc.vr.core;

import android.net.Uri;

public class VRIrrelevantSetting {

    /**
     * A query needs a provider registered under the vr_irrelevant_setting authority.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + "vr_irrelevant_setting");

    /**
     * The server's software IPD table, one row per HMD service, with the columns "component"
     * (package and service joined by "_"), "pkg_name", "enable" ("true"/"false") and "value".
     */
    public static final class SoftwareIPD {
        /**
         * The path segment is the simple class name as written ("SoftwareIPD").
         */
        public static final Uri URI = Uri.parse(CONTENT_URI + "/" + SoftwareIPD.class.getSimpleName());
    }
}
