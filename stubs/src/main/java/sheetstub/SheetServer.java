// Stand-in for Google's shut-down Spreadsheets (Sheets API v3 / gdata feeds) service and
// its token endpoint: a small local HTTP server speaking the part of the
// feed protocol that the gdata Java client (SpreadsheetService) uses.
package sheetstub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves, on 127.0.0.1:
 * <pre>
 * POST /token                                        -> {"access_token":..,"token_type":"Bearer","expires_in":3600}
 * GET  /feeds/spreadsheets/private/full[?title=..[&amp;title-exact=true]]
 * GET  /feeds/worksheets/KEY/private/full
 * GET  /feeds/list/KEY/WS/private/full[?sq=..]       POST there inserts a row
 * GET|PUT|DELETE /feeds/list/KEY/WS/private/full/ROW[/VERSION]
 * GET  /feeds/cells/KEY/WS/private/full
 * POST /media                                        -> 201, Location: the link of the kept file
 * GET  /media/googleusercontent.com/N/NAME           -> the file
 * POST /feeds/default/private/full                   a workbook (.xlsx; header "Slug": its title) -> the entry
 *                                                    of the new book made of its first sheet, gd:resourceId
 *                                                    "spreadsheet:KEY" (the document service's upload)
 * </pre>
 * WS is a worksheet's id, number or title. Feeds need "Authorization: Bearer T" with a token T
 * issued by this server.
 */
public final class SheetServer {

    static final String ATOM = "http://www.w3.org/2005/Atom";
    static final String GS = "http://schemas.google.com/spreadsheets/2006";
    static final String GSX = "http://schemas.google.com/spreadsheets/2006/extended";
    static final String NAMESPACES = " xmlns=\"" + ATOM + "\""
            + " xmlns:openSearch=\"http://a9.com/-/spec/opensearch/1.1/\""
            + " xmlns:gs=\"" + GS + "\" xmlns:gsx=\"" + GSX + "\""
            + " xmlns:gd=\"http://schemas.google.com/g/2005\"";
    static final String FEED_TYPE = "application/atom+xml";

    private final SheetData data;
    private final HttpServer http;
    private final String origin;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    private SheetServer(SheetData data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.createContext("/media", this::media);
        origin = "http://127.0.0.1:" + http.getAddress().getPort();
        http.start();
    }

    /** Loads every *.tsv file of dataDir and serves it on a free port. */
    public static SheetServer start(File dataDir) throws IOException {
        return start(dataDir, 0);
    }

    /** Same on a given port (0: any free one). */
    public static SheetServer start(File dataDir, int port) throws IOException {
        return new SheetServer(SheetData.load(dataDir), port);
    }

    /** e.g. "http://127.0.0.1:41234". */
    public String origin() {
        return origin;
    }

    /** The rows of a worksheet (by id, number or title) as gsx name to value, for tests to read. */
    public java.util.List<Map<String, String>> rows(String key, String worksheet) {
        java.util.List<Map<String, String>> out = new java.util.ArrayList<>();
        synchronized (this) {
            SheetData.Sheet sheet = data.sheet(key, worksheet);
            for (SheetData.Row r : sheet.rows) {
                Map<String, String> row = new java.util.LinkedHashMap<>();
                for (int i = 0; i < sheet.names.size(); i++) {
                    row.put(sheet.names.get(i), r.values[i]);
                }
                out.add(row);
            }
        }
        return out;
    }

    /** A fresh token the feeds accept (the same as POST /token gives). */
    String issueToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        String t = "stub." + HexFormat.of().formatHex(b);
        tokens.add(t);
        return t;
    }

    public void stop() {
        http.stop(0);
    }

    /** Usage: SheetServer [dataDir (default stubs/data)] [port (default: any free)]. */
    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        System.out.println(start(dir, port).origin());
    }

    // ---------------------------------------------------------------- dispatch

    private static final class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Reply(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Reply r) {
            if (r.code == 401) {
                // gdata's AuthenticationException fails without this header
                ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"sheetstub\"");
            }
            send(ex, r.code, "text/plain; charset=UTF-8", r.getMessage());
        } catch (IllegalArgumentException e) {
            send(ex, 400, "text/plain; charset=UTF-8", String.valueOf(e.getMessage()));
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=UTF-8", e.toString());
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getRawPath();
        byte[] body = ex.getRequestBody().readAllBytes();

        if (path.equals("/token") && method.equals("POST")) {
            send(ex, 200, "application/json; charset=UTF-8", "{\"access_token\":\"" + issueToken()
                    + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
            return;
        }
        if (!path.startsWith("/feeds/")) {
            throw new Reply(404, "not found: " + path);
        }
        if (!authorized(ex.getRequestHeaders())) {
            throw new Reply(401, "Unauthorized: no valid token");
        }
        String[] p = path.substring("/feeds/".length()).split("/");
        for (int i = 0; i < p.length; i++) {
            p[i] = URLDecoder.decode(p[i], StandardCharsets.UTF_8);
        }
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String kind = p[0];

        if (kind.equals("spreadsheets") && p.length == 3 && method.equals("GET")) {
            sendAtom(ex, 200, spreadsheetsFeed(query));
        } else if (kind.equals("worksheets") && p.length == 4 && method.equals("GET")) {
            SheetData.Book b = data.books.get(p[1]);
            if (b == null) {
                throw new Reply(404, "no spreadsheet with key " + p[1]);
            }
            sendAtom(ex, 200, worksheetsFeed(b));
        } else if (kind.equals("list") && p.length >= 5 && p.length <= 7) {
            SheetData.Sheet s = sheet(p);
            if (p.length == 5 && method.equals("GET")) {
                sendAtom(ex, 200, listFeed(s, query.get("sq")));
            } else if (p.length == 5 && method.equals("POST")) {
                String[] values = new String[s.names.size()];
                setValues(s, values, body);
                sendEntry(ex, 201, s, s.addRow(values));
            } else {
                SheetData.Row r = s.row(p[5]);
                if (r == null) {
                    throw new Reply(404, "no row " + p[5] + " in worksheet " + s.title);
                }
                switch (method) {
                    case "GET" -> sendEntry(ex, 200, s, r);
                    case "PUT" -> {
                        setValues(s, r.values, body);
                        s.touch(r);
                        sendEntry(ex, 200, s, r);
                    }
                    case "DELETE" -> {
                        s.rows.remove(r);
                        s.touch(null);
                        send(ex, 200, null, "");
                    }
                    default -> throw new Reply(405, "method " + method + " not allowed");
                }
            }
        } else if (kind.equals("cells") && p.length == 5 && method.equals("GET")) {
            sendAtom(ex, 200, cellFeed(sheet(p)));
        } else if (kind.equals("default") && p.length == 3 && method.equals("POST")) {
            sendAtom(ex, 201, documentEntry(body, ex.getRequestHeaders().getFirst("Slug")));
        } else {
            throw new Reply(404, "not served: " + method + " " + path);
        }
    }

    /** The document service's upload: the workbook becomes a new book; its entry, as that feed gives it. */
    private String documentEntry(byte[] body, String slug) throws Exception {
        String title = slug == null ? "Untitled" : URLDecoder.decode(slug, StandardCharsets.UTF_8);
        SheetData.Book b = Workbook.addBook(data, title, body);
        String self = origin + "/feeds/default/private/full/" + seg("spreadsheet:" + b.key);
        StringBuilder sb = new StringBuilder("<entry").append(NAMESPACES).append(">\n");
        sb.append("<id>").append(esc(self)).append("</id>\n")
                .append("<updated>").append(time(b.updated)).append("</updated>\n")
                .append("<category scheme=\"http://schemas.google.com/g/2005#kind\" term=\"http://schemas.google.com/docs/2007#spreadsheet\"/>\n")
                .append("<title>").append(esc(b.title)).append("</title>\n")
                .append("<gd:resourceId>spreadsheet:").append(esc(b.key)).append("</gd:resourceId>\n");
        link(sb, GS + "#worksheetsfeed", worksheetsUrl(b));
        link(sb, "self", self);
        return sb.append("</entry>\n").toString();
    }

    private boolean authorized(Headers h) {
        String a = h.getFirst("Authorization");
        if (a == null) {
            return false;
        }
        a = a.trim();
        if (!a.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return false;
        }
        return tokens.contains(a.substring(7).trim());
    }

    private SheetData.Sheet sheet(String[] p) {
        SheetData.Sheet s = data.sheet(p[1], p[2]);
        if (s == null) {
            throw new Reply(404, "no worksheet " + p[2] + " in spreadsheet " + p[1]);
        }
        return s;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                String k = eq < 0 ? part : part.substring(0, eq);
                String v = eq < 0 ? "" : part.substring(eq + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** Copies the gsx: elements of a posted Atom entry into a row's values. */
    private static void setValues(SheetData.Sheet s, String[] values, byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element entry = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        NodeList cols = entry.getElementsByTagNameNS(GSX, "*");
        for (int i = 0; i < cols.getLength(); i++) {
            Element e = (Element) cols.item(i);
            int c = s.column(e.getLocalName());
            if (c >= 0) {
                values[c] = e.getTextContent();
            }
        }
    }

    private void send(HttpExchange ex, int code, String type, String text) throws IOException {
        // a HEAD request (the app's time check reads only the Date header) gets no body
        byte[] b = "HEAD".equals(ex.getRequestMethod()) ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.getResponseHeaders().set("GData-Version", "3.0");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        }
    }

    private void sendAtom(HttpExchange ex, int code, String xml) throws IOException {
        send(ex, code, FEED_TYPE + "; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml);
    }

    private void sendEntry(HttpExchange ex, int code, SheetData.Sheet s, SheetData.Row r) throws IOException {
        StringBuilder sb = new StringBuilder();
        listEntry(sb, s, r, true);
        ex.getResponseHeaders().set("ETag", r.etag());
        ex.getResponseHeaders().set("Location", listUrl(s) + "/" + r.id);
        sendAtom(ex, code, sb.toString());
    }

    // ---------------------------------------------------------------- media

    private record Media(String type, byte[] bytes) {
    }

    /** Uploaded files by the path of their link. */
    private final Map<String, Media> media = new ConcurrentHashMap<>();

    /**
     * The media store that picture uploads go to, as Google's did: POST /media with the file as
     * the body (Content-Type its type, Slug its name, a token as for the feeds) keeps the file and
     * answers 201 with its link (Location and body). The link is on a googleusercontent.com path,
     * as the media service's links were, which the app shows as a picture; GET on it serves the
     * file to anyone, as the service did.
     */
    private synchronized void media(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Media m = media.get(path);
            if (ex.getRequestMethod().equalsIgnoreCase("POST") && path.equals("/media")) {
                if (!authorized(ex.getRequestHeaders())) {
                    send(ex, 401, "text/plain; charset=UTF-8", "Unauthorized: no valid token");
                    return;
                }
                String slug = ex.getRequestHeaders().getFirst("Slug");
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String link = "/media/googleusercontent.com/" + (media.size() + 1) + "/"
                        + URLEncoder.encode(slug == null || slug.isEmpty() ? "file" : slug, StandardCharsets.UTF_8);
                media.put(link, new Media(type == null ? "application/octet-stream" : type, body));
                ex.getResponseHeaders().set("Location", origin + link);
                send(ex, 201, "text/plain; charset=UTF-8", origin + link);
            } else if (ex.getRequestMethod().equalsIgnoreCase("GET") && m != null) {
                ex.getResponseHeaders().set("Content-Type", m.type());
                ex.sendResponseHeaders(200, m.bytes().length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(m.bytes());
                }
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "not found: " + path);
            }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- Atom

    private String listUrl(SheetData.Sheet s) {
        return origin + "/feeds/list/" + seg(s.book.key) + "/" + seg(s.id) + "/private/full";
    }

    private String cellUrl(SheetData.Sheet s) {
        return origin + "/feeds/cells/" + seg(s.book.key) + "/" + seg(s.id) + "/private/full";
    }

    private String worksheetsUrl(SheetData.Book b) {
        return origin + "/feeds/worksheets/" + seg(b.key) + "/private/full";
    }

    private static String seg(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                default -> sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static void link(StringBuilder sb, String rel, String href) {
        sb.append("<link rel=\"").append(esc(rel)).append("\" type=\"").append(FEED_TYPE)
                .append("\" href=\"").append(esc(href)).append("\"/>\n");
    }

    private static void head(StringBuilder sb, String id, long updated, String kind, String title) {
        sb.append("<id>").append(esc(id)).append("</id>\n")
                .append("<updated>").append(time(updated)).append("</updated>\n")
                .append("<category scheme=\"").append(GS).append("\" term=\"").append(GS).append('#')
                .append(kind).append("\"/>\n")
                .append("<title type=\"text\">").append(esc(title)).append("</title>\n");
    }

    private static void feedStart(StringBuilder sb, String url, long updated, String kind, String title,
                                  int total, boolean canPost) {
        sb.append("<feed").append(NAMESPACES).append(" gd:etag=\"W/&quot;").append(updated).append("&quot;\">\n");
        head(sb, url, updated, kind, title);
        link(sb, "http://schemas.google.com/g/2005#feed", url);
        if (canPost) {
            link(sb, "http://schemas.google.com/g/2005#post", url);
        }
        link(sb, "self", url);
        sb.append("<openSearch:totalResults>").append(total).append("</openSearch:totalResults>\n")
                .append("<openSearch:startIndex>1</openSearch:startIndex>\n");
    }

    private String spreadsheetsFeed(Map<String, String> q) {
        String title = q.get("title");
        boolean exact = "true".equalsIgnoreCase(q.get("title-exact"));
        StringBuilder entries = new StringBuilder();
        int n = 0;
        long updated = 0;
        for (SheetData.Book b : data.books.values()) {
            if (title != null && !(exact ? b.title.equalsIgnoreCase(title)
                    : b.title.toLowerCase(Locale.ROOT).contains(title.toLowerCase(Locale.ROOT)))) {
                continue;
            }
            n++;
            updated = Math.max(updated, b.updated);
            String self = origin + "/feeds/spreadsheets/private/full/" + seg(b.key);
            entries.append("<entry>\n");
            head(entries, self, b.updated, "spreadsheet", b.title);
            entries.append("<content type=\"application/atom+xml;type=feed\" src=\"")
                    .append(esc(worksheetsUrl(b))).append("\"/>\n");
            link(entries, GS + "#worksheetsfeed", worksheetsUrl(b));
            link(entries, "self", self);
            entries.append("</entry>\n");
        }
        StringBuilder sb = new StringBuilder();
        feedStart(sb, origin + "/feeds/spreadsheets/private/full", updated, "spreadsheet",
                "Available Spreadsheets", n, false);
        return sb.append(entries).append("</feed>\n").toString();
    }

    private String worksheetsFeed(SheetData.Book b) {
        StringBuilder sb = new StringBuilder();
        feedStart(sb, worksheetsUrl(b), b.updated, "worksheet", b.title, b.sheets.size(), false);
        for (SheetData.Sheet s : b.sheets) {
            sb.append("<entry>\n");
            head(sb, worksheetsUrl(b) + "/" + seg(s.id), s.updated, "worksheet", s.title);
            sb.append("<content type=\"application/atom+xml;type=feed\" src=\"").append(esc(listUrl(s))).append("\"/>\n");
            link(sb, GS + "#listfeed", listUrl(s));
            link(sb, GS + "#cellsfeed", cellUrl(s));
            link(sb, "self", worksheetsUrl(b) + "/" + seg(s.id));
            sb.append("<gs:rowCount>").append(s.rows.size() + 1).append("</gs:rowCount>\n")
                    .append("<gs:colCount>").append(s.names.size()).append("</gs:colCount>\n")
                    .append("</entry>\n");
        }
        return sb.append("</feed>\n").toString();
    }

    private String listFeed(SheetData.Sheet s, String sq) {
        SheetQuery q = sq == null || sq.isBlank() ? null : SheetQuery.parse(sq, s);
        StringBuilder entries = new StringBuilder();
        int n = 0;
        for (SheetData.Row r : s.rows) {
            if (q == null || q.matches(r)) {
                listEntry(entries, s, r, false);
                n++;
            }
        }
        StringBuilder sb = new StringBuilder();
        feedStart(sb, listUrl(s), s.updated, "list", s.title, n, true);
        return sb.append(entries).append("</feed>\n").toString();
    }

    private void listEntry(StringBuilder sb, SheetData.Sheet s, SheetData.Row r, boolean root) {
        String self = listUrl(s) + "/" + r.id;
        sb.append("<entry").append(root ? NAMESPACES : "").append(" gd:etag=\"").append(esc(r.etag())).append("\">\n");
        head(sb, self, r.updated, "list", r.values.length > 0 ? r.values[0] : "");
        StringBuilder content = new StringBuilder();
        for (int c = 1; c < r.values.length; c++) {
            if (!r.values[c].isEmpty()) {
                content.append(content.length() > 0 ? ", " : "").append(s.names.get(c)).append(": ").append(r.values[c]);
            }
        }
        sb.append("<content type=\"text\">").append(esc(content.toString())).append("</content>\n");
        link(sb, "self", self);
        link(sb, "edit", self + "/" + r.version);
        for (int c = 0; c < r.values.length; c++) {
            String name = s.names.get(c);
            sb.append("<gsx:").append(name).append('>').append(esc(r.values[c])).append("</gsx:").append(name).append(">\n");
        }
        sb.append("</entry>\n");
    }

    private String cellFeed(SheetData.Sheet s) {
        int rows = s.rows.size() + 1;
        int cols = s.names.size();
        StringBuilder entries = new StringBuilder();
        int n = 0;
        Iterator<SheetData.Row> it = s.rows.iterator();
        for (int row = 1; row <= rows; row++) {
            String[] values = row == 1 ? s.headers.toArray(new String[0]) : it.next().values;
            for (int col = 1; col <= cols; col++) {
                String v = values[col - 1];
                if (v.isEmpty()) {
                    continue;
                }
                n++;
                String self = cellUrl(s) + "/R" + row + "C" + col;
                entries.append("<entry>\n");
                head(entries, self, s.updated, "cell", columnLetters(col) + row);
                entries.append("<content type=\"text\">").append(esc(v)).append("</content>\n");
                link(entries, "self", self);
                entries.append("<gs:cell row=\"").append(row).append("\" col=\"").append(col)
                        .append("\" inputValue=\"").append(esc(v)).append('"');
                if (SheetQuery.NUMBER.matcher(v.trim()).matches()) {
                    entries.append(" numericValue=\"").append(Double.parseDouble(v.trim())).append('"');
                }
                entries.append('>').append(esc(v)).append("</gs:cell>\n</entry>\n");
            }
        }
        StringBuilder sb = new StringBuilder();
        feedStart(sb, cellUrl(s), s.updated, "cell", s.title, n, false);
        sb.append("<gs:rowCount>").append(rows).append("</gs:rowCount>\n")
                .append("<gs:colCount>").append(cols).append("</gs:colCount>\n");
        return sb.append(entries).append("</feed>\n").toString();
    }

    private static String columnLetters(int col) {
        StringBuilder sb = new StringBuilder();
        for (int c = col; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.toString();
    }
}
