/*
 * Robolectric tests of enrolment. FSDK runs in its test mode and Servicios supplies login, a local
 * server, the shadow camera and synthetic frames. The tests check the guidance text as a face is
 * shown inside and around the blue square. They also check that seven in-square frames complete
 * the enrolment, after which FaceID marks for a frame at brightness 184 and not for one at 230.
 * The rest cover the errors on upload and on tracker creation, and the square's geometry on
 * several screen sizes.
 */
package com.welvario.welvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.luxand.FSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EnrolarActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EnrolarActivity activity;
    private View vista;
    private Camera camara;

    @Before
    public void prepara() {
        // Test mode on; the error test turns it off to reach the tracker creation failure.
        FSDK.ActivarParaPruebas(true);
        ShadowAlertDialog.reset();
    }

    /**
     * Logs in, builds the activity through setup and takes the processing view as child 1 of the
     * content view.
     */
    private void abre(String id_colab, String clave) throws Exception {
        Servicios.entra(app, id_colab, clave);
        activity = Robolectric.buildActivity(EnrolarActivity.class).setup().get();
        ViewGroup contenido = activity.findViewById(android.R.id.content);
        vista = contenido.getChildAt(1);
        camara = Servicios.abreCamara(contenido);
    }

    /** Shows a square face at the given view coordinates and gives the guidance text. */
    private String rostroEnVista(float x1, float y1, float x2, float y2, int brillo) {
        // Converts view coordinates back to frame pixels, reversing buscaRostro's scaling; the
        // side is the larger of the two scaled extents, so the frame holds a square face.
        float ex = (float) tools.widthCamera / vista.getWidth(), ey = (float) tools.heightCamera / vista.getHeight();
        int lado = Math.round(Math.max((x2 - x1) * ex, (y2 - y1) * ey));
        int xc = Math.round((x1 + x2) / 2 * ex), yc = Math.round((y1 + y2) / 2 * ey);
        // Calls onPreviewFrame on the test thread through the shadow camera, so the label is
        // already updated when this returns.
        shadowOf(camara).invokePreviewCallback(Servicios.cuadro(xc - lado / 2, yc - lado / 2, xc + lado / 2, yc + lado / 2, brillo));
        return tools.txt_tit_enrol.getText().toString();
    }

    private String enCuadro(int brillo) {
        return rostroEnVista(tools.EnrolamientoOptimoLeft, tools.EnrolamientoOptimoTop, tools.EnrolamientoOptimoRight, tools.EnrolamientoOptimoBottom, brillo);
    }

    private String mensaje() {
        // Null when no dialog has been shown since the reset in prepara.
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        return a == null ? null : String.valueOf(shadowOf(a).getMessage());
    }

    @Test
    public void enrolaYLuegoFaceIDReconoceEseRostro() throws Exception {
        abre("1002", "secreta2");
        assertEquals("Alineate al cuadro azul", tools.txt_tit_enrol.getText().toString());
        ViewGroup consejos = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(3);
        assertEquals("Recomendaciones: ", ((android.widget.TextView) consejos.getChildAt(0)).getText().toString());
        // Each in-square frame adds 15, and the seventh hits the 100 cap.
        for (int i = 1; i < 7; i++)
            assertEquals("No te muevas. " + 15 * i + "%", enCuadro(180));
        assertEquals("No te muevas. 100%", enCuadro(180));
        Servicios.espera(() -> "Enrolamiento guardado correctamente".equals(mensaje()));
        // Four seconds of main-looper time covers the 3000 ms delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(activity.isFinishing());

        // Reads the uploaded template back from the server for the enrolled id.
        Object[] template = new ws().GetTemplatePDC("1002", 7, "C01", app);
        assertFalse(template[0].toString().isEmpty());
        assertEquals("9876543-3", template[1]);

        // FaceID recognises that face and not another
        FaceID.iniciar_reconocimiento = 0;
        Intent i = new Intent(app, FaceID.class).putExtra("keyfaceid", "marca_sg");
        FaceID faceid = Robolectric.buildActivity(FaceID.class, i).setup().get();
        camara = Servicios.abreCamara(faceid.findViewById(android.R.id.content));
        Servicios.teclea(faceid, "5678");
        Servicios.espera(() -> FaceID.iniciar_reconocimiento == 1);
        // No mark follows a frame at brightness 230; the sleep gives a send thread, if one
        // started, time to store one.
        shadowOf(camara).invokePreviewCallback(Servicios.cuadro(100, 100, 300, 300, 230));
        Thread.sleep(200);
        assertEquals(0, Servicios.marcas("9876543-3").size());
        // A frame at 184 is matched, and the stored mark's third field is SG, from keyfaceid
        // marca_sg.
        shadowOf(camara).invokePreviewCallback(Servicios.cuadro(100, 100, 300, 300, 184));
        Servicios.espera(() -> Servicios.marcas("9876543-3").size() == 1);
        assertEquals("SG", Servicios.marcas("9876543-3").get(0)[2]);
    }

    @Test
    public void guiaSegunPosicionYReiniciaAlSalir() throws Exception {
        abre("1003", "secreta3");
        float l = tools.EnrolamientoOptimoLeft, t = tools.EnrolamientoOptimoTop, r = tools.EnrolamientoOptimoRight, b = tools.EnrolamientoOptimoBottom;
        // Each offset moves the face out of the square in one direction or scale, and the expected
        // text names the correction.
        assertEquals("Aléjate lentamente", rostroEnVista(l - 50, t - 50, r + 50, b + 50, 180));
        assertEquals("Acércate lentamente", rostroEnVista(l + 60, t + 60, r - 60, b - 60, 180));
        assertEquals("Mueve celular a la izquierda", rostroEnVista(l - 55, t, r - 55, b, 180));
        assertEquals("Mueve celular hacia la derecha", rostroEnVista(l + 55, t, r + 55, b, 180));
        assertEquals("Mueve celular hacia abajo", rostroEnVista(l + 5, t + 55, r - 5, b + 55, 180));
        assertEquals("Mueve celular hacia arriba", rostroEnVista(l + 5, t - 55, r - 5, b - 55, 180));

        assertEquals("No te muevas. 15%", enCuadro(180));
        assertEquals("No te muevas. 30%", enCuadro(180));
        // Leaving the square resets progress, so the next in-square frame is back at 15%.
        assertEquals("Mueve celular hacia abajo", rostroEnVista(l + 5, t + 55, r - 5, b + 55, 180));
        assertEquals("No te muevas. 15%", enCuadro(180));
    }

    @Test
    public void errorAlGuardarOAlCrearElTrackerSeMuestraYCierra() throws Exception {
        abre("1002", "secreta2");
        // With the stored company changed, the server rejects the upload with a company error.
        tools.EscribeCompania("C02", app);
        for (int i = 0; i < 7; i++)
            enCuadro(180);
        Servicios.espera(() -> "Colaborador no pertenece a la compañía".equals(mensaje()));
        // The error alert's button goes back, which finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // With test mode off, tracker creation fails and its alert is shown as soon as the
        // activity is built.
        FSDK.ActivarParaPruebas(false);
        abre("1002", "secreta2");
        assertEquals("Error N° -2 al crear template. (Cod. 554655454484)", mensaje());
    }

    @Test
    public void cuadroAzulSegunAltoDePantalla() {
        // Each row gives width, height, top offset as a percent of height, and expected border
        // width.
        int[][] pantallas = {{320, 640, 20, 34}, {480, 800, 25, 34}, {720, 1280, 28, 68}, {1080, 1920, 28, 68}, {1440, 2560, 46, 68}};
        for (int[] p : pantallas) {
            tools.setMedidasCuadroAzul(p[0], p[1]);
            assertEquals(p[3], tools.EnrolamientoAnchoBordeAzul, 0.001);
            // Tolerance is the border times 40/34; a border of 68 gives 80.
            assertEquals(p[3] * 40 / 34, tools.EnrolamientoOptimoTolerancia, 0.001);
            // Left is half the border plus 14% of the width; width 720 with border 68 gives 34 +
            // 100.8 = 134.8.
            assertEquals(p[3] / 2 + 0.14 * p[0], tools.EnrolamientoOptimoLeft, 0.01);
            assertEquals(p[3] / 2 + p[2] / 100.0 * p[1], tools.EnrolamientoOptimoTop, 0.01);
            // Both sides equal 72% of the width minus the border, so the target is square: 720
            // gives 518.4 − 68 = 450.4.
            assertEquals(0.72 * p[0] - p[3], tools.EnrolamientoOptimoRight - tools.EnrolamientoOptimoLeft, 0.01);
            assertEquals(0.72 * p[0] - p[3], tools.EnrolamientoOptimoBottom - tools.EnrolamientoOptimoTop, 0.01);
            assertEquals(p[3], tools.mPaintEnrolOptimTransparent.getStrokeWidth(), 0.001);
        }
    }
}
