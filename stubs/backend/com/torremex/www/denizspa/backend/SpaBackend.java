/*
 * Stand-in for the spa's backend (its REST API, WebAPI/api/, and the time-slot service, times/),
 * which cannot be had here. It serves the calls the app makes on 127.0.0.1 with the JDK's HTTP
 * server, keeping its state in memory from stubs/backend/seed.json: SMS codes (written to the log),
 * tokens, check-ins, points, rewards, orders, vouchers and notifications follow what is posted.
 * Its clock can be moved, so that times of day and bookings can be tried.
 */
package com.torremex.www.denizspa.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers each request under one lock, sending paths under the time-slot prefix to times and paths
 * under the API prefix to api. api serves sign-in, catalogue and address calls without a token,
 * and passes every other call to userApi once auth has found the caller by bearer token. Sign-in
 * runs verifyMobileNumber, then checkCode with the temporary token, which creates the user on
 * first use and issues session and access tokens; login trades a session token for a fresh access
 * token. Orders, vouchers and notifications are tied to users by mobile number, and every answer
 * is built by ok, data or fail.
 */
public class SpaBackend {

    /**
     * Timestamps go out with seconds but no zone or fraction; now() drops the nanos, so its values
     * fit this pattern.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Path prefixes that handle dispatches on; api receives the rest of the path after API, such
     * as Security/Login.
     */
    private static final String API = "/WebAPI/api/";
    private static final String TIMES = "/times/";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /**
     * Replaced by a fixed clock in setNow and set back to the system clock by reset; every time
     * check here goes through now().
     */
    private Clock clock = Clock.systemDefaultZone();
    /** What the stand-in wrote to its log: sent SMS and reported crashes among them. */
    public final List<String> log = new ArrayList<>();

    /**
     * Loaded by reset; rewards, products, branches, cities, promo codes and the numeric settings
     * are read from it on each call.
     */
    private JsonObject seed;
    /**
     * Keyed by mobile number, the same key that orders, vouchers and notifications carry.
     */
    private final Map<String, User> users = new HashMap<>();
    /**
     * Pending sign-ins keyed by the temporary token that verifyMobileNumber hands out; checkCode
     * removes one once its code is accepted.
     */
    private final Map<String, SignIn> signIns = new HashMap<>();
    /**
     * Newest last; an order's id is its position plus one, so ids run from 1 without gaps until
     * reset.
     */
    private final List<Order> orders = new ArrayList<>();
    /**
     * Vouchers of placed orders, each addressed to a mobile number, which may be a gift receiver
     * who has not signed in yet.
     */
    private final List<JsonObject> vouchers = new ArrayList<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final List<JsonObject> addresses = new ArrayList<>();

    /**
     * history and rewards are kept newest last for pageOf; checkIns holds branch-and-date keys;
     * balance is spent by orders that ask for DeductFromBalance.
     */
    static class User {
        String mobile, firstName = "", lastName = "", email = "", sessionToken, accessToken, playerId;
        LocalDateTime accessExpiry;
        int points;
        double balance;
        boolean profileComplete;
        JsonArray cards = new JsonArray();
        final List<JsonObject> history = new ArrayList<>();
        final List<JsonObject> rewards = new ArrayList<>();
        final List<String> usedPromos = new ArrayList<>();
        final List<String> checkIns = new ArrayList<>();
    }

    static class SignIn {
        String mobile, code;
        LocalDateTime sent;
    }

    /**
     * status is 0 while card payment is awaited, 1 once placed, 5 after a cancel and 10 after a
     * reported failure; status(Order) reports 6 for a placed order whose booked times are past.
     */
    static class Order {
        int id, status, paymentsType;
        String mobile, paymentToken;
        boolean rated, scheduled;
        LocalDateTime created, deliveryDate;
        JsonObject detail;
        final List<JsonObject> items = new ArrayList<>();
    }

    /** Thrown for a call without a valid access token: answered 401. */
    static class Unauthorized extends RuntimeException {
    }

    /**
     * reset runs first so the seed is loaded before the server can take a request. Port 0 lets the
     * system pick a free port, which port() then reports, and a backlog of 0 leaves the queue
     * length to the system.
     */
    public SpaBackend(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Forgets everything that was posted and starts again from the seed data. */
    public synchronized void reset() throws IOException {
        // A relative path, so it resolves against the working directory of the process.
        File file = new File("stubs/backend/seed.json");
        seed = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        users.clear();
        signIns.clear();
        orders.clear();
        vouchers.clear();
        notifications.clear();
        addresses.clear();
        log.clear();
        // This also undoes setNow.
        clock = Clock.systemDefaultZone();
        // Seeded users count as having a profile, so checkCode reports IsNewUser false for them;
        // they get no session token here, so they still sign in by SMS.
        for (JsonElement element : seed.getAsJsonArray("Users")) {
            JsonObject seeded = element.getAsJsonObject();
            User user = newUser(seeded.get("MobileNumber").getAsString());
            user.firstName = seeded.get("FirstName").getAsString();
            user.lastName = seeded.get("LastName").getAsString();
            user.points = seeded.get("Points").getAsInt();
            user.balance = seeded.get("Balance").getAsDouble();
            user.cards = seeded.getAsJsonArray("Cards");
            user.profileComplete = true;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + port() + API;
    }

    public String timesUrl() {
        return "http://127.0.0.1:" + port() + TIMES;
    }

    public JsonObject seed() {
        return seed;
    }

    /** Sets the stand-in's time of day and date. */
    public synchronized void setNow(LocalDateTime now) {
        // A fixed clock does not advance, so every call sees the same instant until setNow or
        // reset runs again. Example: setting 20:59 makes a slot at 21:00 that day bookable and one
        // at 20:30 past.
        clock = Clock.fixed(now.atZone(Clock.systemDefaultZone().getZone()).toInstant(), Clock.systemDefaultZone().getZone());
    }

    /** Ends every access token issued so far, as time would. */
    public synchronized void expireAccessTokens() {
        // Expiry moves to one second before now, and auth needs an expiry after now, so every
        // current token fails until login or checkCode issues a new one; users with no token also
        // get an expiry, which changes nothing for them.
        for (User user : users.values()) {
            user.accessExpiry = now().minusSeconds(1);
        }
    }

    /** The last code texted to this number, read from the log. */
    public synchronized String lastSmsCode(String mobile) {
        // Walks from the newest entry so that a resent code wins over an earlier one.
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("SMS to " + mobile + ": ")) {
                // Strips trailing non-digits, then everything up to the last non-digit; a line
                // ending in "code is 0427" leaves 0427, leading zero kept since the result stays a
                // string.
                return log.get(i).replaceAll("\\D+$", "").replaceAll(".*\\D", "");
            }
        }
        // Null when no code was ever texted to that number.
        return null;
    }

