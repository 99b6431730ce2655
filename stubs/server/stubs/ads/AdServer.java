/*
 * Stand-in for the app's ad server (https://ads.example/1ASIHADV/ADVRAD/..., fetched by MainMenuActivity)
 * and for the image host of the ads and the agents' logos (images.example). It is NOT the real ad server:
 * it answers the banner request with the small HTML the app parses (href="..." and img src="..."), the ad
 * chosen from stubs/data/ads.json by office id (OFC) and language (LN), an empty field there matching any;
 * every image is a placeholder PNG of one colour, drawn from its path.
 */
package stubs.ads;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubs.StubHost;

public class AdServer implements HttpHandler {
    public static final String ADS = "ads.example";
    public static final String IMAGES = "images.example";
    private static final Path DATA = Paths.get("stubs", "data", "ads.json");

    private JsonArray ads;

    /** Routes the ad host and the image host to a new instance, with ads.json read afresh. */
    public static AdServer install(StubHost host) throws IOException {
        AdServer server = new AdServer();
        server.reset();
        host.route(ADS, server);
        host.route(IMAGES, server);
        return server;
    }

    public synchronized void reset() throws IOException {
        try (Reader reader = Files.newBufferedReader(DATA, StandardCharsets.UTF_8)) {
            ads = JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
        } else if (host.equalsIgnoreCase(IMAGES) && path.matches(".*\\.(png|jpg|jpeg|gif)")) {
            send(exchange, "image/png", image(path));
        } else if (host.equalsIgnoreCase(ADS) && path.startsWith("/1ASIHADV/ADVRAD/")) {
            String office = "", language = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                if (kv[0].equals("OFC")) {
                    office = value;
                } else if (kv[0].equals("LN")) {
                    language = value;
                }
            }
            JsonObject ad = choose(office, language);
            String html = ad == null ? "<html><body></body></html>"
                    : "<html><body><a href=\"" + ad.get("Link").getAsString() + "\" target=\"_blank\"><img src=\""
                    + ad.get("Image").getAsString() + "\" width=\"320\" height=\"50\" border=\"0\"/></a></body></html>";
            send(exchange, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    /** The ad of ads.json that matches office and language most closely (an exact office first). */
    private synchronized JsonObject choose(String office, String language) {
        JsonObject best = null;
        int bestScore = -1;
        for (JsonElement e : ads) {
            JsonObject ad = e.getAsJsonObject();
            String adOffice = ad.get("OfficeId").getAsString(), adLanguage = ad.get("Language").getAsString();
            if ((adOffice.isEmpty() || adOffice.equalsIgnoreCase(office)) && (adLanguage.isEmpty() || adLanguage.equalsIgnoreCase(language))) {
                int score = (adOffice.isEmpty() ? 0 : 2) + (adLanguage.isEmpty() ? 0 : 1);
                if (score > bestScore) {
                    best = ad;
                    bestScore = score;
                }
            }
        }
        return best;
    }

    /** A PNG of one colour taken from the path: a banner for ads, a square for anything else. */
    private static byte[] image(String path) throws IOException {
        boolean banner = path.startsWith("/ads/");
        BufferedImage image = new BufferedImage(banner ? 320 : 160, banner ? 50 : 160, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        Arrays.fill(pixels, Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.55f, 0.85f));
        image.setRGB(0, 0, image.getWidth(), image.getHeight(), pixels, 0, image.getWidth());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
