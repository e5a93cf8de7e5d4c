/*
 * Robolectric tests of the PIN-and-face screen against the local server from Servicios. They cover
 * a mark with a fixed GPS fix, the server being down at start, an unmatched face, FSDK without
 * test mode, a wrong PIN, an unenrolled collaborator, and signing one or several documents or
 * being refused. The static state of FaceID and tools outlives each activity, so it is reset
 * before every test. The last test drives geolocation directly on tools.
 */
package com.welvario.welvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceIDTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<FaceID> controlador;
    private FaceID activity;
    private Camera camara;

    @Before
    public void prepara() throws Exception {
        FSDK.ActivarParaPruebas(true);
        // Flags left by an earlier test would arm recognition or reload the tracker in the next
        // one.
        FaceID.iniciar_reconocimiento = 0;
        FaceID.load_tracker_del_pin = false;
        tools.que_firmando = "";
        ShadowAlertDialog.reset();
        // Location permission and a last known GPS fix are set up so that marks carry these
        // coordinates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(-33.45);
        loc.setLongitude(-70.66);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    /**
     * keydoc is used only by signing; the camera is looked up after setup has built the views.
     */
    private void abre(String id_colab, String clave, String keyfaceid, String keydoc) throws Exception {
        Servicios.entra(app, id_colab, clave);
        Intent i = new Intent(app, FaceID.class).putExtra("keyfaceid", keyfaceid).putExtra("keydoc", keydoc);
        controlador = Robolectric.buildActivity(FaceID.class, i).setup();
        activity = controlador.get();
        camara = Servicios.abreCamara(activity.findViewById(android.R.id.content));
    }

    private void muestraRostro(int brillo) {
        // The face square stays at fixed frame coordinates, and only the brightness changes
        // between tests.
        shadowOf(camara).invokePreviewCallback(Servicios.cuadro(150, 200, 330, 380, brillo));
    }

    /** Types the PIN, waits for its check and shows the face to the camera. */
    private void reconoce(String pin, int brillo) throws InterruptedException {
        Servicios.teclea(activity, pin);
        // Recognition is armed only once the PIN check sets the flag, so the frame is shown after
        // that.
        Servicios.espera(() -> FaceID.iniciar_reconocimiento == 1);
        muestraRostro(brillo);
    }

    private String alerta() {
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        return a == null ? null : String.valueOf(shadowOf(a).getMessage());
    }

    @Test
    public void marcaDeEntradaConPinYRostroEnrolado() throws Exception {
        abre("1001", "secreta1", "marca_eg", null);
        int antes = Servicios.marcas("12345678-5").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of looper time the clock label shows HH:mm.
        assertTrue(FaceID.label_cambio_tem.getText().toString().matches("\\d\\d:\\d\\d"));
        reconoce("1234", 200);
        Servicios.espera(() -> "Marcación registrada correctamente.".equals(alerta()));

        List<String[]> marcas = Servicios.marcas("12345678-5");
        assertEquals(antes + 1, marcas.size());
        // The stored mark holds company, kind, timestamp, latitude, longitude and image at indexes
        // 1 to 6.
        String[] m = marcas.get(marcas.size() - 1);
        assertEquals("C01", m[1]);
        assertEquals("EG", m[2]);
        Date fecha = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(m[3]);
        assertTrue(Math.abs(fecha.getTime() - System.currentTimeMillis()) < 60000);
        // The coordinates come back with a comma as the decimal separator.
        assertEquals("-33,45", m[4]);
        assertEquals("-70,66", m[5]);
        byte[] jpeg = Base64.getMimeDecoder().decode(m[6]);
        // 0xFF 0xD8 starts every JPEG, so the image is the JPEG built by imagenBase64.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The send thread resets the flag before the alert closes the screen.
        assertEquals(0, FaceID.iniciar_reconocimiento);

        // Idles the main looper one second at a time until the delayed finish has run.
        Servicios.espera(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return activity.isFinishing();
        });
        // once the screen is gone its clock no longer ticks
        controlador.pause().stop().destroy();
        // The label is cleared after destroy; a clock that still ticked would set it again within
        // the two seconds.
        FaceID.label_cambio_tem.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", FaceID.label_cambio_tem.getText().toString());
    }

    @Test
    public void sinServicioMuestraElErrorYCierra() throws Exception {
        Servicios.entra(app, "1001", "secreta1");
        // The server is stopped only while the activity is built, and the finally block restarts
        // it for the other tests.
        Servicios.servidor.detiene();
        try {
            activity = Robolectric.buildActivity(FaceID.class, new Intent(app, FaceID.class).putExtra("keyfaceid", "marca_eg")).setup().get();
        } finally {
            Servicios.servidor.inicia(Servicios.puerto);
        }
        assertEquals("No fue posible iniciar FACEID, intente más tarde.", alerta());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otroRostroNoMarca() throws Exception {
        abre("1001", "secreta1", "marca_sg", null);
        int antes = Servicios.marcas("12345678-5").size();
        Servicios.teclea(activity, "1234");
        Servicios.espera(() -> FaceID.iniciar_reconocimiento == 1);
        // Five frames at brightness 250: none is matched, no alert appears, and the last frame
        // leaves mRostroOk false.
        for (int i = 0; i < 5; i++)
            muestraRostro(250);
        // The sleep and idle give a send thread, if one started, time to store a mark or show an
        // alert before the asserts.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(antes, Servicios.marcas("12345678-5").size());
        assertEquals(null, alerta());
        assertFalse(((ProcessImageAndDrawResults) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1)).mRostroOk);
    }

    @Test
    public void sinLicenciaNoReconoce() throws Exception {
        abre("1001", "secreta1", "marca_ec", null);
        // Test mode is turned off only after the screen has opened, so only the frame recognition
        // runs without it.
        FSDK.ActivarParaPruebas(false);
        int antes = Servicios.marcas("12345678-5").size();
        reconoce("1234", 200);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(antes, Servicios.marcas("12345678-5").size());
    }

    @Test
    public void pinIncorrectoSinEnrolamientoYBorrar() throws Exception {
        abre("1001", "secreta1", "marca_rc", null);
        Servicios.teclea(activity, "9999");
        // A wrong PIN shows the mismatch text and leaves recognition disarmed.
        Servicios.espera(() -> FaceID.label_filtro.getText().toString().equals("PIN ingresado no coincide..."));
        assertEquals(0, FaceID.iniciar_reconocimiento);

        // Delete clears the typed PIN, restores the prompt and hides the fourth dot.
        Servicios.toca(activity.btn_del);
        assertEquals("Ingrese su PIN", FaceID.label_filtro.getText().toString());
        assertEquals("", FaceID.PASS_INPUT_FILTRO);
        assertEquals(View.INVISIBLE, activity.pass4.getVisibility());

        // A collaborator without a template stops at the PIN step and recognition is never armed.
        abre("1003", "secreta3", "marca_eg", null);
        Servicios.teclea(activity, "2468");
        Servicios.espera(() -> FaceID.label_filtro.getText().toString().equals("Marta... Sin Enrolamiento"));
        assertEquals(0, FaceID.iniciar_reconocimiento);
    }

    private int porFirmar(String cual) throws Exception {
        // Counts pending documents as the length of the server's list minus one.
        return new ws().GetDocumentosPorFirmar("1001", 7, "C01", app, cual).length - 1;
    }

    @Test
    public void firmaUnDocumento() throws Exception {
        // The signing path takes the document key from keydoc and takes no location.
        abre("1001", "secreta1", "firmadoc", "7&3&501");
        int antes = porFirmar("");
        reconoce("1234", 195);
        Servicios.espera(() -> "Documento firmado correctamente.".equals(alerta()));
        assertEquals(antes - 1, porFirmar(""));
    }

    @Test
    public void firmaVariosDocumentosDeEntidades() throws Exception {
        abre("1001", "secreta1", "firmadoc", "7&4&601¶7&4&602");
        // que_firmando selects the entities list, both for the count and, as the drop by two
        // shows, for the signing.
        tools.que_firmando = "entidades";
        int antes = porFirmar("entidades");
        reconoce("4321", 205);
        Servicios.espera(() -> "Documento firmado correctamente.".equals(alerta()));
        assertEquals(antes - 2, porFirmar("entidades"));
    }

    @Test
    public void firmaRechazadaSiElDocumentoNoEsDelColaborador() throws Exception {
        // The answer for this pair of keys is the refusal text.
        abre("1001", "secreta1", "firmadoc", "7&3&503¶7&3&511");
        reconoce("1234", 200);
        Servicios.espera(() -> "No fue posible firmar el documento.".equals(alerta()));
    }

    @Test
    public void geolocalizacionDelDispositivo() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        tools.locationManager = lm;
        tools.geo_latitud_actual = 0;
        // With both location permissions denied, the latitude stays at its reset value of 0.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        new tools().GetGeolocalizacion(app);
        assertEquals(0, tools.geo_latitud_actual, 0);

        // Coarse permission alone is enough to read the last known GPS fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        new tools().GetGeolocalizacion(app);
        assertEquals(-33.45, tools.geo_latitud_actual, 1e-9);
        assertEquals(-70.66, tools.geo_longitud_actual, 1e-9);
        assertEquals(LocationManager.GPS_PROVIDER, tools.geo_provider_utilizado);

        Location nueva = new Location(LocationManager.GPS_PROVIDER);
        nueva.setLatitude(-36.82);
        nueva.setLongitude(-73.05);
        // A new fix delivered through the main looper updates tools, so GetGeolocalizacion leaves
        // a listener registered.
        shadowOf(lm).simulateLocation(nueva);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-36.82, tools.geo_latitud_actual, 1e-9);
        assertEquals(-73.05, tools.geo_longitud_actual, 1e-9);
    }
}
