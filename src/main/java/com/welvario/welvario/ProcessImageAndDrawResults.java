/*
 * Runs face recognition on camera frames for the PIN screen. Each frame is transposed to a
 * portrait grey image and fed to the FSDK tracker, and the tracked face matches when the tracker's
 * name for it equals this device's collaborator id. FaceID drives it through static flags:
 * load_tracker_del_pin asks for the downloaded template to be loaded on the next frame, and
 * iniciar_reconocimiento == 1 arms the send. The first matching frame starts a thread that sends
 * the mark or signs the document, shows an alert, resets the flag and finishes the activity four
 * seconds later.
 */
package com.welvario.welvario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Handler;
import android.view.View;

import com.luxand.FSDK;

import java.io.ByteArrayOutputStream;

/**
 * Feeds each camera frame to the tracker, recognises the enrolled face once FaceID has loaded the
 * template, sends the mark or the signature, and draws a frame around the face found.
 */
class ProcessImageAndDrawResults extends View implements Camera.PreviewCallback {
    public FSDK.HTracker mTracker;
    /**
     * Stop handshake: once mStopping is 1, each frame only sets mStopped to 1 and does nothing
     * else.
     */
    public int mStopping = 0;
    public int mStopped = 0;
    final Context mContext;
    final String mIdColab;
    private final FaceID mActivity;
    private final Paint mPaintRostro = new Paint();
    FaceRectangle mRostro;
    boolean mRostroOk;
    /**
     * Latest portrait grey frame, kept to build the JPEG that goes with a mark or an enrolment.
     */
    byte[] mGris;
    /**
     * Set when a send starts and never cleared here, so one view sends at most once.
     */
    private boolean enviando = false;

