/*
 * Stand-in for the app's backend services (the legacy ws.*.example ".svc" services, the api2.*.example REST
 * services, zipline.rewards-hub.example pay service, mixpanel.rewards-hub.example code redemption,
 * api.geo-service.example places API, www.rewards-hub.example web pages, and Google's places autocomplete at
 * maps.googleapis.com), which can't be had here: a small working replacement on this machine.
 *
 * One HTTPS server answers every endpoint the app's code calls, and only those. Requests are dispatched on the
 * Host header (without port), the method and the path; the ws.* hosts are treated as one legacy service and the
 * api2.* hosts as one REST service, as the app reaches the same services under several host names. Answers are
 * worked out from the request and the server's own state: the catalogue (places, deals, rewards, stores...) comes
 * from stubs/backend/data.json, and accounts, favourites, claims, check-ins, messages, cards, pay transactions,
 * sweepstakes entries and printed coupons live in memory for the life of the process.
 *
 * Settings (system properties): stub.backend.port (443), stub.backend.keystore (target/stub-backend.p12, PKCS12, password
 * "changeit", alias backend), stub.backend.data (stubs/backend/data.json), stub.backend.log (true: one line per request),
 * stub.backend.payVersion (unset: the data's config.mobilePay.version; v1 or v2: that mobile pay version, read at each config request).
 * Run: java -cp <classes>:gson.jar -Dstub.backend.port=8443 -Dstub.backend.keystore=ks.p12 stubs.backend.Backend
 */
package stubs.backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import javax.net.ssl.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import java.util.stream.*;

public final class Backend {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** One line per request on standard output unless -Dstub.backend.log=false. */
    static final boolean LOG = Boolean.parseBoolean(System.getProperty("stub.backend.log", "true"));

    // ---- request / response -------------------------------------------------------------------------------
    static final class Req {
        String host, method, path, body; Map<String, String> query = new HashMap<>(); Headers headers; Matcher m;
        JsonObject json = new JsonObject(); JsonElement jsonElement = JsonNull.INSTANCE;
        String p(int i) { return m.group(i); }
        String header(String n) { return headers.getFirst(n); }
        /** A body field, matched case-insensitively over the given spellings; numbers come back as text. */
        String s(String... names) {
            for (String n : names) for (Map.Entry<String, JsonElement> e : json.entrySet())
                if (e.getKey().equalsIgnoreCase(n) && e.getValue().isJsonPrimitive()) return e.getValue().getAsString();
            return null;
        }
        Double d(String... names) { try { String v = s(names); return v == null || v.isBlank() ? null : Double.valueOf(v); } catch (NumberFormatException e) { return null; } }
        String q(String n) { return query.get(n); }
    }

