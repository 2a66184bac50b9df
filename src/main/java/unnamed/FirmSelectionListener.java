/*
 * Drives a three-step pick list, using the activity's queryText and selectedSlug as the step
 * state. An empty queryText means the click chose a country, a non-empty selectedSlug means it
 * chose a company, and otherwise it chose a city. Each step reads the text of the clicked row's
 * first child. The first two steps scan the activity's firmsJson array for matching entries and
 * pass the distinct values found to updateFirmList, while the last step calls selectFirmBySlug.
 * Any exception, including a row that is not a LinearLayout with a TextView as its first child, is
 * swallowed and ends the handling silently.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.listviewfilter.ui.FirmsActivity;

import isqd.telsanix.R;

import java.util.ArrayList;

import org.json.JSONObject;

import telsanix.driver.OsmandApplication;

public final class FirmSelectionListener implements AdapterView.OnItemClickListener {

    public final FirmsActivity activity;

    public FirmSelectionListener(FirmsActivity firmsActivity) {
        this.activity = firmsActivity;
    }

    // Each pick narrows the list: country, then city, then company.
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        try {
            String text = "";
            // Distinct values are kept in first-seen order; for entries A/X, A/Y and A/X
            // (country/city), choosing A yields [X, Y].
            ArrayList<String> strArr = new ArrayList<>();
            this.activity.getClass();
            if (this.activity.queryText.equals("")) {
                String header = this.activity.app.getLocalizedString(R.string.select_city);
                this.activity.headerView.setText(header);
                this.activity.getClass();
                this.activity.queryText = ((TextView) ((LinearLayout) view).getChildAt(0)).getText().toString();
                // Each entry has its own try, so a malformed entry is skipped while the scan goes
                // on.
                for (int i2 = 0; i2 < this.activity.firmsJson.length(); i2++) {
                    try {
                        JSONObject jSONObject = this.activity.firmsJson.getJSONObject(i2);
                        if (OsmandApplication.getJsonString("country", jSONObject).equals(this.activity.queryText)) {
                            String city = OsmandApplication.getJsonString("city", jSONObject);
                            if (!strArr.contains(city)) {
                                strArr.add(city);
                                text = text + city + ";";
                            }
                        }
                    } catch (Exception unused) {
                    }
                }
                this.activity.updateFirmList(strArr);
                return;
            }
            // In this handler only the city step sets selectedSlug, so a non-empty value means the
            // list now shows companies.
            if (!this.activity.selectedSlug.equals("")) {
                this.activity.selectedName = ((TextView) ((LinearLayout) view).getChildAt(0)).getText().toString();
                FirmsActivity firmsActivity = this.activity;
                String str = firmsActivity.selectedName;
                firmsActivity.getClass();
                FirmsActivity firmsActivity2 = this.activity;
                firmsActivity2.selectFirmBySlug(firmsActivity2.selectedName);
                return;
            }
            try {
                String header2 = this.activity.app.getLocalizedString(R.string.select_company);
                this.activity.getClass();
                this.activity.headerView.setText(header2);
                // selectedSlug receives the clicked city name, which the scan below matches
                // against each entry's city field.
                this.activity.selectedSlug = ((TextView) ((LinearLayout) view).getChildAt(0)).getText().toString();
                for (int i3 = 0; i3 < this.activity.firmsJson.length(); i3++) {
                    try {
                        JSONObject jSONObject2 = this.activity.firmsJson.getJSONObject(i3);
                        if (OsmandApplication.getJsonString("city", jSONObject2).equals(this.activity.selectedSlug)) {
                            String company = OsmandApplication.getJsonString("slugba", jSONObject2);
                            if (!strArr.contains(company)) {
                                strArr.add(company);
                                // The JSON entry is added to firmObjects only for the first
                                // occurrence of each slugba value.
                                this.activity.firmObjects.add(jSONObject2);
                                text = text + company + ";";
                            }
                        }
                    } catch (Exception unused2) {
                    }
                }
                this.activity.getClass();
            } catch (Exception unused3) {
            }
            this.activity.updateFirmList(strArr);
        } catch (Exception unused4) {
        }
    }
}
