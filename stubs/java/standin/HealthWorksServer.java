package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the employer's server, which can't be had here: a small HTTP server on this
 * machine's loopback that does that server's work over the data file stubs/server-data.json
 * (people, work locations, the event and its questionnaire). It keeps what the app sends (contact
 * details, assessments) in memory.
 *
 * Run on its own: mvn -B compile exec:java -Dexec.mainClass=standin.HealthWorksServer
 */
public class HealthWorksServer {

    public static final int PORT = 8085;
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String[] SYMPTOMS = {"fever1004", "subjfever", "chills", "muscleaches", "runnynose",
            "sorethroat", "losstaste", "losssmell", "cough", "dyspnea", "headache", "abdominalpain", "diarrhea",
            "nausea", "chkothersymptom"};

    private final JsonObject data;
    private final List<JsonObject> submissions = new ArrayList<>();
    private HttpServer server;

    public HealthWorksServer(String dataFile) throws IOException {
        data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), JsonObject.class);
    }

    public static void main(String[] args) throws IOException {
        new HealthWorksServer(args.length > 0 ? args[0] : "stubs/server-data.json").start(PORT);
        System.out.println("Stand-in server on http://localhost:" + PORT + "/api/");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/lookupuser", exchange -> handle(exchange, true));
        server.createContext("/api/submit", exchange -> handle(exchange, false));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The assessments received, as the app sent them. */
    public synchronized List<JsonObject> getSubmissions() {
        return new ArrayList<>(submissions);
    }

    /** A person of the data file, with what the app has sent for them. */
    public synchronized JsonObject getPerson(String userId) {
        for (JsonElement person : data.getAsJsonArray("people")) {
            if (userId.equals(text(person.getAsJsonObject(), "userid"))) {
                return person.getAsJsonObject();
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange, boolean lookUp) throws IOException {
        byte[] answer;
        if (!validKey(exchange.getRequestHeaders().getFirst("apikey"))) {
            answer = "Invalid API Key".getBytes(StandardCharsets.UTF_8);
        } else {
            JsonObject body = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            synchronized (this) {
                answer = (lookUp ? lookUpUser(body) : submit(body)).toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The key is md5 of the shared key and the GMT time to the second; a few seconds either way pass. */
    private boolean validKey(String key) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        for (int seconds = -5; seconds <= 5; seconds++) {
            if (md5(text(data, "apikey") + format.format(new Date(now + seconds * 1000L))).equals(key)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject lookUpUser(JsonObject body) {
        JsonObject answer = new JsonObject();
        String userId = text(body, "userid");
        if (userId.isEmpty() && text(body, "firstname").isEmpty()) {
            JsonObject event = data.getAsJsonObject("event");
            answer.addProperty("eventname", text(event, "name"));
            answer.addProperty("eventmsg", text(event, "message"));
            answer.addProperty("eventlogo", text(event, "logo"));
            answer.add("workloc", data.get("worklocations"));
            answer.add("questionnaire", data.get("questionnaire"));
            return answer;
        }
        if (userId.isEmpty()) {
            answer.addProperty("userid", "notfound");
            for (JsonElement element : data.getAsJsonArray("people")) {
                JsonObject person = element.getAsJsonObject();
                if (text(person, "firstname").equalsIgnoreCase(text(body, "firstname").trim())
                        && text(person, "lastname").equalsIgnoreCase(text(body, "lastname").trim())
                        && text(person, "dob").equals(text(body, "dob"))
                        && text(person, "ssn").equals(text(body, "ssn"))
                        && text(person, "workloc").equalsIgnoreCase(text(body, "workloc"))) {
                    answer.addProperty("userid", text(person, "userid"));
                }
            }
            return answer;
        }
        JsonObject person = getPerson(userId);
        if (person == null) {
            answer.addProperty("userid", "notfound");
            return answer;
        }
        if (!text(body, "email").isEmpty() || !text(body, "phone").isEmpty()) {
            person.addProperty("email", text(body, "email"));
            person.addProperty("phone", text(body, "phone"));
            answer.addProperty("userid", userId);
            answer.add("qrcode", person.get("qrcode"));
            return answer;
        }
        String expiresOn = text(person, "expireson");
        boolean valid = !text(person, "qrcode").isEmpty() && !expiresOn.isEmpty()
                && expiresOn.compareTo(new SimpleDateFormat(DATE_FORMAT).format(new Date())) > 0;
        answer.addProperty("valid", valid);
        answer.add("qrcode", person.get("qrcode"));
        answer.add("expireson", person.get("expireson"));
        answer.addProperty("status", person.has("status") ? text(person, "status") : "none");
        return answer;
    }

    /** No symptom, no travel and no contact approves, with a code valid for 24 hours. */
    private JsonObject submit(JsonObject body) {
        submissions.add(body);
        JsonObject answer = new JsonObject();
        JsonObject person = getPerson(text(body, "userid"));
        if (person == null) {
            answer.addProperty("status", "none");
            answer.addProperty("message", "Unknown user.");
            return answer;
        }
        boolean approved = !"Y".equals(text(body, "travelhistory")) && !"Y".equals(text(body, "covidcontact"));
        for (String symptom : SYMPTOMS) {
            approved &= !"Y".equals(text(body, symptom));
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        Date now = new Date();
        if (approved) {
            person.addProperty("status", "approved");
            person.addProperty("qrcode", UUID.randomUUID().toString());
            person.addProperty("expireson", format.format(new Date(now.getTime() + 24 * 3600 * 1000L)));
            answer.addProperty("message", "Your assessment is approved.");
        } else {
            person.addProperty("status", "denied");
            person.remove("qrcode");
            person.remove("expireson");
            answer.addProperty("message", "Please stay home and contact your HR manager.");
        }
        answer.addProperty("status", text(person, "status"));
        answer.addProperty("statusdate", format.format(now));
        answer.add("qrcode", person.get("qrcode"));
        return answer;
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static String md5(String in) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(in.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
