/*
 * Issues remote calls for the app: each method builds a request, runs it on a new worker thread,
 * and usually joins that thread so the caller gets the parsed reply synchronously. Most methods
 * post a form body of method=name plus obj_* fields to the staff endpoint and read back text whose
 * fields are split on ¶ after § marks are removed. A few use ksoap2 SOAP envelopes against the
 * SOAP endpoint, and GuardaMarcacion posts to the attendance endpoint. Workers hand results back
 * through the instance field retorna or a final local array. SincronizarLiquidaciones, and the
 * benefit syncs when wait_th is false, return before their worker ends and only write local files.
 */
package com.welvario.welvario;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Only retorna is kept per instance; HayConexion and ValidaRut are static and keep their result in
 * a local one-element array, so they can be called without creating an instance.
 */
public class ws {

    //SOAP


    private static final String soap_url = System.getProperty("ws.soap_url", "https://www.timeclock.example/services2/employees.asmx");
    /**
     * Besides naming the request element, this namespace is joined with the method name to form
     * the SOAPAction of every ksoap2 call, for example the namespace followed by ValidaRut.
     */
    private static final String soap_namespace = "http://tempuri.org/"; //espacio de nombres de webservice
    /**
     * Target of GuardaMarcacion only; the system property ws.url_contolroll replaces the built-in
     * default when it is set before the class loads, because the value is read once into a static
     * final.
     */
    private static final String url_contolroll = System.getProperty("ws.url_contolroll", "https://www.timeclock.example/ServiceUrlFaceId.aspx");
    /**
     * Target of every form post here except GuardaMarcacion; like the other endpoints it can be
     * replaced through its system property, read once at class load.
     */
    private static final String url_pdc = System.getProperty("ws.url_pdc", "https://www.staffhub.example/ServiceUrlPDC.aspx");




    /**
     * Reply slot for the instance methods: a worker thread assigns its parsed reply here and the
     * calling thread reads it after join. Calls on the same instance share this slot, so the value
     * read is whatever the last worker stored; it stays null until a worker assigns it.
     */
    Object[] retorna = null;


    /**
     * Sets nothing up; retorna starts as null and the static endpoint fields are already fixed
     * when the class loads.
     */
    public ws(){

    }


    /**
     * Asks the staff endpoint whether it is reachable by posting method=conexion and returns true
     * only when the reply body reads as the boolean true. Any failure, including an interrupted
     * wait, gives false instead of an exception.
     */
    public static boolean HayConexion(final Context context){
        // A one-element array lets the anonymous thread write a result the outer method can read,
        // since captured locals must be effectively final and cannot be reassigned from inside the
        // inner class.
        final boolean[] hay_conexion = {false};
        try{

            // The request runs on a separate thread because Android rejects network access on the
            // main thread; joining right after start makes the method block anyway, so callers
            // still wait for the reply.
            Thread Th_login = new Thread(){
                public void run(){

                    String method_name="conexion"; //nombre del metodo al cual se llama en el web service
                    String MENSAJE_EX = "";
                    try {
                        URL url = new URL(url_pdc);
                        URLConnection conn = url.openConnection();
                        // Enabling output makes the HTTP connection send a POST body; without it
                        // getOutputStream would fail and no form data would reach the server.
                        conn.setDoOutput(true);
                        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                        String data = "";
                        // The body for this check is only the method field, so it reads exactly
                        // method=conexion with no other parameters.
                        method_name = "method="+method_name;
                        data = method_name;
                        wr.write(data); wr.flush();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        // Read Server Response
                        while((line = rd.readLine()) != null)
                        {
                            // Append server response in string
                            sb.append(line);
                        }

                        // readLine drops line endings and the loop appends lines with nothing
                        // between them, so a reply sent as several lines reaches parsing as one
                        // string.
                        MENSAJE_EX = sb.toString();

                    } catch (IOException e) {
                        // On any network error MENSAJE_EX stays empty, which the parse below turns
                        // into false.
                        e.printStackTrace();
                    }

                    try{
                        // parseBoolean ignores case and accepts only the word true, so TRUE gives
                        // true while an empty reply, 1 or yes all give false.
                        hay_conexion[0] = Boolean.parseBoolean(MENSAJE_EX);



                    }catch (Exception ex){
                        String ex_msj = ex.getMessage();
                        // Logging through tools records the message with a fixed tag; hay_conexion
                        // stays false.
                        tools.log(context,"EX:484645-"+ex_msj);
                    }

                }
            };
            Th_login.start();

            // Waiting here makes the call synchronous; join also guarantees the worker's write to
            // hay_conexion is visible to this thread.
            Th_login.join();

            // Read only after join returns, so the value reflects the finished request.
            return hay_conexion[0];

        }catch (Exception ex){
            // Reached mostly when join is interrupted; the pending request is abandoned and the
            // method reports no connection.
            String ex_msj = ex.getMessage();
            return false;
        }
    }

    /**
     * Sends RutDv and SerieDocumento to the SOAP method ValidaRut and returns true only when the
     * first field of the reply parses as true. Network, cast or index errors are logged and give
     * false.
     */
    public static boolean ValidaRut(final String Rut,final String Serie,final Context context) throws InterruptedException {
        // Shares the worker's verdict with the caller, following the same one-element array
        // pattern as HayConexion.
        final boolean[] es_valido = {false};
        try{


            Thread Th_login = new Thread(){
                public void run(){

                    String method_name="ValidaRut"; //nombre del metodo al cual se llama en el web service
                    // The request element is named after the method and qualified with the fixed
                    // namespace; the server matches both.
                    SoapObject request = new SoapObject(soap_namespace, method_name);

                    // Properties are serialized in the order they are added, so RutDv precedes
                    // SerieDocumento in the envelope.
                    request.addProperty("RutDv", Rut);
                    request.addProperty("SerieDocumento", Serie);


                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // ksoap2's dotNet flag switches serialization to the form .NET ASMX services
                    // expect; without it parameters may arrive unbound on the server.
                    envelope.dotNet=true;
                    envelope.setOutputSoapObject(request);



                    HttpTransportSE transport = new HttpTransportSE(soap_url);
                    try {
                        // The SOAPAction header is the namespace followed by the method name,
                        // which must match the action the service publishes.
                        transport.call(soap_namespace + method_name, envelope);
                        // The cast assumes the response is a complex object; a primitive response
                        // throws ClassCastException, which lands in the catch below.
                        SoapObject resSoap =(SoapObject)envelope.getResponse();


                        // tools.ReadSoapObject flattens the response into an array whose first
                        // element carries the status text.
                        Object[] retorno = tools.ReadSoapObject(resSoap);

                        String test  = retorno[0].toString();


                        // Only a status of true, in any letter case, marks the value valid; any
                        // other text leaves es_valido false.
                        if (Boolean.parseBoolean(test)){

                            es_valido[0] = true;

                        }

                    } catch (Exception e1) {
                        // An empty response array throws an index error here too, so every failure
                        // path ends with es_valido false.
                        tools.log(context,"EX:754654-"+e1.getMessage());
                    }

                }
            };
            Th_login.start();

            // Blocks until the SOAP call finishes so the returned flag is final.
            Th_login.join();

            return es_valido[0];

        }catch (Exception ex){
            // An interrupted wait is treated as an invalid value.
            return false;
        }

    }



