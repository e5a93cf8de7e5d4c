/*
 * Exercises the app's service calls against the local replacement under Robolectric, checking both
 * what ws answers and what tools then stores in files, preferences and the external documents
 * folder. Before each test, Servicios.entra starts the replacement once, sets the system
 * properties that point ws at it, clears any earlier login and company, and logs in as
 * collaborator 1001; only then is a ws created. The replacement, its port and the static fields of
 * tools are shared by every test, so a test that changes one sets it back.
 */
package com.welvario.welvario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The service calls that the app's other screens make, through ws and tools against the replacement. */
@RunWith(RobolectricTestRunner.class)
public class WsTest {
    /**
     * The Robolectric application serves as the Context for every ws and tools call and owns the
     * files directory the assertions inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ws ws;

    /**
     * Each test starts logged in as 1001; entra writes the login only when element 0 of the answer
     * parses as true, so a refused login here leaves tools with no stored session.
     */
    @Before
    public void entra() throws Exception {
        Servicios.entra(app, "1001", "secreta1");
        ws = new ws();
    }

    /**
     * Skips element 0, the status flag, and Base64-decodes every later element; for {"true",
     * "YQ==", "Yg=="} it gives ["a", "b"], and an answer with only the flag gives an empty list,
     * which is how an empty attendance range reads as size 0.
     */
    private static List<String> decodifica(Object[] r) throws Exception {
        List<String> l = new ArrayList<>();
        for (int i = 1; i < r.length; i++)
            l.add(tools.DecodeBase64(r[i].toString()));
        return l;
    }

    /**
     * Converts each element with toString so answers mixing Strings and Booleans can be compared
     * against a String array; a null element throws NullPointerException here.
     */
    private static String[] textos(Object[] r) {
        String[] t = new String[r.length];
        for (int i = 0; i < r.length; i++)
            t[i] = r[i].toString();
        return t;
    }

    /**
     * Today's date in dd-MM-yyyy, the form the attendance query takes and that a new request's
     * flog begins with.
     */
    private static String hoy() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    @Test
    public void conexion() {
        assertTrue(tools.HayConexion(app));
        assertTrue(com.welvario.welvario.ws.HayConexion(app));
    }

    @Test
    public void servicioCaidoDaLasFormasDeErrorYQuedaEnElLog() throws Exception {
        // With the replacement stopped, each call below must come back in its own error shape: an
        // empty-string array, null, a false flag with a message, or blank templates.
        Servicios.servidor.detiene();
        try {
            assertFalse(tools.HayConexion(app));
            assertArrayEquals(new Object[]{""}, ws.LoginColaborador("1001", "secreta1", app));
            assertNull(new ws().GetCompanias("1001", app));
            assertArrayEquals(new Object[]{false, "Error al registrar marcación, intente más tarde."},
                    ws.GuardaMarcacion("1001", 7, "C01", "marca_eg", app, "", "12345678-5", "CLI7"));
            assertArrayEquals(new String[]{"false", "Error APP no controlado. (Cod. 5484548)"}, textos(ws.LoginColaboradorFacebook222("fb-ana", app)));
            assertFalse(com.welvario.welvario.ws.ValidaRut("12345678-5", "A123456789", app));
            assertArrayEquals(new Object[]{"", "", ""}, ws.GetTemplateFaceID("1001", 7, "C01", app));
            assertArrayEquals(new Object[]{"", "", ""}, ws.GetTemplatePDC("1001", 7, "C01", app));
            assertEquals("", ws.GetKeyLuxand("1001", 7, "C01", app));
        } finally {
            // Restarts on the same port because the ws system properties were set only once, with
            // that port; the finally block keeps later tests able to reach the service even when
            // an assertion here fails.
            Servicios.servidor.inicia(Servicios.puerto);
        }
        // The two exception codes must be in the log file; 5484548 is also the code shown in the
        // Facebook login's error text above.
        String log = tools.readFromFileConfig(app, R.string.archivo_log);
        assertTrue(log, log.contains(": EX:5484548-"));
        assertTrue(log, log.contains(": EX:754654-"));

        File archivo = app.getFileStreamPath(app.getString(R.string.archivo_log));
        // Replacing the log file with an empty directory makes the file impossible to write, so
        // tools.log must return without throwing; the directory is then deleted to free the name
        // for later tests.
        assertTrue(archivo.delete() && archivo.mkdir());
        tools.log(app, "sin espacio");
        assertTrue(archivo.delete());
    }

