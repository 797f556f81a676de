/*
 * Stand-in for the app's backend server, which cannot be had: a small HTTP server on 127.0.0.1
 * that answers every path MobileService calls (the licMobile "act=" actions, setup_connection,
 * service/get and service/set) plus the captive-portal confirm URL and the account pages it links
 * to. State is kept in memory and may be seeded from a plain line file (see seed.txt). Every plan
 * is reported expired: profile answers 0712, setup_connection is refused with 0712 and purchases
 * fail. Run: java stubs/backend/BackendServer.java PORT [SEED_FILE]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** Service ids in the order /service/get lists them. */
    static final String COMPRESSION = "10", AD_BLOCKING = "100000", ENCRYPTION = "1000000", VIDEO = "10000000";
    static final List<String> SERVICE_IDS = List.of(COMPRESSION, AD_BLOCKING, ENCRYPTION, VIDEO);
    static final Set<String> PLANS = Set.of("trial", "subscription", "paygo");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    static final Duration TOKEN_LIFETIME = Duration.ofHours(1);

    static final class Account {
        final String email;
        String encryptedPassword; // null: the account has no password yet
        String plan;
        int deviceLimit; // 0 = unlimited
        final Instant createdAt;
        Instant passwordSetAt;
        boolean passwordResetPending;
        int failedLogins;
        final Map<String, Device> devices = new LinkedHashMap<>();
        final Map<String, Boolean> services = new LinkedHashMap<>();
        String videoSettings = "0:MODERATE";

        Account(String email, String encryptedPassword, String plan, int deviceLimit, Instant now) {
            this.email = email;
            this.encryptedPassword = encryptedPassword;
            this.plan = plan;
            this.deviceLimit = deviceLimit;
            this.createdAt = now;
            this.passwordSetAt = now;
            services.put(COMPRESSION, true);
            services.put(AD_BLOCKING, false);
            services.put(ENCRYPTION, true);
            services.put(VIDEO, true);
        }
    }

    static final class Device {
        final String devid;
        String name;
        final String serial;
        String appid, os, version;

        Device(String devid, String name, String serial) {
            this.devid = devid;
            this.name = name;
            this.serial = serial;
        }
    }

    /** One stored usage session of a device. */
    static final class Session {
        final Instant start;
        final long seconds;
        final double trafficMb, savingsMb;
        final int adHits;
        final boolean active;

        Session(Instant start, long seconds, double trafficMb, double savingsMb, int adHits, boolean active) {
            this.start = start;
            this.seconds = seconds;
            this.trafficMb = trafficMb;
            this.savingsMb = savingsMb;
            this.adHits = adHits;
            this.active = active;
        }
    }

    static final class Cluster {
        final String name, description;
        final List<String> servers = new ArrayList<>();

        Cluster(String name, String description) {
            this.name = name;
            this.description = description;
        }
    }

    /** A link token for the account pages: "page" needs the current password, "mail" does not. */
    record Token(String email, String kind, Instant expires) {
    }

    /** A failure reply with its code. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One parsed request: query parameters and form fields, in order, plus the raw body. */
    static final class Request {
        final String method;
        final Map<String, String> params = new LinkedHashMap<>();
        final String body;
        final String apiVersion;
        final String clientIp;

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, params);
            }
            apiVersion = ex.getRequestHeaders().getFirst("api-version");
            clientIp = ex.getRemoteAddress().getAddress().getHostAddress();
        }

        /** The value, or null when absent or empty. */
        String opt(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        String need(String name) {
            String v = opt(name);
            if (v == null) {
                throw new Refusal("0001", "Missing parameter: " + name);
            }
            return v;
        }

        String email() {
            String email = need("email").trim().toLowerCase(Locale.ROOT);
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Refusal("0001", "Not an e-mail address: " + email);
            }
            return email;
        }
    }

    /** Reply types other than JSON. */
    record Text(int code, String type, String body) {
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> serials = new LinkedHashMap<>(); // devid -> serial, kept for life
    private final Set<String> trialUsed = new HashSet<>();
    private final Map<String, List<Session>> sessions = new LinkedHashMap<>();
    private final Map<String, Cluster> clusters = new LinkedHashMap<>();
    private final List<Map<String, Object>> vpnlist = new ArrayList<>();
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    private final List<Map<String, String>> setupConnections = new ArrayList<>();
    private final List<Map<String, String>> vpnErrors = new ArrayList<>();
    private final List<Map<String, String>> purchases = new ArrayList<>();
    private final List<Map<String, String>> mails = new ArrayList<>();

    private String vpnClosestHost = "127.0.0.1";
    private int serverListVersion = 1;
    private int defaultDeviceLimit = 3;
    private int passwordMaxAgeDays = 365;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    // ---------------------------------------------------------------- start, stop, test API

    /** Starts a server on 127.0.0.1; port 0 picks a free port. The seed file may be null. */
    public static BackendServer start(int port, Path seedOrNull) throws IOException {
        BackendServer server = new BackendServer(port);
        if (seedOrNull != null) {
            server.seed(Files.readAllLines(seedOrNull, StandardCharsets.UTF_8));
        }
        if (server.clusters.isEmpty()) {
            server.addCluster("Local", "This machine");
            server.addServer("Local", "local-1", server.vpnClosestHost, "", "", "", "", "");
        }
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java backend.BackendServer PORT [SEED_FILE]");
            System.exit(2);
        }
        BackendServer server = start(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("backend listening on " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** What encrypt_password answers for this e-mail and password. */
    public static String encryptPassword(String email, String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(
                    (email.trim().toLowerCase(Locale.ROOT) + "\n" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized boolean hasAccount(String email) {
        return accounts.containsKey(key(email));
    }

    /** The account's plan (trial, subscription or paygo), or null without such an account. */
    public synchronized String plan(String email) {
        Account a = accounts.get(key(email));
        return a == null ? null : a.plan;
    }

    /** The account's devices, device id to name, in registration order; empty without an account. */
    public synchronized Map<String, String> devices(String email) {
        Map<String, String> result = new LinkedHashMap<>();
        Account a = accounts.get(key(email));
        if (a != null) {
            a.devices.values().forEach(d -> result.put(d.devid, d.name));
        }
        return result;
    }

    /** The serial given to a device id when it was first registered, or null. */
    public synchronized String serial(String devid) {
        return serials.get(devid);
    }

    /** The app version last sent by act=update for this device, or null. */
    public synchronized String deviceVersion(String devid) {
        Account a = ownerOf(devid);
        return a == null ? null : a.devices.get(devid).version;
    }

    /** The account's service states, service id to on/off; empty without an account. */
    public synchronized Map<String, Boolean> services(String email) {
        Account a = accounts.get(key(email));
        return a == null ? Map.of() : new LinkedHashMap<>(a.services);
    }

    /** Every setup_connection request received, all its parameters, oldest first. */
    public synchronized List<Map<String, String>> setupConnections() {
        return copy(setupConnections);
    }

    /** Every log_vpn_error entry received: the query fields plus one entry of the body. */
    public synchronized List<Map<String, String>> vpnErrors() {
        return copy(vpnErrors);
    }

    /** Every act=purchase attempt, with the code it was refused with. */
    public synchronized List<Map<String, String>> purchases() {
        return copy(purchases);
    }

    /** Mails the server would have sent (to, subject, link), oldest first. */
    public synchronized List<Map<String, String>> mails() {
        return copy(mails);
    }

    /** Adds an account; password null = none yet, plan trial/subscription/paygo, limit -1 = default. */
    public synchronized void addAccount(String email, String password, String plan, int deviceLimit) {
        addAccount(email, password, plan, deviceLimit, null, false);
    }

    /** As above, with the time the password was set and whether a reset is pending. */
    public synchronized void addAccount(String email, String password, String plan, int deviceLimit,
                                        Instant passwordSetAt, boolean resetPending) {
        if (!PLANS.contains(plan)) {
            throw new IllegalArgumentException("plan must be one of " + PLANS + ": " + plan);
        }
        Instant now = Instant.now();
        Account a = new Account(key(email), password == null ? null : encryptPassword(email, password), plan,
                deviceLimit < 0 ? defaultDeviceLimit : deviceLimit, now);
        if (passwordSetAt != null) {
            a.passwordSetAt = passwordSetAt;
        }
        a.passwordResetPending = resetPending;
        accounts.put(a.email, a);
    }

    /** Registers a device to an existing account (moving it off any other account). */
    public synchronized void addDevice(String email, String devid, String name) {
        Account a = accounts.get(key(email));
        if (a == null) {
            throw new IllegalArgumentException("no account " + email);
        }
        attach(a, devid, name, null);
        if (a.plan.equals("trial")) {
            trialUsed.add(devid);
        }
    }

    /** Marks a device id as having used a free trial already. */
    public synchronized void addTrialUsed(String devid) {
        trialUsed.add(devid);
    }

    /** Stores one usage session of a device; the device need not be registered yet. */
    public synchronized void addSession(String devid, Instant start, long durationSeconds, double trafficMb,
                                        double savingsMb, int adHits, boolean active) {
        sessions.computeIfAbsent(devid, k -> new ArrayList<>())
                .add(new Session(start, durationSeconds, trafficMb, savingsMb, adHits, active));
    }

    public synchronized void addCluster(String name, String description) {
        clusters.put(name, new Cluster(name, description));
    }

    /** Adds a server to vpnlist and lists its name in the cluster. */
    public synchronized void addServer(String cluster, String name, String hostname, String country, String city,
                                       String state, String latitude, String longitude) {
        Cluster c = clusters.get(cluster);
        if (c == null) {
            throw new IllegalArgumentException("no cluster " + cluster);
        }
        c.servers.add(name);
        Map<String, Object> server = new LinkedHashMap<>();
        server.put("name", name);
        server.put("hostname", hostname);
        server.put("country", country);
        server.put("city", city);
        server.put("state", state);
        server.put("coordinates", map("latitude", latitude, "longitude", longitude));
        vpnlist.add(server);
    }

    /** Settings: vpnclosesthost, server_list_version, device_limit, password_max_age_days. */
    public synchronized void setting(String name, String value) {
        switch (name) {
            case "vpnclosesthost" -> vpnClosestHost = value;
            case "server_list_version" -> serverListVersion = Integer.parseInt(value);
            case "device_limit" -> defaultDeviceLimit = Integer.parseInt(value);
            case "password_max_age_days" -> passwordMaxAgeDays = Integer.parseInt(value);
            default -> throw new IllegalArgumentException("unknown setting " + name);
        }
    }

    // ---------------------------------------------------------------- seed file

    private void seed(List<String> lines) {
        Instant now = Instant.now();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String type = space < 0 ? line : line.substring(0, space);
            String[] f = (space < 0 ? "" : line.substring(space + 1)).split("\\|", -1);
            for (int j = 0; j < f.length; j++) {
                f[j] = f[j].trim();
            }
            try {
                switch (type) {
                    case "setting" -> setting(f[0], f[1]);
                    case "cluster" -> addCluster(f[0], f.length > 1 ? f[1] : "");
                    case "server" -> addServer(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
                    case "account" -> addAccount(f[0], f[1].equals("-") ? null : f[1], f[2],
                            f.length > 3 && !f[3].isEmpty() ? Integer.parseInt(f[3]) : -1,
                            f.length > 4 && !f[4].isEmpty() ? time(f[4], now) : null,
                            f.length > 5 && f[5].equals("reset"));
                    case "device" -> addDevice(f[0], f[1], f[2]);
                    case "trialused" -> addTrialUsed(f[0]);
                    case "session" -> addSession(f[0], time(f[1], now), seconds(f[2]), Double.parseDouble(f[3]),
                            Double.parseDouble(f[4]), Integer.parseInt(f[5]), f[6].equals("1"));
                    default -> throw new IllegalArgumentException("unknown record type " + type);
                }
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("seed line " + (i + 1) + ": " + e.getMessage(), e);
            }
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" in UTC, "now", or relative to now like "-2d", "-3h", "-1d2h30m". */
    static Instant time(String text, Instant now) {
        if (text.equals("now")) {
            return now;
        }
        Matcher m = Pattern.compile("-(?:(\\d+)d)?(?:(\\d+)h)?(?:(\\d+)m)?").matcher(text);
        if (m.matches() && text.length() > 1) {
            long minutes = 0;
            minutes += m.group(1) == null ? 0 : Long.parseLong(m.group(1)) * 1440;
            minutes += m.group(2) == null ? 0 : Long.parseLong(m.group(2)) * 60;
            minutes += m.group(3) == null ? 0 : Long.parseLong(m.group(3));
            return now.minus(Duration.ofMinutes(minutes));
        }
        return LocalDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).toInstant(ZoneOffset.UTC);
    }

    /** "H:M:S" to seconds. */
    static long seconds(String hms) {
        String[] p = hms.split(":");
        if (p.length != 3) {
            throw new IllegalArgumentException("duration must be H:M:S: " + hms);
        }
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Object reply;
        try {
            Request r = new Request(ex);
            synchronized (this) {
                reply = route(ex.getRequestURI().getRawPath(), r);
            }
        } catch (Refusal e) {
            reply = fail(e.code, e.getMessage());
        } catch (RuntimeException e) {
            reply = fail("0500", "Server error: " + e);
        }
        Text text = reply instanceof Text t ? t
                : new Text(200, "application/json; charset=utf-8", Json.write(reply));
        byte[] bytes = text.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", text.type());
        ex.sendResponseHeaders(text.code(), bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String path, Request r) {
        try {
            switch (path) {
                case "/mobile/licMobile":
                    return action(r.params.getOrDefault("act", ""), r);
                case "/setup_connection":
                    return setupConnection(r);
                case "/service/get":
                    return getServices(r);
                case "/service/set":
                    return setServices(r);
                case "/status/confirm":
                    return new Text(200, "text/plain; charset=utf-8", "confirmed\n");
                case "/account":
                    return accountPage(r);
                case "/account/devices":
                    return devicesPage(r);
                case "/account/password_change":
                    return passwordPage(r);
                default:
                    return fail("0002", "Unknown path " + path);
            }
        } catch (Refusal e) {
            return fail(e.code, e.getMessage());
        }
    }

    private Object action(String act, Request r) {
        switch (act) {
            case "encrypt_password": return encryptPassword(r);
            case "verify_password": return verifyPassword(r);
            case "change_password": return changePassword(r);
            case "reset_password": return resetPassword(r);
            case "register": return register(r);
            case "devname": return devName(r);
            case "swap": return swap(r);
            case "profile": return profile(r);
            case "getserial": return getSerial(r);
            case "usage": return usage(r);
            case "update": return update(r);
            case "init": return init(r);
            case "get_device_control_page": return deviceControlPage(r);
            case "purchase": return purchase(r);
            case "log_vpn_error": return logVpnError(r);
            default: return fail("0002", "Unknown action " + act);
        }
    }

    // ---------------------------------------------------------------- passwords

    private Map<String, Object> encryptPassword(Request r) {
        String email = r.email();
        return with(ok(), "encrypted_password", encryptPassword(email, r.need("password")));
    }

    private Map<String, Object> verifyPassword(Request r) {
        Account a = login(r, false);
        Map<String, Object> reply;
        long ageDays = Duration.between(a.passwordSetAt, Instant.now()).toDays();
        if (a.passwordResetPending) {
            reply = fail("2010", "A password reset was requested for this account. Please choose a new password.");
        } else if (passwordMaxAgeDays > 0 && ageDays > passwordMaxAgeDays) {
            reply = fail("2011", "Your password is " + ageDays + " days old. Please choose a new password.");
        } else {
            reply = ok();
        }
        return passwordTime(reply, a);
    }

    private Map<String, Object> changePassword(Request r) {
        Account a = login(r, false);
        String newPassword = r.need("encrypted_new_password");
        if (newPassword.equals(a.encryptedPassword)) {
            return fail("0016", "The new password must differ from the old one.");
        }
        setPassword(a, newPassword);
        return passwordTime(ok(), a);
    }

    private Map<String, Object> resetPassword(Request r) {
        Account a = account(r.email());
        a.passwordResetPending = true;
        String token = newToken(a.email, "mail");
        String link = baseUrl() + "account/password_change?token=" + token;
        mails.add(Map.of("to", a.email, "subject", "Choose a new password", "link", link));
        System.out.println("mail to " + a.email + ": Choose a new password: " + link);
        return with(ok(), "message", "We sent a link to choose a new password to " + a.email + ".");
    }

    private void setPassword(Account a, String encrypted) {
        a.encryptedPassword = encrypted;
        a.passwordSetAt = Instant.now();
        a.passwordResetPending = false;
        a.failedLogins = 0;
    }

    private static Map<String, Object> passwordTime(Map<String, Object> reply, Account a) {
        reply.put("passwdtime", a.passwordSetAt.getEpochSecond());
        reply.put("date", TIME.format(a.passwordSetAt));
        return reply;
    }

    // ---------------------------------------------------------------- accounts and devices

    private Map<String, Object> register(Request r) {
        String email = r.email();
        String encrypted = r.need("encrypted_password");
        String devid = r.need("devid");
        Account a = accounts.get(email);
        boolean trialRefused = false;
        if (a == null) {
            trialRefused = trialUsed.contains(devid);
            a = new Account(email, encrypted, trialRefused ? "subscription" : "trial", defaultDeviceLimit, Instant.now());
            accounts.put(email, a);
        } else if (a.encryptedPassword == null) {
            setPassword(a, encrypted);
        } else {
            checkLoginPassword(a, encrypted);
        }
        Device d = a.devices.get(devid);
        if (d == null) {
            if (a.deviceLimit > 0 && a.devices.size() >= a.deviceLimit) {
                return fail("0920", "This account already has " + a.devices.size() + " of "
                        + a.deviceLimit + " devices. Remove one to add this device.");
            }
            attach(a, devid, r.opt("devname"), r.opt("appid"));
        } else if (r.opt("devname") != null) {
            d.name = r.opt("devname");
        }
        if (a.plan.equals("trial")) {
            trialUsed.add(devid);
        }
        if (trialRefused) {
            return fail("0924", "This device has already used a free trial, so the new account has none.");
        }
        return ok();
    }

    private Map<String, Object> devName(Request r) {
        Account a = login(r, true);
        Device d = device(a, r.need("devid"));
        d.name = r.need("devname");
        return ok();
    }

    private Map<String, Object> swap(Request r) {
        Account a = login(r, true);
        String devid = r.need("devid");
        String old = r.need("old_device_id");
        if (!a.devices.containsKey(old)) {
            return fail("0014", "The device to replace (" + old + ") is not registered to this account.");
        }
        a.devices.remove(old);
        Device d = a.devices.get(devid);
        if (d == null) {
            attach(a, devid, r.opt("devname"), r.opt("appid"));
        } else if (r.opt("devname") != null) {
            d.name = r.opt("devname");
        }
        return ok();
    }

    private Map<String, Object> profile(Request r) {
        String email = r.opt("email") == null ? null : key(r.opt("email"));
        Account a = email == null ? null : accounts.get(email);
        Map<String, Object> reply;
        if (a == null) {
            reply = fail("0015", "There is no account for " + (email == null ? "an empty e-mail address" : email) + ".");
        } else if (r.opt("encrypted_password") != null && !r.opt("encrypted_password").equals(a.encryptedPassword)) {
            reply = fail("0011", "The password is wrong.");
        } else {
            reply = fail("0712", switch (a.plan) {
                case "trial" -> "Your free trial has expired.";
                case "paygo" -> "Your data allowance is used up.";
                default -> "Your subscription has expired.";
            });
            reply.put("statusmsg", "expired");
        }
        boolean paygo = a != null && a.plan.equals("paygo");
        reply.put("has_password", a != null && a.encryptedPassword != null);
        reply.put("trial", a != null && a.plan.equals("trial") ? 1 : 0);
        reply.put("account_type", paygo ? 0 : 1);
        reply.put("tariff", map("in_app", true));
        reply.put("user_device_limit", a == null ? defaultDeviceLimit : a.deviceLimit);
        reply.put("existing_device_count", a == null ? 0 : a.devices.size());
        List<Object> devlist = new ArrayList<>();
        List<Object> emaillist = new ArrayList<>();
        if (a != null) {
            a.devices.values().forEach(d -> devlist.add(map("devid", d.devid, "device_name", d.name)));
            emaillist.add(map("email", a.email));
            reply.put("lictype", a.plan);
            reply.put("tariff_name", a.plan);
            reply.put("quotalabel", "0GB");
            reply.put("initial_quotalabel", "0GB");
            reply.put("not_after", TIME.format(a.createdAt));
            reply.put("total_days", 0.0);
            reply.put("left_days", 0.0);
        }
        reply.put("devlist", devlist);
        reply.put("emaillist", emaillist);
        reply.put("profile_pojo_version", "2".equals(r.apiVersion) ? 2 : 1);
        return reply;
    }

    private Map<String, Object> getSerial(Request r) {
        Account a = login(r, false);
        return with(ok(), "serial", device(a, r.need("devid")).serial);
    }

    private Map<String, Object> update(Request r) {
        String serial = r.need("serial");
        String version = r.need("version");
        String os = r.need("os");
        if (!version.matches(".+\\(\\d+\\)")) {
            return fail("0001", "version must look like name(code): " + version);
        }
        for (Account a : accounts.values()) {
            for (Device d : a.devices.values()) {
                if (d.serial.equals(serial)) {
                    d.os = os;
                    d.version = version;
                    d.appid = r.opt("appid") == null ? d.appid : r.opt("appid");
                    return ok();
                }
            }
        }
        return fail("0014", "No registered device has serial " + serial + ".");
    }

    private void attach(Account a, String devid, String name, String appid) {
        Account owner = ownerOf(devid);
        if (owner != null) {
            owner.devices.remove(devid);
        }
        Device d = new Device(devid, name == null ? "Android device" : name,
                serials.computeIfAbsent(devid, k -> String.format("SN%08d", serials.size() + 1)));
        d.appid = appid;
        a.devices.put(devid, d);
    }

    // ---------------------------------------------------------------- usage

    private Map<String, Object> usage(Request r) {
        Account a = login(r, false);
        Device d = device(a, r.need("devid"));
        if (!d.serial.equals(r.need("serial"))) {
            return fail("0014", "The serial does not belong to this device.");
        }
        String flag = r.need("spanflag");
        int span;
        try {
            span = Integer.parseInt(r.need("span"));
        } catch (NumberFormatException e) {
            return fail("0001", "span must be a number");
        }
        if (span < 1) {
            return fail("0001", "span must be at least 1");
        }
        if (!List.of("sessions", "days", "months").contains(flag)) {
            return fail("0001", "spanflag must be sessions, days or months");
        }
        Instant now = Instant.now();
        List<Map<String, Object>> mine = usageItems(List.of(d.devid), flag, span, now);
        List<Map<String, Object>> all = usageItems(new ArrayList<>(a.devices.keySet()), flag, span, now);
        boolean months = flag.equals("months");
        Map<String, Object> reply = ok();
        reply.put("sessions", months ? List.of() : mine);
        reply.put("all_sessions", months ? List.of() : all);
        reply.put("aggregated_sessions", months ? mine : List.of());
        reply.put("aggregated_all_sessions", months ? all : List.of());
        return reply;
    }

    /**
     * sessions: the newest span sessions; days: one total per UTC day of the last span days;
     * months: one total per month of the last span months. Newest first.
     */
    private List<Map<String, Object>> usageItems(List<String> devids, String flag, int span, Instant now) {
        List<Session> list = new ArrayList<>();
        for (String devid : devids) {
            for (Session s : sessions.getOrDefault(devid, List.of())) {
                if (!s.start.isAfter(now)) {
                    list.add(s);
                }
            }
        }
        list.sort(Comparator.comparing((Session s) -> s.start).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        if (flag.equals("sessions")) {
            for (Session s : list.subList(0, Math.min(span, list.size()))) {
                items.add(usageItem(s.start, length(s, now), s.trafficMb, s.savingsMb, s.adHits, s.active));
            }
            return items;
        }
        boolean days = flag.equals("days");
        LocalDate today = LocalDate.ofInstant(now, ZoneOffset.UTC);
        LocalDate from = days ? today.minusDays(span - 1) : YearMonth.from(today).minusMonths(span - 1).atDay(1);
        TreeMap<LocalDate, Session> totals = new TreeMap<>(Collections.reverseOrder());
        for (Session s : list) {
            LocalDate date = LocalDate.ofInstant(s.start, ZoneOffset.UTC);
            if (date.isBefore(from)) {
                continue;
            }
            LocalDate bucket = days ? date : date.withDayOfMonth(1);
            Session t = totals.get(bucket);
            totals.put(bucket, t == null
                    ? new Session(s.start, length(s, now), s.trafficMb, s.savingsMb, s.adHits, s.active)
                    : new Session(s.start, t.seconds + length(s, now), t.trafficMb + s.trafficMb,
                    t.savingsMb + s.savingsMb, t.adHits + s.adHits, t.active || s.active));
        }
        // Each total is dated at midday UTC, which falls on the same calendar day in every time zone.
        totals.forEach((bucket, t) -> items.add(usageItem(bucket.atTime(12, 0).toInstant(ZoneOffset.UTC),
                t.seconds, t.trafficMb, t.savingsMb, t.adHits, t.active)));
        return items;
    }

    /** An active session has lasted until now. */
    private static long length(Session s, Instant now) {
        return s.active ? Math.max(s.seconds, Duration.between(s.start, now).getSeconds()) : s.seconds;
    }

    private static Map<String, Object> usageItem(Instant start, long seconds, double traffic, double savings,
                                                 int adHits, boolean active) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("date_of_usage", TIME.format(start));
        item.put("duration", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        item.put("traffic_mb", Math.round(traffic * 1000) / 1000.0);
        item.put("savings", Math.round(savings * 1000) / 1000.0);
        item.put("ad_hit", adHits);
        item.put("active", active ? 1 : 0);
        return item;
    }

    // ---------------------------------------------------------------- servers and services

    private Map<String, Object> init(Request r) {
        r.need("appid");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("vpnclosesthost", vpnClosestHost);
        result.put("clusters", clusterList());
        result.put("vpnlist", new ArrayList<>(vpnlist));
        result.put("new_server_list_version", serverListVersion);
        result.put("location", map("ip", r.clientIp, "description", "Local network"));
        return with(ok(), "result", result);
    }

    private List<Object> clusterList() {
        List<Object> list = new ArrayList<>();
        for (Cluster c : clusters.values()) {
            list.add(map("name", c.name, "description", c.description, "servers", new ArrayList<>(c.servers)));
        }
        return list;
    }

    private Map<String, Object> setupConnection(Request r) {
        Map<String, String> received = new LinkedHashMap<>(r.params);
        received.put("client_ip", r.clientIp);
        setupConnections.add(received);
        Account a = login(r, false);
        device(a, r.need("devid"));
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            String id = serviceId(e.getKey());
            if (id == null) {
                continue;
            }
            String value = e.getValue().toUpperCase(Locale.ROOT);
            boolean valid = id.equals(VIDEO) ? value.matches("0:(NONE|MODERATE|MAX)") : value.matches("ON|OFF");
            if (!valid) {
                return fail("0001", "Bad value for service " + id + ": " + e.getValue());
            }
        }
        Map<String, Object> reply = fail("0712", "Your plan has expired, so no connection can be set up.");
        reply.put("client_ip", r.clientIp);
        int clientVersion;
        try {
            clientVersion = Integer.parseInt(r.params.getOrDefault("server_list_version", "0"));
        } catch (NumberFormatException e) {
            clientVersion = 0;
        }
        if (clientVersion < serverListVersion) {
            reply.put("new_server_list_version", serverListVersion);
            reply.put("new_server_list", map("vpnlist", new ArrayList<>(vpnlist), "clusters", clusterList()));
        }
        return reply;
    }

    private Map<String, Object> getServices(Request r) {
        Account a = account(r.email());
        device(a, r.need("devid"));
        List<Object> list = new ArrayList<>();
        for (String id : SERVICE_IDS) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("id", id);
            s.put("name", switch (id) {
                case COMPRESSION -> "Compression";
                case AD_BLOCKING -> "Ad blocking";
                case ENCRYPTION -> "Encryption";
                default -> "Video optimization";
            });
            s.put("description", switch (id) {
                case COMPRESSION -> "Compresses web traffic to save data.";
                case AD_BLOCKING -> "Blocks ads and trackers.";
                case ENCRYPTION -> "Encrypts traffic on open networks.";
                default -> "Shrinks video streams to save data.";
            });
            s.put("active", a.services.get(id) ? 1 : 0);
            s.put("user_settings", id.equals(VIDEO) ? a.videoSettings : "");
            list.add(s);
        }
        return with(ok(), "services", list);
    }

    /** The services[...] names sent are the services to turn on; all others are turned off. */
    private Map<String, Object> setServices(Request r) {
        Account a = account(r.email());
        device(a, r.need("devid"));
        Set<String> on = new HashSet<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            String id = serviceId(e.getKey());
            if (id == null) {
                continue;
            }
            if (!SERVICE_IDS.contains(id)) {
                return fail("0001", "Unknown service id " + id);
            }
            if (!e.getValue().equalsIgnoreCase("off")) {
                on.add(id);
            }
        }
        for (String id : SERVICE_IDS) {
            a.services.put(id, on.contains(id));
        }
        return ok();
    }

    /** "services[10]" gives "10"; other names give null. */
    private static String serviceId(String name) {
        return name.startsWith("services[") && name.endsWith("]") ? name.substring(9, name.length() - 1) : null;
    }

    // ---------------------------------------------------------------- purchase, error log

    private Map<String, Object> purchase(Request r) {
        Map<String, String> attempt = new LinkedHashMap<>();
        for (String name : List.of("appid", "email", "devid", "sku", "android_purchase_data", "android_data_signature")) {
            attempt.put(name, r.params.get(name));
        }
        purchases.add(attempt);
        Map<String, Object> reply;
        try {
            login(r, false);
            reply = fail("0931", "The purchase could not be verified, so no plan was granted.");
        } catch (Refusal e) {
            reply = fail(e.code, e.getMessage());
        }
        attempt.put("code", (String) reply.get("code"));
        return reply;
    }

    private Map<String, Object> logVpnError(Request r) {
        r.need("devid");
        Object body;
        try {
            body = Json.parse(r.body.trim());
            if (body instanceof String s) {
                body = Json.parse(s.trim()); // Gson sends a String body as a JSON string literal
            }
        } catch (IllegalArgumentException e) {
            return fail("0001", "The body is not JSON: " + e.getMessage());
        }
        if (!(body instanceof List<?> list) || list.isEmpty()) {
            return fail("0001", "The body must be a JSON array of error entries.");
        }
        for (Object item : list) {
            if (!(item instanceof Map<?, ?>)) {
                return fail("0001", "Each error entry must be a JSON object.");
            }
        }
        for (Object item : list) {
            Map<String, String> entry = new LinkedHashMap<>();
            for (String name : List.of("appid", "devid", "distributor", "email", "osname", "osversion",
                    "clientversion", "clientip")) {
                entry.put(name, r.params.get(name));
            }
            ((Map<?, ?>) item).forEach((k, v) -> entry.put(String.valueOf(k), v == null ? null : String.valueOf(v)));
            vpnErrors.add(entry);
        }
        return with(ok(), "message", list.size() + " error(s) logged.");
    }

    // ---------------------------------------------------------------- account pages

    private Map<String, Object> deviceControlPage(Request r) {
        Account a = account(r.email());
        String encrypted = r.opt("encrypted_password");
        if (encrypted != null && !encrypted.equals(a.encryptedPassword)) {
            return fail("0011", "The password is wrong.");
        }
        r.need("devid");
        Map<String, Object> reply = ok();
        reply.put("url", baseUrl() + "account/devices");
        reply.put("token", newToken(a.email, "page"));
        reply.put("account_mgmt_url", baseUrl() + "account");
        return reply;
    }

    private String newToken(String email, String kind) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), new Token(email, kind, Instant.now().plus(TOKEN_LIFETIME)));
        return token.toString();
    }

    /** The token's account, or null when the token is unknown or expired. */
    private Account tokenAccount(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.expires().isBefore(Instant.now())) {
            return null;
        }
        return accounts.get(t.email());
    }

    private Object accountPage(Request r) {
        String token = r.opt("token");
        Account a = tokenAccount(token);
        if (a == null) {
            return badLink();
        }
        return page("Account", "<p>" + esc(a.email) + "</p><p>Plan: " + esc(a.plan) + " (expired)</p>"
                + "<p>Devices: " + a.devices.size() + " of " + (a.deviceLimit == 0 ? "unlimited" : a.deviceLimit) + "</p>"
                + "<p><a href=\"/account/devices?token=" + token + "\">Manage devices</a></p>"
                + "<p><a href=\"/account/password_change?token=" + token + "\">Change password</a></p>");
    }

    /** Lists the devices; a POST with devid and the account password removes one. */
    private Object devicesPage(Request r) {
        String token = r.opt("token");
        Account a = tokenAccount(token);
        if (a == null) {
            return badLink();
        }
        String note = "";
        if (r.method.equals("POST")) {
            String devid = r.opt("devid");
            if (!encryptPassword(a.email, r.params.getOrDefault("password", "")).equals(a.encryptedPassword)) {
                note = "<p>The password is wrong; nothing was removed.</p>";
            } else if (devid == null || a.devices.remove(devid) == null) {
                note = "<p>That device is not on this account.</p>";
            } else {
                note = "<p>Removed device " + esc(devid) + ".</p>";
            }
        }
        StringBuilder body = new StringBuilder(note);
        body.append("<p>").append(esc(a.email)).append(": ").append(a.devices.size()).append(" device(s)</p><ul>");
        for (Device d : a.devices.values()) {
            body.append("<li>").append(esc(d.name)).append(" (").append(esc(d.devid)).append(")")
                    .append("<form method=\"post\" action=\"/account/devices\">")
                    .append("<input type=\"hidden\" name=\"token\" value=\"").append(token).append("\">")
                    .append("<input type=\"hidden\" name=\"devid\" value=\"").append(esc(d.devid)).append("\">")
                    .append("Password <input type=\"password\" name=\"password\"> ")
                    .append("<button type=\"submit\">Remove</button></form></li>");
        }
        return page("Devices", body.append("</ul>").toString());
    }

    /**
     * Shows the form and, on POST, sets the new password. A link from a reset mail needs no
     * current password and works once; a device-page link needs the current password.
     */
    private Object passwordPage(Request r) {
        String token = r.opt("token");
        Account a = tokenAccount(token);
        if (a == null) {
            return badLink();
        }
        boolean fromMail = tokens.get(token).kind().equals("mail");
        String note = "";
        if (r.method.equals("POST")) {
            String current = r.params.getOrDefault("current_password", "");
            String password = r.params.getOrDefault("password", "");
            if (!fromMail && !encryptPassword(a.email, current).equals(a.encryptedPassword)) {
                note = "<p>The current password is wrong.</p>";
            } else if (password.length() < 6) {
                note = "<p>The new password needs at least 6 characters.</p>";
            } else {
                setPassword(a, encryptPassword(a.email, password));
                if (fromMail) {
                    tokens.remove(token);
                }
                return page("Password changed", "<p>The password of " + esc(a.email) + " was changed.</p>");
            }
        }
        return page("Change password", note + "<p>" + esc(a.email) + "</p>"
                + "<form method=\"post\" action=\"/account/password_change\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + token + "\">"
                + (fromMail ? "" : "<p>Current password <input type=\"password\" name=\"current_password\"></p>")
                + "<p>New password <input type=\"password\" name=\"password\"></p>"
                + "<button type=\"submit\">Change</button></form>");
    }

    private static Text badLink() {
        return new Text(403, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><body><p>This link is invalid or has expired.</p></body></html>");
    }

    private static Text page(String title, String body) {
        return new Text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    /** The account for the e-mail, or a 0015 refusal. */
    private Account account(String email) {
        Account a = accounts.get(email);
        if (a == null) {
            throw new Refusal("0015", "There is no account for " + email + ".");
        }
        return a;
    }

    /**
     * Checks email and encrypted_password: 0015 unknown account, 0011 wrong password. Login
     * actions (register, devname, swap) count wrong tries and answer 0914 from the third on.
     */
    private Account login(Request r, boolean counting) {
        Account a = account(r.email());
        String encrypted = r.need("encrypted_password");
        if (counting) {
            checkLoginPassword(a, encrypted);
        } else if (!encrypted.equals(a.encryptedPassword)) {
            throw new Refusal("0011", "The password is wrong.");
        }
        return a;
    }

    private void checkLoginPassword(Account a, String encrypted) {
        if (encrypted.equals(a.encryptedPassword)) {
            a.failedLogins = 0;
            return;
        }
        a.failedLogins++;
        if (a.failedLogins >= 3) {
            throw new Refusal("0914", "The password is wrong (" + a.failedLogins + " tries). Contact support if you forgot it.");
        }
        throw new Refusal("0011", "The password is wrong.");
    }

    /** The account's device, or a 0014 refusal. */
    private static Device device(Account a, String devid) {
        Device d = a.devices.get(devid);
        if (d == null) {
            throw new Refusal("0014", "This device is not registered to " + a.email + ".");
        }
        return d;
    }

    private Account ownerOf(String devid) {
        for (Account a : accounts.values()) {
            if (a.devices.containsKey(devid)) {
                return a;
            }
        }
        return null;
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static Map<String, Object> ok() {
        return map("status", "success");
    }

    private static Map<String, Object> fail(String code, String message) {
        return map("status", "fail", "code", code, "message", message);
    }

    private static Map<String, Object> with(Map<String, Object> reply, String name, Object value) {
        reply.put(name, value);
        return reply;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> result = new ArrayList<>();
        list.forEach(m -> result.add(Collections.unmodifiableMap(new LinkedHashMap<>(m))));
        return result;
    }

    /** Adds the name=value pairs of a query or form body; a bare name gets the value "". */
    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String part : text.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            into.put(name, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** A tiny JSON writer for the replies and a tiny reader for the log_vpn_error body. */
    static final class Json {
        private Json() {
        }

        /** Writes a Map, List, String, Number, Boolean or null as JSON text. */
        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value == null) {
                out.append("null");
            } else if (value instanceof String) {
                quote((String) value, out);
            } else if (value instanceof Double || value instanceof Float) {
                double d = ((Number) value).doubleValue();
                out.append(Double.isFinite(d) ? Double.toString(d) : "null");
            } else if (value instanceof Number || value instanceof Boolean) {
                out.append(value);
            } else if (value instanceof Map) {
                out.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (!first) {
                        out.append(',');
                    }
                    first = false;
                    quote(String.valueOf(e.getKey()), out);
                    out.append(':');
                    write(e.getValue(), out);
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                boolean first = true;
                for (Object item : (List<?>) value) {
                    if (!first) {
                        out.append(',');
                    }
                    first = false;
                    write(item, out);
                }
                out.append(']');
            } else {
                quote(value.toString(), out);
            }
        }

        private static void quote(String s, StringBuilder out) {
            out.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': out.append("\\\""); break;
                    case '\\': out.append("\\\\"); break;
                    case '\n': out.append("\\n"); break;
                    case '\r': out.append("\\r"); break;
                    case '\t': out.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            out.append(String.format("\\u%04x", (int) c));
                        } else {
                            out.append(c);
                        }
                }
            }
            out.append('"');
        }

        /**
         * Reads one JSON value: objects become LinkedHashMaps, arrays ArrayLists, numbers Doubles.
         * Throws IllegalArgumentException on malformed text.
         */
        static Object parse(String text) {
            Reader r = new Reader(text);
            Object value = r.value();
            r.skipSpace();
            if (r.pos != text.length()) {
                throw r.error("trailing text");
            }
            return value;
        }

        private static final class Reader {
            final String s;
            int pos;

            Reader(String s) {
                this.s = s;
            }

            IllegalArgumentException error(String what) {
                return new IllegalArgumentException("bad JSON at " + pos + ": " + what);
            }

            void skipSpace() {
                while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                    pos++;
                }
            }

            char next() {
                skipSpace();
                if (pos >= s.length()) {
                    throw error("unexpected end");
                }
                return s.charAt(pos);
            }

            void expect(char c) {
                if (next() != c) {
                    throw error("expected " + c);
                }
                pos++;
            }

            Object value() {
                char c = next();
                if (c == '{') {
                    pos++;
                    Map<String, Object> map = new LinkedHashMap<>();
                    if (next() == '}') {
                        pos++;
                        return map;
                    }
                    while (true) {
                        if (next() != '"') {
                            throw error("expected a key");
                        }
                        String key = string();
                        expect(':');
                        map.put(key, value());
                        if (next() == ',') {
                            pos++;
                        } else {
                            expect('}');
                            return map;
                        }
                    }
                }
                if (c == '[') {
                    pos++;
                    List<Object> list = new ArrayList<>();
                    if (next() == ']') {
                        pos++;
                        return list;
                    }
                    while (true) {
                        list.add(value());
                        if (next() == ',') {
                            pos++;
                        } else {
                            expect(']');
                            return list;
                        }
                    }
                }
                if (c == '"') {
                    return string();
                }
                for (String word : new String[]{"true", "false", "null"}) {
                    if (s.startsWith(word, pos)) {
                        pos += word.length();
                        return word.equals("null") ? null : Boolean.valueOf(word);
                    }
                }
                int start = pos;
                while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
                    pos++;
                }
                try {
                    return Double.valueOf(s.substring(start, pos));
                } catch (NumberFormatException e) {
                    pos = start;
                    throw error("unexpected character");
                }
            }

            String string() {
                pos++; // opening quote
                StringBuilder b = new StringBuilder();
                while (pos < s.length()) {
                    char c = s.charAt(pos++);
                    if (c == '"') {
                        return b.toString();
                    }
                    if (c != '\\') {
                        b.append(c);
                        continue;
                    }
                    if (pos >= s.length()) {
                        break;
                    }
                    char e = s.charAt(pos++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 'r': b.append('\r'); break;
                        case 't': b.append('\t'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u':
                            if (pos + 4 > s.length()) {
                                throw error("short \\u escape");
                            }
                            b.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                            pos += 4;
                            break;
                        default: b.append(e);
                    }
                }
                throw error("unterminated string");
            }
        }
    }
}
