// Stand-in for the translate endpoint that MainActivity asks (GET /translate_a/t?...&sl=..&tl=..&text=..),
// which can't be had here. It translates the text word by word with the Arabic-English glossary
// beside it, both ways by sl and tl, leaving unknown words unchanged, and answers in the shape that
// MainActivity parses: the translation, the original text and an empty transliteration, quoted.
package translate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

public final class TranslateServer {
    private static final Map<String, String> AR_EN = new HashMap<>();
    private static final Map<String, String> EN_AR = new HashMap<>();

    /** The query of the last request, decoded. */
    public static volatile Map<String, String> lastRequest;

    /** Starts the server on 127.0.0.1 and returns its address. */
    public static String start() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/translate/glossary.txt"))) {
            String[] pair = line.split("\t");
            AR_EN.put(pair[0], pair[1]);
            EN_AR.putIfAbsent(pair[1].toLowerCase(Locale.ROOT), pair[0]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/translate_a/t", TranslateServer::answer);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String part : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] pair = part.split("=", 2);
            query.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        lastRequest = query;
        String direction = query.get("sl") + "-" + query.get("tl");
        Map<String, String> glossary = direction.equals("ar-en") ? AR_EN : direction.equals("en-ar") ? EN_AR : Map.of();
        String text = query.getOrDefault("text", "");
        StringJoiner translation = new StringJoiner(" ");
        for (String word : text.trim().split("\\s+")) {
            translation.add(glossary.getOrDefault(word.toLowerCase(Locale.ROOT), word));
        }
        byte[] body = ("[[[\"" + translation + "\",\"" + text + "\",\"\"]]]").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