    @Test
    public void loginYSesion() throws Exception {
        // A successful login holds seven elements: flag, id, first name, last name, email, mobile
        // and Facebook id, in the order EscribeLogin takes them; refusals hold only the flag and a
        // message.
        Object[] r = ws.LoginColaborador("1001", "secreta1", app);
        assertArrayEquals(new Object[]{"true", "1001", "Ana", "Rojas", "ana.rojas@correo.example", "+56911112222", "fb-ana"}, r);
        assertArrayEquals(new Object[]{"false", "Clave incorrecta"}, ws.LoginColaborador("1001", "otra", app));
        assertArrayEquals(new Object[]{"false", "Colaborador no registrado"}, ws.LoginColaborador("9999", "x", app));

        // the first login loaded the companies; this one also loads the profile's emergency contact
        tools.EscribeLogin(r[1], r[2], r[3], r[4], r[5], "secreta1", r[6], false, app);
        // The login map carries the emergency contact too, which only this second EscribeLogin,
        // passed false, is expected to fill.
        Map<String, Object> login = tools.ObtenerLogin(app);
        assertEquals("Ana", login.get("nombre"));
        assertEquals("+56911112222", login.get("celular"));
        assertEquals("Pedro Rojas", login.get("contacto_eme"));
        assertEquals("+56933334444", login.get("fono_eme"));
        assertEquals("1001", tools.getIdColab(app));
        assertEquals("Ana", tools.getNombreColab(app));
        assertEquals(2, new tools().getCompanias(app).size());
        // The payslip file appears only after background work, so the test polls with espera,
        // which runs the main looper for up to 10 seconds.
        Servicios.espera(() -> new File(app.getFilesDir(), "comp_C01_202610.portal").exists());

        // After BorraLogin the stored id reads as an empty string and the login map is empty, not
        // null.
        tools.BorraLogin(app);
        assertEquals("", tools.getIdColab(app));
        assertTrue(tools.ObtenerLogin(app).isEmpty());
    }

    @Test
    public void facebook() throws Exception {
        // Element 1 of a Facebook login is the collaborator id; after AsociaFacebookColaborador
        // links fb-luis to 1002, the same Facebook id logs in as 1002.
        assertEquals("1001", ws.LoginColaboradorFacebook222("fb-ana", app)[1].toString());
        assertArrayEquals(new String[]{"false", "Cuenta de Facebook no asociada"}, textos(ws.LoginColaboradorFacebook222("fb-luis", app)));
        assertEquals("true", ws.AsociaFacebookColaborador("fb-luis", "1002", app)[0].toString());
        assertEquals("1002", ws.LoginColaboradorFacebook222("fb-luis", app)[1].toString());
        assertArrayEquals(new String[]{"false", "Colaborador no registrado"}, textos(ws.AsociaFacebookColaborador("fb-x", "9999", app)));
    }

    @Test
    public void registro() throws Exception {
        // The password is the last argument, after the Context; its &, = and + must survive the
        // trip to the service, since logging in with the same string must then give back the name.
        Object[] r = ws.RegistrarColaborador("2001", "Rosa", "Díaz", "rosa.diaz@correo.example", "+56900001111", "", app, "cla&ve=9+");
        assertEquals("true", r[0].toString());
        assertEquals("Rosa", ws.LoginColaborador("2001", "cla&ve=9+", app)[2]);
        assertArrayEquals(new String[]{"false", "Colaborador ya registrado"},
                textos(ws.RegistrarColaborador("2001", "Rosa", "Díaz", "rosa.diaz@correo.example", "+56900001111", "", app, "clave9")));
    }

