/*
 * Replacement for the employer's services, which can't be had here: the SOAP service (soap_url), the
 * form endpoint (url_pdc) and the time-clock endpoint (url_contolroll) that ws.java calls. One small
 * HTTP server on this machine answers each request that ws.java sends, and only those, computing
 * its answers from datos.txt beside it and from the requests before (kept in memory), in the shapes
 * that ws.java and tools.java parse.
 * Start it by itself: java -cp target/classes servidor.ServidorServicios [port] [data file]
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers three endpoints from in-memory tables loaded from a ¶-separated data file, where each
 * line's first field names its table and the remaining fields form a row. atiende routes each
 * request by path: the SOAP path is parsed as an envelope and answered through soapResultado,
 * while the two form paths are decoded with formulario and dispatched on their method field.
 * Handlers change rows in place, so later requests see the changes made by earlier ones; the
 * dispatch runs inside synchronized(this), which consulta also takes. Form methods that reach the
 * second switch first require an empleo row for the request's account, company and employee. An
 * exception while answering becomes a 500 carrying its message, and an unknown path gets an empty
 * 404.
 */
public class ServidorServicios {
    public static final String RUTA_SOAP = "/services2/employees.asmx";
    public static final String RUTA_CONTROLROLL = "/ServiceUrlFaceId.aspx";
    public static final String RUTA_PDC = "/ServiceUrlPDC.aspx";
    static final String NS = "http://tempuri.org/";
    static final String FECHA_HORA = "dd-MM-yyyy HH:mm:ss";

    // columnas de colaborador
    static final int ID = 0, CLAVE = 1, NOMBRES = 2, APELLIDOS = 3, CORREO = 4, CELULAR = 5, CONTACTO = 6,
            FONO = 7, PIN_FACEID = 8, PIN_PDC = 9, RUT = 10, SERIE = 11, COD_CLI = 12, FACEBOOK = 13, TEMPLATE = 14, IMAGEN = 15;

    private final Map<String, List<String[]>> tablas = new HashMap<>();
    private HttpServer server;

