/*
 * Reuses the recognition view's frame pipeline for enrolment. tools checks each frame's face
 * against the blue target square, which is sized from the view size. While the face fits and keeps
 * the same tracker id, progreso grows by tools.por_enrolamiento_velocidad per frame up to 100; a
 * lost face, a bad position or a new id resets it to 0. At 100 the tracker names that id with the
 * collaborator id and its memory is serialised. A thread then uploads it with a frame JPEG, and
 * the UI thread shows the answer and either closes the screen or goes back.
 */
package com.welvario.welvario;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import com.luxand.FSDK;

/**
 * Guides the face into the blue square; while it holds still there the progress grows, and at
 * 100 % the face is named with the employee's id and the template is saved.
 */
class ProcessImageAndDrawResults_enrol extends ProcessImageAndDrawResults {
    private final EnrolarActivity mEnrolar;
    int progreso = 0;
    private long id_quieto = 0;
    private boolean enrolado = false;

    ProcessImageAndDrawResults_enrol(Context context, EnrolarActivity activity) {
        // No data directory or FaceID activity is given; the overridden onPreviewFrame never calls
        // the parent's send path.
        super(context, null, null);
        mEnrolar = activity;
        tools.mPaintEnrolOptimTransparent.setStyle(Paint.Style.STROKE);
        tools.mPaintEnrolOptimTransparent.setColor(Color.argb(160, 0, 0, 255));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the blue square whenever the view is laid out, before any frame is checked
        // against it.
        tools.setMedidasCuadroAzul(w, h);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mStopping == 1) {
            mStopped = 1;
            return;
        }
        // Once the upload has started, later frames are ignored, so the template is saved only
        // once.
        if (enrolado)
            return;
        long[] id = new long[1];
        mRostro = buscaRostro(data, id);
        mRostroOk = false;
        if (mRostro == null) {
            progreso = 0;
            invalidate();
            return;
        }
        // optimo[0] is the Boolean fit and optimo[1] the guidance text.
        Object[] optimo = tools.enEnrolamientoOptimo(new FaceRectangle[]{mRostro});
        mRostroOk = (Boolean) optimo[0];
        String mensaje = optimo[1].toString();
        if (mRostroOk) {
            // A different tracker id means a different or newly acquired face, so counting starts
            // again.
            if (id[0] != id_quieto) {
                id_quieto = id[0];
                progreso = 0;
            }
            // Capped at 100 so the equality check below fires; with a step of 15 the frames read
            // 15 … 90 and the seventh reaches 100.
            progreso = Math.min(progreso + tools.por_enrolamiento_velocidad, 100);
            mensaje += " " + progreso + "%";
        } else {
            progreso = 0;
        }
        tools.txt_tit_enrol.setText(mensaje);
        if (progreso == 100) {
            enrolado = true;
            guardaEnrolamiento(id[0]);
        }
        invalidate();
    }

    private void guardaEnrolamiento(long id) {
        // Naming comes first, so the saved memory maps this face to the id that recognition later
        // compares against.
        FSDK.SetName(mTracker, id, mIdColab);
        long[] largo = new long[1];
        // The tracker reports the size of its memory, which sizes the buffer before saving.
        FSDK.GetTrackerMemoryBufferSize(mTracker, largo);
        byte[] memoria = new byte[(int) largo[0]];
        FSDK.SaveTrackerMemoryToBuffer(mTracker, memoria);
        final String template = tools.convertByteArrayToString(memoria);
        final String img = imagenBase64(mGris, tools.widthCamera, tools.heightCamera);

        Thread th_enrol = new Thread() {
            @Override
            public void run() {
                Object[] result;
                try {
                    result = new ws().GuardaEnrolamientoPDC(mIdColab, tools.GetCuenta(mContext), tools.GetCompania(mContext), template, img, mContext);
                } catch (InterruptedException e) {
                    // An interrupted call is reported as a failed save.
                    result = new Object[]{false, "Error al guardar enrolamiento. (Cod. 71530422)"};
                }
                final Object[] respuesta = result;
                mEnrolar.runOnUiThread(new Runnable() {
                    public void run() {
                        if (Boolean.parseBoolean(respuesta[0].toString())) {
                            mEnrolar.showMessage(respuesta[1].toString());
                            cierraDespues(mEnrolar, 3000);
                        } else
                            mEnrolar.showErrorAndBack(respuesta[1].toString());
                    }
                });
            }
        };
        th_enrol.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The square is drawn first, so the face outline drawn by super appears on top of it.
        canvas.drawRect(tools.EnrolamientoOptimoLeft, tools.EnrolamientoOptimoTop, tools.EnrolamientoOptimoRight, tools.EnrolamientoOptimoBottom, tools.mPaintEnrolOptimTransparent);
        super.onDraw(canvas);
    }
}
