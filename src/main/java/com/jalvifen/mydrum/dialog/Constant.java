/*
 * String events matching the literals that StartActivity and DialogFinshys post on the default
 * EventBus.
 */
package com.jalvifen.mydrum.dialog;

public class Constant {

    public static final String FINSH = "FINSH";
    public static final String STAR = "STAR";
    public static final String CON = "CON";
    public static final String MESSG = "01";
 public static final String YISI = "02";
}