    public ServidorServicios(String archivo_datos) throws IOException {
        for (String linea : Files.readAllLines(Paths.get(archivo_datos), StandardCharsets.UTF_8)) {
            if (linea.trim().isEmpty() || linea.startsWith("#"))
                continue;
            String[] campos = linea.split("¶", -1);
            agrega(campos[0], Arrays.copyOfRange(campos, 1, campos.length));
        }
    }

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        String datos = args.length > 1 ? args[1] : "stubs/servidor/datos.txt";
        ServidorServicios s = new ServidorServicios(datos);
        puerto = s.inicia(puerto);
        System.out.println("-Dws.soap_url=http://127.0.0.1:" + puerto + RUTA_SOAP
                + " -Dws.url_pdc=http://127.0.0.1:" + puerto + RUTA_PDC
                + " -Dws.url_contolroll=http://127.0.0.1:" + puerto + RUTA_CONTROLROLL);
    }

    /** Listens on this machine's loopback; port 0 takes a free one. Returns the port. */
    public int inicia(int puerto) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        server.createContext("/", this::atiende);
        server.start();
        return server.getAddress().getPort();
    }

    public void detiene() {
        server.stop(0);
    }

    /**
     * What the services hold now: the rows of a table whose leading columns equal the values, for
     * instance the marks of a rut: {rut, compañía, tipo, fecha, latitud, longitud, imagen}.
     */
    public synchronized List<String[]> consulta(String tabla, String... valores) {
        return filas(tabla, valores);
    }

    private void atiende(HttpExchange ex) throws IOException {
        String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String ruta = ex.getRequestURI().getPath();
        String respuesta;
        int codigo = 200;
        try {
            synchronized (this) {
                if (ruta.equals(RUTA_SOAP))
                    respuesta = soap(cuerpo);
                else if (ruta.equals(RUTA_PDC))
                    respuesta = pdc(formulario(cuerpo));
                else if (ruta.equals(RUTA_CONTROLROLL))
                    respuesta = controlroll(formulario(cuerpo));
                else {
                    codigo = 404;
                    respuesta = "";
                }
            }
        } catch (Exception e) {
            codigo = 500;
            respuesta = String.valueOf(e.getMessage());
        }
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", ruta.equals(RUTA_SOAP) ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An application/x-www-form-urlencoded body: each pair is split at its first '=' and decoded. */
    static Map<String, String> formulario(String cuerpo) {
        Map<String, String> p = new HashMap<>();
        for (String par : cuerpo.split("&")) {
            int i = par.indexOf('=');
            if (i > 0)
                p.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    // ---------------------------------------------------------------- datos

    private List<String[]> tabla(String nombre) {
        return tablas.computeIfAbsent(nombre, k -> new ArrayList<>());
    }

    private void agrega(String nombre, String[] fila) {
        tabla(nombre).add(fila);
    }

    /** Rows of a table whose leading columns equal the given values ("*" matches any). */
    private List<String[]> filas(String nombre, String... valores) {
        List<String[]> r = new ArrayList<>();
        for (String[] f : tabla(nombre)) {
            boolean ok = true;
            for (int i = 0; i < valores.length && ok; i++)
                ok = valores[i].equals("*") || valores[i].equals(f[i]);
            if (ok)
                r.add(f);
        }
        return r;
    }

    private String[] colaborador(String id_colab) {
        List<String[]> r = filas("colaborador", id_colab == null ? "" : id_colab);
        return r.isEmpty() ? null : r.get(0);
    }

    private String[] colaboradorPorColumna(int columna, String valor) {
        for (String[] f : tabla("colaborador"))
            if (!valor.isEmpty() && f[columna].equals(valor))
                return f;
        return null;
    }

    /** The employee, when employed at the account and company of the request. */
    private String[] empleado(Map<String, String> p) {
        String[] c = colaborador(p.get("obj_id_colab"));
        if (c == null || filas("empleo", p.get("obj_id_cuenta"), p.get("obj_id_compania"), c[ID]).isEmpty())
            return null;
        return c;
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String deB64(String s) {
        return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
    }

    static String une(String... campos) {
        return String.join("¶", campos);
    }

    static String ahora() {
        return new SimpleDateFormat(FECHA_HORA).format(new Date());
    }

    static Date fecha(String texto, String formato) {
        try {
            return new SimpleDateFormat(formato).parse(texto);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "true" followed by each entry in Base64. */
    static String lista(List<String> entradas) {
        StringBuilder sb = new StringBuilder("true");
        for (String e : entradas)
            sb.append('¶').append(b64(e));
        return sb.toString();
    }

    // ---------------------------------------------------------------- url_pdc

    private String pdc(Map<String, String> p) {
        String metodo = String.valueOf(p.get("method"));
        switch (metodo) {
            case "conexion":
                return "true";
            case "login":
                return login(p);
            case "get_companias_col":
                return companias(p);
            case "listarsolicitudestipo": {
                List<String> tipos = new ArrayList<>();
                for (String[] t : filas("tipo_solicitud", p.get("obj_id_cuenta"), p.get("obj_id_compania")))
                    tipos.add(b64(une(t[2], t[3], t[4], t[5], t[6])));
                return tipos.isEmpty() ? "false¶La compañía no tiene tipos de solicitud" : une("true", b64(String.join("¶", tipos)));
            }
            case "get_pin_faceid":
            case "get_pin_pdc": {
                String[] c = empleado(p);
                return c == null ? "false" : une("true", c[metodo.equals("get_pin_pdc") ? PIN_PDC : PIN_FACEID]);
            }
            case "get_template_faceid":
            case "get_template_pdc": {
                String[] c = empleado(p);
                String pdc = metodo.equals("get_template_faceid") ? "¶" : "";
                if (c == null)
                    return "false¶Colaborador no pertenece a la compañía¶¶" + pdc;
                return une("true", c[TEMPLATE], c[RUT], c[COD_CLI]) + pdc + (c[TEMPLATE].isEmpty() || pdc.isEmpty() ? "" : "PDC");
            }
        }
        String[] c = empleado(p);
        if (c == null)
            return "false¶Colaborador no pertenece a la compañía";
        String cuenta = p.get("obj_id_cuenta"), compania = p.get("obj_id_compania");
        switch (metodo) {
            case "get_key_luxand":
                return une("true", filas("clave_luxand").get(0)[0]);
            case "get_datos_perfil_comp":
                return une("true", c[CONTACTO], c[FONO], c[NOMBRES], c[APELLIDOS], c[CORREO], c[CELULAR]);
            case "actualizar_perfil":
                c[NOMBRES] = p.get("obj_Nombres");
                c[APELLIDOS] = p.get("obj_Apellidos");
                c[CLAVE] = p.get("obj_Clave");
                c[CORREO] = p.get("obj_Correo");
                c[CELULAR] = p.get("obj_Celular");
                c[CONTACTO] = p.get("obj_ContactoEme");
                c[FONO] = p.get("obj_TelefonoEme");
                return "true¶Perfil actualizado correctamente";
            case "listarsolicitudes": {
                List<String> r = new ArrayList<>();
                for (String[] s : filas("solicitud", cuenta, compania, c[ID]))
                    r.add(une(s[3], s[4], tipoSolicitud(cuenta, compania, s[4])[3], s[5], s[6], s[7], s[8], s[9], s[10], s[11], s[12], s[13]));
                return lista(r);
            }
            case "nuevasolicitud":
                return nuevaSolicitud(p, c);
            case "get_a_firmar":
            case "get_a_firmar_count": {
                List<String> r = new ArrayList<>();
                for (String[] d : filas("documento", cuenta, "*", "*", compania, c[ID]))
                    if (d[8].equals("pendiente") && (metodo.equals("get_a_firmar_count") || d[5].equals("entidades".equals(p.get("obj_cual")) ? "entidad" : "plano")))
                        r.add(une(d[0], d[1], d[2], d[6], d[7]));
                return metodo.equals("get_a_firmar") ? lista(r) : une("true", Integer.toString(r.size()));
            }
            case "firma_documento":
            case "firma_documento_entidad":
            case "rechaza_documento": {
                String[] d = documentoPendiente(cuenta, compania, c[ID], p.get("obj_id_doc"),
                        metodo.equals("rechaza_documento") ? "*" : metodo.equals("firma_documento") ? "plano" : "entidad");
                if (d == null)
                    return "false¶El documento no corresponde al colaborador o ya no está pendiente";
                boolean rechaza = metodo.equals("rechaza_documento");
                d[8] = rechaza ? "rechazado" : "firmado";
                agrega(rechaza ? "rechazo" : "firma", new String[]{d[2], c[ID], ahora(), rechaza ? p.get("obj_motivo") : p.get("obj_base64")});
                return rechaza ? "true¶Documento rechazado" : "true¶Documento firmado correctamente";
            }
            case "get_liquidacion":
                for (String[] l : filas("liquidacion", cuenta, "*", c[ID], p.get("obj_periodo")))
                    if (l[1].equals(compania) || l[1].equals("all_comp"))
                        return une("true", l[3], b64(l[5]));
                return "false¶No existe liquidación para el periodo";
            case "get_asistencia": {
                Date desde = fecha(p.get("obj_desde"), "dd-MM-yyyy"), hasta = fecha(p.get("obj_hasta"), "dd-MM-yyyy");
                if (desde == null || hasta == null)
                    return "false¶Rango de fechas no válido";
                List<String> r = new ArrayList<>();
                for (String[] m : filas("marca", c[RUT], compania)) {
                    Date dia = fecha(m[3].substring(0, 10), "dd-MM-yyyy");
                    if (!dia.before(desde) && !dia.after(hasta))
                        r.add(une(m[3], m[2], m[4], m[5]));
                }
                return lista(r);
            }
            case "get_beneficios": {
                List<String> r = new ArrayList<>();
                for (String[] b : filas("beneficio", cuenta, compania))
                    r.add(une(b[1], b[2], b[3], b[4], b[5]));
                return lista(r);
            }
            case "validacolaboradorparamarcafaceid": {
                String tipo = String.valueOf(p.get("obj_dat")).split("¶")[0];
                if (!Arrays.asList("marca_eg", "marca_sg", "marca_ec", "marca_rc").contains(tipo))
                    return "false¶Tipo de marca no válido";
                return une("true", "Puede marcar", c[NOMBRES] + " " + c[APELLIDOS]);
            }
            case "getdatoscolaboradorparamarcafaceid":
                return une("true", c[RUT], c[NOMBRES], c[APELLIDOS], c[COD_CLI], c[TEMPLATE].isEmpty() ? "false" : "true");
            case "enviasugerencia":
                if (String.valueOf(p.get("obj_mensaje")).trim().isEmpty())
                    return "false¶Debe escribir la sugerencia";
                agrega("sugerencia", new String[]{c[ID], ahora(), p.get("obj_mensaje")});
                return "true¶Sugerencia enviada, gracias";
            case "reenviapin": {
                String correo = c[CORREO];
                int arroba = correo.indexOf('@');
                return "true¶PIN enviado a " + correo.charAt(0) + "***" + correo.substring(arroba);
            }
            case "guarda_enrolamiento":
                if (String.valueOf(p.get("obj_template")).isEmpty())
                    return "false¶El enrolamiento no trae template";
                c[TEMPLATE] = p.get("obj_template");
                c[IMAGEN] = p.get("obj_img");
                return "true¶Enrolamiento guardado correctamente";
            case "listarcarpeta": {
                List<String> r = new ArrayList<>();
                for (String[] f : filas("carpeta", cuenta, compania, c[ID]))
                    r.add(une(f[3], f[4], f[5], f[6]));
                return lista(r);
            }
            case "listarmensajes":
            case "count_mensajes_nuevos":
            case "leer_mensajes_nuevos": {
                List<String> r = new ArrayList<>();
                for (String[] m : filas("mensaje", cuenta, compania, c[ID])) {
                    if (metodo.equals("listarmensajes") || m[7].equals("no"))
                        r.add(une(m[3], m[4], m[5], m[6], m[7]));
                    if (metodo.equals("leer_mensajes_nuevos"))
                        m[7] = "si";
                }
                return metodo.equals("count_mensajes_nuevos") ? une("true", Integer.toString(r.size())) : lista(r);
            }
        }
        return "false¶Método no existe";
    }

    private String login(Map<String, String> p) {
        String[] c = colaborador(p.get("obj_id_colab"));
        if (c == null)
            return "false¶Colaborador no registrado";
        if (!c[CLAVE].equals(p.get("obj_clave")))
            return "false¶Clave incorrecta";
        agrega("dispositivo", new String[]{c[ID], p.get("obj_imei"), deB64(String.valueOf(p.get("obj_info_dispo"))), p.get("obj_pais_dispo")});
        return une("true", c[ID], c[NOMBRES], c[APELLIDOS], c[CORREO], c[CELULAR], c[FACEBOOK]);
    }

    private String companias(Map<String, String> p) {
        String[] c = colaborador(p.get("obj_id_colab"));
        List<String[]> empleos = c == null ? new ArrayList<>() : filas("empleo", "*", "*", c[ID]);
        if (empleos.isEmpty())
            return "false¶Colaborador sin compañías";
        List<String> r = new ArrayList<>();
        for (String[] e : empleos) {
            String[] comp = filas("compania", e[0], e[1]).get(0);
            r.add(une(e[0], e[1], c[ID], comp[2], comp[3], e[3], e[4], "rrhh", e[3], comp[4], comp[5]));
        }
        return lista(r);
    }

    private String[] tipoSolicitud(String cuenta, String compania, String id_tipo) {
        List<String[]> t = filas("tipo_solicitud", cuenta, compania, id_tipo);
        return t.isEmpty() ? null : t.get(0);
    }

    private String nuevaSolicitud(Map<String, String> p, String[] c) {
        String cuenta = p.get("obj_id_cuenta"), compania = p.get("obj_id_compania");
        String[] tipo = tipoSolicitud(cuenta, compania, p.get("obj_id_tipo"));
        if (tipo == null)
            return "false¶Tipo de solicitud no existe";
        String id = "S" + (filas("solicitud", cuenta, compania).size() + 1);
        Date vence = new Date(System.currentTimeMillis() + Long.parseLong(tipo[6]) * 3600000L);
        agrega("solicitud", new String[]{cuenta, compania, c[ID], id, tipo[2], deB64(p.get("obj_texto")), "", c[ID], ahora(),
                "", "", "", "", new SimpleDateFormat(FECHA_HORA).format(vence)});
        return une("true", "Solicitud ingresada correctamente", id);
    }

    private String[] documentoPendiente(String cuenta, String compania, String id_colab, String id_doc, String tipo) {
        for (String[] d : filas("documento", cuenta, "*", String.valueOf(id_doc), compania, id_colab, tipo))
            if (d[8].equals("pendiente"))
                return d;
        return null;
    }

    // ---------------------------------------------------------------- url_contolroll

    private String controlroll(Map<String, String> p) {
        if (!"guarda_marcaciones".equals(p.get("method")))
            return "false¶Método no existe§";
        String[] m = String.valueOf(p.get("marcaciones")).split("¶", -1);
        String cod_cli = String.valueOf(p.get("obj_cod_cli")).replace("*pdc", "");
        String[] c = m.length < 7 ? null : colaboradorPorColumna(RUT, m[0]);
        if (c == null || !c[COD_CLI].equals(cod_cli) || filas("empleo", "*", m[6], c[ID]).isEmpty())
            return "false¶Colaborador no existe en la compañía§";
        if (!Arrays.asList("EG", "SG", "EC", "RC").contains(m[1]))
            return "false¶Tipo de marca no válido§";
        if (fecha(m[2], FECHA_HORA) == null)
            return "false¶Fecha de marca no válida§";
        // rut, compañía, tipo, fecha, latitud, longitud, imagen
        agrega("marca", new String[]{m[0], m[6], m[1], m[2], m[3], m[4], m[5]});
        return "true¶Marca registrada§";
    }


    // ---------------------------------------------------------------- soap_url

    private String soap(String cuerpo) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(cuerpo.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Element metodo = hijos(hijos(env).get(0)).get(0);
        Map<String, String> p = new HashMap<>();
        for (Element e : hijos(metodo))
            p.put(e.getLocalName(), e.getTextContent());
        String nombre = metodo.getLocalName();
        String resultado = soapResultado(nombre, p);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body><" + nombre + "Response xmlns=\"" + NS + "\"><"
                + nombre + "Result>" + resultado + "</" + nombre + "Result></" + nombre + "Response></soap:Body></soap:Envelope>";
    }

    private static List<Element> hijos(Element e) {
        List<Element> r = new ArrayList<>();
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++)
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
                r.add((Element) nl.item(i));
        return r;
    }

    static String textos(String... valores) {
        StringBuilder sb = new StringBuilder();
        for (String v : valores)
            sb.append("<string>").append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</string>");
        return sb.toString();
    }

    static String elemento(String nombre, String contenido) {
        return contenido.isEmpty() ? "<" + nombre + " xsi:nil=\"true\"/>" : "<" + nombre + ">" + contenido + "</" + nombre + ">";
    }

    private String soapResultado(String metodo, Map<String, String> p) {
        switch (metodo) {
            case "ValidaRut": {
                String rut = String.valueOf(p.get("RutDv"));
                String[] c = colaboradorPorColumna(RUT, rut);
                if (!rutValido(rut))
                    return textos("false", "RUT no válido");
                if (c == null || !c[SERIE].equalsIgnoreCase(String.valueOf(p.get("SerieDocumento"))))
                    return textos("false", "El número de serie no corresponde al RUT");
                return textos("true", "RUT validado");
            }
            case "LoginColaboradorFacebook": {
                String[] c = colaboradorPorColumna(FACEBOOK, String.valueOf(p.get("IdFacebook")));
                return c == null ? textos("false", "Cuenta de Facebook no asociada")
                        : textos("true", c[ID], c[NOMBRES], c[APELLIDOS], c[CORREO], c[CELULAR], c[FACEBOOK]);
            }
            case "AsociaFacebookColaborador": {
                String[] c = colaborador(p.get("IdColab"));
                if (c == null)
                    return textos("false", "Colaborador no registrado");
                c[FACEBOOK] = p.get("IdFacebook");
                return textos("true", "Cuenta de Facebook asociada");
            }
            case "RegistrarColaborador":
                if (colaborador(p.get("IdColab")) != null)
                    return textos("false", "Colaborador ya registrado");
                agrega("colaborador", new String[]{p.get("IdColab"), p.get("Clave"), p.get("Nombres"), p.get("Apellidos"), p.get("Correo"),
                        p.get("Celular"), "", "", "", "", "", "", "", p.get("IdUserFacebook"), "", ""});
                return textos("true", "Registro exitoso");
            case "SincronizaLiquidaciones": {
                String[] c = colaborador(p.get("IdColab"));
                if (c == null)
                    return elemento("Estado", textos("false", "Colaborador no registrado"));
                Date ultima = fecha(String.valueOf(p.get("FechaUltSic")), FECHA_HORA);
                StringBuilder sb = new StringBuilder();
                for (String[] l : filas("liquidacion", String.valueOf(p.get("IdCuenta")), "*", c[ID]))
                    if (ultima == null || fecha(l[4], FECHA_HORA).after(ultima))
                        sb.append(elemento("Liquidacion", textos(l[1], l[3], l[5])));
                return elemento("Estado", textos("true")) + elemento("Liquidaciones", sb.toString());
            }
            case "ValoraRespuestaSolicitud": {
                List<String[]> s = filas("solicitud", String.valueOf(p.get("IdCuenta")), String.valueOf(p.get("IdCompania")),
                        String.valueOf(p.get("IdColab")), String.valueOf(p.get("IdSolicitud")));
                if (s.isEmpty())
                    return textos("false", "Solicitud no existe", "", "");
                s.get(0)[12] = p.get("Valoracion");
                return textos("true", "Valoración registrada");
            }
            case "SincronizaBeneficios": {
                String[] c = colaborador(p.get("IdColab"));
                if (c == null)
                    return elemento("Estado", textos("false", "Colaborador no registrado"));
                StringBuilder sb = new StringBuilder();
                for (String[] e : filas("empleo", String.valueOf(p.get("IdCuenta")), "*", c[ID]))
                    for (String[] b : filas("beneficio", e[0], e[1]))
                        sb.append(elemento("Beneficio", textos(b[1], b[2], b[3], b[4], b[5])));
                return elemento("Estado", textos("true")) + elemento("Beneficios", sb.toString());
            }
            case "SincronizaBeneficiosApp": {
                StringBuilder sb = new StringBuilder();
                for (String[] b : filas("beneficio_app"))
                    sb.append(elemento("Beneficio", textos(b[0], b[1], b[2], b[3])));
                return elemento("Estado", textos("true")) + elemento("Beneficios", sb.toString());
            }
        }
        throw new IllegalArgumentException("Método no existe: " + metodo);
    }

    /** Chilean RUT "12345678-5": the check digit after the dash by modulo 11. */
    static boolean rutValido(String rut) {
        String[] partes = rut.toUpperCase().split("-");
        if (partes.length != 2 || !partes[0].matches("\\d{1,8}"))
            return false;
        int suma = 0, factor = 2;
        for (int i = partes[0].length() - 1; i >= 0; i--) {
            suma += (partes[0].charAt(i) - '0') * factor;
            factor = factor == 7 ? 2 : factor + 1;
        }
        int resto = 11 - suma % 11;
        String dv = resto == 11 ? "0" : resto == 10 ? "K" : Integer.toString(resto);
        return dv.equals(partes[1]);
    }
}
