/*
 * Collects app-wide settings as public static, mutable fields: timeouts, device timing, display
 * and temperature limits, lookup tables that pair units, languages, time zones and locations with
 * string resources, preset modes, basic modes per region, and two region time triples. Other code
 * reads these fields directly; for example, DeviceDataActivity uses CONFIG_READ_UNLOCK_TIME,
 * cnTime and usTime when it writes a device command.
 */
package com.privomex.app.constant;

import android.graphics.Bitmap;

import com.privomex.app.R;
import com.privomex.app.model.Language;
import com.privomex.app.model.Location;
import com.privomex.app.model.Mode;
import com.privomex.app.model.Time;
import com.privomex.app.model.TimeZone;
import com.privomex.app.model.Unit;

import java.util.ArrayList;
import java.util.HashMap;

public class CONF {
    public static int HTTP_CONN_TIMEOUT = 10001;
    public static int HTTP_SOCKET_TIMEOUT = 10002;

    //Device Configurations
    public static boolean CONFIG_NOTIFICATION = false;
    public static double CONFIG_TIME_PER_BATTERY_VOLUME = 0.2;
    /**
     * DeviceDataActivity waits this long after each write before it parses device frames again.
     */
    public static int CONFIG_READ_UNLOCK_TIME = 5000; //millisecond
    public static int CONFIG_AUTO_RECONNECT_TIME = 300000;
    public static int CONFIG_TIME_OFFSET = 3;
    public static String CONFIG_DEVICE_NAME = "LUX DRAGON";


    //Display Configuration Temperature
    public static int CONFIG_TEMP_OFFSET = 10;
    public static int CONFIG_MODE_CONTEND_EXTEND_EDIT_HEIGHT = 920;
    public static int CONFIG_MODE_CONTEND_EXTEND_HEIGHT = 860;
    //Centigrade
    public static int CONFIG_CENTIGRADE_MIN_TEMP = 180;
    public static int CONFIG_CENTIGRADE_MAX_TEMP = 250;
    //Fahrenheit
    public static double CONFIG_BASE_FAHRENHEIT_TEMP1 = 437;
    public static double CONFIG_BASE_FAHRENHEIT_TEMP2 = 437;
    public static double CONFIG_BASE_FAHRENHEIT_TEMP3 = 437;

    //ADVANCE MODE
    public static int CONFIG_ADVANCED_MODE_CHART_HEIGHT = 500;
    public static int CONFIG_ADVANCED_MODE_CHART_PADDING = 140;

    public static int CONFIG_ADVANCED_MODE = 4;
    public static int CONFIG_ADVANCED_LIMIT = 5;

    /**
     * Double-brace initialisation creates an anonymous HashMap subclass. Each key equals the code
     * passed to its entry's constructor.
     */
    public static HashMap<String, Unit> units = new HashMap<String, Unit>() {{
        put("c", new Unit("c", R.string.text_centigrade));
        put("f", new Unit("f", R.string.text_fahrenheit));
    }};

    public static HashMap<String, Language> languages = new HashMap<String, Language>() {{
        put("en", new Language("en", R.string.text_english));
        put("zh", new Language("zh", R.string.text_chinese));
    }};

    /**
     * Keyed by the same integer each TimeZone holds; the CONFIG_TIMEZONE default of -8 is one of
     * the keys.
     */
    public static HashMap<Integer, TimeZone> timezones = new HashMap<Integer, TimeZone>() {{
        put(-8, new TimeZone(-8, R.string.text_american_los_angeles));
        put(-5, new TimeZone(-5, R.string.text_american_new_york));

        put(4, new TimeZone(4, R.string.text_asian_dubai));

        put(1, new TimeZone(1, R.string.text_europe_paris));

        put(10, new TimeZone(10, R.string.text_australia_sydney));
    }};

    public static HashMap<String, Location> locations = new HashMap<String, Location>() {{
        put("us", new Location("us", R.string.text_united_states));
        put("cn", new Location("cn", R.string.text_china));
    }};

    /**
     * Each default is a key of a map above: "cn" in locations, "zh" in languages and "c" in units.
     */
    public static String CONFIG_LOCATION = "cn";

    public static String CONFIG_LANGUAGE = "zh";

    public static String CONFIG_UNIT = "c";

    public static int CONFIG_TIMEZONE = -8;

    /**
     * Each preset mode pairs a display name with three temperature values.
     */
    public static ArrayList<Mode> modes = new ArrayList<Mode>() {{
        add(new Mode("Marlboro classic red",
                220,
                239,
                229));
        add(new Mode("Marlboro red",
                218,
                228,
                222));
    }};

    /**
     * Nine blank 100 by 100 ARGB_8888 bitmaps keyed 0 to 8, all created when the class first
     * loads.
     */
    public static HashMap<Integer, Bitmap> blogImages = new HashMap<Integer, Bitmap>() {{
        put(0, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        put(1, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        put(2, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        put(3, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        put(4, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        put(5, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        put(6, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        put(7, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        put(8, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
    }};

    /**
     * The cn and us tables hold identical entries keyed 1 to 4, and each entry has its three
     * values 10 higher than the one before.
     */
    public static HashMap<Integer, Mode> cnBasicModes = new HashMap<Integer, Mode>() {{
        put(1, new Mode(190, 188, 182));
        put(2, new Mode(200, 198, 192));
        put(3, new Mode(210, 208, 202));
        put(4, new Mode(220, 218, 212));
    }};
    public static HashMap<Integer, Mode> usBasicModes = new HashMap<Integer, Mode>() {{
        put(1, new Mode(190, 188, 182));
        put(2, new Mode(200, 198, 192));
        put(3, new Mode(210, 208, 202));
        put(4, new Mode(220, 218, 212));
    }};

    /**
     * DeviceDataActivity subtracts one from each field and sends it as hex, so cnTime becomes 77
     * 4F 45 and usTime becomes 4F 4F 45.
     */
    public static Time cnTime = new Time(120, 80, 70);
    public static Time usTime = new Time(80, 80, 70);

}
