/*
 * Parses one codeless event-binding JSON object into an immutable AnalyticsEvent holding the event
 * name, the action type as an enum ordinal, the view path, optional named parameters and the
 * activity name. fromJson checks several keys it then discards, so a missing required key still
 * throws JSONException and an unknown method or event_type name throws IllegalArgumentException
 * from Enum.valueOf.
 */
package unnamed;

import com.facebook.appevents.codeless.internal.EventBinding;
import com.facebook.appevents.codeless.internal.PathComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsEvent {
    public final String activityName;
    public final List<PathComponent> path;
    public final List<NamedPathValue> parameters;
    public final String eventName;
    public final int eventType;

    public static AnalyticsEvent fromJson(JSONObject jSONObject) throws JSONException {
        String string2 = jSONObject.getString("event_name");
        // Parsed only to reject unknown mapping methods; ENGLISH casing keeps the upper-casing
        // independent of the device locale.
        EventBinding.MappingMethod.valueOf(jSONObject.getString("method").toUpperCase(Locale.ENGLISH));
        // The enum ordinal is stored, not the enum, so the first declared ActionType becomes 0.
        int n = EventBinding.ActionType.valueOf(jSONObject.getString("event_type").toUpperCase(Locale.ENGLISH)).ordinal();
        // required key, value unused
        jSONObject.getString("app_version");
        JSONArray jSONArray = jSONObject.getJSONArray("path");
        ArrayList<PathComponent> arrayList = new ArrayList<PathComponent>();
        for (int i = 0; i < jSONArray.length(); ++i) {
            JSONObject jSONObject2 = jSONArray.getJSONObject(i);
            arrayList.add(new PathComponent(jSONObject2));
        }
        jSONObject.optString("path_type", "absolute");
        // Parameters are optional: a missing array leaves an empty list rather than null.
        JSONArray jSONArray2 = jSONObject.optJSONArray("parameters");
        ArrayList<NamedPathValue> arrayList2 = new ArrayList<NamedPathValue>();
        if (jSONArray2 != null) {
            for (int i = 0; i < jSONArray2.length(); ++i) {
                JSONObject jSONObject3 = jSONArray2.getJSONObject(i);
                arrayList2.add(new NamedPathValue(jSONObject3));
            }
        }
        jSONObject.optString("component_id");
        // optString yields an empty string when the key is absent.
        String string4 = jSONObject.optString("activity_name");
        return new AnalyticsEvent(string2, n, arrayList, arrayList2, string4);
    }

    public AnalyticsEvent(String string2, int n, ArrayList<PathComponent> list, ArrayList<NamedPathValue> list2, String string3) {
        this.eventName = string2;
        this.eventType = n;
        this.path = list;
        this.parameters = list2;
        this.activityName = string3;
    }
}
