package com.zaltatec.open;

/**
 * The game's settings for the update SDK, read by name (GlobalSettingsReader); a value kept in the
 * "lebian_module_global_settings" preferences wins over the field.
 */
public class GlobalSettings {
    /**
     * Fields are read by name, so renaming one cuts it off from its stored value.
     */
    public static boolean USE_BWBX = true;
    public static boolean USE_REGENG = false;
    public static int SELECTED_AREA = 0;
    public static boolean START_CHECK_PRIVACY_PERMISSION = false;
    public static boolean ENABLE_AUTO_VERIFY = true;
    public static int HTTPS_FLAG = 0;
}
