// Stand-in server for the tests: no part of the app. In-memory state of the stand-in backend.
package com.torleren.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Everything the stand-in server knows, seeded from stubs/data.json. The HTTP dispatcher and the
 * socket class change it only while holding this object's lock; tests may read and change the
 * public fields the same way.
 */
public class StandInState {
    /** Request and trip states: 0 open for offers, then 1 accepted, 5 arrived, 2 on trip, 6 ended; 4 cancelled. */
    public static final int OPEN = 0, ACCEPTED = 1, ON_TRIP = 2, CANCELLED = 4, ARRIVED = 5, ENDED = 6;
    /** Payment methods sent by /request/confirm, plus iDEAL, which is paid through the stand-in page. */
    public static final int PAYPAL = 1, CARD = 2, CASH = 3, IDEAL = 4;

    /** An error answer: the dispatcher sends {"code": code}. */
    public static class Fail extends RuntimeException {
        public final String code;

        public Fail(String code) {
            super(code);
            this.code = code;
        }
    }

    public static class Driver {
        public int id;
        public String email, password, firstName, lastName, phone, countryPhoneCode, profileImage, facebookId;
        public boolean activated, banned, showEarningMenu;
        /** Last code printed by /user/activation-sms, and the token of the last reset link. */
        public String activationCode, passwordToken;
        public List<Vehicle> vehicles = new ArrayList<>();
        /** Vehicle chosen for going online and the last reported position (null until one came). */
        public Vehicle activeVehicle;
        public Double lat, lng;
        public double bearing;
    }

    public static class Vehicle {
        public int id, vehicleId;
        public String alias, plateNumber;
        public List<Photo> photos = new ArrayList<>();
    }

    public static class Photo {
        public int id;
        public String image;
    }

    public static class Rider {
        public int id;
        public String token, firstName, lastName, phone, email, paypalEmail;
        public List<Card> cards = new ArrayList<>();
        public Set<Integer> favouriteDriverIds = new HashSet<>();
    }

    public static class Card {
        public int cardId;
        public String cardAssociation, cardType, cardNumber;
    }

    /** A rider's request; once an offer is confirmed it is also the trip. */
    public static class Request {
        public int id, status = OPEN, requestType = 1, estimatedDistance, estimatedTime, paymentMethod;
        public String token, fromAddress, toAddress, countryCode, overviewPolyline, currency;
        public Rider rider;
        public double fromLat, fromLng, toLat, toLng, estimatedPrice, minPrice, maxPrice, totalPrice;
        /** Unix seconds. */
        public long requestTime, startTime, endTime;
        /** True once "newrider" went out, so "newrider_cancel" may follow. */
        public boolean notified;
        public Offer confirmed;
        /** Driver's point for the rider (-1 skipped, 0 not yet) and the rider's review of the driver. */
        public int userPoint, driverPoint;
        public String driverReview;
        public boolean reviewAnonymous;
        public long reviewTime;
        public Integer cancelReasonId;
    }

    /** A driver's offer on a request. */
    public static class Offer {
        public int id, eta, distanceToUser;
        public Request request;
        public Driver driver;
        public Vehicle vehicle;
        public double offeredPrice, vehicleLat, vehicleLng;
        public boolean withdrawn, idealPaid;
    }

    public static class Ticket {
        public int requestId, supportType;
        public String description, email;
    }

    public final List<Driver> drivers = new ArrayList<>();
    public final List<Rider> riders = new ArrayList<>();
    public final List<Request> requests = new ArrayList<>();
    public final List<Offer> offers = new ArrayList<>();
    public final List<Ticket> tickets = new ArrayList<>();
    /** Session token (from login or register) to driver. */
    public final Map<String, Driver> driverTokens = new HashMap<>();
    public JSONArray cancelReasons, helpContents;
    public String currency;
    public double baseFare, perKm, perMinute, commission;
    /** Set by StandInServer; null while the state is used alone. */
    public StandInSocket socket;
    private int nextId = 1000;
    private final Random random = new Random();

