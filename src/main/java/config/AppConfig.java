/*
 * Holds process-wide static values: bitmaps and a path passed between screens, and fixed strings
 * for saving, sharing and the more-apps server. Being static, they live as long as the process, so
 * a bitmap set here stays in memory until it is replaced, and a new process starts with the
 * bitmaps and path null.
 */
package config;

import android.graphics.Bitmap;

/**
 * App-wide settings, and the bitmaps and file path handed from one screen to the next.
 */
public class AppConfig {

    /** The cut-out that EraseActivity hands to ImageEditActivity. */
    public static Bitmap editBitmap;
    /** The last saved picture, shown by ActShareImage. */
    public static Bitmap resultBitmap;
    /** Full path of the last saved picture. */
    public static String filePath;

    /** Subfolder of the public Pictures folder where pictures are saved. */
    public static String folderName = "Background Changer";
    public static String adUnitId = "interstitial-unit";
    public static String shareText = "Made with Background Changer.";
    public static String creatorName = "Jalnonia";
    /** Must match the FileProvider authority in the manifest. */
    public static String fileProviderAuthority = "com.jalnonia.autocutout.backgroundchanger.fileprovider";

    /** This app's code on the more-apps server. */
    public static String appCode = "autocutout";
    /** Base URL of the more-apps server: the system property apiBaseUrl, else this machine. */
    public static String apiBaseUrl = System.getProperty("apiBaseUrl", "http://localhost:8080/");
}
