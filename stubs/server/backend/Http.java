// Part of the backend replacement in stubs/server (the app's real server can't be had): reading a request's
// parameters from its query, its form body or its multipart body.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Http {
    /** One request: its endpoint (the last path segment), its text parameters and its uploaded files. */
    static final class Request {
        final String endpoint;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Request(String endpoint) {
            this.endpoint = endpoint;
        }

        /** The last value given for the name, or null. */
        String get(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
        }

        boolean has(String name) {
            String value = get(name);
            return value != null && !value.trim().isEmpty();
        }

        /** Whether any value given for the name is "true" or "1". */
        boolean anyTrue(String name) {
            List<String> values = params.getOrDefault(name, List.of());
            return values.contains("true") || values.contains("1");
        }

        int getInt(String name, int fallback) {
            try {
                return has(name) ? Integer.parseInt(get(name).trim()) : fallback;
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The comma-separated values of the name, empty ones left out. */
        List<String> list(String name) {
            List<String> out = new ArrayList<>();
            if (has(name)) {
                for (String part : get(name).split(",")) if (!part.trim().isEmpty()) out.add(part.trim());
            }
            return out;
        }
    }

    private Http() {
    }

    static Request read(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Request request = new Request(path.substring(path.lastIndexOf('/') + 1));
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params, false);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8), request.params, true);
        }
        return request;
    }

    /**
     * In a query a '+' stays a plus, as the app sends "60 + " unescaped; in a form body it is a space,
     * as form encoding writes it.
     */
    private static void parseQuery(String query, Map<String, List<String>> params, boolean form) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq), form);
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1), form);
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static String decode(String text, boolean form) {
        return URLDecoder.decode(form ? text : text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart >= body.length) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null) {
                    request.files.put(name, content);
                } else {
                    String charset = headers.toLowerCase().contains("charset=utf-8") ? "UTF-8" : "ISO-8859-1";
                    request.params.computeIfAbsent(name, k -> new ArrayList<>())
                            .add(new String(content, java.nio.charset.Charset.forName(charset)));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) key = ";" + name + "=\"";
        at = headers.indexOf(key);
        if (at < 0) return null;
        int from = at + key.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
