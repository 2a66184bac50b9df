package telsanix.activity;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import isqd.telsanix.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rating the client after the trip: the server's rating screen, stars per criterion, the answer as 02:<value>. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"telsanix", "unnamed", "sidemenu"})
public class RatingStarActivityTest {
    private OrderDrive drive;

    @Before
    public void online() throws Exception {
        drive = OrderDrive.online();
    }

    @After
    public void stop() {
        drive.stop();
    }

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
        String stars = drive.server.sent(OrderDrive.PHONE).stream().filter(line -> line.startsWith("stars:")).findFirst().get();
        org.json.JSONObject offer = new org.json.JSONObject(stars.substring(6));
        ListView criteria = rating.findViewById(R.id.list);
        assertEquals(offer.getJSONArray("textbutton").length(), criteria.getAdapter().getCount());
        shadowOf(criteria).populateItems();
        ((RatingBar) criteria.getChildAt(0).findViewById(R.id.rating_bar_star)).setRating(4);
        LinearLayout answers = rating.findViewById(R.id.buttonLayout);
        assertEquals(offer.getJSONArray("buttons_command").length(), answers.getChildCount());
        answers.getChildAt(0).performClick();

        // The first criterion's code with its stars, the second left empty, after the answer's command.
        String answer = offer.getJSONArray("buttons_command").getString(0).split(":")[1];
        String code = offer.getJSONArray("textbutton").getString(0).split(":")[1];
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "02:" + answer + ";" + code + "=4;", 1000));
        assertTrue(rating.isFinishing());
    }
}