    /**
     * Logs a collaborator in by posting the id, password, device id, Base64 device description and
     * phone country code to the login method, then returns the reply split on ¶. The array is
     * returned as received; callers interpret its first field as the status.
     */
    public Object[] LoginColaborador(final String Id,final String Clave,final Context context) throws InterruptedException {


        // The local variable named tools hides the class name, so later tools.X calls in this
        // method and in its worker go through this new object.
        tools tools = new tools();

        // Must run before info_dispo is built, because token_push is read from the same object a
        // few statements later.
        tools.GET_TOKEN_PUSH();

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        // Stays empty when the package lookup fails, so the device description still has six
        // fields.
        String app_version = "";


        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Joins name and code with a dot, so versionName 2.1 and versionCode 45 give 2.1.45.
            app_version =  packageInfo.versionName+"."+packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Six ¶-separated fields in a fixed order: platform, push token, manufacturer, model, app
        // version and OS release.
        String info_dispo = "Android¶"+ tools.token_push+"¶"+manufacturer+"¶"+model+"¶"+app_version+"¶"+version;

        try {
            // The server receives the description Base64-encoded; if encoding fails the plain text
            // is sent instead.
            info_dispo = tools.EncodeBase64(info_dispo);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Copied into an effectively final local so the anonymous thread can capture it.
        String finalInfo_dispo = info_dispo;

        Thread Th_login = new Thread(){
            public void run(){

                String method_name="login"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    // Uri.encode percent-escapes characters such as & = + and space, so a password
                    // like a&b=c arrives as one value instead of being split into extra form
                    // fields.
                    data += "&obj_id_colab=" + Uri.encode(Id);
                    data += "&obj_clave=" + Uri.encode(Clave);
                    // The device id goes under obj_imei unencoded.
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);
                    // Base64 output can contain + / and =, which form decoding would misread, so
                    // it is escaped again here.
                    data += "&obj_info_dispo=" + Uri.encode(finalInfo_dispo);
                    data += "&obj_pais_dispo=" + tools.cod_pais_telefono;

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    // Drops § marks, then splits on ¶ with limit -1 so trailing empty fields
                    // survive: true¶Hola¶ gives three entries, the last empty. An empty reply
                    // after a network error gives a single empty field.
                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    // No status check happens here; the caller sees the raw field list, and a
                    // failed request yields a one-element array holding an empty string.
                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:31121965-"+ex_msj);
                    // The fallback keeps the usual two-slot shape: false, then a user-facing
                    // message.
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 2398734)";
                }



            }
        };
        Th_login.start();

        // The worker must finish before retorna is read; join also makes its assignment visible
        // here.
        Th_login.join();

        return retorna;


    }

    /**
     * Logs in by a Facebook id through the SOAP method LoginColaboradorFacebook. A true status
     * returns the whole flattened response; otherwise a two-element array holds false and the
     * server's message.
     */
    public Object[] LoginColaboradorFacebook222(final String IdFacebook,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="LoginColaboradorFacebook"; //nombre del metodo al cual se llama en el web service
                SoapObject request = new SoapObject(soap_namespace, method_name);
                request.addProperty("IdFacebook", IdFacebook);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet=true;
                envelope.setOutputSoapObject(request);



                HttpTransportSE transport = new HttpTransportSE(soap_url);
                try {
                    transport.call(soap_namespace + method_name, envelope);
                    // A non-object response fails this cast and is reported through the catch as a
                    // fixed error message.
                    SoapObject resSoap =(SoapObject)envelope.getResponse();


                    Object[] retorno1 = tools.ReadSoapObject(resSoap);
                    String test  = retorno1[0].toString();


                    // Only a literal true status keeps the full response; everything else is
                    // reduced to status and message.
                    if (Boolean.parseBoolean(test)){

                        retorna = retorno1;


                    }else{
                        // On a false status only the second field survives, so callers can always
                        // read index 0 and 1.
                        retorna = new Object[2];
                        retorna[0] = false;
                        retorna[1] = retorno1[1];
                    }

                } catch (Exception e) {
                    tools.log(context,"EX:5484548-"+e.getMessage());
                    // Any exception, including a missing second field, produces the fixed
                    // two-element error reply.
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 5484548)";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        return retorna;


    }

    /**
     * Links a Facebook id to a collaborator id through the SOAP method AsociaFacebookColaborador,
     * returning the full response on a true status, otherwise a two-element array of false and the
     * server message.
     */
    public Object[] AsociaFacebookColaborador(final String IdFacebook,final String IdColab,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="AsociaFacebookColaborador"; //nombre del metodo al cual se llama en el web service
                SoapObject request = new SoapObject(soap_namespace, method_name);
                request.addProperty("IdFacebook", IdFacebook);
                // The SOAP property names here must match the service's parameter names exactly;
                // values go as given with no local checks.
                request.addProperty("IdColab", IdColab);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet=true;
                envelope.setOutputSoapObject(request);



                HttpTransportSE transport = new HttpTransportSE(soap_url);
                try {
                    transport.call(soap_namespace + method_name, envelope);
                    SoapObject resSoap =(SoapObject)envelope.getResponse();


                    Object[] retorno1 = tools.ReadSoapObject(resSoap);
                    String test  = retorno1[0].toString();


                    if (Boolean.parseBoolean(test)){

                        retorna = retorno1;

                    }else{
                        retorna = new Object[2];
                        retorna[0] = false;
                        // The reply message is taken from the second slot of the flattened
                        // response; a response with a single field throws and falls into the
                        // catch.
                        retorna[1] = retorno1[1];
                    }

                } catch (Exception e) {
                    tools.log(context,"EX:77841845-"+e.getMessage());
                    retorna = new Object[2];
                    retorna[0] = false;
                    // The fixed message replaces any exception text so the caller always gets a
                    // displayable string.
                    retorna[1] = "Error APP no controlado. (Cod. 77841845)";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        return retorna;


    }

    /**
     * Registers a collaborator through the SOAP method RegistrarColaborador with names, password,
     * mail, phone and Facebook user id. Returns the full response when its status is true,
     * otherwise false with the server message, or false with a fixed message on any exception.
     */
    public Object[] RegistrarColaborador(final String IdColab,final String Nombre,final String Apellido,final String Correo,final String Celular,final String IdUserFacebook,final Context context,final String Clave) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="RegistrarColaborador"; //nombre del metodo al cual se llama en el web service
                SoapObject request = new SoapObject(soap_namespace, method_name);
                request.addProperty("IdColab", IdColab);
                request.addProperty("Nombres", Nombre);
                request.addProperty("Apellidos", Apellido);
                // The password is added after the names although it is the last parameter of the
                // method, so the envelope order differs from the signature order.
                request.addProperty("Clave", Clave);
                request.addProperty("Correo", Correo);
                request.addProperty("Celular", Celular);
                request.addProperty("IdUserFacebook", IdUserFacebook);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet=true;
                envelope.setOutputSoapObject(request);



                HttpTransportSE transport = new HttpTransportSE(soap_url);
                try {
                    transport.call(soap_namespace + method_name, envelope);
                    SoapObject resSoap =(SoapObject)envelope.getResponse();


                    Object[] retorno1 = tools.ReadSoapObject(resSoap);
                    String test  = retorno1[0].toString();


                    if (Boolean.parseBoolean(test)){

                        retorna = retorno1;


                    }else{
                        retorna = new Object[2];
                        retorna[0] = false;
                        retorna[1] = retorno1[1];
                    }

                } catch (Exception e) {
                    tools.log(context,"EX:445454-"+e.getMessage());
                    retorna = new Object[2];
                    retorna[0] = false;
                    // Same error shape as the other SOAP calls: index 0 false, index 1 a fixed
                    // user message.
                    retorna[1] = "Error APP no controlado. (Cod. 445454)";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        return retorna;


    }

    /**
     * Fetches the companies of a collaborator. On a true status every following ¶ field is
     * Base64-decoded into the returned array, so a reply true¶A¶B yields two decoded strings; a
     * decode or parse error yields null.
     */
    public Object[] GetCompanias(final String IdColab,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="get_companias_col"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    // The collaborator id is sent as is, so ids containing & or = would split the
                    // form body.
                    data += "&obj_id_colab=" + IdColab;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    // Same ¶ split as the other form calls; the status is the first field and the
                    // remaining fields each carry one company.
                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);

                    String test  = retorno1[0].toString();


                    if (Boolean.parseBoolean(test)){

                        // One slot fewer than the split because the status field is not copied; a
                        // reply of only true gives an empty array.
                        retorna = new Object[retorno1.length-1];

                        for (int i = 1; i < retorno1.length; i++){

                            // Field i of the reply goes to slot i-1, shifting everything down past
                            // the status.
                            retorna[i-1] = tools.DecodeBase64(retorno1[i].toString());

                        }


                    }


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();

                    // A null result tells the caller the reply could not be decoded, unlike the
                    // two-element error arrays of the other calls.
                    retorna = null;
                }

            }
        };
        Th_login.start();

        Th_login.join();

        return retorna;


    }

    /**
     * Requests the profile data of a collaborator within an account and company and returns the
     * reply split on ¶; the status field is left to the caller.
     */
    public Object[] GetDatosColabCompa(final int IdCuenta,final String IdCompania,final String IdColab,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="get_datos_perfil_comp"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    // The account id is an int, so it is appended in decimal without encoding; the
                    // other ids are strings sent unencoded.
                    data += "&obj_id_cuenta=" + IdCuenta;
                    data += "&obj_id_compania=" + IdCompania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);
                    data += "&obj_id_colab=" + IdColab;

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        // An interrupted wait is only printed; the method then returns whatever retorna holds,
        // which may be null or the reply of an earlier call.
        try {
            Th_login.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return retorna;


    }


    /**
     * Lists request types for an account and company and returns the ¶-split reply; it waits for
     * the worker but swallows an interrupted wait.
     */
    public Object[] SincronizaSolicitudesTipo(final int IdCuenta, final String IdCompania, final Context context) {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="listarsolicitudestipo"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_cuenta=" + IdCuenta;
                    data += "&obj_id_compania=" + IdCompania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    // Stored unchecked; a network failure shows up as a single empty field rather
                    // than an error array.
                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        try {
            Th_login.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return retorna;


    }

    /**
     * Lists the collaborator's requests for an account and company via listarsolicitudes and
     * returns the ¶-split reply.
     */
    public Object[] SincronizarSolicitudes(final int IdCuenta,final String IdCompania,final String IdColab,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="listarsolicitudes"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_cuenta=" + IdCuenta;
                    data += "&obj_id_compania=" + IdCompania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);
                    // The collaborator id is the last form field here, after the device id.
                    data += "&obj_id_colab=" + IdColab;

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        try {
            Th_login.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return retorna;


    }

    /**
     * Creates a request of type IdTipo with free text. The text is Base64-encoded on the calling
     * thread before the worker starts, then escaped again for the form body.
     */
    public Object[] NuevaSolicitud(final int IdCuenta,final String IdCompania,final String IdColab,final String IdTipo,String Texto,final Context context) throws InterruptedException {

        try {
            // If Base64 encoding fails the text is sent in plain form, still escaped by Uri.encode
            // below.
            Texto = tools.EncodeBase64(Texto);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reassigning the parameter above makes it non-final, so this copy is what the worker
        // captures.
        final String finalTexto = Texto;

        Thread Th_login = new Thread(){
            public void run(){

                String method_name="nuevasolicitud"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_cuenta=" + IdCuenta;
                    data += "&obj_id_compania=" + IdCompania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);
                    data += "&obj_id_colab=" + IdColab;
                    data += "&obj_id_tipo=" + IdTipo;
                    // Escaping is needed on top of Base64 because + / and = would otherwise be
                    // altered by form decoding.
                    data += "&obj_texto=" + Uri.encode(finalTexto);

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    // As in the other list calls, the reply array is returned without checking its
                    // status.
                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        try {
            Th_login.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return retorna;


    }


    /**
     * Downloads payroll documents through the SOAP method SincronizaLiquidaciones and stores each
     * as a .portal config file. It starts the worker and returns at once without joining, so files
     * appear later and failures are only logged.
     */
    public void SincronizarLiquidaciones(final String IdColab,final int IdCuenta,final Context context)  {

        Thread Th_login = new Thread(){
            public void run(){

                String method_name="SincronizaLiquidaciones"; //nombre del metodo al cual se llama en el web service
                SoapObject request = new SoapObject(soap_namespace, method_name);

                request.addProperty("IdCuenta", IdCuenta);
                request.addProperty("IdColab", IdColab);
                // The date of the last sync comes from tools and lets the server send only newer
                // documents.
                request.addProperty("FechaUltSic", tools.getULtFechaSincroLiq(context));



                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet=true;
                envelope.setOutputSoapObject(request);



                HttpTransportSE transport = new HttpTransportSE(soap_url);
                try {
                    transport.call(soap_namespace + method_name, envelope);
                    SoapObject resSoap =(SoapObject)envelope.getResponse();


                    // The flattened response has two nested objects: status data first, then the
                    // list of documents.
                    Object[] retorno1 = tools.ReadSoapObject(resSoap);

                    String test = "";


                    // The status is nested one level deeper than in the other SOAP calls; when the
                    // first element is null test_obj1 is null, the next line throws, and the catch
                    // logs it so nothing is written.
                    Object[] test_obj1 = retorno1[0] != null ? tools.ReadSoapObject((SoapObject)retorno1[0]) : null;
                    test = test_obj1[0].toString();

                    if (Boolean.parseBoolean(test)){

                        Object[] liquidaciones = null;

                        // A missing document list leaves liquidaciones null and skips the loop,
                        // but a true status still records the sync time.
                        if (retorno1[1] != null){
                            liquidaciones = tools.ReadSoapObject((SoapObject)retorno1[1]);
                        }


                        if (liquidaciones != null){
                            for (int i=0; i<liquidaciones.length;i++){

                                // Each document flattens to at least three fields: a company id or
                                // all_comp, a second key and the content to save.
                                Object[] liq = tools.ReadSoapObject((SoapObject)liquidaciones[i]);

                                // equals compares against the string, so only an exact all_comp
                                // marker selects the shared file name.
                                if(liq[0].equals("all_comp")){
                                    // Shared documents are named allcomp_ plus the second field,
                                    // so a second field of 7 gives allcomp_7.portal.
                                    tools.writeToFileConfig(liq[2],context,"allcomp_"+liq[1]+".portal");
                                }else{
                                    // Company documents include both keys, so company 12 with
                                    // second field 7 gives comp_12_7.portal.
                                    tools.writeToFileConfig(liq[2],context,"comp_"+liq[0]+"_"+liq[1]+".portal");
                                }

                            }
                        }

                        // The sync time is recorded only after every document was written; an
                        // exception in the loop skips it, so the next sync asks again from the
                        // earlier date.
                        final Calendar fecha_actual = Calendar.getInstance();
                        // Day-month-year with a 24-hour clock, in the device's default time zone.
                        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

                        String hora_actual_string = formato.format(fecha_actual.getTime());
                        tools.writeToFileConfig(hora_actual_string,context,R.string.archivo_UltSincroLiq);


                    }


                } catch (Exception e) {
                    tools.log(context,"EX:45123118-"+e.getMessage());
                }

            }
        };
        // No join follows, so the caller cannot know when or whether the files were written.
        Th_login.start();




    }

    /**
     * Sends a rating for an answered request through the SOAP method ValoraRespuestaSolicitud. A
     * true status returns the full response; a false status returns four slots copied from the
     * response; an exception returns false with a fixed message.
     */
    public Object[] ValoraRespuestaSolicitud(final int IdCuenta,final String IdCompania,final String IdColab,final String IdSolicitud,final String Valoracion,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="ValoraRespuestaSolicitud"; //nombre del metodo al cual se llama en el web service
                SoapObject request = new SoapObject(soap_namespace, method_name);

                request.addProperty("IdCuenta", IdCuenta);
                request.addProperty("IdCompania", IdCompania);
                request.addProperty("IdColab", IdColab);
                request.addProperty("IdSolicitud", IdSolicitud);
                // The rating travels as a string; the method does not check its range.
                request.addProperty("Valoracion", Valoracion);



                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet=true;
                envelope.setOutputSoapObject(request);



                HttpTransportSE transport = new HttpTransportSE(soap_url);
                try {
                    transport.call(soap_namespace + method_name, envelope);
                    SoapObject resSoap =(SoapObject)envelope.getResponse();


                    Object[] retorno1 = tools.ReadSoapObject(resSoap);
                    String test  = retorno1[0].toString();


                    if (Boolean.parseBoolean(test)){

                        retorna = retorno1;




                    }else{
                        // The failure reply keeps three fields from the server instead of one, so
                        // callers reading index 3 need a response with at least four fields; fewer
                        // throws and becomes the two-element error reply.
                        retorna = new Object[4];
                        retorna[0] = false;
                        retorna[1] = retorno1[1];
                        retorna[2] = retorno1[2];
                        retorna[3] = retorno1[3];

                    }

                } catch (Exception e) {
                    tools.log(context,"EX:31121965-"+e.getMessage());
                    retorna = new Object[2];
                    retorna[0] = false;
                    // This path gives only two slots, so callers must check the length before
                    // reading index 2 or 3.
                    retorna[1] = "Error APP no controlado. (Cod. 784894)";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        return retorna;


    }

    /**
     * Downloads account benefits through the SOAP method SincronizaBeneficios, saves each benefit
     * image as a PNG under Documents/SliderComp and writes a row file of the benefit fields. With
     * wait_th false it returns before the worker finishes.
     */
    public void SincronizarBeneficios_old(final int IdCuenta,final String IdColab,final Context context, boolean wait_th) throws InterruptedException {

        // As in LoginColaborador, this local object hides the class name for the rest of the
        // method and for the worker.
        tools tools = new tools();
        tools.getSolicitudes(context);

        // Both separators are read from resources on the calling thread and captured as finals for
        // the row text built in the worker.
        final String separador_colum = tools.getStringVar(R.string.separador_colum,context);
        final String separador_fila = tools.getStringVar(R.string.separador_fila,context);

        Thread Th_login = new Thread(){
            public void run(){

                String method_name="SincronizaBeneficios"; //nombre del metodo al cual se llama en el web service
                SoapObject request = new SoapObject(soap_namespace, method_name);

                request.addProperty("IdCuenta", IdCuenta);
                request.addProperty("IdColab", IdColab);




                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet=true;
                envelope.setOutputSoapObject(request);



                HttpTransportSE transport = new HttpTransportSE(soap_url);

                try {

                    transport.call(soap_namespace + method_name, envelope);
                    SoapObject resSoap = (SoapObject) envelope.getResponse();

                    Object[] retorno1 = tools.ReadSoapObject(resSoap);
                    String test = "";

                    // The status sits inside a nested object; a null first element makes test_obj1
                    // null and the next line throws into the outer catch.
                    Object[] test_obj1 = retorno1[0] != null ? tools.ReadSoapObject((SoapObject) retorno1[0]) : null;

                    test = test_obj1[0].toString();

                    if (Boolean.parseBoolean(test)) {

                        // Starts as an empty array so a missing list writes an empty row file and
                        // clears the images.
                        Object[] test_obj2 = new Object[0];
                        if (retorno1[1] != null) {
                            test_obj2 = tools.ReadSoapObject((SoapObject) retorno1[1]);
                        }

                        StringBuilder beneficios = new StringBuilder();

                        //------------------------------------------------------------------------------------------------------------------------------------
                        //inicia obtencion de beneficios desde server y escritura en archivo
                        //------------------------------------------------------------------------------------------------------------------------------------

                        File SliderCompPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/SliderComp/");

                        // Every existing file is deleted before writing, so images from a longer
                        // earlier list cannot remain: five old images and three new ones leave
                        // only slider_0 to slider_2.
                        if (SliderCompPath.exists()) {
                            // Get a list of the files in the directory
                            File[] fileList = SliderCompPath.listFiles();

                            // Loop through the list of files
                            for (File file : fileList) {
                                // Delete the file
                                file.delete();
                            }
                        } else {
                            // The directory doesn't exist, so create it
                            SliderCompPath.mkdirs();
                        }

                        String NameFileImagen;
                        // Each list entry flattens to five fields: three text fields, Base64 image
                        // data in the fourth slot and a last text field.
                        for (int i = 0; i < test_obj2.length; i++) {

                            Object[] beneficio = tools.ReadSoapObject((SoapObject) test_obj2[i]);


                            //-----------------------------------------------------------
                            //guarda imagen en path
                            //-----------------------------------------------------------


                            Bitmap bmp = tools.Base64ToImage(beneficio[3].toString());


                            // Names follow the list position from zero, so the third benefit
                            // becomes slider_2.png and the row file refers to it by that name.
                            NameFileImagen = "slider_" + i + ".png";

                            // Joining the directory with a slash and the name builds the absolute
                            // image path.
                            File file_img = new File(SliderCompPath + "/", NameFileImagen);

                            // The empty branch leaves an existing file as is; opening the stream
                            // below truncates and overwrites it.
                            if (file_img.exists () ) {
                                // si existe imagen en ruta, se sobrescribe
                            }else{
                                file_img.createNewFile();
                            }

                            FileOutputStream out = null;

                            try {
                                out = new FileOutputStream(file_img);
                                // If the image decode produced null, compress throws here; the
                                // stack trace is printed and the row is still appended with the
                                // file name.
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, out); // bmp is your Bitmap instance
                                // PNG is a lossless format, the compression factor (100) is ignored
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The stream is closed in finally so a failed compress does not
                                // leave the file handle open.
                                try {
                                    if (out != null) {
                                        out.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            //-----------------------------------------------------------



                            beneficios.append(beneficio[0] + "<" + separador_colum + ">"
                                    + beneficio[1] + "<" + separador_colum + ">"
                                    + beneficio[2] + "<" + separador_colum + ">"
                                    + NameFileImagen + "<" + separador_colum + ">"
                                    + beneficio[4] + "<" + separador_fila + ">");


                        }

                        // The row file is replaced only after all images are written; each row
                        // reads f0<c>f1<c>f2<c>slider_i.png<c>f4<r>, where c and r are the
                        // separators wrapped in angle brackets.
                        tools.writeToFileConfig(beneficios.toString(),context,R.string.archivo_benefcuenta);


                    }

                } catch (Exception e) {
                    tools.log(context,"EX:31121965-"+e.getMessage());
                }


            }
        };
        Th_login.start();
        // With wait_th false the caller continues while the worker still writes files, so readers
        // of the row file may see the previous contents.
        if (wait_th){
            Th_login.join();
        }

    }

    /**
     * Downloads app-wide benefits through the SOAP method SincronizaBeneficiosApp, saves their
     * images under Documents/SliderApp and writes a row file of four columns per benefit. Sends no
     * parameters; with wait_th false it returns before the worker finishes.
     */
    public void SincronizarBeneficiosApp(final Context context, boolean wait_th) throws InterruptedException {

        tools tools = new tools();
        tools.getSolicitudes(context);

        final String separador_colum = tools.getStringVar(R.string.separador_colum,context);
        final String separador_fila = tools.getStringVar(R.string.separador_fila,context);

        Thread Th_login = new Thread(){
            public void run(){

                String method_name="SincronizaBeneficiosApp"; //nombre del metodo al cual se llama en el web service
                // No properties are added, so the envelope carries an empty request element named
                // after the method.
                SoapObject request = new SoapObject(soap_namespace, method_name);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet=true;
                envelope.setOutputSoapObject(request);



                HttpTransportSE transport = new HttpTransportSE(soap_url);

                try {

                    transport.call(soap_namespace + method_name, envelope);
                    SoapObject resSoap = (SoapObject) envelope.getResponse();

                    Object[] retorno1 = tools.ReadSoapObject(resSoap);
                    String test = "";

                    // Like the account version, the status is nested inside the first element and
                    // a null first element throws into the catch.
                    Object[] test_obj1 = retorno1[0] != null ? tools.ReadSoapObject((SoapObject) retorno1[0]) : null;

                    test = test_obj1[0].toString();

                    if (Boolean.parseBoolean(test)) {

                        // An absent list leaves this empty, which clears the image directory and
                        // writes an empty row file.
                        Object[] test_obj2 = new Object[0];
                        if (retorno1[1] != null) {
                            test_obj2 = tools.ReadSoapObject((SoapObject) retorno1[1]);
                        }

                        StringBuilder beneficios = new StringBuilder();

                        //------------------------------------------------------------------------------------------------------------------------------------
                        //inicia obtencion de beneficios desde server y escritura en archivo
                        //------------------------------------------------------------------------------------------------------------------------------------

                        File SliderCompPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/SliderApp/");

                        // Uses its own directory, separate from SliderComp, so the two benefit
                        // syncs do not delete each other's images.
                        if (SliderCompPath.exists()) {
                            // Get a list of the files in the directory
                            File[] fileList = SliderCompPath.listFiles();

                            // Loop through the list of files
                            for (File file : fileList) {
                                // Delete the file
                                file.delete();
                            }
                        } else {
                            // The directory doesn't exist, so create it
                            SliderCompPath.mkdirs();
                        }

                        String NameFileImagen;
                        // App benefits flatten to four fields with the Base64 image in the third
                        // slot, one fewer than account benefits.
                        for (int i = 0; i < test_obj2.length; i++) {

                            Object[] beneficio = tools.ReadSoapObject((SoapObject) test_obj2[i]);


                            //-----------------------------------------------------------
                            //guarda imagen en path
                            //-----------------------------------------------------------


                            Bitmap bmp = tools.Base64ToImage(beneficio[2].toString());


                            // Same zero-based naming as the account sync, so the first app benefit
                            // is slider_0.png in SliderApp.
                            NameFileImagen = "slider_" + i + ".png";

                            File file_img = new File(SliderCompPath + "/", NameFileImagen);

                            if (file_img.exists () ) {
                                // si existe imagen en ruta, se sobrescribe
                            }else{
                                file_img.createNewFile();
                            }

                            FileOutputStream out = null;

                            try {
                                out = new FileOutputStream(file_img);
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, out); // bmp is your Bitmap instance
                                // PNG is a lossless format, the compression factor (100) is ignored
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (out != null) {
                                        out.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            //-----------------------------------------------------------



                            beneficios.append(beneficio[0] + "<" + separador_colum + ">"
                                    + beneficio[1] + "<" + separador_colum + ">"
                                    + NameFileImagen + "<" + separador_colum + ">"
                                    + beneficio[3] + "<" + separador_fila + ">");


                        }

                        // Each row reads f0<c>f1<c>slider_i.png<c>f3<r>, written to the app
                        // benefit file rather than the account one.
                        tools.writeToFileConfig(beneficios.toString(),context,R.string.archivo_benefapp);


                    }

                } catch (Exception e) {
                    tools.log(context,"EX:31121965-"+e.getMessage());
                }


            }
        };
        Th_login.start();
        if (wait_th){
            // Joining is optional, so callers choose between waiting for fresh files and
            // continuing at once.
            Th_login.join();
        }

    }


    /**
     * Updates the collaborator's profile with names, password, mail, phone and emergency contact.
     * The account, company and collaborator ids come from tools rather than from parameters; the
     * ¶-split reply is returned unchecked.
     */
    public Object[] ActualizaPerfilColaborador(final String Nombre,final String Apellido,final String Correo,final String Celular,final Context context,final String Clave,final String ContactoEme,final String TelefonoEme) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="actualizar_perfil"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    // These ids are looked up inside the worker at send time, not passed in by the
                    // caller.
                    data += "&obj_id_colab=" + tools.getIdColab(context);
                    data += "&obj_id_cuenta=" + tools.GetCuenta(context);
                    data += "&obj_id_compania=" + tools.GetCompania(context);
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);

                    // Every user-typed field is escaped so spaces, & and + in names or phones
                    // survive form decoding.
                    data += "&obj_Nombres=" + Uri.encode(Nombre);
                    data += "&obj_Apellidos=" + Uri.encode(Apellido);
                    data += "&obj_Clave=" + Uri.encode(Clave);
                    data += "&obj_Correo=" + Uri.encode(Correo);
                    data += "&obj_Celular=" + Uri.encode(Celular);
                    data += "&obj_ContactoEme=" + Uri.encode(ContactoEme);
                    data += "&obj_TelefonoEme=" + Uri.encode(TelefonoEme);

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    // A network failure returns a one-element array holding an empty string rather
                    // than the two-slot error shape.
                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        return retorna;


    }


    /**
     * Fetches documents awaiting signature for a collaborator; cual selects which set the server
     * returns and is sent unescaped. Returns the ¶-split reply.
     */
    public Object[] GetDocumentosPorFirmar(final String id_colab,final int id_cuenta,final String id_compania,final Context context,String cual) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="get_a_firmar"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);
                    // cual is the only non-final parameter captured here, which works because it
                    // is never reassigned.
                    data += "&obj_cual=" + cual;

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        return retorna;


    }


    /**
     * Asks only for the number of documents awaiting signature; unlike the list call it sends no
     * device id. Returns the ¶-split reply.
     */
    public Object[] GetDocumentosPorFirmarCount(final String id_colab,final int id_cuenta,final String id_compania,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="get_a_firmar_count"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        return retorna;


    }

    /**
     * Fetches a key from the server and returns its second reply field, or an empty string when
     * the reply has fewer than two fields.
     */
    public String GetKeyLuxand(final String id_colab,final int id_cuenta,final String id_compania,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="get_key_luxand"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    // Stored without a status check; the returned key is whatever sits in the
                    // second field, even on a false status.
                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        // An empty or one-field reply gives no key.
        return retorna.length > 1 ? retorna[1].toString() : "";


    }

    /**
     * Fetches the collaborator's face template and returns three entries: the template, then the
     * second and third extra fields. The template is Base64-decoded only when the fifth reply
     * field equals PDC.
     */
    public Object[] GetTemplateFaceID(final String id_colab,final int id_cuenta,final String id_compania,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="get_template_faceid"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);
                    // The app version from tools is sent along, so the server can choose the
                    // template format.
                    data += "&obj_version=" + tools.getVersion(context);

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);
                    // A failed request or a short reply gives an empty template.
                    if (retorno1.length < 5)
                        retorno1 = new String[]{"false", "", "", "", ""};


                    // After padding, a reply has at least five fields, so indexes 1 to 4 are safe
                    // to read after join.
                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                    retorna[2] = "";
                    retorna[3] = "";
                    retorna[4] = "";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        // The second reply field holds the template text, possibly Base64-encoded.
        String Template = retorna[1].toString();

        // An exact, case-sensitive PDC marker in the fifth field means the template arrives
        // encoded; any other value returns it unchanged.
        if (retorna[4].toString().equals("PDC")){
            try {
                Template = tools.DecodeBase64(Template);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Only three values leave this method; the status and the format marker are dropped.
        Object[] retorno = {Template,retorna[2].toString(),retorna[3].toString()};

        return retorno;


    }

    /**
     * Fetches the PDC template and always Base64-decodes its second field, stripping line breaks
     * from the result. Returns the decoded template and the third and fourth reply fields.
     */
    public Object[] GetTemplatePDC(final String id_colab,final int id_cuenta,final String id_compania,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="get_template_pdc"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);
                    // A failed request or a short reply gives an empty template.
                    if (retorno1.length < 4)
                        retorno1 = new String[]{"false", "", "", ""};


                    // Padding ensures indexes 1 to 3 exist, so a failed request returns an empty
                    // template instead of throwing.
                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                    retorna[2] = "";
                    retorna[3] = "";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        String Template = retorna[1].toString();

        try {
            // Decoding is unconditional here, unlike GetTemplateFaceID, which decodes only for the
            // PDC marker.
            Template = tools.DecodeBase64(Template);
            // Line breaks in the decoded text are removed so the template is one line.
            Template = Template.replace("\n","");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The status field is not returned, so an empty template is the only sign of failure.
        Object[] retorno = {Template,retorna[2].toString(),retorna[3].toString()};

        return retorno;


    }

    /**
     * Fetches a PIN and returns the second reply field, or an empty string when the reply has at
     * most one field, as after a network failure.
     */
    public String GetPinFaceID(final String id_colab,final int id_cuenta,final String id_compania,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="get_pin_faceid"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        Th_login.join();


        // A failed request splits to one empty field, so the length test turns it into an empty
        // PIN rather than an index error.
        if (retorna.length <=1){
            return "";
        }else{
            return retorna[1].toString();

        }


    }

    /**
     * Same as GetPinFaceID but asks for get_pin_pdc; returns the second reply field or an empty
     * string.
     */
    public String GetPinPDC(final String id_colab,final int id_cuenta,final String id_compania,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="get_pin_pdc"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        Th_login.join();


        if (retorna.length <=1){
            return "";
        }else{
            return retorna[1].toString();

        }


    }

    /**
     * Sends a Base64 signature for document id_documento and returns the ¶-split reply; an empty
     * reply becomes false with a fixed message.
     */
    public Object[] FirmaDocumento(final String id_colab,final int id_cuenta,final String id_compania,final int id_documento,final Context context,final String base64) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="firma_documento"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);
                    data += "&obj_id_doc=" + id_documento;
                    // The Base64 signature is escaped because + / and = would otherwise be changed
                    // by form decoding.
                    data += "&obj_base64=" + Uri.encode(base64);

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);

                    // The raw reply is tested, not the split, because splitting an empty string
                    // still gives one element and would look like a reply.
                    if (MENSAJE_EX.isEmpty() ){
                        retorna = new Object[2];
                        retorna[0] = false;
                        retorna[1] = "Error APP no controlado. (Cod. 8494847)";
                    }else{
                        retorna = retorno1;
                    }

                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        return retorna;


    }



    /**
     * Same as FirmaDocumento but calls firma_documento_entidad; an empty reply becomes false with
     * a fixed message.
     */
    public Object[] FirmaDocumentoEntidad(final String id_colab,final int id_cuenta,final String id_compania,final int id_documento,final Context context,final String base64) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="firma_documento_entidad"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);
                    data += "&obj_id_doc=" + id_documento;
                    data += "&obj_base64=" + Uri.encode(base64);

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);

                    // As in FirmaDocumento, emptiness of the raw reply decides between the fixed
                    // error and the split fields.
                    if (MENSAJE_EX.isEmpty() ){
                        retorna = new Object[2];
                        retorna[0] = false;
                        retorna[1] = "Error APP no controlado. (Cod. 8494847)";
                    }else{
                        retorna = retorno1;
                    }

                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        return retorna;


    }


    /**
     * Rejects a document with a reason and returns the ¶-split reply; the reason is escaped, the
     * ids are not.
     */
    public Object[] RechazaDocumento(final String id_colab,final int id_cuenta,final String id_compania,final int id_documento,final String motivo,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="rechaza_documento"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);
                    data += "&obj_id_doc=" + id_documento;
                    // The free-text reason may hold spaces and punctuation, so only it needs
                    // escaping here.
                    data += "&obj_motivo=" + Uri.encode(motivo);

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        return retorna;


    }

    /**
     * Fetches a payroll document for one period and returns the ¶-split reply; periodo is an int
     * and goes in decimal.
     */
    public Object[] GetLiquidacion(final String id_colab,final int id_cuenta,final String id_compania,final int periodo,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="get_liquidacion"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);
                    data += "&obj_periodo=" + periodo;

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        return retorna;


    }


    /**
     * Fetches attendance between desde and hasta and returns the ¶-split reply; both bounds are
     * sent exactly as given.
     */
    public Object[] GetAsistencia(final String id_colab,final int id_cuenta,final String id_compania,final String desde,final String hasta,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="get_asistencia"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);
                    data += "&obj_desde=" + desde;
                    data += "&obj_hasta=" + hasta;

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        return retorna;


    }

    /**
     * Fetches account benefits from the staff endpoint; each reply field after the status is a
     * Base64 record split on ¶ again. It saves each image under Documents/SliderComp and rewrites
     * the row file; with wait_th false it returns before finishing.
     */
    public void SincronizarBeneficios(final String id_colab,final int id_cuenta,final String id_compania,final Context context, boolean wait_th) throws InterruptedException {

        tools tools = new tools();
        tools.getSolicitudes(context);

        final String separador_colum = tools.getStringVar(R.string.separador_colum,context);
        final String separador_fila = tools.getStringVar(R.string.separador_fila,context);

        Thread Th_login = new Thread(){
            public void run(){

                // Built inside the worker so the row text starts empty on every run.
                StringBuilder beneficios = new StringBuilder();

                String method_name="get_beneficios"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    // The outer split keeps trailing empties with limit -1, so every field after
                    // the status is one encoded benefit.
                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);

                    // Only a true status clears the image directory and rebuilds the rows;
                    // otherwise the images stay and the row file is emptied below.
                    if (Boolean.parseBoolean(retorno1[0].toString())){
                        //si status true->

                        //------------------------------------------------------------------------------------------------------------------------------------
                        //inicia obtencion de beneficios desde server y escritura en archivo
                        //------------------------------------------------------------------------------------------------------------------------------------

                        File SliderCompPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/SliderComp/");

                        if (SliderCompPath.exists()) {
                            // Get a list of the files in the directory
                            File[] fileList = SliderCompPath.listFiles();

                            // Loop through the list of files
                            for (File file : fileList) {
                                // Delete the file
                                file.delete();
                            }
                        } else {
                            // The directory doesn't exist, so create it
                            SliderCompPath.mkdirs();
                        }


                        String NameFileImagen;

                        // el primer elemento es el estado; los siguientes son beneficios en Base64
                        int j = 0;
                        // i and j advance together, so j just mirrors the index.
                        for (int i = 0; i < retorno1.length; i++) {

                            String beneficio = retorno1[i];

                            // Skips the status field at index 0, so benefits start at j = 1.
                            if (j > 0) {
                                String obj_beneficio = tools.DecodeBase64(beneficio.toString());

                                // No limit is given, so trailing empty fields are dropped: a
                                // record ending in an empty footer splits into four parts and the
                                // footer lookup below falls back to empty.
                                String[] retorno2 = obj_beneficio.split("¶");

                                //-----------------------------------------------------------
                                //guarda imagen en path
                                //-----------------------------------------------------------


                                Bitmap bmp = tools.Base64ToImage(retorno2[3].toString());


                                // Because the status takes index 0, the first benefit is named
                                // slider_1.png, unlike the SOAP sync which starts at slider_0.
                                NameFileImagen = "slider_" + j + ".png";

                                File file_img = new File(SliderCompPath + "/", NameFileImagen);

                                if (file_img.exists () ) {
                                    // si existe imagen en ruta, se sobrescribe
                                }else{
                                    file_img.createNewFile();
                                }

                                FileOutputStream out = null;

                                try {
                                    out = new FileOutputStream(file_img);
                                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out); // bmp is your Bitmap instance
                                    // PNG is a lossless format, the compression factor (100) is ignored
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        if (out != null) {
                                            out.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                //-----------------------------------------------------------
                                String pie = "";
                                try{
                                    // The footer is optional; a record with only four parts throws
                                    // an index error that is caught and turns into an empty
                                    // footer.
                                    pie = retorno2[4].toString();
                                }catch (Exception e){
                                    pie = "";
                                }


                                // Each row reads f0<c>f1<c>f2<c>slider_j.png<c>footer<r>, where c
                                // and r are the separators wrapped in angle brackets.
                                beneficios.append(retorno2[0] + "<" + separador_colum + ">"
                                        + retorno2[1] + "<" + separador_colum + ">"
                                        + retorno2[2] + "<" + separador_colum + ">"
                                        + NameFileImagen + "<" + separador_colum + ">"
                                        + pie + "<" + separador_fila + ">");

                            }


                            j++;
                        }


                    }

                    // Runs whatever the status, so a false status writes an empty row file while
                    // the earlier images stay on disk.
                    tools.writeToFileConfig(beneficios.toString(),context,R.string.archivo_benefcuenta);

                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    // This worker returns nothing to the caller, yet an error still overwrites the
                    // shared retorna slot.
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }


            }
        };
        Th_login.start();
        if (wait_th){
            Th_login.join();
        }

    }

    /**
     * Records a clock punch on the attendance endpoint: maps tipo_marca to a two-letter code,
     * builds a ¶-joined record with time and position, posts it and returns a status and message.
     * Uses its own result array, not retorna.
     */
    public Object[] GuardaMarcacion(final String id_colab,final int id_cuenta,final String id_compania,final String tipo_marca,final Context context,final String base64,final String rut_cr,final String cod_cli) throws InterruptedException {


        // Preset to false with an empty message, which is what the caller gets when the reply is
        // empty.
        final Object[] retorno = {false,""};


        Thread Th_login = new Thread(){
            public void run(){

                String marca_para = "";

                // Four known kinds map to EG, SG, EC and RC; any other value leaves the code empty
                // and the record is still sent.
                switch (tipo_marca) {
                    case "marca_eg":
                        marca_para = "EG";
                        break;
                    case "marca_sg":
                        marca_para = "SG";
                        break;
                    case "marca_ec":
                        marca_para = "EC";
                        break;
                    case "marca_rc":
                        marca_para = "RC";
                        break;
                }

                final Calendar fecha_actual = Calendar.getInstance();
                SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

                // The punch time is the device clock at the moment the worker runs, formatted
                // day-month-year with a 24-hour clock.
                String fecha_actual_string = formato.format(fecha_actual.getTime());

                // Decimal points become commas, so a latitude of -33.45 is sent as -33,45; the
                // position is read from tools when the worker runs.
                String latitud = Double.toString(tools.geo_latitud_actual).replace(".",",");
                String longitud = Double.toString(tools.geo_longitud_actual).replace(".",",");

                // Seven fields in fixed order: rut_cr, kind code, time, latitude, longitude,
                // base64 and company id.
                String marcaciones = rut_cr + "¶" + marca_para + "¶" + fecha_actual_string + "¶" + latitud + "¶" + longitud + "¶" + base64 + "¶" + id_compania;



                String method_name="guarda_marcaciones"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";

                String data = "";
                data += "method="+method_name;
                // The version field is the constant 255 rather than the app version used by other
                // calls.
                data += "&obj_version=255";
                // The client code gets the suffix *pdc, so a code of 10 is sent as 10*pdc.
                data += "&obj_cod_cli=" + cod_cli+ "*pdc";
                data += "&obj_imei=" + tools.GET_ANDROID_ID(context);
                // The whole record is escaped, covering the ¶ separators and any + / = in the
                // Base64 data.
                data += "&marcaciones=" + Uri.encode(marcaciones);

                URL url;
                try {
                    // The attendance endpoint is used here instead of the staff endpoint used by
                    // the other form posts.
                    url = new URL(url_contolroll);
                } catch (MalformedURLException e) {
                    url = null;
                    e.printStackTrace();
                }


                try {
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                    // An empty reply leaves the preset false with an empty message in place.
                    if (!MENSAJE_EX.isEmpty() ){

                        // Only the first §-separated record is read. Its first ¶ field is the
                        // status and, when false, its second (if any) is the message.
                        String[] retorno1 = MENSAJE_EX.split("§");

                        boolean status = Boolean.parseBoolean(retorno1[0].toString().split("¶")[0]);

                        if (!status){
                            String[] campos = retorno1[0].toString().split("¶");
                            retorno[0] = false;
                            // A false status with no message field gives an empty string rather
                            // than an index error.
                            retorno[1] = campos.length > 1 ? campos[1] : "";
                        }else{
                            retorno[0] = true;
                            // On success the server text is ignored and a fixed confirmation is
                            // returned.
                            retorno[1] = "Marcación registrada correctamente.";
                        }

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    String error = e.getMessage();
                    // Network failures give a fixed retry message; the exception text is not
                    // passed on.
                    retorno[0] = false;
                    retorno[1] = "Error al registrar marcación, intente más tarde.";
                }

            }
        };
        Th_login.start();

        // The worker writes into a final local array, and join makes those writes visible before
        // it is returned.
        Th_login.join();

        return retorno;


    }

    /**
     * Checks with the server whether the collaborator may punch by face, sending the kind,
     * position and time in one field. Returns the ¶-split reply, or false with a message when the
     * device id is empty.
     */
    public Object[] ValidaMarcaFaceID(final String id_colab,final int id_cuenta,final String id_compania,final Context context,final String tipo_marca) throws InterruptedException {

        String id_android = tools.GET_ANDROID_ID(context);

        // The early return skips the network call when the device id cannot be obtained.
        if (id_android.isEmpty() || id_android == null || id_android == "null"){
            return new Object[]{false,"Error al obtener información de su dipositivo, reinicie la aplicación y vuelva a intentar."};
        }

        switch (tipo_marca) {
            case "marca_eg":
                break;
            case "marca_sg":
                break;
            case "marca_ec":
                break;
            case "marca_rc":
                break;
        }

        // Position and time are captured on the calling thread before the worker starts, so they
        // reflect the moment of the call.
        String latitud = Double.toString(tools.geo_latitud_actual).replace(".",",");
        String longitud = Double.toString(tools.geo_longitud_actual).replace(".",",");

        final Calendar Fecha_actual = Calendar.getInstance();
        SimpleDateFormat formateador_fec = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        // Same day-month-year 24-hour format as GuardaMarcacion.
        final String fecha_actual_string = formateador_fec.format(Fecha_actual.getTime());

        Thread Th_login = new Thread(){
            public void run(){

                String method_name="validacolaboradorparamarcafaceid"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;

                    // The four values are joined with ¶ into one unescaped field, in the order
                    // kind, latitude, longitude, time.
                    data += "&obj_dat=" + tipo_marca + "¶" + latitud + "¶" + longitud + "¶" + fecha_actual_string;

                    data += "&obj_version=" + tools.getVersion(context);




                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        return retorna;


    }


    /**
     * Sends a free-text suggestion for a collaborator and returns the ¶-split reply; only the
     * message is escaped.
     */
    public Object[] EnviaSugerencia(final String id_colab,final int id_cuenta,final String id_compania,final Context context,final String mensaje) throws InterruptedException {

        tools.GET_ANDROID_ID(context);

        Thread Th_login = new Thread(){
            public void run(){

                String method_name="enviasugerencia"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;
                    // The message is escaped because it is user text that may contain & or =.
                    data += "&obj_mensaje=" + Uri.encode(mensaje);

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };

        Th_login.start();

        Th_login.join();

        return retorna;


    }

    /**
     * Fetches the collaborator data used for face punches; sends only the three ids and returns
     * the ¶-split reply.
     */
    public Object[] GetDatosMarcaFaceID(final String id_colab,final int id_cuenta,final String id_compania,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="getdatoscolaboradorparamarcafaceid";


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;


                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        return retorna;


    }

    /**
     * Asks the server to resend the collaborator's PIN and returns the ¶-split reply; only the
     * three ids are sent.
     */
    public Object[] ReenviaPin(final String id_colab,final int id_cuenta,final String id_compania,final Context context) throws InterruptedException {

        tools.GET_ANDROID_ID(context);

        Thread Th_login = new Thread(){
            public void run(){

                String method_name="reenviapin"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        return retorna;


    }


    /**
     * Saves a PDC enrollment: the template is Base64-encoded with line breaks removed, then sent
     * with an image string. Returns the ¶-split reply, or false with a message when the reply is
     * empty.
     */
    public Object[] GuardaEnrolamientoPDC(final String id_colab,final int id_cuenta,final String id_compania,final String template,final String img,final Context context) throws InterruptedException {

        String template_EncodeBase64 = "";

        try {
            // Encoding happens on the calling thread; on failure the raw template is used instead.
            template_EncodeBase64 = tools.EncodeBase64(template);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            template_EncodeBase64 = template;
        }

        // The regex \n removes every newline, so an encoding wrapped over several lines is sent as
        // one line.
        final String finalTemplate = template_EncodeBase64.replaceAll("\\n","");

        Thread Th_login = new Thread(){
            public void run(){

                String method_name="guarda_enrolamiento"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_colab=" + id_colab;
                    data += "&obj_id_cuenta=" + id_cuenta;
                    data += "&obj_id_compania=" + id_compania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);
                    // Both the template and the image are escaped because Base64 characters + /
                    // and = would otherwise be changed by form decoding.
                    data += "&obj_template=" + Uri.encode(finalTemplate);
                    data += "&obj_img=" + Uri.encode(img);

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);

                    // The raw reply is tested for emptiness because splitting an empty string
                    // still yields one element.
                    if (MENSAJE_EX.isEmpty() ){
                        retorna = new Object[2];
                        retorna[0] = false;
                        retorna[1] = "Error APP no controlado. (Cod. 8494847)";
                    }else{
                        retorna = retorno1;
                    }

                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        Th_login.join();

        return retorna;


    }


    /**
     * Lists the collaborator's folder for an account and company and returns the ¶-split reply; an
     * interrupted wait is swallowed and returns the current retorna.
     */
    public Object[] SincronizarCarpeta(final int IdCuenta,final String IdCompania,final String IdColab,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="listarcarpeta"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_cuenta=" + IdCuenta;
                    data += "&obj_id_compania=" + IdCompania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);
                    data += "&obj_id_colab=" + IdColab;

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        try {
            Th_login.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return retorna;


    }

    /**
     * Lists the collaborator's messages for an account and company and returns the ¶-split reply
     * without checking its status.
     */
    public Object[] SincronizarMensajes(final int IdCuenta,final String IdCompania,final String IdColab,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="listarmensajes"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_cuenta=" + IdCuenta;
                    data += "&obj_id_compania=" + IdCompania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);
                    data += "&obj_id_colab=" + IdColab;

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        try {
            Th_login.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return retorna;


    }

    /**
     * Asks for the count of new messages and returns the ¶-split reply; the count, if present, is
     * in one of the fields the caller reads.
     */
    public Object[] CountMensajesNuevos(final int IdCuenta,final String IdCompania,final String IdColab,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="count_mensajes_nuevos"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_cuenta=" + IdCuenta;
                    data += "&obj_id_compania=" + IdCompania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);
                    data += "&obj_id_colab=" + IdColab;

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        try {
            Th_login.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return retorna;


    }

    /**
     * Calls leer_mensajes_nuevos for the collaborator and returns the ¶-split reply; an
     * interrupted wait is only printed.
     */
    public Object[] LeerMensajesNuevos(final int IdCuenta,final String IdCompania,final String IdColab,final Context context) throws InterruptedException {


        Thread Th_login = new Thread(){
            public void run(){

                String method_name="leer_mensajes_nuevos"; //nombre del metodo al cual se llama en el web service


                String MENSAJE_EX = "";
                try {
                    URL url = new URL(url_pdc);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    String data = "";
                    method_name = "method="+method_name;
                    data = method_name;
                    data += "&obj_id_cuenta=" + IdCuenta;
                    data += "&obj_id_compania=" + IdCompania;
                    data += "&obj_imei=" + tools.GET_ANDROID_ID(context);
                    data += "&obj_id_colab=" + IdColab;

                    wr.write(data); wr.flush();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while((line = rd.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    // Append Server Response To Content String

                    MENSAJE_EX = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{

                    String[] retorno1 = MENSAJE_EX.replace("\n","").replace("§","").split("¶",-1);


                    retorna = retorno1;


                }catch (Exception ex){
                    String ex_msj = ex.getMessage();
                    tools.log(context,"EX:8494984-"+ex_msj);
                    retorna = new Object[2];
                    retorna[0] = false;
                    retorna[1] = "Error APP no controlado. (Cod. 8494984)";
                }

            }
        };
        Th_login.start();

        try {
            Th_login.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return retorna;


    }



}
