/*
 * Maps numeric or string error codes to string resources named err_<code>. When there is no
 * context or no matching resource, it falls back to the code itself, or to -1 in the resource-id
 * variant. All three methods build the name the same way, turning hyphens into underscores.
 */
package com.zendafen.shapp.util;

import android.content.Context;

/**错误码对应的信息
 *
 */

public class ErrorMessageUtil {

    public static String getErrorString(Context context, int errorCode) {
        if (context == null) {
            return "" + errorCode;
        }
        String errorStrCode = "err_" + errorCode;
        // Code -5 gives err_-5, which becomes err__5; because the prefix is four characters long,
        // any hyphen lies past index 0.
        if(errorStrCode.indexOf("-") > 0) {
            errorStrCode = errorStrCode.replace("-", "_");
        }
        int resID = context.getResources().getIdentifier(errorStrCode, "string", context.getPackageName());
        if (resID != 0) {
            return context.getResources().getString(resID);
        }
        return ""+errorCode;
    }

    public static String getErrorStringByName(Context context, String errorCode) {
        if(context == null) {
            return errorCode;
        }

        String errorStrCode = "err_" + errorCode;
        // Every hyphen is replaced, so a-b-c becomes err_a_b_c.
        if(errorStrCode.indexOf("-") > 0) {
            errorStrCode = errorStrCode.replace("-", "_");
        }
        int resID = context.getResources().getIdentifier(errorStrCode, "string", context.getPackageName());
        if (resID != 0) {
            return context.getResources().getString(resID);
        }

        return ""+errorCode;
    }

    public static int getErrorStringResId(Context context, int errorCode) {
        if(context == null) {
            return -1;
        }

        String errorStrCode = "err_" + errorCode;
        if(errorStrCode.indexOf("-") > 0) {
            errorStrCode = errorStrCode.replace("-", "_");
        }
        int resID = context.getResources().getIdentifier(errorStrCode, "string", context.getPackageName());
        if (resID != 0) {
            return resID;
        }
        // -1 marks not found, unlike the 0 that getIdentifier uses.
        return -1;
    }
}
