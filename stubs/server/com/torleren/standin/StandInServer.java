// Stand-in server for the tests: no part of the app. REST side of the stand-in backend and its start.
package com.torleren.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torleren.standin.StandInState.Card;
import com.torleren.standin.StandInState.Driver;
import com.torleren.standin.StandInState.Fail;
import com.torleren.standin.StandInState.Offer;
import com.torleren.standin.StandInState.Photo;
import com.torleren.standin.StandInState.Request;
import com.torleren.standin.StandInState.Rider;
import com.torleren.standin.StandInState.Vehicle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend: the REST API under /api, the iDEAL stand-in page, route images,
 * and (through StandInSocket) socket.io. It answers every call with HTTP 200 and JSON; errors are
 * {"code": "&lt;integer&gt;"}. Tests call {@link #startOnce()} before any app class is loaded.
 */
public class StandInServer {
    private static StandInServer running;

    public final StandInState state;
    public final StandInSocket socket;
    public final HttpServer http;
    /** http://127.0.0.1:&lt;port&gt;, the base of the API, the payment page and route images. */
    public final String baseUrl;

    /**
     * Starts both servers on free ports of 127.0.0.1 with the seed stubs/data.json, once per JVM
     * (per class loader), and points the app at them through the system properties tutus.api.url
     * and tutus.socket.url. Later calls return the running server.
     */
    public static synchronized StandInServer startOnce() {
        if (running == null) {
            try {
                running = new StandInServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            System.setProperty("tutus.api.url", running.baseUrl + "/api");
            System.setProperty("tutus.socket.url", "http://127.0.0.1:" + running.socket.server.getConfiguration().getPort());
        }
        return running;
    }

    private StandInServer() throws IOException, JSONException {
        state = new StandInState(Paths.get(System.getProperty("user.dir"), "stubs", "data.json"));
        int socketPort;
        try (ServerSocket probe = new ServerSocket(0)) {
            socketPort = probe.getLocalPort();
        }
        socket = new StandInSocket(state, socketPort);
        state.socket = socket;
        socket.server.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/payment/ideal/")) {
                synchronized (state) {
                    Offer o = state.offer(Integer.valueOf(path.substring(15)));
                    if (o.idealPaid) {
                        ex.getResponseHeaders().set("Location", "tutus://payment-accepted?responseId=" + o.id);
                        ex.sendResponseHeaders(302, -1);
                        ex.close();
                        return;
                    }
                    type = "text/html; charset=utf-8";
                    body = ("<html><head><meta http-equiv=\"refresh\" content=\"3\"></head><body><h1>iDEAL (stand-in)</h1>"
                            + "<p>Ride offer " + o.id + ": " + o.request.currency + " " + o.offeredPrice + " is not paid."
                            + " This test page charges nothing.</p></body></html>").getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.startsWith("/route/") && path.endsWith(".png")) {
                type = "image/png";
                body = routeImage(Integer.valueOf(path.substring(7, path.length() - 4)));
            } else {
                Map<String, String> form = form(ex.getRequestBody());
                Object reply;
                synchronized (state) {
                    try {
                        reply = path.startsWith("/api/") ? api(path.substring(4), form) : null;
                        if (reply == null) throw new Fail("1009");
                    } catch (Fail f) {
                        reply = new JSONObject().put("code", f.code);
                    }
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail | NumberFormatException e) {
            type = "application/json; charset=utf-8";
            body = "{\"code\":\"1009\"}".getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            type = "application/json; charset=utf-8";
            body = "{\"code\":\"1010\"}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads a form body (application/x-www-form-urlencoded, UTF-8). */
    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(buf.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** A required text field; absent, empty or the text "null" (a null sent by RequestParams' varargs) give 1010. */
    private static String text(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.isEmpty() || v.equals("null")) throw new Fail("1010");
        return v;
    }

    private static double num(Map<String, String> f, String key) {
        try {
            return Double.parseDouble(text(f, key));
        } catch (NumberFormatException e) {
            throw new Fail("1010");
        }
    }

    private static int integer(Map<String, String> f, String key) {
        try {
            return Integer.parseInt(text(f, key));
        } catch (NumberFormatException e) {
            throw new Fail("1010");
        }
    }

    /** A list sent by RequestParams as key[0], key[1], … */
    private static List<String> list(Map<String, String> f, String key) {
        List<String> values = new ArrayList<>();
        for (int i = 0; f.containsKey(key + "[" + i + "]"); i++) values.add(f.get(key + "[" + i + "]"));
        if (values.isEmpty()) throw new Fail("1010");
        return values;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", "0");
    }

    /** One REST call: path without "/api", form fields. Returns the JSON reply (an array for help contents). */
    private Object api(String path, Map<String, String> f) throws JSONException {
        if (path.startsWith("/user/activation-sms/")) {
            Driver d = state.driver(path.substring(21));
            if (d.activated) return new JSONObject().put("code", 402);
            d.activationCode = state.newActivationCode();
            System.out.println("[stand-in] SMS to " + d.phone + ": your Tutus activation code is " + d.activationCode);
            return new JSONObject().put("code", 0);
        }
        if (path.startsWith("/driver/trip-history/")) {
            return ok().put("trip", trip(trip(state.workingDriver(f.get("token")), path.substring(21))));
        }
        if (path.startsWith("/driver/trip/resend-receipt/")) {
            Driver d = state.workingDriver(f.get("token"));
            Request r = trip(d, path.substring(28));
            System.out.println("[stand-in] mail to " + d.email + ": receipt of trip " + r.id + ", " + r.fromAddress + " → "
                    + r.toAddress + ", " + r.currency + " " + r.totalPrice);
            return ok();
        }
        switch (path) {
            case "/user/register": {
                String email = text(f, "email");
                if (state.driverByEmail(email) != null) throw new Fail("1002");
                Driver d = new Driver();
                d.id = state.newId();
                d.email = email;
                d.password = text(f, "password");
                d.firstName = text(f, "firstName");
                d.lastName = text(f, "lastName");
                d.countryPhoneCode = text(f, "countryPhoneCode");
                d.phone = f.containsKey("phone") ? f.get("phone") : "";
                d.profileImage = "";
                d.facebookId = f.get("facebookId");
                d.showEarningMenu = true;
                state.drivers.add(d);
                String token = state.newToken();
                state.driverTokens.put(token, d);
                return ok().put("token", token);
            }
            case "/driver/login":
                return loginReply(state.login(f.get("email"), f.get("password")));
            case "/user/facebook-login": {
                for (Driver d : state.drivers) {
                    if (d.facebookId != null && d.facebookId.equals(f.get("facebookId"))) {
                        if (d.banned) throw new Fail("1003");
                        String token = state.newToken();
                        state.driverTokens.put(token, d);
                        return loginReply(token);
                    }
                }
                throw new Fail("1009");
            }
            case "/driver/forgot/password": {
                Driver d = state.driverByEmail(text(f, "email"));
                if (d == null) throw new Fail("1009");
                d.passwordToken = state.newToken();
                System.out.println("[stand-in] mail to " + d.email + ": reset your password with token " + d.passwordToken);
                return ok();
            }
            case "/driver/reset/password": {
                String token = text(f, "passwordToken");
                String password = newPassword(f, "newPassword", f.get("newPassword"));
                for (Driver d : state.drivers) {
                    if (token.equals(d.passwordToken)) {
                        d.password = password;
                        d.passwordToken = null;
                        return ok();
                    }
                }
                throw new Fail("1007");
            }
            case "/user/activate": {
                Driver d = state.driver(f.get("token"));
                if (!d.activated) {
                    if (d.activationCode == null || !d.activationCode.equals(f.get("activationCode"))) throw new Fail("1005");
                    d.activated = true;
                }
                return ok();
            }
            case "/driver": {
                Driver d = state.driver(f.get("token"));
                int trips = 0, distance = 0;
                for (Request r : state.history(d)) {
                    if (r.status == StandInState.ENDED) {
                        trips++;
                        distance += r.estimatedDistance;
                    }
                }
                double[] rating = state.driverRating(d);
                return ok().put("settings", new JSONObject().put("showEarningMenu", d.showEarningMenu))
                        .put("user", new JSONObject().put("email", d.email).put("firstName", d.firstName).put("lastName", d.lastName)
                                .put("phoneNumber", d.phone).put("countryPhoneCode", d.countryPhoneCode).put("profileImage", d.profileImage))
                        .put("tripCount", trips).put("tripDistance", distance).put("avaragePoint", rating[0])
                        .put("totalPointCount", (int) rating[1]).put("banned", d.banned);
            }
            case "/driver/update": {
                Driver d = state.workingDriver(f.get("token"));
                String email = text(f, "email");
                Driver other = state.driverByEmail(email);
                if (other != null && other != d) throw new Fail("1002");
                String code = text(f, "countryPhoneCode");
                if (!code.matches("\\+\\d+")) throw new Fail("1010");
                d.firstName = text(f, "firstName");
                d.lastName = text(f, "lastName");
                d.email = email;
                d.countryPhoneCode = code;
                d.phone = f.containsKey("phone") ? f.get("phone") : "";
                return ok();
            }
            case "/driver/update/profile-image":
                state.workingDriver(f.get("token")).profileImage = text(f, "profileImage");
                return ok();
            case "/driver/change-password": {
                Driver d = state.workingDriver(f.get("token"));
                if (!d.password.equals(f.get("oldPassword"))) throw new Fail("1006");
                d.password = newPassword(f, "newPassword", f.get("newPasswordAgain"));
                return ok();
            }
            case "/driver/vehicles": {
                Driver d = state.workingDriver(f.get("token"));
                JSONArray vehicles = new JSONArray();
                for (Vehicle v : d.vehicles) {
                    vehicles.put(new JSONObject().put("Id", v.id).put("VehicleId", v.vehicleId).put("Alias", v.alias)
                            .put("PlateNumber", v.plateNumber));
                }
                double[] rating = state.driverRating(d);
                return ok().put("vehicles", vehicles)
                        .put("driver", new JSONObject().put("Rating", rating[0]).put("ReviewCount", (int) rating[1]));
            }
            case "/driver/vehicle/images": {
                Driver d = state.workingDriver(f.get("token"));
                JSONArray gallery = new JSONArray();
                for (Photo p : state.vehicle(d, integer(f, "vehicleId")).photos) {
                    gallery.put(new JSONObject().put("Id", p.id).put("Image", p.image));
                }
                return ok().put("vehicleGallery", gallery);
            }
            case "/driver/vehicle/images/remove": {
                Vehicle v = state.vehicle(state.workingDriver(f.get("token")), integer(f, "vehicleId"));
                List<String> ids = list(f, "vehicleImageIds");
                v.photos.removeIf(p -> ids.contains(String.valueOf(p.id)));
                return ok();
            }
            case "/driver/vehicle/images/add": {
                Vehicle v = state.vehicle(state.workingDriver(f.get("token")), integer(f, "vehicleId"));
                for (String url : list(f, "vehicleImages")) {
                    Photo p = new Photo();
                    p.id = state.newId();
                    p.image = url;
                    v.photos.add(p);
                }
                return ok();
            }
            case "/driver/be-online": {
                Driver d = state.workingDriver(f.get("token"));
                d.activeVehicle = state.vehicle(d, integer(f, "vehicleId"));
                return ok();
            }
            case "/driver/earning": {
                JSONArray earnings = new JSONArray();
                for (Request r : state.history(state.workingDriver(f.get("token")))) {
                    if (r.status != StandInState.ENDED) continue;
                    earnings.put(new JSONObject().put("Id", r.id).put("Currency", r.currency).put("TotalPrice", r.totalPrice)
                            .put("Brand", r.confirmed.vehicle.alias).put("PlateNumber", r.confirmed.vehicle.plateNumber)
                            .put("RequestTime", r.requestTime).put("TotalDistance", r.estimatedDistance)
                            .put("TotalTripTime", StandInState.tripMinutes(r)));
                }
                return ok().put("earnings", earnings);
            }
            case "/driver/trip-history": {
                JSONArray trips = new JSONArray();
                for (Request r : state.history(state.workingDriver(f.get("token")))) trips.put(trip(r));
                return ok().put("trips", trips);
            }
            case "/driver/nearby-drivers": {
                state.rider(f.get("token"));
                double lat = num(f, "latitude"), lng = num(f, "longitude");
                JSONArray drivers = new JSONArray();
                for (Driver d : state.socket.online.keySet()) {
                    if (d.lat == null) continue;
                    double dy = (d.lat - lat) * 111320, dx = (d.lng - lng) * 111320 * Math.cos(Math.toRadians(lat));
                    int distance = (int) Math.sqrt(dx * dx + dy * dy);
                    if (distance > 10000) continue;
                    drivers.put(new JSONObject().put("DriverId", d.id).put("Lat", d.lat).put("Lng", d.lng)
                            .put("Bearing", d.bearing).put("Distance", distance));
                }
                return ok().put("drivers", drivers);
            }
            case "/request/estimated-price":
                state.rider(f.get("token"));
                return ok().put("estimatedPrice", state.price(integer(f, "estimatedDistance"), integer(f, "estimatedTime")))
                        .put("currency", state.currency);
            case "/v2/request/create": {
                Rider rider = state.rider(f.get("token"));
                Request r = new Request();
                r.id = state.newId();
                r.token = state.newToken();
                r.rider = rider;
                r.fromAddress = text(f, "fromAddress");
                r.toAddress = text(f, "toAddress");
                r.countryCode = f.get("countryCode");
                r.fromLat = num(f, "fromLat");
                r.fromLng = num(f, "fromLng");
                r.toLat = num(f, "toLat");
                r.toLng = num(f, "toLng");
                r.estimatedDistance = integer(f, "estimatedDistance");
                r.estimatedTime = integer(f, "estimatedTime");
                r.estimatedPrice = num(f, "estimatedPrice");
                if (r.estimatedPrice <= 0) r.estimatedPrice = state.price(r.estimatedDistance, r.estimatedTime);
                if (r.estimatedPrice >= 1e6) throw new Fail("1010");
                r.minPrice = Math.floor(r.estimatedPrice * 0.8);
                r.maxPrice = Math.ceil(r.estimatedPrice * 1.5);
                r.currency = state.currency;
                r.overviewPolyline = f.get("overviewPolyline");
                r.requestTime = StandInState.now();
                Request previous = state.currentRequest(rider);
                if (previous != null && previous.status == StandInState.OPEN) state.withdrawRequest(previous);
                state.requests.add(r);
                state.socket.offerToOnlineDrivers(r);
                return ok().put("requestToken", r.token).put("requestId", r.id);
            }
            case "/request": {
                state.workingDriver(f.get("userToken"));
                Request r = state.requestByToken(f.get("requestToken"));
                if (r.status != StandInState.OPEN) throw new Fail("1009");
                double[] rating = state.riderRating(r.rider);
                return ok().put("request", place(new JSONObject(), r).put("RequestToken", r.token).put("RequestType", r.requestType)
                        .put("EstimatedPrice", r.estimatedPrice).put("MinPrice", r.minPrice).put("MaxPrice", r.maxPrice)
                        .put("EstimatedDistance", r.estimatedDistance).put("UserRating", rating[0]).put("UserRatingCount", (int) rating[1]));
            }
            case "/response/create": {
                Driver d = state.workingDriver(f.get("token"));
                Request r = state.requestByToken(f.get("requestToken"));
                if (r.status != StandInState.OPEN) throw new Fail("1009");
                Offer o = new Offer();
                o.vehicle = state.vehicle(d, integer(f, "vehicleId"));
                o.eta = integer(f, "ETA");
                o.distanceToUser = integer(f, "distanceToUser");
                o.offeredPrice = num(f, "offeredPrice");
                o.vehicleLat = num(f, "vehicleLat");
                o.vehicleLng = num(f, "vehicleLng");
                o.id = state.newId();
                o.request = r;
                o.driver = d;
                for (Offer old : state.offers) {
                    if (old.request == r && old.driver == d) old.withdrawn = true;
                }
                state.offers.add(o);
                d.lat = o.vehicleLat;
                d.lng = o.vehicleLng;
                state.socket.toRoom(r.rider.token, "refresh");
                return ok().put("responseId", o.id);
            }
            case "/response/active-responses": {
                Driver d = state.workingDriver(f.get("token"));
                JSONArray responses = new JSONArray();
                for (Offer o : state.offers) {
                    if (o.driver != d || o.withdrawn || o.request.status != StandInState.OPEN) continue;
                    responses.put(new JSONObject()
                            .put("response", new JSONObject().put("Id", o.id).put("ETA", o.eta).put("DistanceToUser", o.distanceToUser)
                                    .put("OfferedPrice", o.offeredPrice))
                            .put("request", new JSONObject().put("routeImage", routeUrl(o.request)).put("Currency", o.request.currency)
                                    .put("UserRating", state.riderRating(o.request.rider)[0])));
                }
                return ok().put("responses", responses);
            }
            case "/response/cancel-active-response": {
                Driver d = state.workingDriver(f.get("token"));
                Offer o = state.offer(integer(f, "responseId"));
                if (o.driver != d || o.withdrawn || o.request.status != StandInState.OPEN) throw new Fail("1009");
                o.withdrawn = true;
                state.socket.toRoom(o.request.rider.token, "refresh");
                return ok();
            }
            case "/response/confirmed-response": {
                Request r = state.openTrip(state.workingDriver(f.get("token")));
                if (r == null) throw new Fail("1501");
                Driver d = r.confirmed.driver;
                double[] rating = state.riderRating(r.rider);
                return ok().put("request", place(new JSONObject(), r).put("Id", r.id).put("Status", r.status).put("RequestToken", r.token)
                                .put("TotalPrice", r.totalPrice).put("RequestType", r.requestType)
                                .put("UserNameSurname", r.rider.firstName + " " + r.rider.lastName)
                                .put("UserRatingCount", (int) rating[1]).put("DriverRating", rating[0]))
                        .put("response", new JSONObject().put("Id", r.confirmed.id)
                                .put("VehicleLat", d.lat != null ? d.lat : r.confirmed.vehicleLat)
                                .put("VehicleLng", d.lng != null ? d.lng : r.confirmed.vehicleLng))
                        .put("ratings", new JSONObject().put("userPoint", r.userPoint))
                        .put("payment", new JSONObject().put("Id", String.valueOf(r.paymentMethod)));
            }
            case "/request/arrived-to-user-destination": {
                Driver d = state.workingDriver(f.get("token"));
                step(d, f, StandInState.ACCEPTED, StandInState.ARRIVED);
                d.lat = num(f, "vehicleLat");
                d.lng = num(f, "vehicleLng");
                return ok();
            }
            case "/request/start-trip":
                step(state.workingDriver(f.get("token")), f, StandInState.ARRIVED, StandInState.ON_TRIP).startTime = StandInState.now();
                return ok();
            case "/request/end-trip":
                step(state.workingDriver(f.get("token")), f, StandInState.ON_TRIP, StandInState.ENDED).endTime = StandInState.now();
                return ok();
            case "/request/rate-user": {
                Request r = state.requestByToken(f.get("requestToken"));
                int point = integer(f, "point");
                if (point != -1 && (point < 1 || point > 5)) throw new Fail("1010");
                if (r.status != StandInState.ENDED) throw new Fail("1009");
                Driver d = state.driverTokens.get(f.get("token"));
                if (d != null) {
                    if (r.confirmed.driver != d) throw new Fail("1009");
                    r.userPoint = point;
                } else {
                    if (r.rider != state.rider(f.get("token"))) throw new Fail("1009");
                    r.driverPoint = point;
                    r.driverReview = f.containsKey("review") ? f.get("review") : "";
                    r.reviewAnonymous = "true".equals(f.get("anonymous"));
                    r.reviewTime = StandInState.now();
                }
                return ok();
            }
            case "/request/active-request": {
                Rider rider = state.rider(f.get("token"));
                Request r = state.currentRequest(rider);
                if (r == null) return ok();
                JSONArray responses = new JSONArray();
                for (Offer o : state.pendingOffers(r)) {
                    responses.put(driverCard(new JSONObject(), o, rider).put("Id", o.id).put("ETA", o.eta)
                            .put("DistanceToUser", o.distanceToUser).put("OfferedPrice", o.offeredPrice));
                }
                JSONObject reply = ok().put("request", place(new JSONObject(), r).put("Id", r.id).put("RequestToken", r.token)
                        .put("Status", r.status).put("EstimatedDistance", r.estimatedDistance).put("EstimatedPrice", r.estimatedPrice)
                        .put("EstimatedTime", r.estimatedTime).put("TotalPrice", r.totalPrice)).put("responses", responses);
                if (r.confirmed != null) {
                    Offer o = r.confirmed;
                    reply.put("activeResponse", driverCard(new JSONObject(), o, rider).put("Id", o.id)
                            .put("DriverPhoneNumber", o.driver.phone).put("RatingCount", (int) state.driverRating(o.driver)[1]));
                    reply.put("vehicleInfo", new JSONObject().put("Lat", o.driver.lat != null ? o.driver.lat : o.vehicleLat)
                            .put("Lng", o.driver.lng != null ? o.driver.lng : o.vehicleLng));
                }
                return reply;
            }
            case "/request/cancel-active-request": {
                Request r = state.currentRequest(state.rider(f.get("token")));
                if (r == null || r.status != StandInState.OPEN) throw new Fail("1012");
                state.withdrawRequest(r);
                return ok();
            }
            case "/request/response": {
                Rider rider = state.rider(f.get("token"));
                Offer o = state.offer(integer(f, "responseId"));
                if (o.request.rider != rider) throw new Fail("1009");
                JSONArray reviews = new JSONArray();
                for (Request r : state.requests) {
                    if (r.confirmed == null || r.confirmed.driver != o.driver || r.driverPoint <= 0) continue;
                    JSONObject review = new JSONObject().put("Review", r.driverReview).put("Point", r.driverPoint).put("ReviewDate", r.reviewTime);
                    if (!r.reviewAnonymous) review.put("ClientNameSurname", r.rider.firstName + " " + r.rider.lastName);
                    reviews.put(review);
                }
                JSONArray gallery = new JSONArray();
                for (Photo p : o.vehicle.photos) gallery.put(p.image);
                return ok().put("reviews", reviews).put("vehicleGallery", gallery)
                        .put("response", new JSONObject().put("Id", o.id).put("DriverId", o.driver.id)
                                .put("IsFavorited", rider.favouriteDriverIds.contains(o.driver.id))
                                .put("VehicleLat", o.vehicleLat).put("VehicleLng", o.vehicleLng));
            }
            case "/user/add-driver-to-favorites":
            case "/user/remove-driver-from-favorites": {
                Rider rider = state.rider(f.get("token"));
                Driver d = state.driverById(integer(f, "driverId"));
                if (d == null) throw new Fail("1009");
                if (path.startsWith("/user/add")) rider.favouriteDriverIds.add(d.id);
                else rider.favouriteDriverIds.remove(d.id);
                return ok();
            }
            case "/user/payment-methods": {
                Rider rider = state.rider(f.get("token"));
                JSONArray cards = new JSONArray();
                for (Card c : rider.cards) {
                    cards.put(new JSONObject().put("cardId", c.cardId).put("cardAssociation", c.cardAssociation)
                            .put("cardType", c.cardType).put("cardNumber", c.cardNumber));
                }
                return ok().put("creditCards", cards)
                        .put("paypal", new JSONObject().put("email", rider.paypalEmail != null ? rider.paypalEmail : JSONObject.NULL));
            }
            case "/user/add-credit-card": {
                Rider rider = state.rider(f.get("token"));
                Card c = new Card();
                c.cardId = state.newId();
                c.cardNumber = validCardNumber(f);
                c.cardAssociation = c.cardNumber.startsWith("4") ? "VISA"
                        : c.cardNumber.startsWith("34") || c.cardNumber.startsWith("37") ? "AMERICAN_EXPRESS" : "MASTER_CARD";
                c.cardType = "CREDIT_CARD";
                c.cardNumber = "**** **** **** " + c.cardNumber.substring(c.cardNumber.length() - 4);
                rider.cards.add(c);
                return ok().put("cardId", c.cardId);
            }
            case "/user/remove-credit-card": {
                Rider rider = state.rider(f.get("token"));
                int id = integer(f, "creditCardId");
                if (!rider.cards.removeIf(c -> c.cardId == id)) throw new Fail("1009");
                return ok();
            }
            case "/user/assign-paypal-account": {
                Rider rider = state.rider(f.get("token"));
                text(f, "authorizationToken");
                rider.paypalEmail = rider.email;
                return ok();
            }
            case "/user/unassign-paypal-account":
                state.rider(f.get("token")).paypalEmail = null;
                return ok();
            case "/request/confirm": {
                Rider rider = state.rider(f.get("token"));
                Offer o = state.offer(integer(f, "responseId"));
                if (o.request.rider != rider) throw new Fail("1009");
                int method = integer(f, "paymentMethod");
                if (method == StandInState.PAYPAL && rider.paypalEmail == null) throw new Fail("1011");
                if (method == StandInState.CARD) {
                    int cardId = integer(f, "cardId");
                    if (rider.cards.stream().noneMatch(c -> c.cardId == cardId)) throw new Fail("1011");
                }
                if (method < StandInState.PAYPAL || method > StandInState.CASH) throw new Fail("1010");
                state.confirm(o, method);
                return ok();
            }
            case "/payment/get-ideal-payment-url": {
                Rider rider = state.rider(f.get("token"));
                Offer o = state.offer(integer(f, "responseId"));
                if (o.request.rider != rider || o.withdrawn || o.request.status != StandInState.OPEN) throw new Fail("1009");
                return ok().put("paymentUrl", baseUrl + "/payment/ideal/" + o.id);
            }
            case "/request/trip/try-cancel": {
                Request r = cancellableTrip(state.rider(f.get("token")));
                return ok().put("canCancelUnPaid", r.status == StandInState.ACCEPTED).put("cancelReasons", state.cancelReasons);
            }
            case "/request/trip/cancel": {
                Request r = cancellableTrip(state.rider(f.get("token")));
                int reasonId = integer(f, "reasonId");
                boolean known = false;
                for (int i = 0; i < state.cancelReasons.length(); i++) {
                    JSONObject reason = state.cancelReasons.getJSONObject(i);
                    known |= reason.getInt("Id") == reasonId && reason.getBoolean("Active");
                }
                if (!known) throw new Fail("1010");
                r.status = StandInState.CANCELLED;
                r.cancelReasonId = reasonId;
                state.socket.toRoom("newrider_" + r.token, "newrider_cancel", r.token);
                return ok();
            }
            case "/support/driver/create-ticket": {
                StandInState.Ticket t = new StandInState.Ticket();
                t.email = state.workingDriver(f.get("token")).email;
                t.requestId = integer(f, "requestId");
                t.description = text(f, "description");
                t.supportType = integer(f, "supportType");
                if (t.supportType < 5 || t.supportType > 8) throw new Fail("1010");
                state.tickets.add(t);
                return ok();
            }
            case "/support/driver/help-contents": {
                JSONArray contents = new JSONArray();
                for (int i = 0; i < state.helpContents.length(); i++) {
                    JSONObject c = state.helpContents.getJSONObject(i);
                    if (String.valueOf(c.getInt("Subject")).equals(f.get("helpSubjectId")) && c.getString("Language").equals(f.get("language"))) {
                        contents.put(new JSONObject().put("Title", c.getString("Title")).put("Detail", c.getString("Detail"))
                                .put("Subject", c.getInt("Subject")));
                    }
                }
                return contents;
            }
            default:
                return null;
        }
    }

    private JSONObject loginReply(String token) throws JSONException {
        Driver d = state.driverTokens.get(token);
        return ok().put("token", token).put("activated", d.activated).put("firstName", d.firstName).put("lastName", d.lastName)
                .put("phoneNumber", d.phone).put("profileImage", d.profileImage);
    }

    /** A new password of 6 to 12 characters, given twice alike; 1010 otherwise. */
    private static String newPassword(Map<String, String> f, String key, String again) {
        String password = text(f, key);
        if (password.length() < 6 || password.length() > 12 || !password.equals(again)) throw new Fail("1010");
        return password;
    }

    /** Adds currency, addresses and coordinates of a request. */
    private static JSONObject place(JSONObject o, Request r) throws JSONException {
        return o.put("Currency", r.currency).put("FromAddress", r.fromAddress).put("ToAddress", r.toAddress)
                .put("FromLat", r.fromLat).put("FromLng", r.fromLng).put("ToLat", r.toLat).put("ToLng", r.toLng);
    }

    /** Adds the driver and vehicle of an offer, as the rider sees them. */
    private JSONObject driverCard(JSONObject o, Offer offer, Rider rider) throws JSONException {
        Driver d = offer.driver;
        return o.put("DriverId", d.id).put("NameSurname", d.firstName + " " + d.lastName).put("DriverProfileImage", d.profileImage)
                .put("Alias", offer.vehicle.alias).put("PlateNumber", offer.vehicle.plateNumber)
                .put("Rating", state.driverRating(d)[0]).put("IsFavorited", rider.favouriteDriverIds.contains(d.id));
    }

    /** The driver's trip with this id (text from the path); 1009 when there is none. */
    private Request trip(Driver d, String id) {
        for (Request r : state.requests) {
            if (r.confirmed != null && r.confirmed.driver == d && String.valueOf(r.id).equals(id)) return r;
        }
        throw new Fail("1009");
    }

    /** A trip as trip history, its detail and the support screen read it. */
    private JSONObject trip(Request r) throws JSONException {
        Driver d = r.confirmed.driver;
        boolean ended = r.status == StandInState.ENDED;
        return place(new JSONObject(), r).put("Id", r.id).put("TripStatus", r.status).put("TotalPrice", r.totalPrice)
                .put("DriverProfit", ended ? Math.round(r.totalPrice * (1 - state.commission) * 100) / 100.0 : 0)
                .put("RequestTime", r.requestTime).put("Alias", r.confirmed.vehicle.alias).put("PlateNumber", r.confirmed.vehicle.plateNumber)
                .put("ProfileImage", d.profileImage).put("DriverNameSurname", d.firstName + " " + d.lastName).put("routeImage", routeUrl(r))
                .put("TotalDistance", ended ? r.estimatedDistance : 0).put("TotalTripTime", StandInState.tripMinutes(r))
                .put("Point", Math.max(0, r.driverPoint));
    }

    /** Moves the driver's trip named by requestToken from one Status to the next and tells the rider ("trip_update"). */
    private Request step(Driver d, Map<String, String> f, int from, int to) {
        Request r = state.requestByToken(f.get("requestToken"));
        if (r.confirmed == null || r.confirmed.driver != d || r.status != from) throw new Fail("1009");
        r.status = to;
        state.socket.toRoom("trip_update_" + r.token, "trip_update");
        return r;
    }

    /** The rider's trip while it may still be cancelled (accepted or arrived); 1012 otherwise. */
    private Request cancellableTrip(Rider rider) {
        Request r = state.currentRequest(rider);
        if (r == null || (r.status != StandInState.ACCEPTED && r.status != StandInState.ARRIVED)) throw new Fail("1012");
        return r;
    }

    /** Checks number (Luhn), expiry, CVV and holder; returns the digits, or 1011. */
    private static String validCardNumber(Map<String, String> f) {
        String number = f.get("cardNumber"), cvv = f.get("cvv"), holder = f.get("cardHolderName");
        int month, year;
        try {
            month = Integer.parseInt(f.get("expiryMonth"));
            year = Integer.parseInt(f.get("expiryYear"));
        } catch (NumberFormatException e) {
            throw new Fail("1011");
        }
        if (year < 100) year += 2000;
        java.time.YearMonth now = java.time.YearMonth.now();
        boolean valid = number != null && number.matches("\\d{12,19}") && cvv != null && cvv.matches("\\d{3,4}")
                && holder != null && !holder.trim().isEmpty() && month >= 1 && month <= 12
                && !java.time.YearMonth.of(year, month).isBefore(now);
        int sum = 0;
        for (int i = 0; valid && i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        if (!valid || sum % 10 != 0) throw new Fail("1011");
        return number;
    }

    private String routeUrl(Request r) {
        return baseUrl + "/route/" + r.id + ".png";
    }

    /** A small map-less picture of the route: origin (green) to destination (red). */
    private byte[] routeImage(int requestId) throws IOException {
        Request r = null;
        synchronized (state) {
            for (Request q : state.requests) {
                if (q.id == requestId) r = q;
            }
        }
        if (r == null) throw new Fail("1009");
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, 320, 160);
        double span = Math.max(1e-6, Math.max(Math.abs(r.toLng - r.fromLng), Math.abs(r.toLat - r.fromLat)));
        int x1 = 160 + (int) (-60 * (r.toLng - r.fromLng) / span), y1 = 80 + (int) (60 * (r.toLat - r.fromLat) / span);
        int x2 = 320 - x1, y2 = 160 - y1;
        g.setColor(new Color(0x3F51B5));
        g.setStroke(new BasicStroke(4));
        g.drawLine(x1, y1, x2, y2);
        g.setColor(new Color(0x4CAF50));
        g.fillOval(x1 - 8, y1 - 8, 16, 16);
        g.setColor(new Color(0xF44336));
        g.fillOval(x2 - 8, y2 - 8, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
