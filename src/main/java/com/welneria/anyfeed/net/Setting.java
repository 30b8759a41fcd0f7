/*
 * Exposes a fixed text size string, "16px", through its getter.
 */
package com.welneria.anyfeed.net;

public class Setting {

    String text_size = "16px";

    public String getTextSize() {
        return text_size;
    }
}
