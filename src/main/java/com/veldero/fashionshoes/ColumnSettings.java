/*
 * Reads the grid's column count from the default shared preferences, giving 3 when "column_count"
 * has never been stored.
 */
package com.veldero.fashionshoes;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The grid's column count setting.
 */
final class ColumnSettings {

    static int getColumnCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("column_count", 3);
    }
}
