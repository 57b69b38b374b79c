/*
 * Shows four swipeable pages of route information: editable name, comment and description fields,
 * a summary of times, distance, climbs, altitudes and speeds for one route or for two side by
 * side, an altitude chart and a speed chart. onCreate copies the launching Intent's extras into
 * String fields and sets "0" for missing speed and second-route values, then attaches a
 * TabPageIndicator to the ViewPager and opens on page 1. MainPageAdapter inflates each page when
 * the pager asks for it; pages 2 and 3 call preparar and prepararVel, which read rows through
 * Db_route cursors into AndroidPlot series. The page 0 text fields are shared state: Guardarinfo
 * copies them into vdes, vcmt and vname, and onBackPressed returns their contents as the activity
 * result. The mail icon saves a capture of the content view as a JPEG and offers it through a
 * share chooser.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidplot.ui.DynamicTableModel;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Most fields come in pairs: a String holding a value from the Intent and a TextView or EditText
 * that shows it, with the _rc variants filled only when vtdosrutas is "T".
 */
public class Infoall extends Activity {

    private ViewPager viewPager;
    /**
     * Cache for the inflated pages. instantiateItem inflates a page only while its field is null,
     * so a page that is destroyed and later rebuilt reuses the same LinearLayout.
     */
    private LinearLayout page1, page2, page3, page4;
    TextView thorainicio, thorafinal, tHoraactual, tkm, tdesp, tdesn, tdai, tdaf, tamin, tamax;
    TextView tHoraactual_rc, tkm_rc, tdesp_rc, tdesn_rc, tdai_rc, tdaf_rc, tamin_rc, tamax_rc,ttitulo_rc;
    LinearLayout lysuelo1, lysuelo2, lysuelo3, lysuelo4, lylineasuelo1, lylineasuelo2;
    TextView textView15, textView1, tamedvel, tamedvel_rc, tamaxvel,tamaxvel_rc;
    TextView tvrutaactual;
    ImageView imv1, imv2, imv3, imv4, imtmail;
    /**
     * Series titles. They start empty and are set to " " once the matching query returns at least
     * one row.
     */
    private String TituloAltitudRC = "", TituloAltitudRA = "",TituloAltitudVel = "";
    EditText etvdes, etvcmt, etvname, etvdes_rc, etvcmt_rc, etvname_rc;
    /**
     * mySimpleXYPlot is looked up when page 2 is built and mySimpleXYPlotVel when page 3 is built.
     * preparar and prepararVel use them, so each must run after its own lookup, as instantiateItem
     * does.
     */
    private XYPlot mySimpleXYPlot,mySimpleXYPlotVel;
    /**
     * Built with this during field initialisation, before onCreate runs. It is opened through
     * abrir inside preparar and prepararVel, not here.
     */
    private Db_route bd = new Db_route(this);
    Utilidades util = new Utilidades();
    /**
     * The 7 is replaced in onCreate by the "TIPO" extra, and Bundle.getInt gives 0 when that key
     * is absent. The value picks the query passed to bd.GetSql for the first chart series.
     */
    Integer vtipo = 7;
    /**
     * pestana holds the title of the selected tab for the share subject and stays "" until
     * onPageSelected first runs. vtdosrutas is compared with "T" and "F" throughout, so it must
     * never be null.
     */
    String pestana = "", vthorainicio, vthorafinal, vtHoraactual, vtkm, vtdesp, vtdesn, vtdai, vtdaf, vtamin, vtamax,vtdosrutas;
    String vthoraparcial;
    String vtHoraactual_rc, vtkm_rc, vtdesp_rc, vtdesn_rc, vtdai_rc, vtdaf_rc, vtamin_rc, vtamax_rc,vttitulo_rc;
    String vtamedvel, vtamaxvel, vtamedvel_rc, vtamaxvel_rc;

