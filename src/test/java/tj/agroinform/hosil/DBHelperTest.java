/*
 * Checks DBHelper against a SQLite database run under Robolectric: schema creation, the upgrade
 * from an older version, the insert helpers and the question/answer queries. Each test builds a
 * new DBHelper on the shared Application and checks results with raw SQL through getDatabase().
 * The row and count helpers flatten the first result row into a pipe-joined string. Blacklist
 * tables are compared word for word, in _id order, with the files under the blacklists assets, so
 * both schema tests follow any change to those assets. Record calls that lack a required value
 * must return -1 and leave every table empty.
 */
package tj.agroinform.hosil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * hosil.db is expected at this application's database path, and its assets supply the expected
     * blacklist words.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The first row of a query, its columns joined with "|". */
    private static String row(DBHelper db, String sql) {
        Cursor c = db.getDatabase().rawQuery(sql, null);
        StringBuilder sb = new StringBuilder();
        // An empty result gives "" rather than null. A SQL NULL column is appended by
        // StringBuilder as the text "null".
        if (c.moveToFirst()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(i > 0 ? "|" : "").append(c.getString(i));
            }
        }
        c.close();
        return sb.toString();
    }

    /**
     * count(*) always yields one row, so an empty table gives "0" here, never "".
     */
    private static String count(DBHelper db, String table) {
        return row(db, "SELECT count(*) FROM " + table);
    }

    private void assertBlacklists(DBHelper db) throws Exception {
        for (String lang : new String[] {"ru", "tj", "uz"}) {
            List<String> words = new ArrayList<>();
            // readLine strips the line endings, so the expected words carry none.
            BufferedReader br = new BufferedReader(new InputStreamReader(app.getAssets().open("blacklists/" + lang)));
            for (String word; (word = br.readLine()) != null; ) {
                words.add(word);
            }
            br.close();
            // An empty or missing asset fails here. It cannot match an empty table, where
            // group_concat gives NULL and row returns "null".
            assertTrue(words.size() > 0);
            // The inner ORDER BY _id puts the keywords in the file's line order before
            // group_concat joins them with '|'.
            assertEquals(String.join("|", words), row(db, "SELECT group_concat(keyword, '|') FROM (SELECT keyword FROM blacklist_" + lang + " ORDER BY _id)"));
        }
    }

    @Test
    public void freshDatabaseGetsSchemaAndBlacklists() throws Exception {
        DBHelper db = new DBHelper(app);
        // Constructing the helper is enough to create the file.
        assertTrue(app.getDatabasePath("hosil.db").exists());
        assertEquals("0", count(db, "pole_info"));
        assertBlacklists(db);
    }

    @Test
    public void olderDatabaseIsUpgraded() throws Exception {
        // Builds the file by hand with the older column sets of DataCrop, etap_event and
        // nutrients, plus one blacklist_ru row, before DBHelper first opens it.
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("hosil.db"), null);
        old.execSQL("CREATE TABLE DataCrop (_id INTEGER PRIMARY KEY AUTOINCREMENT, culture TEXT, lang TEXT, user_id INTEGER, name TEXT, total_area REAL, crop_area REAL, date_poseva TEXT, sort_culture_id INTEGER, azot REAL, gumus REAL, fosfor REAL, kaliy REAL, img TEXT);");
        old.execSQL("CREATE TABLE etap_event (_id INTEGER PRIMARY KEY AUTOINCREMENT, culture TEXT, user_id INTEGER, name TEXT, st TEXT, et TEXT, sort_culture_id INTEGER, status INTEGER, date TEXT);");
        old.execSQL("CREATE TABLE nutrients (_id INTEGER PRIMARY KEY AUTOINCREMENT,nutrient_id INTEGER,culture_key TEXT DEFAULT NULL,name TEXT DEFAULT NULL,urojaynost TEXT DEFAULT NULL,vinos TEXT DEFAULT NULL,lang TEXT DEFAULT NULL,srok INTEGER);");
        old.execSQL("CREATE TABLE blacklist_ru (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT);");
        old.execSQL("INSERT INTO blacklist_ru (keyword) VALUES ('old')");
        // A non-zero user_version marks the file as an existing schema of version 46. The checks
        // below then need every column and table added since.
        old.setVersion(46);
        old.close();

        DBHelper db = new DBHelper(app);
        // Both inserts write columns the version-46 tables lack, such as ph, duration and
        // server_id, so they succeed only after the upgrade.
        assertTrue(db.recordDataCrop("cotton", "ru", 5, "f", "2020-04-01", 3, 1.5f, 1.2f, 1f, 2f, 3f, 4f, 6.5f, "img") > 0);
        assertTrue(db.recordDataPlan("cotton", "5", "stage", "2020-01-01", "2020-02-01", "3", "0", "77") > 0);
        assertEquals("6.5", row(db, "SELECT ph FROM DataCrop"));
        // duration reads 0 although no argument supplies it. server_id is the last argument, 77.
        assertEquals("0|77", row(db, "SELECT duration, server_id FROM etap_event"));
        // operations was not in the old file, so the upgrade has to create it.
        assertEquals("0", count(db, "operations"));
        // The query has to compile, so the upgrade must add this column. "" means no row or an
        // empty value, since a NULL would read as "null".
        assertEquals("", row(db, "SELECT pitatelnie_veshestva FROM nutrients"));
        // The 'old' keyword must be gone: after the upgrade the blacklist has to equal the asset
        // exactly.
        assertBlacklists(db);
    }

    @Test
    public void questionsAndAnswers() throws Exception {
        DBHelper db = new DBHelper(app);
        // On an empty table the argument comes back unchanged, 7.
        assertEquals(7, db.latestQuestionId(7));
        // No matching questions gives null, not an empty array.
        assertNull(db.myQuestionsSqlLite(7, "cotton", "ru", "q.ask_date", "desc"));
        // recordQuestion returns the new local row id. The last argument is stored as
        // server_question_id, which acceptAnswer matches later (101, 102, 103).
        long first = db.recordQuestion("Когда сеять?", "2020-05-01 10:00:00", "cotton", "ru", 7, 101);
        long second = db.recordQuestion("Чем удобрять?", "2020-05-02 10:00:00", "cotton", "ru", 7, 102);
        db.recordQuestion("Другой", "2020-05-03 10:00:00", "wheat", "ru", 7, 103);
        // The third question, for wheat, is the newest row, so the result is second + 1 and the
        // culture plays no part.
        assertEquals(second, db.latestQuestionId(7) - 1);
        // Answers attach by the local row id returned above, not by the server id.
        db.recordAnswer(first, "В апреле", 1, "2020-05-01 12:00:00", null, null, null, null, "Эксперт");
        db.recordAnswer(second, "Вопрос уточнён", 0, "2020-05-02 12:00:00", null, null, null, null, null);

        // The sort column and direction are passed as text. " DESC " with spaces still puts the
        // newer question first, and only the two cotton questions come back.
        JSONArray desc = db.myQuestionsSqlLite(7, "cotton", "ru", "q.ask_date", " DESC ");
        assertEquals(2, desc.length());
        assertEquals("Чем удобрять?", desc.getJSONObject(0).getString("title"));
        // ask_date comes back cut to its date part followed by a space, with the time dropped.
        assertEquals("2020-05-01 ", desc.getJSONObject(1).getString("ask_date"));
        // Before its answer is opened, the older question reports viewed 0.
        assertEquals(0, desc.getJSONObject(1).getInt("viewed"));
        // With a null direction the older question comes first.
        assertEquals("Когда сеять?", db.myQuestionsSqlLite(7, "cotton", "ru", "q.ask_date", null).getJSONObject(0).getString("title"));

        // Reading the answers also marks them viewed, which the next two checks read back from
        // answers and from the question list.
        JSONArray answers = db.answersOnMyQuestion((int) first);
        assertEquals("В апреле", answers.getJSONObject(0).getString("answ_quest"));
        assertEquals("1", row(db, "SELECT viewed FROM answers WHERE question_id = " + first));
        assertEquals(1, db.myQuestionsSqlLite(7, "cotton", "ru", "q.ask_date", "asc").getJSONObject(0).getInt("viewed"));
        // A question id with no answers gives null rather than an empty array.
        assertNull(db.answersOnMyQuestion(999));

        db.acceptAnswer(102);
        // Only the row whose server id is 102 is accepted, and the other two stay unaccepted.
        assertEquals("102", row(db, "SELECT group_concat(server_question_id) FROM questions WHERE is_accepted = 1"));
    }

    @Test
    public void usageRecords() {
        DBHelper db = new DBHelper(app);
        assertTrue(db.recordPageVisits("cotton", "ru", "plan", "План", "10:00", "10:05", 7, 300) > 0);
        assertTrue(db.recordPhoneCalls("cotton", "ru", 7, "Агро", "+992000", "market") > 0);
        // status starts at 0 although no argument sets it. duration is the last argument, 300.
        assertEquals("plan|300|0", row(db, "SELECT page, duration, status FROM page_visits"));
        assertEquals("Агро|+992000|0", row(db, "SELECT company_name, telephone, status FROM phonecalls_history"));
    }

    @Test
    public void cropAndPlanRecords() {
        DBHelper db = new DBHelper(app);
        long crop = db.recordDataCrop("cotton", "ru", 5, "f", "2020-04-01", 3, 1.5f, 1.2f, 1f, 2f, 3f, 4f, 6.5f, "img");
        // The expected string fixes the argument order: the four floats after 1.2 land in azot,
        // kaliy, fosfor and gumus in that order, then ph and img.
        assertEquals("cotton|5|f|1.5|1|2|3|4|6.5|img", row(db, "SELECT culture, user_id, name, total_area, azot, kaliy, fosfor, gumus, ph, img FROM DataCrop WHERE _id = " + crop));
        long plan = db.recordDataPlan("cotton", "5", "stage", "2020-01-01", "2020-02-01", "3", "0", "77");
        // st holds the fourth argument, and duration again reads 0 with no argument for it.
        assertEquals("stage|2020-01-01|3|0|0|77", row(db, "SELECT name, st, sort_culture_id, status, duration, server_id FROM etap_event WHERE _id = " + plan));
    }

    @Test
    public void financeListsAndEntries() {
        DBHelper db = new DBHelper(app);
        assertTrue(db.recordStatyaRasxod("Семена", "ru", "cotton", "11") > 0);
        assertTrue(db.recordStatyaDoxod("Урожай", "ru", "cotton", "12") > 0);
        assertTrue(db.recordValuta("сомони", "ru", "13") > 0);
        assertTrue(db.recordRasxod("2020-05-01", "1", "11", "13", "2", "12.5", "25", "7", "cotton", "0") > 0);
        assertTrue(db.recordDoxod("2020-09-01", "12", "13", "100", "3", "300", "7", "cotton", "0") > 0);
        assertEquals("11|Семена|cotton", row(db, "SELECT server_id, name, culture FROM statya_rasxod"));
        assertEquals("12|Урожай|cotton", row(db, "SELECT server_id, name, culture FROM statya_doxod"));
        assertEquals("13|сомони", row(db, "SELECT server_id, name FROM valuta"));
        // price was passed as the text "12.5" but is stored as a SQLite real.
        assertEquals("real|12.5", row(db, "SELECT typeof(price), price FROM rasxod"));
        // summa comes from the sixth argument, 300. The fourth, 100, is not checked here.
        assertEquals("12|300", row(db, "SELECT statya_doxod_id, summa FROM doxod"));
    }

    @Test
    public void recordsWithoutRequiredValuesWriteNothing() {
        DBHelper db = new DBHelper(app);
        // Each call below leaves one required value empty or null. An empty string counts as
        // missing just like null.
        assertEquals(-1, db.recordQuestion("", "2020-05-01 10:00:00", "cotton", "ru", 7, null));
        // recordAnswer returns nothing, so refusing question id 0 shows only in the empty answers
        // count below.
        db.recordAnswer(0, "text", 1, "2020-05-01", null, null, null, null, null);
        assertEquals(-1, db.recordPageVisits("cotton", "ru", "", null, null, null, 7, 0));
        assertEquals(-1, db.recordPhoneCalls("cotton", null, 7, null, null, "market"));
        assertEquals(-1, db.recordDataCrop("cotton", "", 5, null, null, 0, null, null, null, null, null, null, null, null));
        assertEquals(-1, db.recordDataPlan(null, "5", null, null, null, null, null, null));
        assertEquals(-1, db.recordStatyaRasxod("Семена", "ru", "cotton", ""));
        assertEquals(-1, db.recordStatyaDoxod(null, "ru", "cotton", "12"));
        assertEquals(-1, db.recordValuta("сомони", "", "13"));
        assertEquals(-1, db.recordRasxod("2020-05-01", "", "11", "13", "2", "12.5", "25", "7", "cotton", "0"));
        assertEquals(-1, db.recordDoxod("2020-09-01", null, "13", "100", "3", "300", "7", "cotton", "0"));
        // Every table must still be empty, so no helper writes part of a row before refusing. The
        // table name is the assertion message.
        for (String table : new String[] {"questions", "answers", "page_visits", "phonecalls_history", "DataCrop", "etap_event", "statya_rasxod", "statya_doxod", "valuta", "rasxod", "doxod"}) {
            assertEquals(table, "0", count(db, table));
        }
    }
}
