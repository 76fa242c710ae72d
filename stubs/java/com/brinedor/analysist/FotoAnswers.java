/*
 * Stand-in for the maker's analytics library (not served by any registry): a plain stand-in that
 * sends nothing; build only notes in the log that analytics started.
 */
package com.brinedor.analysist;

import android.content.Context;
import android.util.Log;

public class FotoAnswers {

    private static final FotoAnswers INSTANCE = new FotoAnswers();

    public static FotoAnswers getInstance() {
        return INSTANCE;
    }

    public void build(Context context) {
        Log.i("FotoAnswers", "analytics started for " + context.getPackageName());
    }
}
