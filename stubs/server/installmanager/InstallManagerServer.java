/*
 * Stand-in for the install-manager server, which can't be had here: see stubs/README.md.
 * One process serves every cluster of seed.json over HTTPS on this machine, each cluster on its
 * own port with its own data, under /install_manager/app/. It makes its own certificate
 * (target/install-manager/); a run points the JVM's trust store at truststore.p12 there.
 *
 * The JSON contract, which the app's Parser and the mock files in res/raw follow too:
 *   Every answer is an object. Success: {"status":"success", ...}; failure: an HTTP error status
 *   with {"status":"failure","code":"INS0xx","message":"..."}; the code names a string of the app.
 *   customer: {"id","name","email","is_msp","msp_id" ("" when no MSP holds it),"allow_config",
 *              "request_approval"}
 *   site:     {"id","name","address","city","state","zipcode","country","notes" (or null),
 *              "completed","installed_count","replace_device_count"}
 *   device:   {"id","serial_number","mac_address","name" (or null),"site_id","installer_id",
 *              "device_type" (1 AP, 2 switch, 3 controller),"model","status" (0 not installed,
 *              1 blocked, 2 unlicensed, 3 licensed, 4 not connected, 5 connected),"approved",
 *              "replace_status" (0 none, 1 to replace, 2 in progress, 3 done),"city_name",
 *              "zipcode","geo_address","lat_long","device_image" (base64 or null),
 *              "comments" (or null),"updated_at" (seconds)}
 *   GET  has/{mobile}/true                -> result: true when the cluster invited the number
 *   POST register {firstname,lastname,mobile} -> result: {code, customers} (customers only when
 *        the installer registered before)
 *   POST validate {code,mobile}           -> the registration is complete
 *   POST signin {mobile}                  -> result: {code}
 *   POST signin {code,mobile}             -> headers Authorization and expires_at (lifetime in
 *        seconds); result: {id,firstname,lastname,mobile,status (0 with customers),customers,sites}
 *   POST code {mobile}                    -> result: {code}
 *   Everything below needs the Authorization header of a sign-in.
 *   GET  v2/customers?msp_id=             -> result: [customer] (the installer's, MSPs first, or
 *        the MSP's own customers)
 *   GET  sites/limit/{l}/offset/{o}?name= (X-Customer-ID) -> result: {sites, total_sites}
 *   POST sites/favourites/limit/100/offset/0 {ids} (X-Customer-ID) -> result: {sites}
 *   GET  v2/devices/site/{id}?limit&offset -> result: {devices, total}
 *   POST v2/device {site_id,serial_number,...,verify_license} -> verify_license false checks the
 *        serial (result without id), true registers it (result: device)
 *   POST v2/device/update {id,site_id,serial_number,device_image,comments} -> result: device
 *   DELETE device/{id}; POST device/config/{serial} {hostname,device_type} -> result: device
 *   GET  replace/verify_device/{serial}   -> result: {serial_number, model, replacement_id}
 *   POST replace/initiate_device {serial_number,replaced_device_serial,replacement_id,...}
 *   GET  replace/get_device_status/{serial} -> result: {replace_status,new_serial_number,
 *        connected,site,group,label,site_status,group_status,label_status}; each look after the
 *        initiation moves the replacement one step on
 *   POST v1/review_pane {devices} (X-SITE-ID); GET v1/review_pane/status -> review_status
 *        (0 none, 1 pending, 2 approved, 3 rejected)
 */
