/*
 * Stores and reads two string settings, a URL and a user auth token, in one private
 * SharedPreferences file that all the static accessors share.
 */
package com.dravalor.scaffolder.plugin;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {
  public static void setNSUrl(Context context, String url) {
    store(context, "nsUrl", url);
  }

  public static void setNSUserAuthToken(Context context, String token) {
    store(context, "nsUserAuthToken", token);
  }

  public static String getNSUrl(Context context) {
    return get(context, "nsUrl");
  }

  public static String getNSUserAuthToken(Context context) {
    return get(context, "nsUserAuthToken");
  }

  private static void store(Context context, String key, String value) {
    SharedPreferences.Editor editor = getSharedPreferences(context).edit();
    editor.putString(key, value);
    // commit() writes synchronously, so a get that runs right after a set sees the new value.
    editor.commit();
  }

  private static String get(Context context, String key) {
    SharedPreferences sharedPreferences = getSharedPreferences(context);
    // A key that was never stored reads back as an empty string, not null.
    return sharedPreferences.getString(key, "");
  }

  private static SharedPreferences getSharedPreferences(Context context){
    return context.getSharedPreferences("com.rennero.whatsnow.ns_store", Context.MODE_PRIVATE);
  }
}
