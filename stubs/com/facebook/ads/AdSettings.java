// Stand-in for the Audience Network SDK's settings (see README): the served SDK lacks this method.
package com.facebook.ads;

public class AdSettings {
    public static String[] dataProcessingOptions = new String[0];

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }
}
