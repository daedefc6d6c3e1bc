/* Stand-in for the app's REST backend: one request to it, as its handlers see it (see Backend). */
package backend;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
    public final String token;
    public final JsonObject user;
    public byte[] body;
    public String contentType;
    private final Map<String, List<String>> query = new LinkedHashMap<>();

    Request(Backend b, String token, String rawQuery, byte[] body, String contentType) throws UnsupportedEncodingException {
        this.token = token;
        this.user = b.user(token);
        this.body = body;
        this.contentType = contentType;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                if (name.isEmpty()) continue;
                List<String> values = query.get(name);
                if (values == null) query.put(name, values = new ArrayList<>());
                values.add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    /** Plain percent-decoding: '+' stays '+'. */
    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }

    public String param(String name) {
        List<String> v = query.get(name);
        return v == null ? null : v.get(0);
    }

    public List<String> params(String name) {
        List<String> v = query.get(name);
        return v == null ? Collections.<String>emptyList() : v;
    }

    public Map<String, String> prefixed(String prefix) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : query.entrySet()) {
            String k = e.getKey();
            if (k.startsWith(prefix) && k.endsWith("]") && k.length() > prefix.length())
                out.put(k.substring(prefix.length(), k.length() - 1), e.getValue().get(0));
        }
        return out;
    }
}