    public void stop() {
        server.stop(0);
    }

    private LocalDateTime now() {
        // Nanos are dropped so that stamps format cleanly and comparisons with parsed times work
        // in whole seconds.
        return LocalDateTime.now(clock).withNano(0);
    }

    private void log(String line) {
        log.add(line);
        // Kept in the list for lastSmsCode and also echoed to standard output.
        System.out.println("[backend] " + line);
    }

    // ************************************ HTTP ************************************

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // Pairs are decoded as form data, so "+" becomes a space; a key without "=" maps to an
        // empty string, and a repeated key keeps its last value.
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        JsonObject body = new JsonObject();
        // An empty body, as on GET, parses to JSON null, and any body that is not an object is
        // dropped, so handlers always get an object to read with str.
        JsonElement parsed = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        if (parsed.isJsonObject()) {
            body = parsed.getAsJsonObject();
        }
        int status = 200;
        JsonElement answer;
        try {
            // This is the same monitor that reset, setNow, expireAccessTokens and lastSmsCode
            // take, so another thread cannot change state in the middle of a request; the JSON is
            // written only after the lock is released.
            synchronized (this) {
                if (path.startsWith(TIMES)) {
                    answer = times(query);
                } else if (path.startsWith(API)) {
                    answer = api(path.substring(API.length()), exchange, query, body);
                } else {
                    answer = null;
                }
            }
            // A null from a handler means an unknown call, which becomes 404 with error code 3.
            if (answer == null) {
                status = 404;
                answer = fail(3, "No such call: " + path);
            }
        } catch (Unauthorized e) {
            status = 401;
            answer = fail(2, "Unauthorized");
        }
        // The byte length is known up front, so the response goes out with a fixed Content-Length.
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement api(String call, HttpExchange exchange, Map<String, String> q, JsonObject body) {
        // The calls listed here need no token; all others pass through auth first, so an unknown
        // path without a valid token answers 401 rather than 404.
        switch (call) {
            case "Common/ApplicationLogException":
                log("Crash in " + str(body, "ClassName").trim() + ": " + str(body, "StackTrace"));
                return ok();
            case "Security/Login":
                // The session token comes from a request header, not from the body.
                return login(exchange.getRequestHeaders().getFirst("SessionToken"));
            case "Profile/VerifyMobileNumber":
                return verifyMobileNumber(str(body, "MobileNumber"));
            case "Profile/ResendVerificationCode":
                // Resend and check both find the pending sign-in by the TempSessionToken header.
                return resendCode(exchange.getRequestHeaders().getFirst("TempSessionToken"));
            case "Profile/CheckValidationCode":
                return checkCode(exchange.getRequestHeaders().getFirst("TempSessionToken"), q.get("verificationCode"));
            case "Product/GetSliderItems":
                return slider();
            case "Product/GetMostPopularItems":
                return products(q);
            case "Product/GetProductFullDetails":
                return productDetails(Integer.parseInt(q.get("productId")));
            case "Branch/GetBranchDetails":
                return branchDetails(Integer.parseInt(q.get("branchId")));
            case "Common/GetDeliveryAreas":
                return areas(q.get("cityId"));
            case "Order/GetAddressCities":
                return cities(q.get("countryId"));
            case "Notification/UpdateNotificationToken":
                return pushToken(exchange, q.get("updateNotificationToken"));
            default:
                // auth throws Unauthorized before userApi runs when no user matches the
                // Authorization header.
                return userApi(call, auth(exchange), q, body);
        }
    }

    private JsonElement userApi(String call, User user, Map<String, String> q, JsonObject body) {
        switch (call) {
            // The fields are stored before the first name is checked, so a failed call still
            // overwrites them; only a non-blank first name marks the profile complete, which makes
            // IsNewUser false at the next sign-in.
            case "Profile/UpdateProfile":
                user.firstName = str(body, "FirstName");
                user.lastName = str(body, "LastName");
                user.email = str(body, "Email");
                if (user.firstName.trim().isEmpty()) {
                    return fail(1, "The first name is missing");
                }
                user.profileComplete = true;
                return ok();
            case "Notification/GetNumberofUnreadNotification":
                return unreadCount(user);
            case "Notification/GetUserNotifications":
                return userNotifications(user, page(q));
            case "Notification/UpdateSubscriberNotificationStatus":
                return markRead(user, q.get("notificationIds"));
            case "Profile/GetUserLoyaltyData":
                JsonObject loyalty = new JsonObject();
                loyalty.addProperty("CurrentPoints", user.points);
                return data(loyalty);
            case "Profile/GetUserBalanceHistory":
                // The points history, newest first, 20 entries per page.
                return data(pageOf(user.history, page(q), 20));
            case "Reward/GetRedemptionRewards":
                return data(seed.getAsJsonArray("Rewards"));
            case "Reward/RedeemReward":
                return redeem(user, Integer.parseInt(q.get("id")));
            case "Reward/GetRewards":
                return userRewards(user, page(q));
            case "Product/GetCustomerProduct":
                return userVouchers(user, page(q));
            case "Branch/GetClosestBranches":
                return closestBranches(Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")));
            case "Branch/CheckInUser":
                return checkIn(user, Integer.parseInt(q.get("branchId")));
            case "Branch/RateUs":
                log("Branch " + str(body, "BranchId") + " rated " + str(body, "RateValue") + " by " + user.mobile);
                return ok();
            case "Order/GetOrderSetupData":
                JsonObject setup = ok();
                setup.addProperty("Discount", seed.get("Discount").getAsDouble());
                setup.addProperty("Tax", seed.get("Tax").getAsDouble());
                setup.addProperty("UserBalance", user.balance);
                return setup;
            case "Order/CheckPromotionCode":
                // A comma decimal separator is accepted, so 12,50 reads as 12.5.
                return checkPromo(user, q.get("promotionCode"), Double.parseDouble(q.get("orderAmount").replace(',', '.')));
            case "Order/AddOrder":
                return addOrder(user, body);
            case "Order/GetUserOrders":
                return userOrders(user, page(q));
            case "Order/GetOrderWithItemOptionsDetails":
                Order order = order(user, q.get("id"));
                // Looked up among the caller's own orders only.
                return order == null ? fail(1, "No such order") : orderDetails(order);
            case "Order/GetReorderDetails":
                // reorder itself answers a missing order with a failure.
                return reorder(order(user, q.get("id")));
            case "Order/RateOrder":
                return rateOrder(user, body);
            case "Order/AddNewCustomerAddress":
                return addAddress(user, body);
            case "Payment/LogPaymentFailure":
                // Both payment endings find the order by its payment token; a reported failure
                // sets 10 and a cancel sets 5, and booked then no longer counts the order's slots.
                return paymentEnded(user, str(body, "PaymentToken"), 10, "Payment failed: " + str(body, "MobileSDKLog"));
            case "Payment/CancelOrderPayment":
                return paymentEnded(user, q.get("paymentToken"), 5, "Payment cancelled");
            case "Payment/CheckOrderPaymentStatus":
                return paymentStatus(user, str(body, "PaymentToken"));
            default:
                // An unknown call: handle turns this null into a 404.
                return null;
        }
    }

    // ************************************ Answers ************************************

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("IsSucceeded", true);
        return answer;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject answer = ok();
        answer.add("Data", data);
        return answer;
    }

