// Stand-in for the iFlytek MSC ResourceUtil: names an engine resource by where it lives.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

    public enum RESOURCE_TYPE {
        assets, res, path
    }

    /** "type|location": an asset path, a resource name or a file path, as given. */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return type.name() + "|" + path;
    }
}
