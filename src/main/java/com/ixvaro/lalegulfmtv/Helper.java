/*
 * Keeps the screen type, which is the selected tab number, in private shared preferences so the
 * last tab survives a restart.
 */
package com.ixvaro.lalegulfmtv;

import android.content.Context;
import android.content.SharedPreferences;

public class Helper {
    /**
     * Resolved once, on first use of Helper, so MainActivity.getInstance() must already return an
     * instance by then.
     */
    private static Context context = MainActivity.getInstance().getApplicationContext();

    public static int getScreenType() {
        SharedPreferences prefs = context.getSharedPreferences("PUS", Context.MODE_PRIVATE);
        // Returns 1, the TV tab, when nothing has been saved yet.
        int screenType = prefs.getInt("screenType", 1);
        return screenType;
    }

    public static void setScreenType(int screenType) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PUS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("screenType", screenType);
        // commit writes to disk before returning; its success flag is not checked.
        editor.commit();
    }
}
