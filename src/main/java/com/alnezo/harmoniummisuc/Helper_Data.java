package com.alnezo.harmoniummisuc;

/**
 * Store links and share text: the maker's store page, the app's store page (also the text that
 * the share button sends) and the share subject.
 */
public class Helper_Data {
    public static final String MORE_APPS_LINK = "https://play.google.com/store/apps/developer?id=Alnezo";
    public static final String APP_LINK = "https://play.google.com/store/apps/details?id=com.alnezo.harmoniummisuc";
    public static final String SHARE_SUBJECT = "Play the harmonium on your phone";
}
