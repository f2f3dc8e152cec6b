/*
 * Stands in for the meeting providers' sign-in and meeting services (the app's Provider ZOOM and
 * TEAMS): a small HTTP server on loopback (the JDK's com.sun.net.httpserver) that answers from its
 * own state. Per provider p ("zoom", "teams"): a login page /p/login whose form sets a "session"
 * cookie, the authorize address /p/authorize that redirects to the given redirect_uri with a code
 * (or error=access_denied without a session), and the token endpoint /p/token (grant_type
 * authorization_code with code, or refresh_token with refresh_token). With a bearer token it issued:
 * /v2/users/me, /v2/users/me/meetings, /v2/meetings/{id}/invitation, /v1.0/me and
 * /v1.0/me/calendarView ($top, $skip); any other bearer gets 401. Start it with
 * new ProviderStandIn().account(...).start() and set the system property "provider.base" to base().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public final class ProviderStandIn implements Closeable {
    private static final class Account {
        final String id, email, password, first, last;

        Account(String id, String email, String password, String first, String last) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.first = first;
            this.last = last;
        }
    }

    private static final class Meeting {
        final long id, start;
        final String provider, topic;
        final int minutes;

        Meeting(long id, String provider, String topic, long start, int minutes) {
            this.id = id;
            this.provider = provider;
            this.topic = topic;
            this.start = start;
            this.minutes = minutes;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** session cookie, code, access token, refresh token: each to the account it was issued for */
    private final Map<String, Account> sessions = new ConcurrentHashMap<>(), codes = new ConcurrentHashMap<>(),
            tokens = new ConcurrentHashMap<>(), refreshTokens = new ConcurrentHashMap<>();
    private final List<Meeting> meetings = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Random random = new Random();
    private HttpServer server;

    public ProviderStandIn account(String email, String password, String first, String last) {
        accounts.put(email, new Account(String.valueOf(accounts.size() + 1), email, password, first, last));
        return this;
    }

    /** A meeting of [provider] ("zoom" or "teams") starting at [start] (ms since 1970). */
    public ProviderStandIn meeting(String provider, String topic, long start, int minutes) {
        meetings.add(new Meeting(5550000001L + meetings.size(), provider, topic, start, minutes));
        return this;
    }

    /** Forgets every access and refresh token it issued (as when a user revokes the app). */
    public void revokeTokens() {
        tokens.clear();
        refreshTokens.clear();
    }

    /** "METHOD path?query" of each request so far. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public ProviderStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
        server.start();
        return this;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String query = x.getRequestURI().getRawQuery();
        requests.add(x.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        Map<String, String> q = form(query);
        String[] parts = path.split("/");
        String provider = parts.length > 1 ? parts[1] : "";
        String page = parts.length > 2 ? parts[2] : "";
        if (provider.equals("zoom") || provider.equals("teams")) {
            switch (page) {
                case "login":
                    if (x.getRequestMethod().equals("POST")) {
                        Map<String, String> f = form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                        Account a = accounts.get(f.getOrDefault("email", ""));
                        if (a == null || !a.password.equals(f.get("password"))) {
                            send(x, 200, "text/html", loginPage(provider, "Wrong e-mail or password"));
                            return;
                        }
                        String session = secret();
                        sessions.put(session, a);
                        x.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/; HttpOnly");
                        send(x, 200, "text/html", "<html><body><p>Signed in as " + a.email + "</p></body></html>");
                    } else {
                        send(x, 200, "text/html", loginPage(provider, null));
                    }
                    return;
                case "authorize": {
                    Account a = sessions.get(cookie(x, "session"));
                    String redirect = q.getOrDefault("redirect_uri", "");
                    String answer;
                    if (a != null) {
                        String code = secret();
                        codes.put(code, a);
                        answer = "code=" + code;
                    } else {
                        answer = "error=access_denied";
                    }
                    x.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + answer);
                    send(x, 302, "text/plain", "");
                    return;
                }
                case "success":
                    send(x, 200, "text/html", "<html><body><p>You can close this page.</p></body></html>");
                    return;
                case "token": {
                    Map<String, String> f = form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    String grant = f.getOrDefault("grant_type", "");
                    Account a = grant.equals("authorization_code") ? codes.remove(f.getOrDefault("code", ""))
                            : grant.equals("refresh_token") ? refreshTokens.remove(f.getOrDefault("refresh_token", "")) : null;
                    if (a == null) {
                        send(x, 400, "application/json", "{\"error\":\"invalid_grant\"}");
                        return;
                    }
                    String access = jwt(a), refresh = secret();
                    tokens.put(access, a);
                    refreshTokens.put(refresh, a);
                    send(x, 200, "application/json", "{\"access_token\":\"" + access + "\",\"token_type\":\"bearer\",\"expires_in\":3600,"
                            + "\"scope\":\"meetings\",\"refresh_token\":\"" + refresh + "\"}");
                    return;
                }
                default:
                    break;
            }
        }
        String auth = x.getRequestHeaders().getFirst("Authorization");
        Account a = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (a == null) {
            send(x, 401, "application/json", "{\"error\":\"invalid_token\"}");
            return;
        }
        if (path.equals("/v2/users/me")) {
            send(x, 200, "application/json", "{\"id\":" + str(a.id) + ",\"first_name\":" + str(a.first) + ",\"last_name\":" + str(a.last)
                    + ",\"email\":" + str(a.email) + ",\"personal_meeting_url\":" + str(base() + "/j/55512340" + a.id + "?pwd=x") + "}");
        } else if (path.equals("/v2/users/me/meetings")) {
            int size = Integer.parseInt(q.getOrDefault("page_size", "30"));
            List<Meeting> list = meetings("zoom", System.currentTimeMillis(), Long.MAX_VALUE);
            StringBuilder json = new StringBuilder();
            for (Meeting m : list.subList(0, Math.min(size, list.size()))) {
                json.append(json.length() == 0 ? "" : ",").append("{\"id\":").append(m.id).append(",\"host_id\":").append(str(a.id))
                        .append(",\"topic\":").append(str(m.topic)).append(",\"start_time\":").append(str(date(m.start) + "Z"))
                        .append(",\"duration\":").append(m.minutes).append(",\"join_url\":").append(str(base() + "/j/" + m.id)).append("}");
            }
            send(x, 200, "application/json", "{\"page_size\":" + size + ",\"total_records\":" + list.size()
                    + ",\"next_page_token\":\"\",\"meetings\":[" + json + "]}");
        } else if (path.matches("/v2/meetings/\\d+/invitation")) {
            send(x, 200, "application/json", "{\"invitation\":" + str("Join the meeting: " + base() + "/j/" + parts[3]) + "}");
        } else if (path.equals("/v1.0/me")) {
            send(x, 200, "application/json", "{\"displayName\":" + str(a.first + " " + a.last) + ",\"mail\":" + str(a.email) + "}");
        } else if (path.equals("/v1.0/me/calendarView")) {
            List<Meeting> list = meetings("teams", parse(q.get("startDateTime")), parse(q.get("endDateTime")));
            int skip = Integer.parseInt(q.getOrDefault("$skip", "0")), top = Integer.parseInt(q.getOrDefault("$top", "10"));
            StringBuilder json = new StringBuilder();
            for (Meeting m : list.subList(Math.min(skip, list.size()), Math.min(skip + top, list.size()))) {
                json.append(json.length() == 0 ? "" : ",").append("{\"subject\":").append(str(m.topic))
                        .append(",\"start\":{\"dateTime\":").append(str(date(m.start))).append(",\"timeZone\":\"UTC\"}")
                        .append(",\"end\":{\"dateTime\":").append(str(date(m.start + m.minutes * 60_000L))).append(",\"timeZone\":\"UTC\"}")
                        .append(",\"isAllDay\":false,\"onlineMeeting\":{\"joinUrl\":").append(str(base() + "/l/meetup-join/" + m.id)).append("}}");
            }
            send(x, 200, "application/json", "{\"value\":[" + json + "]}");
        } else {
            send(x, 404, "application/json", "{\"error\":\"not_found\"}");
        }
    }

    /** The provider's meetings that end after [from] and start before [to], by start. */
    private List<Meeting> meetings(String provider, long from, long to) {
        List<Meeting> list = new ArrayList<>();
        synchronized (meetings) {
            for (Meeting m : meetings) {
                if (m.provider.equals(provider) && m.start + m.minutes * 60_000L > from && m.start < to) list.add(m);
            }
        }
        list.sort(Comparator.comparingLong(m -> m.start));
        return list;
    }

    private static String loginPage(String provider, String error) {
        return "<html><body><form method=\"post\" action=\"/" + provider + "/login\">"
                + (error == null ? "" : "<p role=\"alert\">" + error + "</p>")
                + "<input name=\"email\"><input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>";
    }

    /** A JWT (unsigned) whose payload names the account, in URL-safe Base64 without padding. */
    private String jwt(Account a) {
        Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
        return b.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b.encodeToString(("{\"name\":" + str(a.first + " " + a.last) + ",\"jti\":\"" + secret() + "\"}").getBytes(StandardCharsets.UTF_8))
                + "." + secret();
    }

    private String secret() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String date(long ms) {
        return format().format(new Date(ms));
    }

    private static long parse(String date) {
        try {
            return format().parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String cookie(HttpExchange x, String name) {
        for (String header : x.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv[0].equals(name) && kv.length == 2) return kv[1];
            }
        }
        return "";
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static String str(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange x, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
        x.close();
    }
}
