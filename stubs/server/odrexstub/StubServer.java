/*
 * Stand-in for the clinic's HTTP server, the other side of the app's OdrexAPI (the real server cannot be had).
 * It keeps its data in memory, loaded from seed.json (the system property odrex.stub.seed, else the class path,
 * else stubs/server/odrexstub/seed.json); sessions are generated for the next days counted from today.
 * JDK HttpServer and Gson; PDF documents are made with PDFBox. Errors are {"error":"CODE","message":"text"}.
 * Run: java -cp <gson, pdfbox, fontbox, commons-logging jars>:<classes> odrexstub.StubServer [port]  (default 8080)
 */
package odrexstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    static final String WRONG_SMS_CODE = "Неверный код из СМС";

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final Gson gson = new Gson();
    private final HttpServer http;
    private final JsonObject seed;
    private final List<JsonObject> sessions = new ArrayList<>();
    private final List<JsonObject> visits = new ArrayList<>();
    private final List<JsonObject> callbackRequests = new ArrayList<>();
    private final Set<Long> taken = new HashSet<>();
    private final Map<String, JsonObject> apiTokens = new HashMap<>();
    private final Map<String, JsonObject> refreshTokens = new HashMap<>();
    private final Map<String, JsonObject> pinTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair smsKey;
    private long nextId = 20000;
    private boolean maintenance;
    private volatile boolean busy;
    private volatile long lastAnswer;
    private boolean chartsEnabled = true;
    private int failingVisitList;

    public StubServer(int port) throws IOException {
        seed = loadSeed();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            smsKey = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement e : seed.getAsJsonArray("visits")) {
            JsonObject v = e.getAsJsonObject();
            JsonObject visit = visit(v.get("id").getAsLong(), v.get("patient"), fmt(at(-v.get("daysAgo").getAsInt(), v.get("hour").getAsInt())),
                    v.has("doctor") ? find("doctors", s(v, "doctor")) : null,
                    v.has("diagnostic") ? find("diagnostics", s(v, "diagnostic")) : null, v.get("clinic").getAsLong(), false);
            visit.add("diagnos", v.get("diagnos"));
            visit.add("booking_document_id", v.get("booking_document_id"));
            visits.add(visit);
        }
        for (String list : new String[]{"analyses", "notifications"}) {
            for (JsonElement e : seed.getAsJsonArray(list)) {
                JsonObject o = e.getAsJsonObject();
                o.addProperty("date", fmt(at(-o.get("daysAgo").getAsInt(), 8)));
            }
        }
        generateSessions();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** While on, every call answers 503 MAINTENANCE_MODE. */
    public synchronized void setMaintenance(boolean on) {
        maintenance = on;
    }

    public synchronized void setChartsEnabled(boolean enabled) {
        chartsEnabled = enabled;
    }

    /** The visit list asked for as the nth from now (1: the next one) answers a server error. */
    public synchronized void failVisitList(int nth) {
        failingVisitList = nth;
    }

    /** The code last sent by SMS to the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The visits booked here, as "orderer dateTime", e.g. "patient 101 2024-03-05 09:00:00". */
    public synchronized List<String> bookings() {
        List<String> out = new ArrayList<>();
        for (JsonObject v : visits) if (v.has("orderer")) out.add(s(v, "orderer") + " " + s(v, "dateTime"));
        return out;
    }

    /** A field of the account with this login, as text, or null. */
    public synchronized String clientField(String login, String field) {
        for (JsonElement e : seed.getAsJsonArray("clients")) {
            JsonElement value = e.getAsJsonObject().get(field);
            if (s(e.getAsJsonObject(), "login").equals(login)) return value == null ? null : value.getAsString();
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Stand-in clinic server on http://localhost:" + server.getPort() + "/");
    }

    // ---- HTTP plumbing

    private static final class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static final class Text {
        final String type;
        final String body;

        Text(String type, String body) {
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        busy = true;
        try {
            answer(ex);
        } finally {
            lastAnswer = System.currentTimeMillis();
            busy = false;
        }
    }

    /** True when no request came for the given time: the app has nothing in flight. */
    public boolean isQuiet(long millis) {
        return !busy && System.currentTimeMillis() - lastAnswer > millis;
    }

    private void answer(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object out;
            synchronized (this) {
                if (maintenance) throw new Fail(503, "MAINTENANCE_MODE", "Ведутся технические работы");
                out = route(ex);
            }
            if (out instanceof byte[]) {
                type = "application/pdf";
                body = (byte[]) out;
            } else if (out instanceof Text) {
                type = ((Text) out).type;
                body = ((Text) out).body.getBytes(UTF_8);
            } else {
                body = gson.toJson((JsonElement) out).getBytes(UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            body = gson.toJson(obj("error", f.code, "message", f.getMessage())).getBytes(UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = gson.toJson(obj("error", "SERVER_ERROR", "message", String.valueOf(e))).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) parse(body, p);
        else p.put("_body", body);
        return p;
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private Object route(HttpExchange ex) throws Exception {
        String[] seg = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String id = seg.length > 1 ? seg[1] : null;
        String key = ex.getRequestMethod() + " " + seg[0] + (seg.length > 2 ? "/" + seg[2] : "");
        Map<String, String> p = params(ex);
        switch (key) {
            case "GET settings":
                return obj("data", obj("dynamicAnalyzesCharts", chartsEnabled));
            case "GET sliders":
                return obj("data", seed.get("sliders"));
            case "GET documents": {
                JsonElement document = seed.getAsJsonObject("documents").get(id);
                if (document == null) throw new Fail(404, "NOT_FOUND", "Документ не найден");
                return html(document.getAsString());
            }
            case "GET payment":
                return html("<h1>Оплата визита №" + id + "</h1><p>Статус: не оплачено</p>");
            case "GET clinics":
                return seed.get("clinics");
            case "GET specializations":
                return seed.get("specializations");
            case "GET diagnostics":
                return seed.get("diagnostics");
            case "GET doctors": {
                JsonArray out = new JsonArray();
                for (JsonElement d : seed.getAsJsonArray("doctors")) {
                    if (p.get("specialization_id") == null || s(d.getAsJsonObject(), "specializationId").equals(p.get("specialization_id"))) out.add(d);
                }
                return out;
            }
            case "GET days":
                return days(p);
            case "GET price":
                return price(session(num(p, "session_id")));
            case "GET seance-prepare-info":
                for (JsonElement d : seed.getAsJsonArray("diagnostics")) {
                    JsonObject prepare = d.getAsJsonObject().getAsJsonObject("prepare");
                    if (prepare != null && s(prepare, "id").equals(id)) return prepare;
                }
                throw new Fail(404, "NOT_FOUND", "Нет сведений о подготовке");
            case "POST login":
                return login(p);
            case "POST sms":
                return sms(p.get("login"));
            case "POST login-pin":
                return loginPin(bearer(ex), p.get("pin_code"));
            case "POST seance-not-logged":
                return orderNotLogged(p);
            case "POST visit-without-account": {
                JsonObject request = gson.fromJson(p.get("_body"), JsonObject.class);
                if (request == null || blank(s(request, "phone"))) throw new Fail(422, "PHONE_REQUIRED", "Укажите телефон");
                request.addProperty("document", p.get("document"));
                callbackRequests.add(request);
                return obj("status", "success");
            }
        }
        JsonObject client = apiTokens.get(bearer(ex));
        if (client == null) throw new Fail(401, "UNAUTHENTICATED", "Требуется вход в личный кабинет");
        return routeSignedIn(key, id, p, client, ex);
    }

    private Object routeSignedIn(String key, String id, Map<String, String> p, JsonObject c, HttpExchange ex) throws Exception {
        switch (key) {
            case "GET client":
                return obj("client", clientView(c));
            case "PUT client":
                if ("password".equals(id)) {
                    if (!s(c, "password").equals(p.get("old_password"))) throw new Fail(422, "WRONG_PASSWORD", "Неверный текущий пароль");
                    if (blank(p.get("new_password"))) throw new Fail(422, "PASSWORD_REQUIRED", "Укажите новый пароль");
                    c.addProperty("password", p.get("new_password"));
                } else {
                    String email = p.get("email");
                    if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(422, "INVALID_EMAIL", "Неверный адрес почты");
                    c.addProperty("email", email);
                    c.addProperty("email_confirmed", false);
                }
                return obj("errors", false);
            case "POST fcm":
                c.addProperty("fcm_id", p.get("fcm_id"));
                return obj("success", true);
            case "POST user-activity":
                // "et": the quick sign-in proposal was answered.
                if ("et".equals(p.get("value"))) c.addProperty("quick_proposed", true);
                return new JsonObject();
            case "POST logout":
                apiTokens.remove(bearer(ex));
                return new JsonObject();
            case "POST refresh-token":
                return obj("refreshToken", obj("refreshToken", p.containsKey("is_enable_bio")
                        ? token("r-", refreshTokens, c) : token("p-", pinTokens, c)));
            case "POST pin":
                if (p.get("pin_code") == null || !p.get("pin_code").matches("\\d{4,8}")) throw new Fail(422, "PIN_REQUIRED", "Укажите PIN-код");
                c.addProperty("pin", p.get("pin_code"));
                return obj("refreshToken", obj("refreshToken", token("p-", pinTokens, c)));
            case "DELETE pin":
                c.remove("pin");
                pinTokens.values().removeIf(owner -> owner == c);
                return obj("errors", false);
            case "GET notifications": {
                long last = p.get("last_id") == null ? 0 : Long.parseLong(p.get("last_id"));
                JsonArray out = new JsonArray();
                List<JsonObject> notes = notifications(c, false);
                for (int i = notes.size() - 1; i >= 0 && out.size() < 20; i--) {
                    if (last <= 0 || notes.get(i).get("id").getAsLong() < last) out.add(notes.get(i));
                }
                return obj("data", out);
            }
            case "PUT notifications": {
                JsonObject body = gson.fromJson(p.get("_body"), JsonObject.class);
                if (body == null) throw new Fail(422, "BAD_REQUEST", "Пустой запрос");
                List<JsonObject> unread = notifications(c, true);
                long keep = body.has("unreadCount") ? body.get("unreadCount").getAsLong()
                        : body.has("persistentStatus") && body.get("persistentStatus").getAsBoolean() ? 0 : unread.size();
                // The count keeps that many of the oldest unread; the newer ones are read.
                for (int i = (int) keep; i < unread.size(); i++) unread.get(i).addProperty("read", true);
                return obj("success", true);
            }
            case "GET patients/qr": {
                JsonObject patient = patient(c, id);
                return obj("code", "ODREX-P" + id + "-" + Integer.toHexString((s(c, "login") + s(patient, "name")).hashCode()));
            }
            case "GET visits": {
                if (failingVisitList > 0 && --failingVisitList == 0) throw new Fail(500, "SERVER_ERROR", "Ошибка сервера");
                JsonElement patientId = patient(c, p.get("patient_id")).get("id");
                boolean planned = "PLN".equals(p.get("only"));
                JsonArray out = new JsonArray();
                for (JsonObject v : visits) {
                    if (v.get("patient").equals(patientId) && v.get("planned").getAsBoolean() == planned
                            && (p.get("type") == null || v.has(p.get("type")))) out.add(v);
                }
                return obj("data", out);
            }
            case "DELETE visits": {
                JsonObject v = visitOf(c, id);
                if (!v.get("planned").getAsBoolean()) throw new Fail(422, "VISIT_NOT_CANCELABLE", "Прошедший визит нельзя отменить");
                visits.remove(v);
                taken.remove(v.get("session").getAsLong());
                return obj("errors", false);
            }
            case "GET visits/document": {
                JsonObject v = visitOf(c, id);
                if (v.get("booking_document_id") == null || v.get("booking_document_id").isJsonNull()) throw new Fail(404, "NOT_FOUND", "Документа нет");
                return pdf("Odrex visit " + id + ", " + s(v, "dateTime"));
            }
            case "GET visits/diagnosis": {
                JsonObject v = visitOf(c, id);
                return html("<html><body><h1>Заключение</h1><p>" + s(v, "doctor_name") + ", " + s(v, "dateTime") + "</p><p>"
                        + (v.has("diagnos") && !v.get("diagnos").isJsonNull() ? s(v, "diagnos") : "Заключения пока нет.") + "</p></body></html>");
            }
            case "GET visits/pay":
                visitOf(c, id);
                checkEmail(c);
                return new Text("text/plain; charset=utf-8", "http://" + ex.getRequestHeaders().getFirst("Host") + "/payment/" + id);
            case "GET analyzes":
                return obj("data", ofPatient("analyses", patient(c, p.get("patient_id"))));
            case "GET analyzes/document": {
                JsonObject a = byId(ofPatient("analyses", patient(c, p.get("patient_id"))), id);
                if (a.has("damaged")) return "%PDF-1.4\n%damaged\n1 0 obj\n<< /Type /Catalog /Pages 2 0 R".getBytes(UTF_8);
                return pdf("Odrex analysis " + id + ", " + s(a, "date"));
            }
            case "GET analyses-list":
                return obj("list", ofPatient("charts", patient(c, p.get("patient_id"))));
            case "GET analyses-chart": {
                JsonArray out = new JsonArray();
                JsonObject chart = byId(ofPatient("charts", patient(c, p.get("patient_id"))), p.get("analyze_id"));
                for (JsonElement value : chart.getAsJsonArray("values")) {
                    out.add(obj("date", fmt(at(-value.getAsJsonArray().get(1).getAsInt(), 8)), "value", value.getAsJsonArray().get(0)));
                }
                return out;
            }
            case "POST seance": {
                JsonObject patient = patient(c, p.get("patient_id"));
                checkEmail(c);
                return book(session(num(p, "session_id")), patient.get("id"), "patient " + s(patient, "id"));
            }
        }
        throw new Fail(404, "NOT_FOUND", "Нет такого запроса");
    }

    // ---- sign-in

    private JsonObject login(Map<String, String> p) {
        JsonObject c = null;
        for (JsonElement e : seed.getAsJsonArray("clients")) {
            if (s(e.getAsJsonObject(), "login").equals(p.get("login"))) c = e.getAsJsonObject();
        }
        if (c == null || !s(c, "password").equals(p.get("password"))) throw new Fail(401, "WRONG_CREDENTIALS", "Неверный логин или пароль");
        JsonObject token = obj("apiToken", token("a-", apiTokens, c), "refreshToken", token("r-", refreshTokens, c));
        if (c.has("pin")) token.addProperty("refreshTokenPin", token("p-", pinTokens, c));
        return obj("token", token);
    }

    /** A PIN token needs the client's PIN; a plain refresh token (biometric sign-in) needs none. */
    private JsonObject loginPin(String refreshToken, String pin) {
        JsonObject c = pinTokens.get(refreshToken);
        if (c != null && !(c.has("pin") && s(c, "pin").equals(pin))) throw new Fail(401, "WRONG_PIN", "Неверный PIN-код");
        if (c == null) c = refreshTokens.get(refreshToken);
        if (c == null) throw new Fail(401, "UNAUTHENTICATED", "Требуется вход в личный кабинет");
        return obj("token", obj("apiToken", token("a-", apiTokens, c)));
    }

    /** Sends a new code by "SMS" (printed) and answers it RSA-encrypted with the server's own key. */
    private JsonObject sms(String phone) throws Exception {
        if (blank(phone)) throw new Fail(422, "PHONE_REQUIRED", "Укажите телефон");
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, smsKey.getPublic());
        return obj("sms", obj("smsCode", Base64.getEncoder().encodeToString(cipher.doFinal(code.getBytes(UTF_8)))));
    }

    private String token(String prefix, Map<String, JsonObject> tokens, JsonObject client) {
        String token = prefix + UUID.randomUUID();
        tokens.put(token, client);
        return token;
    }

    private static String bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header == null ? null : header.replaceFirst("^Bearer\\s+", "");
    }

    private JsonObject clientView(JsonObject c) {
        return obj("patients", c.get("patients"), "admin", false, "created_at", c.get("created_at"), "developer", false,
                "pinCodeAvailable", c.has("pin"), "phone", c.get("login"), "unread_notifications", notifications(c, true).size(),
                "email", c.get("email"), "is_quick_sign_in_proposed", c.has("quick_proposed"), "email_confirmed", c.get("email_confirmed"));
    }

    private static void checkEmail(JsonObject c) {
        if (!c.get("email_confirmed").getAsBoolean()) {
            throw new Fail(403, "EMAIL_IS_NOT_VERIFIED", "Адрес электронной почты не подтверждён");
        }
    }

    // ---- booking

    private void generateSessions() {
        JsonArray hours = seed.getAsJsonArray("hours");
        Date now = new Date();
        for (int day = 0; day < seed.get("days").getAsInt(); day++) {
            int resource = 0;
            for (String list : new String[]{"doctors", "diagnostics"}) {
                for (JsonElement e : seed.getAsJsonArray(list)) {
                    JsonObject o = e.getAsJsonObject();
                    boolean doctor = list.equals("doctors");
                    JsonArray clinics = o.getAsJsonArray("clinics");
                    JsonObject clinic = find("clinics", clinics.get(day % clinics.size()).getAsString());
                    // A diagnostic done in a second room ("room2") has sessions there too, on the same days.
                    for (String name : new String[]{doctor ? "name" : "room", "room2"}) {
                        if (!o.has(name)) continue;
                        resource++;
                        for (int h = 0; h < hours.size(); h++) {
                            Date start = at(day, hours.get(h).getAsInt());
                            if (start.before(now)) continue;
                            sessions.add(obj("id", (day + 1) * 100000L + resource * 100L + h,
                                    "doctor", doctor ? s(o, "id") : "diag" + s(o, "id") + name.substring(4), "doctorName", s(o, name),
                                    "start", fmt(start), "end", fmt(new Date(start.getTime() + 30 * 60000L)), "clinic", clinic,
                                    "spec", doctor ? o.get("specializationId") : JsonNull.INSTANCE, "diag", doctor ? JsonNull.INSTANCE : o.get("id")));
                        }
                    }
                }
            }
        }
    }

    /** Free sessions grouped by date; without diagnostic_id only the doctors' sessions. */
    private JsonArray days(Map<String, String> p) {
        TreeMap<String, JsonObject> byDate = new TreeMap<>();
        for (JsonObject session : sessions) {
            if (taken.contains(session.get("id").getAsLong())
                    || (p.get("diagnostic_id") == null ? !session.get("diag").isJsonNull() : !matches(session.get("diag"), p.get("diagnostic_id")))
                    || !matches(session.get("spec"), p.get("specialization_id"))
                    || !matches(session.get("doctor"), p.get("doctor_id"))
                    || !matches(session.getAsJsonObject("clinic").get("id"), p.get("clinic_id"))) continue;
            String date = s(session, "start").substring(0, 10);
            if (p.get("from") != null && date.compareTo(p.get("from")) < 0) continue;
            byDate.computeIfAbsent(date, d -> obj("date", d + " 00:00:00", "clinic", session.get("clinic"), "sessions", new JsonArray()))
                    .getAsJsonArray("sessions").add(session);
        }
        JsonArray out = new JsonArray();
        byDate.values().forEach(out::add);
        return out;
    }

    private static boolean matches(JsonElement value, String wanted) {
        return wanted == null || value != null && !value.isJsonNull() && value.getAsString().equals(wanted);
    }

    private JsonObject price(JsonObject session) {
        JsonObject reserve = obj("canBeReserved", true);
        if (session.get("diag").isJsonNull()) {
            reserve.add("price", find("specializations", s(session, "spec")).get("price"));
        } else {
            JsonObject diagnostic = find("diagnostics", s(session, "diag"));
            reserve.add("price", diagnostic.get("price"));
            if (diagnostic.has("prepare")) reserve.add("servicePrepareInfoID", diagnostic.getAsJsonObject("prepare").get("id"));
        }
        return obj("diagnosticReserve", reserve);
    }

    private JsonObject orderNotLogged(Map<String, String> p) {
        String phone = p.get("phone");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(p.get("code"))) throw new Fail(422, "WRONG_SMS_CODE", WRONG_SMS_CODE);
        if (blank(p.get("name"))) throw new Fail(422, "NAME_REQUIRED", "Укажите имя пациента");
        JsonObject result = book(session(num(p, "session_id")), JsonNull.INSTANCE, "phone " + phone);
        if ("success".equals(s(result, "status"))) smsCodes.remove(phone);
        return result;
    }

    /** Takes the session and adds a planned visit, unless it is taken or the orderer reached the limit. */
    private JsonObject book(JsonObject session, JsonElement patientId, String orderer) {
        long sessionId = session.get("id").getAsLong();
        if (taken.contains(sessionId)) return obj("status", "already_planned", "id", JsonNull.INSTANCE, "message", "Это время уже занято");
        int planned = 0;
        for (JsonObject v : visits) {
            if (v.get("planned").getAsBoolean() && orderer.equals(s(v, "orderer"))) planned++;
        }
        if (planned >= seed.get("orderLimit").getAsInt()) throw new Fail(429, "REACHED_ORDER_LIMIT", "Достигнут предел записей на приём");
        boolean doctor = session.get("diag").isJsonNull();
        JsonObject visit = visit(nextId++, patientId, s(session, "start"), doctor ? find("doctors", s(session, "doctor")) : null,
                doctor ? null : find("diagnostics", s(session, "diag")), session.getAsJsonObject("clinic").get("id").getAsLong(), true);
        visit.addProperty("session", sessionId);
        visit.add("doctor_name", session.get("doctorName"));
        visit.addProperty("orderer", orderer);
        visits.add(visit);
        taken.add(sessionId);
        return obj("status", "success", "id", visit.get("id"));
    }

    private JsonObject visit(long id, JsonElement patientId, String dateTime, JsonObject doctor, JsonObject diagnostic, long clinic, boolean planned) {
        JsonObject v = obj("id", id, "patient", patientId, "planned", planned, "dateTime", dateTime, "clinic", clinic);
        if (doctor != null) {
            JsonObject spec = find("specializations", s(doctor, "specializationId"));
            v.addProperty("doctor_id", s(doctor, "id"));
            v.addProperty("doctor_name", s(doctor, "name"));
            v.add("specialization", obj("id", spec.get("id"), "title", spec.get("serviceName"), "can_be_ordered", true));
            v.add("price", spec.get("price"));
        } else {
            v.addProperty("doctor_name", s(diagnostic, "room"));
            v.add("diagnostic", obj("id", diagnostic.get("id"), "title", diagnostic.get("title"), "can_be_ordered", true));
            v.add("price", diagnostic.get("price"));
        }
        return v;
    }

    // ---- lookups

    private JsonObject session(long id) {
        for (JsonObject session : sessions) {
            if (session.get("id").getAsLong() == id) return session;
        }
        throw new Fail(404, "NOT_FOUND", "Сеанс не найден");
    }

    private JsonObject patient(JsonObject c, String id) {
        for (JsonElement e : c.getAsJsonArray("patients")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        throw new Fail(404, "PATIENT_NOT_FOUND", "Пациент не найден");
    }

    private JsonObject visitOf(JsonObject c, String id) {
        for (JsonObject v : visits) {
            if (s(v, "id").equals(id) && !v.get("patient").isJsonNull()) {
                patient(c, s(v, "patient"));
                return v;
            }
        }
        throw new Fail(404, "NOT_FOUND", "Визит не найден");
    }

    private List<JsonObject> notifications(JsonObject c, boolean onlyUnread) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (s(n, "client").equals(s(c, "login")) && !(onlyUnread && n.get("read").getAsBoolean())) out.add(n);
        }
        return out;
    }

    private JsonArray ofPatient(String list, JsonObject patient) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("patient").equals(patient.get("id"))) out.add(e);
        }
        return out;
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        throw new Fail(404, "NOT_FOUND", "Не найдено");
    }

    private JsonObject find(String list, String id) {
        return byId(seed.getAsJsonArray(list), id);
    }

    // ---- small helpers

    private JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        }
        return o;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long num(Map<String, String> p, String key) {
        try {
            return Long.parseLong(p.get(key));
        } catch (NumberFormatException e) {
            throw new Fail(422, "BAD_REQUEST", "Неверный параметр " + key);
        }
    }

    private String fmt(Date date) {
        return dateFormat.format(date);
    }

    private static Date at(int dayOffset, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        return calendar.getTime();
    }

    private static Text html(String html) {
        return new Text("text/html; charset=utf-8", html);
    }

    /** A one-page PDF with one line of (ASCII) text. */
    private static byte[] pdf(String line) throws IOException {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(PDType1Font.HELVETICA, 14);
                content.newLineAtOffset(60, 700);
                content.showText(line);
                content.endText();
            }
            document.save(out);
            return out.toByteArray();
        }
    }

    private static JsonObject loadSeed() throws IOException {
        String path = System.getProperty("odrex.stub.seed");
        InputStream in = path != null ? new FileInputStream(path) : StubServer.class.getResourceAsStream("seed.json");
        if (in == null) in = new FileInputStream("stubs/server/odrexstub/seed.json");
        try (Reader reader = new InputStreamReader(in, UTF_8)) {
            return new Gson().fromJson(reader, JsonObject.class);
        }
    }
}