    public StandInState(Path seed) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        JSONObject tariff = data.getJSONObject("tariff");
        currency = tariff.getString("currency");
        baseFare = tariff.getDouble("base");
        perKm = tariff.getDouble("perKm");
        perMinute = tariff.getDouble("perMinute");
        commission = tariff.getDouble("commission");
        JSONArray ds = data.getJSONArray("drivers");
        for (int i = 0; i < ds.length(); i++) {
            JSONObject o = ds.getJSONObject(i);
            Driver d = new Driver();
            d.id = o.getInt("id");
            d.email = o.getString("email");
            d.password = o.getString("password");
            d.firstName = o.getString("firstName");
            d.lastName = o.getString("lastName");
            d.phone = o.getString("phone");
            d.countryPhoneCode = o.getString("countryPhoneCode");
            d.profileImage = o.getString("profileImage");
            d.activated = o.getBoolean("activated");
            d.banned = o.getBoolean("banned");
            d.showEarningMenu = o.getBoolean("showEarningMenu");
            JSONArray vs = o.getJSONArray("vehicles");
            for (int j = 0; j < vs.length(); j++) {
                JSONObject vo = vs.getJSONObject(j);
                Vehicle v = new Vehicle();
                v.id = vo.getInt("Id");
                v.vehicleId = vo.getInt("VehicleId");
                v.alias = vo.getString("Alias");
                v.plateNumber = vo.getString("PlateNumber");
                JSONArray ps = vo.getJSONArray("photos");
                for (int k = 0; k < ps.length(); k++) {
                    Photo p = new Photo();
                    p.id = ps.getJSONObject(k).getInt("Id");
                    p.image = ps.getJSONObject(k).getString("Image");
                    v.photos.add(p);
                }
                d.vehicles.add(v);
            }
            drivers.add(d);
        }
        JSONArray rs = data.getJSONArray("riders");
        for (int i = 0; i < rs.length(); i++) {
            JSONObject o = rs.getJSONObject(i);
            Rider r = new Rider();
            r.id = o.getInt("id");
            r.token = o.getString("token");
            r.firstName = o.getString("firstName");
            r.lastName = o.getString("lastName");
            r.phone = o.getString("phone");
            r.email = o.getString("email");
            r.paypalEmail = o.isNull("paypalEmail") ? null : o.getString("paypalEmail");
            JSONArray cs = o.getJSONArray("cards");
            for (int j = 0; j < cs.length(); j++) {
                JSONObject co = cs.getJSONObject(j);
                Card c = new Card();
                c.cardId = co.getInt("cardId");
                c.cardAssociation = co.getString("cardAssociation");
                c.cardType = co.getString("cardType");
                c.cardNumber = co.getString("cardNumber");
                r.cards.add(c);
            }
            riders.add(r);
        }
        cancelReasons = data.getJSONArray("cancelReasons");
        helpContents = data.getJSONArray("helpContents");
    }

    public synchronized int newId() {
        return nextId++;
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Four digits, as sent by SMS. */
    public String newActivationCode() {
        return String.format("%04d", random.nextInt(10000));
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public Driver driverByEmail(String email) {
        for (Driver d : drivers) {
            if (d.email.equalsIgnoreCase(email)) return d;
        }
        return null;
    }

    public Driver driverById(int id) {
        for (Driver d : drivers) {
            if (d.id == id) return d;
        }
        return null;
    }

    /** The driver behind a session token; 1007 for an unknown token. */
    public Driver driver(String token) {
        Driver d = token == null ? null : driverTokens.get(token);
        if (d == null) throw new Fail("1007");
        return d;
    }

    /** As driver(token), for calls a banned (1003) or not yet activated (1004) driver may not make. */
    public Driver workingDriver(String token) {
        Driver d = driver(token);
        if (d.banned) throw new Fail("1003");
        if (!d.activated) throw new Fail("1004");
        return d;
    }

    public Rider rider(String token) {
        for (Rider r : riders) {
            if (r.token.equals(token)) return r;
        }
        throw new Fail("1007");
    }

    /** The driver's vehicle with this VehicleId; 1008 otherwise. */
    public Vehicle vehicle(Driver d, Integer vehicleId) {
        for (Vehicle v : d.vehicles) {
            if (vehicleId != null && v.vehicleId == vehicleId) return v;
        }
        throw new Fail("1008");
    }

    public Request requestByToken(String token) {
        for (Request r : requests) {
            if (r.token.equals(token)) return r;
        }
        throw new Fail("1009");
    }

    public Offer offer(Integer id) {
        for (Offer o : offers) {
            if (id != null && o.id == id) return o;
        }
        throw new Fail("1009");
    }

    /** Checks the password and gives a fresh session token: 1001 wrong e-mail or password, 1003 banned. */
    public String login(String email, String password) {
        Driver d = email == null ? null : driverByEmail(email);
        if (d == null || !d.password.equals(password)) throw new Fail("1001");
        if (d.banned) throw new Fail("1003");
        String token = newToken();
        driverTokens.put(token, d);
        return token;
    }

    /** The rider's latest request, unless it was withdrawn, cancelled, or ended and rated by the rider; null when none. */
    public Request currentRequest(Rider rider) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request r = requests.get(i);
            if (r.rider != rider) continue;
            boolean done = r.status == CANCELLED || (r.status == ENDED && r.driverPoint != 0);
            return done ? null : r;
        }
        return null;
    }

    /** The driver's open trip: accepted, arrived or on the way, or ended and not yet rated by the driver. */
    public Request openTrip(Driver d) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request r = requests.get(i);
            if (r.confirmed == null || r.confirmed.driver != d) continue;
            if (r.status == ACCEPTED || r.status == ARRIVED || r.status == ON_TRIP || (r.status == ENDED && r.userPoint == 0)) return r;
        }
        return null;
    }

    /** The driver's trips that ended or were cancelled, newest first. */
    public List<Request> history(Driver d) {
        List<Request> list = new ArrayList<>();
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request r = requests.get(i);
            if (r.confirmed != null && r.confirmed.driver == d && (r.status == ENDED || r.status == CANCELLED)) list.add(r);
        }
        return list;
    }

    public List<Offer> pendingOffers(Request r) {
        List<Offer> list = new ArrayList<>();
        for (Offer o : offers) {
            if (o.request == r && !o.withdrawn && r.status == OPEN) list.add(o);
        }
        return list;
    }

    /** Average of the riders' points for the driver, and how many there are: {average, count}. */
    public double[] driverRating(Driver d) {
        double sum = 0;
        int n = 0;
        for (Request r : requests) {
            if (r.confirmed != null && r.confirmed.driver == d && r.driverPoint > 0) {
                sum += r.driverPoint;
                n++;
            }
        }
        return new double[]{n == 0 ? 0 : sum / n, n};
    }

    /** Average of the drivers' points for the rider, and how many there are: {average, count}. */
    public double[] riderRating(Rider rider) {
        double sum = 0;
        int n = 0;
        for (Request r : requests) {
            if (r.rider == rider && r.userPoint > 0) {
                sum += r.userPoint;
                n++;
            }
        }
        return new double[]{n == 0 ? 0 : sum / n, n};
    }

    /** Tariff price for a distance in metres and a time in seconds, in cents precision. */
    public double price(int distance, int time) {
        return Math.round((baseFare + perKm * distance / 1000.0 + perMinute * time / 60.0) * 100) / 100.0;
    }

    /** Minutes between start and end of a trip, rounded up. */
    public static int tripMinutes(Request r) {
        return (int) ((Math.max(0, r.endTime - r.startTime) + 59) / 60);
    }

    /** Withdraws an open request and its offers, and tells the drivers that were offered it. */
    public void withdrawRequest(Request r) {
        r.status = CANCELLED;
        for (Offer o : offers) {
            if (o.request == r) o.withdrawn = true;
        }
        if (r.notified && socket != null) socket.toRoom("newrider_" + r.token, "newrider_cancel", r.token);
    }

    /**
     * Makes the offer the trip (Status 1) and tells its driver ("confirm_response"); the other
     * drivers on the request get "newrider_cancel", and the driver's other offers are withdrawn.
     */
    public void confirm(Offer offer, int paymentMethod) {
        Request r = offer.request;
        if (r.status != OPEN || offer.withdrawn) throw new Fail("1009");
        r.status = ACCEPTED;
        r.confirmed = offer;
        r.paymentMethod = paymentMethod;
        r.totalPrice = offer.offeredPrice;
        for (Offer o : offers) {
            if (o.request == r && o != offer) o.withdrawn = true;
        }
        if (socket != null) {
            socket.toDriver(offer.driver, "confirm_response", r.token);
            socket.toRoomExcept("newrider_" + r.token, offer.driver, "newrider_cancel", r.token);
        }
        withdrawOffers(offer.driver);
    }

    /** Withdraws the driver's offers on requests still open, and has their riders refresh. */
    public void withdrawOffers(Driver d) {
        Set<Rider> changed = new HashSet<>();
        for (Offer o : offers) {
            if (o.driver == d && !o.withdrawn && o.request.status == OPEN) {
                o.withdrawn = true;
                changed.add(o.request.rider);
            }
        }
        if (socket != null) {
            for (Rider rider : changed) socket.toRoom(rider.token, "refresh");
        }
    }

    /**
     * The billing stand-in's only way to mark an iDEAL payment paid: a test calls it. It confirms
     * the offer with payment method iDEAL; after that the payment page redirects to
     * tutus://payment-accepted. Nothing is charged.
     */
    public synchronized void markIdealPaid(int responseId) {
        Offer o = offer(responseId);
        confirm(o, IDEAL);
        o.idealPaid = true;
    }
}
