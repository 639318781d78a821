package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the servers the app talks to, which can't be had here: a satellite modem on the LAN
 * with its three interfaces (plain-HTTP pages, the same pages over the HTTPS interface, and the
 * SNORE JSON interface), the update service and the feedback service. Each one answers on its own
 * port of this machine, from one modem state: MAC, software version (which decides the modem kind),
 * status, ODU telemetry, cable resistance and install key. A submitted key enters install mode only
 * when it matches; leaving or finishing ends install mode; the SNR and its peak move while pointing.
 *
 * Run: java stubs/ModemStub.java [--http PORT] [--https PORT] [--snore PORT] [--services PORT]
 *      [--mac MAC] [--version VERSION] [--status STATUS] [--telemetry TELEMETRY]
 *      [--resistance OHMS] [--key KEY] [--update-file FILE --update-version CODE]
 * Only the interfaces given a port are served.
 */
public class ModemStub {

    static final String GREEN = "images/green_check_small_002.png";
    static final String EXCLAMATION = "images/exclamation_small_002.png";
    /** The modem's operating states, in the order of their numbers on the SNORE interface. */
    static final List<String> STATES = Arrays.asList("No Status", "Scanning", "Network Entry", "DHCP",
            "Online", "Software Download", "Install", "Fault", "Handover", "Idle");

    public volatile String mac = "00:A0:BC:12:34:56";
    public volatile String version = "UT_3.7.9.2.192";
    public volatile String status = "Online";
    public volatile String telemetry = "Active";
    public volatile double cableResistance = 12.5;
    public volatile String installKey = "ABCD-EFGH-IJKL-MNOP";
    /** Until this time (System.currentTimeMillis) every interface answers 503, as in an outage. */
    public volatile long downUntil;
    /** The file that the update service offers, and its version code. */
    public volatile byte[] updateFile;
    public volatile int updateVersion;
    /** Feedback entries received, each as its form fields. */
    public final List<Map<String, String>> feedbackEntries = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    boolean installMode;
    int installReads;
    double snr;
    double peak;
    final List<HttpServer> servers = new ArrayList<HttpServer>();

    public synchronized boolean isInstallMode() {
        return installMode;
    }

    /** Serves the plain-HTTP modem pages on the port (0 picks one) and returns the port. */
    public int serveHttp(int port) throws IOException {
        return serve(port, "/", new PageHandler());
    }

    /** The HTTPS interface serves the same pages as plain HTTP, on a port of its own. */
    public int serveHttps(int port) throws IOException {
        // These pages go out over plain HTTP with no TLS, unlike real HTTPS, which is HTTP over
        // TLS.
        return serve(port, "/", new PageHandler());
    }

    public int serveSnore(int port) throws IOException {
        return serve(port, "/snore/", new SnoreHandler());
    }

    /** The update service and the feedback service. */
    public int serveServices(int port) throws IOException {
        return serve(port, "/", new ServicesHandler());
    }

