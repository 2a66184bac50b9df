/*
 * Checks the client-rating screen from the two places that open it. In the first test the company
 * setting ocenite_clienta is on before the trip, so confirming the total leads to
 * RatingStarActivity. The test reads the stars: offer the server sent and expects one row per
 * textbutton entry and one button per buttons_command entry. In the second test the setting
 * arrives after the trip, so the district board shows its button. Pressing that button asks the
 * server and opens the screen for order 1001.
 */
package telsanix.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import isqd.telsanix.R;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rating the client after the trip or from the board's button: the server's rating screen, stars per criterion, the answer as 02:<value>. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"telsanix", "unnamed", "sidemenu"})
public class RatingStarActivityTest extends OrderDriveTest {
    @Test
    public void starsGivenGoBackWithTheAnswerAndAnUnratedCriterionStaysEmpty() throws Exception {
        // The company asks its drivers to rate the client once the trip is paid.
        drive.server.companySetting("1", "ocenite_clienta", "1");
        drive.take("1001").boarded();
        drive.drive(1000, 2);
        drive.press("Завершить");
        drive.answerDialog(true);
        drive.next(PriceActivity.class).okButton.performClick();

        RatingStarActivity rating = drive.next(RatingStarActivity.class);
        // The offer's JSON follows the 6-character "stars:" prefix; get() fails if no such line
        // was sent.
        String stars = drive.server.sent(OrderDrive.PHONE).stream().filter(line -> line.startsWith("stars:")).findFirst().get();
        org.json.JSONObject offer = new org.json.JSONObject(stars.substring(6));
        ListView criteria = rating.findViewById(R.id.list);
        assertEquals(offer.getJSONArray("textbutton").length(), criteria.getAdapter().getCount());
        // populateItems is needed before getChildAt can return the first criterion's row.
        shadowOf(criteria).populateItems();
        ((RatingBar) criteria.getChildAt(0).findViewById(R.id.rating_bar_star)).setRating(4);
        LinearLayout answers = rating.findViewById(R.id.buttonLayout);
        assertEquals(offer.getJSONArray("buttons_command").length(), answers.getChildCount());
        // Clicking the first answer button sends the reply.
        answers.getChildAt(0).performClick();

        // The first criterion's code with its stars, the second left empty, after the answer's command.
        String answer = offer.getJSONArray("buttons_command").getString(0).split(":")[1];
        // Each entry is split on ':' and its second part kept; the expected line is "02:" + answer
        // + ";" + code + "=4;", with nothing for the unrated second criterion.
        String code = offer.getJSONArray("textbutton").getString(0).split(":")[1];
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "02:" + answer + ";" + code + "=4;", 5000));
        // Answering closes the screen.
        assertTrue(rating.isFinishing());
    }

    @Test
    public void theBoardsButtonRatesTheClientOfTheLastTrip() throws Exception {
        drive.take("1001").boarded();
        drive.drive(1000, 2);
        drive.press("Завершить");
        drive.answerDialog(true);
        drive.next(PriceActivity.class).okButton.performClick();
        // Later the company asks for it: the board shows its button in place of the districts.
        drive.server.companySetting("1", "ocenite_clienta", "1");
        // The app must hold the setting before the board is built, because the test expects the
        // button on the board right after setup.
        drive.waitFor(() -> drive.app.getSetting("ocenite_clienta").equals("1"));
        SquareActivity board = Robolectric.buildActivity(SquareActivity.class, new Intent(drive.app.mainActivity, SquareActivity.class)).setup().get();
        StandIn.idle(100);
        Button button = board.findViewById(R.id.buttonOceniteClienta);
        assertTrue(OrderDrive.shown(button));
        button.performClick();

        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "05:ocenite_clienta=1", 5000));
        RatingStarActivity rating = drive.next(RatingStarActivity.class);
        // The screen is opened for the last trip's order, which it receives in the dialog_id_order
        // extra.
        assertEquals("1001", rating.getIntent().getStringExtra("dialog_id_order"));
        // No progress dialog remains showing once the screen is open.
        assertFalse(drive.app.progressDialog.isShowing());
        // The app's ocenite_clienta setting ends up empty after the request.
        drive.waitFor(() -> drive.app.getSetting("ocenite_clienta").isEmpty());
    }
}
