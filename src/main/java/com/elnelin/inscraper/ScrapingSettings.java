package com.elnelin.inscraper;

/**
 * The scrape settings saved in the "userInfo" preferences: MainActivity loads them at start and
 * ScrapingFragment fills its fields from them.
 */
public class ScrapingSettings {
    public static int chosenMode;
    public static String keyword;
    public static int amount;
    public static int delay;
    public static int minFollowers;
    public static int maxFollowers;
    public static boolean excludePrivateProfiles;
}
