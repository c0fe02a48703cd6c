/*
 * Loads the user's usage figures from the account endpoint on a background thread, then on the UI
 * thread turns the reply into three animated pie charts, a favourites list and a line chart.
 * AccountTask posts the client id. onPostExecute parses the JSON, passes the nine usage counts to
 * setupModeUsage and the favourite entries to setupFavoriteList, and stores four time series in
 * the modeTimeData field before calling setupHeatingTime, which reads that field. Two tab bars
 * switch the period shown: one swaps precomputed pie percentages, the other rebuilds the chart
 * data from modeTimeData through setData. The spinner and scroll view found in onCreate change
 * visibility only after the reply is handled.
 */
package com.privomex.app.main.device;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;

import az.plainpie.PieView;
import az.plainpie.animation.PieAngleAnimation;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.privomex.app.R;
import com.privomex.app.adapter.FavoriteItemAdapter;
import com.privomex.app.constant.ADDR;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.model.FavoriteModel;
import com.privomex.app.network.HttpManager;
import com.privomex.app.utils.Func;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views found after the layout is set and the time series parsed from the reply, which
 * the task callback and the tab listeners share.
 */
public class DeviceUsageActivity extends BasicActivity implements  SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener {

    /**
     * Four chart series keyed day_time, week_time, month_time and year_time. It stays null until a
     * successful reply is parsed, so setupHeatingTime and the mode tabs must only run after that.
     */
    private HashMap<String, ArrayList<Entry>> modeTimeData;

    private ProgressBar progressBar;
    private ScrollView scrollView;
    private LineChart chart;
    private ListView favoriteListView;
    private TabLayout tabLayoutCount;
    private TabLayout tabLayoutMode;

