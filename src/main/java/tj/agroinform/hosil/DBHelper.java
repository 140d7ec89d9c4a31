/*
 * Keeps a local SQLite database, opened through the requery SQLite library, that stores a user's
 * questions and expert answers, page-visit and phone-call logs, reference lists, and farm
 * planning, income and expense records. Creating a DBHelper opens the writable database at once.
 * That makes the nested open helper either build every table for a new file or run its upgrade
 * pass when the schema version has risen, and both paths end by reloading the three keyword tables
 * from bundled assets. After that, all public methods share the single database handle. The record
 * methods check a few required strings and insert one row, and the question and answer readers
 * turn cursor rows into JSON arrays for the caller.
 */
package tj.agroinform.hosil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All data methods work on the handle opened in the constructor, so a caller needs nothing beyond
 * creating an instance before using them.
 */
class DBHelper {

    /**
     * Schema version handed to the open helper. When it is higher than the version stored in an
     * existing file, onUpgrade runs once. Because onUpgrade ignores the old and new numbers,
     * raising this value replays the whole upgrade pass and reloads the keyword lists.
     */
    private static final int DATABASE_VERSION = 47;
    /**
     * The file name under the app's database directory. A different name opens a separate, empty
     * database instead of migrating the existing one.
     */
    private static final String DATABASE_NAME = "hosil.db";
    /**
     * Set once in the constructor and read by every data method below; nothing in this class
     * replaces it.
     */
    private SQLiteDatabase database;
    private MyOpenHelper openHelper;

