// Stand-in for the app's generator server (not the real one): a small HTTP server on 127.0.0.1.
// POST /align stores an uploaded face under a fresh id, POST /submit blends two stored faces into a
// child picture (tinted by genderVal, lightened or greyed by ageVal) served from GET /generated/.
package com.nt.futurebaby.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class BackendServer {

    private static final int SIZE = 256;
    private static final String FAIL = "{\"status\":\"fail\",\"result\":\"\"}";

    private final HttpServer server;
    private final Map<String, BufferedImage> faces = new ConcurrentHashMap<>();
    private final Map<String, byte[]> generated = new ConcurrentHashMap<>();
    private static final AtomicInteger counter = new AtomicInteger();   // a restarted server reuses no id

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/align", ex -> answer(ex, 200, "application/json", json(align(ex))));
        server.createContext("/submit", ex -> answer(ex, 200, "application/json", json(submit(ex))));
        server.createContext("/generated/", ex -> {
            byte[] png = generated.get(ex.getRequestURI().getPath().substring("/generated/".length()));
            if (png == null) answer(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else answer(ex, 200, "image/png", png);
        });
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in on " + backend.baseUrl());
    }

    /** Returns the new face id, or null when the body carries no image in part file1. */
    private String align(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return null;
        byte[] file = multipartPart(body, type.substring(b + 9).replace("\"", ""), "file1");
        BufferedImage image;
        try {
            image = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
        } catch (IOException e) {
            image = null;   // a broken image file counts as no image
        }
        if (image == null) return null;
        String id = "face" + counter.incrementAndGet();
        faces.put(id, image);
        return id;
    }

    /** Returns the URL of the composed child, or null when a parent id is unknown. */
    private String submit(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        BufferedImage father = faces.get(String.valueOf(form.get("father_id")));
        BufferedImage mother = faces.get(String.valueOf(form.get("mother_id")));
        if (father == null || mother == null) return null;
        BufferedImage child = compose(resize(father), resize(mother),
                number(form.get("genderVal")) / 100f, number(form.get("ageVal")));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(child, "png", png);
        String name = "child" + counter.incrementAndGet() + ".png";
        generated.put(name, png.toByteArray());
        return baseUrl() + "/generated/" + name;
    }

    /**
     * Averages the two faces pixel by pixel, tints towards pink (gender -1) or blue (gender 1), then
     * lightens for a baby (age below 0, full at -125) or greys and darkens for the old (full at 100).
     */
    private static BufferedImage compose(BufferedImage f, BufferedImage m, float gender, int age) {
        float tint = 0.35f * Math.min(1f, Math.abs(gender));
        int[] target = gender < 0 ? new int[]{255, 120, 190} : new int[]{70, 130, 255};
        float baby = age < 0 ? Math.min(1f, -age / 125f) : 0f;
        float old = age > 0 ? Math.min(1f, age / 100f) : 0f;
        BufferedImage out = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                int a = f.getRGB(x, y), b = m.getRGB(x, y);
                float[] c = new float[3];
                for (int i = 0; i < 3; i++) {
                    int shift = 16 - 8 * i;
                    c[i] = (((a >> shift) & 0xff) + ((b >> shift) & 0xff)) / 2f;
                    c[i] += (target[i] - c[i]) * tint;
                    c[i] += (255 - c[i]) * 0.4f * baby;
                }
                float grey = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
                int rgb = 0;
                for (int i = 0; i < 3; i++) {
                    float v = (c[i] + (grey - c[i]) * 0.8f * old) * (1 - 0.2f * old);
                    rgb = (rgb << 8) | Math.max(0, Math.min(255, Math.round(v)));
                }
                out.setRGB(x, y, rgb);
            }
        }
        return out;
    }

    private static BufferedImage resize(BufferedImage image) {
        BufferedImage out = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, SIZE, SIZE, null);
        g.dispose();
        return out;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The body of the named part of a multipart/form-data body, or null when it has none. */
    private static byte[] multipartPart(byte[] body, String boundary, String name) {
        // ISO-8859-1 maps each byte to one char and back, so binary parts survive the split.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            if (!headers.contains(" name=\"" + name + "\"")) continue;
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static byte[] json(String result) {
        String text = result == null ? FAIL : "{\"status\":\"success\",\"result\":\"" + result + "\"}";
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
