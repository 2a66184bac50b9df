/*
 * Thin wrappers over StringBuilder and a guarded copy of one JSON value into the app settings.
 */
package unnamed;

import org.json.JSONObject;

import telsanix.driver.OsmandApplication;

/** String building helpers and the copy of a firm-settings value into the settings. */
public final class StringBuilderUtils {

    private StringBuilderUtils() {
    }

    public static StringBuilder append(Object first, String second) {
        // Append turns a null first into "null": (null, "x") gives "nullx".
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder newBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static String appendAll(StringBuilder builder, Object... parts) {
        // Appends every part in order through StringUtils, then returns the finished string.
        return StringUtils.appendAll(builder, parts).toString();
    }

    /** Saves json[jsonKey] as the setting settingKey when the JSON has it. */
    public static void savePrefFromJson(OsmandApplication app, String jsonKey, JSONObject json, String settingKey) {
        if (json != null && json.has(jsonKey)) {
            // A missing key or a null JSON leaves the setting unchanged instead of overwriting it.
            app.saveSetting(settingKey, OsmandApplication.getJsonString(jsonKey, json));
        }
    }
}
