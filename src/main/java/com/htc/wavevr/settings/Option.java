/*
 * Plain holder for a title string and an ennableValue string, both set by the two-argument
 * constructor.
 */
package com.htc.wavevr.settings;

public class Option {
    public String title;
    public String ennableValue;

    public Option() {
    }

    public Option(String t, String e) {
        title = t;
        ennableValue = e;
    }
}
