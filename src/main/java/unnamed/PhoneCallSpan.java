/*
 * Clickable text span that dials the phone number of the PhoneCallAction held by its holder, and
 * only when that action's owner reports the CALL_PHONE permission as granted.
 */
package unnamed;

import android.text.style.ClickableSpan;
import android.view.View;

public final class PhoneCallSpan extends ClickableSpan {
    public final PhoneCallHolder holder;

    public PhoneCallSpan(PhoneCallHolder newHolder) {
        holder = newHolder;
    }

    @Override
    public void onClick(View view) {
        PhoneCallAction action = (PhoneCallAction) holder.action;
        try {
            // call only if the CALL_PHONE permission check passes
            if (action.owner.hasPermission(action.activity, "android.permission.CALL_PHONE")) {
                action.owner.orderDialogs.dialPhone(action.phoneNumber);
            }
        } catch (Exception e) {
            // Failures while checking or dialing are printed and swallowed, so the click then has
            // no effect.
            e.printStackTrace();
        }
    }
}