    @Test
    public void rutYTextoDeEnrolamiento() throws Exception {
        // ValidaRut passes only when both the RUT and the second value match; a changed check
        // digit or a different second value is refused.
        assertTrue(com.welvario.welvario.ws.ValidaRut("12345678-5", "A123456789", app));
        assertFalse(com.welvario.welvario.ws.ValidaRut("12345678-5", "X000", app));
        assertFalse(com.welvario.welvario.ws.ValidaRut("12345678-9", "A123456789", app));
        assertTrue(tools.get_texto_enrol().startsWith("INGRESA TU RUT:"));
        // cod_pais_emp_sel is static and picks the enrolment prompt by country; it is set back to
        // CL so later tests see the prompt the first assertion expects.
        tools.cod_pais_emp_sel = "CO";
        assertEquals("INGRESAR CÉDULA", tools.get_texto_enrol());
        tools.cod_pais_emp_sel = "PY";
        assertEquals("INGRESA C.I.", tools.get_texto_enrol());
        tools.cod_pais_emp_sel = "CL";
    }

    @Test
    public void companias() throws Exception {
        Object[] r = ws.GetCompanias("1001", app);
        // A company record is its fields joined by ¶; element 1 is the second company, C02, with
        // an empty field where the unlinking date goes.
        assertEquals("7¶C02¶1001¶Transportes Norte¶Transportes Norte Ltda¶15-06-2022¶¶rrhh¶15-06-2022¶CL¶56", r[1]);
        // An unknown collaborator gives null rather than an array with a false flag.
        assertNull(new ws().GetCompanias("9999", app));

        List<Map<String, Object>> l = new tools().getCompanias(app);
        assertEquals("Panadería Sur", l.get(0).get("nombre_fant_empresa"));
        assertEquals("", l.get(1).get("fecha_desvinc"));
        assertEquals("56", l.get(1).get("telefono_pais"));
        // After login the selected account is 7 and the company C01; a company written with
        // EscribeCompania stays selected when the list is loaded again from the service.
        assertEquals(7, tools.GetCuenta(app));
        assertEquals("C01", tools.GetCompania(app));
        tools.EscribeCompania("C02", app);
        new tools().ObtieneCompaniasWS(app);
        assertEquals("C02", tools.GetCompania(app));
    }

    @Test
    public void perfil() throws Exception {
        // The profile update names no collaborator; the test logs in as 1003 first and then reads
        // 1003's data back.
        Servicios.entra(app, "1003", "secreta3");
        Object[] r = ws.ActualizaPerfilColaborador("Marta", "Fuentes", "marta@correo.example", "+56999990000", app, "secreta3", "Irene Fuentes", "+56988887777");
        assertEquals("true", r[0]);
        // GetDatosColabCompa answers flag, emergency contact name and phone, then names, email and
        // mobile; for a company the collaborator is not in, the flag is false.
        assertArrayEquals(new Object[]{"true", "Irene Fuentes", "+56988887777", "Marta", "Fuentes", "marta@correo.example", "+56999990000"},
                ws.GetDatosColabCompa(7, "C01", "1003", app));
        assertEquals("false", ws.GetDatosColabCompa(7, "C02", "1003", app)[0]);
    }

