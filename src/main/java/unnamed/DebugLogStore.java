/*
 * Bundles several separate jobs behind three untyped fields, database, context and holder, whose
 * meaning depends on which constructor built the instance; every method casts them, so each method
 * works only on an instance from its matching constructor. It spells numbers as words by walking
 * three-digit groups against word tables. It keeps a debug log in an SQLite table that can be
 * queried, pruned, cleared and sent in parts. It also tracks the current user profile, saving it
 * and broadcasting changes, finishes job work items, and queues log events. The debug-log methods
 * need openDatabase or openDatabaseSafely to run first, which puts the writable database into
 * database.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.HashSet;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import telsanix.driver.OsmandApplication;

public final class DebugLogStore implements O6, NamedLogger {
    /**
     * Lazily built singleton of the profile-tracking variant; volatile so the double-checked test
     * in getInstance sees a fully constructed object.
     */
    public static volatile DebugLogStore instance;
    public Object database;
    public Object context;
    public Object holder;

    /**
     * Picks one of three forms from textArray by the last digits of count. Counts whose last two
     * digits are 5 to 19 take form 2; otherwise the last digit maps through cases: 0 and 5 to 9
     * give 2, 1 gives 0, and 2 to 4 give 1. Example: 21 gives 0, 23 gives 1, 12 gives 2, 7 gives
     * 2. Math.abs makes the sign irrelevant.
     */
    public static String selectPluralForm(Integer count, String[] textArray) {
        Integer[] cases = {2, 0, 1, 1, 1, 2};
        // Math.min caps the last digit at 5, so digits 5 to 9 all share the last entry of cases.
        Integer index = Math.abs(count % 100) > 4 && Math.abs(count % 100) < 20 ? 2 : cases[Math.min(Math.abs(count % 10), 5)];
        return StringUtils.newBuilder("").append(textArray[index]).toString();
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from building two instances.
     */
    public static DebugLogStore getInstance() {
        if (instance == null) {
            synchronized (DebugLogStore.class) {
                if (instance == null) {
                    HashSet<Entity> entities = AppState.entities;
                    ThreadGuard.ensureReady();

                    LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(OsmandApplication.instance);
                    // The instance keeps the broadcaster in context and a new ProfileStore in
                    // database; holder, the current profile, starts null.
                    instance = new DebugLogStore(broadcaster, new ProfileStore());
                }
            }
        }
        return instance;
    }

    /**
     * Needs the job constructor. It marks the work item done on its job parameters, then schedules
     * a JobCompletionTask for the same service and parameters on the executor from service.a.a().
     * A failure in either step is swallowed.
     */
    @Override
    public final void a() {
        try {
            ((JobParameters) context).completeWork((JobWorkItem) database);
            ConfigurationJobService service = (ConfigurationJobService) holder;
            JobParameters parameters = (JobParameters) context;
            Executor executor = service.a.a();
            JobCompletionTask task = new JobCompletionTask(service, parameters);
            executor.execute(task);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Replaces the current profile held in holder. With persist true, it writes the profile as
     * JSON under the cached-profile key, or removes that key when profile is null.
     */
    public final void setCurrentProfile(UserProfile profile, boolean persist) {
        // The previous value is captured before the overwrite so the change test and the broadcast
        // can report it.
        UserProfile oldProfile = (UserProfile) holder;
        holder = profile;
        if (persist) {
            ProfileStore profileStore = (ProfileStore) database;
            if (profile != null) {
                profileStore.getClass();
                int state = ThreadGuard.state;
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("id", profile.id);
                    jSONObject.put("first_name", profile.firstName);
                    jSONObject.put("middle_name", profile.middleName);
                    jSONObject.put("last_name", profile.lastName);
                    jSONObject.put("name", profile.name);
                    Uri uri = profile.linkUri;
                    if (uri != null) {
                        jSONObject.put("link_uri", uri.toString());
                    }
                } catch (JSONException unused) {
                    // A JSON failure leaves jSONObject null, which skips the write and keeps
                    // whatever was stored before.
                    jSONObject = null;
                }
                if (jSONObject != null) {
                    profileStore.preferences.edit().putString("com.facebook.ProfileManager.CachedProfile", jSONObject.toString()).apply();
                }
            } else {
                profileStore.preferences.edit().remove("com.facebook.ProfileManager.CachedProfile").apply();
            }
        }
        // Broadcasts only on a real change by equals, so setting the same profile again sends
        // nothing, even with persist, and null to null sends nothing.
        if (!Objects.equals(oldProfile, profile)) {
            Intent intent = new Intent("com.facebook.sdk.ACTION_CURRENT_PROFILE_CHANGED");
            intent.putExtra("com.facebook.sdk.EXTRA_OLD_PROFILE", oldProfile);
            intent.putExtra("com.facebook.sdk.EXTRA_NEW_PROFILE", profile);
            ((LocalBroadcastManager) context).sendBroadcast(intent);
        }
    }

    /**
     * Spells d as words: the whole part followed by a plural word from numberForms[0]. When
     * fractionMode is positive, it also spells the hundredths, followed by a plural word from
     * numberForms[1]. Both the input and the result are logged through the application.
     */
    public final String numberToWords(double d, String[][] numberForms, OsmandApplication application) {
        String result;
        StringBuilder sb;
        if (application.fractionMode > 0) {
            application.writeLog("toString num=" + d);
            StringBuilder sb2 = new StringBuilder();
            // The cast truncates toward zero, so 12.99 gives 12 and -2.5 gives -2.
            int whole = (int) d;
            sb2.append(integerToWords(whole));
            sb2.append(selectPluralForm(whole, numberForms[0]));
            sb2.append(" ");
            // Rounding rather than truncating absorbs floating error: 12.34 gives round(1234.0 -
            // 1200) = 34. A negative input such as -2.5 gives round(-250 + 200) = -50 and takes
            // the minus branch below.
            int cents = (int) Math.round((100.0d * d) - (whole * 100));
            StringBuffer stringBuffer = new StringBuffer("");
            String centsWords;
            if (cents == 0) {
                centsWords = "d0 ";
            } else {
                try {
                    int rest = cents;
                    if (cents < 0) {
                        stringBuffer.append("минус ");
                        rest = -cents;
                    }
                    // Starts at 1000 to the sixth; the loop divides once before its first read, so
                    // scale 5 reads the group at 10 to the 15th and scale 0 reads the units.
                    long divisor = 1;
                    for (int i = 0; i < 6; i++) {
                        divisor *= 1000;
                    }
                    // Walk the number in groups of three digits, from the largest scale down
                    for (int scale = 5; scale >= 0; scale--) {
                        divisor /= 1000;
                        int group = (int) (rest / divisor);
                        rest = (int) (rest % divisor);
                        // Zero groups add nothing except at scale 0, where the units row's second
                        // column is appended.
                        if (group == 0) {
                            if (scale <= 0) {
                                stringBuffer.append(((String[][]) database)[scale][1]);
                            }
                        } else {
                            // Hundreds, tens and teens each index their own column of the holder
                            // table. Example: 345 appends row 3 column 4, then row 4 column 3,
                            // then row 5 in a unit column.
                            if (group >= 100) {
                                stringBuffer.append(((String[][]) holder)[group / 100][4]);
                                group %= 100;
                            }
                            if (group >= 20) {
                                stringBuffer.append(((String[][]) holder)[group / 10][3]);
                                group %= 10;
                            }
                            if (group >= 10) {
                                stringBuffer.append(((String[][]) holder)[group - 10][2]);
                            } else if (group >= 1) {
                                // The scale row's flag picks the unit column: "0" gives column 0,
                                // anything else gives column 1. In the default tables the units
                                // row of database is flagged "1" and that of context "0", so cents
                                // and whole amounts can take different unit words.
                                stringBuffer.append(((String[][]) holder)[group]["0".equals(((String[][]) database)[scale][0]) ? 0 : 1]);
                            }
                            // The scale word follows the reduced group, so 21 takes the one form
                            // and 23 the few form. Teens such as 11 are never reduced, so they
                            // take the many form.
                            stringBuffer.append(group != 1
                                    ? group != 2 && group != 3 && group != 4 ? ((String[][]) database)[scale][3]
                                    : ((String[][]) database)[scale][2] : ((String[][]) database)[scale][1]);
                        }
                    }
                } catch (Exception e) {
                    // Errors such as an out-of-range table index are printed, and the words built
                    // so far are kept.
                    e.printStackTrace();
                }
                centsWords = stringBuffer.toString();
            }
            // The plural for the fractional unit is chosen by cents, not by the whole value.
            result = sb2.append(centsWords).append(selectPluralForm(cents, numberForms[1])).toString();
            sb = new StringBuilder();
        } else {
            application.writeLog("toString num=" + d);
            int whole = (int) d;
            result = integerToWords(whole) + selectPluralForm(whole, numberForms[0]);
            sb = new StringBuilder();
        }
        application.writeLog(sb.append("toString res=").append(result).toString());
        return result;
    }

    /**
     * Needs the logger constructor; adds a LogEvent tagged with this logger to the queue given at
     * construction.
     */
    @Override
    public final void logEvent(String message) {
        LogEvent event = new LogEvent();
        System.currentTimeMillis();
        event.logger = (DelegatingLogger) database;
        Thread.currentThread().getName();
        ((Queue) holder).add(event);
    }

    /**
     * Returns the logger name copied in by the logger constructor.
     */
    @Override
    public final String getName() {
        return (String) context;
    }

    /**
     * Logger variant: database holds the logger, context holds its name and holder holds the
     * shared event queue.
     */
    public DebugLogStore(DelegatingLogger logger, Queue queue) {
        this.database = logger;
        this.context = logger.name;
        this.holder = queue;
    }

    // Scale word tables: a form flag followed by the one, few and many forms
    public DebugLogStore() {
        this.context = new String[][]{{"0", "", "", ""}, {"1", "d1000 ", "d1000i ", "d1000ch "}, {"0", "million ", "milliona ", "millionov "}, {"0", "milliard ", "milliarda ", "milliardov "}, {"0", "trilion ", "triliona ", "trilionov "}, {"0", "kvadrilion ", "kvadriliona ", "kvadrilionov "}, {"0", "kvintilion ", "kvintiliona ", "kvintilionov "}};
        this.database = new String[][]{{"1", "", "", ""}, {"1", "d1000 ", "d1000i ", "d1000ch "}, {"0", "million ", "milliona ", "millionov "}, {"0", "milliard ", "milliarda ", "milliardov "}, {"0", "trilion ", "triliona ", "trilionov "}, {"0", "kvadrilion ", "kvadriliona ", "kvadrilionov "}, {"0", "kvintilion ", "kvintiliona ", "kvintilionov "}};
    }

    public DebugLogStore(ViewPager2 viewPager2, ScrollEventAdapter controller, RecyclerView recyclerView) {
        this.context = viewPager2;
        this.database = controller;
        this.holder = recyclerView;
    }

    /**
     * Job variant used by a(): holder is the service, context the parameters and database the work
     * item.
     */
    public DebugLogStore(ConfigurationJobService configurationJobService, JobParameters jobParameters, JobWorkItem jobWorkItem) {
        this.holder = configurationJobService;
        this.context = jobParameters;
        this.database = jobWorkItem;
    }

    public DebugLogStore(LocalBroadcastManager broadcaster, ProfileStore profileStore) {
        Objects.requireNonNull(broadcaster, "localBroadcastManager");
        this.context = broadcaster;
        this.database = profileStore;
    }

    /**
     * Debug-log variant: only context is set, so openDatabase or openDatabaseSafely must run
     * before any query or delete.
     */
    public DebugLogStore(OsmandApplication application) {
        this.context = application;
    }

    /**
     * Spells an int with the same three-digit group walk as numberToWords, but takes scale words
     * from the context table. Zero returns a fixed string at once, and a negative value gets the
     * minus word first.
     */
    public final String integerToWords(int value) {
        StringBuffer stringBuffer = new StringBuffer("");
        try {
            if (value == 0) {
                return "d0 ";
            }
            if (value < 0) {
                stringBuffer.append("минус ");
                value = -value;
            }
            long divisor = 1;
            for (int i = 0; i < 6; i++) {
                divisor *= 1000;
            }
            // Walk the number in groups of three digits, from the largest scale down
            for (int scale = 5; scale >= 0; scale--) {
                divisor /= 1000;
                int group = (int) (value / divisor);
                value = (int) (value % divisor);
                String str;
                // A zero group above scale 0 adds no words, as with the thousands group of
                // 2,000,345.
                if (group == 0) {
                    if (scale > 0) {
                        continue;
                    }
                    str = ((String[][]) context)[scale][1];
                } else {
                    if (group >= 100) {
                        stringBuffer.append(((String[][]) holder)[group / 100][4]);
                        group %= 100;
                    }
                    if (group >= 20) {
                        stringBuffer.append(((String[][]) holder)[group / 10][3]);
                        group %= 10;
                    }
                    if (group >= 10) {
                        stringBuffer.append(((String[][]) holder)[group - 10][2]);
                    } else if (group >= 1) {
                        stringBuffer.append(((String[][]) holder)[group]["0".equals(((String[][]) context)[scale][0]) ? 0 : 1]);
                    }
                    str = group != 1 ? group != 2 && group != 3 && group != 4 ? ((String[][]) context)[scale][3]
                            : ((String[][]) context)[scale][2] : ((String[][]) context)[scale][1];
                }
                stringBuffer.append(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }

    /**
     * Removes every row from the debug table; needs an opened database.
     */
    public final void clearDebugLog() {
        ((SQLiteDatabase) database).delete("debug", null, null);
    }

    public final boolean deleteLogsBefore(String str) {
        // The argument goes into the where clause as is, so it must be numeric id text. The result
        // is true only if at least one row was deleted.
        return ((SQLiteDatabase) database).delete("debug", "_id<" + str, null) > 0;
    }

    public final Cursor queryDebugLog() {
        // Rows come newest first by _id, so the parts built by sendDebugLog start from the latest
        // entries.
        return ((SQLiteDatabase) database).query("debug", new String[]{"_id", "messanger", "date", "description"}, null,
                null, null, null, "_id DESC");
    }

    /**
     * Joins each row's columns after _id with spaces and ends each row with a newline. The text
     * goes out in numbered parts through FeedbackSendThread, under a header carrying the
     * application's idBort and firmName. Errors are printed and dropped.
     */
    public final void sendDebugLog() {
        try {
            OsmandApplication application = (OsmandApplication) ((Context) context).getApplicationContext();
            Cursor queryDebugLog = queryDebugLog();
            if (queryDebugLog != null) {
                int count = queryDebugLog.getColumnCount();
                int rows = queryDebugLog.getCount();
                int part = 0;
                String str = "";
                int row = 0;
                while (queryDebugLog.moveToNext()) {
                    int column = 1;
                    while (column < count) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(str);
                        sb.append(queryDebugLog.getString(column));
                        sb.append(" ");
                        String line = sb.toString();
                        column++;
                        str = line;
                    }
                    String str2 = str + "\n";
                    // Send the log in chunks of 400 rows, plus the remainder at the last row
                    if ((row % 400 == 0 && row != 0) || rows - row == 1) {
                        part++;
                        new FeedbackSendThread(application, "", "позывной: " + application.idBort + " фирма: " + application.firmName, str2, "лог ошибок " + part, true, "sendMessage");
                        str = "";
                    } else {
                        str = str2;
                    }
                    row++;
                }
                queryDebugLog.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openDatabase() {
        // The helper stays in holder and its writable database goes to database; exceptions
        // propagate to the caller.
        this.holder = new LogDatabaseHelper((Context) this.context);
        this.database = ((SQLiteOpenHelper) this.holder).getWritableDatabase();
    }

    public final void openDatabaseSafely() {
        // Works like openDatabase but with DatabaseHelper; a failure is printed and leaves
        // database as it was.
        try {
            this.holder = new DatabaseHelper((Context) this.context);
            this.database = ((SQLiteOpenHelper) this.holder).getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
