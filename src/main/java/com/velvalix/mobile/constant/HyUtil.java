package com.velvalix.mobile.constant;

import android.os.Environment;

import java.io.File;

public class HyUtil {
    /**
     * External storage root, ending in a separator.
     */
    public static final String SDPATH = Environment.getExternalStorageDirectory().getPath() + File.separator;
}
