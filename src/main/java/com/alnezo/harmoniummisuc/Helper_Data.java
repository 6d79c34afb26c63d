package com.alnezo.harmoniummisuc;

/**
 * Store links and share text: a is the maker's store page, b the app's store page (also the text
 * that the share button sends), c the share subject.
 */
public class Helper_Data {
    public static final String a = "https://play.google.com/store/apps/developer?id=Alnezo";
    public static final String b = "https://play.google.com/store/apps/details?id=com.alnezo.harmoniummisuc";
    public static final String c = "Play the harmonium on your phone";
}