    record Resp(int status, String type, byte[] body) {
        static Resp json(int status, JsonElement e) { return new Resp(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8)); }
        static Resp ok(JsonElement e) { return json(200, e); }
        static Resp error(int status, String message) { return json(status, obj("message", message)); }
    }

    interface Handler { Resp handle(Req r) throws Exception; }
    record Route(String group, String method, Pattern path, Handler h) {}

    // ---- state ---------------------------------------------------------------------------------------------
    static final class Account {
        int loginId; String guid, email, password, pin, created;
        JsonObject profile = new JsonObject();
        JsonArray notificationSettings = new JsonArray(), restrictionSettings = new JsonArray();
        Map<String, Integer> points = new HashMap<>(), lifetime = new HashMap<>();   // spendable balance, all points ever earned
        List<JsonObject> earned = new ArrayList<>();        // earned rewards: rewardId, earnedId, date, redeemed
        Map<String, Long> lastCheckIn = new HashMap<>();    // placeId -> epoch seconds
        List<JsonObject> cards = new ArrayList<>();
    }

    final JsonObject data;
    final HttpsServer server;
    final List<Route> routes = new ArrayList<>();
    final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, Set<String>> favDeals = new ConcurrentHashMap<>(), favPlaces = new ConcurrentHashMap<>(),
            deletedMessages = new ConcurrentHashMap<>();
    final Map<String, List<JsonObject>> messages = new ConcurrentHashMap<>();   // who -> generated messages
    final Map<String, JsonObject> claims = new ConcurrentHashMap<>();          // who|kind|id -> claim
    final Map<String, Set<String>> sweepsEntries = new ConcurrentHashMap<>(),   // who -> sweepstakes deals entered
            printedDeals = new ConcurrentHashMap<>();                           // who -> push-to-print deals printed
    final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    final Map<String, Integer> gamePlays = new ConcurrentHashMap<>();
    final Map<String, JsonObject> paySessions = new ConcurrentHashMap<>();     // sessionId -> {email, token}
    final List<JsonObject> transactions = Collections.synchronizedList(new ArrayList<>());
    final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<>()), shares = Collections.synchronizedList(new ArrayList<>());
    final Map<String, Set<String>> redeemedCodes = new ConcurrentHashMap<>();
    final AtomicInteger counter = new AtomicInteger(1000);

    // ---- start / stop --------------------------------------------------------------------------------------
    public static Backend start() throws Exception {
        int port = Integer.getInteger("stub.backend.port", 443);
        String ks = System.getProperty("stub.backend.keystore", "target/stub-backend.p12");
        String dataFile = System.getProperty("stub.backend.data", "stubs/backend/data.json");
        return new Backend(port, ks, dataFile);
    }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws Exception {
        Backend b = start();
        System.out.println("stub backend listening on 127.0.0.1:" + b.server.getAddress().getPort());
        Thread.currentThread().join();
    }

    Backend(int port, String keystore, String dataFile) throws Exception {
        data = JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonObject();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "stub-backend"); t.setDaemon(true); return t; }));
        server.createContext("/", this::serve);
        routes();
        server.start();
    }

    /** Which service a host belongs to; null for hosts this server does not stand in for. */
    static String group(String host) {
        if (host.startsWith("ws.") && host.endsWith(".example")) return "WS";
        if (host.startsWith("api2.") && host.endsWith(".example")) return "API2";
        return switch (host) {
            case "zipline.rewards-hub.example" -> "ZIP";
            case "mixpanel.rewards-hub.example" -> "MIX";
            case "api.geo-service.example" -> "GEO";
            case "maps.googleapis.com" -> "MAPS";
            case "www.rewards-hub.example" -> "WWW";
            default -> null;
        };
    }

    void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = new Req();
            String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("").toLowerCase(Locale.ROOT);
            r.host = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.headers = ex.getRequestHeaders();
            String rq = ex.getRequestURI().getRawQuery();
            if (rq != null) for (String kv : rq.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
            r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!r.body.isBlank()) try {
                r.jsonElement = JsonParser.parseString(r.body);
                if (r.jsonElement.isJsonObject()) r.json = r.jsonElement.getAsJsonObject();
            } catch (JsonParseException ignored) { }
            resp = dispatch(r);
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.error(500, String.valueOf(e));
        }
        if (LOG) System.out.println("stub-backend " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + resp.status());
        ex.getResponseHeaders().set("Content-Type", resp.type());
        if (ex.getRequestMethod().equals("HEAD")) { ex.sendResponseHeaders(resp.status(), -1); ex.close(); return; }
        ex.sendResponseHeaders(resp.status(), resp.body().length == 0 ? -1 : resp.body().length);
        try (OutputStream os = ex.getResponseBody()) { os.write(resp.body()); }
    }

    Resp dispatch(Req r) throws Exception {
        String g = group(r.host);
        if (g == null) return Resp.error(404, "Unknown host " + r.host);
        for (Route rt : routes) {
            if (!rt.group.equals(g) || !rt.method.equals(r.method)) continue;
            Matcher m = rt.path.matcher(r.path);
            if (m.matches()) { r.m = m; synchronized (this) { return rt.h.handle(r); } }   // one request at a time: the state is plain collections
        }
        return Resp.error(404, "No such endpoint: " + r.method + " " + r.path);
    }

    void on(String group, String method, String path, Handler h) { routes.add(new Route(group, method, Pattern.compile(path), h)); }

    void routes() {
        // legacy WCF-style services (ServiceConfig.baseUrl and the absolute ws.* URLs)
        on("WS", "POST", "/DealsService\\.svc/GetDealsByCategory", this::dealsByCategory);
        on("WS", "POST", "/DealsService\\.svc/GetDealsByPlaceID", this::dealsByPlace);
        on("WS", "POST", "/(?:Deals|Places)Service\\.svc/GetMasterCategories", this::masterCategories);
        on("WS", "POST", "/DealsService\\.svc/GetFavoriteDeals", this::favoriteDeals);
        on("WS", "POST", "/DealsService\\.svc/GetFeaturedDeals", this::featuredDeals);
        on("WS", "POST", "/DealsService\\.svc/SetDealFavorite", this::setDealFavorite);
        on("WS", "POST", "/DealsService\\.svc/GetDealsDetails", this::dealDetails);
        on("WS", "POST", "/DealsService\\.svc/GetChildDealDetails", this::childDealDetails);
        on("WS", "POST", "/PlacesService\\.svc/GetPlaceDetails", this::placeDetails);
        on("WS", "POST", "/PlacesService\\.svc/GetPlacesByDealId", r -> placesFor(r, "deals", r.s("DealId")));
        on("WS", "POST", "/PlacesService\\.svc/GetPlacesByRewardId", r -> placesFor(r, "rewards", r.s("RewardId")));
        on("WS", "POST", "/PlacesService\\.svc/GetFeaturedPlaces", this::featuredPlaces);
        on("WS", "POST", "/PlacesService\\.svc/SearchPlaces", this::searchPlaces);
        on("WS", "POST", "/PlacesService\\.svc/PlacesNearBy", this::placesNearBy);
        on("WS", "POST", "/ComponentsService\\.svc/IsDeviceWithinStoreRadius", this::withinRadius);
        on("WS", "POST", "/ComponentsService\\.svc/SetMemberPlaceAttributes", this::setPlaceAttributes);
        on("WS", "POST", "/ComponentsService\\.svc/SetSMOAcknowledgement", this::smoAcknowledgement);
        on("WS", "POST", "/ComponentsService\\.svc/SendNotification", this::placeEntered);
        on("WS", "POST", "/ComponentsService\\.svc/GetDashBoardInformation", this::dashboardInformation);
        on("WS", "POST", "/ComponentsService\\.svc/AppLaunch", this::appLaunch);
        on("WS", "POST", "/ComponentsService\\.svc/GetDashBoardNotifications", this::notifications);
        on("WS", "POST", "/ComponentsService\\.svc/DeleteNotification", this::deleteNotification);
        on("WS", "POST", "/ComponentsService\\.svc/SendConsumerFeedback", this::consumerFeedback);
        on("WS", "POST", "/ComponentsService\\.svc/SendNotificationToken", this::notificationToken);
        on("WS", "POST", "/RewardsService\\.svc/GetRewards", this::myRewards);
        on("WS", "POST", "/RewardsService\\.svc/GetRewardListByPlaceId", r -> rewardList(r, null, r.s("PlaceId")));
        on("WS", "POST", "/RewardsService\\.svc/GetTypeWiseRewardList", r -> rewardList(r, r.s("AxysCatId", "ProgramRetailerId"), null));
        on("WS", "POST", "/RewardsService\\.svc/GetRewardSummary", this::rewardSummary);
        on("WS", "POST", "/RewardsService\\.svc/GetRewardDetails", this::rewardDetails);
        // REST services (api2.*)
        on("API2", "GET", "/v2/configs", this::config);
        on("API2", "GET", "/v2/widgets/dashboard", this::widgets);
        on("API2", "GET", "/consumers", this::getConsumer);
        on("API2", "HEAD", "/consumers", r -> byEmail(r.q("email")) != null ? new Resp(200, "text/plain", new byte[0]) : Resp.error(404, "No account"));
        on("API2", "POST", "/consumers", this::postConsumer);
        on("API2", "PUT", "/consumers/([^/]+)", this::putConsumer);
        on("API2", "PUT", "/consumers/([^/]+)/password", this::putPassword);
        on("API2", "GET", "/consumers/([^/]+)/(restriction|notification)settings", this::getSettings);
        on("API2", "PUT", "/consumers/([^/]+)/(restriction|notification)settings", this::putSettings);
        on("API2", "POST", "/common/RecoverPassword", this::recoverPassword);
        on("API2", "POST", "/checkins", this::checkIn);
        on("API2", "POST", "/deals/([^/]+)/claims", r -> claim(r, "deal", r.p(1), null));
        on("API2", "POST", "/rewards/([^/]+)/claims", r -> claim(r, "reward", r.p(1), null));
        on("API2", "POST", "/rewards/([^/]+)/items/([^/]+)/claims", r -> claim(r, "catalog", r.p(1), r.p(2)));
        on("API2", "GET", "/rewards/([^/]+)/details", this::rewardLegal);
        on("API2", "GET", "/rewards/([^/]+)", this::catalogReward);
        on("API2", "GET", "/cards", this::getCards);
        on("API2", "POST", "/cards", this::postCard);
        on("API2", "PUT", "/cards/([^/]+)", this::putCard);
        on("API2", "DELETE", "/cards/([^/]+)", this::deleteCard);
        on("API2", "GET", "/common/Address", this::address);
        on("API2", "GET", "/zipline/tokens", this::ziplineTokens);
        on("API2", "GET", "/v2/places", this::v2Places);
        on("API2", "GET", "/v2/deals", this::v2Deals);
        // pay (zipline)
        String zp = "/MPayAutoActivate/AuthService/AuthTypeBasic/";
        on("ZIP", "POST", zp + "GetAuthToken", this::payAuthToken);
        on("ZIP", "POST", zp + "FindStores", this::findStores);
        on("ZIP", "POST", zp + "ActivateStorePump", this::activatePump);
        on("ZIP", "POST", zp + "CancelCardTransaction", this::cancelTransaction);
        on("ZIP", "POST", zp + "GetTransactionReportEx", this::transactionReport);
        on("ZIP", "POST", zp + "GetTransactionResultsEx", this::transactionResults);
        on("ZIP", "POST", zp + "GetTransactionReceipts", this::transactionReceipts);
        // others
        on("MIX", "POST", "/codes/v1/redeem/([^/]+)/([^/]+)", this::redeemCode);
        on("GEO", "GET", "/places/nearby", this::geoNearby);
        on("MAPS", "GET", "/maps/api/place/autocomplete/json", this::autocomplete);
        on("WWW", "GET", "/images/([A-Za-z0-9_-]+)\\.png", this::image);
        on("WWW", "GET", "/sweepstakes/([^/]+)", this::sweepstakesEntry);
        on("WWW", "GET", "/.*", this::page);
    }

    // ---- helpers ---------------------------------------------------------------------------------------------
    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) continue;
            o.add((String) kv[i], v instanceof JsonElement e ? e : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonArray arr(Collection<? extends JsonElement> items) { JsonArray a = new JsonArray(); items.forEach(a::add); return a; }
    static String str(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }
    static double num(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsDouble(); }
    static boolean bool(JsonObject o, String k) { JsonElement e = o.get(k); return e != null && !e.isJsonNull() && e.getAsBoolean(); }
    static List<String> strs(JsonObject o, String k) {
        List<String> l = new ArrayList<>(); JsonElement e = o.get(k);
        if (e != null && e.isJsonArray()) e.getAsJsonArray().forEach(x -> l.add(x.getAsString()));
        return l;
    }
    List<JsonObject> list(String k) { List<JsonObject> l = new ArrayList<>(); data.getAsJsonArray(k).forEach(x -> l.add(x.getAsJsonObject())); return l; }
    JsonObject find(String k, String id) {
        if (id == null) return null;
        return list(k).stream().filter(o -> id.equals(str(o, "id"))).findFirst().orElse(null);
    }
    String image(String name) { return str(data, "imageBase") + name + ".png"; }
    static String now() { return OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME); }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double r = 3958.8, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static Double lat(Req r) { return Optional.ofNullable(r.d("Latitude")).orElse(r.d("DeviceLatitude")); }
    static Double lng(Req r) { return Optional.ofNullable(r.d("Longitude")).orElse(r.d("DeviceLongitude")); }

    /** Miles from the request's point to a place, or null without a point. */
    static Double dist(JsonObject place, Double lat, Double lng) {
        return lat == null || lng == null ? null : miles(lat, lng, num(place, "latitude"), num(place, "longitude"));
    }
    static String fmt(Double miles) { return miles == null ? "-1" : String.format(Locale.ROOT, "%.1f", miles); }

    /** The entity's places, nearest first. */
    List<JsonObject> placesOf(JsonObject entity, Double lat, Double lng) {
        List<JsonObject> ps = strs(entity, "placeIds").stream().map(id -> find("places", id)).filter(Objects::nonNull).collect(Collectors.toList());
        if (lat != null && lng != null) ps.sort(Comparator.comparingDouble(p -> dist(p, lat, lng)));
        return ps;
    }

    /** The signed-in account (X-LoginId header the app's interceptor adds, or the body's LoginId). */
    Account account(Req r) {
        for (String id : new String[]{r.header("X-LoginId"), r.s("LoginId")}) {
            if (id == null) continue;
            try { Account a = accounts.get(Integer.parseInt(id.trim())); if (a != null) return a; } catch (NumberFormatException ignored) { }
        }
        return null;
    }
    /** Key for per-user state: the account, or the device for guests. */
    String who(Req r) {
        Account a = account(r);
        if (a != null) return "login:" + a.loginId;
        String d = Optional.ofNullable(r.header("X-DeviceId")).orElse(r.s("DeviceId"));
        return "device:" + (d == null ? "unknown" : d);
    }
    Account byEmail(String email) {
        return email == null ? null : accounts.values().stream().filter(a -> a.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }
    Account byGuid(String guid) { return accounts.values().stream().filter(a -> a.guid.equals(guid)).findFirst().orElse(null); }
    static Resp oniError(String message) { return Resp.ok(obj("ErrorCode", "1", "ErrorMessage", message)); }

    // ---- JSON shapes the app parses ----------------------------------------------------------------------------
    JsonObject dealJson(JsonObject deal, Req r) {
        Double lat = lat(r), lng = lng(r);
        List<JsonObject> ps = placesOf(deal, lat, lng);
        JsonObject nearest = ps.isEmpty() ? null : ps.get(0);
        boolean parent = deal.has("children");
        String id = str(deal, "id");
        // A sweepstakes (DealType "Sweeps") is entered on its web page (entryUrl); a push-to-print deal's claim prints its coupon.
        boolean sweeps = "Sweeps".equals(str(deal, "dealType")), print = bool(deal, "pushToPrint");
        boolean entered = sweeps && sweepsEntries.getOrDefault(who(r), Set.of()).contains(id);
        // A parent (game) deal is playable where its claim would be: the device within a store radius of the deal's places.
        Double dLat = Optional.ofNullable(r.d("DeviceLatitude")).orElse(lat), dLng = Optional.ofNullable(r.d("DeviceLongitude")).orElse(lng);
        double acc = Math.min(Optional.ofNullable(r.d("GPSAccuracyInFeet")).orElse(0.0), 200);
        boolean atStore = dLat != null && dLng != null && ps.stream().anyMatch(p -> dist(p, dLat, dLng) * 5280 <= num(p, "radiusFeet") + acc);
        // The deal's media pages as DealDetailsRow reads them: a video by its id.
        JsonArray contents = new JsonArray();
        if (deal.has("videoId")) contents.add(obj("ContentType", "DealVideos", "VideoUniqueId", str(deal, "videoId")));
        return obj("DealId", id, "DealName", str(deal, "name"), "DisplayName", str(deal, "offer"),
                "ImageUrl", image("deal" + id), "FeatureBox", str(deal, "value"), "FinePrint", str(deal, "finePrint"),
                "Available", "Until " + str(deal, "endDate"), "DealValue", str(deal, "value"), "MoreInfo", str(deal, "moreInfo"),
                "Latitude", nearest == null ? null : str(nearest, "latitude"), "Longitude", nearest == null ? null : str(nearest, "longitude"),
                "IsClaimable", !parent || atStore, "HasClaimButton", !parent, "IsParent", parent, "UserAction", str(deal, "userAction"),
                "PartnerRetailerName", str(data, "retailerName"),
                "PushToPrint", print, "IsDiscountable", false, "IsPrinted", print && printedDeals.getOrDefault(who(r), Set.of()).contains(id),
                "PrintMessage", print ? str(deal, "printMessage") : null, "LoginRequired", true,
                "IsFavorite", favDeals.getOrDefault(who(r), Set.of()).contains(id), "CanFavorite", true, "CanShare", true,
                "VariableButtonText", sweeps ? str(deal, entered ? "enteredText" : "enterText") : parent ? "Play" : "Claim", "InfoText", str(deal, "offer"),
                "Distance", fmt(nearest == null ? null : dist(nearest, lat, lng)), "DealType", parent ? "Game" : sweeps ? "Sweeps" : "Deal",
                "IsOptedForSweeps", sweeps ? entered : null, "RedirectionUrl", sweeps ? str(deal, "entryUrl") : null,
                "EndDate", str(deal, "endDate"), "DealContents", contents,
                "DealDetailCategories", arr(List.of(obj("Name", ps.size() + (ps.size() == 1 ? " location" : " locations"),
                        "Information", "GetPlacesByDealId", "GroupId", "99999900", "ImageUrl", image("places")))));
    }

    JsonObject placeJson(JsonObject p, Req r) {
        String id = str(p, "id");
        Double d = dist(p, lat(r), lng(r));
        long deals = list("deals").stream().filter(x -> strs(x, "placeIds").contains(id) && !bool(x, "child")).count();
        long rewards = list("rewards").stream().filter(x -> strs(x, "placeIds").contains(id)).count();
        JsonObject cat = find("categories", str(p, "categoryId"));
        List<JsonObject> rows = new ArrayList<>();
        rows.add(obj("Name", str(p, "address1") + ", " + str(p, "city"), "Information", str(p, "information"), "GroupId", "99999904"));
        if (deals > 0) rows.add(obj("Name", deals + (deals == 1 ? " Deal" : " Deals"), "Information", "GetDealsByPlaceID", "GroupId", "99999900"));
        if (rewards > 0) rows.add(obj("Name", rewards + (rewards == 1 ? " Reward" : " Rewards"), "Information", "GetRewardListByPlaceId", "GroupId", "99999901"));
        rows.add(obj("Name", "Store website", "Information", "https://www.rewards-hub.example/", "GroupId", "99999902"));
        boolean within = d != null && d * 5280 <= num(p, "radiusFeet");
        return obj("PlaceId", id, "PlaceName", str(p, "name"), "Address1", str(p, "address1"), "Address2", "",
                "City", str(p, "city"), "State", str(p, "state"), "Country", str(p, "country"),
                "Latitude", str(p, "latitude"), "Longitude", str(p, "longitude"), "Phone", str(p, "phone"), "CellNumber", str(p, "phone"),
                "CategoryId", str(p, "categoryId"), "CategoryName", cat == null ? null : str(cat, "name"),
                "Distance", fmt(d), "DealsAvailable", String.valueOf(deals), "RewardsAvailable", String.valueOf(rewards),
                "PlaceDetailCategories", arr(rows), "IsDeviceWithinStoreRadius", String.valueOf(within),
                "LocationRadiusFeet", str(p, "radiusFeet"), "WaitSecondsToCheckin", (int) num(p, "waitSeconds"),
                "CheckinEnabled", bool(p, "checkinEnabled"), "IsFavorite", favPlaces.getOrDefault(who(r), Set.of()).contains(id),
                "Information", str(p, "information"), "FeedbackEmail", str(p, "feedbackEmail"), "StoreId", str(p, "storeId"),
                "FuelPrice", str(p, "fuelPrice"), "FuelPriceDisplayType", p.has("fuelPrice") ? "Regular" : null,
                "ImageName", image("place" + id), "TagImageUrl", image("place" + id), "MapImageUrl", image("map" + id),
                "GooglePlaceId", "place-" + id, "GooglePlaceReferenceId", "place:" + id, "VendorName", str(data, "retailerName"),
                "IsOtherVendor", false, "IsFeedBackSaved", false, "Rating", "0", "AvgRating", 0, "UserRating", 0);
    }

    Resp placesResponse(List<JsonObject> places, Req r) {
        Double lat = lat(r), lng = lng(r);
        List<JsonObject> ps = new ArrayList<>(places);
        if (lat != null && lng != null) ps.sort(Comparator.comparingDouble(p -> dist(p, lat, lng)));
        return Resp.ok(obj("Places", arr(ps.stream().map(p -> placeJson(p, r)).collect(Collectors.toList()))));
    }

    List<JsonObject> byDistance(List<JsonObject> deals, Req r) {
        Double lat = lat(r), lng = lng(r);
        if (lat == null || lng == null) return deals;
        List<JsonObject> l = new ArrayList<>(deals);
        l.sort(Comparator.comparingDouble(d -> placesOf(d, lat, lng).stream().mapToDouble(p -> dist(p, lat, lng)).min().orElse(1e9)));
        return l;
    }
    Resp deals(List<JsonObject> deals, Req r) {
        return Resp.ok(obj("Deals", arr(byDistance(deals, r).stream().map(d -> dealJson(d, r)).collect(Collectors.toList()))));
    }
    List<JsonObject> visibleDeals() { return list("deals").stream().filter(d -> !bool(d, "child")).collect(Collectors.toList()); }

    // ---- deals -------------------------------------------------------------------------------------------------
    Resp dealsByCategory(Req r) {
        String cat = r.s("CategoryId");
        boolean all = cat == null || cat.isBlank() || cat.equals(str(data, "allDealsCategoryId"));
        return deals(visibleDeals().stream().filter(d -> all || cat.equals(str(d, "categoryId"))).collect(Collectors.toList()), r);
    }
    Resp dealsByPlace(Req r) {
        String id = r.s("PlaceId");
        if (find("places", id) == null) return oniError("Unknown place.");
        return deals(visibleDeals().stream().filter(d -> strs(d, "placeIds").contains(id)).collect(Collectors.toList()), r);
    }
    Resp masterCategories(Req r) {
        List<JsonObject> l = list("categories").stream().map(c -> {
            String id = str(c, "id");
            return obj("CategoryId", id, "CategoryName", str(c, "name"), "ImageUrl", image(str(c, "image")),
                    "DealCount", visibleDeals().stream().filter(d -> id.equals(str(d, "categoryId"))).count(),
                    "PlaceCount", list("places").stream().filter(p -> id.equals(str(p, "categoryId"))).count());
        }).collect(Collectors.toList());
        return Resp.ok(obj("MasterCategory", arr(l)));
    }
    Resp favoriteDeals(Req r) {
        Set<String> fav = favDeals.getOrDefault(who(r), Set.of());
        return deals(list("deals").stream().filter(d -> fav.contains(str(d, "id"))).collect(Collectors.toList()), r);
    }
    Resp featuredDeals(Req r) { return deals(visibleDeals().stream().filter(d -> bool(d, "featured")).collect(Collectors.toList()), r); }
    Resp setDealFavorite(Req r) {
        String id = r.s("DealId");
        if (account(r) == null) return Resp.ok(obj("Success", false, "ErrorCode", "401", "ErrorMessage", "Please sign in to save favorites."));
        if (find("deals", id) == null) return Resp.ok(obj("Success", false, "ErrorCode", "1", "ErrorMessage", "This deal is no longer available."));
        boolean on = Boolean.parseBoolean(r.s("IsFavorite", "IsFavourite"));
        Set<String> s = favDeals.computeIfAbsent(who(r), k -> ConcurrentHashMap.newKeySet());
        if (on) s.add(id); else s.remove(id);
        return Resp.ok(obj("Success", true, "Message", on ? "Added to your favorites." : "Removed from your favorites."));
    }
    Resp dealDetails(Req r) {
        JsonObject d = find("deals", r.s("DealId"));
        return d == null ? oniError("This deal is no longer available.") : Resp.ok(dealJson(d, r));
    }
    Resp childDealDetails(Req r) {
        JsonObject parent = find("deals", r.s("DealId"));
        if (parent == null) return oniError("This deal is no longer available.");
        List<String> children = strs(parent, "children");
        if (children.isEmpty()) return Resp.ok(dealJson(parent, r));
        int play = gamePlays.merge(who(r) + "|" + str(parent, "id"), 1, Integer::sum);
        return Resp.ok(dealJson(find("deals", children.get((play - 1) % children.size())), r));
    }

    // ---- places ------------------------------------------------------------------------------------------------
    Resp placeDetails(Req r) {
        String id = r.s("PlaceId"), google = r.s("GooglePlaceId"), ref = r.s("GooglePlaceReferenceId");
        JsonObject p = find("places", id);
        if (p == null && google != null && google.startsWith("place-")) p = find("places", google.substring(6));
        if (p == null && ref != null && ref.startsWith("place:")) p = find("places", ref.substring(6));
        return p == null ? oniError("This place could not be found.") : Resp.ok(placeJson(p, r));
    }
    Resp placesFor(Req r, String kind, String id) {
        JsonObject e = find(kind, id);
        return e == null ? oniError("Nothing found for this " + kind.substring(0, kind.length() - 1) + ".") : placesResponse(placesOf(e, null, null), r);
    }
    Resp featuredPlaces(Req r) { return placesResponse(list("places"), r); }
    Resp searchPlaces(Req r) {
        String city = r.s("CityText"), cat = r.s("CategoryId"), kw = r.s("SearchKeyWord"), sub = r.s("SubCategory"),
                ref = r.s("RefreceId", "ReferenceId", "GooglePlaceReferenceId");
        Stream<JsonObject> ps = list("places").stream();
        if ("MyFavoritePlaces".equalsIgnoreCase(city)) {
            Set<String> fav = favPlaces.getOrDefault(who(r), Set.of());
            ps = ps.filter(p -> fav.contains(str(p, "id")));
        } else if (city != null && !city.isBlank()) ps = ps.filter(p -> str(p, "city").equalsIgnoreCase(city));
        if (ref != null && ref.startsWith("city:")) ps = ps.filter(p -> str(p, "city").equalsIgnoreCase(ref.substring(5)));
        if (ref != null && ref.startsWith("place:")) ps = ps.filter(p -> str(p, "id").equals(ref.substring(6)));
        if (ref != null && ref.startsWith("route:")) ps = ps.filter(p -> (street(p) + "|" + str(p, "city")).equalsIgnoreCase(ref.substring(6)));
        if (cat != null && !cat.isBlank() && !cat.equals(str(data, "allDealsCategoryId"))) ps = ps.filter(p -> cat.equals(str(p, "categoryId")));
        for (String word : new String[]{kw, sub}) if (word != null && !word.isBlank()) {
            String w = word.toLowerCase(Locale.ROOT);
            ps = ps.filter(p -> (str(p, "name") + " " + str(p, "address1") + " " + str(p, "city") + " " + str(p, "information")).toLowerCase(Locale.ROOT).contains(w));
        }
        return placesResponse(ps.collect(Collectors.toList()), r);
    }
    Resp placesNearBy(Req r) {
        Double lat = lat(r), lng = lng(r);
        if (lat == null || lng == null) return oniError("Your location is needed to find stores near you.");
        double acc = Optional.ofNullable(r.d("GPSAccuracyInFeet")).orElse(0.0);
        List<JsonObject> l = list("places").stream().filter(p -> dist(p, lat, lng) <= 5)
                .sorted(Comparator.comparingDouble(p -> dist(p, lat, lng))).map(p -> {
                    double d = dist(p, lat, lng);
                    return obj("PlaceId", str(p, "id"), "PlaceName", str(p, "name"), "Address1", str(p, "address1"), "City", str(p, "city"),
                            "State", str(p, "state"), "Country", str(p, "country"), "Latitude", num(p, "latitude"), "Longitude", num(p, "longitude"),
                            "CategoryId", Integer.parseInt(str(p, "categoryId")), "Phone", str(p, "phone"), "ImageName", image("place" + str(p, "id")),
                            "LocationRadiusFeet", (int) num(p, "radiusFeet"), "CheckinEnabled", bool(p, "checkinEnabled"),
                            "WaitSecondsToCheckin", (int) num(p, "waitSeconds"), "Distance", fmt(d),
                            "DistanceInFloat", String.valueOf(d), "StoreId", str(p, "storeId"),
                            "IsDeviceWithinStoreRadius", d * 5280 <= num(p, "radiusFeet") + Math.min(acc, 200),
                            "IsFavorite", favPlaces.getOrDefault(who(r), Set.of()).contains(str(p, "id")));
                }).collect(Collectors.toList());
        return Resp.ok(obj("Places", arr(l)));
    }
    Resp setPlaceAttributes(Req r) {
        String id = r.s("PlaceId");
        if (find("places", id) == null) return Resp.ok(obj("ErrorCode", "1", "ErrorMessage", "This place could not be found."));
        if (account(r) == null) return Resp.ok(obj("ErrorCode", "401", "ErrorMessage", "Please sign in to save favorites."));
        String f = r.s("IsFavourite", "IsFavorite");
        Set<String> s = favPlaces.computeIfAbsent(who(r), k -> ConcurrentHashMap.newKeySet());
        if (f != null) { if (Boolean.parseBoolean(f)) s.add(id); else s.remove(id); }
        return Resp.ok(obj("Message", s.contains(id) ? "Place saved to your favorites." : "Place removed from your favorites.",
                "IsPushNotificationOn", pushTokens.containsKey(who(r))));
    }

    /** Whether the device is within the store radius of the entity (a place, or the nearest place of a deal/reward). */
    Resp withinRadius(Req r) {
        Double lat = r.d("DeviceLatitude", "Latitude"), lng = r.d("DeviceLongitude", "Longitude");
        if (lat == null || lng == null) return oniError("Your location is needed to check this.");
        String type = Optional.ofNullable(r.s("EntityType")).orElse("").toLowerCase(Locale.ROOT), id = r.s("EntityID", "EntityId");
        List<JsonObject> candidates = new ArrayList<>();
        if (type.contains("place")) Optional.ofNullable(find("places", id)).ifPresent(candidates::add);
        else if (type.contains("reward")) Optional.ofNullable(find("rewards", id)).ifPresent(e -> candidates.addAll(placesOf(e, lat, lng)));
        else Optional.ofNullable(find("deals", id)).ifPresent(e -> candidates.addAll(placesOf(e, lat, lng)));
        Double pl = r.d("PlaceLatitude"), pg = r.d("PlaceLongitude");
        if (candidates.isEmpty() && pl != null && pg != null && !pl.isNaN() && !pg.isNaN())
            list("places").stream().filter(p -> miles(pl, pg, num(p, "latitude"), num(p, "longitude")) < 0.05).forEach(candidates::add);
        if (candidates.isEmpty()) return oniError("No store found for this offer.");
        double acc = Math.min(Optional.ofNullable(r.d("GPSAccuracyInFeet")).orElse(0.0), 200);
        boolean within = candidates.stream().anyMatch(p -> dist(p, lat, lng) * 5280 <= num(p, "radiusFeet") + acc);
        // A refusal carries its reason (ErrorMessage), which the check-in screen and a claim's error dialog show.
        boolean place = type.contains("place");
        if (within && (!place || bool(candidates.get(0), "checkinEnabled"))) return Resp.ok(obj("IsDeviceWithinStoreRadius", true));
        JsonObject p = candidates.get(0);   // a deal's or reward's nearest store
        if (place && !bool(p, "checkinEnabled")) return Resp.ok(obj("IsDeviceWithinStoreRadius", false, "ErrorMessage", "Check-in is not available at " + str(p, "name") + "."));
        return Resp.ok(obj("IsDeviceWithinStoreRadius", false, "ErrorMessage", String.format(Locale.ROOT, "You are %.0f feet away. Please come within %d feet of %s to %s.",
                dist(p, lat, lng) * 5280, (int) num(p, "radiusFeet"), str(p, "name"), place ? "check in" : "claim this " + (type.contains("reward") ? "reward" : "deal"))));
    }

    // ---- components: dashboard info, notifications, feedback, tokens, shares ------------------------------------
    static int[] version(String v) {
        int[] out = new int[3]; String[] parts = (v == null ? "0" : v).split("\\.");
        for (int i = 0; i < Math.min(3, parts.length); i++) try { out[i] = Integer.parseInt(parts[i].replaceAll("\\D", "")); } catch (NumberFormatException ignored) { }
        return out;
    }
    static int compareVersions(String a, String b) { return Arrays.compare(version(a), version(b)); }

    JsonArray counts(Req r) {
        Account a = account(r);
        long earned = a == null ? 0 : a.earned.stream().filter(e -> !bool(e, "redeemed")).count();
        int points = a == null ? 0 : a.points.values().stream().mapToInt(Integer::intValue).sum();
        return arr(List.of(
                obj("Count", String.valueOf(visibleDeals().size()), "Text", "Deals", "Key", "Deals", "NavigationId", "1"),
                obj("Count", String.valueOf(earned), "Text", "Rewards", "Key", "Rewards", "NavigationId", "2"),
                obj("Count", String.valueOf(list("places").size()), "Text", "Places", "Key", "Places", "NavigationId", "3"),
                obj("Count", String.valueOf(points), "Text", "Points", "Key", "Points", "NavigationId", "2")));
    }
    Resp dashboardInformation(Req r) {
        boolean quit = compareVersions(r.s("AppVersion"), str(data, "minimumAppVersion")) < 0;
        return Resp.ok(obj("ActiveProgramCount", list("programs").size(), "DashBoardCounts", counts(r),
                "QuitApp", quit, "ShowMessage", quit, "MessageToUser", quit ? "Please update the app to keep using it." : null,
                "IsMailingAddressRequired", false, "IsPushNotificationOn", pushTokens.containsKey(who(r)), "Environment", "Local"));
    }
    Resp appLaunch(Req r) {
        boolean quit = compareVersions(r.s("AppVersion"), str(data, "minimumAppVersion")) < 0;
        JsonArray info = new JsonArray();
        counts(r).forEach(c -> info.add(obj("Count", str(c.getAsJsonObject(), "Count"), "Text", str(c.getAsJsonObject(), "Text"),
                "Key", str(c.getAsJsonObject(), "Key"), "DisplayType", "Count", "ImageIconUrl", image(str(c.getAsJsonObject(), "Key").toLowerCase(Locale.ROOT)))));
        return Resp.ok(obj("GenSidebarImg", image("sidebar"), "GenWelcomeImg", image("welcome"), "GenDashboardImg", image("dashboard"),
                "CountInfo", info, "InAppNotification", arr(messagesFor(r)), "MarketVersion", str(data, "marketVersion"),
                "QuitApp", quit, "ShowMessage", quit, "MessageToUser", quit ? "Please update the app to keep using it." : null,
                "IsPushNotificationOn", pushTokens.containsKey(who(r)), "Environment", "Local"));
    }
    /** Adds a message (NotificationType and Action as NotificationViewHolder / NotificationsActivity read them). */
    JsonObject addMessage(String who, String header, String text, String type, String action, String entityId) {
        String id = String.valueOf(counter.incrementAndGet());
        JsonObject m = obj("InAppNotificationId", id, "HeaderText", header, "InfoText", text, "NotificationType", type, "Action", action,
                "EntityId", entityId, "ColorCode", "#2E7D32", "ImageIconUrl", image("message"), "Count", "1");
        messages.computeIfAbsent(who, k -> Collections.synchronizedList(new ArrayList<>())).add(m);
        return m;
    }
    /** Messages for this user: the data file's messages (guests only those marked forGuests) plus those made by events, minus deleted. */
    List<JsonObject> messagesFor(Req r) {
        String who = who(r); boolean guest = account(r) == null;
        Set<String> deleted = deletedMessages.getOrDefault(who, Set.of());
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : list("messages")) {
            if (guest && !bool(m, "forGuests")) continue;
            l.add(obj("InAppNotificationId", str(m, "id"), "HeaderText", str(m, "header"), "InfoText", str(m, "text"),
                    "NotificationType", str(m, "type"), "Action", str(m, "action"), "EntityId", str(m, "entityId"),
                    "ColorCode", str(m, "color"), "ImageIconUrl", image("message"), "Count", "1"));
        }
        List<JsonObject> own = messages.getOrDefault(who, List.of());
        synchronized (own) { l.addAll(own); }
        l.removeIf(m -> deleted.contains(str(m, "InAppNotificationId")));
        Collections.reverse(l);   // newest first
        return l;
    }
    Resp notifications(Req r) { return Resp.ok(obj("InAppNotification", arr(messagesFor(r)))); }
    Resp deleteNotification(Req r) {
        String id = r.s("InAppNotificationId");
        if (messagesFor(r).stream().noneMatch(m -> str(m, "InAppNotificationId").equals(id)))
            return Resp.ok(obj("Success", "false", "ErrorCode", "1", "ErrorMessage", "This message was already deleted."));
        deletedMessages.computeIfAbsent(who(r), k -> ConcurrentHashMap.newKeySet()).add(id);
        return Resp.ok(obj("Success", "true", "Message", "Message deleted."));
    }
    Resp consumerFeedback(Req r) {
        JsonElement answers = r.json.get("FeedbackQuestionAnswers");
        if (answers == null || !answers.isJsonArray() || answers.getAsJsonArray().size() == 0)
            return Resp.ok(obj("Success", false, "ErrorCode", "1", "ErrorMessage", "Please answer at least one question."));
        JsonObject f = r.json.deepCopy(); f.addProperty("ReceivedAt", now()); feedback.add(f);
        return Resp.ok(obj("Success", true, "Message", "Thank you for your feedback! (#" + feedback.size() + ")"));
    }
    Resp notificationToken(Req r) {
        String t = r.s("DeviceToken");
        if (t == null || t.isBlank()) return Resp.ok(obj("Success", false, "Message", "No device token."));
        pushTokens.put(who(r), t);
        return Resp.ok(obj("Success", true, "Message", "Token saved."));
    }
    Resp smoAcknowledgement(Req r) {
        JsonObject s = r.json.deepCopy(); s.addProperty("who", who(r)); shares.add(s);
        return Resp.ok(obj("Message", "Thanks for sharing " + Optional.ofNullable(r.s("ShareFeatureType")).orElse("") + " on " + Optional.ofNullable(r.s("SocialMediaType")).orElse("social media") + "."));
    }
    /** A geofence entry: tells the user about the deals at that place (once per debounce period). */
    Resp placeEntered(Req r) {
        JsonObject p = find("places", r.s("PlaceId"));
        if (p == null) return Resp.ok(obj("DebounceSeconds", 0, "ErrorCode", "1", "ErrorMessage", "Unknown place."));
        List<JsonObject> ds = visibleDeals().stream().filter(d -> strs(d, "placeIds").contains(str(p, "id"))).collect(Collectors.toList());
        if (!ds.isEmpty()) addMessage(who(r), "You're near " + str(p, "name"), ds.size() + " deal(s) here, like " + str(ds.get(0), "name") + ".",
                "LocationBased", "PlaceDetails", str(p, "id"));
        return Resp.ok(obj("DebounceSeconds", 3600));
    }

    // ---- rewards -----------------------------------------------------------------------------------------------
    int points(Account a, String program) { return a == null ? 0 : a.points.getOrDefault(program, 0); }
    int lifetime(Account a, String program) { return a == null ? 0 : a.lifetime.getOrDefault(program, 0); }

    /**
     * Adds points to the spendable balance and to the lifetime total; each time the lifetime total passes a multiple of a
     * loyalty reward's threshold, that reward is earned (and a message tells the user). Returns the rewards earned now.
     */
    List<JsonObject> addPoints(Account a, String pid, int gained) {
        int before = a.lifetime.getOrDefault(pid, 0), after = before + gained;
        a.points.merge(pid, gained, Integer::sum);
        a.lifetime.put(pid, after);
        List<JsonObject> newly = new ArrayList<>();
        for (JsonObject rw : list("rewards")) {
            int need = (int) num(rw, "pointsRequired");
            if (!bool(rw, "loyalty") || !pid.equals(str(rw, "programId")) || need <= 0) continue;
            for (int k = before / need; k < after / need; k++) newly.add(earn(a, rw));
        }
        return newly;
    }
    /** The account earns one of the loyalty reward (ready to claim for 30 days); a message tells the user. */
    JsonObject earn(Account a, JsonObject rw) {
        JsonObject e = obj("rewardId", str(rw, "id"), "earnedId", String.valueOf(counter.incrementAndGet()), "date", LocalDate.now().toString(),
                "expires", LocalDate.now().plusDays(30).toString(), "redeemed", false);
        a.earned.add(e);
        addMessage("login:" + a.loginId, "You earned a reward!", str(rw, "title") + " is ready to claim.", "NewReward", "RewardDetails", str(rw, "id"));
        return e;
    }

    JsonObject rewardJson(JsonObject rw, Req r, JsonObject earned) {
        Account a = account(r);
        Double lat = lat(r), lng = lng(r);
        List<JsonObject> ps = placesOf(rw, lat, lng);
        JsonObject nearest = ps.isEmpty() ? null : ps.get(0);
        String program = str(rw, "programId");
        int need = (int) num(rw, "pointsRequired"), have = points(a, program), progress = need > 0 ? lifetime(a, program) % need : 0;
        String status = earned != null ? (bool(earned, "redeemed") ? "Redeemed" : "Earned") : bool(rw, "catalog") ? "Available" : "InProgress";
        String message = earned != null ? "Earned " + str(earned, "date") : bool(rw, "catalog") ? have + " points to spend" : progress + " of " + need + " points";
        return obj("RewardId", str(rw, "id"), "RewardTitle", str(rw, "title"), "RewardOffer", str(rw, "offer"), "RewardValue", str(rw, "value"),
                "RetailValue", str(rw, "value"), "DealValue", str(rw, "value"), "FinePrint", str(rw, "finePrint"), "MoreInfo", str(rw, "moreInfo"),
                "RewardImageURL", image("reward" + str(rw, "id")), "RewardTagImageURL", image("program"), "RewardType", str(rw, "typeName"),
                "RewardTypeMessage", str(rw, "typeName"), "RewardStatus", status, "RewardStausMessage", message,
                "RewardEarnedId", earned == null ? null : str(earned, "earnedId"), "InfoId", infoId(rw, earned), "LoyaltyConsumerId", a == null ? null : String.valueOf(a.loginId),
                "IsClaimable", earned != null && !bool(earned, "redeemed"), "IsLoyaltyReward", bool(rw, "loyalty"), "PointsRequired", need,
                "EarningCount", bool(rw, "catalog") ? have : progress, "ClaimTime", str(rw, "claimMinutes"), "Distance", fmt(nearest == null ? null : dist(nearest, lat, lng)),
                "Latitude", nearest == null ? null : str(nearest, "latitude"), "Longitude", nearest == null ? null : str(nearest, "longitude"),
                "RewardExpiryDate", earned == null ? null : str(earned, "expires"), "RewardProgramTagLine", programName(program),
                "PushToPrint", false, "IsPrinted", false, "IsDiscountable", false, "isGroup", false, "IsFeedBackSaved", false,
                "VariableButtonText", "Claim", "InfoText", str(rw, "offer"), "HeaderText", str(rw, "title"),
                "RewardSubType", bool(rw, "catalog") ? CATALOG_TYPE : "Loyalty", "Service", bool(rw, "catalog") ? "CatalogReward" : "Reward",
                "RewardContents", new JsonArray(),
                "RewardDetailCategories", arr(List.of(obj("Name", ps.size() + " locations", "Information", "GetPlacesByRewardId", "GroupId", "99999901"))));
    }
    /** The app's reward states (RewardDetailsRow, MyRewardItemRow): 1 earned, 2 earned and claimed, 3 earning; catalogue rewards have none. */
    static String infoId(JsonObject rw, JsonObject earned) {
        return earned != null ? (bool(earned, "redeemed") ? "2" : "1") : bool(rw, "catalog") ? "0" : "3";
    }
    /** The sub-type (and, in the user's list, type name) by which the app opens a reward on the catalogue screen. */
    static final String CATALOG_TYPE = "BTE Catalog Reward";
    String programName(String id) { JsonObject p = find("programs", id); return p == null ? null : str(p, "name"); }

    Resp myRewards(Req r) {
        Account a = account(r);
        String program = Optional.ofNullable(r.s("ProgramRetailerId")).filter(s -> !s.isBlank()).orElse(null);
        List<JsonObject> items = new ArrayList<>();
        if (a != null) for (JsonObject e : a.earned) {
            JsonObject rw = find("rewards", str(e, "rewardId"));
            if (rw == null || bool(e, "redeemed") || (program != null && !program.equals(str(rw, "programId")))) continue;
            items.add(obj("EarnedRewardId", str(e, "earnedId"), "RewardId", str(rw, "id"), "RewardTitle", str(rw, "title"), "RewardOffer", str(rw, "offer"),
                    "RewardTypeId", str(rw, "typeId"), "RewardTypeName", str(rw, "typeName"), "EarnStatus", "1", "EarnStatusMessage", "Ready to claim",
                    "RewardImage", image("reward" + str(rw, "id")), "LoyaltyConsumerId", String.valueOf(a.loginId), "Service", "Reward"));
        }
        for (JsonObject rw : list("rewards")) {
            if (program != null && !program.equals(str(rw, "programId"))) continue;
            int have = points(a, str(rw, "programId")), need = (int) num(rw, "pointsRequired"), progress = need > 0 ? lifetime(a, str(rw, "programId")) % need : 0;
            items.add(obj("RewardId", str(rw, "id"), "RewardTitle", str(rw, "title"), "RewardOffer", str(rw, "offer"), "RewardTypeId", str(rw, "typeId"),
                    "RewardTypeName", bool(rw, "catalog") ? CATALOG_TYPE : str(rw, "typeName"), "EarnStatus", infoId(rw, null),
                    "EarnStatusMessage", bool(rw, "catalog") ? have + " points to spend" : progress + " of " + need + " points",
                    "RewardImage", image("reward" + str(rw, "id")), "Service", bool(rw, "catalog") ? "CatalogReward" : "Reward"));
        }
        return Resp.ok(obj("RewardItems", arr(items)));
    }
    /** Rewards grouped by type, for one program and/or one place. */
    Resp rewardList(Req r, String program, String placeId) {
        if (placeId != null && find("places", placeId) == null) return oniError("This place could not be found.");
        Account a = account(r);
        Map<String, List<JsonObject>> byType = new LinkedHashMap<>();
        Map<String, String> typeNames = new HashMap<>();
        for (JsonObject rw : list("rewards")) {
            if (program != null && !program.isBlank() && !program.equals(str(rw, "programId"))) continue;
            if (placeId != null && !strs(rw, "placeIds").contains(placeId)) continue;
            typeNames.put(str(rw, "typeId"), str(rw, "typeName"));
            List<JsonObject> l = byType.computeIfAbsent(str(rw, "typeId"), k -> new ArrayList<>());
            boolean any = false;
            if (a != null) for (JsonObject e : a.earned) if (str(e, "rewardId").equals(str(rw, "id")) && !bool(e, "redeemed")) { l.add(rewardJson(rw, r, e)); any = true; }
            if (!any) l.add(rewardJson(rw, r, null));
        }
        List<JsonObject> types = byType.entrySet().stream().map(e -> obj("RewardTypeId", e.getKey(), "TypeName", typeNames.get(e.getKey()),
                "RewardList", obj("Reward", arr(e.getValue())))).collect(Collectors.toList());
        return Resp.ok(obj("RewardType", arr(types)));
    }
    Resp rewardSummary(Req r) {
        Account a = account(r);
        List<JsonObject> l = list("programs").stream().map(p -> {
            String id = str(p, "id");
            long earned = a == null ? 0 : a.earned.stream().filter(e -> !bool(e, "redeemed") && id.equals(str(find("rewards", str(e, "rewardId")), "programId"))).count();
            return obj("RetailerId", id, "RetailerName", str(p, "name"), "TagImageURL", image(str(p, "tagImage")), "EarnedRewardCount", earned,
                    "LoyaltyRFID", a == null ? null : "OTR" + String.format("%08d", a.loginId), "Parsed", true,
                    "Info", arr(List.of(obj("Count", points(a, id), "Text", "Points", "InfoId", "points", "ImageUrl", image("points")),
                            obj("Count", (int) earned, "Text", "Rewards earned", "InfoId", "earned", "ImageUrl", image("earned")))));
        }).collect(Collectors.toList());
        return Resp.ok(obj("RewardSummary", arr(l), "IsLoyaltyProgramPresent", !l.isEmpty(), "IsLoyaltyIDAdded", a != null && !a.cards.isEmpty(),
                "DefaultTags", obj("TagImageURL1", image("program"), "TotalRewardCount", list("rewards").size())));
    }
    Resp rewardDetails(Req r) {
        JsonObject rw = find("rewards", r.s("RewardId", "InfoId"));
        if (rw == null) return oniError("This reward is no longer available.");
        Account a = account(r);
        String earnedId = r.s("RewardEarnedId");
        // the given earned reward, or else the user's oldest unclaimed one of this reward
        JsonObject earned = a == null ? null : a.earned.stream().filter(e -> earnedId != null && !earnedId.isBlank() ? earnedId.equals(str(e, "earnedId"))
                : str(rw, "id").equals(str(e, "rewardId")) && !bool(e, "redeemed")).findFirst().orElse(null);
        return Resp.ok(rewardJson(rw, r, earned));
    }
    Resp rewardLegal(Req r) {
        JsonObject rw = find("rewards", r.p(1));
        if (rw == null) { JsonObject item = find("catalog", r.p(1)); rw = item == null ? null : find("rewards", str(item, "rewardId")); }
        if (rw == null) return Resp.error(404, "No such reward.");
        return Resp.ok(obj("id", Double.parseDouble(str(rw, "id")), "finePrint", str(rw, "finePrint"), "moreInfo", str(rw, "moreInfo")));
    }
    /** A catalogue reward and its items (CatalogRewardsResponse), with what the signed-in user can afford and how far the nearest store is. */
    Resp catalogReward(Req r) {
        JsonObject rw = find("rewards", r.p(1));
        if (rw == null || !bool(rw, "catalog")) return Resp.error(404, "No such catalog reward.");
        Account a = account(r);
        int have = points(a, str(rw, "programId"));
        Double lat = parse(r.q("latitude")), lng = parse(r.q("longitude"));
        double acc = Math.min(Optional.ofNullable(parse(r.q("accuracy"))).orElse(0.0), 60);   // metres
        List<JsonObject> ps = placesOf(rw, lat, lng);
        Double closest = ps.isEmpty() || lat == null ? null : dist(ps.get(0), lat, lng);
        boolean within = closest != null && closest * 5280 <= num(ps.get(0), "radiusFeet") + acc * 3.28;
        List<JsonObject> items = list("catalog").stream().filter(i -> str(rw, "id").equals(str(i, "rewardId"))).map(i -> {
            int need = (int) num(i, "pointsRequired");
            return obj("id", str(i, "id"), "title", str(i, "title"), "description", str(i, "description"), "isAvailable", have >= need,
                    "availabilityMessage", have >= need ? "Available" : null, "unavailableMessage", have >= need ? null : "Not enough points",
                    "pointsRequired", need, "pointsRequiredMessage", need + " points", "pointsNeeded", Math.max(0, need - have),
                    "pointsNeededMessage", have >= need ? null : (need - have) + " more points needed", "fulfillmentConfigType", str(i, "fulfillment"),
                    "claimTimeMinutes", num(i, "claimMinutes"), "media", arr(List.of(obj("label", str(i, "title"), "type", "image", "url", image("item" + str(i, "id"))))));
        }).collect(Collectors.toList());
        return Resp.ok(obj("id", str(rw, "id"), "title", str(rw, "title"), "description", str(rw, "offer"), "status", a == null ? "SignInRequired" : "Active",
                "pointsAccrued", have, "pointsAccruedMessage", have + " points", "closestPlaceDistanceInMiles", closest, "withinClaimRadius", within,
                "media", arr(List.of(obj("label", str(rw, "title"), "type", "image", "url", image("reward" + str(rw, "id"))))),
                "links", arr(List.of(obj("label", "Terms", "type", "Web", "url", "https://www.rewards-hub.example/terms"))),
                "rewardItems", arr(items)));
    }
    static Double parse(String s) { try { return s == null || s.isBlank() ? null : Double.valueOf(s); } catch (NumberFormatException e) { return null; } }

    /** Zipline credentials for the signed-in user (Api2ZiplineService); the pay service accepts what it hands out. */
    Resp ziplineTokens(Req r) {
        Account a = account(r);
        if (a == null) return Resp.error(401, "Please sign in.");
        String key = Base64.getEncoder().encodeToString(("zipline-" + a.guid).getBytes(StandardCharsets.UTF_8));
        String api = Base64.getEncoder().encodeToString((a.email + ":" + key).getBytes(StandardCharsets.UTF_8));
        return Resp.ok(obj("retailerToken", str(data, "retailerId") + ":" + a.guid, "apiToken", api, "ZiplineKey", key));
    }
    /** V2Service places near a point ("lat,lng"), nearest first. */
    Resp v2Places(Req r) {
        String[] ll = Optional.ofNullable(r.q("location")).orElse("").split(",");
        Double lat = ll.length == 2 ? parse(ll[0]) : null, lng = ll.length == 2 ? parse(ll[1]) : null;
        if (lat == null || lng == null) return Resp.error(400, "location=lat,lng is required.");
        int limit = Optional.ofNullable(parse(r.q("limit"))).map(Double::intValue).orElse(10);
        double acc = Optional.ofNullable(parse(r.q("accuracy"))).orElse(0.0);
        return Resp.ok(arr(list("places").stream().filter(p -> dist(p, lat, lng) * 1609.34 <= 1609.34 * 5 + acc)
                .sorted(Comparator.comparingDouble(p -> dist(p, lat, lng))).limit(limit)
                .map(p -> obj("id", Integer.parseInt(str(p, "id")), "name", str(p, "name"))).collect(Collectors.toList())));
    }
    /** V2Service deals at a place, filtered by the requested deal categories (ALLDEALS matches all). */
    Resp v2Deals(Req r) {
        String placeId = r.q("placeId");
        JsonObject place = find("places", placeId);
        if (place == null) return Resp.error(404, "No such place.");
        List<String> wanted = Arrays.asList(Optional.ofNullable(r.q("dealCategories")).orElse("ALLDEALS").split(","));
        Set<String> fav = favDeals.getOrDefault(who(r), Set.of());
        return Resp.ok(arr(visibleDeals().stream().filter(d -> strs(d, "placeIds").contains(placeId)).filter(d -> {
            JsonObject c = find("categories", str(d, "categoryId"));
            return wanted.contains("ALLDEALS") || (c != null && strs(c, "v2Categories").stream().anyMatch(wanted::contains));
        }).map(d -> obj("id", Integer.parseInt(str(d, "id")), "title", str(d, "name"), "offer", str(d, "offer"), "images", List.of(image("deal" + str(d, "id"))),
                "isFavorite", fav.contains(str(d, "id")), "isFeatured", bool(d, "featured"), "distanceInMilesValue", 0.0,
                "media", arr(List.of(obj("label", str(d, "name"), "type", "Image", "url", image("deal" + str(d, "id"))))))).collect(Collectors.toList())));
    }

    // ---- config and dashboard widgets ------------------------------------------------------------------------------
    Resp config(Req r) {
        String retailer = r.q("retailerId");
        if (retailer != null && !retailer.equals(str(data, "retailerId"))) return Resp.error(404, "Unknown retailer " + retailer);
        JsonObject c = data.getAsJsonObject("config").deepCopy();
        String version = r.q("version");
        // features that need a newer app than the caller's are left out
        for (String k : new ArrayList<>(c.keySet())) {
            JsonElement f = c.get(k);
            if (f.isJsonObject() && f.getAsJsonObject().has("minVersion") && version != null && compareVersions(version, str(f.getAsJsonObject(), "minVersion")) < 0) c.remove(k);
        }
        if (!"Android".equalsIgnoreCase(Optional.ofNullable(r.q("platform")).orElse("Android"))) c.remove("mobilePay");
        // -Dstub.backend.payVersion=v1 (read at each request) serves mobile pay v1 instead of the data's version
        String pay = System.getProperty("stub.backend.payVersion");
        if (pay != null && !pay.isBlank() && c.has("mobilePay")) c.getAsJsonObject("mobilePay").addProperty("version", pay);
        // -Dstub.backend.altId=on (read at each request) serves the alternate ID feature, which the data leaves off
        if ("on".equalsIgnoreCase(System.getProperty("stub.backend.altId"))) c.add("altId", obj("enabled", true));
        return Resp.ok(c);
    }
    Resp widgets(Req r) {
        Account a = account(r);
        JsonArray w = new JsonArray();
        w.add(obj("tag", "Salutation", "id", "salutation", "form", "SimpleGreeting"));
        if (a == null) w.add(obj("tag", "Registration", "id", "registration"));
        w.add(obj("tag", "Banner", "id", "banner", "image", obj("url", image("banner"), "width", 1200, "height", 400)));
        for (JsonObject d : visibleDeals()) if (bool(d, "featured"))
            w.add(obj("tag", "Billboard", "id", "billboard-deal-" + str(d, "id"), "image", obj("url", image("deal" + str(d, "id")), "width", 1200, "height", 600),
                    "deepLink", obj("tag", "Deal", "id", str(d, "id"))));
        w.add(obj("tag", "FeatureBar", "id", "featurebar"));
        for (JsonObject rw : list("rewards")) {
            if (bool(rw, "catalog")) w.add(obj("tag", "Billboard", "id", "billboard-catalog-" + str(rw, "id"),
                    "image", obj("url", image("reward" + str(rw, "id")), "width", 1200, "height", 600), "deepLink", obj("tag", "CatalogReward", "id", str(rw, "id"))));
            else if (a != null) w.add(obj("tag", "RewardStatus", "id", "status-" + str(rw, "id"), "type", "Progress", "rewardId", str(rw, "id")));
        }
        // the total row opens the catalogue screen (RewardStatusTotalItem), so it stands for a catalogue reward
        JsonObject catalog = list("rewards").stream().filter(x -> bool(x, "catalog")).findFirst().orElse(null);
        if (a != null && catalog != null) w.add(obj("tag", "RewardStatus", "id", "status-total", "type", "Total", "rewardId", str(catalog, "id")));
        JsonObject place = list("places").get(0);   // the widget request carries no location: the first store in the data
        w.add(obj("tag", "Billboard", "id", "billboard-place-" + str(place, "id"), "image", obj("url", image("place" + str(place, "id")), "width", 1200, "height", 600),
                "deepLink", obj("tag", "Place", "id", str(place, "id"))));
        if (bool(data.getAsJsonObject("config").getAsJsonObject("mobilePay"), "enabled"))
            w.add(obj("tag", "Billboard", "id", "billboard-pay", "image", obj("url", image("mobilepay"), "width", 1200, "height", 600), "deepLink", obj("tag", "MobilePay")));
        w.add(obj("tag", "Carousel", "id", "carousel-featured", "content", "FeaturedDeals"));
        return Resp.ok(w);
    }

    // ---- consumers -------------------------------------------------------------------------------------------------
    static String[] basic(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        String s = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int i = s.indexOf(':');
        return i < 0 ? null : new String[]{s.substring(0, i), s.substring(i + 1)};
    }
    JsonObject consumerJson(Account a) {
        JsonObject o = a.profile.deepCopy();
        o.addProperty("loginId", a.loginId); o.addProperty("guid", a.guid); o.addProperty("email", a.email);
        o.addProperty("utcCreateDate", a.created);
        o.add("restrictionSettings", a.restrictionSettings.deepCopy()); o.add("alertSettings", a.notificationSettings.deepCopy());
        return o;
    }
    static final Set<String> PROFILE_FIELDS = Set.of("addressLine1", "addressLine2", "birthDate", "internationalCellNumber", "altId", "country",
            "firstName", "lastName", "phone", "postalCode", "sex", "city", "state");
    void applyProfile(Account a, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet())
            if (PROFILE_FIELDS.contains(e.getKey()) && !e.getValue().isJsonNull()) a.profile.add(e.getKey(), e.getValue());
        if (body.has("restrictionSettings") && body.get("restrictionSettings").isJsonArray()) a.restrictionSettings = mergeSettings(a.restrictionSettings, body.getAsJsonArray("restrictionSettings"), "name");
        if (body.has("alertSettings") && body.get("alertSettings").isJsonArray()) a.notificationSettings = mergeSettings(a.notificationSettings, body.getAsJsonArray("alertSettings"), "title");
    }
    static JsonArray mergeSettings(JsonArray current, JsonArray update, String key) {
        JsonArray out = current.deepCopy();
        for (JsonElement u : update) {
            if (!u.isJsonObject() || str(u.getAsJsonObject(), key) == null) continue;
            boolean found = false;
            for (JsonElement c : out) if (Objects.equals(str(c.getAsJsonObject(), key), str(u.getAsJsonObject(), key))) {
                u.getAsJsonObject().entrySet().forEach(e -> { if (!e.getValue().isJsonNull()) c.getAsJsonObject().add(e.getKey(), e.getValue()); });
                found = true;
            }
            if (!found) out.add(u.deepCopy());
        }
        return out;
    }
    static boolean validEmail(String e) { return e != null && e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    Resp postConsumer(Req r) {
        String[] cred = basic(r.header("Authorization"));
        String email = cred != null ? cred[0] : r.s("email", "loginEmail"), password = cred != null ? cred[1] : r.s("password");
        if (!validEmail(email)) return Resp.error(400, "Please enter a valid email address.");
        if (password == null || password.length() < 6) return Resp.error(400, "The password must have at least 6 characters.");
        synchronized (accounts) {
            if (byEmail(email) != null) return Resp.error(409, "An account with this email already exists.");
            Account a = new Account();
            a.loginId = counter.incrementAndGet(); a.guid = UUID.randomUUID().toString(); a.email = email.trim(); a.password = password;
            a.created = OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss'Z'"));   // as the app parses utcCreateDate
            for (String t : new String[]{"Email", "Notifications", "Text Message"})
                a.notificationSettings.add(obj("title", t, "description", "Offers and news by " + t.toLowerCase(Locale.ROOT), "status", !t.equals("Text Message")));
            int i = 1;
            for (String n : new String[]{"Alcohol", "Tobacco", "Lottery"}) a.restrictionSettings.add(obj("name", n, "isRestricted", false, "restrictedCategoryId", i++));
            applyProfile(a, r.json);
            // Card types issued with every account (the Mobile ID) are linked from the start.
            for (JsonObject t : list("cardTypes")) if (bool(t, "issuedWithAccount"))
                a.cards.add(obj("guid", UUID.randomUUID().toString(), "cardType", str(t, "type"), "number", str(t, "prefix") + String.format("%010d", a.loginId), "isAutogenerated", true));
            accounts.put(a.loginId, a);
            addMessage("login:" + a.loginId, "Welcome, " + Optional.ofNullable(str(a.profile, "firstName")).orElse("friend") + "!",
                    "Your account is ready. Check in at a store to earn your first points.", "NewConsumer", "No_Link", null);
            return Resp.json(201, consumerJson(a));
        }
    }
    Resp getConsumer(Req r) {
        String[] cred = basic(r.header("Authorization"));
        if (cred != null) {
            Account a = byEmail(cred[0]);
            if (a == null || !a.password.equals(cred[1])) return Resp.error(401, "The email or password is incorrect.");
            return Resp.ok(consumerJson(a));
        }
        Account a = account(r);
        return a == null ? Resp.error(401, "Please sign in.") : Resp.ok(consumerJson(a));
    }
    Account owner(Req r, String guid) {
        Account a = byGuid(guid), me = account(r);
        return a == null || (me != null && me != a) ? null : a;
    }
    Resp putConsumer(Req r) {
        Account a = owner(r, r.p(1));
        if (a == null) return Resp.error(404, "No such consumer.");
        String newEmail = r.s("newEmail");
        if (newEmail != null && !newEmail.isBlank() && !newEmail.equalsIgnoreCase(a.email)) {
            if (!validEmail(newEmail)) return Resp.error(400, "Please enter a valid email address.");
            if (byEmail(newEmail) != null) return Resp.error(409, "An account with this email already exists.");
            a.email = newEmail.trim();
        }
        String pw = r.s("password");
        if (pw != null && !pw.isBlank()) {
            if (pw.length() < 6) return Resp.error(400, "The password must have at least 6 characters.");
            a.password = pw;
        }
        applyProfile(a, r.json);
        return Resp.ok(consumerJson(a));
    }
    Resp putPassword(Req r) {
        Account a = owner(r, r.p(1));
        if (a == null) return Resp.error(404, "No such consumer.");
        String old = r.s("password"), nw = r.s("newPassword"), confirm = r.s("confirmNewPassword");
        if (old == null || !old.equals(a.password)) return Resp.error(400, "The current password is incorrect.");
        if (nw == null || nw.length() < 6) return Resp.error(400, "The new password must have at least 6 characters.");
        if (confirm != null && !confirm.equals(nw)) return Resp.error(400, "The new passwords do not match.");
        a.password = nw;
        return Resp.ok(new JsonPrimitive("Your password was changed."));
    }
    Resp getSettings(Req r) {
        Account a = owner(r, r.p(1));
        if (a == null) return Resp.error(404, "No such consumer.");
        return Resp.ok(r.p(2).equals("restriction") ? a.restrictionSettings : a.notificationSettings);
    }
    Resp putSettings(Req r) {
        Account a = owner(r, r.p(1));
        if (a == null) return Resp.error(404, "No such consumer.");
        if (!r.jsonElement.isJsonArray()) return Resp.error(400, "A list of settings is expected.");
        if (r.p(2).equals("restriction")) a.restrictionSettings = mergeSettings(a.restrictionSettings, r.jsonElement.getAsJsonArray(), "name");
        else a.notificationSettings = mergeSettings(a.notificationSettings, r.jsonElement.getAsJsonArray(), "title");
        return Resp.ok(new JsonPrimitive("Settings saved."));
    }
    Resp recoverPassword(Req r) {
        Account a = byEmail(r.s("email"));
        if (a == null) return Resp.error(404, "No account uses this email address.");
        String temp = "Tmp" + Integer.toString(Math.abs((a.guid + counter.incrementAndGet()).hashCode()) % 1000000, 10);
        a.password = temp;
        System.out.println("stub-backend: password reset mail to " + a.email + ": temporary password " + temp);
        return Resp.ok(obj("message", "We sent a temporary password to " + a.email + "."));
    }

    // ---- check-in and claims ------------------------------------------------------------------------------------------
    Resp checkIn(Req r) {
        Account a = account(r);
        if (a == null) return Resp.error(401, "Please sign in to check in.");
        JsonObject p = find("places", r.s("placeId"));
        if (p == null) return Resp.ok(obj("errorCode", "1", "errorMessage", "This store could not be found."));
        Double lat = r.d("latitude"), lng = r.d("longitude");
        double acc = Math.min(Optional.ofNullable(r.d("gpsAccuracyInFeet")).orElse(0.0), 200);
        if (!bool(p, "checkinEnabled")) return Resp.ok(obj("errorCode", "2", "errorMessage", "Check-in is not available at this store."));
        if (lat == null || lng == null) return Resp.ok(obj("errorCode", "3", "errorMessage", "Your location is needed to check in."));
        double feet = dist(p, lat, lng) * 5280;
        if (feet > num(p, "radiusFeet") + acc)
            return Resp.ok(obj("errorCode", "4", "errorMessage", String.format(Locale.ROOT, "You are %.0f feet away. Please come within %d feet of %s to check in.", feet, (int) num(p, "radiusFeet"), str(p, "name"))));
        long nowS = System.currentTimeMillis() / 1000, wait = (long) num(p, "waitSeconds");
        Long last = a.lastCheckIn.get(str(p, "id"));
        if (last != null && nowS - last < wait)
            return Resp.ok(obj("errorCode", "5", "errorMessage", "You already checked in here. Try again later.", "secondsToNextCheckIn", (int) (wait - (nowS - last)),
                    "placeId", str(p, "id"), "placeName", str(p, "name")));
        a.lastCheckIn.put(str(p, "id"), nowS);
        JsonObject program = list("programs").get(0);
        String pid = str(program, "id");
        int gained = (int) num(program, "pointsPerCheckIn");
        List<JsonObject> newly = addPoints(a, pid, gained);
        int total = points(a, pid);
        JsonObject first = newly.isEmpty() ? null : newly.get(0);
        return Resp.ok(obj("checkInMessage", "You checked in at " + str(p, "name") + " and earned " + gained + " points. You have " + total + " points.",
                "messageHeader", "Checked in!", "rewardPoints", gained, "secondsToNextCheckIn", (int) wait, "placeId", str(p, "id"), "placeName", str(p, "name"),
                "programRetailerName", str(program, "name"), "leftButtonText", "OK", "rightButtonText", newly.isEmpty() ? "My Rewards" : "View Reward",
                "redirectionScreen", newly.isEmpty() ? 1 : 2, "infoId", first == null ? null : str(first, "rewardId"),
                "errorCode", "False",   // the check-in API's success marker, as CheckInUtils.postCheckIn reads it
                "rewardInfo", obj("programRetailerId", pid, "programRetailerName", str(program, "name"),
                        "rewardId", first == null ? null : str(first, "rewardId"), "earnedRewardId", first == null ? null : str(first, "earnedId")),
                "earnedRewards", arr(newly.stream().map(e -> obj("rewardId", str(e, "rewardId"), "rewardEarnedId", str(e, "earnedId"), "rewardExpiryDate", str(e, "expires"),
                        "rewardName", str(find("rewards", str(e, "rewardId")), "title"), "retailerId", pid)).collect(Collectors.toList()))));
    }

    /** An EAN-13 number derived from the claim: prefix 2 (in-store use), entity id, claim counter, check digit. */
    static String ean13(String entityId, int claimNo) {
        String digits = entityId.replaceAll("\\D", "");
        String base = "2" + String.format("%05d", Long.parseLong(digits.isEmpty() ? "0" : digits) % 100000) + String.format("%06d", claimNo % 1000000);
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (base.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return base + (10 - sum % 10) % 10;
    }
    Resp claim(Req r, String kind, String id, String itemId) {
        Account a = account(r);
        if (a == null) return Resp.error(401, "Please sign in to claim.");
        JsonObject entity = kind.equals("deal") ? find("deals", id) : find("rewards", id);
        JsonObject item = itemId == null ? null : find("catalog", itemId);
        if (entity == null || (kind.equals("catalog") && (item == null || !id.equals(str(item, "rewardId"))))) return Resp.error(404, "Nothing to claim here.");
        if (kind.equals("deal") && entity.has("children")) return Resp.error(400, "Play the game to reveal your deal first.");
        if (kind.equals("deal") && "Sweeps".equals(str(entity, "dealType"))) return Resp.error(400, "Enter the sweepstakes on its page.");
        // a catalogue item fulfilled as a loyalty reward: the member gets that reward in My Rewards (CatalogRewardPageFragment)
        boolean toLoyalty = item != null && "LoyaltyReward".equals(str(item, "fulfillment"));
        JsonObject loyalty = toLoyalty ? find("rewards", str(item, "loyaltyRewardId")) : null;
        if (toLoyalty && loyalty == null) return Resp.error(404, "Nothing to claim here.");
        boolean print = kind.equals("deal") && bool(entity, "pushToPrint");
        String key = "login:" + a.loginId + "|" + kind + "|" + id + "|" + itemId + "|" + r.s("rewardEarnedId");
        JsonObject existing = claims.get(key);
        long nowMs = System.currentTimeMillis();
        if (existing != null && nowMs < existing.get("expiresAt").getAsLong()) return Resp.ok(existing.getAsJsonObject("claim"));
        // a push-to-print coupon prints once per member
        if (print && printedDeals.getOrDefault("login:" + a.loginId, Set.of()).contains(id)) return Resp.error(409, str(entity, "printMessage"));
        double minutes;
        String title, description;
        if (kind.equals("deal")) {
            minutes = num(entity, "claimMinutes"); title = str(entity, "name"); description = str(entity, "offer");
        } else if (kind.equals("reward")) {
            String earnedId = r.s("rewardEarnedId");
            JsonObject earned = a.earned.stream().filter(e -> str(e, "rewardId").equals(id) && !bool(e, "redeemed") && (earnedId == null || earnedId.equals(str(e, "earnedId"))))
                    .findFirst().orElse(null);
            if (earned == null) return Resp.error(400, "You have not earned this reward yet.");
            earned.addProperty("redeemed", true);
            minutes = num(entity, "claimMinutes"); title = str(entity, "title"); description = str(entity, "offer");
        } else {
            String pid = str(entity, "programId");
            int need = (int) num(item, "pointsRequired"), have = points(a, pid);
            if (have < need) return Resp.error(400, "You need " + (need - have) + " more points for " + str(item, "title") + ".");
            a.points.put(pid, have - need);
            minutes = num(item, "claimMinutes"); title = str(item, "title"); description = str(item, "description");
            addMessage("login:" + a.loginId, "Catalog reward claimed", title + " for " + need + " points. You have " + (have - need) + " points left.", "CustomNotification", "RewardDetails", id)
                    .addProperty("Service", "api2");
            if (loyalty != null) { earn(a, loyalty); description = str(loyalty, "title") + " is ready to claim in My Rewards."; }
        }
        if (print) printedDeals.computeIfAbsent("login:" + a.loginId, k -> ConcurrentHashMap.newKeySet()).add(id);
        // an item sent by mail (external fulfilment): the app tells the user so in a dialog (CatalogRewardPageFragment)
        boolean mailed = item != null && "ExtFulfillment".equals(str(item, "fulfillment"));
        int no = counter.incrementAndGet();
        String code = ean13(itemId != null ? itemId : id, no);
        Double lat = r.d("latitude"), lng = r.d("longitude");
        List<JsonObject> ps = placesOf(entity, lat, lng);
        JsonObject place = ps.isEmpty() ? null : ps.get(0);
        // a loyalty reward has no code of its own here: it is claimed from My Rewards
        JsonArray barcodes = loyalty != null ? new JsonArray() : arr(List.of(obj("id", (double) no, "type", "EAN-13", "value", code, "humanReadableValue", code, "display", true,
                        "description", "Scan at the register", "availabilityMessage", "Valid for " + (int) minutes + " minutes")));
        String instructions = loyalty != null ? null : (print ? "The coupon is printing at the register" + (place == null ? "" : " of " + str(place, "name")) + ". " : "")
                + "Scan the barcode or key in " + code + ".";
        JsonObject c = obj("name", title, "title", title, "description", description, "image", obj("label", title, "type", "Image", "url", image(itemId != null ? "item" + itemId : kind + id)),
                "barcodeItems", barcodes, "serverTime", now(), "claimTimeMinutes", minutes, "cashierInstructions", instructions,
                "confirmProfile", false, "showCustomDialog", mailed, "confirmationDialog", mailed ? mailNotice(a, title) : null, "details", obj("finePrint", str(entity, "finePrint"), "moreInfo", str(entity, "moreInfo")),
                "placeId", place == null ? null : str(place, "id"), "placeName", place == null ? null : str(place, "name"));
        claims.put(key, obj("claim", c, "expiresAt", nowMs + (long) (minutes * 60000)));
        return Resp.ok(c);
    }

    /** The notice for a mailed catalogue item: where it goes, from the account's profile. */
    static JsonObject mailNotice(Account a, String title) {
        String to = Stream.of("addressLine1", "addressLine2", "city", "state", "postalCode").map(k -> str(a.profile, k))
                .filter(v -> v != null && !v.isBlank()).collect(Collectors.joining(", "));
        return obj("title", "Your " + title + " is on its way", "message", to.isEmpty() ? "We will mail it to the address in your profile." : "We will mail it to " + to + ".");
    }

    // ---- cards (CardsService: one slot per card type in the data; the user's linked card fills it) -------------------------
    JsonObject cardJson(JsonObject type, JsonObject card) {
        String t = str(type, "type");
        JsonObject o = obj("cardType", t, "description", str(type, "description"), "mediaUrl", image(t),
                "canBeAutogenerated", bool(type, "canBeAutogenerated"), "internationalPhoneNumber", str(type, "supportPhone"));
        if (card == null) { o.add("status", obj("type", "none", "text", "Not linked")); return o; }
        String n = str(card, "number");
        o.addProperty("guid", str(card, "guid")); o.addProperty("number", "•••• " + n.substring(n.length() - 4)); o.addProperty("rawNumber", n);
        o.addProperty("isAutogenerated", bool(card, "isAutogenerated"));
        o.add("status", obj("type", "active", "text", "Active"));
        o.add("barcode", obj("description", str(type, "description"), "type", "CODE-128", "value", n, "humanReadableValue", n));
        return o;
    }
    JsonObject cardType(String t) {
        return list("cardTypes").stream().filter(c -> str(c, "type").equalsIgnoreCase(t == null ? "" : t)).findFirst().orElse(null);
    }
    Resp getCards(Req r) {
        Account a = account(r);
        if (a == null) return Resp.error(401, "Please sign in.");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : list("cardTypes"))
            out.add(cardJson(t, a.cards.stream().filter(c -> str(t, "type").equals(str(c, "cardType"))).findFirst().orElse(null)));
        return Resp.ok(arr(out));
    }
    Resp postCard(Req r) {
        Account a = account(r);
        if (a == null) return Resp.error(401, "Please sign in.");
        JsonObject type = cardType(r.s("cardType"));
        if (type == null) return Resp.error(400, "Unknown card type.");
        if (a.cards.stream().anyMatch(c -> str(type, "type").equals(str(c, "cardType")))) return Resp.error(409, "A card of this type is already linked.");
        String number = Optional.ofNullable(r.s("cardNumber")).orElse("").replaceAll("[\\s-]", "");
        boolean auto = number.isEmpty();
        if (auto && !bool(type, "canBeAutogenerated")) return Resp.error(400, "Please enter your card number.");
        if (auto) number = str(type, "prefix") + String.format("%010d", (long) a.loginId * 1000 + counter.incrementAndGet() % 1000);
        if (!number.matches("\\d{8,19}")) return Resp.error(400, "A card number has 8 to 19 digits.");
        final String n = number;
        if (accounts.values().stream().anyMatch(x -> x.cards.stream().anyMatch(c -> n.equals(str(c, "number")))))
            return Resp.error(409, "This card is already linked to another account.");
        JsonObject card = obj("guid", UUID.randomUUID().toString(), "cardType", str(type, "type"), "number", number, "isAutogenerated", auto);
        a.cards.add(card);
        return Resp.ok(cardJson(type, card));
    }
    Resp putCard(Req r) {
        Account a = account(r);
        if (a == null) return Resp.error(401, "Please sign in.");
        JsonObject card = a.cards.stream().filter(c -> r.p(1).equals(str(c, "guid"))).findFirst().orElse(null);
        if (card == null) return Resp.error(404, "No such card.");
        String number = Optional.ofNullable(r.s("cardNumber")).orElse("").replaceAll("[\\s-]", "");
        if (!number.matches("\\d{8,19}")) return Resp.error(400, "A card number has 8 to 19 digits.");
        if (accounts.values().stream().anyMatch(x -> x.cards.stream().anyMatch(c -> c != card && number.equals(str(c, "number")))))
            return Resp.error(409, "This card is already linked to another account.");
        card.addProperty("number", number); card.addProperty("isAutogenerated", false);
        return Resp.ok(cardJson(cardType(str(card, "cardType")), card));
    }
    Resp deleteCard(Req r) {
        Account a = account(r);
        if (a == null) return Resp.error(401, "Please sign in.");
        return a.cards.removeIf(c -> r.p(1).equals(str(c, "guid"))) ? Resp.ok(new JsonPrimitive("Card removed.")) : Resp.error(404, "No such card.");
    }
    /** Postal-code lookup (AddressService), answered from the addresses of the places in the data. */
    Resp address(Req r) {
        String code = Optional.ofNullable(r.q("postalCode")).orElse("").trim(), country = Optional.ofNullable(r.q("country")).orElse(r.q("region"));
        List<JsonObject> results = list("places").stream().filter(p -> str(p, "postalCode").equals(code))
                .filter(p -> country == null || country.isBlank() || str(p, "country").equalsIgnoreCase(country))
                .map(p -> str(p, "city") + "|" + str(p, "state") + "|" + str(p, "country")).distinct().map(k -> {
                    String[] c = k.split("\\|");
                    JsonObject p = list("places").stream().filter(x -> str(x, "postalCode").equals(code) && str(x, "city").equals(c[0])).findFirst().get();
                    return obj("address_components", arr(List.of(
                                    obj("long_name", code, "short_name", code, "types", List.of("postal_code")),
                                    obj("long_name", c[0], "short_name", c[0], "types", List.of("locality", "political")),
                                    obj("long_name", c[1], "short_name", c[1], "types", List.of("administrative_area_level_1", "political")),
                                    obj("long_name", c[2], "short_name", c[2], "types", List.of("country", "political")))),
                            "formatted_address", c[0] + ", " + c[1] + " " + code + ", " + c[2], "place_id", "postal:" + code,
                            "geometry", obj("location", obj("lat", num(p, "latitude"), "lng", num(p, "longitude")), "location_type", "APPROXIMATE"),
                            "types", List.of("postal_code"));
                }).collect(Collectors.toList());
        return Resp.ok(obj("results", arr(results), "status", results.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }

    // ---- pay (zipline) -------------------------------------------------------------------------------------------------
    static JsonObject ok() { return obj("ID", 0, "Message", ""); }
    static Resp payError(int id, String message, Object... more) {
        JsonObject o = obj(more); o.add("Error", obj("ID", id, "Message", message)); return Resp.ok(o);
    }
    JsonObject session(Req r) {
        String sid = r.s("SessionID"), token = r.s("Token");
        JsonObject s = sid == null ? null : paySessions.get(sid);
        if (s == null && token != null) s = paySessions.values().stream().filter(x -> token.equals(str(x, "token"))).findFirst().orElse(null);
        return s != null && (token == null || token.equals(str(s, "token"))) ? s : null;
    }
    Resp payAuthToken(Req r) {
        Account a = byEmail(r.s("Email"));
        String pin = r.s("PIN");
        // 101: wrong credentials, which the v2 screens show on the login screen again for another try
        if (a == null) return payError(101, "No account uses this email address.");
        if (pin == null || !pin.matches("\\d{4}")) return payError(101, "The PIN has 4 digits.");
        if (a.pin == null) a.pin = pin;            // the first PIN used sets it
        else if (!a.pin.equals(pin)) return payError(101, "The PIN is incorrect.");
        String merchant = r.s("MerchantID");   // the v1 screens send the merchant id, the v2 screens the chosen store's id
        if (!str(data, "merchantId").equals(merchant) && list("stores").stream().noneMatch(s -> str(s, "storeId").equals(merchant)))
            return payError(13, "Unknown merchant.");
        String sid = UUID.randomUUID().toString(), token = UUID.randomUUID().toString().replace("-", "");
        paySessions.put(sid, obj("email", a.email, "token", token, "sessionId", sid));
        JsonObject o = obj("Error", ok(), "MerchantID", r.s("MerchantID"), "SessionID", sid, "Token", token);
        if (Boolean.parseBoolean(r.s("ReturnPseudoCardNumber")))
            o.add("PseudoCardNumber", obj("BarCodeFormat", 1, "CardNumber", "6" + String.format("%015d", (long) a.loginId * 100000 + counter.incrementAndGet() % 100000)));
        return Resp.ok(o);
    }
    JsonObject storeJson(JsonObject s, double lat, double lng) {
        JsonObject p = find("places", str(s, "placeId"));
        List<JsonElement> types = new ArrayList<>();
        strs(s, "types").forEach(t -> types.add(new JsonPrimitive(t)));
        return obj("StoreID", str(s, "storeId"), "StoreCode", str(s, "storeCode"), "StoreName", str(s, "name"), "StoreDescription", str(s, "name"),
                "MerchantID", str(data, "merchantId"), "MerchantName", str(data, "retailerName"), "PosType", (int) num(s, "posType"),
                "Street", str(p, "address1"), "City", str(p, "city"), "State", str(p, "state"), "Zip", str(p, "postalCode"),
                "Latitude", num(p, "latitude"), "Longitude", num(p, "longitude"), "DistanceMiles", Math.round(dist(p, lat, lng) * 100) / 100.0,
                "NumberOfPumps", (int) num(s, "pumps"), "supportedTransactionTypes", arr(types));
    }
    Resp findStores(Req r) {
        Double lat = r.d("SourceLatitude"), lng = r.d("SourceLongitude"), range = r.d("RangeMiles");
        if (lat == null || lng == null) return payError(20, "A location is needed to find stores.");
        double max = range == null ? 5 : range;
        List<JsonObject> l = list("stores").stream().filter(s -> str(data, "merchantId").equals(r.s("MerchantID")))
                .filter(s -> dist(find("places", str(s, "placeId")), lat, lng) <= max)
                .sorted(Comparator.comparingDouble(s -> dist(find("places", str(s, "placeId")), lat, lng)))
                .map(s -> storeJson(s, lat, lng)).collect(Collectors.toList());
        return Resp.ok(obj("Error", ok(), "Stores", arr(l)));
    }
    Resp activatePump(Req r) {
        JsonObject s = session(r);
        if (s == null) return payError(30, "Your pay session has expired. Please sign in again.");
        JsonObject store = r.json.getAsJsonObject("Store");
        if (store == null) return payError(31, "No store chosen.");
        String storeId = str(store, "StoreID");
        JsonObject st = list("stores").stream().filter(x -> str(x, "storeId").equals(storeId)).findFirst().orElse(null);
        if (st == null) return payError(32, "Unknown store.");
        int pump = (int) num(store, "PumpID");
        if (pump < 1 || pump > num(st, "pumps")) return payError(33, "Pump " + pump + " does not exist at this store.");
        synchronized (transactions) {
            if (transactions.stream().anyMatch(t -> storeId.equals(str(t, "storeId")) && pump == (int) num(t, "pump") && "Active".equals(str(t, "state"))))
                return payError(233, "Pump " + pump + " is in use. Please choose another pump.");   // 233: shown as a plain message by MobilePayActivity
            transactions.add(obj("id", "T" + counter.incrementAndGet(), "sessionId", str(s, "sessionId"), "email", str(s, "email"), "storeId", storeId,
                    "storeCode", str(st, "storeCode"), "storeName", str(st, "name"), "pump", pump, "price", num(st, "fuelPrice"),
                    "posType", (int) num(st, "posType"), "state", "Active", "activatedAt", System.currentTimeMillis()));
        }
        return Resp.ok(obj("Error", ok()));
    }
    Resp cancelTransaction(Req r) {
        JsonObject s = session(r);
        if (s == null) return payError(30, "Your pay session has expired. Please sign in again.");
        JsonObject store = r.json.getAsJsonObject("Store");
        int pump = store == null ? -1 : (int) num(store, "PumpID");
        synchronized (transactions) {
            for (JsonObject t : transactions)
                if (str(s, "sessionId").equals(str(t, "sessionId")) && "Active".equals(str(t, "state")) && (pump < 0 || pump == (int) num(t, "pump"))) {
                    t.addProperty("state", "Cancelled");
                    return Resp.ok(obj("Error", ok(), "DisplayMessage", "Pump " + (int) num(t, "pump") + " was released."));
                }
        }
        return payError(35, "There is no active transaction to cancel.", "DisplayMessage", "Nothing to cancel.");
    }
    /** An active pump finishes fuelling data.fuellingSeconds after activation; the gallons follow from the transaction number. */
    void settle(JsonObject t) {
        if (!"Active".equals(str(t, "state")) || System.currentTimeMillis() - t.get("activatedAt").getAsLong() < num(data, "fuellingSeconds") * 1000) return;
        int n = Integer.parseInt(str(t, "id").substring(1));
        double gallons = 5 + (n % 11), amount = Math.round(gallons * num(t, "price") * 100) / 100.0;
        t.addProperty("state", "Completed"); t.addProperty("gallons", gallons); t.addProperty("amount", amount);
        t.addProperty("date", zipDate());
    }
    /** Now, in the pay service's date form, as the receipts parse it (parseZiplineDateTimeFormat). */
    static String zipDate() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")); }
    JsonObject resultJson(JsonObject t) {
        settle(t);
        int status = switch (str(t, "state")) { case "Completed" -> 2; case "Cancelled" -> 3; default -> 1; };
        JsonObject fuel = obj("TransactionID", str(t, "id"), "Amount", t.has("amount") ? num(t, "amount") : 0.0, "CurrencyType", "USD",
                "MerchantID", str(data, "merchantId"), "NpcApprovalCode", "A" + str(t, "id").substring(1), "PosType", (int) num(t, "posType"),
                "StoreCode", str(t, "storeCode"), "StoreDescription", str(t, "storeName"), "StoreID", Integer.parseInt(str(t, "storeId")),
                "TransactionDate", t.has("date") ? str(t, "date") : zipDate(), "PumpID", str(t, "pump"), "UnitsOfMeasure", "Gallons",
                "SalesItems", arr(t.has("gallons") ? List.of(obj("Description", "Regular unleaded", "Quantity", num(t, "gallons"), "Price", num(t, "price"), "Amount", num(t, "amount"))) : List.of()));
        return obj("FuelTransactionResult", fuel, "TransactionStatus", status);
    }
    Resp transactionResults(Req r) {
        JsonArray qs = r.json.getAsJsonArray("Querys");
        if (qs == null) return Resp.ok(obj("Error", obj("ID", 40, "Message", "No query."), "TransactionResults", new JsonArray()));
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement q : qs) {
            String sid = str(q.getAsJsonObject(), "SessionID"), token = str(q.getAsJsonObject(), "Token");
            JsonObject s = sid == null ? null : paySessions.get(sid);
            if (s == null || !Objects.equals(token, str(s, "token"))) continue;
            synchronized (transactions) { for (JsonObject t : transactions) if (sid.equals(str(t, "sessionId"))) out.add(resultJson(t)); }
        }
        return Resp.ok(obj("Error", ok(), "TransactionResults", arr(out)));
    }
    Resp transactionReport(Req r) {
        JsonObject s = session(r);
        if (s == null) return Resp.ok(obj("Error", obj("ID", 30, "Message", "Your pay session has expired. Please sign in again.")));
        int max = Optional.ofNullable(r.d("MaxRows")).map(Double::intValue).orElse(20);
        List<JsonObject> out = new ArrayList<>();
        synchronized (transactions) { for (JsonObject t : transactions) if (str(s, "email").equals(str(t, "email"))) out.add(resultJson(t)); }
        Collections.reverse(out);
        return Resp.ok(obj("Error", ok(), "TransactionResults", arr(out.subList(0, Math.min(max, out.size())))));
    }
    Resp transactionReceipts(Req r) {
        JsonObject s = session(r);
        if (s == null) return Resp.ok(obj("Error", obj("ID", 30, "Message", "Your pay session has expired. Please sign in again.")));
        List<JsonObject> out = new ArrayList<>();
        synchronized (transactions) {
            for (JsonObject t : transactions) {
                if (!str(s, "email").equals(str(t, "email"))) continue;
                settle(t);
                if (!"Completed".equals(str(t, "state"))) continue;
                String receipt = String.join("\n", str(data, "retailerName"), str(t, "storeName"), "Transaction " + str(t, "id") + "  " + str(t, "date"),
                        "Pump " + (int) num(t, "pump") + "  Regular unleaded", String.format(Locale.ROOT, "%.3f gal @ $%.2f", num(t, "gallons"), num(t, "price")),
                        String.format(Locale.ROOT, "TOTAL  $%.2f", num(t, "amount")), "Paid with the app. Thank you!");
                out.add(obj("Receipt", receipt, "SessionID", str(t, "sessionId")));
            }
        }
        return Resp.ok(obj("Error", ok(), "TransactionReceipts", arr(out)));
    }

    // ---- codes, geo, autocomplete, web ------------------------------------------------------------------------------------
    Resp redeemCode(Req r) {
        if (r.header("accessKey") == null) return Resp.error(401, "Missing access key.");
        if (!r.p(1).equals(str(data, "retailerId"))) return Resp.error(404, "Unknown retailer.");
        Account a = byGuid(r.p(2));
        if (a == null) return Resp.error(401, "Please sign in.");
        String code = Optional.ofNullable(r.q("codeValue")).orElse("").trim();
        JsonObject c = list("codes").stream().filter(x -> str(x, "code").equalsIgnoreCase(code)).findFirst().orElse(null);
        Set<String> used = redeemedCodes.computeIfAbsent(a.guid, k -> ConcurrentHashMap.newKeySet());
        if (c == null || !used.add(str(c, "code"))) return Resp.error(404, "This code is not valid.");
        addPoints(a, str(c, "programId"), (int) num(c, "points"));
        int total = points(a, str(c, "programId"));
        addMessage("login:" + a.loginId, "Code redeemed", (int) num(c, "points") + " points added. You have " + total + " points.", "CustomNotification", "No_Link", null);
        return Resp.ok(obj("points", (int) num(c, "points"), "totalPoints", total));
    }
    Resp geoNearby(Req r) {
        double lat, lng, radius; int limit;
        try {
            lat = Double.parseDouble(r.q("latitude")); lng = Double.parseDouble(r.q("longitude"));
            radius = Double.parseDouble(Optional.ofNullable(r.q("radius")).orElse("100")); limit = Integer.parseInt(Optional.ofNullable(r.q("limit")).orElse("100"));
        } catch (NumberFormatException | NullPointerException e) { return Resp.error(400, "latitude and longitude are required numbers."); }
        String retailer = r.q("retailerId");
        if (retailer != null && !retailer.equals(str(data, "retailerId"))) return Resp.ok(new JsonArray());
        List<JsonObject> l = list("places").stream().filter(p -> dist(p, lat, lng) <= radius)
                .sorted(Comparator.comparingDouble(p -> dist(p, lat, lng))).limit(Math.max(0, limit))
                .map(p -> obj("id", Long.parseLong(str(p, "id")), "name", str(p, "name"), "latitude", num(p, "latitude"), "longitude", num(p, "longitude"),
                        "radius", num(p, "radiusFeet") / 5280, "userAtLocation", false, "distance", dist(p, lat, lng)))   // miles, as the geofence worker reads them
                .collect(Collectors.toList());
        return Resp.ok(arr(l));
    }
    /** Predictions from the cities and stores in the data whose text matches the input. */
    Resp autocomplete(Req r) {
        // Google's autocomplete predicts from its own worldwide index and weighs the location,
        // radius, types and other parameters it is sent. This stub reads only input and key, and
        // matches by plain substring against the data's cities, streets and stores.
        String input = Optional.ofNullable(r.q("input")).orElse("").trim().toLowerCase(Locale.ROOT);
        // Here any key passes as long as one is sent, whereas Google answers REQUEST_DENIED for a
        // key it does not accept.
        if (r.q("key") == null) return Resp.ok(obj("status", "REQUEST_DENIED", "predictions", new JsonArray(), "error_message", "Missing key."));
        if (input.isEmpty()) return Resp.ok(obj("status", "INVALID_REQUEST", "predictions", new JsonArray()));
        List<JsonObject> out = new ArrayList<>();
        Set<String> cities = new LinkedHashSet<>();
        for (JsonObject p : list("places")) cities.add(str(p, "city") + ", " + str(p, "state") + ", USA");
        for (String c : cities) if (c.toLowerCase(Locale.ROOT).contains(input)) out.add(prediction(c, "city:" + c.substring(0, c.indexOf(',')), input, "locality", "political", "geocode"));
        Set<String> streets = new LinkedHashSet<>();
        for (JsonObject p : list("places")) streets.add(street(p) + ", " + str(p, "city") + ", " + str(p, "state") + ", USA");
        for (String s : streets) if (s.toLowerCase(Locale.ROOT).contains(input)) {
            String[] parts = s.split(", ");
            out.add(prediction(s, "route:" + parts[0] + "|" + parts[1], input, "route", "geocode"));
        }
        for (JsonObject p : list("places")) {
            String d = str(p, "name") + ", " + str(p, "address1") + ", " + str(p, "city") + ", " + str(p, "state");
            if (d.toLowerCase(Locale.ROOT).contains(input)) out.add(prediction(d, "place:" + str(p, "id"), input, "establishment", "point_of_interest"));
        }
        return Resp.ok(obj("status", out.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", arr(out)));
    }
    /** The street of a place's address (its first line without the house number). */
    static String street(JsonObject p) { return str(p, "address1").replaceFirst("^\\d+\\s+", ""); }
    /** A prediction with the types the places service gives such a result (a city: locality, political, geocode). */
    static JsonObject prediction(String description, String reference, String input, String... types) {
        List<JsonObject> terms = new ArrayList<>(); int off = 0;
        for (String t : description.split(", ")) { terms.add(obj("value", t, "offset", off)); off += t.length() + 2; }
        int at = description.toLowerCase(Locale.ROOT).indexOf(input);
        // Google's place_id and reference are opaque ids meant for its other place services. Here
        // both carry this stub's own city:, route: or place: key, which searchPlaces and
        // placeDetails read back. Google's predictions also carry structured_formatting, which
        // these leave out.
        return obj("description", description, "reference", reference, "place_id", reference, "terms", arr(terms),
                "types", arr(Arrays.stream(types).map(JsonPrimitive::new).collect(Collectors.toList())), "matched_substrings", arr(List.of(obj("offset", at, "length", input.length()))));
    }
    Resp page(Req r) {
        JsonObject pages = data.getAsJsonObject("pages");
        String path = r.path.length() > 1 && r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
        if (!pages.has(path)) return new Resp(404, "text/html; charset=utf-8", "<html><body><h1>Not found</h1></body></html>".getBytes(StandardCharsets.UTF_8));
        return html(200, str(pages, path));
    }
    /** A web page of the retailer's site with one paragraph of text. */
    Resp html(int status, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(data, "retailerName") + "</title></head><body><h1>"
                + str(data, "retailerName") + "</h1><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
        return new Resp(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
    /**
     * A sweepstakes deal's entry page (its entryUrl, the deal's RedirectionUrl), which the app opens from the deal's button
     * once the member is signed in, with their guid in "consumerid" (WebViewHelper.loadUrl fills it) and their login id
     * header: opening it enters the member, and the deal's details say so (IsOptedForSweeps) from then on.
     */
    Resp sweepstakesEntry(Req r) {
        JsonObject d = find("deals", r.p(1));
        if (d == null || !"Sweeps".equals(str(d, "dealType"))) return html(404, "This sweepstakes could not be found.");
        Account a = Optional.ofNullable(r.q("consumerid")).filter(g -> !g.isBlank()).map(this::byGuid).orElse(account(r));
        if (a == null) return html(401, "Please sign in to the app to enter " + str(d, "name") + ".");
        if (LocalDate.now().isAfter(LocalDate.parse(str(d, "endDate")))) return html(410, str(d, "name") + " has ended.");
        sweepsEntries.computeIfAbsent("login:" + a.loginId, k -> ConcurrentHashMap.newKeySet()).add(str(d, "id"));
        return html(200, "You're entered in " + str(d, "name") + ", " + Optional.ofNullable(str(a.profile, "firstName")).orElse("friend")
                + ". The winner is drawn after " + str(d, "endDate") + " and told by email.");
    }
    /** A small solid image whose colour is derived from its name, so every image URL the app is given loads. */
    Resp image(Req r) throws IOException {
        int h = r.p(1).hashCode();
        BufferedImage img = new BufferedImage(48, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (h & 0xBFBFBF);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Resp(200, "image/png", out.toByteArray());
    }
}