    String vdes, vcmt, vname, name, des, cmt, vdes_rc, vcmt_rc, vname_rc;
    Integer tipoopcionesGps = 0;
    String vnombreruta = "";
    /**
     * modificar makes the page 0 fields editable and is also the long-click result of textView1.
     * ruta_rc makes page 0 show the _RC texts when a single route is shown.
     */
    Boolean modificar = false, ruta_rc=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if the window
        // content already exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.infoall);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new MainPageAdapter());
        textView1 = (TextView) findViewById(R.id.textView1);
        textView1.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press counts as handled only in editing mode; otherwise false is
                // returned and the event is left unconsumed.
                return modificar;
            }
        });
        imv1 = (ImageView) findViewById(R.id.imv1);
        imv2 = (ImageView) findViewById(R.id.imv2);
        imv3 = (ImageView) findViewById(R.id.imv3);
        imv4 = (ImageView) findViewById(R.id.imv4);
        imtmail = (ImageView) findViewById(R.id.imtmail);

        imtmail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any earlier capture is deleted first. captarpantalla then runs synchronously and
                // writes a new one under the same name, so the file named in the intent is the
                // fresh capture unless that write failed.
                String path = util.DameDirectorioPrincipal(Infoall.this) + "/FOTOS/";
                File BttFile = new File(path, "bttroute_captura.jpg");

                if (BttFile.exists()) {
                    BttFile.delete();
                }

                captarpantalla();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, "(Btt-route) (" + pestana + ") ... " + vnombreruta);
                intent.putExtra(Intent.EXTRA_TEXT, "(Btt-route) (" + pestana + ") ... " + vnombreruta);
                intent.putExtra(Intent.EXTRA_TITLE, "(Btt-route) (" + pestana + ") ... " + vnombreruta);

                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(BttFile));
                } else {

                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Infoall.this, "jrb.mrs.irr.fileprovider", BttFile));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                startActivity(Intent.createChooser(intent, getString(R.string.compartir)));

            }
        });

        vnombreruta = getIntent().getExtras().getString("nomruta");

        vdes = getIntent().getExtras().getString("DES");
        vcmt = getIntent().getExtras().getString("CMT");
        vname = getIntent().getExtras().getString("NAME");

        vdes_rc = getIntent().getExtras().getString("DES_RC");
        vcmt_rc = getIntent().getExtras().getString("CMT_RC");
        vname_rc = getIntent().getExtras().getString("NAME_RC");

        vthoraparcial = getIntent().getExtras().getString("Horaparcial");

        vthorainicio = getIntent().getExtras().getString("horainicio");
        vthorafinal = getIntent().getExtras().getString("horafinal");

        vtHoraactual = getIntent().getExtras().getString("Horaactual");

        vtkm = getIntent().getExtras().getString("km");

        vtdesp = getIntent().getExtras().getString("desp");
        vtdesn = getIntent().getExtras().getString("desn");

        vtdai = getIntent().getExtras().getString("AI");
        vtdaf = getIntent().getExtras().getString("AF");
        vtamin = getIntent().getExtras().getString("AMIN");
        vtamax = getIntent().getExtras().getString("AMAX");


        // Must be present, because every later branch calls compareTo on it.
        vtdosrutas =  getIntent().getExtras().getString("DOSRUTAS");

        modificar = getIntent().getExtras().getBoolean("MODIFICAR");
        ruta_rc = getIntent().getExtras().getBoolean("RUTA_RC");

        vtamin_rc = getIntent().getExtras().getString("AMIN_rc");
        vtamax_rc = getIntent().getExtras().getString("AMAX_rc");
        vttitulo_rc = getIntent().getExtras().getString("NOMBRERC");
        vtHoraactual_rc = getIntent().getExtras().getString("Horaactual_rc");
        vtkm_rc = getIntent().getExtras().getString("km_rc");
        vtdesp_rc = getIntent().getExtras().getString("desp_rc");
        vtdesn_rc = getIntent().getExtras().getString("desn_rc");
        vtdai_rc = getIntent().getExtras().getString("AI_rc");
        vtdaf_rc = getIntent().getExtras().getString("AF_rc");

        // getInt returns 0 when "TIPO" is missing, which overrides the field's initial 7.
        vtipo = getIntent().getExtras().getInt("TIPO");

        vtamedvel = getIntent().getExtras().getString("AMINVEL");
        vtamaxvel = getIntent().getExtras().getString("MAXVEL");
        vtamedvel_rc = getIntent().getExtras().getString("AMINVEL_RC");
        vtamaxvel_rc = getIntent().getExtras().getString("AMAXVEL_RC");

        tipoopcionesGps = getIntent().getExtras().getInt("TIPORUTA");

        // These defaults keep the parsing on page 1 from receiving null. A missing "km_rc", for
        // instance, becomes "0" and is shown as 0.0.
        if (vtamedvel == null)
            vtamedvel = "0";
        if (vtamaxvel == null)
            vtamaxvel = "0";
        if (vtamedvel_rc == null)
            vtamedvel_rc = "0";
        if (vtamaxvel_rc == null)
            vtamaxvel_rc = "0";

        if (vtamin_rc == null)
            vtamin_rc = "0";
        if (vtamax_rc == null)
            vtamax_rc = "0";
        if (vtkm_rc == null)
            vtkm_rc = "0";
        if (vtdesp_rc == null)
            vtdesp_rc = "0";
        if (vtdesn_rc == null)
            vtdesn_rc = "0";
        if (vtdai_rc == null)
            vtdai_rc = "0";
        if (vtdaf_rc == null)
            vtdaf_rc = "0";


        TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(viewPager);
        // TabPageIndicator registers itself on the pager and passes page changes on to this
        // listener. onPageSelected sets pestana, writes the header with arrows toward the
        // neighbouring pages and highlights exactly one of imv1 to imv4.
        mIndicator.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {

                // The first value is overwritten in every case. All four cases use the same
                // #ffa333 colour for the selected marker and black for the other three.
                int backgroundColor = 0;
                backgroundColor = Color.parseColor("#ffa333");
                // Page 0 gets only a right arrow and page 3 only a left arrow, because each has a
                // neighbour on one side only.
                switch (arg0) {
                    case 0:
                        backgroundColor = Color.parseColor("#ffa333");
                        pestana=getString(R.string.info1);
                        textView1.setText(getString(R.string.info1) + "   -->");
                        imv1.setBackgroundColor(backgroundColor);
                        imv2.setBackgroundColor(Color.parseColor("#000000"));
                        imv3.setBackgroundColor(Color.parseColor("#000000"));
                        imv4.setBackgroundColor(Color.parseColor("#000000"));
                        break;
                    case 1:
                        backgroundColor = Color.parseColor("#ffa333");
                        pestana=getString(R.string.info2);
                        textView1.setText("<--    " + getString(R.string.info2) + "   -->");
                        imv1.setBackgroundColor(Color.parseColor("#000000"));
                        imv2.setBackgroundColor(backgroundColor);
                        imv3.setBackgroundColor(Color.parseColor("#000000"));
                        imv4.setBackgroundColor(Color.parseColor("#000000"));
                        break;
                    case 2:
                        backgroundColor = Color.parseColor("#ffa333");
                        pestana=getString(R.string.info3);
                        textView1.setText("<--    " + getString(R.string.info3) + "   -->");
                        imv1.setBackgroundColor(Color.parseColor("#000000"));
                        imv2.setBackgroundColor(Color.parseColor("#000000"));
                        imv3.setBackgroundColor(backgroundColor);
                        imv4.setBackgroundColor(Color.parseColor("#000000"));
                        break;
                    case 3:
                        backgroundColor = Color.parseColor("#ffa333");
                        pestana=getString(R.string.info4);
                        textView1.setText("<--    " + getString(R.string.info4));
                        imv1.setBackgroundColor(Color.parseColor("#000000"));
                        imv2.setBackgroundColor(Color.parseColor("#000000"));
                        imv3.setBackgroundColor(Color.parseColor("#000000"));
                        imv4.setBackgroundColor(backgroundColor);


                        break;

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });


        // The pager keeps one page alive on each side by default, so opening on page 1 also builds
        // pages 0 and 2. That creates etvname and the other fields onBackPressed reads, and builds
        // the altitude chart at start.
        viewPager.setCurrentItem(1);


    }

    /**
     * Builds the altitude chart from two queries. Rows from bd.GetSql(vtipo) become a red series
     * and rows from bd.GetSql(0) a green one. In both, x is column 6 and y is column 4, each
     * rounded to two decimals. A one-point black series is added last above the highest altitude
     * seen across both queries.
     */
    protected void preparar() {
        // -1 marks "not set yet": altminima takes the first column 4 value it meets, and altprev2
        // tells the first row of the first query apart.
        Double altminima = -1.0, altmaxima = 0.0, altacumrv = 0.0, altprev2 = -1.0;
        mySimpleXYPlot.getLegendWidget().setTableModel(new DynamicTableModel(2, 2));
        try {
            List<Double> LSecond, LFirst;
            List<Double> LSecond2, LFirst2;
            List<Double> LSecondmedia;
            // inicializar el list
            LFirst = new ArrayList<Double>();
            LSecond = new ArrayList<Double>();
            LFirst2 = new ArrayList<Double>();
            LSecond2 = new ArrayList<Double>();
            LSecondmedia = new ArrayList<Double>();

            // A failure to open is only printed. The Select calls still run, and anything they
            // throw ends in the outer catch, leaving whatever series were already added.
            try {
                bd.abrir();
            } catch (Exception exj) {
                exj.printStackTrace();
            }

            Cursor c1s = bd.Select(bd.GetSql(vtipo));
            c1s.moveToFirst();

            // On an empty cursor moveToFirst leaves it after the last row, so the series is
            // skipped and TituloAltitudRC stays "".
            if (!c1s.isAfterLast()) {
                altmaxima = 0.0;
                altacumrv = 0.0;

                TituloAltitudRC = " ";
                c1s.moveToFirst();
                c1s.moveToFirst();

                while (!c1s.isAfterLast()) {
                    if (altminima == -1) {
                        altminima = c1s.getDouble(4);
                    } else {
                        if (c1s.getDouble(4) < altminima) {
                            altminima = c1s.getDouble(4);
                        }
                    }
                    // altmaxima starts at 0, so if every altitude is 0 or below it stays 0 and no
                    // marker is added.
                    if (c1s.getDouble(4) > altmaxima) {
                        altmaxima = c1s.getDouble(4);
                    }
                    double tramo;
                    // The first row gets x 0.0 and every later row takes its x straight from
                    // column 6. The x value is that raw column value, not the running total kept
                    // in altacumrv.
                    if (altprev2 == -1) {
                        altprev2 = c1s.getDouble(2);
                        tramo = 0.0;
                    } else {
                        tramo = c1s.getDouble(6);
                        altacumrv = altacumrv + tramo;
                        altprev2 = c1s.getDouble(2);
                    }

                    // Rounds to two decimals by adding 0.5 and truncating. For example, 812.346
                    // gives 81234.6 + 0.5 = 81235.1, which becomes 81235 and then 812.35. The int
                    // cast truncates toward zero, so -3.456 gives -345.1, then -345, then -3.45.
                    double valor = c1s.getDouble(4);
                    int decimas = 100;
                    int var1 = (int) ((valor * decimas) + 0.5);
                    valor = var1;
                    LFirst.add((valor / decimas));
                    double valor2 = (tramo);
                    int var2 = (int) ((valor2 * decimas) + 0.5);
                    valor2 = var2;
                    LSecond.add((valor2 / decimas));
                    c1s.moveToNext();
                }

                // SimpleXYSeries takes the x list first, so LSecond (column 6) is horizontal and
                // LFirst (column 4) is vertical.
                SimpleXYSeries serieRC = new SimpleXYSeries(LSecond, LFirst, TituloAltitudRC);
                LineAndPointFormatter formatoRC = new LineAndPointFormatter(Color.rgb(255, 0, 0),
                        Color.rgb(255, 0, 0), Color.rgb(255, 0, 0), null);
                mySimpleXYPlot.addSeries(serieRC, formatoRC);
                // In two-route mode the fill under the line is removed, so one series' filled area
                // does not cover the other.
                if (vtdosrutas.compareTo("T") == 0) {
                    formatoRC.setFillPaint(null);
                }
            }

            // The second query has no first-row special case: every row, the first included, takes
            // its x from column 6.
            Cursor c2s = bd.Select(bd.GetSql(0));
            c2s.moveToFirst();
            if (!c2s.isAfterLast()) {
                TituloAltitudRA = " ";
                TituloAltitudVel = " ";
                c2s.moveToFirst();
                c2s.moveToFirst();

                while (!c2s.isAfterLast()) {
                    if (altminima == -1) {
                        altminima = c2s.getDouble(4);
                    } else {
                        if (c2s.getDouble(4) < altminima) {
                            altminima = c2s.getDouble(4);
                        }
                    }
                    if (c2s.getDouble(4) > altmaxima) {
                        altmaxima = c2s.getDouble(4);
                    }
                    double valor = c2s.getDouble(4);
                    int decimas = 100;
                    int var1 = (int) ((valor * decimas) + 0.5);
                    valor = var1;
                    LFirst2.add((valor / decimas));

                    valor = c2s.getDouble(6);
                    var1 = (int) ((valor * decimas) + 0.5);
                    valor = var1;
                    LSecond2.add((valor / decimas));
                    c2s.moveToNext();
                }

                SimpleXYSeries serieRA = new SimpleXYSeries(LSecond2, LFirst2, TituloAltitudRA);
                LineAndPointFormatter formatoRA = new LineAndPointFormatter(Color.rgb(106, 244, 122),
                        Color.rgb(106, 244, 122), Color.rgb(106, 244, 122), null);
                mySimpleXYPlot.addSeries(serieRA, formatoRA);
                if (vtdosrutas.compareTo("T") == 0) {
                    formatoRA.setFillPaint(null);
                }
            }

            // A single Y_VALS_ONLY point at x index 0. With a minimum of 200 and a maximum of 1000
            // it sits at 1000 + 800/8 = 1100. Since the plot's range takes in every series, this
            // lifts the top of the y axis above the highest altitude.
            if (altmaxima > 0) {
                Double altmedia = ((altmaxima - altminima) / 8);
                LSecondmedia.add(altmaxima + altmedia);
                SimpleXYSeries seriemedia = new SimpleXYSeries(
                        LSecondmedia, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");

                mySimpleXYPlot.addSeries(seriemedia, new LineAndPointFormatter(Color.rgb(0, 0,
                        0), Color.rgb(0, 0, 0), Color.rgb(0, 0, 0),
                        null));
            }


        } catch (Exception e6) {
            e6.printStackTrace();

        }

    }


    /**
     * Builds the speed chart the same way as preparar. The first query gives an orange series and
     * the second a green one, both with x from column 6 and y from column 7. The marker point is
     * velmaxima plus one sixteenth of it. Altitude extremes are tracked as in preparar, but only
     * velmaxima feeds the marker.
     */
    protected void prepararVel() {
        Double altminima = -1.0, velmaxima = 0.0, altmaxima = 0.0, altacumrv = 0.0, altprev2 = -1.0;
        mySimpleXYPlotVel.getLegendWidget().setTableModel(new DynamicTableModel(2, 2));
        try {
            List<Double> LSecond, LFirst;
            List<Double> LSecond2, LFirst2;
            List<Double> LSecondmedia;
            // inicializar el list
            LFirst = new ArrayList<Double>();
            LSecond = new ArrayList<Double>();
            LFirst2 = new ArrayList<Double>();
            LSecond2 = new ArrayList<Double>();
            LSecondmedia = new ArrayList<Double>();

            try {
                bd.abrir();
            } catch (Exception exj) {
                exj.printStackTrace();
            }
            // prvez stays true only when the first query returns no rows; the loop below clears it
            // on its first pass.
            Boolean prvez = true;


            Cursor c1s = bd.Select(bd.GetSql(vtipo));
            c1s.moveToFirst();

            if (!c1s.isAfterLast()) {
                // Reset only when the first query has rows; otherwise the initial zeros stand.
                velmaxima = 0.0;
                altmaxima = 0.0;
                altacumrv = 0.0;

                TituloAltitudRC = " ";
                c1s.moveToFirst();
                c1s.moveToFirst();

                while (!c1s.isAfterLast()) {

                    if (prvez) {
                        prvez = false;
                    }

                    // velmaxima ends as the largest column 7 value from both queries.
                    if (c1s.getDouble(7) > velmaxima) {
                        velmaxima = c1s.getDouble(7);
                    }
                    if (altminima == -1) {
                        altminima = c1s.getDouble(4);
                    } else {
                        if (c1s.getDouble(4) < altminima) {
                            altminima = c1s.getDouble(4);
                        }
                    }
                    if (c1s.getDouble(4) > altmaxima) {
                        altmaxima = c1s.getDouble(4);
                    }
                    double tramo;
                    // As in preparar, the first row of the first query is plotted at x 0.0 and
                    // later rows at their column 6 value.
                    if (altprev2 == -1) {
                        altprev2 = c1s.getDouble(2);
                        tramo = 0.0;
                    } else {
                        tramo = c1s.getDouble(6);
                        altacumrv = altacumrv + tramo;
                        altprev2 = c1s.getDouble(2);
                    }

                    // Column 7 rounded to two decimals. For example, 23.456 gives 2345.6 + 0.5 =
                    // 2346.1, then 2346, then 23.46.
                    double valor = c1s.getDouble(7);
                    int decimas = 100;
                    int var1 = (int) ((valor * decimas) + 0.5);
                    valor = var1;
                    LFirst.add((valor / decimas));
                    double valor2 = (tramo);
                    int var2 = (int) ((valor2 * decimas) + 0.5);
                    valor2 = var2;
                    LSecond.add((valor2 / decimas));
                    c1s.moveToNext();
                }

                SimpleXYSeries serieRC = new SimpleXYSeries(LSecond, LFirst, TituloAltitudRC);
                LineAndPointFormatter formatoRC = new LineAndPointFormatter(Color.rgb(255, 140, 0),
                        Color.rgb(255, 140, 0), Color.rgb(255, 140, 0), null);
                mySimpleXYPlotVel.addSeries(serieRC, formatoRC);
                // Two-route mode drops the fill of the first series so the green series underneath
                // stays visible.
                if (vtdosrutas.compareTo("T") == 0) {
                    formatoRC.setFillPaint(null);
                }
            }


            Cursor c2s = bd.Select(bd.GetSql(0));
            c2s.moveToFirst();
            if (!c2s.isAfterLast()) {
                TituloAltitudRA = " ";
                TituloAltitudVel = " ";
                c2s.moveToFirst();
                c2s.moveToFirst();
                while (!c2s.isAfterLast()) {
                    if (c2s.getDouble(7) > velmaxima) {
                        velmaxima = c2s.getDouble(7);
                    }

                    if (altminima == -1) {
                        altminima = c2s.getDouble(4);
                    } else {
                        if (c2s.getDouble(4) < altminima) {
                            altminima = c2s.getDouble(4);
                        }
                    }
                    if (c2s.getDouble(4) > altmaxima) {
                        altmaxima = c2s.getDouble(4);
                    }
                    double valor = c2s.getDouble(6);
                    int decimas = 100;
                    int var1 = (int) ((valor * decimas) + 0.5);
                    valor = var1;
                    LFirst2.add((valor / decimas));

                    valor = c2s.getDouble(7);
                    var1 = (int) ((valor * decimas) + 0.5);
                    valor = var1;
                    LSecond2.add((valor / decimas));
                    c2s.moveToNext();
                }

                // el área sólo se rellena si la primera consulta no tenía puntos
                SimpleXYSeries serieVel = new SimpleXYSeries(LFirst2, LSecond2, TituloAltitudVel);
                LineAndPointFormatter formatoVel;
                if (prvez) {
                    formatoVel = new LineAndPointFormatter(Color.rgb(127, 255, 47),
                            Color.rgb(127, 255, 47), Color.rgb(127, 255, 47), null);
                } else {
                    // A null third argument (fill colour) draws the line with no filled area under
                    // it.
                    formatoVel = new LineAndPointFormatter(Color.rgb(127, 255, 47),
                            Color.rgb(127, 255, 47), null, null);
                }
                mySimpleXYPlotVel.addSeries(serieVel, formatoVel);
            }

            if (velmaxima > 0) {
                // The marker sits one sixteenth above the top speed. With velmaxima 40 it is at 40
                // + 40/8/2 = 42.5.
                Double velmedia = ((velmaxima / 8)/2);
                LSecondmedia.add(velmaxima + velmedia);
                SimpleXYSeries seriemedia = new SimpleXYSeries(
                        LSecondmedia, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");

                mySimpleXYPlotVel.addSeries(seriemedia,new LineAndPointFormatter(Color.rgb(0, 0,
                        0), Color.rgb(0, 0, 0), Color.rgb(0, 0, 0),
                        null));
            }


        } catch (Exception e6) {
            e6.printStackTrace();

        }

    }


    @Override
    public void onBackPressed() {

        Bundle bundle = new Bundle();
        bundle.putString("NAME", etvname.getText().toString());
        bundle.putString("CMT", etvcmt.getText().toString());
        bundle.putString("DES", etvdes.getText().toString());
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);

        finish();


    }

    /**
     * Adapter for the four fixed pages. Pages are cached in page1 to page4, but their lookups,
     * listeners and texts are redone on every instantiateItem call.
     */
    class MainPageAdapter extends PagerAdapter {
        /**
         * Besides returning the tab label followed by " | ", each call overwrites textView1. The
         * header therefore shows the text for whichever position was asked for last, until
         * onPageSelected sets it again.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    textView1.setText(getString(R.string.info1) + " -->");
                    return getString(R.string.info1) + " | ";
                case 1:
                    textView1.setText("<--  " + getString(R.string.info2) + " -->");
                    return getString(R.string.info2) + " | ";
                case 2:
                    textView1.setText("<--  " + getString(R.string.info3) + " -->");
                    return getString(R.string.info3) + " | ";
                case 3:
                    textView1.setText("<--  " + getString(R.string.info4));
                    return getString(R.string.info4) + " | ";

            }
            // Only reached for positions outside 0 to 3, which getCount keeps the pager from
            // asking for.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View mDatosruta = null;

            switch (position) {
                case 0:
                    // The layout is chosen only on first inflation: infoxml2 when two routes are
                    // shown, infoxml otherwise.
                    if (page1 == null) {
                        if (vtdosrutas.compareTo("T")==0) {
                            page1 = (LinearLayout) LayoutInflater.from(Infoall.this).inflate(R.layout.infoxml2, null);
                        } else {
                            page1 = (LinearLayout) LayoutInflater.from(Infoall.this).inflate(R.layout.infoxml, null);
                        }
                    }

                    mDatosruta = page1;

                    // A zero height takes the row out of the layout's space, which INVISIBLE alone
                    // would not do. The same pair of steps is applied to the lysuelo and
                    // lylineasuelo rows on every page.
                    lysuelo1 = (LinearLayout) mDatosruta.findViewById(R.id.lysuelo);
                    lysuelo1.getLayoutParams().height = 0;
                    lysuelo1.setVisibility(View.INVISIBLE);
                    lylineasuelo1 = (LinearLayout) mDatosruta.findViewById(R.id.lylineasuelo);
                    lylineasuelo1.getLayoutParams().height = 0;
                    lylineasuelo1.setVisibility(View.INVISIBLE);

                    // Each instantiation reloads the fields from vdes, vcmt and vname, which
                    // Guardarinfo refreshes from these same EditTexts whenever pages 1 to 3 are
                    // built.
                    etvdes = (EditText) mDatosruta.findViewById(R.id.etvdes);
                    etvcmt = (EditText) mDatosruta.findViewById(R.id.etvcmt);
                    etvname = (EditText) mDatosruta.findViewById(R.id.etvname);

                    etvdes.setText(vdes);
                    etvcmt.setText(vcmt);
                    etvname.setText(vname);

                    if (vtdosrutas.compareTo("T")==0) {
                        etvdes_rc = (EditText) mDatosruta.findViewById(R.id.etvdes_rc);
                        etvcmt_rc = (EditText) mDatosruta.findViewById(R.id.etvcmt_rc);
                        etvname_rc = (EditText) mDatosruta.findViewById(R.id.etvname_rc);

                        etvdes_rc.setText(vdes_rc);
                        etvcmt_rc.setText(vcmt_rc);
                        etvname_rc.setText(vname_rc);
                    }else{
                        // With one route shown and ruta_rc set, the _RC texts go into the main
                        // fields. vdes, vcmt and vname keep the main texts until Guardarinfo
                        // copies the fields back.
                        if(ruta_rc){
                            etvdes.setText(vdes_rc);
                            etvcmt.setText(vcmt_rc);
                            etvname.setText(vname_rc);
                        }
                    }

                    // Fields stay disabled unless modificar is true; in editing mode they get a
                    // #D8D8D8 background instead.
                    if(modificar==false){

                        etvdes.setEnabled(false);
                        etvcmt.setEnabled(false);
                        etvname.setEnabled(false);
                    }else{
                        etvdes.setBackgroundColor(Color.parseColor("#D8D8D8"));
                        etvcmt.setBackgroundColor(Color.parseColor("#D8D8D8"));
                        etvname.setBackgroundColor(Color.parseColor("#D8D8D8"));
                    }

                    break;
                case 1:
                    // Captures the current page 0 text before this page is built.
                    Guardarinfo();


                    // Groups thousands with the locale's separator and keeps up to two decimals.
                    // With an English locale, 1234 is shown as "1,234".
                    DecimalFormat formato = new DecimalFormat("###,###.##");
                    if (page2 == null) {
                        if (vtdosrutas.compareTo("T")==0) {
                            page2 = (LinearLayout) LayoutInflater.from(Infoall.this).inflate(R.layout.infodosrutas, null);
                        } else {
                            page2 = (LinearLayout) LayoutInflater.from(Infoall.this).inflate(R.layout.inforuta, null);
                        }
                    }

                    mDatosruta = page2;
                    lysuelo2 = (LinearLayout) mDatosruta.findViewById(R.id.lysuelo);
                    lysuelo2.getLayoutParams().height = 0;
                    lysuelo2.setVisibility(View.INVISIBLE);

                    lylineasuelo2 = (LinearLayout) mDatosruta.findViewById(R.id.lylineasuelo);
                    lylineasuelo2.getLayoutParams().height = 0;
                    lylineasuelo2.setVisibility(View.INVISIBLE);

                    thorainicio = (TextView) mDatosruta.findViewById(R.id.thorainicio);
                    thorafinal = (TextView) mDatosruta.findViewById(R.id.thorafinal);
                    tHoraactual = (TextView) mDatosruta.findViewById(R.id.tHoraactual);
                    if (vtdosrutas.compareTo("F")==0) {
                        tvrutaactual = (TextView) mDatosruta.findViewById(R.id.tvrutaactual);
                    }
                    tkm = (TextView) mDatosruta.findViewById(R.id.tkm);
                    tdesp = (TextView) mDatosruta.findViewById(R.id.tdesp);
                    tdesn = (TextView) mDatosruta.findViewById(R.id.tdesn);
                    tdai = (TextView) mDatosruta.findViewById(R.id.tdai);
                    tdaf = (TextView) mDatosruta.findViewById(R.id.tdaf);
                    tamin = (TextView) mDatosruta.findViewById(R.id.tamin);
                    tamax = (TextView) mDatosruta.findViewById(R.id.tamax);

                    tamedvel = (TextView) mDatosruta.findViewById(R.id.tamedvel);
                    tamaxvel = (TextView) mDatosruta.findViewById(R.id.tamaxvel);

                    textView15 = (TextView) mDatosruta.findViewById(R.id.textView15);
                    // A long press opens Paradas with the route name. Returning false leaves the
                    // long click unconsumed.
                    textView15.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Intent intent = new Intent(Infoall.this, Paradas.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("nomruta", vnombreruta);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            return false;
                        }
                    });


                    thorainicio.setText(vthorainicio);
                    thorafinal.setText(vthorafinal);
                    // When a partial time is present it is shown after the current time, separated
                    // by " - ".
                    if (vthoraparcial.compareTo("") != 0) {
                        tHoraactual.setText(vtHoraactual + " - " + vthoraparcial);
                    } else {
                        tHoraactual.setText(vtHoraactual);
                    }

                    try {
                        // In two-route mode a value of 1000 or more is shown as whole thousands,
                        // so "2500" becomes "2". The && short-circuits, so a non-numeric vtkm is
                        // parsed here only in two-route mode. Otherwise the label branch runs only
                        // when vtkm starts with both the lkm string and "Km". It strips the label,
                        // commas and spaces, then applies the same thousands rule and puts the
                        // label back. Any other text is shown unchanged. Every parse failure falls
                        // back to the raw text.
                        if (vtdosrutas.compareTo("T")==0 && Double.valueOf(vtkm) >= 1000) {
                            tkm.setText(String.valueOf((int) (Double.valueOf(vtkm) / 1000)));
                        } else {
                            String vtkm2 = vtkm;
                            try {
                                if (vtkm.indexOf(getString(R.string.lkm)) == 0 && vtkm.indexOf("Km") == 0) {
                                    vtkm = util.reemplazar(vtkm, getString(R.string.lkm), "");
                                    vtkm = util.reemplazar(vtkm, ",", "");
                                    vtkm = util.reemplazar(vtkm, " ", "");
                                    if (Double.valueOf(vtkm) >= 1000) {
                                        tkm.setText(String.valueOf((int) (Double.valueOf(vtkm) / 1000)) + " " + getString(R.string.lkm));
                                    } else {
                                        tkm.setText(String.valueOf(vtkm));
                                    }
                                } else {
                                    tkm.setText("" + vtkm2);
                                }

                            } catch (Exception ex) {
                                tkm.setText(vtkm2);
                            }
                        }
                    } catch (Exception e) {
                        tkm.setText(vtkm);
                    }


                    // Each altitude field has its commas removed, is parsed, truncated to an int
                    // and formatted with " m". For example, "1,234.7" gives "1234.7", then 1234,
                    // then "1,234 m". A comma is always treated as a thousands mark, so "12,5"
                    // becomes 125. On failure the raw text is shown with "-m" appended. The fields
                    // are reassigned, and removing commas a second time changes nothing.
                    try {
                        vtdesp = util.reemplazar(vtdesp, ",", "");
                        tdesp.setText(formato.format((int) Double.parseDouble(vtdesp)) + " m");
                    } catch (Exception e) {
                        tdesp.setText(vtdesp + "-m");

                    }
                    try {
                        vtdesn = util.reemplazar(vtdesn, ",", "");
                        tdesn.setText(formato.format((int) Double.parseDouble(vtdesn)) + " m");
                    } catch (Exception e) {
                        tdesn.setText(vtdesn + "-m");
                    }
                    try {
                        vtdai = util.reemplazar(vtdai, ",", "");
                        tdai.setText(formato.format((int) Double.parseDouble(vtdai)) + " m");
                    } catch (Exception e) {
                        tdai.setText(vtdai + "-m");
                    }

                    try {
                        vtdaf = util.reemplazar(vtdaf, ",", "");
                        tdaf.setText(formato.format((int) Double.parseDouble(vtdaf)) + " m");
                    } catch (Exception e) {
                        tdaf.setText(vtdaf + "-m");

                    }
                    try {
                        vtamin = util.reemplazar(vtamin, ",", "");
                        tamin.setText(formato.format((int) Double.parseDouble(vtamin)) + " m");
                    } catch (Exception e) {
                        tamin.setText(vtamin + "-m");
                    }

                    try {
                        vtamax = util.reemplazar(vtamax, ",", "");
                        tamax.setText(formato.format((int) Double.parseDouble(vtamax)) + " m");
                    } catch (Exception e) {
                        tamax.setText(vtamax + "-m");

                    }

                    // Average speed is the displayed distance divided by DameHora of the current
                    // time. It parses tkm's final text, which may already be in thousands or carry
                    // a label. For example, 30 with "1:30:00" gives 30 / 1.5 = 20. A text with a
                    // label, or a time without two colons, throws, and the fallback shows
                    // vtamedvel with its commas removed.
                    try {
                        double km = Double.parseDouble(tkm.getText().toString());
                        double horasruta = DameHora(vtHoraactual);
                        vtamedvel = util.reemplazar(vtamedvel, ",", "");
                        if (horasruta != 0) {
                            tamedvel.setText(formato.format((int) (km / horasruta)));
                        } else {
                            tamedvel.setText(48);
                        }

                    } catch (Exception e) {
                        tamedvel.setText(vtamedvel);
                    }

                    // Unlike the other fields, commas become dots here before rounding to two
                    // decimals. For example, "45,678" gives "45.678", then 4567.8 + 0.5 truncated
                    // to 4568, then 45.68.
                    try {
                        double dec = 100;
                        vtamaxvel = util.reemplazar(vtamaxvel, ",", ".");
                        double valor = Double.parseDouble(vtamaxvel);
                        int var1 = (int) ((valor * dec) + 0.5);
                        double d = var1;

                        tamaxvel.setText(formato.format(d / dec));

                    } catch (Exception e) {
                        tamaxvel.setText(vtamaxvel);
                    }


                    // Second-route column, filled only with the two-route layout, whose ids are
                    // looked up here.
                    if (vtdosrutas.compareTo("T")==0) {

                        tHoraactual_rc = (TextView) mDatosruta.findViewById(R.id.tHoraactual_rc);
                        tkm_rc = (TextView) mDatosruta.findViewById(R.id.tkm_rc);
                        tdesp_rc = (TextView) mDatosruta.findViewById(R.id.tdesp_rc);
                        tdesn_rc = (TextView) mDatosruta.findViewById(R.id.tdesn_rc);
                        tdai_rc = (TextView) mDatosruta.findViewById(R.id.tdai_rc);
                        tdaf_rc = (TextView) mDatosruta.findViewById(R.id.tdaf_rc);
                        tamin_rc = (TextView) mDatosruta.findViewById(R.id.tamin_rc);
                        tamax_rc = (TextView) mDatosruta.findViewById(R.id.tamax_rc);

                        ttitulo_rc =  (TextView) mDatosruta.findViewById(R.id.ttitulo_rc);

                        tamedvel_rc = (TextView) mDatosruta.findViewById(R.id.tamedvel_rc);
                        tamaxvel_rc = (TextView) mDatosruta.findViewById(R.id.tamaxvel_rc);


                        ttitulo_rc.setText(vttitulo_rc);
                        tHoraactual_rc.setText(vtHoraactual_rc);

                        // Distance rounded to two decimals and shown through String.valueOf
                        // without grouping. For example, "12.346" gives 1234.6 + 0.5, truncated to
                        // 1235, then "12.35".
                        try {
                            double dec = 100;
                            vtkm_rc = util.reemplazar(vtkm_rc, ",", "");
                            double valor = Double.parseDouble(vtkm_rc);
                            int var1 = (int) ((valor * dec) + 0.5);
                            double d = var1;
                            tkm_rc.setText(String.valueOf(d / dec));

                        } catch (Exception e1) {
                            tkm_rc.setText(vtkm_rc);
                            e1.printStackTrace();
                        }

                        // These lines and the parses below sit outside any try. Each _rc value
                        // must therefore be numeric once commas are removed; the "0" defaults from
                        // onCreate only cover missing keys.
                        vtdesp_rc = util.reemplazar(vtdesp_rc, ",", "");
                        vtdesn_rc = util.reemplazar(vtdesn_rc, ",", "");
                        vtdai_rc = util.reemplazar(vtdai_rc, ",", "");
                        vtdaf_rc = util.reemplazar(vtdaf_rc, ",", "");
                        vtamin_rc = util.reemplazar(vtamin_rc, ",", "");
                        vtamax_rc = util.reemplazar(vtamax_rc, ",", "");

                        double dec = 100;
                        tdesp_rc.setText(formato.format(((int) ((Double.parseDouble(vtdesp_rc) * dec) + 0.5)) / dec) + " m");
                        tdesn_rc.setText(formato.format(((int) ((Double.parseDouble(vtdesn_rc) * dec) + 0.5)) / dec) + " m");
                        tdai_rc.setText(formato.format(((int) ((Double.parseDouble(vtdai_rc) * dec) + 0.5)) / dec) + " m");
                        tdaf_rc.setText(formato.format(((int) ((Double.parseDouble(vtdaf_rc) * dec) + 0.5)) / dec) + " m");
                        tamin_rc.setText(formato.format(((int) ((Double.parseDouble(vtamin_rc) * dec) + 0.5)) / dec) + " m");
                        tamax_rc.setText(formato.format(((int) ((Double.parseDouble(vtamax_rc) * dec) + 0.5)) / dec) + " m");

                        // Distance over hours, rounded to two decimals. For example, 12.35 km with
                        // "0:45:00" gives 12.35 / 0.75 = 16.466…, then 1646.66 + 0.5 truncated to
                        // 1647, then 16.47. If the time cannot be parsed, the AMINVEL_RC value is
                        // used instead.
                        try {
                            double km_rc = Double.parseDouble(tkm_rc.getText().toString());
                            double tiempo_rc = DameHora(vtHoraactual_rc);
                            tamedvel_rc.setText(formato.format(((int) ((km_rc / tiempo_rc * dec) + 0.5)) / dec));
                        } catch (Exception e) {
                            tamedvel_rc.setText(formato.format(((int) ((Double.parseDouble(vtamedvel_rc) * dec) + 0.5)) / dec));
                        }

                        tamaxvel_rc.setText(formato.format(((int) ((Double.parseDouble(vtamaxvel_rc) * dec) + 0.5)) / dec));
                    }else{
                        // Single-route mode clears the label for the current route.
                        tvrutaactual.setText("");
                    }
                    break;
                case 2:

                    // Altitude chart page. The legend is hidden and the backgrounds cleared before
                    // preparar adds the series to this page's plot.
                    Guardarinfo();
                    if (page3 == null) {
                        page3 = (LinearLayout) LayoutInflater.from(Infoall.this).inflate(R.layout.grafica, null);
                    }

                    mDatosruta = page3;
                    lysuelo3 = (LinearLayout) mDatosruta.findViewById(R.id.lysuelo);
                    lysuelo3.getLayoutParams().height = 0;
                    lysuelo3.setVisibility(View.INVISIBLE);
                    mySimpleXYPlot = (XYPlot) mDatosruta.findViewById(R.id.mySimpleXYPlot);
                    mySimpleXYPlot.getLegendWidget().setVisible(false);
                    mySimpleXYPlot.getGraphWidget().setBackgroundPaint(null);
                    mySimpleXYPlot.getGraphWidget().setGridBackgroundPaint(null);
                    preparar();
                    break;
                case 3:

                    // Page 3 inflates its own copy of the grafica layout, so the lookup returns a
                    // plot separate from page 2's.
                    Guardarinfo();
                    if (page4 == null) {
                        page4 = (LinearLayout) LayoutInflater.from(Infoall.this).inflate(R.layout.grafica, null);
                    }

                    mDatosruta = page4;
                    lysuelo4 = (LinearLayout) mDatosruta.findViewById(R.id.lysuelo);
                    lysuelo4.getLayoutParams().height = 0;
                    lysuelo4.setVisibility(View.INVISIBLE);
                    mySimpleXYPlotVel = (XYPlot) mDatosruta.findViewById(R.id.mySimpleXYPlot);
                    mySimpleXYPlotVel.getLegendWidget().setVisible(false);
                    mySimpleXYPlotVel.getGraphWidget().setBackgroundPaint(null);
                    mySimpleXYPlotVel.getGraphWidget().setGridBackgroundPaint(null);
                    prepararVel();

                    break;
            }

            ((ViewPager) container).addView(mDatosruta, 0);
            return mDatosruta;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        private void Guardarinfo() {
            if (etvdes != null) {
                vdes = etvdes.getText().toString();
                vcmt = etvcmt.getText().toString();
                vname = etvname.getText().toString();
            }

        }
    }

    /**
     * Turns "h:m:s" into decimal hours. For example, "2:15:30" gives 2 + 15/60 + 30/3600 = 2.2583.
     * The text needs at least two colons, or substring throws StringIndexOutOfBoundsException.
     * With a third colon the seconds part keeps the rest and parseDouble throws. "0" and "00" skip
     * parsing but give the same zero.
     */
    public double DameHora(String valor) {
        double horas = 0, minutos = 0, segundos = 0;
        String h1, m1, s1;
        h1 = valor.substring(0, valor.indexOf(":"));
        valor = valor.substring(valor.indexOf(":") + 1, valor.length());
        m1 = valor.substring(0, valor.indexOf(":"));
        valor = valor.substring(valor.indexOf(":") + 1, valor.length());
        s1 = valor;
        horas = Double.parseDouble(h1);
        if ((m1.compareTo("0") != 0) && (m1.compareTo("00") != 0)) {
            minutos = Double.parseDouble(m1) / 60;
        }
        if ((s1.compareTo("0") != 0) && (s1.compareTo("00") != 0)) {
            segundos = Double.parseDouble(s1) / 60/60;
        }
        horas = horas + minutos + segundos;

        return horas;
    }


    private void captarpantalla() {



        // The activity's content view, without the window decor around it.
        View u = getWindow().getDecorView().findViewById(android.R.id.content);

        
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // The bitmap is sized to the display, which can be taller than the content view, and an
        // ARGB_8888 bitmap starts fully transparent. Rows the view never draws therefore stay
        // transparent.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Lays the view out again at its current bounds before drawing it into the canvas.
        u.layout(u.getLeft(), u.getTop(), u.getRight(), u.getBottom());
        u.draw(c);

        Boolean blanco = false;
        int yAlto=height-1;

        // recorta las filas transparentes de la parte inferior
        while (blanco==false){

            // Only the centre column is tested, moving up from the bottom row until the first
            // pixel that is not fully transparent.
            if(b.getPixel(width/2,yAlto)==Color.TRANSPARENT) {
                yAlto=yAlto-1;
            }else{
                blanco=true;
            }
        }

        // The view is drawn again into a bitmap yAlto rows tall, and draw keeps only what fits in
        // it, instead of the trimmed rows being copied out of the first bitmap.
        Bitmap bmap = Bitmap.createBitmap(width,yAlto, Bitmap.Config.ARGB_8888);
        c = new Canvas(bmap);
        u.layout(u.getLeft(), u.getTop(), u.getRight(), u.getBottom());
        u.draw(c);


        String path = util.DameDirectorioPrincipal(Infoall.this) + "/FOTOS/";
        File BttFile = new File(path, "bttroute_captura.jpg");

            // Write errors are only printed, and the caller in onClick still builds and sends the
            // share intent.
            try {
                OutputStream fOut = new FileOutputStream(BttFile);
                // JPEG at quality 80, which keeps no alpha channel.
                bmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                fOut.flush();
                fOut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


    }

    /**
     * Formats a distance like the single-route branch of page 1. Numeric input of 1000 or more
     * becomes whole thousands, so "2500" becomes "2". Input that Double.valueOf rejects makes the
     * empty catch return it unchanged. The label branch reads and rewrites the vtkm field, not
     * valor.
     */
    private String formatokm(String valor) {

        try {

            if(Double.valueOf(valor)>=1000){
                valor = String.valueOf((int) (Double.valueOf(valor) / 1000));
            }else{

                if (valor.indexOf(getString(R.string.lkm)) == 0 && valor.indexOf("Km") == 0) {
                    vtkm=util.reemplazar(vtkm,getString(R.string.lkm),"");
                    vtkm=util.reemplazar(vtkm,",","");
                    vtkm=util.reemplazar(vtkm," ","");
                    if (Double.valueOf(vtkm) >= 1000) {
                        valor = String.valueOf((int) (Double.valueOf(vtkm) / 1000))+" "+getString(R.string.lkm);
                    }else{
                        valor = String.valueOf(vtkm);
                    }
                } else {
                    valor = String.valueOf(valor);
                }

            }


        } catch (Exception ex) {

        }

        return valor;
    }

    /**
     * Same formatting as the altitude fields of page 1. For example, "1,234.7" gives "1,234 m",
     * and text that cannot be parsed comes back with "-m" appended.
     */
    private String formatodn(String valor) {


        DecimalFormat formato = new DecimalFormat("###,###.##");
        try {

            valor = util.reemplazar(valor, ",", "");
            valor = formato.format((int) Double.parseDouble(valor)) + " m";

        } catch (Exception e) {
            valor =valor + "-m";
        }

        return valor;
    }
}