    @Test
    public void solicitudes() throws Exception {
        tools t = new tools();
        List<Map<String, Object>> tipos = t.getSolicitudesTipo(app);
        // The third type has id_tipo -1, and hrs_vence is read back as an Integer, so it compares
        // equal to 24 and not to "24".
        assertEquals(3, tipos.size());
        assertEquals("Permiso administrativo", tipos.get(1).get("tipo"));
        assertEquals(24, tipos.get(1).get("hrs_vence"));
        assertEquals(-1, tipos.get(2).get("id_tipo"));

        // Element 2 of the answer is the new request's id on the service, matched below against
        // the synced rows.
        Object[] nueva = ws.NuevaSolicitud(7, "C01", "1001", "2", "Libre el viernes & sábado", app);
        assertEquals("true", nueva[0]);
        assertArrayEquals(new Object[]{"false", "Tipo de solicitud no existe"}, ws.NuevaSolicitud(7, "C01", "1001", "9", "x", app));
        // A locally saved request not yet synced carries "PDTE" as its expiry and the current user
        // and time in ulog and flog.
        t.nuevaSolicitud(7, "C01", "1001", 2, "Permiso administrativo", "Libre el viernes & sábado", "1001", app);
        List<Map<String, Object>> locales = t.getSolicitudes(app);
        assertEquals(1, locales.size());
        assertEquals("PDTE", locales.get(0).get("fecha_vence"));
        assertEquals("1001", locales.get(0).get("ulog"));
        assertTrue(locales.get(0).get("flog").toString().startsWith(hoy() + " "));

        // the synced requests replace the pending local one
        for (String s : decodifica(ws.SincronizarSolicitudes(7, "C01", "1001", app))) {
            // The -1 limit keeps trailing empty fields, so f always has its twelve fields;
            // "a¶¶".split("¶") alone would give one element, not three.
            String[] f = s.split("¶", -1);
            // Only the row whose id equals the one NuevaSolicitud returned gets the pending local
            // id, so it replaces that local row instead of being added beside it.
            t.agregaSolicitudSincro(7, "C01", "1001", f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11],
                    f[0].equals(nueva[2]) ? locales.get(0).get("id_soli").toString() : "", app);
        }
        List<Map<String, Object>> solis = t.getSolicitudes(app);
        assertEquals("S1", solis.get(0).get("id_soli"));
        assertEquals(nueva[2], solis.get(solis.size() - 1).get("id_soli"));
        assertEquals("Libre el viernes & sábado", solis.get(solis.size() - 1).get("solicitud"));
        assertFalse(solis.stream().anyMatch(m -> "PDTE".equals(m.get("fecha_vence"))));
        assertEquals("", solis.get(1).get("fecha_vence"));