    /**
     * Puts the text as a JSON string under Data, as login and addAddress answer.
     */
    private static JsonObject data(String data) {
        JsonObject answer = ok();
        answer.addProperty("Data", data);
        return answer;
    }

    /**
     * The same shape serves 401, 404 and every refused call; only ErrorCode, the message and the
     * HTTP status differ.
     */
    private static JsonObject fail(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("ErrorCode", code);
        error.addProperty("ErrorMessage", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.addProperty("IsSucceeded", false);
        answer.add("Errors", errors);
        return answer;
    }

    private static String str(JsonObject object, String key) {
        // A missing key or a JSON null gives an empty string; numbers come back as their text, so
        // an Id of 3 reads as "3".
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static int page(Map<String, String> q) {
        // Pages count from 1, which is also the default.
        return q.containsKey("pageNumber") ? Integer.parseInt(q.get("pageNumber")) : 1;
    }

    private static JsonArray pageOf(List<JsonObject> newestLast, int page, int size) {
        JsonArray result = new JsonArray();
        // Starts at the newest entry of the page and walks back. Example: 25 entries, size 20,
        // page 2 starts at index 4 and returns the five oldest; a page past the end starts below
        // zero and returns nothing.
        for (int i = newestLast.size() - 1 - (page - 1) * size, n = 0; i >= 0 && n < size; i--, n++) {
            result.add(newestLast.get(i));
        }
        return result;
    }

    /**
     * Linear search of a seed array by numeric Id; null when none matches.
     */
    private JsonObject find(String array, int id) {
        for (JsonElement element : seed.getAsJsonArray(array)) {
            if (element.getAsJsonObject().get("Id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    // ************************************ Sign-in ************************************

    private User newUser(String mobile) {
        // Registers the user under the mobile number, replacing any earlier entry; checkCode calls
        // it only for numbers not yet known.
        User user = new User();
        user.mobile = mobile;
        users.put(mobile, user);
        return user;
    }

    private User auth(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        for (User user : users.values()) {
            // The header must read exactly "bearer " plus the token, in lower case; only a user's
            // latest access token matches, because issuing a new one overwrites it.
            if (header != null && user.accessToken != null && header.equals("bearer " + user.accessToken)) {
                // An expired token falls through to the same 401 as an unknown one.
                if (user.accessExpiry.isAfter(now())) {
                    return user;
                }
            }
        }
        throw new Unauthorized();
    }

    /** A device registers for push before and after sign-in; signed in, the id goes with the user. */
    private JsonObject pushToken(HttpExchange exchange, String playerId) {
        try {
            // With a valid token the push id is stored on the user; without one the call still
            // succeeds and only logs the id.
            auth(exchange).playerId = playerId;
        } catch (Unauthorized signedOut) {
            log("Push device registered: " + playerId);
        }
        return ok();
    }

    private void issueAccessToken(User user) {
        // A fresh token replaces the previous one, so this user's older token stops working at
        // once.
        user.accessToken = UUID.randomUUID().toString();
        // The lifetime comes from the seed in minutes, counted on the clock set by setNow.
        user.accessExpiry = now().plusMinutes(seed.get("AccessTokenMinutes").getAsInt());
    }

    private JsonObject login(String sessionToken) {
        // Each login issues a new access token but keeps the session token, so the same session
        // token works again until checkCode replaces it.
        for (User user : users.values()) {
            if (sessionToken != null && sessionToken.equals(user.sessionToken)) {
                issueAccessToken(user);
                return data(user.accessToken);
            }
        }
        // An unknown or missing session token answers 401.
        throw new Unauthorized();
    }

    private void sendCode(SignIn signIn) {
        // Any number from 0 to 9999, zero-padded to four digits, so 42 is sent as 0042.
        signIn.code = String.format("%04d", random.nextInt(10000));
        signIn.sent = now();
        log("SMS to " + signIn.mobile + ": your Deniz Spa code is " + signIn.code);
    }

    private JsonObject verifyMobileNumber(String mobile) {
        // Accepts 9 to 15 digits with an optional leading plus; otherwise nothing is texted.
        if (!mobile.matches("\\+?\\d{9,15}")) {
            return fail(1, "The mobile number is not valid");
        }
        SignIn signIn = new SignIn();
        signIn.mobile = mobile;
        sendCode(signIn);
        // Each call starts a separate sign-in with its own temporary token; earlier ones stay
        // usable until their code is accepted.
        String temp = UUID.randomUUID().toString();
        signIns.put(temp, signIn);
        return data(temp);
    }

    private JsonObject resendCode(String temp) {
        SignIn signIn = temp == null ? null : signIns.get(temp);
        if (signIn == null) {
            return fail(4, "No sign-in is waiting for a code");
        }
        // A resend makes a new code and restarts its lifetime, so the old code no longer matches.
        sendCode(signIn);
        return ok();
    }

    private JsonObject checkCode(String temp, String code) {
        SignIn signIn = temp == null ? null : signIns.get(temp);
        if (signIn == null) {
            return fail(4, "No sign-in is waiting for a code");
        }
        // The code is compared before its age, and the sign-in is removed only once both pass, so
        // after a wrong or late code the same temporary token can still be used for a resend.
        if (!signIn.code.equals(code)) {
            return fail(5, "The verification code is not right");
        }
        // Example: with SmsCodeMinutes 5, a code sent at 10:00:00 is still good at 10:05:00 and
        // expired at 10:05:01.
        if (signIn.sent.plusMinutes(seed.get("SmsCodeMinutes").getAsInt()).isBefore(now())) {
            return fail(6, "The verification code has expired");
        }
        signIns.remove(temp);
        User user = users.get(signIn.mobile);
        // The first sign-in of a number creates the user with a welcome reward not yet taken and a
        // welcome notification; notifications sent earlier to that number, such as for a gift, are
        // already waiting because they match by mobile number.
        if (user == null) {
            user = newUser(signIn.mobile);
            JsonObject welcome = seed.getAsJsonObject("WelcomeReward");
            giveReward(user, welcome, false, now().plusDays(welcome.get("ValidDays").getAsInt()));
            notify(user.mobile, "Welcome to Deniz Spa", "A welcome gift is waiting in your rewards.");
        }
        user.sessionToken = UUID.randomUUID().toString();
        issueAccessToken(user);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("SessionToken", user.sessionToken);
        tokens.addProperty("AccessToken", user.accessToken);
        // True until UpdateProfile succeeds; seeded users start complete.
        tokens.addProperty("IsNewUser", !user.profileComplete);
        return data(tokens);
    }

    // ************************************ Products ************************************

    private JsonObject slider() {
        JsonArray slides = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("Slider")) {
            // Each slide is a copy, so the added fields stay out of the seed; a slide whose
            // product id is not in the seed gets HasProduct false and a null ProductName.
            JsonObject slide = element.getAsJsonObject().deepCopy();
            JsonObject product = find("Products", slide.get("ProductItemId").getAsInt());
            slide.addProperty("HasProduct", product != null);
            slide.addProperty("ProductName", product != null ? product.get("Name").getAsString() : null);
            slides.add(slide);
        }
        return data(slides);
    }

    private JsonObject product(JsonObject seeded) {
        JsonObject product = seeded.deepCopy();
        // The list form leaves option items out; productDetails puts them back as
        // ProductOptionItems.
        product.remove("Options");
        product.addProperty("CurrencyAbbreviation", seed.get("Currency").getAsString());
        return product;
    }

    private JsonObject products(Map<String, String> q) {
        JsonArray list = new JsonArray();
        // Only the seed's brand has products, and all of them come on page 1; any other brand or
        // page gets an empty list.
        if (q.get("brandId").equals(seed.get("BrandId").getAsString()) && page(q) == 1) {
            for (JsonElement element : seed.getAsJsonArray("Products")) {
                list.add(product(element.getAsJsonObject()));
            }
        }
        return data(list);
    }

    private JsonObject productDetails(int id) {
        JsonObject seeded = find("Products", id);
        if (seeded == null) {
            return fail(21, "This service is not offered");
        }
        JsonObject product = product(seeded);
        product.add("ProductOptionItems", seeded.get("Options"));
        return data(product);
    }

    /** The product's option items that a posted order item chose. */
    private List<JsonObject> chosenOptions(JsonObject product, JsonObject postedItem) {
        List<JsonObject> chosen = new ArrayList<>();
        // Each posted choice is matched by Id as text against the product's options; an unknown id
        // adds nothing, and a repeated one is added, and priced, again.
        for (JsonElement choice : postedItem.getAsJsonArray("OrderItemOptions")) {
            String optionItem = str(choice.getAsJsonObject(), "ProductOptionItemId");
            for (JsonElement element : product.getAsJsonArray("Options")) {
                if (element.getAsJsonObject().get("Id").getAsString().equals(optionItem)) {
                    chosen.add(element.getAsJsonObject());
                }
            }
        }
        return chosen;
    }

    /** Free slots of a service on a date: opening hours, less the past and what is booked. */
    private JsonElement times(Map<String, String> q) {
        JsonObject answer = new JsonObject();
        JsonArray slots = new JsonArray();
        answer.add("data", slots);
        // This call has its own answer shape, a lowercase data array plus error when the key is
        // wrong, and needs no user token.
        if (!seed.get("TimesApiKey").getAsString().equals(q.get("api_key"))) {
            answer.addProperty("error", "Wrong api_key");
            return answer;
        }
        LocalDate date = LocalDate.parse(q.get("Date"));
        int service = Integer.parseInt(q.get("ServiceId"));
        JsonObject hours = seed.getAsJsonObject("OpeningHours");
        // Hours are handled as minutes of the day, so any seconds in the seed times are dropped.
        int close = LocalTime.parse(hours.get("To").getAsString()).toSecondOfDay() / 60;
        int step = seed.get("SlotMinutes").getAsInt();
        // A slot is offered only if it ends by closing time. Example: opening 10:00 to 12:00 with
        // 45-minute slots gives 10:00 and 10:45, since a slot at 11:30 would end at 12:15.
        for (int minute = LocalTime.parse(hours.get("From").getAsString()).toSecondOfDay() / 60; minute + step <= close; minute += step) {
            LocalTime time = LocalTime.of(minute / 60, minute % 60);
            LocalDateTime slot = date.atTime(time);
            // Slots must start strictly after now, and only bookings of this same service block
            // one.
            if (slot.isAfter(now()) && !booked(service, slot)) {
                JsonObject free = new JsonObject();
                free.addProperty("time", time.toString());
                slots.add(free);
            }
        }
        return answer;
    }

    private boolean booked(int service, LocalDateTime slot) {
        for (Order order : orders) {
            // Cancelled (5) and failed (10) orders release their slots; an order still waiting for
            // payment (0) holds them.
            if (order.status == 5 || order.status == 10) {
                continue;
            }
            for (JsonObject item : order.items) {
                // Both sides come from LocalDateTime.toString, so a booking matches only the same
                // date, minute and second.
                if (item.get("ItemID").getAsInt() == service && slot.toString().equals(item.get("Slot").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ************************************ Notifications ************************************

    private void notify(String mobile, String title, String body) {
        JsonObject notification = new JsonObject();
        // Ids count across all users and are not reused before reset, as nothing removes a
        // notification.
        notification.addProperty("Id", notifications.size() + 1);
        // Addressed by mobile number, so a receiver with no account yet can be notified and sees
        // it after signing in.
        notification.addProperty("MobileNumber", mobile);
        notification.addProperty("Title", title);
        notification.addProperty("Body", body);
        notification.addProperty("CreationDate", now().format(STAMP));
        notification.addProperty("IsRead", false);
        notifications.add(notification);
    }

    private List<JsonObject> notificationsOf(User user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject notification : notifications) {
            if (notification.get("MobileNumber").getAsString().equals(user.mobile)) {
                mine.add(notification);
            }
        }
        return mine;
    }

    private JsonObject unreadCount(User user) {
        int unread = 0;
        for (JsonObject notification : notificationsOf(user)) {
            unread += notification.get("IsRead").getAsBoolean() ? 0 : 1;
        }
        JsonObject answer = ok();
        answer.addProperty("Data", unread);
        // The unread count answer also reports whether orders are taken right now.
        answer.add("OrderPossibilityResult", orderPossibility());
        return answer;
    }

    private JsonObject userNotifications(User user, int page) {
        // Newest first, 20 per page.
        return data(pageOf(notificationsOf(user), page, 20));
    }

    private JsonObject markRead(User user, String ids) {
        // Takes a comma-separated id list; ids are trimmed, and ids that are unknown or belong to
        // another user are ignored.
        for (String id : ids.split(",")) {
            for (JsonObject notification : notificationsOf(user)) {
                if (notification.get("Id").getAsString().equals(id.trim())) {
                    notification.addProperty("IsRead", true);
                }
            }
        }
        return ok();
    }

    // ************************************ Loyalty ************************************

    private void addPoints(User user, int points, String description) {
        // A negative amount records a redemption; each change gets a history entry stamped with
        // the current clock.
        user.points += points;
        JsonObject entry = new JsonObject();
        entry.addProperty("Description", description);
        entry.addProperty("Points", points);
        entry.addProperty("CreationDate", now().format(STAMP));
        user.history.add(entry);
    }

    private void giveReward(User user, JsonObject reward, boolean taken, LocalDateTime expiry) {
        JsonObject given = new JsonObject();
        // A reward without Id or ImageUrl, as the welcome reward may be, gets RewardId 0 and an
        // empty image.
        given.addProperty("RewardId", reward.has("Id") ? reward.get("Id").getAsInt() : 0);
        given.addProperty("Title", reward.get("Title").getAsString());
        given.addProperty("Description", reward.get("Description").getAsString());
        given.addProperty("ImageUrl", reward.has("ImageUrl") ? reward.get("ImageUrl").getAsString() : "");
        given.addProperty("ExpiryDate", expiry.format(STAMP));
        // True for redeemed rewards and false for the welcome gift.
        given.addProperty("HasTaken", taken);
        user.rewards.add(given);
    }

    private JsonObject redeem(User user, int id) {
        JsonObject reward = find("Rewards", id);
        if (reward == null) {
            return fail(1, "No such reward");
        }
        // Checks run in order: unknown reward, once-only reward already held, then points, so a
        // user who lacks the points for a once-only reward already held gets 23, not 22.
        if (reward.get("Once").getAsBoolean()) {
            for (JsonObject given : user.rewards) {
                if (given.get("RewardId").getAsInt() == id) {
                    return fail(23, "This reward can be redeemed once");
                }
            }
        }
        int cost = reward.get("NumberOfPoints").getAsInt();
        if (user.points < cost) {
            return fail(22, "Not enough points");
        }
        addPoints(user, -cost, "Redeemed " + reward.get("Title").getAsString());
        // A redeemed reward is valid for 30 days from now on the current clock.
        giveReward(user, reward, true, now().plusDays(30));
        notify(user.mobile, "Reward redeemed", reward.get("Title").getAsString() + " is yours.");
        return ok();
    }

    private JsonObject userRewards(User user, int page) {
        JsonArray list = pageOf(user.rewards, page, 10);
        for (JsonElement element : list) {
            JsonObject reward = element.getAsJsonObject();
            // IsExpired is worked out at each request against the current clock and written onto
            // the stored reward itself.
            reward.addProperty("IsExpired", LocalDateTime.parse(reward.get("ExpiryDate").getAsString()).isBefore(now()));
        }
        JsonObject answer = ok();
        answer.add("RewardModel", list);
        // TotalResult counts all of the user's rewards, not just this page.
        answer.addProperty("TotalResult", user.rewards.size());
        return answer;
    }

    // ************************************ Branches ************************************

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        // Haversine great-circle distance on a sphere of radius 6371 km; one degree of latitude
        // comes to about 111.2 km.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject closestBranches(double latitude, double longitude) {
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("Branches")) {
            // A copy, so the added Distance stays out of the seed.
            JsonObject branch = element.getAsJsonObject().deepCopy();
            branch.addProperty("Distance", distanceKm(latitude, longitude,
                    branch.get("Latitude").getAsDouble(), branch.get("Longitude").getAsDouble()));
            near.add(branch);
        }
        // Nearest first, so the in-range list keeps that order and the fallback is the nearest
        // branch of all.
        near.sort((a, b) -> Double.compare(a.get("Distance").getAsDouble(), b.get("Distance").getAsDouble()));
        JsonArray within = new JsonArray();
        for (JsonObject branch : near) {
            if (branch.get("Distance").getAsDouble() <= seed.get("CheckInRadiusKm").getAsDouble()) {
                within.add(branch);
            }
        }
        JsonObject branches = new JsonObject();
        // Either the in-range list or the single nearest out-of-range branch is sent, not both.
        if (within.size() > 0) {
            branches.add("WithinTheRangeBranches", within);
        } else {
            branches.add("OutSideTheRangeBranch", near.get(0));
        }
        return data(branches);
    }

    private JsonObject checkIn(User user, int branchId) {
        JsonObject branch = find("Branches", branchId);
        if (branch == null) {
            return fail(1, "No such branch");
        }
        // The key joins branch id and today's date on the current clock, so a second check-in at
        // that branch the same day fails with 24, while another branch, or the next day after
        // setNow, earns points again.
        String visit = branchId + "@" + now().toLocalDate();
        if (user.checkIns.contains(visit)) {
            return fail(24, "You already checked in at this branch today");
        }
        user.checkIns.add(visit);
        addPoints(user, seed.get("CheckInPoints").getAsInt(), "Visit to " + branch.get("Name").getAsString());
        notify(user.mobile, "Thanks for visiting", "You earned points at " + branch.get("Name").getAsString() + ".");
        return ok();
    }

    private JsonObject branchDetails(int id) {
        JsonObject branch = find("Branches", id);
        if (branch == null) {
            return fail(1, "No such branch");
        }
        JsonObject details = branch.deepCopy();
        JsonObject hours = seed.getAsJsonObject("OpeningHours");
        // WorkingHours is the seed's From and To joined by " - ".
        details.addProperty("WorkingHours", hours.get("From").getAsString() + " - " + hours.get("To").getAsString());
        return data(details);
    }

    // ************************************ Addresses ************************************

    private JsonObject cities(String countryId) {
        JsonArray list = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("Cities")) {
            // Country ids compare as text; only Id and Name go out, and the areas come from
            // GetDeliveryAreas instead.
            if (element.getAsJsonObject().get("CountryId").getAsString().equals(countryId)) {
                JsonObject city = new JsonObject();
                city.add("Id", element.getAsJsonObject().get("Id"));
                city.add("Name", element.getAsJsonObject().get("Name"));
                list.add(city);
            }
        }
        JsonObject answer = ok();
        answer.add("CitiesList", list);
        return answer;
    }

    private JsonObject areas(String cityId) {
        JsonObject city = find("Cities", Integer.parseInt(cityId));
        return city == null ? fail(1, "No such city") : data(city.getAsJsonArray("Areas"));
    }

    private JsonObject addAddress(User user, JsonObject body) {
        // Prefixing "0" lets an empty CityId parse instead of throwing; "3" becomes "03", which
        // still parses to 3.
        JsonObject city = find("Cities", Integer.parseInt("0" + str(body, "CityId")));
        boolean areaInCity = false;
        if (city != null) {
            for (JsonElement area : city.getAsJsonArray("Areas")) {
                // The area must be one of the chosen city's areas; ids compare as text.
                areaInCity |= area.getAsJsonObject().get("Id").getAsString().equals(str(body, "AreaId"));
            }
        }
        // Name needs at least 3 characters and Address at least 10, and BuildingNumber, Latitude
        // and Longitude must be present; any miss gives the same failure.
        if (!areaInCity || str(body, "Name").length() < 3 || str(body, "BuildingNumber").isEmpty()
                || str(body, "Address").length() < 10 || str(body, "Latitude").isEmpty() || str(body, "Longitude").isEmpty()) {
            return fail(1, "The address is not complete");
        }
        // The posted body itself is stored with Id and MobileNumber added, and the new Id is
        // answered as a string.
        body.addProperty("Id", addresses.size() + 1);
        body.addProperty("MobileNumber", user.mobile);
        addresses.add(body);
        log("Address " + body.get("Id") + " of " + user.mobile + ": " + body);
        return data(body.get("Id").getAsString());
    }

    // ************************************ Promo codes ************************************

    private JsonObject promo(String code) {
        for (JsonElement element : seed.getAsJsonArray("PromoCodes")) {
            // Codes match regardless of case; addOrder records the seed's spelling in usedPromos.
            if (element.getAsJsonObject().get("Code").getAsString().equalsIgnoreCase(code)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** 0 expired, 1 used, 2 not found, 3 not active, 4 accepted, 5 below the minimum. */
    private int promoStatus(User user, JsonObject promo, double orderAmount) {
        // Checks run in this order, so an inactive code that has also expired reports 3, and an
        // expiry date stays valid through that whole day.
        if (promo == null) {
            return 2;
        }
        if (!promo.get("Active").getAsBoolean()) {
            return 3;
        }
        if (LocalDate.parse(promo.get("Expiry").getAsString()).isBefore(now().toLocalDate())) {
            return 0;
        }
        if (promo.get("OncePerUser").getAsBoolean() && user.usedPromos.contains(promo.get("Code").getAsString())) {
            return 1;
        }
        // A zero amount skips the minimum check: with a minimum of 50, an amount of 30 gives 5
        // while 0 gives 4.
        if (orderAmount > 0 && orderAmount < promo.get("MinimumOrderAmount").getAsDouble()) {
            return 5;
        }
        return 4;
    }

    private JsonObject checkPromo(User user, String code, double orderAmount) {
        JsonObject promo = promo(code);
        JsonObject answer = ok();
        answer.addProperty("PromotionCodeStatus", promoStatus(user, promo, orderAmount));
        // The status is answered even for an unknown code; type, value and minimum only when the
        // code exists.
        if (promo != null) {
            answer.add("PromotionType", promo.get("Type"));
            answer.add("Value", promo.get("Value"));
            answer.add("MinimumOrderAmount", promo.get("MinimumOrderAmount"));
        }
        return answer;
    }

    // ************************************ Orders ************************************

    private JsonObject orderPossibility() {
        JsonObject hours = seed.getAsJsonObject("OpeningHours");
        LocalTime time = now().toLocalTime();
        JsonObject result = new JsonObject();
        // Open from the From time inclusive to the To time exclusive; with 09:00 to 21:00, 21:00
        // itself reads as closed.
        result.addProperty("CanOrder", !time.isBefore(LocalTime.parse(hours.get("From").getAsString()))
                && time.isBefore(LocalTime.parse(hours.get("To").getAsString())));
        result.addProperty("FromDate", hours.get("To").getAsString());
        result.addProperty("ToDate", hours.get("From").getAsString());
        return result;
    }

    private static LocalDateTime parseTime(String text) {
        // Accepts a space or T between date and time and adds seconds to a minutes-only value, so
        // a time of 14:30 becomes 14:30:00 on its date.
        String value = text.trim().replace(' ', 'T');
        return LocalDateTime.parse(value.length() == 16 ? value + ":00" : value);
    }

    private static double round(double value) {
        // Rounds to cents, halves up: 10.456 gives 1045.6, rounded to 1046, so 10.46.
        return Math.round(value * 100) / 100.0;
    }

    private JsonObject addOrder(User user, JsonObject body) {
        // The seed's shop-wide switches come first and refuse any order with 45 or 46.
        if (!seed.get("ReceivingOrders").getAsBoolean()) {
            return fail(45, "We are not taking orders today");
        }
        if (seed.get("BusyBrand").getAsBoolean()) {
            return fail(46, "We are busy");
        }
        JsonArray posted = body.getAsJsonArray("OrderItems");
        if (posted == null || posted.size() == 0) {
            return fail(1, "The order has no items");
        }
        Order order = new Order();
        // A DeliveryDate on the order makes it scheduled, which skips the opening-hours check but
        // must lie in the future; without one the order is refused with 37 outside opening hours.
        order.scheduled = body.has("DeliveryDate");
        order.deliveryDate = order.scheduled ? parseTime(str(body, "DeliveryDate")) : null;
        if (!order.scheduled && !orderPossibility().get("CanOrder").getAsBoolean()) {
            JsonObject answer = fail(37, "We are not taking orders now");
            answer.add("OrderPossibilityResult", orderPossibility());
            return answer;
        }
        if (order.scheduled && !order.deliveryDate.isAfter(now())) {
            return fail(38, "That time has passed");
        }
        double subTotal = 0;
        for (JsonElement element : posted) {
            JsonObject item = element.getAsJsonObject();
            JsonObject product = find("Products", item.get("ItemID").getAsInt());
            // Each item must exist, allow online ordering and quote the seed's current PriceId,
            // else the whole order fails with 21.
            if (product == null || !product.get("HasOnlineOrdering").getAsBoolean()
                    || product.get("PriceId").getAsInt() != item.get("PriceId").getAsInt()) {
                return fail(21, "This service cannot be ordered");
            }
            int quantity = item.get("Quantity").getAsInt();
            double unit = product.get("Price").getAsDouble();
            JsonArray optionNames = new JsonArray();
            for (JsonObject option : chosenOptions(product, item)) {
                // Option prices add to the unit price before the quantity multiplies it.
                unit += option.get("Price").getAsDouble();
                JsonObject name = new JsonObject();
                name.add("Name", option.get("Name"));
                optionNames.add(name);
            }
            String slot = "";
            if (item.has("DeliveryDate")) {
                LocalDateTime reserved = parseTime(str(item, "DeliveryDate"));
                // An item's own DeliveryDate books a slot for that service; it must lie in the
                // future and not be held by an order already stored.
                if (!reserved.isAfter(now()) || booked(product.get("Id").getAsInt(), reserved)) {
                    return fail(38, "The time booked for " + product.get("Name").getAsString() + " is not free");
                }
                slot = reserved.toString();
            }
            JsonObject line = new JsonObject();
            line.add("ItemID", product.get("Id"));
            line.add("Name", product.get("Name"));
            line.add("Url", product.get("ImageUrl"));
            line.addProperty("Quantity", quantity);
            // The line price includes options: a 40 service with a 10 option, quantity 2, gives
            // 100.
            line.addProperty("TotalPriceWithOptionItemsPrices", round(unit * quantity));
            line.addProperty("SpecialInstructions", str(item, "SpecialInstructions"));
            line.addProperty("PricingTypes", 1);
            line.addProperty("Slot", slot);
            line.addProperty("DeliveryDate", slot.isEmpty() ? null : LocalDateTime.parse(slot).format(STAMP));
            line.addProperty("ReceiverMobileNumber", item.has("ReceiverMobileNumber") ? str(item, "ReceiverMobileNumber") : null);
            line.add("OrderItemOptions", optionNames);
            // The posted item is kept whole so that reorder can find the chosen options again.
            line.add("Posted", item);
            order.items.add(line);
            subTotal += unit * quantity;
        }
        subTotal = round(subTotal);
        // Example with Discount 0.1 and Tax 0.05: subtotal 100 less 10 is 90; a type 0 promo of 20
        // takes 18, leaving 72; deducting 30 of balance leaves 42; tax 2.10 makes TotalAmount
        // 44.10.
        double discount = round(subTotal * seed.get("Discount").getAsDouble());
        double total = subTotal - discount;
        double promoAmount = 0;
        String code = str(body, "PromotionCode");
        if (!code.isEmpty()) {
            JsonObject promo = promo(code);
            // The promo is checked against the subtotal before the shop discount.
            if (promoStatus(user, promo, subTotal) != 4) {
                return fail(16, "The promo code cannot be used");
            }
            // Type 0 is a percentage of the discounted total; any other type is a fixed amount
            // capped at that total.
            promoAmount = promo.get("Type").getAsInt() == 0
                    ? round(total * promo.get("Value").getAsDouble() / 100) : Math.min(total, promo.get("Value").getAsDouble());
            total -= promoAmount;
        }
        // Balance pays at most what is left after discounts, so neither the total nor the balance
        // goes below zero.
        double redeemed = body.has("DeductFromBalance") && body.get("DeductFromBalance").getAsBoolean() ? Math.min(user.balance, total) : 0;
        total -= redeemed;
        double tax = seed.get("Tax").getAsDouble();
        double taxAmount = round(total * tax);

        // Nothing has been changed before this point, so any refusal above leaves the user, the
        // orders and the slots as they were.
        order.id = orders.size() + 1;
        order.mobile = user.mobile;
        order.created = now();
        order.paymentsType = body.get("PaymentsType").getAsInt();
        // PaymentsType 2 waits for card payment with status 0; any other type places the order at
        // once.
        order.status = order.paymentsType == 2 ? 0 : 1;
        if (!code.isEmpty()) {
            // The promo counts as used as soon as the order is created, whatever becomes of its
            // payment.
            user.usedPromos.add(promo(code).get("Code").getAsString());
        }
        user.balance = round(user.balance - redeemed);
        JsonObject detail = new JsonObject();
        detail.addProperty("CurrencyAbbreviation", seed.get("Currency").getAsString());
        detail.addProperty("SubTotalAmount", subTotal);
        detail.addProperty("TotalDiscountAmount", discount);
        detail.addProperty("DiscountAmount", promoAmount);
        detail.addProperty("RedemptionAmount", round(redeemed));
        detail.addProperty("DeliveryFees", 0);
        detail.addProperty("Tax", tax);
        detail.addProperty("TaxAmount", taxAmount);
        detail.addProperty("TotalAmount", round(total + taxAmount));
        detail.addProperty("SpecialInstructions", str(body, "SpecialInstructions"));
        order.detail = detail;
        orders.add(order);

        JsonObject answer = ok();
        // A card order gets a payment token and the user's cards; as nothing here ever moves
        // status 0 to 1, such an order does not reach placed and earns no points or vouchers.
        if (order.status == 0) {
            order.paymentToken = "pay-" + order.id + "-" + UUID.randomUUID();
            answer.addProperty("PaymentToken", order.paymentToken);
            answer.add("CustomerPaymentCardInfos", user.cards);
            notify(user.mobile, "Order #" + order.id, "Your order is waiting for payment.");
        } else {
            placed(user, order);
        }
        return answer;
    }

    /** A placed order earns points and makes the vouchers of its items, a gift's for its receiver. */
    private void placed(User user, Order order) {
        // Points are TotalAmount times PointsPerCurrencyUnit, cut to a whole number: 44.10 at 1
        // per unit gives 44.
        int points = (int) (order.detail.get("TotalAmount").getAsDouble() * seed.get("PointsPerCurrencyUnit").getAsDouble());
        addPoints(user, points, "Order #" + order.id);
        notify(user.mobile, "Order #" + order.id, "We received your order.");
        // One voucher per line whatever its Quantity, addressed to the receiver when the line
        // names one.
        for (JsonObject line : order.items) {
            JsonObject product = find("Products", line.get("ItemID").getAsInt());
            String receiver = str(line, "ReceiverMobileNumber");
            JsonObject voucher = new JsonObject();
            voucher.addProperty("MobileNumber", receiver.isEmpty() ? user.mobile : receiver);
            voucher.add("ProductItemId", product.get("Id"));
            voucher.add("ProductName", product.get("Name"));
            voucher.add("Description", product.get("Description"));
            voucher.add("ProductImage", product.get("ImageUrl"));
            voucher.addProperty("Status", "Active");
            voucher.addProperty("CreationDate", now().format(STAMP));
            voucher.addProperty("ExpiryDate", now().plusDays(seed.get("VoucherValidDays").getAsInt()).format(STAMP));
            voucher.add("DeliveryDate", line.get("DeliveryDate"));
            if (!receiver.isEmpty()) {
                voucher.addProperty("SenderName", (user.firstName + " " + user.lastName).trim());
                voucher.addProperty("SenderMobileNumber", user.mobile);
                notify(receiver, "You received a gift", user.firstName + " sent you " + product.get("Name").getAsString() + ".");
            }
            vouchers.add(voucher);
        }
    }

    private Order order(User user, String id) {
        for (Order order : orders) {
            // Ids compare as text and the order must belong to the caller; anything else gives
            // null.
            if (String.valueOf(order.id).equals(id) && order.mobile.equals(user.mobile)) {
                return order;
            }
        }
        return null;
    }

    /** A placed order is closed once all its booked times have passed. */
    private int status(Order order) {
        // Only placed orders can read as closed, decided by the latest of the order's DeliveryDate
        // and its items' slots; an order with neither stays 1. Example: slots at 10:00 and 15:00
        // close the order from 15:00:01 that day.
        if (order.status == 1) {
            LocalDateTime last = order.deliveryDate;
            for (JsonObject line : order.items) {
                if (!str(line, "Slot").isEmpty() && (last == null || LocalDateTime.parse(str(line, "Slot")).isAfter(last))) {
                    last = LocalDateTime.parse(str(line, "Slot"));
                }
            }
            if (last != null && last.isBefore(now())) {
                return 6;
            }
        }
        return order.status;
    }

    private JsonObject orderSummary(Order order) {
        JsonObject summary = new JsonObject();
        summary.addProperty("Id", order.id);
        // Both fields carry the same derived number, recomputed on each call.
        summary.addProperty("StatusID", status(order));
        summary.addProperty("Status", status(order));
        summary.addProperty("IsRated", order.rated);
        summary.addProperty("IsScheduled", order.scheduled);
        summary.addProperty("CreationDate", order.created.format(STAMP));
        summary.addProperty("DeliveryDate", order.deliveryDate == null ? null : order.deliveryDate.format(STAMP));
        return summary;
    }

    private JsonObject userOrders(User user, int page) {
        List<JsonObject> mine = new ArrayList<>();
        for (Order order : orders) {
            if (order.mobile.equals(user.mobile)) {
                mine.add(orderSummary(order));
            }
        }
        JsonObject answer = ok();
        // Newest first, 10 per page.
        answer.add("UserOrderModel", pageOf(mine, page, 10));
        return answer;
    }

    private JsonObject orderDetails(Order order) {
        JsonObject answer = ok();
        for (Map.Entry<String, JsonElement> entry : orderSummary(order).entrySet()) {
            answer.add(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, JsonElement> entry : order.detail.entrySet()) {
            answer.add(entry.getKey(), entry.getValue());
        }
        // Item lines go out as stored, including the internal Slot and Posted fields.
        answer.add("OrderItems", new Gson().toJsonTree(order.items));
        return answer;
    }

    private JsonObject reorder(Order order) {
        if (order == null) {
            return fail(1, "No such order");
        }
        JsonArray items = new JsonArray();
        for (JsonObject line : order.items) {
            JsonObject product = find("Products", line.get("ItemID").getAsInt());
            JsonObject posted = line.getAsJsonObject("Posted");
            // Reorder prices and the IsBlocked flag come from the seed product as it is now, not
            // from what the order paid.
            JsonObject item = product(product);
            item.add("Url", product.get("ImageUrl"));
            item.add("Quantity", line.get("Quantity"));
            item.addProperty("PricingTypes", 1);
            item.add("Instructions", line.get("SpecialInstructions"));
            item.addProperty("IsBlocked", !product.get("HasOnlineOrdering").getAsBoolean());
            JsonArray options = new JsonArray();
            double unit = product.get("Price").getAsDouble();
            for (JsonObject option : chosenOptions(product, posted)) {
                JsonObject copy = option.deepCopy();
                copy.add("ItemTotalPrice", option.get("Price"));
                options.add(copy);
                unit += option.get("Price").getAsDouble();
            }
            item.addProperty("HasOptions", options.size() > 0);
            item.add("ReorderOptionItems", options);
            item.addProperty("ItemTotalPrice", round(unit * line.get("Quantity").getAsInt()));
            items.add(item);
        }
        return data(items);
    }

    private JsonObject rateOrder(User user, JsonObject body) {
        Order order = order(user, str(body, "OrderId"));
        // Only a closed order of the caller's that is not yet rated can be rated, and only once.
        if (order == null || status(order) != 6 || order.rated) {
            return fail(1, "This order cannot be rated");
        }
        order.rated = true;
        log("Order #" + order.id + " rated " + str(body, "RateValue") + ": " + str(body, "CustomerFeedback"));
        return ok();
    }

    private Order paid(User user, String paymentToken) {
        for (Order order : orders) {
            // The token must belong to one of the caller's orders; another user's token finds
            // nothing.
            if (order.mobile.equals(user.mobile) && paymentToken.equals(order.paymentToken)) {
                return order;
            }
        }
        return null;
    }

    private JsonObject paymentEnded(User user, String paymentToken, int status, String line) {
        Order order = paid(user, paymentToken);
        if (order == null) {
            return fail(1, "No such payment");
        }
        // Only an order still waiting moves to 5 or 10, so the first ending sticks and later calls
        // only log.
        if (order.status == 0) {
            order.status = status;
        }
        log("Order #" + order.id + ": " + line);
        return ok();
    }

    /** The payment stand-in never pays, so a payment only ever reads as not paid (0). */
    private JsonObject paymentStatus(User user, String paymentToken) {
        Order order = paid(user, paymentToken);
        if (order == null) {
            return fail(1, "No such payment");
        }
        JsonObject answer = ok();
        answer.addProperty("Data", 0);
        return answer;
    }

    private JsonObject userVouchers(User user, int page) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject voucher : vouchers) {
            // Matched by the voucher's mobile number, so a gift shows for the receiver, not the
            // sender.
            if (voucher.get("MobileNumber").getAsString().equals(user.mobile)) {
                mine.add(voucher);
            }
        }
        JsonObject answer = ok();
        answer.addProperty("TotalResult", mine.size());
        answer.add("CustomerProductModel", pageOf(mine, page, 10));
        return answer;
    }
}
