package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the school's servers (the school portal, the CMS and the infirmary service), which
 * can't be reached from here. It answers the app's calls on 127.0.0.1 from the data in
 * school-data.json: it checks logins and bearer tokens and answers for the signed-in student.
 * "{server}" in the data stands for this server's own address; /images/NAME.png are placeholder
 * images it draws itself. Run: java server.SchoolServer PORT [DATA_FILE] (port 0 takes a free one).
 */
public class SchoolServer {

    public static final String DATA_FILE = "stubs/server/school-data.json";
    /** The calls that answer for the student of the bearer token. */
    private static final Set<String> STUDENT_CALLS = new HashSet<>(Arrays.asList("student/cms", "student/studentcms", "student/library",
            "student/attendance", "student/attendance/details", "student/notification/index", "student/notification/read",
            "student/fee/installment", "student/fee/receipt", "student/result/result-detail"));
    public final JsonObject data;
    /** Signed-in students by token. */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /** The push id each student's device sent at its last login, by enrollment no. */
    public final Map<String, String> pushIds = new HashMap<>();
    private final HttpServer http;

    public SchoolServer(int port, File dataFile) throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        SchoolServer server = new SchoolServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : DATA_FILE));
        System.out.println("School server stand-in at " + server.address());
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.startsWith("/images/")) {
                sendImage(exchange, path.substring(8));
                return;
            }
            JsonObject reply = answer(path.replaceFirst("^/(v1/|index\\.php/)?", ""), params, exchange);
            int code = reply == null ? 404 : reply.has("code") ? reply.remove("code").getAsInt() : 200;
            String body = reply == null ? "{\"status\":0,\"Message\":\"Not found\"}" : reply.toString().replace("{server}", address());
            send(exchange, code, "application/json", body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "application/json", error(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    private JsonObject answer(String path, Map<String, String> params, HttpExchange exchange) throws Exception {
        JsonObject school = data.getAsJsonObject("school");
        switch (path) {
            case "student/version/android":
                if (!school.get("unqid").getAsString().equals(exchange.getRequestHeaders().getFirst("unqid")))
                    return error(400, "Unknown school.");
                return ok(object("stableVersion", school.get("stableVersion"), "currentVersion", school.get("currentVersion")));
            case "student/login":
                return login(params);
            case "student/album/":
                return ok(object("album", data.get("albums")));
            case "api/parental-link":
                return infirmary(params);
        }
        String type = params.getOrDefault("type", "");
        if (path.equals("student/cms") && type.equals("annualCalendar"))
            return list(type, data.getAsJsonObject("cms").get(type));
        if (!STUDENT_CALLS.contains(path))
            return null;
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject student = authorization == null ? null : sessions.get(authorization.replaceFirst("^Bearer ", ""));
        if (student == null)
            return error(401, "Your session has expired. Please log in again.");
        JsonObject user = student.getAsJsonObject("user");
        switch (path) {
            case "student/cms":
                return list(type, data.getAsJsonObject("cms").get(type));
            case "student/studentcms":
                JsonObject classMaterial = data.getAsJsonObject("classes").getAsJsonObject(user.get("cllass").getAsString());
                return list(type, classMaterial == null ? null : classMaterial.get(type));
            case "student/library":
            case "student/attendance":
                return list(type, student.get(type));
            case "student/attendance/details":
                return attendanceDays(student, Integer.parseInt(params.get("month")), params.get("year"));
            case "student/notification/index":
                return notifications(student, Integer.parseInt(params.getOrDefault("offset", "1")));
            case "student/notification/read":
                for (JsonElement notification : student.getAsJsonArray("notification"))
                    if (notification.getAsJsonObject().get("unqid").getAsString().equals(params.get("unqid"))) {
                        notification.getAsJsonObject().addProperty("isRead", "1");
                        return ok(notification);
                    }
                return error(400, "No such notification.");
            case "student/fee/installment":
                return ok(student.get("fee"));
            case "student/fee/receipt":
                return receipt(student, params.get("fee_unqid"), params.get("fee_type"));
            case "student/result/result-detail":
                JsonElement result = student.getAsJsonObject("results").get(params.get("result_unqid"));
                return result == null ? error(400, "No result for this term.") : ok(object("BLOCK1", result));
        }
        return null;
    }

    private JsonObject login(Map<String, String> params) {
        for (JsonElement element : data.getAsJsonArray("students")) {
            JsonObject student = element.getAsJsonObject();
            if (student.get("username").getAsString().equals(params.get("username")) && student.get("password").getAsString().equals(params.get("password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, student);
                pushIds.put(params.get("username"), params.get("gcm_id"));
                return ok(object("token", token, "user", student.get("user")));
            }
        }
        return error(400, "Invalid enrollment no. or password.");
    }

    /** The infirmary checks its keys and the student key, the MD5 of the registration no. and its salt. */
    private JsonObject infirmary(Map<String, String> params) throws Exception {
        JsonObject keys = data.getAsJsonObject("infirmary");
        String regNo = params.getOrDefault("reg_no", "");
        String studentKey = String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest((regNo + keys.get("salt").getAsString()).getBytes(StandardCharsets.UTF_8))));
        boolean known = false;
        for (JsonElement student : data.getAsJsonArray("students"))
            known |= student.getAsJsonObject().get("username").getAsString().equals(regNo);
        if (!known || !studentKey.equals(params.get("student_key")) || !keys.get("schoolId").getAsString().equals(params.get("school_id"))
                || !keys.get("apiKey").getAsString().equals(params.get("api_key")) || !keys.get("password").getAsString().equals(params.get("password")))
            return object("code", 403, "status", 0, "Message", "Invalid infirmary credentials.");
        return object("status", 1, "parental_link", "{server}/infirmary/parent/" + regNo, "data", new JsonArray());
    }

    private JsonObject attendanceDays(JsonObject student, int month, String year) {
        JsonArray days = new JsonArray();
        for (JsonElement day : student.getAsJsonArray("attendanceDays")) {
            String date = day.getAsJsonObject().get("date").getAsString();
            if (date.startsWith(year + "-" + String.format("%02d", month) + "-"))
                days.add(day);
        }
        return days.size() == 0 ? ok(new JsonArray()) : ok(object("attendance", days));
    }

    /**
     * Pages of ten from the 1-based offset. Each page of a longer list names the next offset, and
     * the last page the count, so the app asks on while it holds fewer than that offset.
     */
    private JsonObject notifications(JsonObject student, int offset) {
        JsonArray all = student.getAsJsonArray("notification");
        JsonArray page = new JsonArray();
        for (int i = offset - 1; i < Math.min(all.size(), offset + 9); i++)
            page.add(all.get(i));
        JsonObject reply = object("notification", page);
        if (all.size() > 10)
            reply.add("loadMore", object("offset", Math.min(offset + 10, all.size())));
        return ok(reply);
    }

    private JsonObject receipt(JsonObject student, String feeUnqid, String feeType) {
        JsonObject fee = student.getAsJsonObject("fee");
        JsonObject user = student.getAsJsonObject("user");
        String name = user.get("firstname").getAsString() + " " + user.get("lastname").getAsString();
        if ("miscellaneous".equals(feeType)) {
            for (JsonElement element : fee.getAsJsonArray("miscellaneous")) {
                JsonObject misc = element.getAsJsonObject();
                if (misc.get("miscellaneousFeeUnqid").getAsString().equals(feeUnqid) && misc.get("miscellaneousFeeStatus").getAsString().equals("PAID"))
                    return ok(object("Receipt No", "R-" + feeUnqid, "Student", name, "Fee", misc.get("miscellaneousFeeNarration").getAsString(), "Amount", misc.get("miscellaneousFeeAmount").getAsString(), "Status", "PAID"));
            }
        } else {
            for (JsonElement installment : fee.getAsJsonArray("general"))
                for (JsonElement element : installment.getAsJsonObject().getAsJsonArray("feeDetails")) {
                    JsonObject detail = element.getAsJsonObject();
                    if (!detail.get("feeDetailUnqid").getAsString().equals(feeUnqid))
                        continue;
                    JsonObject reply = object("Receipt No", "R-" + feeUnqid, "Student", name, "Installment", installment.getAsJsonObject().get("installmentMonth").getAsString());
                    double total = detail.has("fine") ? Double.parseDouble(detail.get("fine").getAsString()) : 0;
                    for (JsonElement attribute : detail.getAsJsonArray("attribute")) {
                        if (attribute.getAsJsonObject().get("name").getAsString().equalsIgnoreCase("FINE"))
                            continue;
                        String amount = attribute.getAsJsonObject().get("amount").getAsString();
                        reply.addProperty(attribute.getAsJsonObject().get("name").getAsString(), amount);
                        total += Double.parseDouble(amount.replace(",", ""));
                    }
                    if (detail.has("fine"))
                        reply.addProperty("Fine", detail.get("fine").getAsString());
                    reply.addProperty("Total", String.format("%.2f", total));
                    return ok(reply);
                }
        }
        return error(400, "No receipt for this fee.");
    }

    private static JsonObject list(String type, JsonElement items) {
        return items == null ? ok(new JsonArray()) : ok(object(type, items));
    }

    private static JsonObject ok(JsonElement payload) {
        return object("status", 1, "data", payload);
    }

    private static JsonObject error(int code, String message) {
        return object("code", code, "status", 0, "errors", object("message", message, "password", message), "Message", message);
    }

    private static JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2)
            object.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : new Gson().toJsonTree(pairs[i + 1]));
        return object;
    }

    private static Map<String, String> parse(String form) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty())
            for (String pair : form.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        return params;
    }

    /** A placeholder image: a filled circle whose colour comes from the name. */
    private static void sendImage(HttpExchange exchange, String name) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(name.hashCode() & 0xFFFFFF).darker());
        graphics.fillOval(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
