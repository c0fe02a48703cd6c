/*
 * Stand-in for the app's web portal (the server behind constant/ADDR), which can't be had here: a
 * small working server on the JDK alone that keeps accounts, advanced modes, their uses, device
 * holders and permission requests in memory and answers the paths the app calls. Each reply body
 * is the JSON object that the app reads as "data"; error codes are the app's CONS codes.
 *
 * Run it on its own:  java stubs/portal/Portal.java [settings file]
 * It listens on 127.0.0.1 at the settings' port (or -Dportal.port=N) and reads serials.txt beside
 * the settings file.
 */
package com.privomex.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class Portal {
    private final Properties settings;
    private final Set<String> serials;
    private final Map<Integer, Map<String, String>> clients = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> modes = new LinkedHashMap<>();
    private final List<Object[]> uses = new ArrayList<>(); // client id, mode id, time in ms
    private final Map<String, Integer> holders = new HashMap<>(); // ble address -> client id
    private final Map<Integer, Map<String, Object>> permissions = new LinkedHashMap<>();
    private int nextId = 1;
    private HttpServer server;

    public Portal(Properties settings, Set<String> serials) {
        this.settings = settings;
        this.serials = serials;
    }

    /** Reads a settings file and the serials.txt beside it. */
    public static Portal fromFiles(String settingsFile) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(settingsFile)) {
            settings.load(in);
        }
        Path serialsFile = Paths.get(settingsFile).toAbsolutePath().resolveSibling("serials.txt");
        Set<String> serials = new TreeSet<>();
        for (String line : Files.readAllLines(serialsFile)) {
            if (!line.trim().isEmpty()) {
                serials.add(line.trim());
            }
        }
        return new Portal(settings, serials);
    }

    public static void main(String[] args) throws IOException {
        Portal portal = fromFiles(args.length > 0 ? args[0] : "stubs/portal/portal.properties");
        int port = portal.start(Integer.parseInt(System.getProperty("portal.port", portal.settings.getProperty("port"))));
        System.out.println("portal stand-in on http://127.0.0.1:" + port);
    }

    public Properties settings() {
        return settings;
    }

    /** Listens on 127.0.0.1 at the port (0 for a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        Map<String, Object> reply;
        int status = 200;
        synchronized (this) {
            reply = route(path, params);
        }
        if (reply == null) {
            status = 404;
            reply = fail(0);
        }
        byte[] body = json(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> route(String path, Map<String, String> p) {
        switch (path) {
            case "client/client/add": return register(p);
            case "client/client/login": return login(p);
            case "client/client/get": return account(p);
            case "client/client/update_username": return update(p, "username", 40001, 40002);
            case "client/client/update_email": return update(p, "email", 50001, 50002);
            case "client/client/update_password": return update(p, "password", 60001, 60002);
            case "client/client/update_phone": return update(p, "phone", 70001, 70002);
            case "client/client/update_billing": return updateAddress(p, 80001, 80002);
            case "client/client/update_shipping": return updateAddress(p, 90001, 90002);
            case "config/config/get_basic_mode": return basicModes();
            case "version/version/get_version": return map("version", settings.getProperty("version"));
            case "mode/mode/get_list": return ok("modes", modesOf(id(p.get("client_id"))));
            case "mode/mode/add": return addMode(p);
            case "mode/mode/edit": return editMode(p);
            case "mode/mode/delete": return map("success", modes.remove(id(p.get("mode_id"))) != null);
            case "mode/mode/add_history": return addUse(p);
            case "device/permission/request_device_permission": return requestPermission(p);
            case "device/permission/get_device_permissions": return ok("device_permissions", permissionsTo(id(p.get("client_id"))));
            case "device/permission/update_device_permission": return updatePermission(p);
            case "verify/verify/verify_device": return map("success", serials.contains(value(p, "serial_code")));
            default: return null;
        }
    }

    private Map<String, Object> register(Map<String, String> p) {
        String email = value(p, "email");
        if (email.isEmpty()) return fail(20001);
        if (value(p, "password").isEmpty()) return fail(20002);
        if (!value(p, "password").equals(value(p, "password_again"))) return fail(20003);
        if (clientByEmail(email) != null) return fail(20004);
        Map<String, String> client = new HashMap<>();
        for (String field : new String[]{"username", "phone", "street", "city", "state", "zipcode"}) {
            client.put(field, "");
        }
        client.put("email", email);
        client.put("password", value(p, "password"));
        int id = nextId++;
        clients.put(id, client);
        return ok("client_id", id);
    }

    private Map<String, Object> login(Map<String, String> p) {
        String email = value(p, "email");
        if (email.isEmpty()) return fail(30001);
        if (value(p, "password").isEmpty()) return fail(30002);
        Integer id = clientByEmail(email);
        if (id == null) return fail(30003);
        if (!clients.get(id).get("password").equals(value(p, "password"))) return fail(30004);
        List<Object> devices = new ArrayList<>();
        for (Map.Entry<String, Integer> holder : holders.entrySet()) {
            if (holder.getValue() == id) devices.add(map("ble_address", holder.getKey()));
        }
        for (Map<String, Object> permission : permissions.values()) {
            if (permission.get("requester").equals(id) && "grant".equals(permission.get("status"))) {
                devices.add(map("ble_address", permission.get("ble_address")));
            }
        }
        Map<String, Object> reply = ok("client_id", id);
        reply.put("permitted_devices", devices);
        reply.put("advanced_modes", modesOf(id));
        return reply;
    }

    private Map<String, Object> account(Map<String, String> p) {
        int id = id(p.get("client_id"));
        Map<String, String> client = clients.get(id);
        if (client == null) return map("success", false);
        Map<String, Object> reply = map("success", true);
        for (String field : new String[]{"username", "email", "street", "city", "state", "zipcode", "phone"}) {
            reply.put(field, client.get(field));
        }
        Calendar now = Calendar.getInstance();
        String[] categories = {"cigarette", "oil", "other"};
        int[][] counts = new int[3][3]; // period (day, month, year) by category
        int[] day = new int[24], week = new int[7], month = new int[30], year = new int[12];
        Map<Integer, Integer> useCounts = new HashMap<>();
        for (Object[] use : uses) {
            if ((Integer) use[0] != id) continue;
            Calendar when = Calendar.getInstance();
            when.setTimeInMillis((Long) use[2]);
            Map<String, Object> mode = modes.get((Integer) use[1]);
            int category = mode == null ? 2 : Math.min(2, Math.max(0, (Integer) mode.get("category_id")));
            boolean sameYear = when.get(Calendar.YEAR) == now.get(Calendar.YEAR);
            boolean sameMonth = sameYear && when.get(Calendar.MONTH) == now.get(Calendar.MONTH);
            boolean sameDay = sameYear && when.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
            if (sameDay) counts[0][category]++;
            if (sameMonth) counts[1][category]++;
            if (sameYear) counts[2][category]++;
            if (sameDay) day[when.get(Calendar.HOUR_OF_DAY)]++;
            long daysAgo = (startOfDay(now) - startOfDay(when)) / 86400000L;
            if (daysAgo >= 0 && daysAgo < 7) week[6 - (int) daysAgo]++;
            if (daysAgo >= 0 && daysAgo < 30) month[29 - (int) daysAgo]++;
            int monthsAgo = (now.get(Calendar.YEAR) - when.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - when.get(Calendar.MONTH);
            if (monthsAgo >= 0 && monthsAgo < 12) year[11 - monthsAgo]++;
            if (mode != null) useCounts.merge((Integer) use[1], 1, Integer::sum);
        }
        String[] periods = {"day", "month", "year"};
        for (int period = 0; period < 3; period++) {
            for (int category = 0; category < 3; category++) {
                reply.put(periods[period] + "_" + categories[category], counts[period][category]);
            }
        }
        List<Object> favorites = new ArrayList<>();
        useCounts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                .forEach(e -> favorites.add(map("name", modes.get(e.getKey()).get("name"), "count", e.getValue())));
        reply.put("favorite_modes", favorites);
        reply.put("mode_time", map("day_time", day, "week_time", week, "month_time", month, "year_time", year));
        return reply;
    }

    private static long startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    private Map<String, Object> update(Map<String, String> p, String field, int emptyCode, int failCode) {
        String newValue = value(p, field);
        if (newValue.isEmpty()) return fail(emptyCode);
        int id = id(p.get("client_id"));
        Map<String, String> client = clients.get(id);
        if (client == null) return fail(failCode);
        if (field.equals("email")) {
            Integer holder = clientByEmail(newValue);
            if (holder != null && holder != id) return fail(failCode);
        }
        client.put(field, newValue);
        return map("success", true);
    }

    private Map<String, Object> updateAddress(Map<String, String> p, int emptyCode, int failCode) {
        String[] fields = {"street", "city", "state", "zipcode"};
        for (String field : fields) {
            if (value(p, field).isEmpty()) return fail(emptyCode);
        }
        Map<String, String> client = clients.get(id(p.get("client_id")));
        if (client == null) return fail(failCode);
        for (String field : fields) {
            client.put(field, value(p, field));
        }
        return map("success", true);
    }

    private Map<String, Object> basicModes() {
        Map<String, Object> reply = new LinkedHashMap<>();
        for (String location : new String[]{"cn", "us"}) {
            List<Object> list = new ArrayList<>();
            for (int index = 1; index <= 4; index++) {
                String[] temps = settings.getProperty(location + ".mode." + index).split(",");
                list.add(map("index", index, "temp1", Integer.parseInt(temps[0].trim()),
                        "temp2", Integer.parseInt(temps[1].trim()), "temp3", Integer.parseInt(temps[2].trim())));
            }
            reply.put(location + "_basic_modes", list);
            String[] times = settings.getProperty(location + ".time").split(",");
            reply.put(location + "_time", map("time1", Integer.parseInt(times[0].trim()),
                    "time2", Integer.parseInt(times[1].trim()), "time3", Integer.parseInt(times[2].trim())));
        }
        return reply;
    }

    private List<Object> modesOf(int clientId) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Object>> mode : modes.entrySet()) {
            if (mode.getValue().get("client_id").equals(clientId)) {
                Map<String, Object> item = map("mode_id", mode.getKey());
                item.putAll(mode.getValue());
                item.remove("client_id");
                list.add(item);
            }
        }
        return list;
    }

    private Map<String, Object> addMode(Map<String, String> p) {
        int clientId = id(p.get("client_id"));
        if (!clients.containsKey(clientId) || value(p, "name").isEmpty()) return map("success", false);
        int id = nextId++;
        Map<String, Object> mode = map("client_id", clientId, "code", "M" + id);
        modes.put(id, mode);
        setMode(mode, p);
        return ok("mode_id", id);
    }

    private Map<String, Object> editMode(Map<String, String> p) {
        Map<String, Object> mode = modes.get(id(p.get("mode_id")));
        if (mode == null || value(p, "name").isEmpty()) return map("success", false);
        setMode(mode, p);
        return map("success", true);
    }

    private static void setMode(Map<String, Object> mode, Map<String, String> p) {
        mode.put("name", value(p, "name"));
        for (String field : new String[]{"temp1", "temp2", "temp3", "category_id"}) {
            mode.put(field, id(p.get(field)));
        }
    }

    private Map<String, Object> addUse(Map<String, String> p) {
        int clientId = id(p.get("client_id"));
        int modeId = id(p.get("mode_id"));
        if (!clients.containsKey(clientId) || !modes.containsKey(modeId)) return map("success", false);
        uses.add(new Object[]{clientId, modeId, System.currentTimeMillis()});
        return map("success", true);
    }

    private Map<String, Object> requestPermission(Map<String, String> p) {
        int clientId = id(p.get("client_id"));
        String address = value(p, "ble_address");
        if (!clients.containsKey(clientId) || address.isEmpty()) return map("success", false);
        Integer holder = holders.get(address);
        if (holder == null) {
            holders.put(address, clientId);
            return ok("status", "grant");
        }
        int id = nextId++;
        permissions.put(id, map("requester", clientId, "holder", holder, "ble_address", address, "status", "pending",
                "date_added", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return ok("status", "pending");
    }

    private List<Object> permissionsTo(int clientId) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Object>> entry : permissions.entrySet()) {
            Map<String, Object> permission = entry.getValue();
            if (!permission.get("holder").equals(clientId)) continue;
            Map<String, String> requester = clients.get((Integer) permission.get("requester"));
            String[] name = requester.get("username").split(" ", 2);
            list.add(map("device_permission_id", entry.getKey(), "username", requester.get("username"),
                    "email", requester.get("email"), "ble_address", permission.get("ble_address"),
                    "firstname", name[0], "lastname", name.length > 1 ? name[1] : "",
                    "status", permission.get("status"), "date_added", permission.get("date_added")));
        }
        return list;
    }

    private Map<String, Object> updatePermission(Map<String, String> p) {
        Map<String, Object> permission = permissions.get(id(p.get("device_permission_id")));
        String status = value(p, "status");
        if (permission == null || !(status.equals("grant") || status.equals("reject"))) return map("success", false);
        permission.put("status", status);
        return map("success", true);
    }

    private Integer clientByEmail(String email) {
        for (Map.Entry<Integer, Map<String, String>> client : clients.entrySet()) {
            if (client.getValue().get("email").equalsIgnoreCase(email)) return client.getKey();
        }
        return null;
    }

    private static Map<String, Object> ok(String key, Object value) {
        return map("success", true, key, value);
    }

    private static Map<String, Object> fail(int code) {
        return map("success", false, "code", code);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String value(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    private static int id(String value) {
        try {
            return Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** JSON text of maps, lists, int arrays, strings, numbers and booleans. */
    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (out.length() > 1) out.append(',');
                out.append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            out.append('}');
        } else if (value instanceof List || value instanceof int[]) {
            List<Object> items = new ArrayList<>();
            if (value instanceof int[]) {
                for (int item : (int[]) value) items.add(item);
            } else {
                items.addAll((List<?>) value);
            }
            out.append('[');
            for (int i = 0; i < items.size(); i++) {
                out.append(i > 0 ? "," : "").append(json(items.get(i)));
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        } else {
            out.append(value);
        }
        return out.toString();
    }
}
