package com.welvario.welvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.ViewGroup;

import com.luxand.FSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnrolarActivityTest {

    @Before
    public void entra() throws Exception {
        FSDK.ActivarParaPruebas(true);
        Servicios.entra(org.robolectric.RuntimeEnvironment.getApplication(), "1002", "secreta2");
    }

    @Test
    public void abre() throws Exception {
        EnrolarActivity a = Robolectric.buildActivity(EnrolarActivity.class).setup().get();
        ViewGroup contenido = a.findViewById(android.R.id.content);
        Camera camara = Servicios.abreCamara(contenido);
        assertNotNull(camara);
        System.out.println("camara " + tools.widthCamera + "x" + tools.heightCamera + " vista " + contenido.getChildAt(1).getWidth() + "x" + contenido.getChildAt(1).getHeight()
          + " cuadro " + tools.EnrolamientoOptimoLeft + "," + tools.EnrolamientoOptimoTop + "," + tools.EnrolamientoOptimoRight + "," + tools.EnrolamientoOptimoBottom);
        assertEquals("Alineate al cuadro azul", tools.txt_tit_enrol.getText().toString());
        System.out.println("cuenta " + tools.GetCuenta(a) + " comp " + tools.GetCompania(a) + " id " + tools.getIdColab(a));
    }
}
