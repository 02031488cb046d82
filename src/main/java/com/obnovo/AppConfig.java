package com.obnovo;

/** Custom Settings */
public class AppConfig
{
    // SPLASH SCREEN
    public static final int SPLASH_DELAY = 2000; // set splash screen delay (1000 = 1 sec)

}