        // With false the request's answer is updated; the same call with true, further down,
        // removes it, so the count drops by one.
        t.modificaSolicitudSincro(false, "7", "C01", "1001", "S1", "Aprobadas y pagadas", "rrhh", "04-12-2026 10:00:00", "", app);
        assertEquals("Aprobadas y pagadas", t.getSolicitudes(app).get(0).get("respuesta"));
        // The rating is sent to the service and written locally as two separate steps; an unknown
        // request id gives four fields with a false flag.
        assertEquals("true", ws.ValoraRespuestaSolicitud(7, "C01", "1001", "S1", "5", app)[0].toString());
        t.modificaSolicitudValoracion("7", "C01", "1001", "S1", "5", app);
        assertEquals("5", t.getSolicitudes(app).get(0).get("nota"));
        assertArrayEquals(new String[]{"false", "Solicitud no existe", "", ""}, textos(ws.ValoraRespuestaSolicitud(7, "C01", "1001", "S99", "5", app)));
        t.modificaSolicitudSincro(true, "7", "C01", "1001", "S1", "", "", "", "", app);
        assertEquals(solis.size() - 1, t.getSolicitudes(app).size());
    }

    @Test
    public void liquidaciones() throws Exception {
        File dir = app.getFilesDir();
        // Waits for the payslip sync that the login in entra started to record its last sync date.
        Servicios.espera(() -> !tools.getULtFechaSincroLiq(app).isEmpty());
        assertEquals("Liquidación octubre 2026, líquido 850.000", tools.readFromFileConfig(app, "comp_C01_202610.portal"));
        assertEquals("Certificado anual de remuneraciones 2025", tools.readFromFileConfig(app, "allcomp_2025.portal"));

        // only what is newer than the last sync comes again
        new File(dir, "comp_C01_202610.portal").delete();
        new File(dir, "comp_C01_202611.portal").delete();
        // With the last sync set to 01-12-2026, only November's payslip comes again; October's
        // stays deleted.
        tools.writeToFileConfig("01-12-2026 00:00:00", app, R.string.archivo_UltSincroLiq);
        ws.SincronizarLiquidaciones("1001", 7, app);
        Servicios.espera(() -> new File(dir, "comp_C01_202611.portal").exists());
        assertFalse(new File(dir, "comp_C01_202610.portal").exists());

        // Element 2 of a payslip answer is its Base64-encoded content.
        Object[] l = ws.GetLiquidacion("1001", 7, "C01", 202611, app);
        assertEquals("Liquidación noviembre 2026, líquido 862.500", tools.DecodeBase64(l[2].toString()));
        assertArrayEquals(new Object[]{"false", "No existe liquidación para el periodo"}, ws.GetLiquidacion("1001", 7, "C01", 201001, app));
    }

    @Test
    public void beneficios() throws Exception {
        tools t = new tools();
        File docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // Company benefits keep their images under SliderComp in the public documents folder; the
        // older call numbers them from slider_0, and the app-wide ones go under SliderApp.
        ws.SincronizarBeneficios("1001", 7, "C01", app, true);
        List<Map<String, Object>> b = t.getBeneficiosCompania(app);
        assertEquals(2, b.size());
        assertEquals("Descuento farmacia", b.get(0).get("nombre"));
        assertEquals("slider_1.png", b.get(0).get("archivo"));
        assertEquals("", b.get(1).get("link_to"));
        assertTrue(new File(docs, "SliderComp/slider_2.png").length() > 0);

        ws.SincronizarBeneficios_old(7, "1001", app, true);
        b = t.getBeneficiosCompania(app);
        assertEquals("B2", b.get(1).get("id_benef"));
        assertEquals("slider_0.png", b.get(0).get("archivo"));
        assertTrue(new File(docs, "SliderComp/slider_2.png").exists());

        ws.SincronizarBeneficiosApp(app, true);
        List<Map<String, Object>> a = t.getBeneficiosApp(app);
        assertEquals(2, a.size());
        assertEquals("https://beneficios.example/seguro", a.get(0).get("link_to"));
        assertEquals("", a.get(1).get("link_to"));
        assertTrue(new File(docs, "SliderApp/slider_0.png").length() > 0);
    }

    @Test
    public void documentosPorFirmarYRechazo() throws Exception {
        // The last argument selects the set of documents: an empty string gives the collaborator's
        // own, "entidades" a different one.
        List<String> docs = decodifica(ws.GetDocumentosPorFirmar("1001", 7, "C01", app, ""));
        assertTrue(docs.contains("7¶3¶504¶Cambio de turno¶03-12-2026"));
        assertTrue(decodifica(ws.GetDocumentosPorFirmar("1001", 7, "C01", app, "entidades")).contains("7¶4¶603¶Autorización de descuento¶04-12-2026"));
        // The count is kept so the rejection can be checked to lower it by exactly one.
        int cuenta = Integer.parseInt(ws.GetDocumentosPorFirmarCount("1001", 7, "C01", app)[1].toString());

        assertArrayEquals(new Object[]{"true", "Documento rechazado"}, ws.RechazaDocumento("1001", 7, "C01", 504, "No corresponde & ya lo firmé", app));
        // Column 3 of the stored rejection holds the reason with its & intact; rejecting the same
        // document again fails, as does a document not pending.
        assertEquals("No corresponde & ya lo firmé", Servicios.servidor.consulta("rechazo", "504").get(0)[3]);
        assertFalse(decodifica(ws.GetDocumentosPorFirmar("1001", 7, "C01", app, "")).contains("7¶3¶504¶Cambio de turno¶03-12-2026"));
        assertEquals(Integer.toString(cuenta - 1), ws.GetDocumentosPorFirmarCount("1001", 7, "C01", app)[1]);
        assertEquals("false", ws.RechazaDocumento("1001", 7, "C01", 504, "otra vez", app)[0]);
        assertEquals("false", ws.RechazaDocumento("1001", 7, "C01", 511, "no es mío", app)[0]);
    }

    @Test
    public void asistenciaYValidacionesDeMarca() throws Exception {
        // GuardaMarcacion reads these static coordinates; the attendance row gives them back with
        // a decimal comma, -33,5 and -70,75.
        tools.geo_latitud_actual = -33.5;
        tools.geo_longitud_actual = -70.75;
        // Unlike the other calls, GuardaMarcacion answers a Boolean flag, not the string "true".
        assertArrayEquals(new Object[]{true, "Marcación registrada correctamente."},
                ws.GuardaMarcacion("1003", 7, "C01", "marca_ec", app, "aW1hZ2Vu", "15222333-1", "CLI7"));
        assertArrayEquals(new Object[]{false, "Tipo de marca no válido"}, ws.GuardaMarcacion("1003", 7, "C01", "marca_xx", app, "", "15222333-1", "CLI7"));
        assertArrayEquals(new Object[]{false, "Colaborador no existe en la compañía"}, ws.GuardaMarcacion("1003", 7, "C02", "marca_eg", app, "", "15222333-1", "CLI7"));

        List<String> marcas = decodifica(ws.GetAsistencia("1003", 7, "C01", hoy(), hoy(), app));
        assertEquals(1, marcas.size());
        assertTrue(marcas.get(0).matches(hoy() + " \\d\\d:\\d\\d:\\d\\d¶EC¶-33,5¶-70,75"));
        assertEquals(0, decodifica(ws.GetAsistencia("1003", 7, "C01", "01-01-2020", "31-12-2020", app)).size());

        // The full type such as "marca_eg" is needed; "marca" alone is refused.
        assertArrayEquals(new Object[]{"true", "Puede marcar", "Ana Rojas"}, ws.ValidaMarcaFaceID("1001", 7, "C01", app, "marca_eg"));
        assertArrayEquals(new Object[]{"false", "Tipo de marca no válido"}, ws.ValidaMarcaFaceID("1001", 7, "C01", app, "marca"));
        assertArrayEquals(new Object[]{"true", "12345678-5", "Ana", "Rojas", "CLI7", "true"}, ws.GetDatosMarcaFaceID("1001", 7, "C01", app));
        assertArrayEquals(new Object[]{"false", "Colaborador no pertenece a la compañía"}, ws.GetDatosMarcaFaceID("1002", 7, "C02", app));
    }

    @Test
    public void sugerenciaPinYCarpeta() throws Exception {
        // The suggestion reaches the service with its & intact; an empty one is refused.
        assertArrayEquals(new Object[]{"true", "Sugerencia enviada, gracias"}, ws.EnviaSugerencia("1001", 7, "C01", app, "Más turnos de tarde & noche"));
        assertEquals("Más turnos de tarde & noche", Servicios.servidor.consulta("sugerencia", "1001").get(0)[2]);
        assertArrayEquals(new Object[]{"false", "Debe escribir la sugerencia"}, ws.EnviaSugerencia("1001", 7, "C01", app, ""));
        assertArrayEquals(new Object[]{"true", "PIN enviado a a***@correo.example"}, ws.ReenviaPin("1001", 7, "C01", app));
        assertEquals(List.of("F1¶Contrato de trabajo¶pdf¶01-03-2020", "F2¶Certificado de antigüedad¶pdf¶10-10-2026"),
                decodifica(ws.SincronizarCarpeta(7, "C01", "1001", app)));
    }

    @Test
    public void mensajes() throws Exception {
        // Three messages sync and two of them are new; reading the new ones marks them read, so
        // the count is taken before reading and is 0 after.
        assertEquals(3, decodifica(ws.SincronizarMensajes(7, "C01", "1001", app)).size());
        assertEquals("2", ws.CountMensajesNuevos(7, "C01", "1001", app)[1]);
        List<String> nuevos = decodifica(ws.LeerMensajesNuevos(7, "C01", "1001", app));
        assertEquals("M2¶Turnos de diciembre¶Ya están publicados los turnos de diciembre¶01-12-2026¶no", nuevos.get(0));
        assertEquals(2, nuevos.size());
        assertEquals("0", ws.CountMensajesNuevos(7, "C01", "1001", app)[1]);
    }
}
