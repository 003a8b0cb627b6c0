// Stand-in for the app's API server, which these machines don't have: a small working server on
// loopback (JDK HttpServer + Gson). It keeps customers, OTPs, access tokens, profiles, tagged bills,
// points claims, contest entries, device tokens, preferred stores and feedback in memory, answers
// every request the app makes from that state, and serves the placeholder images. Seed data (stores
// with their sales, deal images, contests, service centres, the points rule) is read from
// apiserver/seed.json beside the images under stubs/resources.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every answer is HTTP 200 with a JSON body whose "status" tells the outcome: 200 done, 201 nothing
 * to list, 400 refused, 401 bad hashkey / OTP / access token, 404 unknown customer, store or bill,
 * 498 expiresIn older than {@link #WINDOW_SECONDS} (the app asks again on 498, so it has error false).
 * <p>
 * Signed requests carry expiresIn (client time in seconds) and hashkey = SHA-256 lower-case hex of
 * the signed JSON followed by the salt. The signed JSON is rebuilt from the request's own fields the
 * way each caller builds it: org.json text for the GET queries and the claim form, Gson's JSON of the
 * posted object without hashkey for the JSON POSTs, Gson's JsonObject text for the multipart forms.
 * <p>
 * Points rule: a verified bill earns 1 point per full "pointsPerAmount" (seed.json) of its amount.
 */
public class ApiServer {
    static final long WINDOW_SECONDS = 300;
    private static final Gson OUT = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Gson PLAIN = new Gson();
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("E d MMM yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final int port;
    private final String salt;
    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    private String imageBase;

    // State, guarded by this
    private final Map<String, Customer> customersByMobile = new HashMap<>();
    private final List<Customer> customers = new ArrayList<>();
    private final List<Bill> bills = new ArrayList<>();
    private final List<Entry> entries = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    /** For tests: each path put here is answered 498 once, as if its expiresIn were too old. */
    public final Set<String> expireOnce = ConcurrentHashMap.newKeySet();
    /** For tests: each path put here is answered 498 every time. */
    public final Set<String> expireAlways = ConcurrentHashMap.newKeySet();
    /** For tests: each path put here is answered once by a failing gateway: 502 and an HTML page, no JSON. */
    public final Set<String> badGatewayOnce = ConcurrentHashMap.newKeySet();

    static class Customer {
        int id;
        String mobileNo, otp, accessToken, deviceToken, name, gender, email, address, avatar, preferredStore;
        boolean otpUsed;
        final List<Claim> claims = new ArrayList<>();
    }

    static class Bill {
        int id, points, status = 1; // 1 tagged, 2 verified, 3 refused (its sale was verified already)
        Customer customer;
        String billNo, storeKey, transactionKey = "", billCopy = "";
        LocalDate date;
        BigDecimal amount = BigDecimal.ZERO, savedAmount = BigDecimal.ZERO;
        JsonObject sale;
    }

    static class Claim {
        int value, status = 1; // 1 available (voucher issued), 2 redeemed at a store
        String date;
    }

    static class Entry {
        int id;
        Customer customer;
        JsonObject contest;
        Bill bill;
        boolean participated;
    }

    static class Upload {
        final String type;
        final byte[] data;

        Upload(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** Thrown to answer a request with a refusal. */
    static class Refused extends RuntimeException {
        final JsonObject answer;

        Refused(int status, String message) {
            super(message);
            answer = answer(status, message);
        }
    }

    static class Request {
        String path, accessToken, signedBody;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        String p(String key) {
            return params.getOrDefault(key, "");
        }
    }

    public ApiServer(int port, String salt) {
        this.port = port;
        this.salt = salt;
        InputStream in = ApiServer.class.getResourceAsStream("/apiserver/seed.json");
        this.seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://localhost:" + server.getAddress().getPort() + "/";
        imageBase = base + "images/";
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("ApiServer listening on " + base);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The code the last OTP "SMS" to this number carried, or null. */
    public synchronized String latestOtp(String mobileNo) {
        Customer c = customersByMobile.get(mobileNo);
        return c == null ? null : c.otp;
    }

    /** The push token last registered for this number, or null. */
    public synchronized String deviceToken(String mobileNo) {
        Customer c = customersByMobile.get(mobileNo);
        return c == null ? null : c.deviceToken;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java apiserver.ApiServer <port> <salt>");
            System.exit(2);
        }
        new ApiServer(Integer.parseInt(args[0]), args[1]).start();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                serveImage(ex, path.substring("/images/".length()));
                return;
            }
            JsonObject answer;
            try {
                Request r = read(ex);
                if (badGatewayOnce.remove(r.path)) {
                    send(ex, 502, "text/html", "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                synchronized (this) {
                    answer = route(r);
                }
            } catch (Refused e) {
                answer = e.answer;
            } catch (RuntimeException e) {
                answer = answer(400, "Bad request: " + e);
            }
            send(ex, 200, "application/json; charset=utf-8", OUT.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.path = ex.getRequestURI().getPath().substring(1);
        r.accessToken = ex.getRequestHeaders().getFirst("accesstoken");
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = readAll(ex.getRequestBody());
        if (type.startsWith("application/json") && body.length > 0) {
            JsonElement json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                JsonObject signed = json.getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : signed.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) r.params.put(e.getKey(), e.getValue().getAsString());
                }
                signed.remove("hashkey");
                r.signedBody = PLAIN.toJson(signed);
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, r);
        }
        return r;
    }

    private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts go to params, file parts (those with a filename) to files. */
    private static void parseMultipart(byte[] body, String type, Request r) {
        String boundary = "\r\n--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 maps each byte to one char, so file bytes survive the string handling
        String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("; name=\"([^\"]*)\"");
        Pattern typePattern = Pattern.compile("(?i)content-type:\\s*([^\\s;]+)");
        for (String part : text.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue; // the empty preamble and the closing "--"
            String headers = part.substring(0, split);
            byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = namePattern.matcher(headers);
            if (!name.find()) continue;
            if (headers.contains("filename=")) {
                Matcher partType = typePattern.matcher(headers);
                r.files.put(name.group(1), new Upload(partType.find() ? partType.group(1) : "application/octet-stream", content));
            } else {
                r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        Upload upload;
        synchronized (this) {
            upload = uploads.get(name);
        }
        InputStream in = name.matches("[\\w.-]+") ? ApiServer.class.getResourceAsStream("/apiserver/images/" + name) : null;
        if (upload == null && in != null) upload = new Upload("image/png", readAll(in));
        if (upload == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, upload.type, upload.data);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    // ---- Endpoints ----

    private JsonObject route(Request r) {
        if (r.path.startsWith("sss/v3/contest/participate/")) return participate(r, r.path.split("/"));
        switch (r.path) {
            case "storeLocation": return stores();
            case "serviceCenter": return ok("Service centres", seed.getAsJsonArray("serviceCenters"));
            case "sss/v3/generateOtp": return generateOtp(r);
            case "verifyOTP": return verifyOtp(r);
            case "profiledetails": return profileDetails(r);
            case "customer/profile": return updateProfile(r);
            case "sss/v3/push/devicetoken": return deviceToken(r);
            case "sss/v3/PreferredStore": return preferredStore(r);
            case "sss/v3/feedback": return feedback(r);
            case "customer/dealimages": return dealImages(r);
            case "customer/manualBillTag": return tagBill(r);
            case "customer/billtaggedlist": return taggedBills(r);
            case "sss/v3/customer/points/billno": return verifyBill(r, false);
            case "sss/v3/customer/points/trxno": return verifyBill(r, true);
            case "sss/v3/customerID/contest": return enterContests(r);
            case "customer/showAllContest": return contests(r);
            case "customer/claims": return claims(r);
            case "customer/claims/point": return claimPoints(r);
            default: return answer(404, "Unknown request: " + r.path);
        }
    }

    /** Not signed. The stores without their sales, images as absolute URLs. */
    private JsonObject stores() {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("stores")) {
            JsonObject s = e.getAsJsonObject();
            list.add(obj("StoreID", s.get("StoreID"), "LocationName", s.get("LocationName"), "StoreKey", s.get("StoreKey"),
                    "SelectedImage", imageBase + s.get("SelectedImage").getAsString(),
                    "UnselectedImage", imageBase + s.get("UnselectedImage").getAsString()));
        }
        return ok("Store locations", list);
    }

    /** Body OtpRequest (signed: its JSON). Makes the customer of a new number; a new code and access token each time. */
    private JsonObject generateOtp(Request r) {
        checkSigned(r, r.signedBody);
        String mobileNo = r.p("mobileNo");
        if (!mobileNo.matches("\\d{10}")) return answer(400, "Enter Correct Phone Number");
        Customer c = customersByMobile.get(mobileNo);
        if (c == null) {
            c = new Customer();
            c.id = customers.size() + 1;
            c.mobileNo = mobileNo;
            customers.add(c);
            customersByMobile.put(mobileNo, c);
        }
        c.otp = String.format("%04d", random.nextInt(10000));
        c.otpUsed = false;
        c.accessToken = UUID.randomUUID().toString();
        System.out.println("OTP for " + mobileNo + ": " + c.otp);
        return ok("OTP sent to " + mobileNo, login(c));
    }

    /** Query otp, mobileNo, expiresIn, hashkey (signed: {otp, mobileNo, expiresIn}). Only the latest, unused code passes. */
    private JsonObject verifyOtp(Request r) {
        checkSigned(r, orgJson(r, "otp", "mobileNo", "expiresIn"));
        Customer c = customersByMobile.get(r.p("mobileNo"));
        if (c == null) return answer(404, "This number has not asked for an OTP");
        if (c.otpUsed || !r.p("otp").equals(c.otp)) return answer(401, "Invalid OTP");
        c.otpUsed = true;
        return ok("OTP verified", login(c));
    }

    private static JsonObject login(Customer c) {
        return obj("customerID", c.id, "mobileNo", c.mobileNo, "accessToken", c.accessToken);
    }

    /** Query customerID (signed). Unset fields are JSON null; filename is "localname" without a photo. */
    private JsonObject profileDetails(Request r) {
        Customer c = signedCustomer(r, "customerID");
        return ok("Profile details", obj("customerID", c.id, "mobileNo", c.mobileNo, "name", c.name, "gender", c.gender,
                "email", c.email, "address", c.address, "filename", c.avatar == null ? "localname" : c.avatar,
                "preferredlocation", c.preferredStore));
    }

    /** Multipart mobileNo, name, gender, email, address, updateby, expiresIn, hashkey, optional file avatar. */
    private JsonObject updateProfile(Request r) {
        checkSigned(r, gsonJson(r, "mobileNo", "name", "gender", "email", "address", "updateby", "expiresIn"));
        Customer c = customersByMobile.get(r.p("mobileNo"));
        if (c == null) return answer(404, "Unknown customer");
        c.name = r.p("name");
        c.gender = r.p("gender");
        c.email = r.p("email");
        c.address = r.p("address");
        Upload avatar = r.files.get("avatar");
        if (avatar != null) c.avatar = keep("avatar_" + c.id + "_" + uploads.size() + ".png", avatar);
        return ok("Profile updated", obj("mobileNo", c.mobileNo, "name", c.name, "gender", c.gender, "email", c.email,
                "address", c.address, "fileName", c.avatar == null ? "localname" : c.avatar));
    }

    /** Body NotificationLogRequest: mobileNo, deviceToken, expiresIn (signed: its JSON). */
    private JsonObject deviceToken(Request r) {
        checkSigned(r, r.signedBody);
        Customer c = customersByMobile.get(r.p("mobileNo"));
        if (c == null) return answer(404, "Unknown customer");
        if (r.p("deviceToken").isEmpty()) return answer(400, "Device token missing");
        c.deviceToken = r.p("deviceToken");
        return answer(200, "Device token saved");
    }

    /** Body PreferedStoreRequest: CustomerID, StoreLocation (a StoreKey), expiresIn (signed: its JSON). */
    private JsonObject preferredStore(Request r) {
        Customer c = signedBodyCustomer(r, "CustomerID");
        JsonObject store = store(r.p("StoreLocation"));
        c.preferredStore = r.p("StoreLocation");
        return answer(200, store.get("LocationName").getAsString() + " has been set as your preferred store");
    }

    /** Body FeedbackRequest: CustomerID, QueryType, Description, FeedbackType, expiresIn (signed: its JSON). */
    private JsonObject feedback(Request r) {
        signedBodyCustomer(r, "CustomerID");
        if (r.p("QueryType").isEmpty() || r.p("Description").isEmpty() || r.p("FeedbackType").isEmpty()) {
            return answer(400, "All fields are mandatory");
        }
        feedback.add(obj("CustomerID", r.p("CustomerID"), "FeedbackType", r.p("FeedbackType"), "QueryType", r.p("QueryType"),
                "Description", r.p("Description"), "date", LocalDateTime.now().format(STAMP)));
        return answer(200, "Your feedback sent successfully");
    }

    /** Query customerID (signed). Deal images by DisplayOrder, ImageName as an absolute URL. */
    private JsonObject dealImages(Request r) {
        signedCustomer(r, "customerID");
        List<JsonObject> deals = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("dealImages")) deals.add(e.getAsJsonObject().deepCopy());
        deals.sort(Comparator.comparingInt(d -> d.get("DisplayOrder").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject deal : deals) {
            deal.addProperty("ImageName", imageBase + deal.get("ImageName").getAsString());
            list.add(deal);
        }
        return ok("Deal images", list);
    }

    /** Multipart customerID, billNo, billDate ("E d MMM yyyy" or yyyy-MM-dd), storeLocation, billTagBy, expiresIn, hashkey, optional file billCopy. */
    private JsonObject tagBill(Request r) {
        checkSigned(r, gsonJson(r, "customerID", "billNo", "billDate", "storeLocation", "billTagBy", "expiresIn"));
        Customer c = customer(r.p("customerID"));
        store(r.p("storeLocation"));
        LocalDate date = date(r.p("billDate"));
        if (date == null) return answer(400, "Please select the bill date");
        if (r.p("billNo").trim().isEmpty()) return answer(400, "Please Enter Bill Number");
        for (Bill b : bills) {
            if (b.customer == c && r.p("billNo").equals(b.billNo) && r.p("storeLocation").equals(b.storeKey) && date.equals(b.date)) {
                return answer(400, "This bill is already tagged");
            }
        }
        Bill b = new Bill();
        b.id = bills.size() + 1;
        b.customer = c;
        b.billNo = r.p("billNo");
        b.storeKey = r.p("storeLocation");
        b.date = date;
        Upload copy = r.files.get("billCopy");
        if (copy != null) b.billCopy = keep("bill_" + b.id + ".png", copy);
        bills.add(b);
        return ok("Your bill uploaded successfully", obj("customerBillID", String.valueOf(b.id)));
    }

    /** Query customerID (signed). The customer's tagged bills, newest first; 201 when none. */
    private JsonObject taggedBills(Request r) {
        Customer c = signedCustomer(r, "customerID");
        JsonArray list = new JsonArray();
        for (int i = bills.size() - 1; i >= 0; i--) {
            Bill b = bills.get(i);
            if (b.customer != c) continue;
            list.add(obj("customerBillID", String.valueOf(b.id), "billNo", b.billNo, "transactionKey", b.transactionKey,
                    "amount", money(b.amount), "savedAmount", money(b.savedAmount), "storeLocation", b.storeKey,
                    "billDate", b.date + "T00:00:00", "billCopy", b.billCopy, "billStatus", String.valueOf(b.status),
                    "points", String.valueOf(b.points)));
        }
        return list.size() == 0 ? answer(201, "No Bills Found") : ok("Tagged bills", list);
    }

    /**
     * Body VerifyBill: txnkey, customerID, billNo, billDate, storeLocation, customerBillID, expiresIn
     * (signed: its JSON). Finds the sale by bill number, date and store, or by transaction key; a sale
     * verifies one bill only.
     */
    private JsonObject verifyBill(Request r, boolean byTransactionKey) {
        Bill bill = bill(signedBodyCustomer(r, "customerID"), r.p("customerBillID"));
        if (bill.status == 2) return answer(400, "This bill is already verified");
        JsonObject sale = null;
        String storeKey = null;
        for (JsonElement s : seed.getAsJsonArray("stores")) {
            String key = s.getAsJsonObject().get("StoreKey").getAsString();
            for (JsonElement e : s.getAsJsonObject().getAsJsonArray("sales")) {
                JsonObject candidate = e.getAsJsonObject();
                if (byTransactionKey
                        ? candidate.get("transactionKey").getAsString().equals(r.p("txnkey"))
                        : key.equals(r.p("storeLocation")) && candidate.get("billNo").getAsString().equals(r.p("billNo"))
                          && LocalDate.parse(candidate.get("billDate").getAsString()).equals(date(r.p("billDate")))) {
                    sale = candidate;
                    storeKey = key;
                }
            }
        }
        if (sale == null) return answer(404, "Bill not found in the store's sales; please check the bill details");
        for (Bill other : bills) {
            if (other.sale == sale) {
                bill.status = 3;
                return answer(400, "This bill has already been verified");
            }
        }
        bill.sale = sale;
        bill.storeKey = storeKey;
        bill.billNo = sale.get("billNo").getAsString();
        bill.date = LocalDate.parse(sale.get("billDate").getAsString());
        bill.transactionKey = sale.get("transactionKey").getAsString();
        bill.amount = sale.get("amount").getAsBigDecimal();
        bill.savedAmount = sale.get("savedAmount").getAsBigDecimal();
        bill.points = bill.amount.divideToIntegralValue(seed.get("pointsPerAmount").getAsBigDecimal()).intValue();
        bill.status = 2;
        JsonObject o = answer(200, "Successfully verified your bill: " + bill.points + " points");
        o.addProperty("customerBillID", String.valueOf(bill.id));
        o.addProperty("billDate", bill.date.toString());
        o.addProperty("TotalAmount", money(bill.amount));
        return o;
    }

    /**
     * Body AddContest: customerBillID, billAmount, customerID, billDate, expiresIn (signed: its JSON).
     * A verified bill gives one entry to each contest whose minimum it reaches and whose dates hold it.
     */
    private JsonObject enterContests(Request r) {
        Customer c = signedBodyCustomer(r, "customerID");
        Bill bill = bill(c, r.p("customerBillID"));
        if (bill.status != 2) return answer(400, "Only verified bills enter contests");
        for (Entry e : entries) if (e.bill == bill) return answer(400, "This bill has already entered the contests");
        int count = 0;
        for (JsonElement e : seed.getAsJsonArray("contests")) {
            JsonObject contest = e.getAsJsonObject();
            if (bill.amount.compareTo(contest.get("ContestMinBillValue").getAsBigDecimal()) >= 0
                    && !bill.date.isBefore(LocalDate.parse(contest.get("ContestValidFrom").getAsString()))
                    && !bill.date.isAfter(LocalDate.parse(contest.get("ContestValidTo").getAsString()))) {
                Entry entry = new Entry();
                entry.id = entries.size() + 1;
                entry.customer = c;
                entry.contest = contest;
                entry.bill = bill;
                entries.add(entry);
                count++;
            }
        }
        return count == 0 ? answer(201, "No contest for this bill") : answer(200, "Your bill entered " + count + " contest(s)");
    }

    /**
     * Query customerID (signed). One row per contest the customer holds entries of: ContestEntryID is
     * the first entry not yet used (EntryStatus "1": may participate) or else the last one (EntryStatus
     * "2"); ContestCount counts the entries participated with. 201 when the customer holds none.
     */
    private JsonObject contests(Request r) {
        Customer c = signedCustomer(r, "customerID");
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("contests")) {
            JsonObject contest = e.getAsJsonObject();
            Entry shown = null;
            int participated = 0;
            for (Entry entry : entries) {
                if (entry.customer != c || entry.contest != contest) continue;
                if (entry.participated) participated++;
                if (shown == null || shown.participated) shown = entry;
            }
            if (shown == null) continue;
            list.add(obj("ContestEntryID", String.valueOf(shown.id), "EntryStatus", shown.participated ? "2" : "1",
                    "ContestName", contest.get("ContestName"), "ContestDescription", contest.get("ContestDescription"),
                    "ContestValidFrom", contest.get("ContestValidFrom").getAsString() + "T00:00:00",
                    "ContestValidTo", contest.get("ContestValidTo").getAsString() + "T00:00:00",
                    "ContestMinBillValue", contest.get("ContestMinBillValue"), "ContestCount", String.valueOf(participated)));
        }
        return list.size() == 0 ? answer(201, "No Contest found") : ok("Contests", list);
    }

    /** GET contest/participate/{customerID}/{ContestEntryID} (as ContestListAdapter fills it), header accesstoken; not signed. */
    private JsonObject participate(Request r, String[] path) {
        if (path.length != 6) return answer(404, "Unknown request: " + r.path);
        Customer c = customer(path[4]);
        if (!c.accessToken.equals(r.accessToken)) return answer(401, "Invalid access token");
        for (Entry entry : entries) {
            if (entry.customer == c && String.valueOf(entry.id).equals(path[5])) {
                if (entry.participated) return answer(400, "You have already participated with this entry");
                entry.participated = true;
                return answer(200, "Participated in " + entry.contest.get("ContestName").getAsString());
            }
        }
        return answer(404, "Contest entry not found");
    }

    /** Query customerID (signed). AvailablePoints = points of verified bills less points claimed. */
    private JsonObject claims(Request r) {
        Customer c = signedCustomer(r, "customerID");
        JsonArray list = new JsonArray();
        for (Claim claim : c.claims) {
            list.add(obj("RedeemValue", claim.value, "RedeemStatus", claim.status, "RedeemRequestDate", claim.date));
        }
        JsonObject o = answer(200, "Claims");
        o.addProperty("AvailablePoints", balance(c));
        o.add("ClaimRequests", list);
        return o;
    }

    /** Form customerID, points, expiresIn, hashkey (signed: org.json {expiresIn, customerID, points}). */
    private JsonObject claimPoints(Request r) {
        checkSigned(r, orgJson(r, "expiresIn", "customerID", "points"));
        Customer c = customer(r.p("customerID"));
        int points = (int) Double.parseDouble(r.p("points"));
        if (points <= 0) return answer(400, "Please select the amount to claim");
        if (points > balance(c)) return answer(400, "You can't redeem greater than your balance");
        Claim claim = new Claim();
        claim.value = points;
        claim.date = LocalDateTime.now().format(STAMP);
        c.claims.add(claim);
        return answer(200, "Your claim of " + points + " points is placed");
    }

    // ---- Helpers ----

    private int balance(Customer c) {
        int balance = 0;
        for (Bill b : bills) if (b.customer == c && b.status == 2) balance += b.points;
        for (Claim claim : c.claims) balance -= claim.value;
        return balance;
    }

    /** The customer of a signed GET query {key, expiresIn}. */
    private Customer signedCustomer(Request r, String key) {
        checkSigned(r, orgJson(r, key, "expiresIn"));
        return customer(r.p(key));
    }

    /** The customer of a signed JSON body. */
    private Customer signedBodyCustomer(Request r, String key) {
        checkSigned(r, r.signedBody);
        return customer(r.p(key));
    }

    /** Passes when expiresIn is fresh and hashkey matches the signed JSON; else refuses. */
    private void checkSigned(Request r, String signedJson) {
        if (signedJson == null || !r.p("expiresIn").matches("\\d+")) throw new Refused(400, "Request not signed");
        if (expireOnce.remove(r.path) || expireAlways.contains(r.path) || System.currentTimeMillis() / 1000 - Long.parseLong(r.p("expiresIn")) > WINDOW_SECONDS) {
            throw new Refused(498, "Sorry your request timed out, please try again");
        }
        if (!sha256Hex(signedJson + salt).equals(r.p("hashkey"))) throw new Refused(401, "Invalid hash key");
    }

    /** The text the app's org.json JSONObject gives for these fields in this order. */
    private static String orgJson(Request r, String... keys) {
        StringBuilder sb = new StringBuilder("{");
        for (String key : keys) {
            if (sb.length() > 1) sb.append(',');
            sb.append(quote(key)).append(':').append(quote(r.p(key)));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"': case '\\': case '/': sb.append('\\').append(ch); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\f': sb.append("\\f"); break;
                default: sb.append(ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
            }
        }
        return sb.append('"').toString();
    }

    /** The text Gson's JsonObject gives for these fields in this order (the multipart callers' signed JSON). */
    private static String gsonJson(Request r, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) o.addProperty(key, r.p(key));
        return o.toString();
    }

    private static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Customer customer(String id) {
        for (Customer c : customers) if (String.valueOf(c.id).equals(id)) return c;
        throw new Refused(404, "Unknown customer");
    }

    private Bill bill(Customer c, String id) {
        for (Bill b : bills) if (b.customer == c && String.valueOf(b.id).equals(id)) return b;
        throw new Refused(404, "Bill not found");
    }

    private JsonObject store(String storeKey) {
        for (JsonElement e : seed.getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("StoreKey").getAsString().equals(storeKey)) return e.getAsJsonObject();
        }
        throw new Refused(404, "Please select your store");
    }

    /** Keeps an upload to be served under /images/ and gives its URL. */
    private String keep(String name, Upload upload) {
        uploads.put(name, upload);
        return imageBase + name;
    }

    /** A bill date as the app sends it: "E d MMM yyyy" from the tag form, yyyy-MM-dd from the bill list. */
    private static LocalDate date(String text) {
        for (DateTimeFormatter f : new DateTimeFormatter[]{DateTimeFormatter.ISO_LOCAL_DATE, APP_DATE}) {
            try {
                return LocalDate.parse(text.trim(), f);
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JsonObject answer(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("error", status >= 400 && status != 498);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok(String message, JsonElement response) {
        JsonObject o = answer(200, message);
        o.add("response", response);
        return o;
    }

    /** A JSON object of key, value pairs; values are strings, numbers, JSON elements or null. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], OUT.toJsonTree(keysAndValues[i + 1]));
        return o;
    }
}
