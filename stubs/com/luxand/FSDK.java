/*
 * Plain stand-in for the Luxand FaceSDK (a native face-recognition library that no registry serves),
 * with only the members the app calls. Its licence check stays in force: ActivateLibrary refuses
 * every key, and while the library is not activated every tracker and image call answers
 * FSDKE_NOT_ACTIVATED. Only a test's own call to ActivarParaPruebas marks it activated.
 * Behind it: a face in a grey frame is the box around its pixels brighter than mid-grey; the tracker
 * keeps a face's ID while it stays in view, and recognises it as a named face when their mean
 * brightness differs by 10 or less.
 */
package com.luxand;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FSDK {
    public static final int FSDKE_OK = 0;
    public static final int FSDKE_FAILED = -1;
    public static final int FSDKE_NOT_ACTIVATED = -2;
    public static final int FSDKE_INVALID_ARGUMENT = -4;

    static final int UMBRAL_ROSTRO = 128;
    static final float DIFERENCIA_MAXIMA = 10;

    private static boolean activada = false;

    public static class HTracker {
        Map<String, Float> nombres = new LinkedHashMap<>();
        Map<Long, String> nombresId = new HashMap<>();
        Map<String, String> parametros = new HashMap<>();
        long ultimoId = 0;
        long idActual = 0;
        float mediaActual;
        int x1, y1, x2, y2;
        boolean creado;
    }

    public static class HImage {
        byte[] pixeles;
        int ancho, alto;
    }

    public static class TFacePosition {
        public int xc, yc, w;
        public double angle;
    }

    public static class FSDK_IMAGEMODE {
        public static final FSDK_IMAGEMODE FSDK_IMAGE_GRAYSCALE_8BIT = new FSDK_IMAGEMODE();
    }

    /** For tests only: marks the library as activated, or not. */
    public static void ActivarParaPruebas(boolean activar) {
        activada = activar;
    }

    public static int ActivateLibrary(String licenseKey) {
        return FSDKE_FAILED;
    }

    public static int Initialize() {
        return activada ? FSDKE_OK : FSDKE_NOT_ACTIVATED;
    }

    public static int CreateTracker(HTracker tracker) {
        if (!activada) return FSDKE_NOT_ACTIVATED;
        tracker.creado = true;
        return ClearTracker(tracker);
    }

    public static int ClearTracker(HTracker tracker) {
        if (!activada) return FSDKE_NOT_ACTIVATED;
        tracker.nombres.clear();
        tracker.nombresId.clear();
        tracker.idActual = 0;
        return FSDKE_OK;
    }

    /** Reads "name=value;" pairs; errpos gets the 1-based position of the first pair without a value. */
    public static int SetTrackerMultipleParameters(HTracker tracker, String parameters, int[] errpos) {
        if (!activada) return FSDKE_NOT_ACTIVATED;
        int pos = 0;
        for (String par : parameters.split(";")) {
            int igual = par.indexOf('=');
            if (igual <= 0) {
                if (!par.trim().isEmpty()) {
                    errpos[0] = pos + 1;
                    return FSDKE_INVALID_ARGUMENT;
                }
            } else {
                tracker.parametros.put(par.substring(0, igual).trim(), par.substring(igual + 1).trim());
            }
            pos += par.length() + 1;
        }
        return FSDKE_OK;
    }

    public static int GetTrackerMemoryBufferSize(HTracker tracker, long[] size) {
        if (!activada) return FSDKE_NOT_ACTIVATED;
        size[0] = memoria(tracker).length;
        return FSDKE_OK;
    }

    public static int SaveTrackerMemoryToBuffer(HTracker tracker, byte[] buffer) {
        if (!activada) return FSDKE_NOT_ACTIVATED;
        byte[] m = memoria(tracker);
        if (buffer.length < m.length) return FSDKE_INVALID_ARGUMENT;
        System.arraycopy(m, 0, buffer, 0, m.length);
        return FSDKE_OK;
    }

    public static int LoadTrackerMemoryFromBuffer(HTracker tracker, byte[] buffer) {
        if (!activada) return FSDKE_NOT_ACTIVATED;
        Map<String, Float> nombres = new LinkedHashMap<>();
        for (String linea : new String(buffer, StandardCharsets.UTF_8).split("\n")) {
            if (linea.isEmpty()) continue;
            String[] campos = linea.split("\t");
            try {
                nombres.put(campos[0], Float.parseFloat(campos[1]));
            } catch (RuntimeException e) {
                return FSDKE_FAILED;
            }
        }
        if (nombres.isEmpty()) return FSDKE_FAILED;
        tracker.creado = true;
        ClearTracker(tracker);
        tracker.nombres.putAll(nombres);
        return FSDKE_OK;
    }

    public static int LoadTrackerMemoryFromFile(HTracker tracker, String fileName) {
        if (!activada) return FSDKE_NOT_ACTIVATED;
        try {
            return LoadTrackerMemoryFromBuffer(tracker, Files.readAllBytes(new File(fileName).toPath()));
        } catch (IOException e) {
            return FSDKE_FAILED;
        }
    }

    public static int LoadImageFromBuffer(HImage image, byte[] buffer, int width, int height, int scanLine, FSDK_IMAGEMODE mode) {
        if (!activada) return FSDKE_NOT_ACTIVATED;
        image.pixeles = new byte[width * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(buffer, y * scanLine, image.pixeles, y * width, width);
        }
        image.ancho = width;
        image.alto = height;
        return FSDKE_OK;
    }

    public static int FreeImage(HImage image) {
        image.pixeles = null;
        return FSDKE_OK;
    }

    /** Finds the face in the frame; it keeps the ID it had in the frame before, or gets a new one. */
    public static int FeedFrame(HTracker tracker, long cameraIdx, HImage image, long[] faceCount, long[] ids) {
        if (!activada) return FSDKE_NOT_ACTIVATED;
        if (!tracker.creado || image.pixeles == null) return FSDKE_INVALID_ARGUMENT;
        int x1 = image.ancho, y1 = image.alto, x2 = -1, y2 = -1;
        for (int y = 0; y < image.alto; y++) {
            for (int x = 0; x < image.ancho; x++) {
                if ((image.pixeles[y * image.ancho + x] & 0xff) > UMBRAL_ROSTRO) {
                    x1 = Math.min(x1, x);
                    y1 = Math.min(y1, y);
                    x2 = Math.max(x2, x);
                    y2 = Math.max(y2, y);
                }
            }
        }
        if (x2 < 0) {
            tracker.idActual = 0;
            faceCount[0] = 0;
            return FSDKE_OK;
        }
        long suma = 0;
        for (int y = y1; y <= y2; y++) {
            for (int x = x1; x <= x2; x++) {
                suma += image.pixeles[y * image.ancho + x] & 0xff;
            }
        }
        if (tracker.idActual == 0) tracker.idActual = ++tracker.ultimoId;
        tracker.mediaActual = (float) suma / ((x2 - x1 + 1) * (y2 - y1 + 1));
        tracker.x1 = x1;
        tracker.y1 = y1;
        tracker.x2 = x2;
        tracker.y2 = y2;
        faceCount[0] = 1;
        ids[0] = tracker.idActual;
        return FSDKE_OK;
    }

    public static int GetTrackerFacePosition(HTracker tracker, long cameraIdx, long id, TFacePosition facePosition) {
        if (!activada) return FSDKE_NOT_ACTIVATED;
        if (id != tracker.idActual || id == 0) return FSDKE_INVALID_ARGUMENT;
        facePosition.xc = (tracker.x1 + tracker.x2 + 1) / 2;
        facePosition.yc = (tracker.y1 + tracker.y2 + 1) / 2;
        facePosition.w = Math.max(tracker.x2 - tracker.x1, tracker.y2 - tracker.y1) + 1;
        facePosition.angle = 0;
        return FSDKE_OK;
    }

    /** Names the face in view; its mean brightness is kept with the name in the tracker memory. */
    public static int SetName(HTracker tracker, long id, String name) {
        if (!activada) return FSDKE_NOT_ACTIVATED;
        if (id != tracker.idActual || id == 0) return FSDKE_INVALID_ARGUMENT;
        tracker.nombresId.put(id, name);
        tracker.nombres.put(name, tracker.mediaActual);
        return FSDKE_OK;
    }

    public static int GetAllNames(HTracker tracker, long id, String[] names, long maxSizeInBytes) {
        if (!activada) return FSDKE_NOT_ACTIVATED;
        String nombre = tracker.nombresId.get(id);
        if (nombre == null) nombre = id == tracker.idActual ? masParecido(tracker) : "";
        names[0] = nombre == null ? "" : nombre;
        return names[0].length() > maxSizeInBytes ? FSDKE_INVALID_ARGUMENT : FSDKE_OK;
    }

    /** How much the face in view looks like the named face it is recognised as, from 0 to 1. */
    public static int GetTrackerSimilarity(HTracker tracker, long id, float[] similarity) {
        if (!activada) return FSDKE_NOT_ACTIVATED;
        String nombre = id == tracker.idActual ? masParecido(tracker) : null;
        similarity[0] = nombre == null ? 0 : 1 - Math.abs(tracker.nombres.get(nombre) - tracker.mediaActual) / 255;
        return FSDKE_OK;
    }

    private static String masParecido(HTracker tracker) {
        String mejor = null;
        float menor = DIFERENCIA_MAXIMA;
        for (Map.Entry<String, Float> e : tracker.nombres.entrySet()) {
            float dif = Math.abs(e.getValue() - tracker.mediaActual);
            if (dif <= menor) {
                menor = dif;
                mejor = e.getKey();
            }
        }
        return mejor;
    }

    private static byte[] memoria(HTracker tracker) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Float> e : tracker.nombres.entrySet()) {
            sb.append(e.getKey()).append('\t').append(e.getValue()).append('\n');
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