    /**
     * Assigned in setupModeUsage and read again by the period tab listener, which updates these
     * same three views.
     */
    private PieView pieViewCigarette;
    private PieView pieViewOil;
    private PieView pieViewOther;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_device_usage);
        setUpTopBar(R.string.text_my_usage);

        // Both views are looked up before the task starts because onPostExecute switches their
        // visibility once the reply arrives.
        scrollView = findViewById(R.id.scroll);
        progressBar = findViewById(R.id.progressbar);
        // The request runs off the main thread; every view update happens in onPostExecute, which
        // runs back on the UI thread.
        new AccountTask().execute();
    }

    /**
     * A non-static inner task, so its callback can reach the activity's views and helper methods
     * directly.
     */
    class AccountTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written on the background thread and read in onPostExecute; it stays null when getData
         * returns null.
         */
        private JSONObject outdata = null;

        @Override
        protected Void doInBackground(Void... voids) {
            // The request is described through static HttpManager calls, so the method, URL and
            // client id are all set before getData is invoked.
            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.ACCOUNT);
            HttpManager.setParam("client_id", Func.getClientId());
            outdata = HttpManager.getData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try{
                // A null response or a missing key is caught below, so the spinner stays up and
                // the content stays hidden; a null response also alerts that the network is not
                // available. A status other than 200 also leaves the spinner showing. A status of
                // 200 with success false hides the spinner and shows an empty scroll view.
                if(outdata.getInt("status") == 200) {
                    JSONObject data = (JSONObject) outdata.get("data");
                    if(data.getBoolean("success")){
                        // The nine counts are read as strings and passed through unchanged;
                        // setupModeUsage does the parsing and the percentage math.
                        String day_cigarette = data.getString("day_cigarette");
                        String day_oil = data.getString("day_oil");
                        String day_other = data.getString("day_other");
                        String month_cigarette = data.getString("month_cigarette");
                        String month_oil = data.getString("month_oil");
                        String month_other = data.getString("month_other");
                        String year_cigarette = data.getString("year_cigarette");
                        String year_oil = data.getString("year_oil");
                        String year_other = data.getString("year_other");
                        // The map's keys match the JSON keys, so setupModeUsage reads each count
                        // back under the same name.
                        HashMap<String, String> mode_usage = new HashMap<>();
                        mode_usage.put("day_cigarette", day_cigarette);
                        mode_usage.put("day_oil", day_oil);
                        mode_usage.put("day_other", day_other);
                        mode_usage.put("month_cigarette", month_cigarette);
                        mode_usage.put("month_oil", month_oil);
                        mode_usage.put("month_other", month_other);
                        mode_usage.put("year_cigarette", year_cigarette);
                        mode_usage.put("year_oil", year_oil);
                        mode_usage.put("year_other", year_other);
                        setupModeUsage(mode_usage);

                        // Each favourite keeps its name and count as strings for the adapter; an
                        // empty array gives an empty list.
                        JSONArray favorite_modes = data.getJSONArray("favorite_modes");
                        ArrayList<FavoriteModel> list = new ArrayList<FavoriteModel>();
                        for(int i = 0; i < favorite_modes.length(); i++){
                            JSONObject obj = (JSONObject) favorite_modes.get(i);
                            String name = obj.getString("name");
                            String count = obj.getString("count");
                            FavoriteModel favorite = new FavoriteModel();
                            favorite.name = name;
                            favorite.count = count;
                            list.add(favorite);
                        }
                        setupFavoriteList(list);

                        // Four arrays of numbers, one per period, each turned into chart points
                        // the same way.
                        JSONObject mode_time = (JSONObject) data.get("mode_time");
                        JSONArray day_time = mode_time.getJSONArray("day_time");
                        JSONArray week_time = mode_time.getJSONArray("week_time");
                        JSONArray month_time = mode_time.getJSONArray("month_time");
                        JSONArray year_time = mode_time.getJSONArray("year_time");

                        ArrayList<Entry> day_mode_time = new ArrayList<Entry>();
                        for(int i = 0; i < day_time.length(); i++){
                            // Each element is cast to Integer and then widened to float. The array
                            // index becomes the x value, so [5, 0, 12] yields the points (0,5),
                            // (1,0) and (2,12).
                            float time = (Integer) day_time.get(i);
                            Entry entry = new Entry(i, time);
                            day_mode_time.add(entry);
                        }

                        ArrayList<Entry> week_mode_time = new ArrayList<Entry>();
                        for(int i = 0; i < week_time.length(); i++){
                            float time = (Integer) week_time.get(i);
                            Entry entry = new Entry(i, time);
                            week_mode_time.add(entry);
                        }
                        ArrayList<Entry> month_mode_time = new ArrayList<Entry>();
                        for(int i = 0; i < month_time.length(); i++){
                            float time = (Integer) month_time.get(i);
                            Entry entry = new Entry(i, time);
                            month_mode_time.add(entry);
                        }
                        ArrayList<Entry> year_mode_time = new ArrayList<Entry>();
                        for(int i = 0; i < year_time.length(); i++){
                            float time = (Integer) year_time.get(i);
                            Entry entry = new Entry(i, time);
                            year_mode_time.add(entry);
                        }

                        modeTimeData = new HashMap<String, ArrayList<Entry>>();
                        modeTimeData.put("day_time", day_mode_time);
                        modeTimeData.put("week_time", week_mode_time);
                        modeTimeData.put("month_time", month_mode_time);
                        modeTimeData.put("year_time", year_mode_time);

                        // Must stay after the map is built, because setupHeatingTime reads the
                        // day_time series from modeTimeData straight away.
                        setupHeatingTime();
                    }
                    progressBar.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
                Func.setAlert(DeviceUsageActivity.this, Func.getLang(DeviceUsageActivity.this, R.string.alert_network_not_available));
            }
        }
    }

    /**
     * Converts each period's three counts into shares of that period's total and shows the day
     * shares first; the month and year shares are kept for the tab listener.
     */
    private void setupModeUsage(HashMap<String, String> mode_usage) {
        pieViewCigarette = (PieView) findViewById(R.id.pieview_cigarette);
        pieViewOil = (PieView) findViewById(R.id.pieview_oil);
        pieViewOther = (PieView) findViewById(R.id.pieview_other);

        String day_cigarette = mode_usage.get("day_cigarette");
        String day_oil = mode_usage.get("day_oil");
        String day_other = mode_usage.get("day_other");
        String month_cigarette = mode_usage.get("month_cigarette");
        String month_oil = mode_usage.get("month_oil");
        String month_other = mode_usage.get("month_other");
        String year_cigarette = mode_usage.get("year_cigarette");
        String year_oil = mode_usage.get("year_oil");
        String year_other = mode_usage.get("year_other");

        // Totals per period. A zero total leaves that period's three percentages at 0 rather than
        // dividing by zero.
        float daySum = Float.parseFloat(day_cigarette) + Float.parseFloat(day_oil) + Float.parseFloat(day_other);
        float monthSum = Float.parseFloat(month_cigarette) + Float.parseFloat(month_oil) + Float.parseFloat(month_other);
        float yearSum = Float.parseFloat(year_cigarette) + Float.parseFloat(year_oil) + Float.parseFloat(year_other);

        float day_cigarette_percent = 0, day_oil_percent = 0, day_other_percent = 0;
        float month_cigarette_percent = 0, month_oil_percent = 0, month_other_percent = 0;
        float year_cigarette_percent = 0, year_oil_percent = 0, year_other_percent = 0;

        if(daySum > 0){
            // An int divided by the float sum uses float division, so counts 3, 1 and 0 give
            // daySum 4 and shares of 3/4*100 = 75, 25 and 0.
            day_cigarette_percent = Integer.parseInt(day_cigarette)/daySum*100;
            day_oil_percent = Integer.parseInt(day_oil)/daySum*100;
            day_other_percent = Integer.parseInt(day_other)/daySum*100;
        }
        if(monthSum > 0){
            month_cigarette_percent = Integer.parseInt(month_cigarette)/monthSum*100;
            month_oil_percent = Integer.parseInt(month_oil)/monthSum*100;
            month_other_percent = Integer.parseInt(month_other)/monthSum*100;
        }
        if(yearSum > 0){
            year_cigarette_percent = Integer.parseInt(year_cigarette)/yearSum*100;
            year_oil_percent = Integer.parseInt(year_oil)/yearSum*100;
            year_other_percent = Integer.parseInt(year_other)/yearSum*100;
        }
        // Final copies are needed because the anonymous tab listener below captures them, and the
        // originals are reassigned inside the if blocks.
        final float dayCigarettePercentage = day_cigarette_percent;
        final float dayOilPercentage = day_oil_percent;
        final float dayOtherPercentage = day_other_percent;
        final float monthCigarettePercentage = month_cigarette_percent;
        final float monthOilPercentage = month_oil_percent;
        final float monthOtherPercentage = month_other_percent;
        final float yearCigarettePercentage = year_cigarette_percent;
        final float yearOilPercentage = year_oil_percent;
        final float yearOtherPercentage = year_other_percent;

        // Resources.getFont is an API level 26 call; the one typeface is shared by all three pies.
        Typeface tf = getResources().getFont(R.font.ralewayboldextra);

        pieViewCigarette.setTextFont(tf);
        pieViewCigarette.setPieInnerPadding(27);
        pieViewCigarette.setPercentageTextSize(21f);
        pieViewCigarette.setPercentage(dayCigarettePercentage);
        pieViewCigarette.setTextColor(Color.rgb(0, 0, 0));
        // The label truncates toward zero, so three equal counts show 33 in each pie although each
        // share is 33.33.
        pieViewCigarette.setInnerText(String.valueOf((int) dayCigarettePercentage));
        pieViewCigarette.setInnerBackgroundColor(getResources().getColor(R.color.white));
        pieViewCigarette.setMainBackgroundColor(getResources().getColor(R.color.colorGray1));
        pieViewCigarette.setPercentageBackgroundColor(getResources().getColor(R.color.colorGreen1));
        // Each pie gets its own animation object, started after its percentage and text are set.
        PieAngleAnimation animation = new PieAngleAnimation(pieViewCigarette);
        animation.setDuration(1000);//This is the duration of the animation in millis
        pieViewCigarette.startAnimation(animation);

        pieViewOil.setTextFont(tf);
        pieViewOil.setPieInnerPadding(27);
        pieViewOil.setPercentageTextSize(21f);
        pieViewOil.setPercentage(dayOilPercentage);
        pieViewOil.setTextColor(Color.rgb(0, 0, 0));
        pieViewOil.setInnerText(String.valueOf((int) dayOilPercentage));
        pieViewOil.setInnerBackgroundColor(getResources().getColor(R.color.white));
        pieViewOil.setMainBackgroundColor(getResources().getColor(R.color.colorGray1));
        pieViewOil.setPercentageBackgroundColor(getResources().getColor(R.color.colorPurple1));
        animation = new PieAngleAnimation(pieViewOil);
        animation.setDuration(1000);//This is the duration of the animation in millis
        pieViewOil.startAnimation(animation);

        pieViewOther.setTextFont(tf);
        pieViewOther.setPieInnerPadding(27);
        pieViewOther.setPercentageTextSize(21f);
        pieViewOther.setPercentage(dayOtherPercentage);
        pieViewOther.setTextColor(Color.rgb(0, 0, 0));
        pieViewOther.setInnerText(String.valueOf((int) dayOtherPercentage));
        pieViewOther.setInnerBackgroundColor(getResources().getColor(R.color.white));
        pieViewOther.setMainBackgroundColor(getResources().getColor(R.color.colorGray1));
        pieViewOther.setPercentageBackgroundColor(getResources().getColor(R.color.colorBlue2));
        animation = new PieAngleAnimation(pieViewOther);
        animation.setDuration(1000);//This is the duration of the animation in millis
        pieViewOther.startAnimation(animation);

        // Positions 0, 1 and 2 map to the day, month and year shares; the pies are first filled
        // with the day values, the same ones position 0 restores.
        tabLayoutCount = (TabLayout) findViewById(R.id.tablayout_count);
        tabLayoutCount.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayoutCount.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any other position matches no case and leaves the values unchanged, but the
                // animations below still restart.
                Integer position = tab.getPosition();
                switch (position) {
                    case 0:
                        pieViewCigarette.setPercentage(dayCigarettePercentage);
                        pieViewOil.setPercentage(dayOilPercentage);
                        pieViewOther.setPercentage(dayOtherPercentage);
                        pieViewCigarette.setInnerText(String.valueOf((int) dayCigarettePercentage));
                        pieViewOil.setInnerText(String.valueOf((int) dayOilPercentage));
                        pieViewOther.setInnerText(String.valueOf((int) dayOtherPercentage));
                        break;
                    case 1:
                        pieViewCigarette.setPercentage(monthCigarettePercentage);
                        pieViewOil.setPercentage(monthOilPercentage);
                        pieViewOther.setPercentage(monthOtherPercentage);
                        pieViewCigarette.setInnerText(String.valueOf((int) monthCigarettePercentage));
                        pieViewOil.setInnerText(String.valueOf((int) monthOilPercentage));
                        pieViewOther.setInnerText(String.valueOf((int) monthOtherPercentage));
                        break;
                    case 2:
                        pieViewCigarette.setPercentage(yearCigarettePercentage);
                        pieViewOil.setPercentage(yearOilPercentage);
                        pieViewOther.setPercentage(yearOtherPercentage);
                        pieViewCigarette.setInnerText(String.valueOf((int) yearCigarettePercentage));
                        pieViewOil.setInnerText(String.valueOf((int) yearOilPercentage));
                        pieViewOther.setInnerText(String.valueOf((int) yearOtherPercentage));
                        break;
                }
                // The animations restart after the values change, so every tab selection replays
                // all three pies.
                PieAngleAnimation animation = new PieAngleAnimation(pieViewCigarette);
                animation.setDuration(1000);//This is the duration of the animation in millis
                pieViewCigarette.startAnimation(animation);
                animation = new PieAngleAnimation(pieViewOil);
                animation.setDuration(1000);//This is the duration of the animation in millis
                pieViewOil.startAnimation(animation);
                animation = new PieAngleAnimation(pieViewOther);
                animation.setDuration(1000);//This is the duration of the animation in millis
                pieViewOther.startAnimation(animation);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Selecting the active tab again does nothing, so the pies are not re-animated.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Configures the line chart once, shows the day series, and wires the second tab bar to swap
     * series; it depends on modeTimeData already being filled.
     */
    private void setupHeatingTime() {
        chart = (LineChart) findViewById(R.id.chart1);
        // Zero offsets draw the plot edge to edge; the y labels are placed inside the chart so
        // they stay within that area.
        chart.setViewPortOffsets(0,0,0,0);
        chart.setBackgroundColor(Color.rgb(255,255,255));

        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setTouchEnabled(false);
        chart.getDescription().setEnabled(false);

        chart.setPinchZoom(false);

        chart.setDrawGridBackground(false);
        chart.setMaxHighlightDistance(300);

        XAxis x = chart.getXAxis();
        x.setEnabled(false);
        x.setDrawGridLines(false);

        YAxis y = chart.getAxisLeft();
        y.setTextColor(Color.BLACK);
        y.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        y.setDrawGridLines(false);
        y.setAxisLineColor(Color.WHITE);

        chart.getAxisRight().setEnabled(false);

        chart.getLegend().setEnabled(false);

        // The first load animates each axis over 2000 ms; tab switches below use 1000 ms.
        chart.animateXY(2000, 2000);

        // dont forget to refresh the drawing
        setData(modeTimeData.get("day_time"));
        chart.invalidate();

        // Positions 0 to 3 map to the day, week, month and year series; a position outside that
        // range only triggers the animation.
        tabLayoutMode = (TabLayout) findViewById(R.id.tablayout_mode);
        tabLayoutMode.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayoutMode.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Integer position = tab.getPosition();

                // The animation starts before the new data is set. Each case calls invalidate
                // afterwards so the chart redraws with the new series.
                chart.animateXY(1000, 1000);
                switch (position) {
                    case 0:
                        setData(modeTimeData.get("day_time"));
                        chart.invalidate();
                        break;
                    case 1:
                        setData(modeTimeData.get("week_time"));
                        chart.invalidate();
                        break;
                    case 2:
                        setData(modeTimeData.get("month_time"));
                        chart.invalidate();
                        break;
                    case 3:
                        setData(modeTimeData.get("year_time"));
                        chart.invalidate();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The adapter receives the parsed list as is. Both lookups use the same view id, so they
     * return the same ListView.
     */
    private void setupFavoriteList(ArrayList<FavoriteModel> data){
        favoriteListView = findViewById(R.id.favorite_list);
        // Kept non-focusable because the list sits inside the scroll view.
        favoriteListView.setFocusable(false);
        FavoriteItemAdapter adapter = new FavoriteItemAdapter(this, data);
        ListView listView = (ListView) findViewById(R.id.favorite_list);
        listView.setAdapter(adapter);
    }

    /**
     * Builds a fresh single-series LineData from the given points and replaces the chart's data;
     * callers call invalidate afterwards to redraw.
     */
    private void setData(ArrayList<Entry> values) {

        LineDataSet set1;

        // create a dataset and give it a type

        set1 = new LineDataSet(values, "DataSet");
        // A smoothed cubic line with intensity 0.2, filled underneath with the fade drawable and
        // drawn without point circles. The circle radius and colour take effect only if circles
        // are turned on.
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(true);
        set1.setDrawCircles(false);
        set1.setLineWidth(1.8f);
        set1.setCircleRadius(4f);
        set1.setCircleColor(Color.WHITE);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setColor(Color.rgb(30,37,56));
        set1.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.fade_blue));
        set1.setFillAlpha(255);
        set1.setDrawHorizontalHighlightIndicator(false);
        // The fill runs down to the left axis minimum instead of to zero. It reads the chart
        // field, which is assigned before setData is first called.
        set1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return chart.getAxisLeft().getAxisMinimum();
            }
        });

        // create a data object with the data sets
        LineData data = new LineData(set1);
        data.setValueTextSize(9f);
        // Per-point value labels are off, so the 9f text size only matters if they are turned back
        // on.
        data.setDrawValues(false);

        // set data
        chart.setData(data);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
