// A stand-in for the inventory server the app posts to (ApplicationConstants.URL2), which can't
// be had here. It holds products, EPCs and locations loaded from a JSON file, serves the five
// operations the app calls (picked by the apiname query parameter) and keeps changes in memory.
package inventoryserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class InventoryServer {

    /** Pattern of the posted downloadData time, read in the local time zone. */
    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final int OK = 0;
    public static final int BAD_REQUEST = 400;
    public static final int UNKNOWN_API = 404;
    public static final int NOT_HELD = 4002;

    /** Every held record carries the time (ms) it last changed; transient keeps it out of JSON. */
    static class Held {
        transient long changed;
    }

    static class Product extends Held {
        Long productId;
        String name;
        String skuCode;
    }

    static class Epc extends Held {
        Long productEPCId;
        Long productId;
        Long locationId;
        String locationText;
        String code;
        String status;
    }

    static class Location extends Held {
        Long id;
        String name;
        String code;
    }

    static class Data {
        List<Product> products;
        List<Epc> epcs;
        List<Location> locations;
    }

    // Request bodies, as the app's Gson writes them.
    static class ProductQueryWrapper {
        String time;
    }

    // The app's ProductEPCRequestDto has the same fields as a held EPC.
    static class ProductEPCRequestWrapper {
        List<Epc> productEPCRequestDtos;
        Long locationId;
    }

    static class StocktakingRequestDto {
        Long productEPCId;
        String epcCode;
    }

    static class StocktakingRequestWrapper {
        List<StocktakingRequestDto> stocktakingRequestDtos;
    }

    /** A request the server refuses; code and message go into the reply. */
    static class RequestException extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        RequestException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Product> products;
    private final List<Epc> epcs;
    private final List<Location> locations;
    private final List<List<String>> stocktakings = new ArrayList<>();
    private HttpServer server;

    private InventoryServer(Data data) {
        products = data.products == null ? new ArrayList<Product>() : data.products;
        epcs = data.epcs == null ? new ArrayList<Epc>() : data.epcs;
        locations = data.locations == null ? new ArrayList<Location>() : data.locations;
        check();
        long now = System.currentTimeMillis();
        for (Held r : products) {
            r.changed = now;
        }
        for (Held r : epcs) {
            r.changed = now;
        }
        for (Held r : locations) {
            r.changed = now;
        }
    }

    public static InventoryServer start(int port, Path dataFile) throws IOException {
        try (InputStream in = Files.newInputStream(dataFile)) {
            return start(port, in);
        }
    }

    public static InventoryServer start(int port, InputStream data) throws IOException {
        Objects.requireNonNull(data, "no data to load");
        Reader reader = new InputStreamReader(data, StandardCharsets.UTF_8);
        Data loaded = new Gson().fromJson(reader, Data.class);
        if (loaded == null) {
            throw new IllegalArgumentException("data file is empty");
        }
        InventoryServer inventory = new InventoryServer(loaded);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", inventory::handle);
        server.start();
        inventory.server = server;
        return inventory;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: InventoryServer PORT DATA_FILE   (port 0 = any free port)");
            System.exit(2);
        }
        InventoryServer inventory = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println(inventory.baseUrl());
    }

    // ---- read accessors for tests ----

    /** Status of the EPC with this code, or null if none is held. */
    public synchronized String status(String code) {
        Epc e = epcByCode(code);
        return e == null ? null : e.status;
    }

    public synchronized Long locationId(String code) {
        Epc e = epcByCode(code);
        return e == null ? null : e.locationId;
    }

    public synchronized String locationText(String code) {
        Epc e = epcByCode(code);
        return e == null ? null : e.locationText;
    }

    /** The recorded counts, oldest first, each the list of counted EPC codes. */
    public synchronized List<List<String>> stocktakings() {
        List<List<String>> copy = new ArrayList<>();
        for (List<String> s : stocktakings) {
            copy.add(Collections.unmodifiableList(new ArrayList<>(s)));
        }
        return Collections.unmodifiableList(copy);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String reply;
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                reply = error(405, "only POST is served");
            } else {
                String apiname = queryParam(exchange.getRequestURI().getRawQuery(), "apiname");
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                reply = dispatch(apiname, body);
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    synchronized String dispatch(String apiname, String body) {
        try {
            if ("downloadData".equals(apiname)) {
                return downloadData(read(body, ProductQueryWrapper.class));
            } else if ("soldProductEPC".equals(apiname)) {
                return soldProductEPC(read(body, ProductEPCRequestWrapper.class));
            } else if ("updateProductEPC".equals(apiname)) {
                return updateProductEPC(read(body, ProductEPCRequestWrapper.class));
            } else if ("createStocktaking".equals(apiname)) {
                return createStocktaking(read(body, StocktakingRequestWrapper.class));
            } else if ("transferStorageLocation".equals(apiname)) {
                return transferStorageLocation(read(body, ProductEPCRequestWrapper.class));
            }
            throw new RequestException(UNKNOWN_API, "unknown apiname: " + apiname);
        } catch (RequestException e) {
            return error(e.code, e.getMessage());
        }
    }

    // ---- operations ----

    private String downloadData(ProductQueryWrapper query) throws RequestException {
        long since = query.time == null ? Long.MIN_VALUE : parseTime(query.time);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("productResponseDtos", changedSince(products, since));
        data.put("productEPCResponseDtos", changedSince(epcs, since));
        data.put("locationResponseDtos", changedSince(locations, since));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", OK);
        reply.put("data", data);
        return gson.toJson(reply);
    }

    private String soldProductEPC(ProductEPCRequestWrapper request) throws RequestException {
        long now = System.currentTimeMillis();
        for (Epc e : heldEpcs(request.productEPCRequestDtos)) {
            setStatus(e, "SOLD", now);
        }
        return ok();
    }

    private String updateProductEPC(ProductEPCRequestWrapper request) throws RequestException {
        long now = System.currentTimeMillis();
        for (Epc e : heldEpcs(request.productEPCRequestDtos)) {
            setStatus(e, "VAILD", now);
        }
        return ok();
    }

    private String createStocktaking(StocktakingRequestWrapper request) throws RequestException {
        if (request.stocktakingRequestDtos == null) {
            throw new RequestException(BAD_REQUEST, "stocktakingRequestDtos missing");
        }
        List<String> counted = new ArrayList<>();
        for (StocktakingRequestDto dto : request.stocktakingRequestDtos) {
            if (dto == null) {
                throw new RequestException(BAD_REQUEST, "null entry in stocktakingRequestDtos");
            }
            counted.add(heldEpc(dto.productEPCId, dto.epcCode).code);
        }
        stocktakings.add(counted);
        return ok();
    }

    private String transferStorageLocation(ProductEPCRequestWrapper request) throws RequestException {
        if (request.locationId == null) {
            throw new RequestException(BAD_REQUEST, "locationId missing");
        }
        Location target = null;
        for (Location l : locations) {
            if (request.locationId.equals(l.id)) {
                target = l;
            }
        }
        if (target == null) {
            throw new RequestException(NOT_HELD, "no such location: " + request.locationId);
        }
        long now = System.currentTimeMillis();
        for (Epc e : heldEpcs(request.productEPCRequestDtos)) {
            if (!target.id.equals(e.locationId) || !Objects.equals(target.name, e.locationText)) {
                e.locationId = target.id;
                e.locationText = target.name;
                e.changed = now;
            }
        }
        return ok();
    }

    // ---- helpers ----

    /** Finds every EPC a request names; throws before anything is changed if one isn't held. */
    private List<Epc> heldEpcs(List<Epc> dtos) throws RequestException {
        if (dtos == null) {
            throw new RequestException(BAD_REQUEST, "productEPCRequestDtos missing");
        }
        List<Epc> found = new ArrayList<>();
        for (Epc dto : dtos) {
            if (dto == null) {
                throw new RequestException(BAD_REQUEST, "null entry in productEPCRequestDtos");
            }
            found.add(heldEpc(dto.productEPCId, dto.code));
        }
        return found;
    }

    /** Matches by productEPCId when given, else by code. */
    private Epc heldEpc(Long productEPCId, String code) throws RequestException {
        if (productEPCId != null) {
            for (Epc e : epcs) {
                if (productEPCId.equals(e.productEPCId)) {
                    return e;
                }
            }
            throw new RequestException(NOT_HELD, "no such EPC id: " + productEPCId);
        }
        if (code == null) {
            throw new RequestException(BAD_REQUEST, "an EPC entry has neither productEPCId nor code");
        }
        Epc e = epcByCode(code);
        if (e == null) {
            throw new RequestException(NOT_HELD, "no such EPC code: " + code);
        }
        return e;
    }

    private Epc epcByCode(String code) {
        for (Epc e : epcs) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        return null;
    }

    private static void setStatus(Epc e, String status, long now) {
        if (!status.equals(e.status)) {
            e.status = status;
            e.changed = now;
        }
    }

    private static <T extends Held> List<T> changedSince(List<T> records, long since) {
        List<T> result = new ArrayList<>();
        for (T r : records) {
            if (r.changed >= since) {
                result.add(r);
            }
        }
        return result;
    }

    private static long parseTime(String text) throws RequestException {
        SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        if (date == null || position.getIndex() != text.length()) {
            throw new RequestException(BAD_REQUEST, "time is not " + TIME_PATTERN + ": " + text);
        }
        return date.getTime();
    }

    /** Reads a JSON object body into a bean; an empty body reads as {}. */
    private <T> T read(String body, Class<T> type) throws RequestException {
        try {
            JsonElement json = JsonParser.parseString(body.trim().isEmpty() ? "{}" : body);
            if (!json.isJsonObject()) {
                throw new RequestException(BAD_REQUEST, "body is not a JSON object");
            }
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            throw new RequestException(BAD_REQUEST, "unreadable body: " + e.getMessage());
        }
    }

    private String ok() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", OK);
        return gson.toJson(reply);
    }

    private String error(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        return gson.toJson(reply);
    }

    private static String queryParam(String rawQuery, String name) throws UnsupportedEncodingException {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (URLDecoder.decode(key, "UTF-8").equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Refuses data with missing or repeated ids or codes, or EPCs naming unheld records. */
    private void check() {
        Set<Object> productIds = new HashSet<>();
        for (Product p : products) {
            require(p.productId != null && productIds.add(p.productId), "bad product id: " + p.productId);
        }
        Set<Object> locationIds = new HashSet<>();
        for (Location l : locations) {
            require(l.id != null && locationIds.add(l.id), "bad location id: " + l.id);
        }
        Set<Object> epcIds = new HashSet<>();
        Set<Object> codes = new HashSet<>();
        for (Epc e : epcs) {
            require(e.productEPCId != null && epcIds.add(e.productEPCId), "bad EPC id: " + e.productEPCId);
            require(e.code != null && codes.add(e.code), "bad EPC code: " + e.code);
            require(productIds.contains(e.productId), "EPC " + e.code + " names no held product");
            require(e.locationId == null || locationIds.contains(e.locationId),
                    "EPC " + e.code + " names no held location");
        }
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