package installmanager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class InstallManagerServer {
    static final String PREFIX = "/install_manager/app/";
    static final String PASSWORD = "install-manager";
    static final long TOKEN_LIFETIME = 24 * 60 * 60;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<HttpsServer> servers = new ArrayList<>();
    private static final List<Cluster> clusters = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start();
        for (Cluster cluster : clusters) {
            System.out.println("Install-manager " + cluster.name + " on https://localhost:" + cluster.port + PREFIX);
        }
        System.out.println("Trust store: " + trustStore() + " (password " + PASSWORD + ")");
        Thread.currentThread().join();
    }

    /** Starts every cluster once per process, and points this JVM's trust store at the certificate. */
    public static synchronized void start() throws Exception {
        if (!servers.isEmpty()) {
            return;
        }
        File keyStore = certificate();
        System.setProperty("javax.net.ssl.trustStore", trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        ssl.init(keyManagers.getKeyManagers(), null, null);
        reset();
        for (Cluster cluster : clusters) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", cluster.port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", exchange -> serve(cluster.port, exchange));
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.add(server);
        }
    }

    /** Back to the seed data: what the administrator set up, and nothing the app did since. */
    public static synchronized void reset() throws IOException {
        JsonObject seed;
        try (InputStream in = InstallManagerServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        List<Cluster> fresh = new ArrayList<>();
        for (JsonElement cluster : seed.getAsJsonArray("clusters")) {
            fresh.add(new Cluster(cluster.getAsJsonObject()));
        }
        synchronized (clusters) {
            clusters.clear();
            clusters.addAll(fresh);
        }
    }

    /** The one-time code last sent to a number on a cluster, as the installer's SMS would show it. */
    public static String lastCode(int port, String mobile) {
        Cluster cluster = cluster(port);
        synchronized (cluster) {
            Integer code = cluster.codes.get(mobile);
            return code == null ? null : code.toString();
        }
    }

    /** A copy of the device registered under that serial number on a cluster, or null. */
    public static JsonObject device(int port, String serial) {
        Cluster cluster = cluster(port);
        synchronized (cluster) {
            JsonObject device = cluster.devices.get(serial);
            return device == null ? null : device.deepCopy();
        }
    }

    static File trustStore() {
        return new File("target/install-manager/truststore.p12");
    }

    /** A self-signed certificate for localhost, made once with the JDK's keytool. */
    private static File certificate() throws IOException, InterruptedException {
        File dir = trustStore().getParentFile();
        File keyStore = new File(dir, "keystore.p12");
        if (keyStore.exists() && trustStore().exists()) {
            return keyStore;
        }
        dir.mkdirs();
        keyStore.delete();
        trustStore().delete();
        File cert = new File(dir, "server.crt");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        keytool(keytool, "-genkeypair", "-alias", "install-manager", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool(keytool, "-exportcert", "-rfc", "-alias", "install-manager", "-keystore", keyStore.getPath(),
                "-storepass", PASSWORD, "-file", cert.getPath());
        keytool(keytool, "-importcert", "-noprompt", "-alias", "install-manager", "-file", cert.getPath(),
                "-keystore", trustStore().getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        return keyStore;
    }

    private static void keytool(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    private static Cluster cluster(int port) {
        synchronized (clusters) {
            for (Cluster cluster : clusters) {
                if (cluster.port == port) {
                    return cluster;
                }
            }
        }
        throw new IllegalArgumentException("No cluster on port " + port);
    }

    private static void serve(int port, HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(PREFIX)) {
                answer = Answer.failure(404, "INS004", "Not found: " + path);
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Request request = new Request(exchange, path.substring(PREFIX.length()), body);
                Cluster cluster = cluster(port);
                synchronized (cluster) {
                    answer = cluster.answer(request);
                }
            }
        } catch (RuntimeException e) {
            answer = Answer.failure(400, "INS004", "Bad request: " + e);
        }
        byte[] bytes = answer.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        answer.headers.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static final class Request {
        final String method;
        final String[] path;
        final Map<String, String> query = new HashMap<>();
        final JsonObject body;
        final HttpExchange exchange;

        Request(HttpExchange exchange, String path, String body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path.split("/");
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] parts = pair.split("=", 2);
                    query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
                }
            }
            this.body = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        boolean is(String method, String... pattern) {
            if (!this.method.equals(method) || path.length != pattern.length) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("*") && !pattern[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }

        String text(String name) {
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    static final class Answer {
        final int status;
        final JsonObject body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }

        static Answer success(JsonElement result) {
            JsonObject body = new JsonObject();
            body.addProperty("status", "success");
            if (result != null) {
                body.add("result", result);
            }
            return new Answer(200, body);
        }

        static Answer failure(int status, String code, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("status", "failure");
            body.addProperty("code", code);
            body.addProperty("message", message);
            return new Answer(status, body);
        }
    }

    /** One cluster's data and the rules that change it. */
    static final class Cluster {
        final String name;
        final int port;
        final List<JsonObject> installers = new ArrayList<>();
        final Map<String, JsonObject> customers = new LinkedHashMap<>();
        final List<JsonObject> sites = new ArrayList<>();
        final Map<String, JsonObject> inventory = new LinkedHashMap<>();
        /** Registered devices by serial number. */
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
        final Map<String, Integer> codes = new HashMap<>();
        final Map<String, JsonObject> tokens = new HashMap<>();
        final Map<String, JsonObject> replacements = new HashMap<>();
        int nextDeviceId = 1;

        Cluster(JsonObject seed) {
            name = seed.get("name").getAsString();
            port = seed.get("port").getAsInt();
            seed.getAsJsonArray("installers").forEach(i -> installers.add(i.getAsJsonObject().deepCopy()));
            seed.getAsJsonArray("customers").forEach(c -> customers.put(c.getAsJsonObject().get("id").getAsString(), c.getAsJsonObject().deepCopy()));
            seed.getAsJsonArray("sites").forEach(s -> sites.add(s.getAsJsonObject().deepCopy()));
            for (JsonElement element : seed.getAsJsonArray("inventory")) {
                JsonObject item = element.getAsJsonObject().deepCopy();
                inventory.put(item.get("serial_number").getAsString(), item);
                if (item.has("installed")) {
                    JsonObject installed = item.getAsJsonObject("installed");
                    JsonObject device = register(item, installed.get("site_id").getAsInt(),
                            installed.get("installer_id").getAsInt(), installed.get("approved").getAsBoolean());
                    device.addProperty("updated_at", installed.get("updated_at").getAsLong());
                    if (installed.has("replace_status")) {
                        device.addProperty("replace_status", installed.get("replace_status").getAsInt());
                    }
                }
            }
        }

        Answer answer(Request request) {
            if (request.is("GET", "has", "*", "true")) {
                return Answer.success(new JsonPrimitive(installer(request.path[1]) != null));
            }
            if (request.is("POST", "register")) {
                return register(request);
            }
            if (request.is("POST", "validate")) {
                JsonObject installer = checkCode(request);
                if (installer == null) {
                    return Answer.failure(400, "INS003", "The code is wrong or has expired");
                }
                installer.addProperty("registered", true);
                return Answer.success(null);
            }
            if (request.is("POST", "signin") && request.body.has("code")) {
                return signIn(request);
            }
            if (request.is("POST", "signin") || request.is("POST", "code")) {
                JsonObject installer = installer(request.text("mobile"));
                if (installer == null) {
                    return Answer.failure(400, "INS002", "This number has not been invited");
                }
                return Answer.success(codeResult(installer));
            }
            JsonObject installer = tokens.get(request.header("Authorization"));
            if (installer == null || installer.get("expires").getAsLong() < now()) {
                return Answer.failure(401, "INS006", "Sign in again");
            }
            return signedIn(request, installer.getAsJsonObject("installer"));
        }

        private Answer signedIn(Request request, JsonObject installer) {
            if (request.is("GET", "v2", "customers")) {
                return Answer.success(customers(installer, request.query.get("msp_id")));
            }
            if (request.is("GET", "sites", "limit", "*", "offset", "*")) {
                return sitePage(request);
            }
            if (request.is("POST", "sites", "favourites", "limit", "*", "offset", "*")) {
                JsonArray found = new JsonArray();
                for (JsonElement id : request.body.getAsJsonArray("ids")) {
                    JsonObject site = site(id.getAsInt());
                    if (site != null && site.get("customer_id").getAsString().equals(request.header("X-Customer-ID"))) {
                        found.add(siteJson(site));
                    }
                }
                JsonObject result = new JsonObject();
                result.add("sites", found);
                return Answer.success(result);
            }
            if (request.is("GET", "v2", "devices", "site", "*")) {
                return devicePage(request);
            }
            if (request.is("POST", "v2", "device")) {
                return addDevice(request, installer);
            }
            if (request.is("POST", "v2", "device", "update")) {
                JsonObject device = devices.get(request.text("serial_number"));
                if (device == null) {
                    return Answer.failure(404, "INS007", "This device is not registered");
                }
                device.add("device_image", request.body.has("device_image") ? request.body.get("device_image") : JsonNull.INSTANCE);
                if (request.text("comments") != null) {
                    device.addProperty("comments", request.text("comments"));
                }
                device.addProperty("updated_at", now());
                return Answer.success(device);
            }
            if (request.is("DELETE", "device", "*")) {
                int id = Integer.parseInt(request.path[1]);
                boolean deleted = devices.values().removeIf(device -> device.get("id").getAsInt() == id);
                return deleted ? Answer.success(null) : Answer.failure(404, "INS007", "This device is not registered");
            }
            if (request.is("POST", "device", "config", "*")) {
                return configure(request);
            }
            if (request.path[0].equals("replace")) {
                return replace(request);
            }
            if (request.is("POST", "v1", "review_pane") || request.is("GET", "v1", "review_pane", "status")) {
                JsonObject site = site(Integer.parseInt(request.header("X-SITE-ID")));
                if (site == null) {
                    return Answer.failure(404, "INS010", "Site not found");
                }
                if (request.method.equals("POST")) {
                    site.addProperty("review_status", 1);
                }
                Answer answer = Answer.success(null);
                answer.body.addProperty("review_status", site.get("review_status").getAsInt());
                return answer;
            }
            return Answer.failure(404, "INS004", "Not found: " + String.join("/", request.path));
        }

        private Answer register(Request request) {
            JsonObject installer = installer(request.text("mobile"));
            if (installer == null) {
                return Answer.failure(400, "INS002", "This number has not been invited");
            }
            boolean registered = installer.has("registered") && installer.get("registered").getAsBoolean();
            if (!registered) {
                installer.addProperty("firstname", request.text("firstname"));
                installer.addProperty("lastname", request.text("lastname"));
            }
            JsonObject result = codeResult(installer);
            result.add("customers", registered ? customers(installer, null) : new JsonArray());
            return Answer.success(result);
        }

        private Answer signIn(Request request) {
            JsonObject installer = checkCode(request);
            if (installer == null) {
                return Answer.failure(400, "INS003", "The code is wrong or has expired");
            }
            installer.addProperty("registered", true);
            String token = "Bearer " + Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
            JsonObject session = new JsonObject();
            session.add("installer", installer);
            session.addProperty("expires", now() + TOKEN_LIFETIME);
            tokens.put(token, session);
            JsonArray theirCustomers = customers(installer, null);
            JsonObject result = new JsonObject();
            result.addProperty("id", installer.get("id").getAsInt());
            result.addProperty("firstname", installer.get("firstname").getAsString());
            result.addProperty("lastname", installer.get("lastname").getAsString());
            result.addProperty("mobile", installer.get("mobile").getAsString());
            result.addProperty("status", theirCustomers.size() > 0 ? 0 : 1);
            result.add("customers", theirCustomers);
            JsonArray theirSites = new JsonArray();
            for (JsonObject site : sites) {
                if (reaches(installer, customers.get(site.get("customer_id").getAsString()))) {
                    theirSites.add(siteJson(site));
                }
            }
            result.add("sites", theirSites);
            Answer answer = Answer.success(result);
            answer.headers.put("Authorization", token);
            answer.headers.put("expires_at", Long.toString(TOKEN_LIFETIME));
            return answer;
        }

        private Answer sitePage(Request request) {
            String customerId = request.header("X-Customer-ID");
            String name = request.query.get("name");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject site : sites) {
                if (site.get("customer_id").getAsString().equals(customerId) && (name == null
                        || site.get("name").getAsString().toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT)))) {
                    found.add(site);
                }
            }
            JsonArray page = new JsonArray();
            int offset = Integer.parseInt(request.path[4]);
            int limit = Integer.parseInt(request.path[2]);
            for (int i = offset; i < found.size() && i < offset + limit; i++) {
                page.add(siteJson(found.get(i)));
            }
            JsonObject result = new JsonObject();
            result.add("sites", page);
            result.addProperty("total_sites", found.size());
            return Answer.success(result);
        }

        private Answer devicePage(Request request) {
            int siteId = Integer.parseInt(request.path[3]);
            List<JsonObject> found = devicesOf(siteId);
            int offset = Integer.parseInt(request.query.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(request.query.getOrDefault("limit", "50"));
            JsonArray page = new JsonArray();
            for (int i = offset; i < found.size() && i < offset + limit; i++) {
                page.add(found.get(i));
            }
            JsonObject result = new JsonObject();
            result.add("devices", page);
            result.addProperty("total", found.size());
            return Answer.success(result);
        }

        private Answer addDevice(Request request, JsonObject installer) {
            String serial = request.text("serial_number");
            JsonObject item = inventory.get(serial);
            JsonObject site = site(request.body.get("site_id").getAsInt());
            if (site == null || !site.get("customer_id").getAsString().equals(request.header("X-Customer-ID"))) {
                return Answer.failure(404, "INS010", "This site does not belong to the customer");
            }
            if (item == null) {
                return Answer.failure(404, "INS007", "Serial number " + serial + " is not in the inventory");
            }
            if (!item.get("customer_id").getAsString().equals(site.get("customer_id").getAsString())) {
                return Answer.failure(403, "INS008", "Device " + serial + " belongs to another customer");
            }
            JsonObject device = devices.get(serial);
            if (device != null && device.get("site_id").getAsInt() != site.get("id").getAsInt()) {
                return Answer.failure(409, "INS009", "Device " + serial + " is installed at another site");
            }
            if (!request.body.get("verify_license").getAsBoolean()) {
                JsonObject result = new JsonObject();
                result.addProperty("serial_number", serial);
                result.addProperty("model", item.get("model").getAsString());
                result.addProperty("status", status(item));
                return Answer.success(result);
            }
            if (device == null) {
                boolean approved = !customers.get(site.get("customer_id").getAsString()).get("request_approval").getAsBoolean();
                device = register(item, site.get("id").getAsInt(), installer.get("id").getAsInt(), approved);
            }
            for (String field : new String[]{"city_name", "zipcode", "geo_address", "lat_long"}) {
                device.addProperty(field, request.text(field));
            }
            device.addProperty("updated_at", now());
            return Answer.success(device);
        }

        private Answer configure(Request request) {
            JsonObject device = devices.get(request.path[2]);
            if (device == null) {
                return Answer.failure(404, "INS007", "This device is not registered");
            }
            JsonObject customer = customers.get(site(device.get("site_id").getAsInt()).get("customer_id").getAsString());
            if (!customer.get("allow_config").getAsBoolean()) {
                return Answer.failure(403, "INS011", "The customer does not allow configuration");
            }
            String hostname = request.text("hostname");
            if (hostname == null || hostname.isEmpty()) {
                return Answer.failure(400, "INS004", "The name is empty");
            }
            device.addProperty("name", hostname);
            return Answer.success(device);
        }

        private Answer replace(Request request) {
            if (request.is("GET", "replace", "verify_device", "*")) {
                JsonObject device = devices.get(request.path[2]);
                if (device == null || device.get("replace_status").getAsInt() != 1) {
                    return Answer.failure(400, "INS012", "This device is not marked for replacement");
                }
                JsonObject result = new JsonObject();
                result.addProperty("serial_number", request.path[2]);
                result.addProperty("model", device.get("model").getAsString());
                result.addProperty("replacement_id", device.get("id").getAsInt());
                return Answer.success(result);
            }
            if (request.is("POST", "replace", "initiate_device")) {
                JsonObject device = devices.get(request.text("serial_number"));
                String newSerial = request.text("replaced_device_serial");
                JsonObject item = inventory.get(newSerial);
                if (device == null || device.get("replace_status").getAsInt() != 1
                        || device.get("id").getAsInt() != request.body.get("replacement_id").getAsInt()) {
                    return Answer.failure(400, "INS012", "This device is not marked for replacement");
                }
                if (item == null || devices.containsKey(newSerial)
                        || !item.get("customer_id").getAsString().equals(inventory.get(device.get("serial_number").getAsString()).get("customer_id").getAsString())) {
                    return Answer.failure(400, "INS013", "Device " + newSerial + " can't replace it");
                }
                device.addProperty("replace_status", 2);
                JsonObject status = new JsonObject();
                status.addProperty("new_serial_number", newSerial);
                status.addProperty("step", 0);
                replacements.put(device.get("serial_number").getAsString(), status);
                return Answer.success(null);
            }
            if (request.is("GET", "replace", "get_device_status", "*")) {
                JsonObject device = devices.get(request.path[2]);
                if (device == null) {
                    return Answer.failure(404, "INS007", "This device is not registered");
                }
                JsonObject replacement = replacements.get(request.path[2]);
                int step = 0;
                if (replacement != null) {
                    step = Math.min(replacement.get("step").getAsInt() + 1, 4);
                    replacement.addProperty("step", step);
                    if (step == 4) {
                        device.addProperty("replace_status", 3);
                    }
                }
                JsonObject result = new JsonObject();
                result.addProperty("replace_status", device.get("replace_status").getAsInt());
                result.add("new_serial_number", replacement == null ? JsonNull.INSTANCE : replacement.get("new_serial_number"));
                result.addProperty("connected", step >= 3);
                result.addProperty("site", site(device.get("site_id").getAsInt()).get("name").getAsString());
                result.addProperty("group", "default");
                result.addProperty("label", device.get("name").isJsonNull() ? "--" : device.get("name").getAsString());
                result.addProperty("site_status", step >= 1 ? 2 : 0);
                result.addProperty("group_status", step >= 2 ? 2 : 0);
                result.addProperty("label_status", step >= 3 ? 2 : 0);
                return Answer.success(result);
            }
            return Answer.failure(404, "INS004", "Not found: " + String.join("/", request.path));
        }

        private JsonObject register(JsonObject item, int siteId, int installerId, boolean approved) {
            JsonObject device = new JsonObject();
            device.addProperty("id", nextDeviceId++);
            device.addProperty("serial_number", item.get("serial_number").getAsString());
            device.addProperty("mac_address", item.get("mac_address").getAsString());
            device.add("name", JsonNull.INSTANCE);
            device.addProperty("site_id", siteId);
            device.addProperty("installer_id", installerId);
            device.addProperty("device_type", item.get("device_type").getAsInt());
            device.addProperty("model", item.get("model").getAsString());
            device.addProperty("status", status(item));
            device.addProperty("approved", approved);
            device.addProperty("replace_status", 0);
            device.addProperty("city_name", "");
            device.addProperty("zipcode", "");
            device.addProperty("geo_address", "");
            device.addProperty("lat_long", "");
            device.add("device_image", JsonNull.INSTANCE);
            device.add("comments", JsonNull.INSTANCE);
            device.addProperty("updated_at", now());
            devices.put(item.get("serial_number").getAsString(), device);
            return device;
        }

        private static int status(JsonObject item) {
            return List.of("not installed", "blocked", "unlicensed", "licensed", "offline", "online")
                    .indexOf(item.get("state").getAsString());
        }

        private JsonObject codeResult(JsonObject installer) {
            int code = 100000 + RANDOM.nextInt(900000);
            codes.put(installer.get("mobile").getAsString(), code);
            JsonObject result = new JsonObject();
            result.addProperty("code", code);
            return result;
        }

        /** The installer whose code the request carries; the code is used up. */
        private JsonObject checkCode(Request request) {
            String mobile = request.text("mobile");
            Integer code = codes.get(mobile);
            if (code == null || request.body.get("code") == null || code != request.body.get("code").getAsInt()) {
                return null;
            }
            codes.remove(mobile);
            return installer(mobile);
        }

        private JsonObject installer(String mobile) {
            for (JsonObject installer : installers) {
                if (installer.get("mobile").getAsString().equals(mobile)) {
                    return installer;
                }
            }
            return null;
        }

        /** The installer's customers, MSPs first; or with an MSP's id, that MSP's own customers. */
        private JsonArray customers(JsonObject installer, String mspId) {
            List<JsonObject> found = new ArrayList<>();
            if (mspId != null) {
                customers.values().stream().filter(c -> c.get("msp_id").getAsString().equals(mspId)).forEach(found::add);
            } else {
                installer.getAsJsonArray("customers").forEach(id -> found.add(customers.get(id.getAsString())));
                found.sort((a, b) -> Boolean.compare(b.get("is_msp").getAsBoolean(), a.get("is_msp").getAsBoolean()));
            }
            JsonArray array = new JsonArray();
            found.forEach(array::add);
            return array;
        }

        /** A customer the installer holds directly or through its MSP. */
        private boolean reaches(JsonObject installer, JsonObject customer) {
            for (JsonElement id : installer.getAsJsonArray("customers")) {
                if (id.getAsString().equals(customer.get("id").getAsString())
                        || id.getAsString().equals(customer.get("msp_id").getAsString())) {
                    return true;
                }
            }
            return false;
        }

        private JsonObject site(int id) {
            for (JsonObject site : sites) {
                if (site.get("id").getAsInt() == id) {
                    return site;
                }
            }
            return null;
        }

        private List<JsonObject> devicesOf(int siteId) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject device : devices.values()) {
                if (device.get("site_id").getAsInt() == siteId) {
                    found.add(device);
                }
            }
            return found;
        }

        private JsonObject siteJson(JsonObject site) {
            JsonObject json = new JsonObject();
            for (String field : new String[]{"id", "name", "address", "city", "state", "zipcode", "country", "notes", "completed"}) {
                json.add(field, site.get(field));
            }
            List<JsonObject> installed = devicesOf(site.get("id").getAsInt());
            json.addProperty("installed_count", installed.size());
            json.addProperty("replace_device_count", installed.stream().filter(d -> d.get("replace_status").getAsInt() == 1).count());
            return json;
        }

        private static long now() {
            return System.currentTimeMillis() / 1000;
        }
    }
}
