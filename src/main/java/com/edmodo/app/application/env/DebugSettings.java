/*
 * Holds one active set of address overrides and any number of named sets. The active set lives in
 * INSTANCE and is loaded from a JSON preference when the class is first used. save writes it back,
 * while clear and read swap it for an empty set or the stored set without touching the preference.
 * writeSettingsToFile merges the active set into the list that readSettings returns.
 */
package com.edmodo.app.application.env;

import com.edmodo.app.Edmodo;
import com.edmodo.app.model.pref.SharedPref;
import com.edmodo.app.model.pref.SharedPrefKey;
import com.edmodo.library.util.JsonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Developer settings of a debuggable app: addresses that replace those of the selected environment
 * in {@link AppSettings#current}. A null field keeps the environment's own value. The active set is
 * {@link #INSTANCE}, kept in a preference; named sets are kept in a JSON file in the app's external
 * files folder, where one can also be put from a computer to point the app at it.
 */
public final class DebugSettings {

    private static final String SETTINGS_FILE = "env_settings.json";

    /**
     * The active settings; never null, all fields null when nothing is overridden.
     */
    public static DebugSettings INSTANCE = stored();

    /**
     * Key of a set in the settings file: writeSettingsToFile replaces entries whose name equals
     * it, and two null names count as equal.
     */
    public String name;
    public String serverPath;
    public String oneApiClientId;
    public String oneApiClientSecret;
    public String shortWebPath;
    public String webPath;
    public String newWebPath;
    public String waterboyServerPath;
    public String pipemanServerPath;
    public String fatbirdServerPath;
    public String firebaseServerPath;
    public String goServerPath;
    public String googleApiPath;
    public String officeApiPath;
    public String urlGroupInvitePrefix;
    public String platformDomain;
    public String s3UploadBucket;
    public String s3UploadGroupImageBucket;
    public String matomoSiteUrl;
    public String matomoPageBaseUrl;

    private static DebugSettings stored() {
        // When fromJson gives null, an empty set takes its place, which keeps INSTANCE non-null.
        DebugSettings settings = JsonUtil.fromJson(SharedPref.get(SharedPrefKey.EDMODO_ENV_DETAIL), DebugSettings.class);
        return settings != null ? settings : new DebugSettings();
    }

    /**
     * Sets the overrides aside until {@link #read}, so the environment's own values show.
     */
    public static void clear() {
        // Only the field changes; the preference still holds the old set, which read brings back
        // unless save runs first.
        INSTANCE = new DebugSettings();
    }

    /**
     * Makes the stored settings active again.
     */
    public static void read() {
        INSTANCE = stored();
    }

    public static void save() {
        // Writes whatever is active, so save right after clear stores an all-null set.
        SharedPref.set(SharedPrefKey.EDMODO_ENV_DETAIL, JsonUtil.toJson(INSTANCE));
    }

    private static File settingsFile() {
        // Android returns null here when shared storage is not available; the app's internal files
        // folder is used then.
        File folder = Edmodo.getInstance().getExternalFilesDir(null);
        return new File(folder != null ? folder : Edmodo.getInstance().getFilesDir(), SETTINGS_FILE);
    }

    /**
     * The named settings of the settings file; empty when there is none.
     */
    public static List<DebugSettings> readSettings() {
        List<DebugSettings> settings = null;
        try {
            File file = settingsFile();
            if (file.exists()) {
                settings = JsonUtil.INSTANCE.getMapper().readValue(file, new TypeReference<List<DebugSettings>>() { });
            }
        } catch (IOException ignored) {
        }
        // A missing file and a read or parse failure both end here with an empty list, since
        // Jackson's parse errors are IOExceptions; a damaged file is then overwritten by the next
        // writeSettingsToFile with the active set alone.
        return settings != null ? settings : new ArrayList<>();
    }

    /**
     * Adds the active settings to the settings file, in place of those of the same name.
     *
     * @return the file's path, or null when it could not be written.
     */
    public static String writeSettingsToFile() {
        List<DebugSettings> settings = readSettings();
        // Walks backwards so a removal does not shift the entries still to be checked: with names
        // [a, b, a] and active a, indexes 2 and 0 go and [b] is left.
        for (int i = settings.size() - 1; i >= 0; i--) {
            String name = settings.get(i).name;
            if (name == null ? INSTANCE.name == null : name.equals(INSTANCE.name)) {
                settings.remove(i);
            }
        }
        // The active set goes to the end, after the kept entries.
        settings.add(INSTANCE);
        File file = settingsFile();
        try {
            JsonUtil.INSTANCE.getMapper().writeValue(file, settings);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
