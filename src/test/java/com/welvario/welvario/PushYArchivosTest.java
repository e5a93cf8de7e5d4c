/*
 * Robolectric checks of two components declared in the manifest: the service that receives the
 * instance-id event and the file provider that exposes app storage. The first also checks the
 * device record the server stores at login. The second writes a file and reads it back through its
 * content URI.
 */
package com.welvario.welvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushYArchivosTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tokenPushLeidoYEnviadoConElLogin() throws Exception {
        Intent evento = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> servicios = app.getPackageManager().queryIntentServices(evento, 0);
        // The manifest has to route the instance-id event to this service.
        assertEquals(MyFirebaseInstanceIDService.class.getName(), servicios.get(0).serviceInfo.name);
        Robolectric.buildService(MyFirebaseInstanceIDService.class, evento).create().startCommand(0, 1);

        new tools().GET_TOKEN_PUSH();
        // No token exists in the test environment, so login sends the text null in the device
        // record.
        assertNull(tools.token_push);
        Servicios.entra(app, "1002", "secreta2");
        List<String[]> dispositivos = Servicios.servidor.consulta("dispositivo", "1002");
        // The device record's fields are joined by ¶: platform at 0, token at 1 and app version at
        // 4.
        String[] info = dispositivos.get(dispositivos.size() - 1)[2].split("¶");
        assertEquals("Android", info[0]);
        assertEquals("null", info[1]);
        assertEquals(tools.getVersion(app), info[4]);
    }

    @Test
    public void proveedorSirveArchivoDeImagenes() throws Exception {
        File archivo = new File(tools.getStorageDir(app, "templates"), "rostro.txt");
        try (FileWriter w = new FileWriter(archivo)) {
            w.write("plantilla");
        }
        Uri uri = FileProvider.getUriForFile(app, "com.welvario.welvario.fileprovider", archivo);
        // The provider maps app storage under the imagenes path segment and keeps the templates
        // subfolder.
        assertEquals("content://com.welvario.welvario.fileprovider/imagenes/templates/rostro.txt", uri.toString());
        try (BufferedReader r = new BufferedReader(new InputStreamReader(app.getContentResolver().openInputStream(uri)))) {
            assertEquals("plantilla", r.readLine());
        }
    }
}
