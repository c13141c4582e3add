// Stand-in for the online transliteration service that the keyboard asks: a small HTTP server on
// this machine that answers /inputtools/request?ime=transliteration_en_kn&text=WORD&num=5...
// with ["SUCCESS",[["WORD",["candidate1","candidate2",...]]]], its candidates computed by ICU4J.
package inputtools;

import com.ibm.icu.text.Transliterator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringJoiner;

/**
 * Builds every answer locally from ICU4J rules, unlike the real service, which uses the ime and
 * num parameters to choose the language and the number of candidates. It reads only the text
 * parameter and ignores ime and num, so every reply is SUCCESS with at most two candidates. A
 * request without text gets candidates for an empty word.
 */
public final class TransliterationServer
{
    /** ASCII capitals stand for long and retroflex letters; the rest goes through Latin-Kannada. */
    private static final Transliterator ENGLISH_KANNADA = Transliterator.createFromRules("English-Kannada",
            "A > ā; I > ī; U > ū; T > ṭ; D > ḍ; N > ṇ; L > ḷ; :: Lower; :: Latin-Kannada;", Transliterator.FORWARD);
    private static final String SHORT_VOWELS = "aiueo";
    private static final String LONG_VOWELS = "āīūēō";

    private TransliterationServer()
    {
    }

    /** Listens on 127.0.0.1 at the port (0 picks a free one). */
    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/inputtools/request", TransliterationServer::answer);
        server.start();
        return server;
    }

    /** The word as typed, then with its last vowel long (or with a final a). */
    static Set<String> candidates(String word)
    {
        Set<String> candidates = new LinkedHashSet<>();
        candidates.add(ENGLISH_KANNADA.transliterate(word));
        int vowel = word.isEmpty() ? -1 : SHORT_VOWELS.indexOf(word.charAt(word.length() - 1));
        String longer = vowel < 0 ? word + "a" : word.substring(0, word.length() - 1) + LONG_VOWELS.charAt(vowel);
        candidates.add(ENGLISH_KANNADA.transliterate(longer));
        return candidates;
    }

    private static void answer(HttpExchange exchange) throws IOException
    {
        String word = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String parameter : query == null ? new String[0] : query.split("&"))
        {
            if (parameter.startsWith("text="))
            {
                word = URLDecoder.decode(parameter.substring(5), StandardCharsets.UTF_8);
            }
        }
        StringJoiner quoted = new StringJoiner(",");
        for (String candidate : candidates(word))
        {
            quoted.add(quote(candidate));
        }
        String json = "[\"SUCCESS\",[[" + quote(word) + ",[" + quoted + "]]]]";
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private static String quote(String text)
    {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Transliteration stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
