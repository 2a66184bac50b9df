/*
 * Parses one JSON object into a name, an optional value, a list of PathComponent entries and a
 * path type.
 */
package unnamed;

import com.facebook.appevents.codeless.internal.PathComponent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NamedPathValue {

    public final String name;

    public final String value;

    public final ArrayList paths;

    public final String pathType;

    public NamedPathValue(JSONObject jsonObject) throws JSONException {

        // name is required, because getString throws JSONException when it is absent, while
        // optString returns an empty string for a missing value.
        name = jsonObject.getString("name");
        value = jsonObject.optString("value");
        ArrayList pathValues = new ArrayList<>();

        // A missing path array leaves paths empty, and an element that is not an object makes
        // getJSONObject throw.
        JSONArray arr = jsonObject.optJSONArray("path");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject pathValue = arr.getJSONObject(i);
                pathValues.add( new PathComponent(pathValue) );
            }
        }

        paths = pathValues;

        // Defaults to absolute when path_type is absent.
        pathType = jsonObject.optString("path_type", "absolute");
    }
}
