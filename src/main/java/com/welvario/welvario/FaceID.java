/*
 * Shows the camera preview under a face-tracking overlay and a PIN keypad, and fetches the face
 * template of the user whose 4-digit PIN is entered. onCreate gets a licence key through ws,
 * activates FSDK, creates mDraw's tracker and stacks Preview, mDraw and the keypad. At the fourth
 * digit onTochFiltro starts a thread running busca_rut_pin_ingresado, which checks the PIN through
 * tools, fetches template, rut and client code through ws and posts view changes with
 * runOnUiThread. Results stay in static fields, with iniciar_reconocimiento set to 1 and
 * load_tracker_del_pin to true.
 */
package com.welvario.welvario;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.luxand.FSDK;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FaceID extends Activity {
    private ProcessImageAndDrawResults mDraw;
    private Preview mPreview;
    private Bundle savedInstanceState;
    private boolean mIsFailed = false;
    /**
     * Scaled text density from the display metrics, set in onCreate; it is 1.0 until the first
     * onCreate and, being public static, other classes read the last value set.
     */
    public static float sDensity = 1.0f;
    /**
     * Set in onCreate before resetTrackerParameters, which reads the tracker parameter string
     * through it.
     */
    static Resources recursos;
    /**
     * Digits entered so far, from empty to four characters; cleared when the keypad is built and
     * on Borrar, and read by busca_rut_pin_ingresado on the worker thread.
     */
    static String PASS_INPUT_FILTRO;
    Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn_del;
    /**
     * One dot per entered digit: hidden until its digit is typed, red while pending or rejected,
     * and turned green when a template is found.
     */
    ImageView pass1 = null, pass2 = null, pass3 = null, pass4 = null;
    /**
     * Only ever set to true in this class, once a template has been found for the entered PIN.
     */
    static boolean load_tracker_del_pin;
    /**
     * 0 while waiting for a PIN, 1 once a template is stored; Borrar and the back key reset it to
     * 0, and while it is nonzero busca_rut_pin_ingresado skips validation.
     */
    static int iniciar_reconocimiento;
    /**
     * Copied from the launching intent's extras; being static, both keep a previous launch's
     * values when no extras arrive. keyfaceid equal to firmadoc, together with tools.que_firmando
     * equal to entidades, selects the PDC lookups.
     */
    static String keyfaceid = "";
    static String keydoc = "";
    /**
     * template_rut, rut_cr and cod_cli_cr are cleared before each lookup and filled together from
     * the ws response only when its template is non-empty.
     */
    static String template_rut = "";
    static String rut_cr = "";
    private boolean busca_rut = true;
    static String cod_cli_cr = "";
    static TextView label_filtro;
    static TextView label_cambio_tem;
    /**
     * Clock ticker created in FACEID_Teclado; kept as a field so onDestroy can cancel it.
     */
    CountDownTimer bloque_clock;

    /**
     * Shows a message dialog; only its Ok button finishes the activity, so the caller keeps
     * running after this returns.
     */
    public void showErrorAndBack(String errorString) {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(errorString).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    FaceID.this.finish();
                } catch (Exception e) {
                }
            }
        }).show();
    }

    /**
     * Applies the tracker parameter string from resources to mDraw.mTracker, so recursos and the
     * tracker must be set first. A nonzero errpos[0] is treated as an error and shows the closing
     * dialog.
     */
    public void resetTrackerParameters() {
        int[] errpos = new int[1];
        String s = recursos.getString(R.string.luxand_TrackerMultipleParameters);
        FSDK.SetTrackerMultipleParameters(this.mDraw.mTracker, s, errpos);
        if (errpos[0] != 0) {
            showErrorAndBack("Error al resetear parametros FACEID. (Cod. 4448185181)");
        }
    }

    protected void onDestroy () {
        // Stops the per-second ticks, which would otherwise keep rewriting label_cambio_tem after
        // the screen is gone.
        if (bloque_clock != null)
            bloque_clock.cancel();
        super.onDestroy();
    }

    public void onBackPressed() {
        // Reset so the next PIN entry is validated again; finish() is called directly instead of
        // the default back handling.
        iniciar_reconocimiento = 0;
        System.gc();
        finish();
    }

    public void onPause()
    {
        super.onPause();
        // Leaving the foreground always finishes this screen; unlike the back key,
        // iniciar_reconocimiento is left as it is.
        finish();

    }

    public void onResume() {
        super.onResume();
        System.gc();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)

    public void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate; when there are no extras the static keys keep their earlier
        // values.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            keyfaceid = extras.getString("keyfaceid");
            keydoc = extras.getString("keydoc");
        }
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;

        String faceIDlic = "";
        ws ws=new ws();
        // Turns off persistent HTTP connections for HttpURLConnection in the whole process, not
        // only for this screen.
        System.setProperty("http.keepAlive", "false");

        try {
            faceIDlic=ws.GetKeyLuxand(tools.getIdColab(this),tools.GetCuenta(this),tools.GetCompania(this),this);
        } catch (InterruptedException e) {
            // If the key fetch is interrupted, faceIDlic stays empty and the no-licence path below
            // is taken.
            e.printStackTrace();
        }
        try {
            recursos = getResources();
            sDensity = recursos.getDisplayMetrics().scaledDensity;
            // Both must be set before setContentView, or requestWindowFeature throws.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // With no licence key, mDraw and mPreview stay null, so setContentView below throws
            // and the catch shows the error.
            if (!faceIDlic.isEmpty()) {

                FSDK.ActivateLibrary(faceIDlic);
                FSDK.Initialize();

                // creating a Tracker
                mDraw = new ProcessImageAndDrawResults(this, getApplicationInfo().dataDir,this);
                mPreview = new Preview(this, mDraw);
                mDraw.mTracker = new FSDK.HTracker();
                // A zero-length buffer: the load is tried first and, when it does not return
                // FSDKE_OK, a fresh tracker is created.
                byte[] templateBuffer = new byte[0];

                int tracker_err = 0;
                if (FSDK.FSDKE_OK !=
                        FSDK.LoadTrackerMemoryFromBuffer(mDraw.mTracker, templateBuffer)) {
                    tracker_err = FSDK.CreateTracker(mDraw.mTracker);

                    if (FSDK.FSDKE_OK != tracker_err) {
                        // when not activated, activate the library again and reload the tracker
                        if (tracker_err == FSDK.FSDKE_NOT_ACTIVATED) {
                            int activated = FSDK.ActivateLibrary(faceIDlic);
                            if (activated == FSDK.FSDKE_OK) {
                                FSDK.Initialize();
                                FSDK.LoadTrackerMemoryFromBuffer(mDraw.mTracker, templateBuffer);
                            }
                        } else {
                            String errorMsg = "Error N° " + tracker_err + ", al crear tracker. (Cod. 4555582181)";
                            // The dialog closes the screen only when Ok is pressed, so setup
                            // continues below in the meantime.
                            showErrorAndBack(errorMsg);
                        }
                    }
                }
                // Runs on every licensed path, including after a reactivation or a failed
                // CreateTracker.
                resetTrackerParameters();
            }

            // Stacking order: the camera preview is the base, mDraw is drawn over it, and the
            // keypad added by FACEID_Teclado goes on top.
            setContentView(mPreview);
            addContentView(mDraw, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            FACEID_Teclado();

            tools.hide_loading();
        }catch (Exception ex) {
            // Any setup failure is shown, and the screen closes on Ok.
            showErrorAndBack("No fue posible iniciar FACEID, intente más tarde.");
        }

    }

    /**
     * Builds the keypad in code: a prompt row, a row with four PIN dots, Borrar and a clock, then
     * digits 1 to 5 and 6 to 0. It is wrapped in a bottom-gravity LinearLayout added over the
     * preview, and every key shares onTochFiltro, which tells keys apart by tag.
     */
    public void FACEID_Teclado()
    {
        ViewGroup.LayoutParams vg = new
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        // createFromAsset throws if the font asset is missing; called from onCreate, that lands in
        // its catch and the error dialog.
        Typeface customFont = Typeface.createFromAsset(this.getAssets(), "fonts/pt_sans_narrow.ttf");

        LinearLayout linear = new LinearLayout(this);
        linear.setGravity(Gravity.BOTTOM);

        TableLayout tl = new TableLayout(this);
        tl.setStretchAllColumns(true);
        tl.setBackgroundColor(Color.WHITE);
        tl.setGravity(Gravity.BOTTOM);
        TableRow tr = new TableRow(this);

        TableRow.LayoutParams params5 = new TableRow.LayoutParams();
        params5.weight = 1;
        // Spans the five digit columns so the prompt gets the full width.
        params5.span = 5;
        label_filtro = new TextView(this);

        label_filtro.setText("Ingrese su PIN");
        label_filtro.setLayoutParams(params5);

        label_filtro.setTextColor(Color.BLACK);
        tr.addView(label_filtro);

        TableRow.LayoutParams paramsE = new TableRow.LayoutParams();
        paramsE.weight = 1;
        label_cambio_tem = new TextView(this);
        label_cambio_tem.setGravity(Gravity.RIGHT);
        label_cambio_tem.setText("Cambio Temp");
        // Color.parseColor throws IllegalArgumentException if this string resource is not a colour
        // such as #RRGGBB.
        label_cambio_tem.setTextColor(Color.parseColor(getString(R.string.color_faceid)));
        label_cambio_tem.setTextSize(40);
        label_cambio_tem.setPadding(10,0,0,0);
        Typeface typeForCusmtomFont = Typeface.createFromAsset(this.getAssets(), "fonts/digital_7.ttf");
        label_cambio_tem.setTypeface(typeForCusmtomFont, Typeface.BOLD);

        // Used as a clock: it ticks every second for about 11.5 days and rewrites HH:mm, until the
        // screen is destroyed.
        bloque_clock = new CountDownTimer(1000000000, 1000) {
            public void onTick(long millisUntilFinished) {
                Calendar c = Calendar.getInstance();
                // 24-hour format, for example 14:05; the text only changes once a minute although
                // ticks come every second.
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                String formattedDate = df.format(c.getTime());
                if (label_cambio_tem != null)
                    label_cambio_tem.setText(formattedDate);
            }

            public void onFinish() {
            }
        };

        bloque_clock.start();

        tl.addView(tr);

        //LINEA PIN
        TableRow tr_PIN = new TableRow(this);
        TableRow.LayoutParams params5_pin = new TableRow.LayoutParams();
        params5_pin.weight = 1;
        params5_pin.span = 5;

        // One params object shared by the four dots, so each gets the same wrap-content size.
        ViewGroup.LayoutParams _parms = new
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout linear_pin = new LinearLayout(this);
        linear_pin.setOrientation(LinearLayout.HORIZONTAL);
        linear_pin.setLayoutParams(params5_pin);

        pass1 = new ImageView(this);
        pass1.setLayoutParams(_parms);
        pass1.setImageResource(R.drawable.ic_fiber_manual_record_black_36dp);
        pass1.setPadding(0, 0, 0, 0);
        pass1.setBackgroundColor(Color.parseColor(getString(R.string.color_pin_red)));
        pass1.setVisibility(View.INVISIBLE);
        // Explicit indexes 0 to 3 keep the dots in digit order; Borrar and the clock follow at 4
        // and 5.
        linear_pin.addView(pass1, 0);

        pass2 = new ImageView(this);
        pass2.setLayoutParams(_parms);
        pass2.setImageResource(R.drawable.ic_fiber_manual_record_black_36dp);
        pass2.setPadding(0, 0, 0, 0);
        pass2.setBackgroundColor(Color.parseColor(getString(R.string.color_pin_red)));
        pass2.setVisibility(View.INVISIBLE);
        linear_pin.addView(pass2, 1);

        pass3 = new ImageView(this);
        pass3.setLayoutParams(_parms);
        pass3.setImageResource(R.drawable.ic_fiber_manual_record_black_36dp);
        pass3.setPadding(0, 0, 0, 0);
        pass3.setBackgroundColor(Color.parseColor(getString(R.string.color_pin_red)));
        pass3.setVisibility(View.INVISIBLE);
        linear_pin.addView(pass3, 2);

        pass4 = new ImageView(this);
        pass4.setLayoutParams(_parms);
        pass4.setImageResource(R.drawable.ic_fiber_manual_record_black_36dp);
        pass4.setPadding(0, 0, 0, 0);
        pass4.setBackgroundColor(Color.parseColor(getString(R.string.color_pin_red)));
        pass4.setVisibility(View.INVISIBLE);
        linear_pin.addView(pass4, 3);

        btn_del = new Button(this);
        btn_del.setBackgroundResource(R.drawable.btn_clear);
        btn_del.setText("Borrar");
        btn_del.setTextSize(20);
        // The string tag Borrar is what onTochFiltro compares against; digit keys carry Integer
        // tags instead.
        btn_del.setTag("Borrar");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        btn_del.setLayoutParams(layoutParams);
        btn_del.setPadding(0, 0, 0, 0);
        btn_del.setOnTouchListener(onTochFiltro);
        btn_del.setTypeface(customFont, Typeface.NORMAL);

        linear_pin.addView(btn_del, 4);
        linear_pin.addView(label_cambio_tem, 5);

        tr_PIN.addView(linear_pin);



        tl.addView(tr_PIN);

        //LINEA 1
        TableRow tr2 = new TableRow(this);
        btn1 = new Button(this);
        btn1.setBackgroundResource(R.drawable.btn_circle);
        // Sizes are in pixels, not dp; with setStretchAllColumns the table still widens columns to
        // fill the row.
        btn1.setMinimumWidth(40);
        btn1.setWidth(40);
        btn1.setHeight(40);
        btn1.setMinimumWidth(40);
        btn1.setOnTouchListener(onTochFiltro);
        btn1.setText("1");
        btn1.setTypeface(customFont, Typeface.BOLD);
        btn1.setTextSize(30);
        // The Integer tag becomes the digit string through toString, here 1, which is appended to
        // PASS_INPUT_FILTRO.
        btn1.setTag(1);
        btn1.setRight(10);
        tr2.addView(btn1);

        btn2 = new Button(this);
        btn2.setBackgroundResource(R.drawable.btn_circle);
        btn2.setMinimumWidth(40);
        btn2.setWidth(40);
        btn2.setHeight(40);
        btn2.setMinimumWidth(40);
        btn2.setOnTouchListener(onTochFiltro);
        btn2.setText("2");
        btn2.setTypeface(customFont, Typeface.BOLD);
        btn2.setTextSize(30);
        btn2.setTag(2);
        tr2.addView(btn2);

        btn3 = new Button(this);
        btn3.setBackgroundResource(R.drawable.btn_circle);
        btn3.setMinimumWidth(40);
        btn3.setWidth(40);
        btn3.setHeight(40);
        btn3.setMinimumWidth(40);
        btn3.setOnTouchListener(onTochFiltro);
        btn3.setText("3");
        btn3.setTypeface(customFont, Typeface.BOLD);
        btn3.setTextSize(30);
        btn3.setTag(3);
        tr2.addView(btn3);
        btn4 = new Button(this);
        btn4.setBackgroundResource(R.drawable.btn_circle);
        btn4.setMinimumWidth(40);
        btn4.setWidth(40);
        btn4.setHeight(40);
        btn4.setMinimumWidth(40);
        btn4.setOnTouchListener(onTochFiltro);
        btn4.setText("4");
        btn4.setTypeface(customFont, Typeface.BOLD);
        btn4.setTextSize(30);
        btn4.setTag(4);
        tr2.addView(btn4);

        btn5 = new Button(this);
        btn5.setBackgroundResource(R.drawable.btn_circle);
        btn5.setMinimumWidth(40);
        btn5.setWidth(40);
        btn5.setHeight(40);
        btn5.setMinimumWidth(40);
        btn5.setOnTouchListener(onTochFiltro);
        btn5.setText("5");
        btn5.setTypeface(customFont, Typeface.BOLD);
        btn5.setTextSize(30);
        btn5.setTag(5);
        tr2.addView(btn5);

        tl.addView(tr2);

        //LINEA 2
        TableRow tr3 = new TableRow(this);

        btn6 = new Button(this);
        btn6.setBackgroundResource(R.drawable.btn_circle);
        btn6.setMinimumWidth(40);
        btn6.setWidth(40);
        btn6.setHeight(40);
        btn6.setMinimumWidth(40);
        btn6.setOnTouchListener(onTochFiltro);
        btn6.setText("6");
        btn6.setTypeface(customFont, Typeface.BOLD);
        btn6.setTextSize(30);
        btn6.setTag(6);
        tr3.addView(btn6);

        btn7 = new Button(this);
        btn7.setBackgroundResource(R.drawable.btn_circle);
        btn7.setMinimumWidth(40);
        btn7.setWidth(40);
        btn7.setHeight(40);
        btn7.setMinimumWidth(40);
        btn7.setOnTouchListener(onTochFiltro);
        btn7.setText("7");
        btn7.setTypeface(customFont, Typeface.BOLD);
        btn7.setTextSize(30);
        btn7.setTag(7);
        tr3.addView(btn7);

        btn8 = new Button(this);
        btn8.setBackgroundResource(R.drawable.btn_circle);
        btn8.setMinimumWidth(40);
        btn8.setWidth(40);
        btn8.setHeight(40);
        btn8.setMinimumWidth(40);
        btn8.setOnTouchListener(onTochFiltro);
        btn8.setText("8");
        btn8.setTypeface(customFont, Typeface.BOLD);
        btn8.setTextSize(30);
        btn8.setTag(8);
        tr3.addView(btn8);
        btn9 = new Button(this);
        btn9.setBackgroundResource(R.drawable.btn_circle);
        btn9.setMinimumWidth(40);
        btn9.setWidth(40);
        btn9.setHeight(40);
        btn9.setMinimumWidth(40);
        btn9.setOnTouchListener(onTochFiltro);
        btn9.setText("9");
        btn9.setTypeface(customFont, Typeface.BOLD);
        btn9.setTextSize(30);
        btn9.setTag(9);
        tr3.addView(btn9);

        btn0 = new Button(this);
        btn0.setBackgroundResource(R.drawable.btn_circle);
        btn0.setMinimumWidth(40);
        btn0.setWidth(40);
        btn0.setHeight(40);
        btn0.setMinimumWidth(40);
        btn0.setOnTouchListener(onTochFiltro);
        btn0.setText("0");
        btn0.setTypeface(customFont, Typeface.BOLD);
        btn0.setTextSize(30);
        // Tag 0 gives the text 0, and since the PIN is kept as a string a leading zero survives,
        // as in 0427.
        btn0.setTag(0);
        tr3.addView(btn0);

        tl.addView(tr3);

        linear.addView(tl);
        addContentView(linear, vg);
        // Cleared here because the static field keeps a previous instance's digits.
        PASS_INPUT_FILTRO = "";
    }

    /**
     * Handles all keys on touch rather than click: pressed artwork on down or move, normal artwork
     * on up or cancel, and input logic on down only. It returns false so the Button's own touch
     * handling still runs.
     */
    View.OnTouchListener onTochFiltro = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

            // Digit keys give 0 to 9 here; the delete key gives Borrar.
            String val = v.getTag().toString();

            if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
                if (val.equals("Borrar"))
                    v.setBackgroundResource(R.drawable.btn_clear_click);
                else
                    v.setBackgroundResource(R.drawable.btn_circle_click);
            }
            if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                if (val.equals("Borrar"))
                    v.setBackgroundResource(R.drawable.btn_clear);
                else
                    v.setBackgroundResource(R.drawable.btn_circle);
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Borrar resets dots, prompt, PIN and iniciar_reconocimiento, so the next four
                // digits trigger a fresh lookup.
                if (val.equals("Borrar")) {
                    pass1.setBackgroundColor(Color.parseColor(getString(R.string.color_pin_red)));
                    pass2.setBackgroundColor(Color.parseColor(getString(R.string.color_pin_red)));
                    pass3.setBackgroundColor(Color.parseColor(getString(R.string.color_pin_red)));
                    pass4.setBackgroundColor(Color.parseColor(getString(R.string.color_pin_red)));

                    pass1.setVisibility(View.INVISIBLE);
                    pass2.setVisibility(View.INVISIBLE);
                    pass3.setVisibility(View.INVISIBLE);
                    pass4.setVisibility(View.INVISIBLE);

                    label_filtro.setText("Ingrese su PIN");

                    label_filtro.setTextColor(Color.BLACK);
                    PASS_INPUT_FILTRO = "";
                    iniciar_reconocimiento = 0;
                    busca_rut = true;

                } else {

                    // A fifth digit is ignored and returns before the vibration; after a rejected
                    // PIN the user must press Borrar to type again.
                    if (PASS_INPUT_FILTRO.length()>=4)
                    {
                        busca_rut=false;
                        return false;
                    }



                    String new_val = PASS_INPUT_FILTRO + val;
                    // new_val is 1 to 4 characters thanks to the guard above; for example 73 plus
                    // 5 gives 735, length 3, so pass3 appears.
                    int nextCharPos = Math.min(new_val.length(), 4);

                    if (nextCharPos == 1)
                        pass1.setVisibility(View.VISIBLE);
                    else if (nextCharPos == 2)
                        pass2.setVisibility(View.VISIBLE);
                    else if (nextCharPos == 3)
                        pass3.setVisibility(View.VISIBLE);
                    else
                        pass4.setVisibility(View.VISIBLE);


                    PASS_INPUT_FILTRO = new_val;

                    if (PASS_INPUT_FILTRO.length() == 4) {

                        // Borrar is disabled while the lookup runs so the PIN cannot be cleared
                        // mid-check; each branch of busca_rut_pin_ingresado enables it again on
                        // the UI thread.
                        btn_del.setEnabled(false);

                        // The validation and ws calls run off the UI thread because they may
                        // block, while touch events arrive on the UI thread.
                        Thread threadLogin = new Thread() {
                            @Override

                            public void run() {
                                busca_rut_pin_ingresado();

                            }
                        };
                        threadLogin.start();
                    }

                }

                // Vibrates 100 ms for each accepted digit and for Borrar.
                Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (v2 != null)
                    v2.vibrate(100);
            }
            return false;
        }
    };

    /**
     * Runs on the worker thread started by onTochFiltro, so every view change goes through
     * runOnUiThread. It validates PASS_INPUT_FILTRO, choosing the PDC variant under the same
     * condition used for the template call, and on success fetches the template and publishes it
     * through the static fields.
     */
    public void busca_rut_pin_ingresado()
    {

        if (iniciar_reconocimiento==0) {

            if (tools.que_firmando.equals("entidades") && keyfaceid.equals("firmadoc"))
            {
                // The result is stored in the static tools.pin_valido, not in a local.
                tools.pin_valido = new tools().PINValidoPDC(this, PASS_INPUT_FILTRO);
            }else
                tools.pin_valido = new tools().PINValido(this, PASS_INPUT_FILTRO);

            if (tools.pin_valido) {
                ws puws = new ws();
                Object[] respuesta;
                String template = "";
                String rut = "";
                String cod_cli = "";
                // Cleared before the call so a failed or empty lookup never leaves a previous
                // user's values behind.
                template_rut = "";
                rut_cr ="";
                cod_cli_cr = "";
                try {
                    if (tools.que_firmando.equals("entidades") && keyfaceid.equals("firmadoc"))
                    {
                        respuesta = puws.GetTemplatePDC(tools.getIdColab(this),tools.GetCuenta(this),tools.GetCompania(this), this);
                        // The response array is read as template, rut and client code at indexes
                        // 0, 1 and 2.
                        template = respuesta[0].toString();
                        rut = respuesta[1].toString();
                        cod_cli = respuesta[2].toString();
                    }else
                    {
                        respuesta = puws.GetTemplateFaceID(tools.getIdColab(this),tools.GetCuenta(this),tools.GetCompania(this), this);
                        template = respuesta[0].toString();
                        rut = respuesta[1].toString();
                        cod_cli = respuesta[2].toString();
                    }

                } catch (InterruptedException e) {
                    // On interruption the template stays empty, so the user is reported as not
                    // enrolled.
                    e.printStackTrace();
                }

                // Read once here and captured by both UI runnables.
                final String nombre_empl=tools.getNombreColab(this);

                if (template.isEmpty()) {

                    this.runOnUiThread(new Runnable() {

                        public void run() {
                            // Math.min keeps substring in range: a 27-character name shows its
                            // first 20 characters, and a 12-character one shows whole.
                            label_filtro.setText(nombre_empl.substring(0,Math.min(nombre_empl.length(),20))+"... Sin Enrolamiento");
                            label_filtro.setTextColor(Color.RED);
                            btn_del.setEnabled(true);
                        }
                    });
                } else {

                    template_rut = template;
                    rut_cr = rut;
                    cod_cli_cr = cod_cli;

                    this.runOnUiThread(new Runnable() {

                        public void run() {
                            label_filtro.setText("Validando a: "+nombre_empl.substring(0,Math.min(nombre_empl.length(),25)));
                            label_filtro.setTextColor(Color.BLACK);
                            // Green dots mark the PIN as accepted.
                            pass1.setBackgroundColor(Color.parseColor(getString(R.string.color_pin_green)));
                            pass2.setBackgroundColor(Color.parseColor(getString(R.string.color_pin_green)));
                            pass3.setBackgroundColor(Color.parseColor(getString(R.string.color_pin_green)));
                            pass4.setBackgroundColor(Color.parseColor(getString(R.string.color_pin_green)));
                            btn_del.setEnabled(true);
                        }
                    });


                    // Set on the worker thread after posting the UI update, so these flags may
                    // change before the label does.
                    iniciar_reconocimiento = 1;
                    load_tracker_del_pin = true;
                }
            } else {
                this.runOnUiThread(new Runnable() {

                    public void run() {
                        // The four red dots stay visible, and further digits are ignored until
                        // Borrar is pressed.
                        label_filtro.setText("PIN ingresado no coincide...");
                        label_filtro.setTextColor(Color.RED);
                        btn_del.setEnabled(true);
                    }
                });

            }

        } else
        {
            // When recognition has already started, only Borrar is re-enabled.
            this.runOnUiThread(new Runnable() {

                public void run() {
                    btn_del.setEnabled(true);
                }
            });
        }
    }

    public boolean onTouchEvent(MotionEvent e) {
        // Touches not taken by a view are reported as unhandled.
        return false;
    }

    private void pauseProcessingFrames() {
        // Asks mDraw to stop through mStopping and polls mStopped; it returns after the wait
        // whether or not processing has stopped.
        mDraw.mStopping = 1;
        // wait at most 100 x 10 ms for frame processing to stop
        for (int i = 0; i < 100; ++i) {
            if (mDraw.mStopped != 0)
                break;
            try {
                Thread.sleep(10);
            }
            // do nothing
            catch (Exception ex) {

            }
        }
    }

    private void resumeProcessingFrames() {
        // Clears both flags so frame processing can run again; pairs with pauseProcessingFrames.
        mDraw.mStopped = 0;
        mDraw.mStopping = 0;
    }

}
