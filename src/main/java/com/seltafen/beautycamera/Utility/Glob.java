/*
 * Public, non-final statics read directly by other classes. WebActivity bakes app_name and
 * Edit_Folder_name into its constant policy text when it loads, so later changes do not reach that
 * text.
 */
package com.seltafen.beautycamera.Utility;

/**
 * App-wide names: the share text uses app_name and app_link, the editor saves into
 * Edit_Folder_name on external storage and MyCreation lists that folder.
 */
public class Glob {
    public static String app_name = "Beauty Plus";
    public static String app_link = "https://play.google.com/store/apps/details?id=com.seltafen.beautycamera";
    public static String Edit_Folder_name = "Beauty Plus";
}
