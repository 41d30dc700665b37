/*
 * Holds app-wide constants: the key text that getAPIKey hashes, SimpleDateFormat patterns,
 * SharedPreferences key names, and the web addresses the app opens or calls.
 */
package com.privilia.healthworks.utils;

public class Constants {

    // Api Key parameters
    public static final String API_KEY = "YOUR_API_KEY";
    /**
     * DATE_FORMAT3 is the pattern lookUpQRCode uses to parse the server's expireson field; HH is a
     * 24-hour clock, while hh with a in DATE_FORMAT4 gives a 12-hour clock with AM/PM.
     */
    public static final String DATE_FORMAT1 = "MM/dd/yyyy";
    public static final String DATE_FORMAT2 = "yyyy-MM-dd";
    public static final String DATE_FORMAT3 = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT4 = "hh:mm a MM/dd/yyyy";

    /* shared preferences */
    public static final String prefPinCode = "pin_code";
    /**
     * prefLanguage holds a boolean, true meaning US English and false Spanish, as applyLanguage
     * reads it.
     */
    public static final String prefLanguage = "language";
    public static final String prefUser = "current_user";
    public static final String prefQuestions = "questionnaire";
    public static final String prefWorkLocations = "work_locations";

    public static final String urlCDC_Guidelines = "https://www.cdc.gov/coronavirus/2019-ncov/prevent-getting-sick/prevention.html";
    public static final String urlCovidCases = "https://www.cdc.gov/coronavirus/2019-ncov/cases-updates/cases-in-us.html";
    public static final String urlPrivacyPolicy = "https://privacy-portal.example/privacy";

    /**
     * The employer's server that APIClient calls; here the stand-in server of stubs/ on this
     * machine.
     */
    public static final String urlAPIBase = "http://localhost:8085/api/";
}