    int serve(int port, String path, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(path, exchange -> {
            if (System.currentTimeMillis() < downUntil) {
                reply(exchange, 503, "");
            } else {
                handler.handle(exchange);
            }
        });
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    boolean isAb() {
        return version.contains("SPOCK") || version.contains("DATA");
    }

    public synchronized boolean submitKey(String key) {
        installMode = key.equalsIgnoreCase(installKey);
        installReads = 0;
        snr = 0;
        peak = 0;
        return installMode;
    }

    public synchronized boolean leaveInstallMode() {
        boolean was = installMode;
        installMode = false;
        return was;
    }

    /** Each read while in install mode is one step of pointing: the SNR swings and its peak holds. */
    synchronized int readInstall() {
        if (installMode) {
            installReads++;
            snr = Math.round((7 + 6 * Math.sin(installReads * 0.6)) * 100) / 100.0;
            peak = Math.max(peak, snr);
        }
        return Math.min(5, installReads / 2);
    }

    String modemStatusPage() {
        String[] t = dashes(46);
        t[0] = "127.0.0.1";
        t[1] = mac;
        t[2] = version;
        t[3] = "HW-2.1";
        t[4] = status;
        t[5] = "12345";
        t[6] = "6789012";
        t[7] = "23456";
        t[8] = "34567890";
        t[9] = "0d 04:12:33";
        t[10] = "2";
        t[11] = "Online".equals(status) ? "9.75" : "0.00";
        t[13] = "SN0012345";
        t[14] = "-41.50";
        t[16] = String.valueOf(cableResistance);
        t[18] = telemetry;
        t[19] = "8.25";
        t[21] = "Coax RG6";
        t[22] = "PN-1080";
        t[23] = "images/Modem_Status_005_" + status.replace(' ', '_') + ".png";
        t[26] = "<b>" + status + "</b>";
        t[27] = "Healthy";
        t[28] = "0.10";
        t[29] = "0.20";
        t[30] = "1.35";
        t[40] = "BDT-42";
        t[44] = "Media OK";
        t[45] = "128MB";
        return String.join("##", t);
    }

    String triaStatusPage() {
        String[] t = dashes(29);
        for (int i : new int[] {2, 8, 11, 12, 13, 18, 20}) {
            t[i] = GREEN;
        }
        t[7] = "-12.5";
        t[10] = "41 C";
        t[16] = "TRIA-SN-998";
        t[17] = "31.0";
        t[24] = "FW-5.3.1";
        t[27] = "Disabled";
        t[28] = "Disabled";
        return String.join("##", t);
    }

    synchronized String installStatusPage() {
        int test = readInstall();
        String[] t = dashes(installMode ? 32 : 8);
        t[3] = String.valueOf((int) (snr * 5));
        t[4] = t[3];
        t[5] = String.format("%.2f", snr);
        t[6] = String.format("%.2f", peak);
        t[7] = installMode ? "1" : "0";
        if (installMode) {
            t[16] = String.valueOf(test);
            // tests 0 to 5 show at 19, 20, 28, 21, 22 and 23; the current test is still open
            int[] positions = {19, 20, 28, 21, 22, 23};
            for (int i = 0; i <= test; i++) {
                t[positions[i]] = i < test ? GREEN : EXCLAMATION;
            }
            t[31] = test < 5 ? "Pointing: step " + (test + 1) + " of 6" : "Fine pointing: peak found";
        }
        return String.join("##", t);
    }

    static String[] dashes(int count) {
        String[] tokens = new String[count];
        Arrays.fill(tokens, "-");
        return tokens;
    }

    String modemConfigJson() {
        return json("modemIpAddress", "127.0.0.1", "modemMacAddress", mac, "modemSwVersion", version,
                "modemHwVersion", "HW-2.1", "modemSerialNumber", "SN0012345", "partNumber", "PN-1080",
                "beamDataTableVersion", "BDT-42");
    }

    String modemStatusJson() {
        return json("macOpStatus", Math.max(0, STATES.indexOf(status)), "transmittedPackets", "12345",
                "transmittedBytes", "6789012", "receivedPackets", "23456", "receivedBytes", "34567890",
                "onlineTime", "0d 04:12:33", "lossOfSyncCount", "2", "rxPower", -41.5, "cableAttenuationLevel", 8.25,
                "iflType", "Coax RG6", "macFlSinr", "Online".equals(status) ? 97 : 0, "cspState", status);
    }

    String triaStatusJson() {
        return json("iflLinkResistance", cableResistance * 1000, "telemetry", telemetry, "temp", "41 C",
                "txIFPwr", "-12.5", "txRFPwr", "31.0", "brownOut", "Disabled", "blueOut", "Disabled",
                "fwVersion", "FW-5.3.1", "serialNumber", "TRIA-SN-998", "bullfrogVgCheck", true,
                "cableResistanceCheck", true, "watchdogTimerCheck", true, "microprocessorBitCheck", true,
                "txPllCheck", true, "rxPllCheck", true);
    }

    static String accelStatusJson() {
        return json("health", "Healthy", "flPacketsLostPercentage", "0.10", "rlPacketsLostPercentage", "0.20",
                "lastPageLoadDuration", "1.35");
    }

    synchronized String installKeyJson() {
        int test = readInstall();
        return json("esNoPercent", (int) (snr * 5), "macInstallFilteredSinr", snr, "macInstallPeakSinr", peak,
                "installMode", installMode ? "1" : "0", "macInstallState", installMode ? test + 1 : 0,
                "iflTest", installMode ? 1 : 0, "coarsePointing", test > 0 ? 1 : 0, "sweptPastElPeak", test > 1 ? 1 : 0,
                "sweptPastAzPeak", test > 2 ? 1 : 0, "finePointing", test > 3 ? 1 : 0, "pushPullTest", test > 4 ? 1 : 0,
                "pointingStatus", installMode ? "Pointing: step " + (test + 1) + " of 6" : "");
    }

    /** A JSON object from name, value pairs; strings are quoted, numbers and booleans are not. */
    static String json(Object... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            out.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":");
            Object value = pairs[i + 1];
            out.append(value instanceof String ? "\"" + ((String) value).replace("\"", "\\\"") + "\"" : value);
        }
        return out.append('}').toString();
    }

    static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return fields;
    }

    /** The numbered key fields key1, key2... joined with dashes. */
    static String joinKey(Map<String, String> fields) {
        StringBuilder key = new StringBuilder();
        for (int i = 1; fields.containsKey("key" + i); i++) {
            key.append(i > 1 ? "-" : "").append(fields.get("key" + i));
        }
        return key.toString();
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static void reply(HttpExchange exchange, int code, String text) throws IOException {
        reply(exchange, code, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The "##" pages of the plain-HTTP and HTTPS interfaces. */
    class PageHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/install/index.cgi")) {
                Map<String, String> fields = form(body(exchange));
                if ("STATE_KEY".equals(fields.get("state")) && fields.containsKey("startInstall")) {
                    submitKey(joinKey(fields));
                } else if (fields.containsKey("installComplete")) {
                    leaveInstallMode();
                }
                reply(exchange, 200, "");
            } else if (path.equals("/install/") && query.equals("state=STATE_STATUS")) {
                leaveInstallMode();
                reply(exchange, 200, "");
            } else if (path.equals("/install/") && query.equals("page=installStatusData")) {
                reply(exchange, 200, installStatusPage());
            } else if (path.equals("/") && query.equals("page=modemStatusData")) {
                reply(exchange, 200, modemStatusPage());
            } else if (path.equals("/") && query.equals("page=triaStatusData")) {
                reply(exchange, 200, triaStatusPage());
            } else if (path.equals("/")) {
                reply(exchange, 200, "modem");
            } else {
                reply(exchange, 404, "");
            }
        }
    }

    /** The SNORE JSON interface under /snore/. */
    class SnoreHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath().substring("/snore/".length());
            if (path.equals("termmgmt/install/key") && "POST".equals(exchange.getRequestMethod())) {
                Matcher matcher = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"").matcher(body(exchange));
                Map<String, String> fields = new LinkedHashMap<String, String>();
                while (matcher.find()) {
                    fields.put(matcher.group(1), matcher.group(2));
                }
                String state = String.valueOf(fields.get("state"));
                if (state.equals("start")) {
                    reply(exchange, submitKey(joinKey(fields)) ? 200 : 400, "");
                } else if (state.equals("cancel") || state.equals("finish")) {
                    // leaving install mode when not in it is a wrong state
                    reply(exchange, leaveInstallMode() ? 200 : 409, "");
                } else {
                    reply(exchange, 400, "");
                }
                return;
            }
            String answer = path.equals("termmgmt/ModemConfig") ? modemConfigJson()
                    : path.equals("termmgmt/ModemStatus") ? modemStatusJson()
                    : path.equals("utmgmt/TriaStatus") ? triaStatusJson()
                    : path.equals("accelmgmt/AccelStatus") ? accelStatusJson()
                    : path.equals("termmgmt/install/key") ? installKeyJson() : null;
            if (answer == null) {
                reply(exchange, 404, "");
            } else {
                reply(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The update service and the feedback service. */
    class ServicesHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (path.endsWith("/android_version") && updateFile != null) {
                reply(exchange, 200, "versionCode=" + updateVersion + "\nupdateName=mite-update.apk\n"
                        + "updateUrl=http://" + host + "/mite-update.apk\n");
            } else if (path.equals("/mite-update.apk") && updateFile != null) {
                reply(exchange, 200, "application/vnd.android.package-archive", updateFile);
            } else if (path.endsWith("/entries.xml") && "POST".equals(exchange.getRequestMethod())) {
                String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
                // Any Basic credentials that decode to text with a colon are accepted here, unlike
                // Wufoo, which checks that the API key given as the user name is valid.
                if (!authorization.startsWith("Basic ")
                        || !new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).contains(":")) {
                    reply(exchange, 401, "application/xml", "<WufooApi><Success>0</Success><ErrorText>Unauthorized</ErrorText></WufooApi>".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, String> entry = form(body(exchange));
                if (String.valueOf(entry.get("description")).trim().isEmpty()) {
                    reply(exchange, 400, "application/xml", "<WufooApi><Success>0</Success><ErrorText>description is required</ErrorText></WufooApi>".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                feedbackEntries.add(entry);
                reply(exchange, 201, "application/xml", ("<WufooApi><Success>1</Success><EntryId>" + feedbackEntries.size()
                        + "</EntryId></WufooApi>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/")) {
                reply(exchange, 200, "feedback service");
            } else {
                reply(exchange, 404, "");
            }
        }
    }

    public static void main(String[] args) throws IOException {
        ModemStub stub = new ModemStub();
        Map<String, String> options = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        stub.mac = options.getOrDefault("--mac", stub.mac);
        stub.version = options.getOrDefault("--version", stub.version);
        stub.status = options.getOrDefault("--status", stub.status);
        stub.telemetry = options.getOrDefault("--telemetry", stub.telemetry);
        stub.cableResistance = Double.parseDouble(options.getOrDefault("--resistance", String.valueOf(stub.cableResistance)));
        stub.installKey = options.getOrDefault("--key", stub.installKey);
        if (options.containsKey("--update-file")) {
            stub.updateFile = Files.readAllBytes(Paths.get(options.get("--update-file")));
            stub.updateVersion = Integer.parseInt(options.getOrDefault("--update-version", "2"));
        }
        for (String name : new String[] {"http", "https", "snore", "services"}) {
            if (options.containsKey("--" + name)) {
                int port = Integer.parseInt(options.get("--" + name));
                port = name.equals("http") ? stub.serveHttp(port) : name.equals("https") ? stub.serveHttps(port)
                        : name.equals("snore") ? stub.serveSnore(port) : stub.serveServices(port);
                System.out.println(name + " on http://127.0.0.1:" + port);
            }
        }
    }
}
