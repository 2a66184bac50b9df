package telsanix.activity;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import isqd.telsanix.R;
import standin.StandInServer;
import support.StandIn;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The car options: the server's list with the driver's choice, toggled and saved to updateOptions2. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceOptionActivityTest {
    private static final String IVAN = "+79001110001";
    private StandInServer server;

    @After
    public void stop() {
        StandIn.stop(server);
    }

    /** Each option row: checked or not, its name and its cost. */
    private static List<String> rows(ChoiceOptionActivity screen) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < screen.optionsContainer.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) screen.optionsContainer.getChildAt(i);
            TableLayout texts = (TableLayout) row.getChildAt(1);
            rows.add((((CheckBox) row.getChildAt(0)).isChecked() ? "[x] " : "[ ] ") + ((TextView) ((TableRow) texts.getChildAt(0)).getChildAt(0)).getText()
                    + ", " + ((TextView) ((TableRow) texts.getChildAt(1)).getChildAt(0)).getText());
        }
        return rows;
    }

    /** Online, then the options as the side menu opens them. */
    private ChoiceOptionActivity openOptions() throws Exception {
        OsmandApplication app = StandIn.online(server, IVAN, "1111");
        app.mainActivity.slidingMenu.showMenu();
        app.mainActivity.OnClickOptions(null);
        return (ChoiceOptionActivity) StandIn.next(5000);
    }

    @Test
    public void theChosenOptionsAreSaved() throws Exception {
        server = StandIn.start();
        synchronized (server.state) {
            server.state.driver(IVAN).settings.put("id_option", "8,");
        }
        ChoiceOptionActivity screen = openOptions();
        String free = screen.getString(R.string.besplatno);
        assertEquals(List.of("[ ] Детское кресло, 100 руб.", "[x] Кондиционер, " + free, "[ ] Перевозка животных, 50 руб."), rows(screen));

        screen.findViewById(3).performClick();
        screen.findViewById(108).performClick();
        screen.findViewById(112).performClick();
        assertEquals(List.of("[x] Детское кресло, 100 руб.", "[ ] Кондиционер, " + free, "[x] Перевозка животных, 50 руб."), rows(screen));
        screen.SaveOnClick(null);
        assertTrue(screen.isFinishing());
        String saved = null;
        for (int i = 0; i < 40 && saved == null; i++) {
            StandIn.idle(50);
            synchronized (server.state) {
                saved = server.state.events.stream().filter(e -> e[0].equals("options")).map(e -> e[2]).findFirst().orElse(null);
            }
        }
        assertEquals("3,12,", saved);
    }

    @Test
    public void aSaveThatDoesNotReachTheServerIsTold() throws Exception {
        server = StandIn.start();
        ChoiceOptionActivity screen = openOptions();
        server.stop();
        screen.findViewById(3).performClick();
        screen.SaveOnClick(null);
        assertTrue(StandIn.until(() -> "Ошибка соединения, проверьте интернет".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
