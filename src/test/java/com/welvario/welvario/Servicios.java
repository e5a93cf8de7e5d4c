package com.welvario.welvario;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowSurfaceView;

import java.util.function.BooleanSupplier;

import servidor.ServidorServicios;

/** Test helper: the services' replacement on this machine, the login, the camera and waiting. */
class Servicios {
    static ServidorServicios servidor;
    static int puerto;

    /** Starts the replacement once and points ws at it, before ws is first loaded. */
    static synchronized ServidorServicios inicia() throws Exception {
        if (servidor == null) {
            servidor = new ServidorServicios("stubs/servidor/datos.txt");
            puerto = servidor.inicia(0);
            String base = "http://127.0.0.1:" + puerto;
            System.setProperty("ws.soap_url", base + ServidorServicios.RUTA_SOAP);
            System.setProperty("ws.url_pdc", base + ServidorServicios.RUTA_PDC);
            System.setProperty("ws.url_contolroll", base + ServidorServicios.RUTA_CONTROLROLL);
        }
        return servidor;
    }

    static java.util.List<String[]> marcas(String rut) {
        return servidor.consulta("marca", rut);
    }

    /** Logs in as the app's login screen does: ws.LoginColaborador, then tools.EscribeLogin. */
    static Object[] entra(Context ctx, String id_colab, String clave) throws Exception {
        inicia();
        android.provider.Settings.Secure.putString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4a60");
        tools.BorraLogin(ctx);
        tools.EscribeCompania("", ctx);
        Object[] r = new ws().LoginColaborador(id_colab, clave, ctx);
        if (Boolean.parseBoolean(r[0].toString()))
            tools.EscribeLogin(r[1], r[2], r[3], r[4], r[5], clave, r[6], true, ctx);
        return r;
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    static void espera(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        fail("la condición no se cumplió a tiempo");
    }

    /** Types the PIN on FaceID's own keypad. */
    static void teclea(FaceID activity, String pin) {
        for (char d : pin.toCharArray())
            toca(activity.getWindow().getDecorView().findViewWithTag(d - '0'));
    }

    static void toca(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The host creates the preview's surface: the camera opens and starts its preview. */
    static Camera abreCamara(ViewGroup contenido) {
        Preview preview = (Preview) contenido.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, preview.getWidth(), preview.getHeight());
        }
        return preview.mCamera;
    }

    /**
     * An NV21 landscape frame which, turned to portrait, is dark with a square face of the given
     * brightness at portrait pixels (x1, y1) to (x2, y2).
     */
    static byte[] cuadro(int x1, int y1, int x2, int y2, int brillo) {
        int ancho = tools.widthCamera, alto = tools.heightCamera;
        byte[] data = new byte[ancho * alto * 3 / 2];
        java.util.Arrays.fill(data, (byte) 30);
        for (int x = x1; x <= x2; x++)
            for (int y = y1; y <= y2; y++)
                data[x * alto + y] = (byte) brillo;
        return data;
    }
}
