/*
 * Runs a full-screen, portrait face-enrolment screen built on the Luxand FSDK tracker. onCreate
 * pairs a Preview_enrol camera view with a ProcessImageAndDrawResults_enrol overlay that holds the
 * HTracker, starts that tracker with empty memory and applies parameters from a string resource.
 * It then layers a top banner, kept in tools.txt_tit_enrol, and a bottom block of tips and a logo
 * over the camera. onPause and onResume coordinate with the overlay's frame processing through its
 * mStopping and mStopped flags.
 */
package com.welvario.welvario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luxand.FSDK;
import com.luxand.FSDK.HTracker;

import java.io.File;

public class EnrolarActivity extends Activity {
    private ProcessImageAndDrawResults_enrol mDraw;
    private Preview_enrol mPreview;

    private boolean mIsFailed = false;
    /**
     * File name that onCreate joins to the templates directory to build the tracker memory path.
     */
    private String database = "enrol_gen.dat";

    /**
     * Public and static so other classes can read it; onCreate overwrites it with the display's
     * scaledDensity, which includes the user's font scale.
     */
    public static float sDensity = 1.0f;

    /**
     * The dialog stays cancelable, so dismissing it with back closes only the dialog; only the Ok
     * button finishes the activity.
     */
    public void showErrorAndBack(String error) {
        new AlertDialog.Builder(this).setMessage(error).setPositiveButton("Ok", new OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                EnrolarActivity.this.finish();
            }
        }).show();
    }

    /**
     * Not cancelable, so the user must press Ok, which only dismisses the dialog.
     */
    public void showMessage(String str) {
        new AlertDialog.Builder(this).setMessage(str).setPositiveButton("Ok", new OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        }).setCancelable(false).show();
    }

    /**
     * mDraw.mTracker must already exist; errpos[0] stays 0 when the whole parameter string is
     * accepted, otherwise it receives the failing position shown in the error.
     */
    public void resetTrackerParameters() {

        int[] errpos = new int[1];
        String x = getResources().getString(R.string.luxand_TrackerMultipleParameters);
        FSDK.SetTrackerMultipleParameters(mDraw.mTracker, x, errpos);
        if (errpos[0] != 0) {
            showErrorAndBack("Error N° " + errpos[0] + " resetear parametros FACEID. (Cod. 666159655)");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sDensity = getResources().getDisplayMetrics().scaledDensity;


        // Window feature requests must come before setContentView further down, or Android throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mDraw = new ProcessImageAndDrawResults_enrol(this, this);
        mPreview = new Preview_enrol(this, mDraw);
        // The tracker is attached to the overlay before the views are shown, because processing
        // reads mDraw.mTracker.
        mDraw.mTracker = new HTracker();

        String template = tools.getStorageDir(this, tools.getStringVar(R.string.DIR_TEMPLATES, this)).getAbsolutePath() + "/" + database;
        // Deleting the file first means the load below normally fails, so the create branch is the
        // usual path and each enrolment starts empty.
        new File(template).delete();
        if (FSDK.LoadTrackerMemoryFromFile(mDraw.mTracker, template) != FSDK.FSDKE_OK) {
            FSDK.ClearTracker(mDraw.mTracker);
            int res = FSDK.CreateTracker(mDraw.mTracker);
            if (res != FSDK.FSDKE_OK) {
                // An invalid-argument result gets one retry; any other failure goes straight to
                // the error dialog.
                if (res == FSDK.FSDKE_INVALID_ARGUMENT) {
                    res = FSDK.CreateTracker(mDraw.mTracker);
                    FSDK.ClearTracker(mDraw.mTracker);
                }

                // The error dialog appears when creation failed, also after the retry.
                if (res != FSDK.FSDKE_OK) {
                    showErrorAndBack("Error N° " + res + " al crear template. (Cod. 554655454484)");
                }
            }
        }

        // Cleared again whichever branch ran, so no stored faces remain before parameters are
        // applied.
        FSDK.ClearTracker(mDraw.mTracker);
        resetTrackerParameters();

        // A ColorDrawable with no color set is fully transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        // The preview becomes the base view and the overlay is added on top, so drawn results
        // appear over the camera image.
        this.setContentView(mPreview);
        this.addContentView(mDraw, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tools.hide_loading();

//---------- Texto Flotante Enrol ---------- \\
        LinearLayout  append3 = new LinearLayout(this);
        append3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Stored in a static field of tools so code outside this activity can change the banner
        // while enrolment runs.
        tools.txt_tit_enrol = new TextView(this);
        LinearLayout.LayoutParams lay_tit_ayuda = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lay_tit_ayuda.gravity = Gravity.TOP;
        tools.txt_tit_enrol.setLayoutParams(lay_tit_ayuda);
        tools.txt_tit_enrol.setBackgroundColor(Color.BLACK);
        tools.txt_tit_enrol.setTextColor(Color.GREEN);
        tools.txt_tit_enrol.setTextSize(23.0f);
        tools.txt_tit_enrol.setTypeface(null, Typeface.BOLD);
        tools.txt_tit_enrol.setGravity(Gravity.CENTER);
        tools.txt_tit_enrol.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tools.txt_tit_enrol.setText(tools.textFlotanteEnrol());
        tools.txt_tit_enrol.setVisibility(View.VISIBLE);
        append3.addView(tools.txt_tit_enrol);

        this.addContentView(append3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
//---------- Texto Flotante Enrol End ---------- \\

//---------- Recomendaciones en Enrol ---------- \\
        LinearLayout container2 = new LinearLayout(this);
        container2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container2.setOrientation(LinearLayout.VERTICAL);
        // Bottom gravity pushes the title, tips and logo to the lower edge, leaving the camera
        // view clear in the middle.
        container2.setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams lay_auto = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lay_auto.gravity = Gravity.BOTTOM;
        TextView txt_tit = new TextView(this);
        txt_tit.setLayoutParams(lay_auto);
        txt_tit.setText("Recomendaciones: ");
        txt_tit.setTextSize(11.0f);
        txt_tit.setTextColor(Color.GREEN);
        container2.addView(txt_tit);
        TextView txtVw = new TextView(this);
        txtVw.setLayoutParams(lay_auto);
        // Html.fromHtml ignores the newline characters; the br tags make the breaks, and the three
        // trailing ones leave blank space above the logo.
        txtVw.setText(Html.fromHtml("1) Enrolate sin Gafas ni Tapabocas.\n<br/>2) Debes ver tu rostro Claramente (sin sombras).\n<br/>3) No te muevas cuando se te indique.<br/><br/><br/>"));
        txtVw.setTextSize(13.0f);
        txtVw.setTextColor(Color.WHITE);
        container2.addView(txtVw);
        ImageView logo = new ImageView(this);
        LinearLayout.LayoutParams lay_logo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lay_logo.gravity = Gravity.BOTTOM;
        logo.setLayoutParams(lay_logo);
        Drawable draw = this.getResources().getDrawable(R.drawable.logo);
        logo.setImageDrawable(draw);
        container2.addView(logo);
        this.addContentView(container2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    //---------- Recomendaciones en Enrol End ---------- \\
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseProcessingFrames();
    }

    @Override
    public void onResume() {
        super.onResume();

        // mIsFailed starts false and is not set anywhere in this class, so this check only stops
        // resuming if the flag is set elsewhere.
        if (mIsFailed) return;
        resumeProcessingFrames();


    }

    /**
     * Raises mStopping and polls mStopped every 10 ms for up to 100 tries, so this returns after
     * at most about one second even if processing has not confirmed it stopped.
     */
    private void pauseProcessingFrames() {
        mDraw.mStopping = 1;
        for(int i = 0; i < 100; ++i) { // wait 1 sec for thread to stop
            if (mDraw.mStopped != 0)
                break;
            try {
                Thread.sleep(10);
            } catch (Exception ex) {
            }
        }
    }

    private void resumeProcessingFrames() {
        // Both flags go back to 0 so the overlay treats processing as running again after a pause.
        mDraw.mStopped = 0;
        mDraw.mStopping = 0;
    }

}
