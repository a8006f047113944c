/*
 * Serves each request on a pool of daemon threads: handle reads the method, path, Host header and
 * body, merges the query and any form-encoded body into one parameter map (body values win on a
 * repeated name), then routes while holding the server's own lock, so handlers use the in-memory
 * maps of members, tokens, receipts, photos and pending redirects one request at a time. Each
 * handler builds a Reply, and handle writes back its status, headers, content type and bytes; a
 * RuntimeException becomes a bare 500 XML body instead. A sign-up or log-in stores a random token,
 * which later calls must pass as authToken. A photo needs three calls in order: a receipt granted
 * for that token, an upload naming the receipt, and a claim for one of the member's babies, after
 * which the image is served under /photos/. A US sign-up or log-in answer, failures included, is
 * parked under a one-time id; its cookie moves onto the 302, and the answer itself is given out
 * once, to the result path with that id.
 */
package com.fenvetix.stubserver;

/*
 * Stands in for the app's backend web services, which can't be had: member sign-up and log-in,
 * the member profile, baby add/update, photo upload receipts, the multipart photo upload and the
 * claim of an uploaded photo for a baby, web search, product (gear) search, the birth club
 * feed and the community home page. It keeps members, their children and uploaded photos in
 * memory and answers in the XML the app's parsers read: the US form (statusCode in the body) on
 * the en_US paths, the intl form (the HTTP status, error codes as text) on the /ws/external paths
 * the other locales use.
 * JDK only; listens on the loopback address.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String UPLOAD_PATH = "/upload/photo";
    static final int PAGE_SIZE = 20;
    static final int MIN_PASSWORD = 6;
    static final String BAD_LOGIN = "The email address or password you entered is invalid.";
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A member as the server keeps it. */
    public static final class Member {
        public final long id;
        public final String email;
        public String password;
        public String screenName = "";
        public final LocalDateTime created = LocalDateTime.now();
        public long updated = nowSeconds();
        /** The sign-up form as sent, without the password. */
        public final Map<String, String> registration = new LinkedHashMap<>();
        public final List<Child> children = new ArrayList<>();

        Member(long id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }
    }

    /** A member's baby. imageUrl stays empty until a photo is claimed for it. */
    public static final class Child {
        public final long id;
        public String name = "";
        public String gender = "unknown";
        public LocalDate birthDate;
        public String imageUrl = "";
        public final LocalDateTime created = LocalDateTime.now();
        public long updated = nowSeconds();

        Child(long id) {
            this.id = id;
        }
    }

    /** The errors the app maps, in the US form (code, message) and the intl form (status, code). */
    enum Err {
        NOT_LOGGED_IN(500, "You must be logged in to use this service.", 401, "member.general.notAuthenticated"),
        LOGIN_FAILED(1, BAD_LOGIN, 403, "login.general.accessDenied"),
        LOGIN_NO_EMAIL(1, BAD_LOGIN, 400, "login.email.missingRequired"),
        LOGIN_NO_PASSWORD(1, BAD_LOGIN, 400, "login.password.missingRequired"),
        NO_EMAIL(0, "Please enter a valid email address.", 400, "member.emailAddress.missingRequired"),
        INVALID_EMAIL(0, "Please enter a valid email address.", 400, "member.emailAddress.invalid"),
        EMAIL_TAKEN(1, "We already have this email on file. Please log in.", 400, "member.emailAddress.duplicate"),
        NO_PASSWORD(2, "Please enter a valid password.", 400, "member.password.missingRequired"),
        WEAK_PASSWORD(2, "Please enter a valid password of at least " + MIN_PASSWORD + " characters.", 400,
                "member.password.invalidLength"),
        NO_BIRTH_DATE(0, "Missing baby information.", 400, "member.birthDate.missingRequired"),
        NOT_PARENT(500, "Member Id %s is not parent of baby id %s", 400, "saveBaby.babyId.invalid"),
        NO_DUE_DATE(404, "Error dueDate.field.missing on field dueDate rejecting value [%s]", 400, "saveBaby.date.invalid"),
        NO_NAME(404, "Error baby.name.invalidLength on field name rejecting value [%s]", 400, "saveBaby.name.invalidLength"),
        NO_PHOTO(500, "No uploaded photo for receipt %s", 400, "saveBaby.general.serverException");

        final int usCode;
        final String usMessage;
        final int intlStatus;
        final String intlCode;

        Err(int usCode, String usMessage, int intlStatus, String intlCode) {
            this.usCode = usCode;
            this.usMessage = usMessage;
            this.intlStatus = intlStatus;
            this.intlCode = intlCode;
        }
    }

    /** A web page, or a product when minPrice is set; both are found by search and served as HTML. */
    static final class Page {
        final String slug, type, title, text;
        String minPrice, maxPrice;
        int rating;

        Page(String type, String title, String text) {
            this.slug = title.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
            this.type = type;
            this.title = title;
            this.text = text;
        }
    }

    static final class Receipt {
        final Member member;
        byte[] image;

        Receipt(Member member) {
            this.member = member;
        }
    }

    static final class Request {
        String method, path, rawPath, host, contentType;
        byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Member> members = new HashMap<>();
    private final Map<String, Member> tokens = new HashMap<>();
    private final Map<String, Receipt> receipts = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    /** US sign-up and log-in answers waiting for the client to follow the redirect. */
    private final Map<String, Reply> redirects = new HashMap<>();
    private final List<Page> pages = webPages();
    private final List<Page> products = products();
    private long lastId = 1000;
    private HttpServer server;
    private ExecutorService executor;
    private boolean verbose;

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer();
        s.verbose = true;
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Backend replacement listening on http://127.0.0.1:" + s.port());
    }

    /** Starts listening on 127.0.0.1 at the given port (0 picks a free one). */
    public synchronized StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int port() {
        return server.getAddress().getPort();
    }

    /** Adds a member with one baby, as a sign-up does. */
    public synchronized Member addMember(String email, String password, LocalDate birthDate) {
        Member m = new Member(++lastId, email, password);
        Child c = new Child(++lastId);
        c.birthDate = birthDate;
        m.children.add(c);
        members.put(key(email), m);
        return m;
    }

    public synchronized Member member(String email) {
        return members.get(key(email));
    }

    /** Forgets every token, so the next authorized call is answered "not logged in". */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request q = new Request();
            q.method = ex.getRequestMethod();
            q.path = ex.getRequestURI().getPath();
            q.rawPath = ex.getRequestURI().getRawPath();
            q.host = ex.getRequestHeaders().getFirst("Host");
            if (q.host == null) q.host = "127.0.0.1:" + port();
            q.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            // Chunked bodies (the photo upload) are decoded by the JDK server.
            q.body = ex.getRequestBody().readAllBytes();
            parseForm(ex.getRequestURI().getRawQuery(), q.params);
            if (q.contentType != null && q.contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(q.body, StandardCharsets.UTF_8), q.params);
            }
            Reply r;
            synchronized (this) {
                r = route(q);
            }
            if (verbose) System.out.println(q.method + " " + ex.getRequestURI() + " -> " + r.status);
            r.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            ex.getResponseHeaders().set("Content-Type", r.contentType);
            ex.sendResponseHeaders(r.status, r.body.length);
            ex.getResponseBody().write(r.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] b = "<response><statusCode>500</statusCode></response>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, b.length);
            ex.getResponseBody().write(b);
        } finally {
            ex.close();
        }
    }

    private Reply route(Request q) {
        switch (q.path) {
            // US form (en_US). Sign-up and log-in answer with a redirect, as the US configs expect.
            case "/secure/registerExternalMobileDeviceWithPassword.htm": return redirect(q, register(q, true));
            case "/secure/mobile/login.htm": return redirect(q, login(q, true));
            case "/secure/mobile/result.htm": return redirected(q);
            case "/secure/mobile/profile/member.htm":
            case "/secure/mobile/profile/member_ts.htm": return member(q, true);
            case "/secure/mobile/profile/baby.htm": return saveBaby(q, true);
            case "/mobile/photo/receipt.htm": return receipt(q, true);
            case "/mobile/photo/claim/addBabyPhoto.htm": return claim(q, true);
            // intl form (every other locale)
            case "/ws/external/mobileApp/registration/v1": return register(q, false);
            case "/ws/external/login/v1": return login(q, false);
            case "/ws/external/member/v1":
            case "/ws/external/member/timestamp/v1": return member(q, false);
            case "/ws/external/mobileApp/baby/v1": return saveBaby(q, false);
            case "/ws/external/mobileApp/baby/grantPhotoReceipt/v1": return receipt(q, false);
            case "/ws/external/mobileApp/baby/claimBabyAvatars/v1": return claim(q, false);
            // shared
            case "/ws/public/search/v1": return search(q, pages);
            case "/ws/public/search/gear/v1": return search(q, products);
            case UPLOAD_PATH: return upload(q);
            case "/images/placeholder.png": return new Reply(200, "image/png", placeholderPng());
            case "/community": return html(200, "Community", "<h1>Community</h1><p>Talk with other parents.</p>");
        }
        if (q.path.startsWith("/photos/")) return photo(q);
        if (q.path.startsWith("/pages/")) return page(q);
        if (q.path.startsWith("/birthclub/")) return birthClub(q);
        return notFound(q);
    }

    // ---- accounts

    private Reply register(Request q, boolean us) {
        Map<String, String> p = q.params;
        String email = p.getOrDefault("email", "").trim();
        String password = p.getOrDefault("password", "");
        if (email.isEmpty()) return fail(us, Err.NO_EMAIL);
        if (!EMAIL.matcher(email).matches()) return fail(us, Err.INVALID_EMAIL);
        if (password.isEmpty()) return fail(us, Err.NO_PASSWORD);
        if (password.length() < MIN_PASSWORD) return fail(us, Err.WEAK_PASSWORD);
        if (members.containsKey(key(email))) return fail(us, Err.EMAIL_TAKEN);
        LocalDate birth = date(p.get("babies[0].year"), p.get("babies[0].month"), p.get("babies[0].day"));
        if (birth == null) return fail(us, Err.NO_BIRTH_DATE);
        Member m = addMember(email, password, birth);
        m.screenName = p.getOrDefault("screenName", "");
        m.registration.putAll(p);
        m.registration.remove("password");
        return signedIn(us, m);
    }

    private Reply login(Request q, boolean us) {
        String email = q.params.getOrDefault("m_email", "").trim();
        String password = q.params.getOrDefault("m_password", "");
        if (email.isEmpty()) return fail(us, Err.LOGIN_NO_EMAIL);
        if (password.isEmpty()) return fail(us, Err.LOGIN_NO_PASSWORD);
        Member m = members.get(key(email));
        if (m == null || !m.password.equals(password)) return fail(us, Err.LOGIN_FAILED);
        return signedIn(us, m);
    }

    private Reply signedIn(boolean us, Member m) {
        String token = newToken();
        tokens.put(token, m);
        Reply r = ok(us, "<authToken>" + token + "</authToken>" + memberXml(m));
        r.headers.put("Set-Cookie", "JSESSIONID=" + token + "; Path=/");
        return r;
    }

    /** The US answer is fetched by a GET of an absolute Location; the cookie comes with the 302. */
    private Reply redirect(Request q, Reply answer) {
        String id = newToken();
        redirects.put(id, answer);
        Reply r = html(302, "Moved", "<a href=\"/secure/mobile/result.htm?id=" + id + "\">result</a>");
        r.headers.putAll(answer.headers);
        answer.headers.clear();
        r.headers.put("Location", "http://" + q.host + "/secure/mobile/result.htm?id=" + id);
        return r;
    }

    private Reply redirected(Request q) {
        Reply r = redirects.remove(q.params.getOrDefault("id", ""));
        return r != null ? r : notFound(q);
    }

    private Member auth(Request q) {
        return tokens.get(q.params.getOrDefault("authToken", ""));
    }

    private Reply member(Request q, boolean us) {
        Member m = auth(q);
        if (m == null) return fail(us, Err.NOT_LOGGED_IN);
        return ok(us, memberXml(m));
    }

    // ---- babies and photos

    private Reply saveBaby(Request q, boolean us) {
        Member m = auth(q);
        if (m == null) return fail(us, Err.NOT_LOGGED_IN);
        Map<String, String> p = q.params;
        String babyId = p.get("babyId");
        Child c = babyId == null ? null : child(m, babyId);
        if (babyId != null && c == null) return fail(us, Err.NOT_PARENT, m.id, babyId);
        LocalDate d = date(p.get("year"), p.get("month"), p.get("day"));
        if (d == null) return fail(us, Err.NO_DUE_DATE, p.get("year") + "-" + p.get("month") + "-" + p.get("day"));
        if (p.containsKey("name") && p.get("name").trim().isEmpty()) return fail(us, Err.NO_NAME, p.get("name"));
        if (c == null) {
            c = new Child(++lastId);
            m.children.add(c);
        }
        c.birthDate = d;
        if (p.containsKey("name")) c.name = p.get("name");
        if (p.containsKey("gender") && !p.get("gender").isEmpty()) c.gender = p.get("gender");
        touch(m, c);
        return ok(us, childXml(c));
    }

    private Reply receipt(Request q, boolean us) {
        Member m = auth(q);
        if (m == null) return fail(us, Err.NOT_LOGGED_IN);
        String r = newToken();
        receipts.put(r, new Receipt(m));
        return ok(us, "<receipts><receipt>" + r + "</receipt></receipts><uploadURL>http://" + esc(q.host) + UPLOAD_PATH
                + "</uploadURL>");
    }

    /** Multipart: the receipt in the part named "<key>_receipt", the image in the part "<key>". */
    private Reply upload(Request q) {
        Map<String, byte[]> parts = multipart(q.body, q.contentType);
        String receipt = null;
        byte[] image = null;
        for (Map.Entry<String, byte[]> e : parts.entrySet()) {
            if (e.getKey().endsWith("_receipt")) {
                receipt = new String(e.getValue(), StandardCharsets.UTF_8).trim();
                image = parts.get(e.getKey().substring(0, e.getKey().length() - "_receipt".length()));
            }
        }
        Receipt rc = receipt == null ? null : receipts.get(receipt);
        if (rc == null || image == null || image.length == 0) {
            return new Reply(400, "text/plain; charset=UTF-8", "unknown receipt or no image".getBytes(StandardCharsets.UTF_8));
        }
        rc.image = image;
        if ("json".equals(new String(parts.getOrDefault("_fmt", new byte[0]), StandardCharsets.UTF_8))) {
            return new Reply(200, "application/json; charset=UTF-8",
                    ("{\"statusCode\":200,\"receipt\":\"" + receipt + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return xml(200, "<response><statusCode>200</statusCode><receipt>" + receipt + "</receipt></response>");
    }

    private Reply claim(Request q, boolean us) {
        Member m = auth(q);
        if (m == null) return fail(us, Err.NOT_LOGGED_IN);
        String babyId = q.params.getOrDefault("babyId", "");
        Child c = child(m, babyId);
        if (c == null) return fail(us, Err.NOT_PARENT, m.id, babyId);
        String r = q.params.getOrDefault("receipt", "");
        Receipt rc = receipts.get(r);
        if (rc == null || rc.member != m || rc.image == null) return fail(us, Err.NO_PHOTO, r);
        receipts.remove(r);
        photos.put(r, rc.image);
        String base = "http://" + q.host + "/photos/" + r;
        c.imageUrl = base + "_lg.jpg";
        touch(m, c);
        if (us) {
            return ok(true, "<photo><host>" + esc(q.host) + "</host><basedir>/photos/</basedir><filename>" + r
                    + "</filename></photo>");
        }
        return ok(false, "<images><image size=\"lg\">" + esc(base) + "_lg.jpg</image><image size=\"sq\">" + esc(base)
                + "_sq.jpg</image></images>");
    }

    /** /photos/{receipt}_lg.jpg or _sq.jpg: the uploaded bytes. */
    private Reply photo(Request q) {
        String name = q.path.substring("/photos/".length()).replaceAll("_(lg|sq)\\.jpg$", "");
        byte[] b = photos.get(name);
        return b == null ? notFound(q) : new Reply(200, "image/jpeg", b);
    }

    // ---- search, pages, birth club

    /** Every word of q must occur in the title or text; 20 results from startIndex. */
    private Reply search(Request q, List<Page> list) {
        String[] words = q.params.getOrDefault("q", "").toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+");
        List<Page> hits = new ArrayList<>();
        for (Page pg : list) {
            String all = (pg.title + " " + pg.text).toLowerCase(Locale.US);
            boolean match = false;
            for (String w : words) {
                if (w.isEmpty()) continue;
                match = all.contains(w);
                if (!match) break;
            }
            if (match) hits.add(pg);
        }
        int start;
        try {
            start = Math.max(0, Integer.parseInt(q.params.getOrDefault("startIndex", "0").trim()));
        } catch (NumberFormatException e) {
            start = 0;
        }
        StringBuilder sb = new StringBuilder("<numResults>").append(hits.size()).append("</numResults><docs>");
        for (int i = start; i < Math.min(start + PAGE_SIZE, hits.size()); i++) {
            Page pg = hits.get(i);
            String url = "http://" + q.host + "/pages/" + pg.slug;
            sb.append("<doc>");
            if (pg.minPrice == null) {
                el(sb, "type", pg.type);
            }
            el(sb, "title", pg.title);
            el(sb, "url", url);
            el(sb, "snippet", pg.text.length() > 150 ? pg.text.substring(0, 150) + "..." : pg.text);
            if (pg.minPrice != null) {
                el(sb, "photoUrl", "http://" + q.host + "/images/placeholder.png");
                el(sb, "minimumPrice", pg.minPrice);
                el(sb, "maximumPrice", pg.maxPrice);
                el(sb, "editorRatingOverall", pg.rating);
            }
            sb.append("</doc>");
        }
        return ok(true, sb.append("</docs>").toString());
    }

    private Reply page(Request q) {
        String slug = q.path.substring("/pages/".length());
        for (List<Page> list : List.of(pages, products)) {
            for (Page pg : list) {
                if (pg.slug.equals(slug)) {
                    String extra = pg.minPrice == null ? "" : "<p>$" + pg.minPrice + " - $" + pg.maxPrice + "</p>";
                    return html(200, pg.title, "<h1>" + esc(pg.title) + "</h1><p>" + esc(pg.text) + "</p>" + extra);
                }
            }
        }
        return notFound(q);
    }

    /** /birthclub/{group}/feed.xml: the group's latest post; /birthclub/{group}: the group page. */
    private Reply birthClub(Request q) {
        String[] raw = q.rawPath.substring("/birthclub/".length()).split("/");
        String[] seg = q.path.substring("/birthclub/".length()).split("/");
        if (raw.length == 0 || raw[0].isEmpty()) return notFound(q);
        String groupUrl = "http://" + q.host + "/birthclub/" + raw[0];
        String title = "Welcome to the " + seg[0] + " birth club";
        if (raw.length == 1) {
            return html(200, title, "<h1>" + esc(title) + "</h1><p id=\"latest\">Say hello to the parents of babies born in "
                    + esc(seg[0]) + ".</p>");
        }
        if (raw.length != 2 || !raw[1].equals("feed.xml")) return notFound(q);
        StringBuilder sb = new StringBuilder("<response><statusCode>200</statusCode>");
        el(sb, "post_title", title);
        el(sb, "post_url", groupUrl + "#latest");
        el(sb, "post_avatar", "http://" + q.host + "/images/placeholder.png");
        el(sb, "post_screen_name", "BirthClubHost");
        el(sb, "group_url", groupUrl);
        return xml(200, sb.append("</response>").toString());
    }

    // ---- XML

    private static Reply ok(boolean us, String payload) {
        return xml(200, "<response>" + (us ? "<statusCode>200</statusCode>" : "") + "<payload>" + payload
                + "</payload></response>");
    }

    private static Reply fail(boolean us, Err e, Object... args) {
        if (us) {
            return xml(200, "<response><statusCode>500</statusCode><errors><error><code>" + e.usCode + "</code><message>"
                    + esc(String.format(e.usMessage, args)) + "</message></error></errors></response>");
        }
        return xml(e.intlStatus, "<response><errors><error>" + e.intlCode + "</error></errors></response>");
    }

    private static Reply notFound(Request q) {
        return xml(404, "<response><statusCode>404</statusCode><errors><error><code>404</code><message>Not found: "
                + esc(q.path) + "</message></error></errors></response>");
    }

    private static Reply xml(int status, String body) {
        return new Reply(status, "text/xml; charset=UTF-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(int status, String title, String body) {
        return new Reply(status, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String memberXml(Member m) {
        StringBuilder sb = new StringBuilder("<member>");
        el(sb, "bcMemberId", m.id);
        el(sb, "updateDateInUTC", m.updated);
        el(sb, "createDate", m.created.format(DATE_TIME));
        el(sb, "firstName", "");
        el(sb, "emailAddress", m.email);
        el(sb, "screenName", m.screenName);
        el(sb, "isDad", "false");
        sb.append("<children>");
        for (Child c : m.children) sb.append(childXml(c));
        return sb.append("</children></member>").toString();
    }

    private static String childXml(Child c) {
        StringBuilder sb = new StringBuilder("<child>");
        el(sb, "id", c.id);
        el(sb, "updateDateInUTC", c.updated);
        el(sb, "name", c.name);
        el(sb, "gender", c.gender);
        el(sb, "stageletterEmail", "true");
        el(sb, "bulletinEmail", "true");
        el(sb, "imageUrl", c.imageUrl);
        el(sb, "createDate", c.created.format(DATE_TIME));
        el(sb, "birthDate", c.birthDate);
        return sb.append("</child>").toString();
    }

    private static void el(StringBuilder sb, String name, Object value) {
        sb.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- helpers

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.US);
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static Child child(Member m, String id) {
        for (Child c : m.children) {
            if (String.valueOf(c.id).equals(id.trim())) return c;
        }
        return null;
    }

    private static void touch(Member m, Child c) {
        c.updated = nowSeconds();
        m.updated = c.updated;
    }

    /** The app sends a space-padded year, a 0-based month and a day. */
    private static LocalDate date(String year, String month, String day) {
        if (year == null || month == null || day == null) return null;
        try {
            return LocalDate.of(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()) + 1, Integer.parseInt(day.trim()));
        } catch (NumberFormatException | DateTimeException e) {
            return null;
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            into.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char and back, so binary parts survive.
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String seg : s.split(Pattern.quote("--" + boundary))) {
            if (seg.startsWith("--")) break;
            int h = seg.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String headers = seg.substring(0, h);
            int n = headers.indexOf("name=\"");
            if (n < 0) continue;
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            String content = seg.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static byte[] placeholder;

    private static synchronized byte[] placeholderPng() {
        if (placeholder == null) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 96; x++) {
                for (int y = 0; y < 96; y++) img.setRGB(x, y, new Color(0xF4, 0xB6, 0xC2).getRGB());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            placeholder = out.toByteArray();
        }
        return placeholder;
    }

    // ---- the pages and products search answers from

    private static List<Page> webPages() {
        List<Page> l = new ArrayList<>();
        l.add(new Page("article", "Safe sleep for your baby",
                "Put your baby to sleep on the back, on a firm flat mattress, with no pillows, bumpers or toys in the crib."));
        l.add(new Page("article", "How much should a newborn eat",
                "Most newborns feed eight to twelve times a day. Watch your baby for hunger cues rather than the clock."));
        l.add(new Page("video", "Bathing your baby",
                "A step-by-step video on giving your baby a sponge bath and, once the cord stump falls off, a tub bath."));
        l.add(new Page("article", "Teething signs and relief",
                "Drooling, chewing and fussiness are common signs that your baby is teething. A cool teething ring can help."));
        l.add(new Page("slideshow", "Starting solid foods",
                "Most babies are ready for solid foods at around six months. Start with single-ingredient purees."));
        l.add(new Page("article", "Why is my baby crying",
                "Hunger, a wet diaper, tiredness or wanting to be held are the usual reasons a baby cries."));
        l.add(new Page("video", "Swaddling step by step",
                "Swaddling helps many newborns settle and sleep. Keep the blanket loose around the baby's hips."));
        l.add(new Page("article", "Your baby's vaccination schedule",
                "Vaccines protect your baby against serious diseases. Ask your doctor which shots are due at each visit."));
        for (int n = 1; n <= 24; n++) {
            l.add(new Page("article", "Your baby at " + n + (n == 1 ? " month" : " months"),
                    "What your baby may do at " + n + " months old: growth, sleep, feeding and play milestones for this month."));
        }
        return l;
    }

    private static List<Page> products() {
        String[] kinds = {"Stroller", "Car Seat", "Crib", "High Chair", "Baby Monitor", "Bouncer", "Play Yard", "Diaper Bag"};
        String[] brands = {"Cozy", "Bright", "Nest"};
        List<Page> l = new ArrayList<>();
        for (int k = 0; k < kinds.length; k++) {
            for (int b = 0; b < brands.length; b++) {
                Page p = new Page("product", brands[b] + " " + kinds[k],
                        "A " + kinds[k].toLowerCase(Locale.US) + " for your baby from " + brands[b] + ".");
                int price = 40 + 30 * k + 25 * b;
                p.minPrice = price + ".99";
                p.maxPrice = (price + 20) + ".99";
                p.rating = (k + b) % 5 + 1;
                l.add(p);
            }
        }
        return l;
    }
}
