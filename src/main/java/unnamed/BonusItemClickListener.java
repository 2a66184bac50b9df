/*
 * Handles a tap on a bonus list row by reading that row's string map from the activity's bonuses
 * list. When the row's "otkazatsya_mojno" entry is "true", it asks the user to confirm dropping
 * the item. Otherwise it checks the price against the spendable balance and either shows an
 * insufficient-funds alert or asks the user to confirm the purchase. Any exception, such as a bad
 * position or an unparsable price, is logged through the app and ends the handler without a
 * dialog.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import isqd.telsanix.R;

import telsanix.activity.BonusActivity;

public final class BonusItemClickListener implements AdapterView.OnItemClickListener {
    public final BonusActivity activity;

    public BonusItemClickListener(BonusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        String otkazatsyaMojno = null;
        String descr = null;
        try {
            otkazatsyaMojno = this.activity.bonuses.get(position).get("otkazatsya_mojno");
            descr = this.activity.bonuses.get(position).get("descr");
            String price = this.activity.bonuses.get(position).get("price");


            // The null check comes first, so a row without this key takes the purchase path.
            if (otkazatsyaMojno != null && otkazatsyaMojno.equals("true")) {
                String warning = this.activity.getResources().getString(R.string.warning);
                String otkaz_ot = this.activity.getResources().getString(R.string.otkaz_ot);
                this.activity.showConfirmDialog(warning, otkaz_ot + " " + descr + "?", BonusActivity.instance, position, "05:shop_del=");
            } else {
                String descr_for_driver = this.activity.bonuses.get(position).get("descr_for_driver");

                // A null or non-numeric price throws here and goes to the catch below.
                double priceValue = Double.parseDouble(price);
                // Spendable funds are balance minus minBalance: with balance 100 and minBalance
                // 20, a price of 90 is refused and 80 passes, because only a strictly greater
                // price fails.
                if (priceValue > (this.activity.app.balance - this.activity.minBalance)) {
                    String error = this.activity.getResources().getString(R.string.error);
                    String insufficient_funds = this.activity.getResources().getString(R.string.your_account_has_insufficient_funds);
                    this.activity.app.showAlert(BonusActivity.instance, error, insufficient_funds);
                } else {
                    String warning = this.activity.getResources().getString(R.string.warning);
                    String vi_hotiti_kupit = this.activity.getResources().getString(R.string.you_want_to_buy);
                    String budet_spisana_s_vashego_scheta = this.activity.getResources().getString(R.string.your_account_will_be_debited);
                    String vi_uvereni = this.activity.getResources().getString(R.string.are_you_sure);

                    this.activity.showConfirmDialog(warning, vi_hotiti_kupit + " " + descr + ". \n \n" + descr_for_driver + " \n \n" + budet_spisana_s_vashego_scheta + " " + price + " " + this.activity.app.currency + " " + vi_uvereni, BonusActivity.instance, position, "05:shop=");

                }
            }
        } catch (Exception e) {
            this.activity.app.logException(e);
        }

    }
}
