package com.bravanex.irukey.doosan;

/**
 * Names and formats that the database, the engine's account fields and the start settings use.
 */
public class MyStrings {

    // Account table (Accdb)
    public static String TABLE_NAME() { return "accounts"; }
    public static String COLUMN_ID() { return "_id"; }
    public static String COLUMN_DATA() { return "data"; }
    public static String COLUMN_ICON() { return "icon"; }
    public static String COLUMN_DATE() { return "date"; }
    /** Table, id, data, icon, date. */
    public static String DATABASE_CREATE() {
        return "create table %s (%s integer primary key autoincrement, %s text not null, %s text, %s text);";
    }

    // Message table (Accdb)
    public static String DB_MESSAGE_NAME() { return "messages"; }
    public static String DB_MESSAGE_COLUMAPP() { return "app"; }
    public static String DB_MESSAGE_COLUMUSERID() { return "userid"; }
    public static String DB_MESSAGE_COLUMPUSERURL() { return "pusherurl"; }
    public static String DB_MESSAGE_COLUMPUSHERCD() { return "pushercd"; }
    public static String DB_MESSAGE_COLUMRECEIVE() { return "receive"; }
    public static String DB_MESSAGE_COLUMISACCEPT() { return "isaccept"; }
    public static String DB_MESSAGE_COLUMANSWERTIME() { return "answertime"; }
    public static String DB_MESSAGE_COLUMISANSWER() { return "isanswer"; }
    /** Table, app, user id, pusher URL, pusher code, receive time, accepted, answer time, answered. */
    public static String DB_MESSAGE_SQL() {
        return "create table %s (no integer primary key autoincrement, %s text, %s text, %s text, %s text,"
                + " %s text, %s integer, %s text, %s integer);";
    }

    // Setting table (Accdb)
    public static String DB_SETTING_NAME() { return "settings"; }
    public static String DB_SETTING_COLUMNO() { return "no"; }
    public static String DB_SETTING_COLUMBUNDLE() { return "bundle"; }
    public static String DB_SETTING_COLUMNO_DEFALT() { return "1"; }
    /** Table, number, bundle. */
    public static String DB_SETTING_SQL() { return "create table %s (%s text primary key, %s text);"; }

    /** Table, column; the value is its one parameter. */
    public static String DB_FORMAT_SQL() { return "select * from %s where %s = ?"; }
    public static String DB_FORMAT_DATE() { return "yyyy-MM-dd HH:mm:ss"; }
    public static String DB_FORMAT_ICON() { return "%d"; }

    // Account fields, as the engine's "key|value" lines name them
    public static String PARAM_N() { return "N"; }
    public static String PARAM_D() { return "D"; }
    public static String PARAM_m() { return "m"; }
    public static String PARAM_P() { return "P"; }
    public static String PARAM_B() { return "B"; }
    public static String PARAM_r() { return "r"; }
    public static String PARAM_a() { return "a"; }

    // Character bounds of the code's digits and letters (CodeF)
    public static String ASCII_0() { return "0"; }
    public static String ASCII_9() { return "9"; }
    public static String ASCII_A() { return "A"; }
    public static String ASCII_Z() { return "Z"; }
    public static String ASCII_a() { return "a"; }
    public static String ASCII_z() { return "z"; }

    // Android settings handed to the engine at start
    public static String ANDROID_GLOABLSETTINGS_AUTOTIME() { return "auto_time"; }
    public static String ANDROID_GLOBALSETTINGS_AUTOTIMEZONE() { return "auto_time_zone"; }
    public static String ANDROID_GLOBALSETTINGS_BLUETOOTHON() { return "bluetooth_on"; }
    public static String ANDROID_GLOBALSETTINGS_DEVELOPMENTSETTINGSENABLED() { return "development_settings_enabled"; }
    public static String ANDROID_GLOBALSETTINGS_ANDROIDID() { return "android_id"; }
}