    ProcessImageAndDrawResults(Context context, String dataDir, FaceID activity) {
        super(context);
        mContext = context;
        mIdColab = tools.getIdColab(context);
        mActivity = activity;
        mPaintRostro.setStyle(Paint.Style.STROKE);
        mPaintRostro.setStrokeWidth(4);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mStopping == 1) {
            mStopped = 1;
            return;
        }
        // Loaded before this frame is fed, so the frame is matched against the new template;
        // clearing the flag makes the load happen once.
        if (FaceID.load_tracker_del_pin) {
            FSDK.LoadTrackerMemoryFromBuffer(mTracker, tools.convertStringBase64ToByteArray(FaceID.template_rut));
            FaceID.load_tracker_del_pin = false;
        }
        long[] id = new long[1];
        mRostro = buscaRostro(data, id);
        mRostroOk = false;
        if (mRostro != null) {
            String[] nombres = new String[1];
            // The tracker returns the name stored for this tracked id; only the collaborator's own
            // id counts as a match.
            FSDK.GetAllNames(mTracker, id[0], nombres, 1024);
            mRostroOk = nombres[0].equals(mIdColab);
            if (mRostroOk && FaceID.iniciar_reconocimiento == 1 && !enviando) {
                enviando = true;
                float[] similitud = new float[1];
                FSDK.GetTrackerSimilarity(mTracker, id[0], similitud);
                // The similarity is sent as a whole percentage, e.g. 0.873 × 100 rounds to 87.
                envia(Integer.toString(Math.round(similitud[0] * 100)), imagenBase64(mGris, tools.widthCamera, tools.heightCamera));
            }
        }
        // Triggers onDraw to show the new rectangle, or nothing when no face was found.
        invalidate();
    }

    /**
     * Turns the landscape frame to portrait, feeds its grey plane to the tracker and gives the face
     * found in view coordinates, or null.
     */
    FaceRectangle buscaRostro(byte[] data, long[] id) {
        // Portrait sizes set by Preview.surfaceChanged; a width of 0 means the preview has not
        // started yet.
        int ancho = tools.widthCamera;
        int alto = tools.heightCamera;
        // Only the first width × height bytes of the buffer are read, as the grey values of the
        // frame.
        if (ancho == 0 || data.length < ancho * alto)
            return null;
        mGris = new byte[ancho * alto];
        // Transposes the frame: portrait pixel (x, y) takes byte x*alto + y; with a 480 × 640
        // portrait, pixel (2, 5) reads byte 2*640+5 = 1285.
        for (int y = 0; y < alto; y++)
            for (int x = 0; x < ancho; x++)
                mGris[y * ancho + x] = data[x * alto + y];

        FSDK.HImage imagen = new FSDK.HImage();
        long[] cantidad = new long[1];
        // The row stride equals the width because mGris is packed.
        if (FSDK.LoadImageFromBuffer(imagen, mGris, ancho, alto, ancho, FSDK.FSDK_IMAGEMODE.FSDK_IMAGE_GRAYSCALE_8BIT) != FSDK.FSDKE_OK)
            return null;
        // cantidad receives the face count and id the tracker id of the first face.
        FSDK.FeedFrame(mTracker, 0, imagen, cantidad, id);
        FSDK.FreeImage(imagen);

        FSDK.TFacePosition pos = new FSDK.TFacePosition();
        // Only the first tracked face is used; no face or a failed position lookup gives null.
        if (cantidad[0] == 0 || FSDK.GetTrackerFacePosition(mTracker, 0, id[0], pos) != FSDK.FSDKE_OK)
            return null;
        FaceRectangle rostro = new FaceRectangle();
        // Both axes use pos.w as the side of the square; frame coordinates are scaled to the view
        // with the multiply first, e.g. xc 240, w 200 in a 480-wide frame on a 1080-wide view
        // gives x1 = 140*1080/480 = 315.
        rostro.x1 = (pos.xc - pos.w / 2) * getWidth() / ancho;
        rostro.y1 = (pos.yc - pos.w / 2) * getHeight() / alto;
        rostro.x2 = (pos.xc + pos.w / 2) * getWidth() / ancho;
        rostro.y2 = (pos.yc + pos.w / 2) * getHeight() / alto;
        return rostro;
    }

    /**
     * Takes the location first, then sends the mark or signs the documents off the UI thread, shows
     * the answer and closes the screen after the alert.
     */
    private void envia(final String pormatch, final String imagen) {
        // FaceID's static state is copied into finals before the thread starts, so the thread uses
        // the values in force at the match.
        final String tipo_marca = FaceID.keyfaceid;
        final String keydoc = FaceID.keydoc;
        final String rut = FaceID.rut_cr;
        final String cod_cli = FaceID.cod_cli_cr;
        // Signing skips geolocation; marks ask for the location first, so the mark sent afterwards
        // carries it.
        if (!tipo_marca.equals("firmadoc")) {
            tools.locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            new tools().GetGeolocalizacion(mContext);
        }
        Thread th_envia = new Thread() {
            @Override
            public void run() {
                boolean ok;
                String mensaje;
                if (tipo_marca.equals("firmadoc")) {
                    ok = new tools().envia_doc_a_firmar(keydoc, pormatch, mActivity);
                    mensaje = ok ? "Documento firmado correctamente." : "No fue posible firmar el documento.";
                } else {
                    Object[] result = new tools().envia_marca_server(tipo_marca, imagen, rut, cod_cli, mActivity);
                    // result[0] holds the success flag as text and result[1] the server message; a
                    // null result counts as failure with a fixed message.
                    ok = result != null && Boolean.parseBoolean(result[0].toString());
                    mensaje = result == null ? "Error al registrar marcación, intente más tarde." : result[1].toString();
                }
                if (ok)
                    tools.showAlertMarcaOKAutoClose("", mensaje, mActivity);
                else
                    tools.showAlertRechazoOKAutoClose("", mensaje, mActivity);
                // Disarms recognition before the delayed finish.
                FaceID.iniciar_reconocimiento = 0;
                cierraDespues(mActivity, 4000);
            }
        };
        th_envia.start();
    }

    /**
     * Posting to the UI thread lets the Handler bind to the main looper, so this can be called
     * from a worker thread.
     */
    static void cierraDespues(final android.app.Activity activity, final int milisegundos) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        activity.finish();
                    }
                }, milisegundos);
            }
        });
    }

    /**
     * The grey portrait frame as a Base64 JPEG.
     */
    static String imagenBase64(byte[] gris, int ancho, int alto) {
        int[] colores = new int[ancho * alto];
        for (int i = 0; i < colores.length; i++) {
            // Read unsigned, so byte -56 becomes grey 200, then spread equally into R, G and B.
            int g = gris[i] & 0xff;
            colores[i] = Color.rgb(g, g, g);
        }
        Bitmap bmp = Bitmap.createBitmap(colores, ancho, alto, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80; tools turns the bytes into the string that the tests decode as
        // Base64.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return tools.convertByteArrayToString(out.toByteArray());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRostro == null)
            return;
        // Green when the face is the collaborator's, red for any other tracked face.
        mPaintRostro.setColor(mRostroOk ? Color.GREEN : Color.RED);
        canvas.drawRect(mRostro.x1, mRostro.y1, mRostro.x2, mRostro.y2, mPaintRostro);
    }
}
