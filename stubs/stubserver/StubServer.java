// Stand-in for the image upload service, the image generation service and the file host their links
// point to: a local HTTP server keeping uploaded and generated PNGs in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class StubServer {
    public enum Mode { OK, ERROR_STATUS, EMPTY_FILES, NO_ANSWER }

    public volatile Mode mode = Mode.OK;
    public volatile String lastDreamBody;

    private final Map<String, byte[]> store = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();
    private final Gson gson = new Gson();
    private HttpServer server;
    private ExecutorService executor;

    public static StubServer start() {
        StubServer s = new StubServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        s.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/upload", s::upload);
        s.server.createContext("/dream", s::dream);
        s.server.createContext("/files/", s::file);
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(s.server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void upload(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (mode == Mode.NO_ANSWER) {
            ex.close();
            return;
        }
        if (mode == Mode.ERROR_STATUS) {
            send(ex, 500, "{\"error\":\"stub failure\"}");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("files", new JsonArray());
        byte[] png = mode == Mode.OK ? filePart(body, ex.getRequestHeaders().getFirst("Content-Type")) : null;
        if (png != null) {
            JsonObject file = new JsonObject();
            file.addProperty("fileUrl", baseUrl() + "files/" + put(png));
            answer.getAsJsonArray("files").add(file);
        }
        send(ex, 200, answer.toString());
    }

    // Returns the bytes of the multipart part named "file", or null.
    private static byte[] filePart(byte[] body, String contentType) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.substring(0, end).contains("name=\"file\"")) continue;
            String data = part.substring(end + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            return data.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private void dream(HttpExchange ex) throws IOException {
        String json = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        lastDreamBody = json;
        JsonObject req = gson.fromJson(json, JsonObject.class);
        String prefix = baseUrl() + "files/";
        String url = req.has("init_image") ? req.get("init_image").getAsString() : "";
        byte[] init = url.startsWith(prefix) ? store.get(url.substring(prefix.length())) : null;
        BufferedImage src = init == null ? null : ImageIO.read(new ByteArrayInputStream(init));
        if (src == null) {
            send(ex, 400, "{\"status\":\"error\",\"message\":\"init_image is not a stored image\"}");
            return;
        }
        int w = req.has("width") ? req.get("width").getAsInt() : 512;
        int h = req.has("height") ? req.get("height").getAsInt() : 512;
        // Unlike a real image generation service, nothing here is generated from the prompt. Each
        // output pixel takes the nearest init_image pixel and computes its luminance with the
        // 299/587/114 weights. The red, green and blue channels of the prompt string's hashCode
        // then scale that luminance, so the same prompt and image always give the same pixels. For
        // example, a mid-grey source pixel with lum 128 and a tint red byte of 200 gives red
        // 200*128/255 = 100.
        int tint = (req.has("prompt") ? req.get("prompt").getAsString() : "").hashCode();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = src.getRGB(x * src.getWidth() / w, y * src.getHeight() / h);
                int lum = (((p >> 16) & 255) * 299 + ((p >> 8) & 255) * 587 + (p & 255) * 114) / 1000;
                int r = ((tint >> 16) & 255) * lum / 255, g = ((tint >> 8) & 255) * lum / 255, bl = (tint & 255) * lum / 255;
                out.setRGB(x, y, (r << 16) | (g << 8) | bl);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        String name = put(bytes.toByteArray());
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("id", name);
        answer.add("output", gson.toJsonTree(List.of(prefix + name)));
        answer.addProperty("eta", 0.0);
        send(ex, 200, answer.toString());
    }

    private void file(HttpExchange ex) throws IOException {
        byte[] data = store.get(ex.getRequestURI().getPath().substring("/files/".length()));
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private String put(byte[] data) {
        String name = counter.incrementAndGet() + ".png";
        store.put(name, data);
        return name;
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
