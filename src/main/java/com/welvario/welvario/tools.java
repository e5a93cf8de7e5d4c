/*
 * Helpers, mostly static, that keep the app's session and cached data in private text files and
 * turn them back into lists of maps, plus wrappers for connectivity checks, dialogs, Base64 and
 * bitmaps, location and the face-enrolment framing box. Stored records wrap columns as <col_sep>
 * and end rows with <fil_sep>, both taken from string resources, and each reader indexes columns
 * in the order its writer uses. Login storage drives the rest: EscribeLogin writes the login
 * record before refreshing companies, and later calls take the collaborator, account and company
 * from those files. Requests flow from a shared pending file written by nuevaSolicitud into
 * per-company soli_<company>.portal files through agregaSolicitudSincro, which also removes the
 * pending copy. Shared static state includes the loading dialog, the current coordinates and the
 * framing-box edges, which setMedidasCuadroAzul must compute before enEnrolamientoOptimo tests
 * faces against them.
 */
package com.welvario.welvario;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class tools {

    /**
     * The six Enrolamiento values describe the on-screen framing box in pixels: border width, the
     * left, top, right and bottom edges of its inner square, and a tolerance. These literals are
     * only starting values, because setMedidasCuadroAzul recomputes all of them from the display
     * size and enEnrolamientoOptimo compares detected faces against whatever values are current.
     */
    static float EnrolamientoAnchoBordeAzul = 34;
    static float EnrolamientoOptimoLeft = 59;
    static float EnrolamientoOptimoTop= 139;
    static float EnrolamientoOptimoRight= 422;
    static float EnrolamientoOptimoBottom= 502;
    static float EnrolamientoOptimoTolerancia = 40;
    /**
     * Shared Paint whose stroke width setMedidasCuadroAzul keeps equal to the current border
     * width; drawing code that uses it sees a new width only after that call.
     */
    static Paint mPaintEnrolOptimTransparent = new Paint();
    static int  widthCamera = 0;
    static int  heightCamera = 0;
    static Context contextLoading;
    static ProgressDialog loading;
    static String mensajeLoading = "Cargando...";
    static Context contexto_app;
    /**
     * Read by envia_doc_a_firmar: the exact value "entidades" routes signing to the entity
     * variant, and any other value, including the empty default, to the regular document signing
     * call.
     */
    public static String que_firmando = "";
    /**
     * Country code that selects the enrolment prompt in get_texto_enrol; "CO" and "PY" have their
     * own text and every other value gets the default prompt.
     */
    static String cod_pais_emp_sel = "CL";
    static TextView txt_tit_enrol;
    /**
     * Overwritten with the upper-cased country code each time getpais runs.
     */
    static String cod_pais_telefono = "CL";
    static String token_push = "";
    /**
     * Must be assigned before GetGeolocalizacion is called, since that method dereferences it
     * directly.
     */
    static LocationManager locationManager;
    /**
     * These three are written both by GetGeolocalizacion from a last known fix and by
     * locationListenerBest on each update, so they hold the most recent reading from either
     * source. They keep their defaults, empty and 0.0, until a first fix arrives.
     */
    static String geo_provider_utilizado = "";
    static double geo_latitud_actual;
    static double geo_longitud_actual;
    static boolean pin_valido;
    static int por_enrolamiento_velocidad = 15;

    /**
     * Copies each property of the SOAP object into a plain array in index order; an object with no
     * properties yields an empty array.
     */
    public static Object[] ReadSoapObject(SoapObject soapObject){
        int propertyCount = soapObject.getPropertyCount();
        Object[] propiedades = new Object[propertyCount];
        for (int i = 0; i < propertyCount; i++) {
            propiedades[i] = soapObject.getProperty(i);
        }
        return propiedades;
    }

    /**
     * Appends one entry to the file named by the archivo_log string resource, prefixed with ♦ and
     * a dd-MM-yyyy HH:mm:ss timestamp. readFromFileConfig drops line breaks, so when the log is
     * read back the ♦ is what still marks where each entry starts.
     */
    public static void log(Context context,String str){
        Calendar calendar = Calendar.getInstance();
        tools.AppendToFileConfig("♦" + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(calendar.getTime()) + ": " + str + "\n", context, R.string.archivo_log);
    }

    /**
     * Resolves a string resource by id; every file name and both separators used in this class are
     * obtained through this lookup.
     */
    public static String getStringVar(int i, Context ctx){
        Resources resources = ctx.getResources();
        return resources.getString(i);
    }

    /**
     * Formats one captured instant three ways so the parts always agree: index 0 is dd-MM-yyyy,
     * index 1 is yyyyMM, which sorts as a month key, and index 2 is yyyy.
     */
    public static Object[] getDateNow() {
        Date time = Calendar.getInstance().getTime();
        SimpleDateFormat date_format = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat month_format = new SimpleDateFormat("yyyyMM");
        SimpleDateFormat year_format = new SimpleDateFormat("yyyy");
        return new Object[]{date_format.format(time), month_format.format(time), year_format.format(time)};
    }

    /**
     * Shows a one-button dialog; an empty title falls back to a fixed default title, and the Ok
     * button has no listener, so it only closes the dialog.
     */
    public static void showAlert(String titulo, String msg, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(
                    titulo.isEmpty()?"WelvaRio" : titulo
                )
                .setMessage(msg)
                .setPositiveButton("Ok", null).show();
    }

    /**
     * Decodes Base64 text to bytes and then to a Bitmap; BitmapFactory returns null when the bytes
     * are not a decodable image.
     */
    public static Bitmap Base64ToImage(String base64InString){
        byte[] decodedString = Base64.decode(base64InString, Base64.DEFAULT);
        return  BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Base64.DEFAULT wraps the output with line breaks, so the encoded text may contain newlines;
     * DecodeBase64 accepts such text.
     */
    public static String EncodeBase64(String cadena)  throws UnsupportedEncodingException {
        byte[] bytes = cadena.getBytes("UTF-8");
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Inverse of EncodeBase64: Base64 text to bytes, then bytes read as UTF-8. Android's
     * Base64.decode throws IllegalArgumentException on malformed input, which is not caught here.
     */
    public static String DecodeBase64(String cadena)  throws UnsupportedEncodingException {
        byte[] bytes = Base64.decode(cadena, Base64.DEFAULT);
        return new String(bytes, "UTF-8");
    }

    /**
     * Replaces the whole file named by the string resource, since MODE_PRIVATE without APPEND
     * truncates, and writes data.toString(). Failures are only logged, so callers cannot tell
     * whether the write happened.
     */
    static void writeToFileConfig(Object data, Context context, int nom_archivo) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(getStringVar(nom_archivo, context), Context.MODE_PRIVATE));
            outputStreamWriter.write(data.toString());
            outputStreamWriter.close();
        } catch (IOException e) {
            e.getMessage();
            log(context,"EX:77984810019 Error al escribir archivo: " + e.getMessage());
        }
    }

    /**
     * Same overwrite as the resource-id overload, but for a file name built at runtime, such as
     * the per-company soli_<company>.portal files.
     */
    static void writeToFileConfig(Object data, Context context, String nom_archivo) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(nom_archivo, Context.MODE_PRIVATE));
            outputStreamWriter.write(data.toString());
            outputStreamWriter.close();
        } catch (IOException e) {
            e.getMessage();
            log(context,"EX:77984810019 Error al escribir archivo: " + e.getMessage());
        }

    }

    /**
     * Appends to the file named by the resource; MODE_APPEND keeps the existing content, so
     * repeated calls accumulate records or log lines.
     */
    static void AppendToFileConfig(String data, Context context, int nom_archivo) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(getStringVar(nom_archivo, context), Context.MODE_APPEND | Context.MODE_PRIVATE));
            outputStreamWriter.append(data);
            outputStreamWriter.close();
        } catch (IOException e) {
            // A log file that can't be written is not logged again into itself.
            if (nom_archivo != R.string.archivo_log)
                log(context,"EX:0708949821 Error al escribir archivo: " + e.getMessage());
        }
    }

    /**
     * Append variant for runtime file names. A failure is reported through log, which uses the
     * resource-id overload and so cannot come back into this method.
     */
    static void AppendToFileConfig(String data, Context context, String nom_archivo) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(nom_archivo, Context.MODE_APPEND | Context.MODE_PRIVATE));
            outputStreamWriter.append(data);
            outputStreamWriter.close();
        } catch (IOException e) {
            log(context,"EX:0708949821 Error al escribir archivo: " + e.getMessage());
        }
    }


    /**
     * Reads the whole private file line by line and concatenates the lines with no separator, so
     * any newline in the stored text is lost. A missing file returns "" without logging, and other
     * errors are logged and also return "".
     */
    static String readFromFileConfig(Context context, int nom_archivo) {
        String str = "";
        try {
            InputStream inputStream = context.openFileInput(getStringVar(nom_archivo, context));
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuilder.append(readLine);
                }
                bufferedReader.close();
                inputStream.close();
                return stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e2) {
            log(context,"EX:89511080 Can not read file: " + e2.getMessage());
        } catch (Exception e3) {
            log(context,"EX:74108651 " + e3.getMessage());
        }
        return str;
    }

    /**
     * Runtime-name twin of the reader above, with the same empty-string result for missing or
     * unreadable files.
     */
    static String readFromFileConfig(Context context, String nom_archivo) {
        String str = "";
        try {
            InputStream inputStream = context.openFileInput(nom_archivo);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuilder.append(readLine);
                }
                bufferedReader.close();
                inputStream.close();
                return stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e2) {
            log(context,"EX:89511080 Can not read file: " + e2.getMessage());
        } catch (Exception e3) {
            log(context,"EX:74108651 " + e3.getMessage());
        }
        return str;
    }

    /**
     * Stores the account id as the entire content of the account file, replacing any previous
     * value.
     */
    public static void EscribeCuenta(String id_cuenta,Context context) {
        writeToFileConfig(id_cuenta, context, R.string.archivo_cuenta);
    }

    /**
     * Returns 0 when no account is stored, whether the file is empty or missing. Otherwise it
     * parses the text, which throws NumberFormatException if the text is not an integer.
     */
    public static int GetCuenta(Context context) {
        String str = readFromFileConfig(context, R.string.archivo_cuenta);
        return str.isEmpty()?0:Integer.parseInt(str);
    }

    public static void EscribeCompania(String id_compania,Context context) {
        writeToFileConfig(id_compania, context, R.string.archivo_compania);
    }

    /**
     * Returns "" when no company has been selected yet; ObtieneCompaniasWS relies on that to pick
     * a default company.
     */
    public static String GetCompania(Context context) {
        return readFromFileConfig(context, R.string.archivo_compania);
    }

    /**
     * Refreshes the cached company list only when HayConexion reports a usable connection. Without
     * one, the cached file is left untouched.
     */
    public void ObtieneCompaniasWS(Context context) {
        String col_sep = getStringVar(R.string.separador_colum,context);
        String fil_sep = getStringVar(R.string.separador_fila,context);
        if(HayConexion(context)) {
            try {
                // The collaborator id comes from the stored login, so the login file must be
                // written before this runs, as EscribeLogin does.
                Object[] companias = new ws().GetCompanias(tools.getIdColab(context), context);
                if (companias != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < companias.length; i++) {
                        String toString = companias[i].toString();
                        // Each element is a ¶-separated string with at least eleven fields. The -1
                        // limit keeps trailing empty fields, so indexes 0 to 10 exist even when
                        // the last fields are blank.
                        String[] campos = toString.split("¶", -1);
                        // Re-encodes the eleven fields into the local layout that getCompanias
                        // parses: each column is wrapped as <col_sep> and each record ends with
                        // <fil_sep>.
                        sb.append(campos[0] + "<" + col_sep + ">" + campos[1] + "<" + col_sep + ">" + campos[2] + "<" + col_sep + ">" + campos[3] + "<" + col_sep + ">" + campos[4] + "<" + col_sep + ">" + campos[5] + "<" + col_sep + ">" + campos[6] + "<" + col_sep + ">" + campos[7] + "<" + col_sep + ">" + campos[8] + "<" + col_sep + ">" + campos[9] + "<" + col_sep + ">" + campos[10] + "<" + fil_sep + ">");
                        // On first use, with no company stored, the first returned record becomes
                        // the current account (field 0) and company (field 1). Later refreshes
                        // find a company stored and never change the selection.
                        if(i==0 && GetCompania(context).isEmpty()) {
                            EscribeCuenta(campos[0].toString(),context);
                            EscribeCompania(campos[1].toString(),context);
                        }
                    }
                    // The whole list replaces the previous cache, so companies missing from the
                    // response also disappear locally.
                    writeToFileConfig(sb.toString(), context, R.string.archivo_companias);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the cached company file into one map per record, keyed in the column order
     * ObtieneCompaniasWS writes; an empty or missing cache gives an empty list.
     */
    public List<Map<String, Object>> getCompanias(Context context) {
        List<Map<String,Object>> Companias = new ArrayList<Map<String,Object>>();
        String col_sep = getStringVar(R.string.separador_colum,context);
        String fil_sep = getStringVar(R.string.separador_fila,context);
        String companias = readFromFileConfig(context, R.string.archivo_companias);
        if(!companias.isEmpty()){
            // split treats "<"+separator+">" as a regular expression, so the separator resource
            // text is interpreted with regex rules.
            String[] split_regs = companias.split("<"+fil_sep+">");
            for(int i=0; i< split_regs.length; i++){
                // Without a limit, split drops trailing empty columns, so reading r[10] requires
                // the last column of each record to be non-empty.
                String r[] = split_regs[i].split("<"+col_sep+">");
                Map<String,Object> m = new HashMap<String,Object>();
                m.put("id_cuenta",r[0]);
                m.put("id_comp",r[1]);
                m.put("id_colab",r[2]);
                m.put("nombre_fant_empresa",r[3]);
                m.put("razon_social",r[4]);
                m.put("fecha_ingreso",r[5]);
                m.put("fecha_desvinc",r[6]);
                m.put("ulog",r[7]);
                m.put("flog",r[8]);
                m.put("pais",r[9]);
                m.put("telefono_pais",r[10]);
                Companias.add(m);
            }
        }
        return Companias;
    }

    /**
     * The order matters here. It first fetches emergency-contact data using the stored account and
     * company, then writes the login record. Only afterwards does it refresh companies and sync,
     * because those later calls read the collaborator id back from the login file just written.
     */
    public static void EscribeLogin(Object id_colab, Object nombre, Object apellido, Object correo, Object telefono, Object clave, Object id_facebook, boolean recuerdame, Context context) {
        String fono_emergencia = "";
        String contac_eme= "";
        try {
            Object[] getDatosColab = new ws().GetDatosColabCompa(tools.GetCuenta(context), tools.GetCompania(context), id_colab.toString(), context);
            // Element 0 is a success flag held as text. Only when it parses as true are element 1
            // (contact) and element 2 (phone) used; otherwise both stay empty.
            if (Boolean.parseBoolean(getDatosColab[0].toString())) {
                contac_eme = getDatosColab[1].toString();
                fono_emergencia = getDatosColab[2].toString();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        String col_sep = getStringVar(R.string.separador_colum,context);
        // Nine columns in a fixed order that ObtenerLogin, getIdColab and getNombreColab read by
        // index. A new column has to be appended at the end to keep those indexes valid.
        String data = id_colab + "<" + col_sep + ">" + nombre + "<" + col_sep + ">" + apellido + "<" + col_sep + ">" + correo + "<" + col_sep + ">" + telefono + "<" + col_sep + ">" + clave + "<" + col_sep + ">" + id_facebook + "<" + col_sep + ">" + contac_eme + "<" + col_sep + ">" + fono_emergencia;
        writeToFileConfig(data, context, R.string.archivo_login);
        // The remembered-login file gets an identical copy only when recuerdame is set; BorraLogin
        // clears both files.
        if(recuerdame)
            writeToFileConfig(data, context, R.string.archivo_rlogin);

        new tools().ObtieneCompaniasWS(context);
        new ws().SincronizarLiquidaciones(id_colab.toString(), tools.GetCuenta(context),context);
    }

    /**
     * Writing empty content makes every reader treat the user as logged out: getIdColab and
     * getNombreColab return "" and ObtenerLogin returns an empty map.
     */
    public static void BorraLogin(Context context) {
        writeToFileConfig("", context, R.string.archivo_login);
        writeToFileConfig("", context, R.string.archivo_rlogin);
    }

    /**
     * Returns an empty map when no login is stored. Otherwise the first six columns must be
     * present, because they are read without a guard.
     */
    public static Map<String, Object> ObtenerLogin(Context context) {
        Map<String,Object> m = new HashMap<>();
        String login = readFromFileConfig(context, R.string.archivo_login);
        if(!login.isEmpty()){
            String col_sep = getStringVar(R.string.separador_colum,context);
            String[] data_login = login.split("<"+col_sep+">");
            m.put("id_colab",data_login[0]);
            m.put("nombre",data_login[1]);
            m.put("apellido",data_login[2]);
            m.put("correo",data_login[3]);
            m.put("celular",data_login[4]);
            m.put("clave",data_login[5]);

            // Columns 6 to 8 are read inside try blocks. Records with fewer columns, or whose
            // trailing empty columns were dropped by split, still load, with "" for those keys.
            String ideFb = "";
            try{
                ideFb = data_login[6];
            }catch (Exception e){}
            m.put("id_facebook", ideFb);

            String contactoEme= "";
            try{
                contactoEme = data_login[7];
            }catch (Exception e){}
            m.put("contacto_eme", contactoEme);

            String fonoEme= "";
            try{
                fonoEme = data_login[8];
            }catch (Exception e){}
            m.put("fono_eme", fonoEme);
        }
        return m;
    }

    /**
     * Column 0 of the login record, or "" when no one is logged in.
     */
    public static String getIdColab(Context context) {

        String str = readFromFileConfig(context, R.string.archivo_login);
        if (str.isEmpty())
            return "";
        String col_sep = getStringVar(R.string.separador_colum,context);
        return str.split("<"+col_sep+">")[0];
    }

    /**
     * Column 1 of the login record, or "" when no one is logged in.
     */
    public static String getNombreColab(Context context) {

        String str = readFromFileConfig(context, R.string.archivo_login);
        if (str.isEmpty())
            return "";
        String col_sep = getStringVar(R.string.separador_colum,context);
        return str.split("<"+col_sep+">")[1];
    }

    /**
     * Returns the stored last-sync marker text as is, or "" when none is stored;
     * getULtFechaSincroLiq does the same for its own file.
     */
    public static String getULtFechaSincroSoli(Context context) {
        return readFromFileConfig(context, R.string.archivo_UltSincroSoli);
    }

    /**
     * Merges two stores into one list: first the pending requests created on the device, in file
     * order, then the synced requests of the current company.
     */
    public List<Map<String, Object>> getSolicitudes(Context context) {
        List<Map<String,Object>> Soli = new ArrayList<Map<String,Object>>();
        String col_sep = getStringVar(R.string.separador_colum,context);
        String fil_sep = getStringVar(R.string.separador_fila,context);
        // Pending records have the ten columns written by nuevaSolicitud. The five fields they
        // lack are filled with empty strings, and fecha_vence is set to "PDTE", which
        // distinguishes them from synced entries.
        String solicitudes = readFromFileConfig(context, R.string.archivo_nuevas_solicitudes);

        if(!solicitudes.isEmpty()){
            String[] split_regs = solicitudes.split("<"+fil_sep+">");
            for(int i=0; i< split_regs.length; i++){
                String r[] = split_regs[i].split("<"+col_sep+">");
                Map<String,Object> m = new HashMap<String,Object>();
                m.put("id_cuenta",r[0]);
                m.put("id_comp",r[1]);
                m.put("id_colab",r[2]);
                m.put("id_soli",r[3]);
                m.put("id_tipo",r[4]);
                m.put("tipo_soli",r[5]);
                m.put("solicitud",r[6]);
                m.put("respuesta",r[7]);
                m.put("ulog",r[8]);
                m.put("flog",r[9]);
                m.put("audio","");
                m.put("ulog_r","");
                m.put("flog_r","");
                m.put("nota","");
                m.put("fecha_vence","PDTE");
                Soli.add(m);

            }
        }

        // Synced records live in a per-company file named soli_<company>.portal, with the fifteen
        // columns written by agregaSolicitudSincro. The -1 limit keeps empty trailing columns, so
        // r[14] exists.
        solicitudes = readFromFileConfig(context, "soli_"+GetCompania(context)+".portal");
        if(!solicitudes.isEmpty()){
            String[] split_regs = solicitudes.split("<"+fil_sep+">");
            for(int i=0; i< split_regs.length; i++){
                String r[] = split_regs[i].split("<"+col_sep+">", -1);
                Map<String,Object> m = new HashMap<String,Object>();
                m.put("id_cuenta",r[0]);
                m.put("id_comp",r[1]);
                m.put("id_colab",r[2]);
                m.put("id_soli",r[3]);
                m.put("id_tipo",r[4]);
                m.put("tipo_soli",r[5]);
                m.put("solicitud",r[6]);
                m.put("respuesta",r[7]);
                m.put("ulog",r[8]);
                m.put("flog",r[9]);
                m.put("audio",r[10]);
                m.put("ulog_r",r[11]);
                m.put("flog_r",r[12]);
                m.put("nota",r[13]);
                m.put("fecha_vence",r[14]);
                Soli.add(m);
            }
        }

        return Soli;
    }

    /**
     * Appends one ten-column pending request. Its id is "0-" followed by the creation time as
     * ddMMyyyyHHmmss, so it always has 14 digits after the prefix and the same instant also fills
     * the flog column.
     */
    public void nuevaSolicitud(int id_cuenta, String id_compania, String id_colab, int id_tipo, String tipo_soli, String soli, String ulog,Context context) {
        String col_sep = tools.getStringVar(R.string.separador_colum,context);
        String fil_sep = tools.getStringVar(R.string.separador_fila,context);
        Calendar calendar = Calendar.getInstance();
        // The respuesta column is written empty, with two separators back to back. Interior empty
        // columns survive split, so getSolicitudes still finds ulog at index 8 and flog at index
        // 9.
        String data = id_cuenta+ "<" + col_sep  + ">" + id_compania + "<" + col_sep  + ">" + id_colab + "<" + col_sep  + ">" + "0-" + new SimpleDateFormat("ddMMyyyyHHmmss").format(calendar.getTime())+ "<" + col_sep  + ">" + id_tipo + "<" + col_sep + ">" + tipo_soli + "<" + col_sep + ">" + soli + "<" + col_sep  + ">" + "<" + col_sep  + ">" + ulog + "<" + col_sep  + ">" + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(calendar.getTime()) + "<" + fil_sep + ">";
        AppendToFileConfig(data, context, R.string.archivo_nuevas_solicitudes);
    }

    /**
     * Appends the synced fifteen-column record to the company's file. When id_solicitud_borrar is
     * given, it then removes the matching pending record, so getSolicitudes does not list the
     * request twice.
     */
    public void agregaSolicitudSincro(int id_cuenta, String id_compania, String id_colab, String id_soli, String id_tipo, String tipo_soli, String soli, String respuesta, String ulog, String flog, String audio, String ulog_r, String flog_r, String respuesta_final, String fecha_vence, String id_solicitud_borrar, Context context) {
        String col_sep = tools.getStringVar(R.string.separador_colum,context);
        String fil_sep = tools.getStringVar(R.string.separador_fila,context);
        String data = id_cuenta+ "<" + col_sep  + ">" + id_compania + "<" + col_sep  + ">" + id_colab + "<" + col_sep  + ">" + id_soli + "<" + col_sep  + ">" + id_tipo + "<" + col_sep + ">" + tipo_soli + "<" + col_sep + ">" + soli + "<" + col_sep  + ">" + respuesta + "<" + col_sep  + ">" + ulog + "<" + col_sep  + ">" + flog + "<" + col_sep  + ">" + audio + "<" + col_sep  + ">" + ulog_r + "<" + col_sep  + ">" + flog_r + "<" + col_sep  + ">" + respuesta_final + "<" + col_sep  + ">" + fecha_vence + "<" + fil_sep + ">";
        tools.AppendToFileConfig(data, context,"soli_"+id_compania+".portal");
        if(!id_solicitud_borrar.isEmpty()){
            String info = readFromFileConfig(context, R.string.archivo_nuevas_solicitudes);
            String col_sep_o = getStringVar(R.string.separador_colum,context);
            String reg_sep_o = getStringVar(R.string.separador_fila,context);
            if(!info.isEmpty()) {
                StringBuilder datos = new StringBuilder();

                // Rebuilds the pending file keeping every record except the one whose company
                // equals id_compania and whose id (column 3) equals id_solicitud_borrar; records
                // of other companies are copied unchanged. Example: with pending ids "0-A" and
                // "0-B" for this company and id_solicitud_borrar "0-A", only the "0-B" record
                // remains.
                String[] split_regs = info.split("<" + reg_sep_o + ">");
                for (int i = 0; i < split_regs.length; i++) {
                    String r[] = split_regs[i].split("<" + col_sep_o + ">");
                    if (r[1].equals(id_compania)) {
                        if (!r[3].equals(id_solicitud_borrar))
                            datos.append(split_regs[i] + "<" + reg_sep_o + ">");
                    } else {
                        datos.append(split_regs[i] + "<" + reg_sep_o + ">");
                    }
                }
                // The pending file is overwritten only when it had content; with no pending
                // records nothing is written.
                tools.writeToFileConfig(datos.toString(), context, R.string.archivo_nuevas_solicitudes);
            }
        }
    }

    /**
     * Finds the record matching all four keys in the company file. When elimina_soli is true the
     * record is dropped. Otherwise it is rewritten with the new respuesta (column 7), ulog_r (11),
     * flog_r (12) and respuesta_final (13), and every other column is copied from the stored
     * record.
     */
    public void modificaSolicitudSincro(boolean elimina_soli, String id_cuenta, String id_compania, String id_colab, String id_soli, String respuesta, String ulog_r, String flog_r, String respuesta_final, Context context) {
        String cuenta;
        String compania;
        String colaborador;
        String solicitud;
        String col_sep = getStringVar(R.string.separador_colum,context);
        String fil_sep = getStringVar(R.string.separador_fila,context);
        StringBuilder datos = new StringBuilder();

        String info = readFromFileConfig(context,"soli_"+id_compania+".portal");
        if(!info.isEmpty()) {
            String reg_sep_o = fil_sep;
            String[] split_regs = info.split("<" + reg_sep_o + ">");
            for (int i = 0; i < split_regs.length; i++) {
                String r[] = split_regs[i].split("<" + col_sep + ">");
                cuenta = r[0];
                compania = r[1];
                colaborador = r[2];
                solicitud = r[3];
                // A record is copied unchanged unless all four keys match. Keys are compared as
                // strings, so id_cuenta must be the same text that was stored.
                if (!cuenta.equals(id_cuenta) || !compania.equals(id_compania) || !colaborador.equals(id_colab) || !solicitud.equals(id_soli)) {
                    datos.append(split_regs[i] + "<" + fil_sep + ">");
                }else{
                    // modifica el registro
                    if(elimina_soli){
                        // se elimina: no se vuelve a escribir
                    }else{
                        // se conserva con la respuesta
                        datos.append(id_cuenta+ "<" + col_sep  + ">" + id_compania + "<" + col_sep  + ">" + id_colab + "<" + col_sep  + ">" + id_soli + "<" + col_sep  + ">" + r[4] + "<" + col_sep + ">" + r[5] + "<" + col_sep + ">" + r[6] + "<" + col_sep  + ">" + respuesta + "<" + col_sep  + ">" + r[8] + "<" + col_sep  + ">" + r[9] + "<" + col_sep  + ">" + r[10] + "<" + col_sep  + ">" + ulog_r + "<" + col_sep  + ">" + flog_r + "<" + col_sep  + ">" + respuesta_final + "<" + col_sep  + ">" + r[14] + "<" + fil_sep + ">");
                    }
                }
            }
            // The file is rewritten in full, and only when it existed with content.
            tools.writeToFileConfig(datos.toString(), context,"soli_"+id_compania+".portal");
        }
    }

    /**
     * Uses the same four-key lookup as modificaSolicitudSincro, but replaces only column 13 with
     * valoración; all other columns, including the respuesta, are kept.
     */
    public void modificaSolicitudValoracion(String id_cuenta, String id_compania, String id_colab, String id_soli, String valoración, Context context) {
        String cuenta;
        String compania;
        String colaborador;
        String solicitud;
        String col_sep = getStringVar(R.string.separador_colum,context);
        String fil_sep = getStringVar(R.string.separador_fila,context);
        StringBuilder datos = new StringBuilder();

        String info = readFromFileConfig(context,"soli_"+id_compania+".portal");
        if(!info.isEmpty()) {
            String reg_sep_o = fil_sep;
            String[] split_regs = info.split("<" + reg_sep_o + ">");
            for (int i = 0; i < split_regs.length; i++) {
                String r[] = split_regs[i].split("<" + col_sep + ">");
                cuenta = r[0];
                compania = r[1];
                colaborador = r[2];
                solicitud = r[3];
                if (!cuenta.equals(id_cuenta) || !compania.equals(id_compania) || !colaborador.equals(id_colab) || !solicitud.equals(id_soli)) {
                    datos.append(split_regs[i] + "<" + fil_sep + ">");
                }else{
                    // modifica el registro
                    datos.append(id_cuenta+ "<" + col_sep  + ">" + id_compania + "<" + col_sep  + ">" + id_colab + "<" + col_sep  + ">" + id_soli + "<" + col_sep  + ">" + r[4] + "<" + col_sep + ">" + r[5] + "<" + col_sep + ">" + r[6] + "<" + col_sep  + ">" + r[7] + "<" + col_sep  + ">" + r[8] + "<" + col_sep  + ">" + r[9] + "<" + col_sep  + ">" + r[10] + "<" + col_sep  + ">" + r[11] + "<" + col_sep  + ">" + r[12] + "<" + col_sep  + ">" + valoración + "<" + col_sep  + ">" + r[14] + "<" + fil_sep + ">");
                }
            }
            // The rewrite happens only when the company file had content; otherwise no file is
            // created.
            tools.writeToFileConfig(datos.toString(), context,"soli_"+id_compania+".portal");
        }
    }

    /**
     * Builds the list of request types from a network call. It always appends a fixed "Sugerencia
     * al Desarrollador" entry with id -1 at the end, so the list is never empty, even when the
     * call reports failure.
     */
    public List<Map<String, Object>> getSolicitudesTipo(Context context) {

        List<Map<String,Object>> Tipos = new ArrayList<Map<String,Object>>();
        String col_sep = getStringVar(R.string.separador_colum,context);
        String fil_sep = getStringVar(R.string.separador_fila,context);

        ws ws = new ws();
        Object[] res = ws.SincronizaSolicitudesTipo(tools.GetCuenta(context), tools.GetCompania(context),context);
        // Element 0 is a success flag held as text. Element 1 is Base64 text holding ¶-separated
        // records, and each record is itself Base64 holding ¶-separated fields, hence the two
        // decode steps.
        if (Boolean.parseBoolean(res[0].toString())) {
            String tipossoli = "";
            try {
                tipossoli = DecodeBase64(res[1].toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String[] split_regs = tipossoli.split("¶");
            for (int i = 0; i < split_regs.length; i++) {
                // If decoding a record throws, solis stays an empty array and solis[0] then
                // throws. A decoded record needs at least four fields.
                String solis[] = new String[0];
                try {
                    solis = DecodeBase64(split_regs[i]).split("¶");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Map<String,Object> m = new HashMap<String,Object>();
                m.put("id_tipo" ,solis[0]);
                m.put("tipo" ,solis[1]);
                m.put("ulog" ,solis[2]);
                m.put("flog" ,solis[3]);
                // Field 4 is the expiry in hours. When it is missing or not an integer, hrs_vence
                // becomes 0.
                int horas_vence = 0;
                try{
                    horas_vence = Integer.parseInt(solis[4]);
                }catch(Exception e){}
                m.put("hrs_vence" ,horas_vence);
                Tipos.add(m);
            }
        }
        // Here id_tipo is stored as an Integer, while parsed entries hold Strings, so code reading
        // id_tipo from this list receives both types.
        Map<String,Object> m = new HashMap<String,Object>();
        m.put("id_tipo" ,-1);
        m.put("tipo" ,"Sugerencia al Desarrollador");
        m.put("ulog" ,"sistema");
        m.put("flog" ,"01-01-2020");
        m.put("hrs_vence" ,0);
        Tipos.add(m);

        return Tipos;
    }

    public static String getULtFechaSincroLiq(Context context) {
        return readFromFileConfig(context,R.string.archivo_UltSincroLiq);
    }

    /**
     * A cheap local check comes first: the network call runs only when Wi-Fi or mobile data
     * reports connected, and its answer then becomes the result. Otherwise false is returned
     * without any call.
     */
    public static boolean HayConexion(Context context){
        boolean conectado = false;
        if(estaConectado(context))
            conectado = new ws().HayConexion(context);
        return conectado;
    }

    /**
     * Wi-Fi is checked first; mobile data is checked only when Wi-Fi is not connected.
     */
    private static Boolean estaConectado(Context context){
        if(conectadoWifi(context)){
            return true;
        }else{
            return conectadoRedMovil(context);
        }
    }
    /**
     * Returns true only when the system reports a connected Wi-Fi network. A missing service,
     * missing network info or any exception gives false.
     */
    private static Boolean conectadoWifi(Context context){
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                //Para wifi
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null) {
                    if (networkInfo.isConnected()) {
                        return true;
                    }
                }
            }
        }catch(Exception e){
            e.getMessage();
        }
        return false;
    }
    /**
     * Same check for mobile data; a missing service, missing network info or any exception also
     * gives false.
     */
    private static Boolean conectadoRedMovil(Context context){
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                //Para redes  moviles
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null) {
                    if (networkInfo.isConnected()) {
                        return true;
                    }
                }
            }
        }catch(Exception e){
            e.getMessage();
        }
        return false;
    }

    /**
     * Keeps only cached benefits whose column 0 equals the current company. Column 4, the link, is
     * optional and defaults to "" when absent.
     */
    public List<Map<String, Object>> getBeneficiosCompania(Context context) {
        List<Map<String,Object>> Bs = new ArrayList<Map<String,Object>>();
        String col_sep = getStringVar(R.string.separador_colum,context);
        String fil_sep = getStringVar(R.string.separador_fila,context);
        String beneficios = readFromFileConfig(context, R.string.archivo_benefcuenta);
        if(!beneficios.isEmpty()){
            String[] split_regs = beneficios.split("<"+fil_sep+">");
            for(int i=0; i< split_regs.length; i++){
                String r[] = split_regs[i].split("<"+col_sep+">");
                if(r[0].equals(GetCompania(context))) {
                    String link_to = "";
                    try{
                        link_to = r[4].toString();
                    }catch(Exception e){}

                    Map<String,Object> m = new HashMap<String,Object>();
                    m.put("id_comp",r[0]);
                    m.put("id_benef",r[1]);
                    m.put("nombre",r[2]);
                    m.put("archivo",r[3]);
                    m.put("link_to",link_to);
                    Bs.add(m);
                }
            }
        }
        return Bs;
    }

    /**
     * App-wide benefits, not filtered by company. The -1 limit keeps an empty link column, so r[3]
     * exists when the link is blank.
     */
    public List<Map<String, Object>> getBeneficiosApp(Context context) {
        List<Map<String,Object>> Bs = new ArrayList<Map<String,Object>>();
        String col_sep = getStringVar(R.string.separador_colum,context);
        String fil_sep = getStringVar(R.string.separador_fila,context);
        String beneficios = readFromFileConfig(context, R.string.archivo_benefapp);
        if(!beneficios.isEmpty()){
            String[] split_regs = beneficios.split("<"+fil_sep+">");
            for(int i=0; i< split_regs.length; i++){
                String r[] = split_regs[i].split("<"+col_sep+">", -1);
                Map<String,Object> m = new HashMap<String,Object>();
                m.put("id_benef",r[0]);
                m.put("nombre",r[1]);
                m.put("archivo",r[2]);
                m.put("link_to",r[3]);
                Bs.add(m);
            }
        }
        return Bs;
    }

    /**
     * Reads the per-device id from secure settings on each call; nothing is cached.
     */
    public static String GET_ANDROID_ID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns versionName + "." + versionCode; for example, a name "X" with code 7 gives "X.7". If
     * the package lookup fails, the fixed string "300" is returned.
     */
    public static String getVersion(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName + "." + packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "300";
        }
        return version;
    }

    /**
     * Replaces the shared loading reference with a new non-cancelable dialog, so only hide_loading
     * can close it; the title and message are set only when non-empty. If creating or showing the
     * dialog throws, the dialog currently referenced is dismissed instead.
     */
    public static void show_loading(Context context,String titulo,String mensaje){
        try {
            loading = new ProgressDialog(context);
            if(!titulo.isEmpty())
                loading.setTitle(titulo.isEmpty()?"ControlRoll ®":titulo);
            if(!mensaje.isEmpty())
                loading.setMessage(mensaje);
            loading.setCancelable(false);
            loading.show();
        }catch(Exception e){
            hide_loading();
        }
    }

    /**
     * Dismisses whichever dialog show_loading created last, and does nothing when none was ever
     * created.
     */
    public static void hide_loading() {
        if(loading!=null)
            loading.dismiss();
    }

    /**
     * Fetches the stored PIN from the server and compares it with pin using exact, case-sensitive
     * string equality.
     */
    public boolean PINValido(Context context, String pin) {
        String clave = "";
        try {
            clave = new ws().GetPinFaceID(tools.getIdColab(context),tools.GetCuenta(context), tools.GetCompania(context),context);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(clave.equals(pin)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Same comparison as PINValido, against the value returned by the other server call.
     */
    public boolean PINValidoPDC(Context context, String pin) {
        String clave = "";
        try {
            clave = new ws().GetPinPDC(tools.getIdColab(context),tools.GetCuenta(context), tools.GetCompania(context),context);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(clave.equals(pin)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Converts the string to bytes with the platform default charset before Base64 decoding;
     * convertByteArrayToString produces the text this decodes.
     */
    static byte[] convertStringBase64ToByteArray(String str){
        return Base64.decode(str.getBytes(), Base64.DEFAULT);
    }

    /**
     * Returns the app-specific external directory under Pictures/<nom_carpeta>. The platform
     * creates it if needed and returns null when external storage is unavailable.
     */
    public static File getStorageDir(Context context, String nom_carpeta) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES + "/" + nom_carpeta);
    }

    /**
     * Hides any loading dialog, then shows a styled alert on the UI thread that closes itself
     * after 3000 ms.
     */
    public static void showAlertMarcaOKAutoClose(final String titulo, final String mensaje, final Activity activity) {
        tools.hide_loading();
        activity.runOnUiThread(new Runnable() {
            public void run() {
            AlertDialog.Builder  sweetAlertDialog = new AlertDialog.Builder(activity, R.style.AlertMarcaOk)
                    .setTitle(
                            titulo.isEmpty()?"ControlRoll ®" : titulo
                    )
                    .setMessage(mensaje)
                    .setPositiveButton("Ok", null);
            final AlertDialog alert = sweetAlertDialog.create();
            alert.show();
            // The Handler is created inside run, on the UI thread, so the auto-close runnable also
            // runs on that thread.
            final Handler handler  = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (alert.isShowing()) {
                        alert.dismiss();
                    }
                }
            };
            // Removing the pending runnable on dismiss means a tap on Ok cancels the timer instead
            // of leaving it to fire later against an already closed dialog.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    handler.removeCallbacks(runnable);
                }
            });
            handler.postDelayed(runnable, 3000);
            }});
    }

    /**
     * Rejection variant of the auto-closing alert. It uses a different style and a 4000 ms timeout
     * but follows the same flow.
     */
    public static void showAlertRechazoOKAutoClose(final String titulo, final String mensaje, final Activity activity) {
        tools.hide_loading();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder  sweetAlertDialog = new AlertDialog.Builder(activity, R.style.AlertRechazoOk)
                        .setTitle(
                                titulo.isEmpty()?"ControlRoll ®" : titulo
                        )
                        .setMessage(mensaje)
                        .setPositiveButton("Ok", null);
                final AlertDialog alert = sweetAlertDialog.create();
                alert.show();
                final Handler handler  = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (alert.isShowing()) {
                            alert.dismiss();
                        }
                    }
                };
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        handler.removeCallbacks(runnable);
                    }
                });
                handler.postDelayed(runnable, 4000);
            }});
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds set, only reads the image
     * dimensions. The second decodes the pixels, downsampled by the factor from
     * calculateInSampleSize, so large photos are never loaded at full size.
     */
    public static Bitmap decodeSampledBitmapFromResource(String pathImagen, int widthFinal,int heightFinal) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(pathImagen, options);

        options.inSampleSize = calculateInSampleSize(options, widthFinal,heightFinal);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathImagen, options);
    }

    /**
     * Returns the largest power of two that still keeps both halved dimensions at or above the
     * requested size. Example: a 4000x3000 image with 800x600 requested has halves of 2000x1500.
     * The factor goes 1 to 2, then 2 to 4 at 1000x750, and stops at 4, where 375 is below 600, so
     * the decode is about 1000x750.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that is no larger than the request in both dimensions keeps the factor at 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Encodes with Base64.DEFAULT, including its line wrapping; convertStringBase64ToByteArray
     * decodes the result back.
     */
    static String convertByteArrayToString(byte[] by) {
        return Base64.encodeToString(by, Base64.DEFAULT);
    }

    /**
     * Needs either location permission; without one it returns at once and the stored coordinates
     * keep their previous values.
     */
    public void GetGeolocalizacion(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        String bestProvider = locationManager.getBestProvider(criteria, true);
        // Any provider other than GPS, including none at all, is replaced by the network provider.
        if(bestProvider == null || !bestProvider.equals(LocationManager.GPS_PROVIDER)) {
            bestProvider = LocationManager.NETWORK_PROVIDER;
        }
        if(bestProvider != null) {
            // Removing this listener first keeps repeated calls from registering it twice. Updates
            // are then requested every 5000 ms or every 5 m of movement.
            locationManager.removeUpdates(locationListenerBest);
            if(bestProvider.equals(LocationManager.GPS_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5 * 1000, 5, locationListenerBest);
            else
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5 * 1000, 5, locationListenerBest);

            // Seeds the shared coordinates immediately from the last GPS fix, or from the last
            // network fix when GPS has none, so callers need not wait for the first callback.
            Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if(loc == null)
                loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (loc != null) {
                geo_longitud_actual = loc.getLongitude();
                geo_latitud_actual = loc.getLatitude();
                geo_provider_utilizado = loc.getProvider();
            }
        }
    }

    /**
     * Each update overwrites the shared latitude, longitude and provider. Status changes and
     * enable or disable events are ignored.
     */
    private final LocationListener locationListenerBest = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            geo_latitud_actual = location.getLatitude();
            geo_longitud_actual = location.getLongitude();
            geo_provider_utilizado = location.getProvider();
        }
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }
        @Override
        public void onProviderEnabled(String s) {

        }
        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * Clears the four FaceID static values before sending the mark and returns the call's result
     * array. When interrupted, it returns null, and hide_loading runs only after a normal return.
     */
    public Object[] envia_marca_server(final String pathImagen, String latitud, String longitud, String pormatch, final Activity activity) {
        Object[] result = null;
        FaceID.keydoc = "";
        FaceID.keyfaceid = "";
        FaceID.rut_cr = "";
        FaceID.cod_cli_cr = "";

        try {
            result = new ws().GuardaMarcacion(tools.getIdColab(activity), tools.GetCuenta(activity), tools.GetCompania(activity), pathImagen, activity, latitud, longitud, pormatch);
            tools.hide_loading();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Prefers the country of the mobile network and falls back to the device locale's country when
     * the network reports none. The upper-cased code is also saved in cod_pais_telefono.
     */
    public static String getpais(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String CountryID = tm.getNetworkCountryIso();
        if(CountryID == null || CountryID.isEmpty())
            CountryID = context.getResources().getConfiguration().locale.getCountry();
        cod_pais_telefono = CountryID.toUpperCase();
        return CountryID.toUpperCase();
    }

    /**
     * Stores the current push token in token_push. FirebaseInstanceId.getToken returns null while
     * no token has been generated yet.
     */
    public void GET_TOKEN_PUSH() {
        token_push = FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Signs one document or several ¶-separated ones, using only the third part of each entry as
     * the document id. With several entries, firmado stays true only if every call reports
     * success. A failed or interrupted call sets it to false, but the loop still goes on with the
     * remaining entries.
     */
    public boolean envia_doc_a_firmar(String doc_to_sing, String pormatch, Activity activity) {
        // An index greater than 0 is what selects the multi-document path; other strings go to the
        // single-document branch.
        if (doc_to_sing.indexOf("¶") > 0) {
            boolean firmado = true;
            String a_firmar[] = doc_to_sing.split("¶");
            for (String a_doc_to_sing: a_firmar){
                String b_doc_to_sing[] = a_doc_to_sing.split("&");
                // formato: cuenta&plantilla&documento; solo se usa el documento
                Integer.parseInt(b_doc_to_sing[0]);
                Integer.parseInt(b_doc_to_sing[1]);
                int id_doc = Integer.parseInt(b_doc_to_sing[2]);
                try {
                    Object[] result;
                    if(que_firmando.equals("entidades"))
                        result = new ws().FirmaDocumentoEntidad(tools.getIdColab(activity), tools.GetCuenta(activity), tools.GetCompania(activity),id_doc, activity, pormatch);
                    else
                        result = new ws().FirmaDocumento(tools.getIdColab(activity), tools.GetCuenta(activity), tools.GetCompania(activity),id_doc, activity, pormatch);
                    // continue skips the firmado = false below, so only failed or interrupted
                    // calls clear the flag.
                    if (Boolean.parseBoolean(result[0].toString()))
                        continue;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                firmado = false;
            }
            tools.hide_loading();
            return firmado;
        }else{
            String b_doc_to_sing[] = doc_to_sing.split("&");
            // formato: cuenta&plantilla&documento; solo se usa el documento
            Integer.parseInt(b_doc_to_sing[0]);
            Integer.parseInt(b_doc_to_sing[1]);
            int id_doc = Integer.parseInt(b_doc_to_sing[2]);
            try {
                Object[] result;
                if(que_firmando.equals("entidades"))
                    result = new ws().FirmaDocumentoEntidad(tools.getIdColab(activity), tools.GetCuenta(activity), tools.GetCompania(activity),id_doc, activity, pormatch);
                else
                    result = new ws().FirmaDocumento(tools.getIdColab(activity), tools.GetCuenta(activity), tools.GetCompania(activity),id_doc, activity, pormatch);
                // In the single-document path, the result is the call's own success flag, and an
                // interruption returns false.
                tools.hide_loading();
                return Boolean.parseBoolean(result[0].toString());
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }
    }



    /**
     * Prompt text for the enrolment id field, chosen by cod_pais_emp_sel.
     */
    public static String get_texto_enrol() {
        if(cod_pais_emp_sel.equals("CO"))
            return    "INGRESAR CÉDULA";
        else if(cod_pais_emp_sel.equals("PY"))
            return    "INGRESA C.I.";
        else
            return    "INGRESA TU RUT:\n" +
                    "EJ: 8190255-0 (K Remplazar por 0)";
    }

    /**
     * Checks only the first face rectangle and returns {Boolean isOptimo, String message}. The
     * face counts as optimal when every edge lies within the tolerance of the matching box edge.
     * With the defaults (box 59,139,422,502 and tolerance 40), x1 must be in 19..99, y1 in
     * 99..179, x2 in 382..462 and y2 in 462..542.
     */
    public static Object[] enEnrolamientoOptimo(FaceRectangle[] faceRectangle){
        String mensaje = "";
        boolean isOptimo = false;

        if(faceRectangle[0].x1 >= (EnrolamientoOptimoLeft-EnrolamientoOptimoTolerancia) &&
                faceRectangle[0].x1 <= (EnrolamientoOptimoLeft+EnrolamientoOptimoTolerancia) &&
                faceRectangle[0].y1 >= (EnrolamientoOptimoTop-EnrolamientoOptimoTolerancia) &&
                faceRectangle[0].y1 <= (EnrolamientoOptimoTop+EnrolamientoOptimoTolerancia) &&

                faceRectangle[0].x2 <= (EnrolamientoOptimoRight+EnrolamientoOptimoTolerancia) &&
                faceRectangle[0].x2 >= (EnrolamientoOptimoRight-EnrolamientoOptimoTolerancia) &&
                faceRectangle[0].y2 <= (EnrolamientoOptimoBottom+EnrolamientoOptimoTolerancia) &&
                faceRectangle[0].y2 >= (EnrolamientoOptimoBottom-EnrolamientoOptimoTolerancia)){
            mensaje = "No te muevas.";
            isOptimo = true;
        }else{
            // Otherwise the first matching hint wins. A face extending past all four edges is too
            // close. After that come a left offset, a downward offset, a right offset and an
            // upward offset, and anything else asks the user to come closer. Example: x1 10, y1
            // 150, x2 370, y2 510 fails the optimal check at x1, is not past all edges, and has x1
            // < 59 and x2 < 422, so it asks for a move to the left.
            if(faceRectangle[0].x1 < EnrolamientoOptimoLeft &&
               faceRectangle[0].y1 < EnrolamientoOptimoTop &&
               faceRectangle[0].x2 > EnrolamientoOptimoRight &&
               faceRectangle[0].y2 > EnrolamientoOptimoBottom) {
                mensaje = "Aléjate lentamente";
            }else if(faceRectangle[0].x1 < EnrolamientoOptimoLeft &&
                faceRectangle[0].x2 < EnrolamientoOptimoRight) {
                mensaje = "Mueve celular a la izquierda";
            }else if(faceRectangle[0].y1 > EnrolamientoOptimoTop &&
                faceRectangle[0].y2 > EnrolamientoOptimoBottom) {
                mensaje = "Mueve celular hacia abajo";
            }else if(faceRectangle[0].x2 > EnrolamientoOptimoRight &&
                faceRectangle[0].x1 > EnrolamientoOptimoLeft) {
                mensaje = "Mueve celular hacia la derecha";
            }else if(faceRectangle[0].y1 < EnrolamientoOptimoTop &&
                faceRectangle[0].y2 < EnrolamientoOptimoBottom) {
                mensaje = "Mueve celular hacia arriba";
            } else{
                mensaje = "Acércate lentamente";
            }
        }
        return new Object[] {isOptimo,mensaje};
    }

    /**
     * Recomputes the framing box for the given display. Border and tolerance are reset to 34 and
     * 40 first, so repeated calls do not keep doubling them.
     */
    public static void setMedidasCuadroAzul(int displayWidth, int displayHeight){
        // The top offset percent depends on display height: up to 640 it is 20, up to 960 it is
        // 25, up to 1440 it is 28, from 1441 to 1920 it is also 28, and above 1920 it is height/55
        // with integer division (2340 gives 42). Every band above 960 doubles the border to 68 and
        // the tolerance to 80.
        int splitContornoFacial = 0;

        EnrolamientoAnchoBordeAzul = 34;
        EnrolamientoOptimoTolerancia = 40;

        // porcentaje del alto de pantalla sobre el cuadro, según la resolución
        if(displayHeight<=640){
            splitContornoFacial = 20;
        } else if(displayHeight<=960){
            splitContornoFacial = 25;
        } else if(displayHeight<=1440){
            splitContornoFacial = 28;
            EnrolamientoAnchoBordeAzul = EnrolamientoAnchoBordeAzul * 2;
            EnrolamientoOptimoTolerancia = EnrolamientoOptimoTolerancia * 2;
        }else if(displayHeight>1920){
            splitContornoFacial = displayHeight / 55;
            EnrolamientoAnchoBordeAzul = EnrolamientoAnchoBordeAzul * 2;
            EnrolamientoOptimoTolerancia = EnrolamientoOptimoTolerancia * 2;
        }else {
            splitContornoFacial = 28;
            EnrolamientoAnchoBordeAzul = EnrolamientoAnchoBordeAzul * 2;
            EnrolamientoOptimoTolerancia = EnrolamientoOptimoTolerancia * 2;
        }

        // The stroke is updated before the edges are computed, so the drawn border and the
        // half-border offset below always use the same width.
        mPaintEnrolOptimTransparent.setStrokeWidth(EnrolamientoAnchoBordeAzul);

        // el cuadro es cuadrado: su lado se calcula con el ancho de pantalla
        EnrolamientoOptimoLeft = (float) (0+(EnrolamientoAnchoBordeAzul/2)+( (14.0 / 100)*displayWidth ));
        EnrolamientoOptimoTop = (float) (0+(EnrolamientoAnchoBordeAzul/2)+( (splitContornoFacial/100.0)*displayHeight ));
        EnrolamientoOptimoRight = (float) (EnrolamientoOptimoLeft + ((100.0 - (14+14))/100 * displayWidth))-EnrolamientoAnchoBordeAzul;
        EnrolamientoOptimoBottom = (float) (EnrolamientoOptimoTop + ((100.0 - (14+14))/100 * displayWidth))-EnrolamientoAnchoBordeAzul;

    }

    public static String textFlotanteEnrol() {
        return "Alineate al cuadro azul";
    }

}