    public DBHelper(Context context){
        openHelper = new MyOpenHelper(context);
        // getWritableDatabase opens or creates the file. Before it returns, it calls onCreate for
        // a new file or onUpgrade for an older version, so all schema work and the asset import
        // run here, on whichever thread constructs the DBHelper.
        database = openHelper.getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    /**
     * Inner helper that owns the schema. It creates every table for a new install, brings older
     * files forward, and keeps a context so it can read the keyword assets.
     */
    private class MyOpenHelper extends SQLiteOpenHelper {

        /**
         * Used only by import_blacklists, to open asset files while onCreate or onUpgrade is
         * running.
         */
        private Context context;

        public MyOpenHelper(Context context){
            // Passing null as the cursor factory makes the library use its default cursor type for
            // every query on this database.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Builds the full current schema in one pass. Every statement uses IF NOT EXISTS, so
            // running it against a file that already has a table leaves that table and its rows as
            // they are. A table or column added here only reaches new installs; existing files get
            // it only if onUpgrade has a matching step.
            db.execSQL("CREATE TABLE IF NOT EXISTS blacklist_ru (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS blacklist_tj (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS blacklist_uz (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT);");
            // server_question_id ties a local question to its server copy and is what acceptAnswer
            // matches on. Answers point back to the local _id through their question_id column
            // instead. is_accepted is not given a value when a question is recorded, so it stays
            // NULL until acceptAnswer sets it.
            db.execSQL("CREATE TABLE IF NOT EXISTS questions (_id INTEGER PRIMARY KEY AUTOINCREMENT, server_question_id INTEGER, title TEXT, ask_date TEXT, culture TEXT, lang TEXT, user_id INTEGER, is_accepted INTEGER);");
            // viewed holds 1 or 0, chosen by recordAnswer from type. myQuestionsSqlLite reads only
            // the flag of the newest answer whose type is 1.
            db.execSQL("CREATE TABLE IF NOT EXISTS answers (_id INTEGER PRIMARY KEY AUTOINCREMENT, question_id INTEGER, answ_quest TEXT, date TEXT, photo1 TEXT, photo2 TEXT, photo3 TEXT, audio TEXT, expert_fullname TEXT, viewed INTEGER, type INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS page_visits (_id INTEGER PRIMARY KEY AUTOINCREMENT, culture TEXT, lang TEXT,  page TEXT, title TEXT, st TEXT, et TEXT, user_id INTEGER, duration INTEGER, status INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS phonecalls_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, culture TEXT, lang TEXT, user_id INTEGER, company_name TEXT, telephone TEXT, page TEXT, status INTEGER, date TEXT);");
            // The REAL columns receive the Float arguments of recordDataCrop; a null Float is
            // stored as NULL.
            db.execSQL("CREATE TABLE IF NOT EXISTS DataCrop (_id INTEGER PRIMARY KEY AUTOINCREMENT, culture TEXT, lang TEXT, user_id INTEGER, name TEXT, total_area REAL, crop_area REAL, date_poseva TEXT, sort_culture_id INTEGER, azot REAL, gumus REAL, fosfor REAL, kaliy REAL, img TEXT, ph REAL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS etap_event (_id INTEGER PRIMARY KEY AUTOINCREMENT, culture TEXT, user_id INTEGER, name TEXT, st TEXT, et TEXT, sort_culture_id INTEGER, status INTEGER, date TEXT, duration INTEGER, server_id INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS valuta (_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER,valuta_id INTEGER, name TEXT, lang TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS statya_rasxod (_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, statya_rasxod_id INTEGER, name TEXT, lang TEXT, culture TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS statya_doxod (_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, statya_doxod_id INTEGER, name TEXT, lang TEXT, culture TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS doxod (_id INTEGER PRIMARY KEY AUTOINCREMENT, statya_doxod_id INTEGER, valuta_id INTEGER, kolvo REAL, price REAL, summa REAL, date TEXT, user_id INTEGER, culture TEXT, server_status INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS rasxod (_id INTEGER PRIMARY KEY AUTOINCREMENT, etap_event_id INTEGER, statya_rasxod_id INTEGER, valuta_id INTEGER, kolvo REAL, price REAL, summa REAL, date TEXT, user_id INTEGER, culture TEXT, server_status INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS polygons (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, coordinates TEXT, center_polygon TEXT, area REAL, img TEXT, user_id INTEGER, date TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS preference (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT);");
            // SQLite accepts backticks as identifier quotes, so a column written with backticks
            // has the same name as one written without them.
            db.execSQL("CREATE TABLE IF NOT EXISTS cultures_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,server_id INTEGER, `name` TEXT DEFAULT NULL,  lang TEXT DEFAULT NULL, `culture_id` INTEGER DEFAULT NULL, `type` INTEGER DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS pesticide_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,server_id INTEGER,`name` TEXT DEFAULT NULL,  lang TEXT DEFAULT NULL, `pesticide_id` INTEGER DEFAULT NULL,price TEXT default null,unit TEXT default null,norma_rasxoda TEXT default null,category TEXT default null);");
            db.execSQL("CREATE TABLE IF NOT EXISTS soil_xarakteristika (_id INTEGER PRIMARY KEY AUTOINCREMENT,server_id INTEGER,soil_xarakteristika_id INTEGER,  lang TEXT DEFAULT NULL,`soil_analyze` TEXT DEFAULT NULL, `min` float DEFAULT NULL, `max` float DEFAULT NULL, `description` TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS udobrenie_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,server_id INTEGER,`name` TEXT DEFAULT NULL,  unit TEXT DEFAULT NULL,lang TEXT DEFAULT NULL, `udobrenie_id` INTEGER DEFAULT NULL,is_default TEXT default null,category TEXT default null,percent TEXT default null,price TEXT default null, nutrient_id INTEGER, culture_key TEXT default null);");
            db.execSQL("CREATE TABLE IF NOT EXISTS vrediteli_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,srok INTEGER,server_id INTEGER,`culture_key` TEXT DEFAULT NULL,`name` TEXT DEFAULT NULL,  lang TEXT DEFAULT NULL, `vreditel_id` INTEGER DEFAULT NULL,category TEXT default null);");
            db.execSQL("CREATE TABLE IF NOT EXISTS vreditel_pesticide (_id INTEGER PRIMARY KEY AUTOINCREMENT,server_id INTEGER,`vreditel_id` INTEGER DEFAULT NULL, `pesticide_id` INTEGER DEFAULT NULL, is_default INTEGER default 0);");
            db.execSQL("CREATE TABLE IF NOT EXISTS oroshenie_methods (_id INTEGER PRIMARY KEY AUTOINCREMENT,server_id INTEGER,`oroshenie_method_id` INTEGER DEFAULT NULL, `name` TEXT DEFAULT NULL,  lang TEXT DEFAULT NULL,price TEXT default null,`culture_key` TEXT DEFAULT NULL,norma TEXT default null);");
            db.execSQL("CREATE TABLE IF NOT EXISTS veg_period (_id INTEGER PRIMARY KEY AUTOINCREMENT,server_id INTEGER,`veg_period_id` INTEGER DEFAULT NULL, `name` TEXT DEFAULT NULL, `culture_id` INTEGER DEFAULT NULL,  lang TEXT DEFAULT NULL, `st` TEXT DEFAULT NULL, `et` TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS unit (_id INTEGER PRIMARY KEY AUTOINCREMENT,server_id INTEGER, `name` TEXT DEFAULT NULL,  lang TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS country (_id INTEGER PRIMARY KEY AUTOINCREMENT,country_id INTEGER, server_id INTEGER, `name` TEXT DEFAULT NULL,  lang TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS oblasts (_id INTEGER PRIMARY KEY AUTOINCREMENT,server_id INTEGER,oblast_id INTEGER DEFAULT NULL, `name` TEXT DEFAULT NULL,  lang TEXT DEFAULT NULL,country_id INTEGER DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS rayon (_id INTEGER PRIMARY KEY AUTOINCREMENT,server_id INTEGER,rayon_id INTEGER DEFAULT NULL, `name` TEXT DEFAULT NULL,  lang TEXT DEFAULT NULL,oblast_id INTEGER DEFAULT NULL, nutrient_1 TEXT DEFAULT NULL, nutrient_2 TEXT DEFAULT NULL, nutrient_3 TEXT DEFAULT NULL, nutrient_4 TEXT DEFAULT NULL, nutrient_5 TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS jamoat (_id INTEGER PRIMARY KEY AUTOINCREMENT,jamoat_id INTEGER,server_id INTEGER, `name` TEXT DEFAULT NULL,  lang TEXT DEFAULT NULL,rayon_id INTEGER DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS sorta_culture (_id INTEGER PRIMARY KEY AUTOINCREMENT,srok INTEGER,server_id INTEGER,sort_id INTEGER, `name` TEXT DEFAULT NULL, `culture_key` TEXT DEFAULT NULL,  lang TEXT DEFAULT NULL, veg_period_id INTEGER,shema TEXT default null,norm_posev TEXT default null, norm_posadki_rassad TEXT default null,uragaynost TEXT default null,price TEXT default null,unit TEXT default null,price_rassad TEXT default null,unit_rassad TEXT default null);");
            db.execSQL("CREATE TABLE IF NOT EXISTS veg_period_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,veg_period_id INTEGER DEFAULT NULL,name TEXT DEFAULT NULL, `culture` TEXT DEFAULT NULL,  lang TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS climate_zone_rayons (_id INTEGER PRIMARY KEY AUTOINCREMENT,climate_zone_id INTEGER DEFAULT NULL,rayon_id INTEGER DEFAULT NULL,name TEXT DEFAULT NULL,  lang TEXT DEFAULT NULL);");
            // SQLite has no DATE storage class. A column declared DATE gets NUMERIC affinity, so a
            // date string that does not look like a number is kept as text.
            db.execSQL("CREATE TABLE IF NOT EXISTS pole_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,nomer_pole INTEGER,is_confirmed INTEGER, fermer_id INTEGER, country_id INTEGER, oblast_id INTEGER, rayon_id INTEGER, jamoat_id INTEGER, climate_zone_id INTEGER, dex_xoz_name TEXT DEFAULT NULL, lat TEXT DEFAULT NULL,  lon TEXT DEFAULT NULL, map_info TEXT DEFAULT NULL, map_image TEXT DEFAULT NULL, length TEXT DEFAULT NULL, width TEXT DEFAULT NULL, area TEXT DEFAULT NULL, date_analyze TEXT DEFAULT NULL,   ph TEXT DEFAULT NULL, gumus TEXT DEFAULT NULL, azot TEXT DEFAULT NULL, fosfor TEXT DEFAULT NULL, kaliy TEXT DEFAULT NULL, culture_key TEXT DEFAULT NULL, podxodit_level INTEGER, veg_period_id INTEGER, sort_id INTEGER, date_posev TEXT DEFAULT NULL, oroshenie_method_id INTEGER, selxoz_texnika TEXT DEFAULT NULL, chel_chas_resurs INTEGER, chel_resurs INTEGER, is_sobstvenniy_trud INTEGER, is_sovmeshennie_posadki INTEGER, is_naemnie_sili INTEGER, sovm_posadki_culture INTEGER, sovm_posadki_date TEXT DEFAULT NULL, tip_zemli INTEGER,send_to_server INTEGER DEFAULT 0, method_posev_id INTEGER, posev_seyalkoy INTEGER, virashev_sobs_rassad INTEGER, data_posadki_rassad DATE);");
            db.execSQL("CREATE TABLE IF NOT EXISTS history_green_udobrenie(_id INTEGER PRIMARY KEY AUTOINCREMENT, pole_info_id INTEGER,`date` TEXT DEFAULT NULL, `culture_id` INTEGER DEFAULT NULL, `culture_key` TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS history_posev(_id INTEGER PRIMARY KEY AUTOINCREMENT,pole_info_id INTEGER,type INTEGER,`date` TEXT DEFAULT NULL,`culture_id` INTEGER DEFAULT NULL, `culture_key` TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS history_udobrenie(_id INTEGER PRIMARY KEY AUTOINCREMENT,pole_info_id INTEGER,udobrenie_id INTEGER,`date` TEXT DEFAULT NULL,kolvo INTEGER, `culture_key` TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS history_vrediteli(_id INTEGER PRIMARY KEY AUTOINCREMENT,pole_info_id INTEGER,culture_id INTEGER,vrediteli_id INTEGER,pesticide_id INTEGER,`date` TEXT DEFAULT NULL, `culture_key` TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS farmers(_id INTEGER PRIMARY KEY AUTOINCREMENT, server_user_id INTEGER, name TEXT, phone TEXT, email_mob TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS sovmestimie_culture(_id INTEGER PRIMARY KEY AUTOINCREMENT, sov_cul_id INTEGER, name TEXT, lang TEXT DEFAULT NULL, culture_key TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS tip_zemli (_id INTEGER PRIMARY KEY AUTOINCREMENT,server_id INTEGER,`tip_zemli_id` INTEGER DEFAULT NULL, `name` TEXT DEFAULT NULL, lang TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS culture (_id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER, `name` TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, culture_key TEXT DEFAULT NULL, price TEXT DEFAULT NULL, unit TEXT DEFAULT NULL, culture_id INTEGER DEFAULT 0);");
            db.execSQL("CREATE TABLE IF NOT EXISTS mexan_usluga (_id INTEGER PRIMARY KEY AUTOINCREMENT,srok INTEGER,mexan_usluga_id INTEGER,is_seyalka INTEGER,kolvo INTEGER, `name` TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, culture_key TEXT DEFAULT NULL, price TEXT DEFAULT NULL, unit TEXT DEFAULT NULL, sort_number integer default 0,date_vipolneniya TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS naemnaya_sila (_id INTEGER PRIMARY KEY AUTOINCREMENT,naemnaya_sila_id INTEGER,is_posev_ruchnaya INTEGER, is_posadka_rassad INTEGER, srok INTEGER,kolvo INTEGER, `name` TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, culture_key TEXT DEFAULT NULL, price TEXT DEFAULT NULL, unit TEXT DEFAULT NULL, sort_number integer default 0,date_vipolneniya TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS prochie_rasxodi (_id INTEGER PRIMARY KEY AUTOINCREMENT,prochie_rasxodi_id INTEGER,type INTEGER,`name` TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, culture_key TEXT DEFAULT NULL, price TEXT DEFAULT NULL, norma TEXT DEFAULT NULL, unit TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS soc_nalog (_id INTEGER PRIMARY KEY AUTOINCREMENT,soc_nalog_id INTEGER,kolvo INTEGER,`name` TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, norma TEXT DEFAULT NULL, unit TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS spravochnik_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,is_confirmed INTEGER,fermer_id INTEGER,culture_key TEXT DEFAULT NULL,sort_id INTEGER,oroshenie_method_id INTEGER,shema TEXT DEFAULT NULL,norm_posev TEXT DEFAULT NULL,main_product TEXT DEFAULT NULL,price_main TEXT DEFAULT NULL,pobochniy_product TEXT DEFAULT NULL,udobrenie TEXT DEFAULT NULL,sorniki TEXT DEFAULT NULL,vrediteli TEXT DEFAULT NULL,bolezni TEXT DEFAULT NULL,water_price TEXT DEFAULT NULL,mexanizm_servvices TEXT DEFAULT NULL,naem_sila TEXT DEFAULT NULL,prochie_rasxodi TEXT DEFAULT NULL,soc_nalog TEXT DEFAULT NULL,culture_name TEXT DEFAULT NULL,oroshenie_method_name TEXT DEFAULT NULL,sort_price TEXT DEFAULT NULL,sort_name TEXT DEFAULT NULL,lang TEXT DEFAULT NULL, send_to_server INTEGER DEFAULT 0, metod_poseva_id INTEGER, naemnaya_sila_rassad INTEGER, sredstva_proizvodstva_rassad INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS optimalniy_period (_id INTEGER PRIMARY KEY AUTOINCREMENT,optimalniy_period TEXT DEFAULT NULL,optimalniy_period_rassad1 TEXT DEFAULT NULL, optimalniy_period_rassad2 TEXT DEFAULT NULL,culture_key TEXT DEFAULT NULL,sort_id INTEGER,veg_period_id INTEGER,climate_zone_id INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS land_tax (_id INTEGER PRIMARY KEY AUTOINCREMENT,rayon_id INT,land_tax_id INT,  mashine_oroshenie TEXT DEFAULT NULL,  natural_oroshenie TEXT DEFAULT NULL,  bogora TEXT DEFAULT NULL,  pastbishe TEXT DEFAULT NULL,  senokos TEXT DEFAULT NULL,  dorogi TEXT DEFAULT NULL,  other_lands TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS nutrients (_id INTEGER PRIMARY KEY AUTOINCREMENT,nutrient_id INTEGER,culture_key TEXT DEFAULT NULL,name TEXT DEFAULT NULL,urojaynost TEXT DEFAULT NULL,vinos TEXT DEFAULT NULL,lang TEXT DEFAULT NULL,srok INTEGER, pitatelnie_veshestva TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS single_tax (_id INTEGER PRIMARY KEY AUTOINCREMENT,single_tax_id INT DEFAULT NULL, rayon_id INT DEFAULT NULL, mashine_oroshenie TEXT DEFAULT NULL,  natural_oroshenie TEXT DEFAULT NULL,  bogora TEXT DEFAULT NULL,  nasajdenie_mashine_oroshenie TEXT DEFAULT NULL,  nasajdenie_natural_oroshenie TEXT DEFAULT NULL,  nasajdenie_bogora TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS tax_types (_id INTEGER PRIMARY KEY AUTOINCREMENT,tax_id INT DEFAULT NULL, name TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, unit TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS razdeli (_id INTEGER PRIMARY KEY AUTOINCREMENT,razdel_id INT DEFAULT NULL, name TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, operation_type_id INT DEFAULT NULL, source TEXT DEFAULT NULL, select_condition TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS operation_types (_id INTEGER PRIMARY KEY AUTOINCREMENT,operation_type_id INT DEFAULT NULL, name TEXT DEFAULT NULL, lang TEXT DEFAULT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS operations (_id INTEGER PRIMARY KEY AUTOINCREMENT, operation_type_id INT DEFAULT NULL, razdel_id INT DEFAULT NULL, naimenovanie TEXT DEFAULT NULL, other TEXT DEFAULT NULL, comment TEXT DEFAULT NULL, unit TEXT DEFAULT NULL, kolvo TEXT DEFAULT NULL, price TEXT DEFAULT NULL, date DATE DEFAULT NULL, fermer_id INT DEFAULT NULL, culture_key TEXT DEFAULT NULL, status INTEGER DEFAULT 0);");
            db.execSQL("CREATE TABLE IF NOT EXISTS calendar_texcart(_id integer PRIMARY KEY AUTOINCREMENT, date date,sourse text,item_id int, name text, status int,culture_key text,fermer_id int);");
            db.execSQL("CREATE TABLE IF NOT EXISTS naemnaya_sila_rassad (_id INTEGER PRIMARY KEY AUTOINCREMENT,naemnaya_sila_id INTEGER,srok INTEGER,kolvo TEXT, `name` TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, culture_key TEXT DEFAULT NULL, price TEXT DEFAULT NULL, unit TEXT DEFAULT NULL, sort_number integer default 0);");
            db.execSQL("CREATE TABLE IF NOT EXISTS sredstva_proizvodstva_rassad (_id INTEGER PRIMARY KEY AUTOINCREMENT,sredstva_proizvodstva_rassad_id INTEGER, `name` TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, norma_rasxoda TEXT DEFAULT NULL, price TEXT DEFAULT NULL, unit TEXT DEFAULT NULL, culture_key TEXT DEFAULT NULL, sort_number integer default 0, srok integer default 0);");
            db.execSQL("CREATE TABLE IF NOT EXISTS metod_poseva (_id INTEGER PRIMARY KEY AUTOINCREMENT,metod_poseva_id INTEGER, `name` TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, culture_key TEXT DEFAULT NULL);");
            // Runs after the schema exists. import_blacklists issues its own CREATE TABLE IF NOT
            // EXISTS for the keyword tables, which does nothing here because they were just
            // created above.
            import_blacklists(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Runs the same list of steps for every upgrade and never branches on oldVersion or
            // newVersion. Each step sits in its own try block that swallows any exception, so a
            // step fails quietly and the pass moves on when its table already exists or its column
            // was already added. Steps have to stay in this order, because several ALTER steps
            // further down extend tables that the CREATE steps here make in an older shape.
            try{
                db.execSQL("CREATE TABLE IF NOT EXISTS single_tax (_id INTEGER PRIMARY KEY AUTOINCREMENT,single_tax_id INT DEFAULT NULL, rayon_id INT DEFAULT NULL, mashine_oroshenie TEXT DEFAULT NULL,  natural_oroshenie TEXT DEFAULT NULL,  bogora TEXT DEFAULT NULL,  nasajdenie_mashine_oroshenie TEXT DEFAULT NULL,  nasajdenie_natural_oroshenie TEXT DEFAULT NULL,  nasajdenie_bogora TEXT DEFAULT NULL);");
            }catch (Exception ignored){}

            try{
                // This shape lacks pitatelnie_veshestva. A later step adds that column with ALTER,
                // so this CREATE must come before that ALTER for an upgraded file to end up with
                // the same columns as a new install.
                db.execSQL("CREATE TABLE IF NOT EXISTS nutrients (_id INTEGER PRIMARY KEY AUTOINCREMENT,nutrient_id INTEGER,culture_key TEXT DEFAULT NULL,name TEXT DEFAULT NULL,urojaynost TEXT DEFAULT NULL,vinos TEXT DEFAULT NULL,lang TEXT DEFAULT NULL,srok INTEGER);");
            }catch (Exception ignored){}

            try{
                db.execSQL("CREATE TABLE IF NOT EXISTS land_tax (_id INTEGER PRIMARY KEY AUTOINCREMENT,rayon_id INT,land_tax_id INT,  mashine_oroshenie TEXT DEFAULT NULL,  natural_oroshenie TEXT DEFAULT NULL,  bogora TEXT DEFAULT NULL,  pastbishe TEXT DEFAULT NULL,  senokos TEXT DEFAULT NULL,  dorogi TEXT DEFAULT NULL,  other_lands TEXT DEFAULT NULL);");
            }catch (Exception ignored){}

            try{
                // Created without send_to_server, metod_poseva_id, naemnaya_sila_rassad and
                // sredstva_proizvodstva_rassad. Later ALTER steps add all four, which gives the
                // same column set as onCreate, though in a different order.
                db.execSQL("CREATE TABLE IF NOT EXISTS spravochnik_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,is_confirmed INTEGER,fermer_id INTEGER,culture_key TEXT DEFAULT NULL,sort_id INTEGER,oroshenie_method_id INTEGER,shema TEXT DEFAULT NULL,norm_posev TEXT DEFAULT NULL,main_product TEXT DEFAULT NULL,price_main TEXT DEFAULT NULL,pobochniy_product TEXT DEFAULT NULL,udobrenie TEXT DEFAULT NULL,sorniki TEXT DEFAULT NULL,vrediteli TEXT DEFAULT NULL,bolezni TEXT DEFAULT NULL,water_price TEXT DEFAULT NULL,mexanizm_servvices TEXT DEFAULT NULL,naem_sila TEXT DEFAULT NULL,prochie_rasxodi TEXT DEFAULT NULL,soc_nalog TEXT DEFAULT NULL,culture_name TEXT DEFAULT NULL,oroshenie_method_name TEXT DEFAULT NULL,sort_price TEXT DEFAULT NULL,sort_name TEXT DEFAULT NULL,lang TEXT DEFAULT NULL);");
            }catch (Exception ignored){}

            try{
                // The two rassad period columns missing here are added further down by ALTER.
                db.execSQL("CREATE TABLE IF NOT EXISTS optimalniy_period (_id INTEGER PRIMARY KEY AUTOINCREMENT,optimalniy_period TEXT DEFAULT NULL,culture_key TEXT DEFAULT NULL,sort_id INTEGER,veg_period_id INTEGER,climate_zone_id INTEGER);");
            }catch (Exception ignored){}

            try{
                // culture_id is added later by ALTER with DEFAULT 0, so rows that already exist
                // get 0 rather than NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS culture (_id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER, `name` TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, culture_key TEXT DEFAULT NULL, price TEXT DEFAULT NULL, unit TEXT DEFAULT NULL);");
            }catch (Exception ignored){}

            try{
                // This shape already has srok and is_seyalka, so the later ALTER steps for those
                // two columns fail quietly on a table created here. Only sort_number and
                // date_vipolneniya are really added.
                db.execSQL("CREATE TABLE IF NOT EXISTS mexan_usluga (_id INTEGER PRIMARY KEY AUTOINCREMENT,srok INTEGER,mexan_usluga_id INTEGER,is_seyalka INTEGER,kolvo INTEGER, `name` TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, culture_key TEXT DEFAULT NULL, price TEXT DEFAULT NULL, unit TEXT DEFAULT NULL);");
            }catch (Exception ignored){}

            try{
                // This shape carries a type column that onCreate's naemnaya_sila does not have. It
                // also lacks is_posev_ruchnaya, is_posadka_rassad, sort_number and
                // date_vipolneniya, which later steps add. An upgraded table can therefore differ
                // from a new one by that extra column.
                db.execSQL("CREATE TABLE IF NOT EXISTS naemnaya_sila (_id INTEGER PRIMARY KEY AUTOINCREMENT,naemnaya_sila_id INTEGER,type INTEGER,srok INTEGER,kolvo INTEGER, `name` TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, culture_key TEXT DEFAULT NULL, price TEXT DEFAULT NULL, unit TEXT DEFAULT NULL);");
            }catch (Exception ignored){}

            try{
                db.execSQL("CREATE TABLE IF NOT EXISTS prochie_rasxodi (_id INTEGER PRIMARY KEY AUTOINCREMENT,prochie_rasxodi_id INTEGER,type INTEGER,`name` TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, culture_key TEXT DEFAULT NULL, price TEXT DEFAULT NULL, norma TEXT DEFAULT NULL, unit TEXT DEFAULT NULL);");
            }catch (Exception ignored){}

            try{
                db.execSQL("CREATE TABLE IF NOT EXISTS soc_nalog (_id INTEGER PRIMARY KEY AUTOINCREMENT,soc_nalog_id INTEGER,kolvo INTEGER,`name` TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, norma TEXT DEFAULT NULL, unit TEXT DEFAULT NULL);");
            }catch (Exception ignored){}

            try{
                db.execSQL("CREATE TABLE IF NOT EXISTS tax_types (_id INTEGER PRIMARY KEY AUTOINCREMENT,tax_id INT DEFAULT NULL, name TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, unit TEXT DEFAULT NULL);");
            }catch (Exception ignored){}

            try{
                db.execSQL("CREATE TABLE IF NOT EXISTS razdeli (_id INTEGER PRIMARY KEY AUTOINCREMENT,razdel_id INT DEFAULT NULL, name TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, operation_type_id INT DEFAULT NULL, source TEXT DEFAULT NULL, select_condition TEXT DEFAULT NULL);");
            }catch (Exception ignored){}

            try{
                db.execSQL("CREATE TABLE IF NOT EXISTS operation_types (_id INTEGER PRIMARY KEY AUTOINCREMENT,operation_type_id INT DEFAULT NULL, name TEXT DEFAULT NULL, lang TEXT DEFAULT NULL);");
            }catch (Exception ignored){}

            try{
                db.execSQL("CREATE TABLE IF NOT EXISTS operations (_id INTEGER PRIMARY KEY AUTOINCREMENT, operation_type_id INT DEFAULT NULL, razdel_id INT DEFAULT NULL, naimenovanie TEXT DEFAULT NULL, other TEXT DEFAULT NULL, comment TEXT DEFAULT NULL, unit TEXT DEFAULT NULL, kolvo TEXT DEFAULT NULL, price TEXT DEFAULT NULL, date DATE DEFAULT NULL, fermer_id INT DEFAULT NULL, culture_key TEXT DEFAULT NULL, status INTEGER DEFAULT 0);");
            }catch (Exception ignored){}

            try{
                // Succeeds only when blacklist_ru exists without a keyword column. Any table
                // created by this class already has that column, so the statement usually fails
                // and the failure is swallowed.
                db.execSQL("ALTER TABLE blacklist_ru add column keyword TEXT;");
            }catch (Exception ignored) {}

            try{
                // onUpgrade never creates the four history tables. These ALTER steps only change
                // files that already have them, and they fail quietly otherwise.
                db.execSQL("Alter table history_green_udobrenie ADD COLUMN culture_key text default null");
                }catch (Exception ignored){}

            try {
                db.execSQL("Alter table history_posev ADD COLUMN culture_key text default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table history_udobrenie ADD COLUMN culture_key text default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table history_vrediteli ADD COLUMN culture_key text default null");
            }catch (Exception ignored){}

            try {
                // Each sorta_culture column gets its own try block, so one column that already
                // exists does not stop the others from being added.
                db.execSQL("Alter table sorta_culture ADD COLUMN shema TEXT default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table sorta_culture ADD COLUMN norm_posev TEXT default null");
            }catch (Exception ignored){}

            try{
                db.execSQL("Alter table sorta_culture ADD COLUMN uragaynost TEXT default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table sorta_culture ADD COLUMN price TEXT default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table sorta_culture ADD COLUMN unit TEXT default null");
            }catch (Exception ignored){}

            try {
                // One block per column, as for sorta_culture, so each udobrenie_list column is
                // added or skipped on its own.
                db.execSQL("Alter table udobrenie_list ADD COLUMN category TEXT default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table udobrenie_list ADD COLUMN percent TEXT default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table udobrenie_list ADD COLUMN price TEXT default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table udobrenie_list ADD COLUMN is_default TEXT default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table udobrenie_list ADD COLUMN nutrient_id INTEGER");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table vrediteli_list ADD COLUMN category TEXT default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table vrediteli_list ADD COLUMN culture_key TEXT default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table oroshenie_methods ADD COLUMN culture_key TEXT default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table pesticide_list ADD COLUMN category TEXT default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table pesticide_list ADD COLUMN norma_rasxoda TEXT default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table pesticide_list ADD COLUMN unit TEXT default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table pesticide_list ADD COLUMN price TEXT default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table oroshenie_methods ADD COLUMN norma TEXT default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table oroshenie_methods ADD COLUMN price TEXT default null");
            }catch (Exception ignored){}

            try {
                db.execSQL("Alter table vreditel_pesticide ADD COLUMN is_default INTEGER default 0");
            }catch (Exception ignored){}

            try {
                // Adds srok only to a naemnaya_sila table that was built before it had that
                // column. On a table created by the CREATE step above, the column already exists
                // and the statement fails quietly.
                db.execSQL("ALTER TABLE naemnaya_sila ADD COLUMN srok INTEGER default 0;");
            }catch (Exception ignored){}

            try {
                db.execSQL("ALTER TABLE sorta_culture ADD COLUMN srok INTEGER default 0;");
            }catch (Exception ignored){}

            try {
                db.execSQL("ALTER TABLE udobrenie_list ADD COLUMN unit TEXT default null;");
            }catch (Exception ignored){}

            try{
                db.execSQL("ALTER TABLE mexan_usluga ADD COLUMN srok INTEGER default 0;");
            }catch (Exception ignored){}

            try{
                db.execSQL("ALTER TABLE operations ADD COLUMN status INTEGER default 0;");
            }catch (Exception ignored){}

            try{
                // These five ALTER statements share one try block and run in order. The first one
                // that throws skips the rest, so if nutrient_1 already exists, the later nutrient
                // columns are not attempted in this pass.
                db.execSQL("ALTER TABLE rayon ADD COLUMN nutrient_1 TEXT DEFAULT NULL;");
                db.execSQL("ALTER TABLE rayon ADD COLUMN nutrient_2 TEXT DEFAULT NULL;");
                db.execSQL("ALTER TABLE rayon ADD COLUMN nutrient_3 TEXT DEFAULT NULL;");
                db.execSQL("ALTER TABLE rayon ADD COLUMN nutrient_4 TEXT DEFAULT NULL;");
                db.execSQL("ALTER TABLE rayon ADD COLUMN nutrient_5 TEXT DEFAULT NULL;");
            }catch (Exception ignored){}

            try{
                // The trailing space after the semicolon is ignored by SQLite. The table gets the
                // same columns as in onCreate.
                db.execSQL("CREATE TABLE IF NOT EXISTS calendar_texcart(_id integer PRIMARY KEY AUTOINCREMENT, date date,sourse text,item_id int, name text, status int,culture_key text,fermer_id int); ");
            }catch (Exception ignored){}

            try{
                db.execSQL("Alter table pole_info ADD COLUMN send_to_server INTEGER DEFAULT 0");
            }catch (Exception ignored){}

            try{
                // These four statements are grouped in one block, so a failure on method_posev_id
                // stops the other three. posev_seyalkoy gets DEFAULT 0 here but has no default in
                // onCreate, so an upgraded table fills new rows with 0 while a new install leaves
                // them NULL.
                db.execSQL("Alter table pole_info ADD COLUMN method_posev_id INTEGER");
                db.execSQL("Alter table pole_info ADD COLUMN posev_seyalkoy INTEGER DEFAULT 0");
                db.execSQL("Alter table pole_info ADD COLUMN virashev_sobs_rassad INTEGER");
                db.execSQL("Alter table pole_info ADD COLUMN data_posadki_rassad DATE");
            }catch (Exception ignored){}

            try{
                db.execSQL("Alter table spravochnik_info ADD COLUMN send_to_server INTEGER DEFAULT 0");
            }catch (Exception ignored){}

            try{
                db.execSQL("Alter table mexan_usluga ADD COLUMN sort_number INTEGER DEFAULT 0");
                db.execSQL("Alter table naemnaya_sila ADD COLUMN sort_number INTEGER DEFAULT 0");
            }catch (Exception ignored){}

            try{
                db.execSQL("Alter table culture ADD COLUMN culture_id INTEGER DEFAULT 0");
            }catch (Exception ignored){}

            try{
                // The three tables are created in one try block, so an error on one of them skips
                // the ones after it. metod_poseva here includes an is_default column that
                // onCreate's version does not have.
                db.execSQL("CREATE TABLE IF NOT EXISTS naemnaya_sila_rassad (_id INTEGER PRIMARY KEY AUTOINCREMENT,naemnaya_sila_id INTEGER,srok INTEGER,kolvo TEXT, `name` TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, culture_key TEXT DEFAULT NULL, price TEXT DEFAULT NULL, unit TEXT DEFAULT NULL, sort_number integer default 0);");
                db.execSQL("CREATE TABLE IF NOT EXISTS sredstva_proizvodstva_rassad (_id INTEGER PRIMARY KEY AUTOINCREMENT,sredstva_proizvodstva_rassad_id INTEGER, `name` TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, norma_rasxoda TEXT DEFAULT NULL, price TEXT DEFAULT NULL, unit TEXT DEFAULT NULL, culture_key TEXT DEFAULT NULL, sort_number integer default 0, srok integer default 0);");
                db.execSQL("CREATE TABLE IF NOT EXISTS metod_poseva (_id INTEGER PRIMARY KEY AUTOINCREMENT,metod_poseva_id INTEGER, `name` TEXT DEFAULT NULL, lang TEXT DEFAULT NULL, culture_key TEXT DEFAULT NULL, is_default integer default 0);");
            }catch (Exception ignored){}

            try{
                // The three rassad columns are grouped, so they are either all attempted or cut
                // short at the first one that already exists.
                db.execSQL("ALTER TABLE sorta_culture ADD COLUMN norm_posadki_rassad TEXT DEFAULT NULL;");
                db.execSQL("ALTER TABLE sorta_culture ADD COLUMN price_rassad TEXT DEFAULT NULL;");
                db.execSQL("ALTER TABLE sorta_culture ADD COLUMN unit_rassad TEXT DEFAULT NULL;");
            }catch (Exception ignored){}

            try{
                db.execSQL("ALTER TABLE naemnaya_sila ADD COLUMN date_vipolneniya TEXT DEFAULT NULL;");
            }catch (Exception ignored){}

            try{
                db.execSQL("ALTER TABLE mexan_usluga ADD COLUMN date_vipolneniya TEXT DEFAULT NULL;");
            }catch (Exception ignored){}

            try{
                // Adds the two rassad period columns to an optimalniy_period table made by the
                // older CREATE step above; the second is skipped if the first already exists.
                db.execSQL("ALTER TABLE optimalniy_period ADD COLUMN optimalniy_period_rassad1 TEXT DEFAULT NULL;");
                db.execSQL("ALTER TABLE optimalniy_period ADD COLUMN optimalniy_period_rassad2 TEXT DEFAULT NULL;");
            }catch (Exception ignored){}

            try{
                // Declares is_seyalka as TEXT, while onCreate declares it INTEGER. It only takes
                // effect on a table that lacks the column.
                db.execSQL("ALTER TABLE mexan_usluga ADD COLUMN is_seyalka TEXT DEFAULT NULL;");
            }catch (Exception ignored){}

            try{
                db.execSQL("ALTER TABLE naemnaya_sila ADD COLUMN is_posev_ruchnaya INTEGER;");
                db.execSQL("ALTER TABLE naemnaya_sila ADD COLUMN is_posadka_rassad INTEGER;");
            }catch (Exception ignored){}

            try{
                db.execSQL("ALTER TABLE nutrients ADD COLUMN pitatelnie_veshestva TEXT DEFAULT NULL;");
            }catch (Exception ignored){}

            try{
                // Grouped like the other multi-column blocks, so the first column that already
                // exists stops the other two.
                db.execSQL("Alter table spravochnik_info ADD COLUMN metod_poseva_id INTEGER");
                db.execSQL("Alter table spravochnik_info ADD COLUMN naemnaya_sila_rassad INTEGER");
                db.execSQL("Alter table spravochnik_info ADD COLUMN sredstva_proizvodstva_rassad INTEGER");
            }catch (Exception ignored){}

            try{
                db.execSQL("ALTER TABLE udobrenie_list ADD COLUMN culture_key TEXT DEFAULT NULL;");
            }catch (Exception ignored){}

            try{
                // Each remaining step adds a single column to a table this pass never creates, so
                // it only succeeds on a file where the table exists and lacks that column.
                db.execSQL("ALTER TABLE DataCrop ADD COLUMN ph REAL;");
            }catch (Exception ignored){}

            try{
                db.execSQL("ALTER TABLE etap_event ADD COLUMN duration INTEGER;");
            }catch (Exception ignored){}

            try{
                db.execSQL("ALTER TABLE etap_event ADD COLUMN server_id INTEGER;");
            }catch (Exception ignored){}

            // Reloads the keyword tables on each upgrade, so raising the schema version is what
            // delivers new asset lists to existing installs.
            import_blacklists(db);
        }

        /**
         * For each language in the order ru, tj, uz, empties blacklist_<lang> and then inserts one
         * row per line of the asset blacklists/<lang>. An IOException, such as a missing asset,
         * ends the whole import. The language being processed has already been cleared at that
         * point, and the languages after it keep their previous rows.
         */
        private void import_blacklists(SQLiteDatabase db){
            db.execSQL("CREATE TABLE IF NOT EXISTS blacklist_ru (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS blacklist_tj (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS blacklist_uz (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT);");

            BufferedReader br = null;
            try {
                for (String lang : new String[]{"ru", "tj", "uz"}) {
                    String table = "blacklist_" + lang;
                    // Clearing before inserting means repeated runs from onCreate and onUpgrade
                    // replace the list rather than piling up duplicate keywords.
                    db.execSQL("delete from " + table);
                    // Reads the asset as a character stream using the platform default charset,
                    // line by line.
                    br = new BufferedReader(new InputStreamReader(this.context.getAssets().open("blacklists/" + lang)));
                    String word;
                    while ((word = br.readLine()) != null) {
                        // readLine drops the line terminator but keeps other whitespace. An empty
                        // line becomes a row with an empty keyword, and a line of " foo " is
                        // stored with its spaces. The word is passed as a bound argument, not
                        // pasted into the SQL text.
                        db.execSQL("INSERT INTO " + table + "(keyword) VALUES(?);", new String[]{word});
                    }
                }
            }catch (IOException ignored) {
            } finally {
                // Closes the reader held in br when the method exits, whether the import finished
                // or stopped on an error; a failure while closing is swallowed.
                if(br != null) {
                    try {
                        br.close();
                    } catch (IOException ignored) { }
                }
            }
        }
    }

    /**
     * Inserts a question only when title and askDate are both non-null and non-empty. culture,
     * lang and serverQuestionId are stored as given, and a null serverQuestionId becomes NULL.
     * Returns -1 when the check fails; otherwise it returns the result of the insert.
     */
    public long recordQuestion(String title, String askDate, String culture, String lang, int user_id, Integer serverQuestionId) {
        long r = -1;
        if(title != null && !title.isEmpty() && askDate != null && !askDate.isEmpty()){
            ContentValues cv = new ContentValues();
            cv.put("title", title);
            cv.put("ask_date", askDate);
            cv.put("culture", culture);
            cv.put("lang", lang);
            cv.put("user_id", user_id);
            cv.put("server_question_id", serverQuestionId);
            r = database.insert("questions", null, cv);
        }
        return r;
    }

    /**
     * Column 0 of SELECT * is _id, the first column of questions. Ordering by _id descending with
     * LIMIT 1 leaves at most one row, so the loop body runs at most once. For example, if user 7
     * owns question rows 3 and 9, the result is 9.
     */
    public int latestQuestionId(int user_id){
        // Falls back to the given user id when the user has no questions
        int question_id = user_id;
        Cursor cursor = database.rawQuery("SELECT * FROM questions WHERE user_id = " + user_id + " ORDER BY _id DESC LIMIT 1", null);
        if (cursor.moveToFirst()) {
            do {
                question_id = cursor.getInt(0);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return question_id;
    }

    /**
     * Writes nothing and returns nothing when question_id is zero or negative, or when the answer
     * text or date is null or empty, so callers get no sign that the row was skipped.
     */
    public void recordAnswer(long question_id, String answ_quest, int type, String date, String photo1, String photo2, String photo3, String audio, String expert_fullname){
        if(question_id > 0 && answ_quest != null && !answ_quest.isEmpty() && date != null && !date.isEmpty()){
            ContentValues cv = new ContentValues();
            cv.put("question_id", question_id);
            cv.put("answ_quest", answ_quest);
            cv.put("type", type);
            cv.put("date", date);
            cv.put("photo1", photo1);
            cv.put("photo2", photo2);
            cv.put("photo3", photo3);
            cv.put("audio", audio);
            cv.put("expert_fullname", expert_fullname);
            // Type 0 rows are stored already viewed and every other type as unseen. For example, a
            // type 1 answer is stored with viewed 0, and its question reports viewed 0 in
            // myQuestionsSqlLite until answersOnMyQuestion marks the answers as seen.
            if(type == 0)
                cv.put("viewed", 1);
            else
                cv.put("viewed", 0);
            database.insert("answers", null, cv);
        }
    }

    /**
     * Lists one user's questions for the given culture and language, sorted on a caller-chosen
     * column. Returns null, not an empty array, when no question matches, so callers must check
     * for null before reading it.
     */
    public JSONArray myQuestionsSqlLite(int user_id, String culture, String lang, String order_field, String order) {
        JSONArray jsonArray = null;
        JSONObject jsonObject;
        // Only "DESC", in any letter case and with surrounding spaces, gives a descending sort.
        // For example, " desc " becomes DESC, while null, "down" or "ASC" all become ASC.
        String direction = (order != null && "DESC".equalsIgnoreCase(order.trim())) ? "DESC" : "ASC";
        // culture and lang are bound as arguments, and the sort column passes through
        // quoteIdentifier, so the column text is read as a name and not as SQL. The correlated
        // subquery gives each question the viewed flag of its newest type 1 answer, or NULL when
        // it has none.
        Cursor cursor = database.rawQuery("SELECT q._id, q.title, ask_date, q.server_question_id, q.is_accepted,q.server_question_id, (select viewed from answers where question_id=q._id and type=1 order by _id desc limit 1) viewed FROM questions q WHERE q.culture = ? AND q.lang=? AND user_id = " + user_id + " ORDER BY " + quoteIdentifier(order_field) + " " + direction, new String[]{String.valueOf(culture), String.valueOf(lang)});
        if (cursor.moveToFirst()) {
            jsonArray = new JSONArray();
            do {
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
                    jsonObject.put("title", cursor.getString(cursor.getColumnIndex("title")));
                    // Keeps the first eleven characters of ask_date. For a value shaped like
                    // yyyy-MM-dd HH:mm:ss, that is the date plus the following space. A shorter or
                    // null value throws, the catch below logs it, and that question is left out of
                    // the array.
                    jsonObject.put("ask_date", cursor.getString(cursor.getColumnIndex("ask_date")).substring(0, 11));
                    jsonObject.put("viewed", cursor.getInt(cursor.getColumnIndex("viewed")));
                    jsonObject.put("is_accepted", cursor.getInt(cursor.getColumnIndex("is_accepted")));
                    jsonObject.put("server_question_id", cursor.getInt(cursor.getColumnIndex("server_question_id")));
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    // A failure on one row drops only that row; the loop goes on with the next
                    // one.
                    Log.e("JSON ERROR", e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return jsonArray;
    }

    /**
     * Turns a possibly dotted name into quoted identifier parts. It splits on every dot and keeps
     * empty parts (limit -1), trims each part, doubles any double quote inside it, and wraps it in
     * double quotes. For example, " q.ask_date " becomes "q"."ask_date", and a"b becomes "a""b". A
     * null name returns the bare keyword NULL, which makes the ORDER BY clause impose no
     * particular order.
     */
    private static String quoteIdentifier(String name) {
        if (name == null) {
            return "NULL";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : name.trim().split("\\.", -1)) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append('"').append(part.trim().replace("\"", "\"\"")).append('"');
        }
        return sb.toString();
    }

    /**
     * Collects every answer for the given local question id and marks all of them as viewed. Each
     * column is read with getString, so the JSON holds every value, _id and type included, as a
     * string or null. Returns null when the question has no answers.
     */
    public JSONArray answersOnMyQuestion(int question_id){
        JSONArray jsonArray = null;
        JSONObject jsonObject;
        Cursor cursor = database.rawQuery("SELECT * FROM answers WHERE question_id = " + question_id, null);

        ContentValues cv = new ContentValues();
        cv.put("viewed", 1);
        // Sets viewed to 1 on every answer for this question, whatever its type, which clears the
        // unseen state that myQuestionsSqlLite reports for it.
        database.update("answers", cv, "question_id=" + question_id, null);
        if (cursor.moveToFirst()) {
            jsonArray = new JSONArray();
            do {
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                    jsonObject.put("answ_quest", cursor.getString(cursor.getColumnIndex("answ_quest")));
                    jsonObject.put("date", cursor.getString(cursor.getColumnIndex("date")));
                    jsonObject.put("photo1", cursor.getString(cursor.getColumnIndex("photo1")));
                    jsonObject.put("photo2", cursor.getString(cursor.getColumnIndex("photo2")));
                    jsonObject.put("photo3", cursor.getString(cursor.getColumnIndex("photo3")));
                    jsonObject.put("audio", cursor.getString(cursor.getColumnIndex("audio")));
                    jsonObject.put("expert_fullname", cursor.getString(cursor.getColumnIndex("expert_fullname")));
                    jsonObject.put("viewed", cursor.getString(cursor.getColumnIndex("viewed")));
                    jsonObject.put("type", cursor.getString(cursor.getColumnIndex("type")));

                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    Log.e("JSON ERROR", e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return jsonArray;
    }

    /**
     * Logs one page visit when culture, lang and page are non-empty. title, st and et may be null.
     * Every new row starts at status 0. Returns -1 when the check fails, otherwise the result of
     * the insert.
     */
    public long recordPageVisits(String culture, String lang, String page, String title, String st, String et, int user_id, int duration) {
        long r = -1;
        if(culture != null && !culture.isEmpty() && lang != null && !lang.isEmpty() && page != null && !page.isEmpty()){
            ContentValues cv = new ContentValues();
            cv.put("culture", culture);
            cv.put("lang", lang);
            cv.put("page", page);
            cv.put("title", title);
            cv.put("st", st);
            cv.put("et", et);
            cv.put("user_id", user_id);
            cv.put("duration", duration);
            cv.put("status", 0);
            r = database.insert("page_visits", null, cv);
        }
        return r;
    }

    /**
     * Same checks as recordPageVisits. The call time is stamped here rather than passed in, and
     * every new row starts at status 0.
     */
    public long recordPhoneCalls(String culture, String lang, int user_id, String companyName, String telephone, String page) {
        long r = -1;
        if(culture != null && !culture.isEmpty() && lang != null && !lang.isEmpty() && page != null && !page.isEmpty()){
            ContentValues cv = new ContentValues();
            cv.put("culture", culture);
            cv.put("lang", lang);
            cv.put("user_id", user_id);
            cv.put("company_name", companyName);
            cv.put("telephone", telephone);
            cv.put("page", page);
            cv.put("status", 0);
            // Formats the current device time in the default time zone on a 24-hour clock, giving
            // a 19-character value such as yyyy-MM-dd HH:mm:ss.
            cv.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            r = database.insert("phonecalls_history", null, cv);
        }
        return r;
    }

    /**
     * Sets is_accepted on every local question that carries this server id. When no row matches,
     * nothing changes and nothing is reported.
     */
    public void acceptAnswer(int server_question_id){
        ContentValues cv = new ContentValues();
        cv.put("is_accepted", 1);
        database.update("questions", cv, "server_question_id=" + server_question_id, null);
    }

    /**
     * Only culture and lang are required. A null Float for an area or soil value is stored as
     * NULL, and name, img and date_poseva are stored as given.
     */
    public long recordDataCrop(String culture, String lang, int user_id, String name, String date_poseva, int sort_culture_id, Float total_area, Float crop_area, Float azot, Float kaliy, Float fosfor, Float gumus, Float ph, String img) {
        long r = -1;
        if(culture != null && !culture.isEmpty() && lang != null && !lang.isEmpty()){
            ContentValues cv = new ContentValues();
            cv.put("culture", culture);
            cv.put("lang", lang);
            cv.put("user_id", user_id);
            cv.put("name", name);
            cv.put("sort_culture_id", sort_culture_id);
            cv.put("total_area", total_area);
            cv.put("crop_area", crop_area);
            cv.put("azot", azot);
            cv.put("kaliy", kaliy);
            cv.put("fosfor", fosfor);
            cv.put("gumus", gumus);
            cv.put("ph", ph);
            cv.put("img", img);
            cv.put("date_poseva", date_poseva);
            r = database.insert("DataCrop", null, cv);
        }
        return r;
    }

    /**
     * Adds an etap_event row when culture is non-empty, stamping the current time and starting
     * duration at 0. The numeric ids arrive as strings; SQLite's INTEGER affinity stores numeric
     * text such as "12" as the integer 12 and keeps non-numeric text as text.
     */
    public long recordDataPlan(String culture, String user_id, String name, String st, String et, String sort_culture, String status, String server_id) {
        long r = -1;
        if(culture != null && !culture.isEmpty()){
            ContentValues cv = new ContentValues();
            cv.put("culture", culture);
            cv.put("user_id", user_id);
            cv.put("name", name);
            cv.put("st", st);
            cv.put("et", et);
            cv.put("sort_culture_id", sort_culture);
            cv.put("status", status);
            cv.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            cv.put("duration", 0);
            cv.put("server_id", server_id);
            r = database.insert("etap_event", null, cv);
        }
        return r;
    }

    /**
     * All four strings must be non-empty. The statya_rasxod_id column is not set here and stays
     * NULL.
     */
    public long recordStatyaRasxod(String name, String lang, String culture, String server_id){
        long r = -1;
        if(culture != null && !culture.isEmpty() && lang != null && !lang.isEmpty() && name != null && !name.isEmpty() && server_id != null && !server_id.isEmpty()){
            ContentValues cv = new ContentValues();
            cv.put("server_id", server_id);
            cv.put("name", name);
            cv.put("lang", lang);
            cv.put("culture", culture);
            r = database.insert("statya_rasxod", null, cv);
        }
        return r;
    }

    /**
     * Same checks as recordStatyaRasxod, written to statya_doxod; statya_doxod_id is left NULL.
     */
    public long recordStatyaDoxod(String name, String lang, String culture, String server_id){
        long r = -1;
        if(culture != null && !culture.isEmpty() && lang != null && !lang.isEmpty() && name != null && !name.isEmpty() && server_id != null && !server_id.isEmpty()){
            ContentValues cv = new ContentValues();
            cv.put("server_id", server_id);
            cv.put("name", name);
            cv.put("lang", lang);
            cv.put("culture", culture);
            r = database.insert("statya_doxod", null, cv);
        }
        return r;
    }

    /**
     * Needs name, lang and server_id; the valuta_id column is not set and stays NULL.
     */
    public long recordValuta(String name, String lang, String server_id){
        long r = -1;
        if(lang != null && !lang.isEmpty() && name != null && !name.isEmpty() && server_id != null && !server_id.isEmpty()){
            ContentValues cv = new ContentValues();
            cv.put("server_id", server_id);
            cv.put("name", name);
            cv.put("lang", lang);
            r = database.insert("valuta", null, cv);
        }
        return r;
    }

    /**
     * Only etap_event_id is required. The other values may be null and are then stored as NULL.
     * Amount strings go into REAL columns, where numeric text such as "12.5" is stored as the
     * number 12.5.
     */
    public long recordRasxod(String date, String etap_event_id, String statya_rasxod_id, String valuta_id, String kolvo, String price, String summa, String user_id, String culture, String server_status){
        long r = -1;
        if(etap_event_id != null && !etap_event_id.isEmpty()){
            ContentValues cv = new ContentValues();
            cv.put("etap_event_id", etap_event_id);
            cv.put("statya_rasxod_id", statya_rasxod_id);
            cv.put("valuta_id", valuta_id);
            cv.put("kolvo", kolvo);
            cv.put("price", price);
            cv.put("summa", summa);
            cv.put("date", date);
            cv.put("user_id", user_id);
            cv.put("culture", culture);
            cv.put("server_status", server_status);
            r = database.insert("rasxod", null, cv);
        }
        return r;
    }

    /**
     * Only statya_doxod_id is required. Amounts are converted by REAL affinity in the same way as
     * in recordRasxod, and the result is the insert's value or -1 when the check fails.
     */
    public long recordDoxod(String date, String statya_doxod_id, String valuta_id, String kolvo, String price, String summa, String user_id, String culture, String server_status){
        long r = -1;
        if(statya_doxod_id != null && !statya_doxod_id.isEmpty()){
            ContentValues cv = new ContentValues();
            cv.put("statya_doxod_id", statya_doxod_id);
            cv.put("valuta_id", valuta_id);
            cv.put("kolvo", kolvo);
            cv.put("price", price);
            cv.put("summa", summa);
            cv.put("date", date);
            cv.put("user_id", user_id);
            cv.put("culture", culture);
            cv.put("server_status", server_status);
            r = database.insert("doxod", null, cv);
        }
        return r;
    }
}
