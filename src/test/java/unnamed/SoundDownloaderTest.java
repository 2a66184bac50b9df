package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import isqd.telsanix.R;
import standin.StandInServer;
import support.StandIn;
import telsanix.activity.ViewOrderActivityOSM;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TrekSenderTest.PHONE;

/** Sounds and speech: the order sounds from res/raw, the company's sounds from the stand-in, the spoken sum and texts, the hot-order sound. */
@RunWith(RobolectricTestRunner.class)
public class SoundDownloaderTest {
    private StandInServer server;
    /** The sound files the app's players opened, by name, in order. */
    private final List<String> played = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void listen() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            Context app = RuntimeEnvironment.getApplication();
            if (source.equals(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.gpsmissing)))) {
                played.add("gpsmissing");
            }
            for (File file : app.getFilesDir().listFiles()) {
                if (source.equals(DataSource.toDataSource(app, Uri.parse(file.getPath())))) {
                    played.add(file.getName());
                }
            }
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    @After
    public void stop() {
        if (server != null) {
            StandIn.stop(server);
        }
    }

    /** Online; the company's settings bring its locale, and its sounds come from the stand-in. */
    private OsmandApplication onlineWithSounds() throws Exception {
        server = StandIn.start();
        // The phone has room for them.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        OsmandApplication app = StandIn.online(server, PHONE, "1111");
        int served;
        synchronized (server.state) {
            served = new HashSet<>(Arrays.asList(server.state.sounds.split(","))).size();
        }
        assertTrue(StandIn.until(() -> app.soundIndexMap.size() == served, 5000));
        return app;
    }

    private int count(String name) {
        synchronized (played) {
            return Collections.frequency(played, name);
        }
    }

    @Test
    public void companySoundsDownloadAndTheSumAndTextsAreSpoken() throws Exception {
        OsmandApplication app = (OsmandApplication) RuntimeEnvironment.getApplication();
        // The order sounds of res/raw are in the pool from the start.
        assertTrue(StandIn.until(() -> app.soundPlayer.soundIds != null && app.soundPlayer.soundIds.keySet().equals(new HashSet<>(Arrays.asList(0, 1, 2, 5))), 5000));

        onlineWithSounds();
        assertTrue(new File(app.getFilesDir(), "rublei.mp3").length() > 0);
        for (String path : app.soundPlayer.paths.values()) {
            shadowOf(app.soundPlayer.soundPool).notifyPathLoaded(path, true);
        }
        // The fare at the end of a count: the company's lead sound, fetched at once, then the sum in words.
        new SoundPlayThread("150", app);
        String lead = app.getFileStreamPath("1.mp3").getPath();
        assertTrue(StandIn.until(() -> app.soundPlayer.paths.containsValue(lead), 5000));
        shadowOf(app.soundPlayer.soundPool).notifyPathLoaded(lead, true);
        assertTrue(StandIn.until(() -> played.contains("rublei.mp3"), 10000));
        assertEquals(Arrays.asList("1.mp3", "d100.mp3", "d50.mp3", "rublei.mp3"), played);
        // Two sounds asked while one plays follow it in turn.
        assertTrue(StandIn.until(() -> !app.soundPlayer.mediaPlayer.isPlaying(), 5000));
        played.clear();
        for (String name : new String[]{"d100", "d50", "rublei"}) {
            app.soundPlayer.playOrQueue(1f, app.soundIndexMap.get(name));
        }
        StandIn.until(() -> played.size() == 3, 3000);
        assertEquals(Arrays.asList("d100.mp3", "d50.mp3", "rublei.mp3"), played);

        server.send(PHONE, "say:Заберите клиента у подъезда");
        assertTrue(StandIn.until(() -> "Заберите клиента у подъезда".equals(shadowOf(app.tts).getLastSpokenText()), 5000));
    }

    @Test
    public void anOfferPlaysTheHotOrderSoundRepeatedlyUnlessSoundsAreOff() throws Exception {
        OsmandApplication app = onlineWithSounds();
        // The driver switched on the repeated sound of burning orders in the settings.
        app.repeatBurningSound = true;
        server.offer(PHONE, "1001");
        Activity offer = StandIn.next(5000);
        assertEquals(ViewOrderActivityOSM.class, offer.getClass());
        assertTrue(StandIn.until(() -> count("tone2.mp3") == app.soundRepeatCount, 5000));
        ((ViewOrderActivityOSM) offer).close();

        StandIn.actionMenu(app.getString(R.string.disable_sound_in_square));
        server.offer(PHONE, "1003");
        assertEquals(ViewOrderActivityOSM.class, StandIn.next(5000).getClass());
        StandIn.idle(800);
        assertEquals(app.soundRepeatCount, count("tone2.mp3"));
    }

    @Test
    public void losingGpsPlaysItsSound() throws Exception {
        server = StandIn.start();
        OsmandApplication app = StandIn.online(server, PHONE, "1111");
        server.send(PHONE, "status:" + app.getString(R.string.key_no_gps) + ":FF0000:0");
        assertTrue(StandIn.until(() -> played.contains("gpsmissing"), 5000));
    }
}
