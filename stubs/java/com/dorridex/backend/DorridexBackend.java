/*
 * Stand-in for the Dorridex web service, which can't be had: a small working server on this
 * machine, in the JDK's com.sun.net.httpserver and Gson. It serves only the routes that the
 * app calls, at Config's address, and computes each answer from its in-memory state, seeded
 * from dorridex-seed.json (stubs/data). It runs in-process for the tests and the start command.
 */
package com.dorridex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class DorridexBackend {
    private static final String ISO8601 = "yyyy-MM-dd'T'HH:mm:ss";
    private static final Gson GSON = new GsonBuilder().setDateFormat(ISO8601).create();

    private static HttpServer _server;
    private static State _state;
    private static final Random RANDOM = new Random();

    /** Each request served, as "METHOD /path", for the tests to read. */
    public static final List<String> requests = new CopyOnWriteArrayList<String>();

    /** Starts the server at the address of the "dorridex.backend" setting, once, seeded afresh. */
    public static synchronized void start() throws IOException {
        reset();
        if (_server == null) {
            URI address = URI.create(System.getProperty("dorridex.backend", "http://localhost:8089"));
            _server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
            _server.createContext("/", DorridexBackend::handle);
            _server.start();
        }
    }

    /** Puts the data back as the seed file has it. */
    public static synchronized void reset() throws IOException {
        System.setProperty("java.awt.headless", "true");
        try (InputStream in = DorridexBackend.class.getResourceAsStream("/dorridex-seed.json")) {
            _state = new State(GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class));
        }
        requests.clear();
    }

    /** Stops the server, outside the lock: stopping waits for the request being served, which takes it. */
    public static void stop() {
        HttpServer server;
        synchronized (DorridexBackend.class) {
            server = _server;
            _server = null;
        }
        if (server != null) {
            server.stop(0);
        }
    }

    /** The device tokens registered, each with the user it is associated with ("" for none). */
    public static Map<String, String> devices() {
        return _state.devices;
    }

    // ---------------------------------------------------------------- data

    static class Venue {
        int id;
        String name, locality, city, address, telephone, nearestTube, details, image;
        double latitude, longitude;
    }

    static class Event {
        int id, venueId, minutesFromNow, ageMin, ageMax, maxMale, maxFemale, maleCount, femaleCount;
        String headline, specifics, information, startTimeInfo, eventTypeName, listingImage, availabilityMessage;
        double ticketPrice, prizeChance;
        boolean creditBooking, vouchersAllowed, openForMatching, matchViewing, prizeAwarding, carousel;
        transient Date date;

        int placesLeft() {
            return maxMale + maxFemale - maleCount - femaleCount;
        }
    }

    static class User {
        String guid, username, password, firstName, lastName, emailAddress, contactNumber, sex, dateOfBirth;
        String jobTitle, workLocation, liveLocation, biography, cardLast4, cardExpirationMonth, cardExpirationYear, photoColour;
        int credits, photoVersion;
        transient byte[] photo;
    }

    static class Attendance {
        String userGuid;
        int eventId, assignedNumber, userEventId;
        boolean didAttend;
    }

    static class Choice {
        int eventId;
        String from, to, type;
        boolean met;
    }

    static class Prize {
        int eventId, number;
        String name, wonBy;
    }

    static class Promo {
        String code;
        float discount;
        boolean expired;
    }

    static class Voucher {
        String code;
        boolean disabled, redeemed, expired;
    }

    static class Msg {
        String id, sentBy, body;
        int minutesAgo;
        Date dateUtc;
    }

    static class Thread {
        String id, subject;
        List<String> participants, observers;
        Set<String> readBy;
        List<Msg> messages;
    }

    static class Push {
        int id;
        String message;
    }

    static class Seed {
        List<Venue> venues;
        List<Event> events;
        List<User> users;
        List<Attendance> attendances;
        List<Choice> choices;
        List<Prize> prizes;
        List<Promo> promos;
        List<Voucher> vouchers;
        List<Thread> threads;
        List<Push> pushNotifications;
    }

    static class State extends Seed {
        final Map<String, String> devices = new LinkedHashMap<String, String>();
        /** Each session token handed out at sign-in, with its user's guid. */
        final Map<String, String> sessions = new HashMap<String, String>();
        int nextId = 7000;

        State(Seed seed) {
            venues = seed.venues;
            events = seed.events;
            users = seed.users;
            attendances = seed.attendances;
            choices = seed.choices;
            prizes = seed.prizes;
            promos = seed.promos;
            vouchers = seed.vouchers;
            threads = seed.threads;
            pushNotifications = seed.pushNotifications;
            long now = System.currentTimeMillis();
            for (Event e : events) {
                e.date = new Date(now + e.minutesFromNow * 60000L);
            }
            for (Thread t : threads) {
                for (Msg m : t.messages) {
                    m.dateUtc = new Date(now - m.minutesAgo * 60000L);
                }
            }
            for (User u : users) {
                if (u.photoColour != null) {
                    u.photo = picture(Color.decode(u.photoColour), 60, 80);
                }
            }
        }
    }

    /** A failure that the app reads from a 500 answer. */
    static class Failure extends Exception {
        final JsonObject body = new JsonObject();

        Failure(String type, String message, String codeField, String code) {
            super(message);
            body.addProperty("type", type);
            body.addProperty("message", message);
            body.addProperty(codeField, code);
        }

        static Failure business(String code, String message) {
            return new Failure("BusinessException", message, "booking_error_code", code);
        }

        static Failure unexpected(String code) {
            return new Failure("UnexpectedServiceException", code, "error_code", code);
        }
    }

    static class Unauthorized extends Exception {
    }

    // ---------------------------------------------------------------- serving

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestMethod() + " " + path);
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (DorridexBackend.class) {
                if (path.startsWith("/api/")) {
                    Object result = api(ex, path.substring(5), body);
                    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
                } else {
                    byte[] image = image(path, query(ex).get("id"));
                    if (image == null) {
                        send(ex, 404, null, null);
                    } else {
                        send(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", image);
                    }
                }
            }
        } catch (TicketImage e) {
            send(ex, 200, "image/png", e.png);
        } catch (Unauthorized e) {
            send(ex, 401, null, null);
        } catch (Failure e) {
            send(ex, 500, "application/json; charset=utf-8", e.body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<String, String>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static User signedIn(HttpExchange ex) throws Failure {
        Map<String, String> cookies = new HashMap<String, String>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
            for (String cookie : header.split(";")) {
                int eq = cookie.indexOf('=');
                if (eq > 0) {
                    cookies.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
                }
            }
        }
        String guid = _state.sessions.get(cookies.get("token"));
        return guid == null ? null : user(guid);
    }

    private static String session(User user) {
        String token = UUID.randomUUID().toString();
        _state.sessions.put(token, user.guid);
        return token;
    }

    private static User login(String username, String password) {
        for (User u : _state.users) {
            if (u.username.equalsIgnoreCase(String.valueOf(username)) && u.password.equals(password)) {
                return u;
            }
        }
        return null;
    }

    private static Object api(HttpExchange ex, String route, byte[] body) throws Exception {
        String[] parts = route.split("/", 2);
        String name = parts[0];
        String arg = parts.length > 1 ? parts[1] : null;
        String json = new String(body, StandardCharsets.UTF_8);

        switch (name) {
            case "login": {
                JsonObject p = GSON.fromJson(json, JsonObject.class);
                User u = login(p.get("username").getAsString(), p.get("password").getAsString());
                if (u != null) {
                    ex.getResponseHeaders().add("Set-Cookie", "token=" + session(u) + "; Path=/");
                }
                return u != null;
            }
            case "Search":
                return search(GSON.fromJson('"' + query(ex).get("afterDate") + '"', Date.class), Integer.parseInt(query(ex).get("pageIndex")));
            case "Detail":
                return detail(event(Integer.parseInt(arg)));
            case "ValidateBooking":
                return validate(GSON.fromJson(json, Booking.class));
            case "CalculateDeal":
                return deal(GSON.fromJson(json, Booking.class));
            case "ConfirmBooking":
                return confirm(signedIn(ex), GSON.fromJson(json, ConfirmBooking.class));
            case "RegisterDevice":
                _state.devices.put(GSON.fromJson(json, JsonObject.class).get("token").getAsString(), "");
                return true;
            case "PushNotification":
                for (Push p : _state.pushNotifications) {
                    if (p.id == Integer.parseInt(arg)) {
                        return p.message;
                    }
                }
                throw Failure.unexpected("PushNotificationNotFound");
            default:
                break;
        }

        User user = signedIn(ex);
        if (user == null) {
            throw new Unauthorized();
        }

        switch (name) {
            case "CurrentUser":
                return currentUser(user);
            case "bookWithCredits":
                bookWithCredits(user, event(GSON.fromJson(json, JsonObject.class).get("eventId").getAsInt()));
                return true;
            case "MyEvents": {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Attendance a : _state.attendances) {
                    if (a.userGuid.equals(user.guid)) {
                        list.add(myEvent(user, a));
                    }
                }
                return list;
            }
            case "MyEvent":
                return myEvent(user, attendance(user.guid, Integer.parseInt(arg)));
            case "GetUserId": {
                int eventId = Integer.parseInt(query(ex).get("eventId"));
                for (Attendance a : _state.attendances) {
                    if (a.eventId == eventId && a.assignedNumber == Integer.parseInt(arg) && !a.userGuid.equals(user.guid)) {
                        return a.userGuid;
                    }
                }
                return null;
            }
            case "RandomProfile": {
                int eventId = attendance(user.guid, Integer.parseInt(arg)).eventId;
                List<User> unrated = new ArrayList<User>();
                for (Attendance a : _state.attendances) {
                    if (a.eventId == eventId && a.didAttend && !a.userGuid.equals(user.guid) && choice(eventId, user.guid, a.userGuid) == null) {
                        unrated.add(user(a.userGuid));
                    }
                }
                return unrated.isEmpty() ? null : profile(user, unrated.get(RANDOM.nextInt(unrated.size())), false);
            }
            case "Profile":
                return profile(user, user(arg), false);
            case "CurrentUserProfile":
                if (body.length > 0) {
                    saveProfile(user, GSON.fromJson(json, JsonObject.class));
                    return true;
                }
                return profile(null, user, true);
            case "CurrentUserProfilePhoto":
                user.photo = multipartPart(ex.getRequestHeaders().getFirst("Content-Type"), body, "photo");
                user.photoVersion++;
                return true;
            case "SaveMatch":
                return saveMatch(user, GSON.fromJson(json, JsonObject.class));
            case "PeopleIveMet":
            case "Matches":
                return matches(user, attendance(user.guid, Integer.parseInt(arg)).eventId, name.equals("Matches"));
            case "AttemptPrizeWin": {
                Event e = event(attendance(user.guid, Integer.parseInt(arg)).eventId);
                if (e.prizeAwarding && RANDOM.nextDouble() < e.prizeChance) {
                    for (Prize p : _state.prizes) {
                        if (p.eventId == e.id && p.wonBy == null) {
                            p.wonBy = user.guid;
                            return prize(p);
                        }
                    }
                }
                return null;
            }
            case "MyPrizes": {
                int eventId = attendance(user.guid, Integer.parseInt(arg)).eventId;
                List<Map<String, Object>> won = new ArrayList<Map<String, Object>>();
                for (Prize p : _state.prizes) {
                    if (p.eventId == eventId && user.guid.equals(p.wonBy)) {
                        won.add(prize(p));
                    }
                }
                return won;
            }
            case "MyTicket":
                throw new TicketImage(ticket(attendance(user.guid, Integer.parseInt(arg)).userEventId));
            case "GetInbox":
                return inbox(user);
            case "GetThread": {
                Thread t = thread(user, arg);
                t.readBy.add(user.guid);
                return threadView(user, t);
            }
            case "SendMessage":
                return sendMessage(user, GSON.fromJson(json, JsonObject.class));
            case "UnobserveThread":
                thread(user, GSON.fromJson(json, String.class)).observers.remove(user.guid);
                return true;
            case "AssociateDeviceToUser":
                _state.devices.put(GSON.fromJson(json, JsonObject.class).get("token").getAsString(), user.guid);
                return true;
            case "DissociateDeviceFromUser":
                _state.devices.put(GSON.fromJson(json, JsonObject.class).get("token").getAsString(), "");
                return true;
            default:
                throw Failure.unexpected("UnknownRoute");
        }
    }

    /** The ticket is the one answer that is an image, not JSON. */
    static class TicketImage extends Exception {
        final byte[] png;

        TicketImage(byte[] png) {
            this.png = png;
        }
    }

    // ---------------------------------------------------------------- lookups

    private static Event event(int id) throws Failure {
        for (Event e : _state.events) {
            if (e.id == id) {
                return e;
            }
        }
        throw Failure.unexpected("EventNotFound");
    }

    private static Venue venue(int id) {
        for (Venue v : _state.venues) {
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }

    private static User user(String guid) throws Failure {
        for (User u : _state.users) {
            if (u.guid.equals(guid)) {
                return u;
            }
        }
        throw Failure.unexpected("UserNotFound");
    }

    private static Attendance attendance(String guid, int eventId) throws Failure {
        for (Attendance a : _state.attendances) {
            if (a.userGuid.equals(guid) && a.eventId == eventId) {
                return a;
            }
        }
        throw Failure.unexpected("UserNotAttending");
    }

    private static Choice choice(int eventId, String from, String to) {
        for (Choice c : _state.choices) {
            if (c.eventId == eventId && c.from.equals(from) && c.to.equals(to)) {
                return c;
            }
        }
        return null;
    }

    private static Thread thread(User user, String id) throws Failure {
        for (Thread t : _state.threads) {
            if (t.id.equals(id) && t.participants.contains(user.guid)) {
                return t;
            }
        }
        throw Failure.unexpected("ThreadNotFound");
    }

    // ---------------------------------------------------------------- events

    private static Map<String, Object> search(Date after, int pageIndex) {
        List<Event> found = new ArrayList<Event>();
        for (Event e : _state.events) {
            if (e.date.after(after)) {
                found.add(e);
            }
        }
        found.sort((a, b) -> a.date.compareTo(b.date));
        List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
        for (Event e : found.subList(Math.min(found.size(), pageIndex * 20), Math.min(found.size(), pageIndex * 20 + 20))) {
            Venue v = venue(e.venueId);
            Map<String, Object> s = new LinkedHashMap<String, Object>();
            s.put("id", e.id);
            s.put("headline", e.headline);
            s.put("specifics", e.specifics);
            s.put("eventDateTime", e.date);
            s.put("city", v.city);
            s.put("locality", v.locality);
            s.put("venueName", v.name);
            s.put("ticketPrice", e.ticketPrice);
            s.put("ageRange", e.ageMin + "-" + e.ageMax);
            s.put("listingBackgroundImageUri", e.listingImage);
            s.put("maleAttendeeCount", e.maleCount);
            s.put("femaleAttendeeCount", e.femaleCount);
            s.put("maxMaleAttendees", e.maxMale);
            s.put("maxFemaleAttendees", e.maxFemale);
            s.put("eventTypeName", e.eventTypeName);
            s.put("locationSummary", v.locality + ", " + v.city);
            page.add(s);
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("count", found.size());
        result.put("events", page);
        return result;
    }

    private static Map<String, Object> detail(Event e) {
        Venue v = venue(e.venueId);
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("id", e.id);
        d.put("venueId", v.id);
        d.put("venueName", v.name);
        d.put("venueNameLocalityCity", v.name + ", " + v.locality + ", " + v.city);
        d.put("headline", e.headline);
        d.put("specifics", e.specifics);
        d.put("availabilityMessage", e.availabilityMessage);
        d.put("information", e.information);
        d.put("date", e.date);
        d.put("startTimeInfo", e.startTimeInfo);
        d.put("isBookable", e.placesLeft() > 0 && e.date.after(new Date()));
        d.put("venueAddress", v.address);
        d.put("venueTelephone", v.telephone);
        d.put("venueNearestTube", v.nearestTube);
        d.put("ticketPrice", e.ticketPrice);
        d.put("venueHasCoordinates", true);
        d.put("venueLatitude", v.latitude);
        d.put("venueLongitude", v.longitude);
        d.put("venueDetails", v.details);
        d.put("isCreditBasedBookingEnabled", e.creditBooking);
        d.put("ageMin", e.ageMin);
        d.put("ageMax", e.ageMax);
        return d;
    }

    // ---------------------------------------------------------------- booking

    static class Person {
        String firstName, lastName, emailAddress, telephoneNumber, sex;
    }

    static class Booking {
        int eventId, quantityOfTickets;
        Person booker;
        Person[] attendees;
        String promoVoucherCode;
    }

    static class ConfirmBooking {
        Booking booking;
        float priceAgreed;
        String token;
    }

    private static Promo promo(String code) {
        for (Promo p : _state.promos) {
            if (p.code.equalsIgnoreCase(code)) {
                return p;
            }
        }
        return null;
    }

    private static Voucher voucher(String code) {
        for (Voucher v : _state.vouchers) {
            if (v.code.equalsIgnoreCase(code)) {
                return v;
            }
        }
        return null;
    }

    private static List<String> validate(Booking b) throws Failure {
        Event e = event(b.eventId);
        List<String> codes = new ArrayList<String>();
        if (b.quantityOfTickets > e.placesLeft()) {
            codes.add("EventInsufficientCapacity");
        }
        int male = 0, female = 0;
        for (Person p : b.attendees == null ? new Person[0] : b.attendees) {
            if ("M".equalsIgnoreCase(p.sex)) {
                male++;
            } else if ("F".equalsIgnoreCase(p.sex)) {
                female++;
            }
        }
        if (male > e.maxMale - e.maleCount) {
            codes.add("BookingInsufficientMalePlaces");
        }
        if (female > e.maxFemale - e.femaleCount) {
            codes.add("BookingInsufficientFemalePlaces");
        }
        String code = b.promoVoucherCode == null ? "" : b.promoVoucherCode.trim();
        if (code.length() > 0) {
            Promo promo = promo(code);
            Voucher voucher = voucher(code);
            if (promo != null) {
                if (promo.expired) {
                    codes.add("PromotionCodeExpired");
                }
            } else if (voucher == null) {
                codes.add("PromoVoucherCodeInvalid");
            } else if (voucher.disabled) {
                codes.add("VoucherCodeIsDisabled");
            } else if (voucher.redeemed) {
                codes.add("VoucherCodeAlreadyRedeemed");
            } else if (voucher.expired) {
                codes.add("VoucherCodeExpired");
            } else if (!e.vouchersAllowed) {
                codes.add("VouchersDisallowedForEvent");
            } else if (b.quantityOfTickets > 1) {
                codes.add("VoucherCodeSingleTicketConstraint");
            }
        }
        return codes;
    }

    private static Map<String, Object> deal(Booking b) throws Failure {
        float subtotal = (float)(b.quantityOfTickets * event(b.eventId).ticketPrice);
        float discount = 0f;
        String code = b.promoVoucherCode == null ? "" : b.promoVoucherCode.trim();
        if (promo(code) != null) {
            discount = Math.min(subtotal, promo(code).discount);
        } else if (voucher(code) != null) {
            discount = subtotal;
        }
        Map<String, Object> deal = new LinkedHashMap<String, Object>();
        deal.put("discountAmount", discount);
        deal.put("subtotal", subtotal);
        deal.put("total", subtotal - discount);
        return deal;
    }

    private static Map<String, Object> confirm(User user, ConfirmBooking c) throws Failure {
        Booking b = c.booking;
        List<String> codes = validate(b);
        if (!codes.isEmpty()) {
            throw Failure.business(codes.get(0), "The booking can't be made");
        }
        float total = (Float)deal(b).get("total");
        if (Math.abs(total - c.priceAgreed) > 0.005f) {
            throw Failure.business("PriceChanged", "The price has changed");
        }
        if (total > 0 && c.token == null && (user == null || user.cardLast4 == null)) {
            throw Failure.business("PaymentDeclined", "No card to pay with");
        }
        Voucher voucher = voucher(String.valueOf(b.promoVoucherCode).trim());
        if (voucher != null) {
            voucher.redeemed = true;
        }
        Event e = event(b.eventId);
        for (Person p : b.attendees) {
            if ("M".equalsIgnoreCase(p.sex)) {
                e.maleCount++;
            } else {
                e.femaleCount++;
            }
        }

        Map<String, Object> response = new LinkedHashMap<String, Object>();
        response.put("orderId", ++_state.nextId);
        if (user == null && login(b.booker.emailAddress, null) == null) {
            user = new User();
            user.guid = "u-" + UUID.randomUUID();
            user.username = b.booker.emailAddress;
            user.password = Long.toHexString(RANDOM.nextLong());
            user.firstName = b.booker.firstName;
            user.lastName = b.booker.lastName;
            user.emailAddress = b.booker.emailAddress;
            user.contactNumber = b.booker.telephoneNumber;
            user.sex = b.attendees[0].sex;
            _state.users.add(user);
            response.put("username", user.username);
            response.put("token", session(user));
        }
        if (user != null) {
            attend(user, e);
        }
        return response;
    }

    private static void attend(User user, Event e) {
        int number = 0;
        for (Attendance a : _state.attendances) {
            if (a.eventId == e.id) {
                number = Math.max(number, a.assignedNumber);
            }
        }
        Attendance a = new Attendance();
        a.userGuid = user.guid;
        a.eventId = e.id;
        a.assignedNumber = number + 1;
        a.userEventId = ++_state.nextId;
        _state.attendances.add(a);
    }

    private static void bookWithCredits(User user, Event e) throws Failure {
        for (Attendance a : _state.attendances) {
            if (a.userGuid.equals(user.guid) && a.eventId == e.id) {
                throw Failure.business("UserAlreadyAttending", "Already attending");
            }
        }
        if (user.credits < 1) {
            throw Failure.business("CreditsInsufficient", "No credits left");
        }
        if (user.sex == null) {
            throw Failure.business("UserSexNotSpecified", "Sex not specified");
        }
        if (user.sex.equals("M") && e.maleCount >= e.maxMale) {
            throw Failure.business("BookingInsufficientMalePLaces", "No male places left");
        }
        if (user.sex.equals("F") && e.femaleCount >= e.maxFemale) {
            throw Failure.business("BookingInsufficientFemalePLaces", "No female places left");
        }
        user.credits--;
        if (user.sex.equals("M")) {
            e.maleCount++;
        } else {
            e.femaleCount++;
        }
        attend(user, e);
    }

    // ---------------------------------------------------------------- users and matching

    private static Map<String, Object> currentUser(User u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("firstName", u.firstName);
        m.put("lastName", u.lastName);
        m.put("emailAddress", u.emailAddress);
        m.put("contactNumber", u.contactNumber);
        m.put("sex", u.sex);
        m.put("isCardOnFile", u.cardLast4 != null);
        m.put("credits", u.credits);
        m.put("cardLast4", u.cardLast4);
        m.put("cardExpirationMonth", u.cardExpirationMonth);
        m.put("cardExpirationYear", u.cardExpirationYear);
        return m;
    }

    private static Map<String, Object> myEvent(User user, Attendance a) throws Failure {
        Event e = event(a.eventId);
        boolean entered = false;
        for (Choice c : _state.choices) {
            entered |= c.eventId == e.id && c.from.equals(user.guid);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", e.id);
        m.put("name", e.headline);
        m.put("eventDateTime", e.date);
        m.put("isCarouselEnabled", e.carousel);
        m.put("isMatchViewingEnabled", e.matchViewing);
        m.put("isPrizeAwardingEnabled", e.prizeAwarding);
        m.put("assignedNumber", a.assignedNumber);
        m.put("hasEnteredMatches", entered);
        m.put("openForMatching", e.openForMatching);
        m.put("didAttend", a.didAttend);
        m.put("flagIsInFuture", e.date.after(new Date()));
        m.put("flagCanViewMatches", a.didAttend && e.matchViewing);
        m.put("flagCanEnterMatches", a.didAttend && e.openForMatching);
        m.put("userEventId", a.userEventId);
        return m;
    }

    private static String photoUrl(User u) {
        return u.photo == null ? null : "/photos/" + u.guid + "-" + u.photoVersion + ".jpg";
    }

    /** "Y" or "F" when both chose so, "N" when either said no, null while one hasn't chosen. */
    private static String outcome(int eventId, String a, String b) {
        Choice ab = choice(eventId, a, b);
        Choice ba = choice(eventId, b, a);
        if (ab == null || ba == null) {
            return null;
        }
        if (ab.type.equals("N") || ba.type.equals("N")) {
            return "N";
        }
        return ab.type.equals("Y") && ba.type.equals("Y") ? "Y" : "F";
    }

    private static Map<String, Object> profile(User viewer, User u, boolean own) {
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("guid", u.guid);
        p.put("firstName", u.firstName);
        p.put("profilePhotoUrl", photoUrl(u));
        p.put("jobTitle", u.jobTitle);
        p.put("workLocation", u.workLocation);
        p.put("liveLocation", u.liveLocation);
        p.put("biography", u.biography);
        if (u.dateOfBirth != null) {
            Calendar dob = Calendar.getInstance();
            dob.setTime(parseDay(u.dateOfBirth));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            p.put("age", age);
            if (own) {
                p.put("dateOfBirth", dob.getTime());
            }
        }
        if (viewer != null) {
            String best = null;
            for (Event e : _state.events) {
                String o = outcome(e.id, viewer.guid, u.guid);
                if (o != null && (best == null || best.equals("N") || o.equals("Y"))) {
                    best = o;
                }
            }
            if (best != null) {
                p.put("matchType", best.equals("Y") ? "Yes" : best.equals("F") ? "Friend" : "No");
            }
            p.put("hasSendMessageAuthorisation", best != null && !best.equals("N"));
        }
        return p;
    }

    private static Date parseDay(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(day);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void saveProfile(User u, JsonObject p) {
        u.firstName = string(p, "firstName");
        u.jobTitle = string(p, "jobTitle");
        u.workLocation = string(p, "workLocation");
        u.liveLocation = string(p, "liveLocation");
        u.biography = string(p, "biography");
        if (p.has("dateOfBirth")) {
            u.dateOfBirth = new SimpleDateFormat("yyyy-MM-dd").format(GSON.fromJson(p.get("dateOfBirth"), Date.class));
        }
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static boolean saveMatch(User user, JsonObject p) throws Failure {
        int userEventId = p.get("userEventId").getAsInt();
        Attendance mine = null;
        for (Attendance a : _state.attendances) {
            if (a.userEventId == userEventId && a.userGuid.equals(user.guid)) {
                mine = a;
            }
        }
        if (mine == null) {
            throw Failure.unexpected("UserNotAttending");
        }
        String target = p.get("userId").getAsString();
        attendance(target, mine.eventId);
        Choice c = choice(mine.eventId, user.guid, target);
        boolean isNew = c == null;
        if (isNew) {
            c = new Choice();
            c.eventId = mine.eventId;
            c.from = user.guid;
            c.to = target;
            _state.choices.add(c);
        }
        c.type = p.get("matchType").getAsString();
        c.met |= p.get("hasMetPerson").getAsBoolean();
        return isNew;
    }

    private static List<Map<String, Object>> matches(User user, int eventId, boolean outcomes) throws Failure {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Choice c : _state.choices) {
            if (c.eventId != eventId || !c.from.equals(user.guid) || !(outcomes || c.met)) {
                continue;
            }
            User other = user(c.to);
            String type = c.type;
            if (outcomes) {
                type = outcome(eventId, user.guid, other.guid);
                if (type == null) {
                    type = c.type.equals("N") ? "N" : "NA";
                }
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("guid", other.guid);
            m.put("firstName", other.firstName);
            m.put("profilePhotoUrl", photoUrl(other));
            m.put("matchType", type);
            m.put("gender", other.sex);
            m.put("assignedNumber", attendance(other.guid, eventId).assignedNumber);
            list.add(m);
        }
        return list;
    }

    private static Map<String, Object> prize(Prize p) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("number", p.number);
        m.put("name", p.name);
        return m;
    }

    // ---------------------------------------------------------------- messages

    private static Map<String, Object> recipient(User u) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("guid", u.guid);
        r.put("firstName", u.firstName);
        return r;
    }

    private static List<Map<String, Object>> others(User user, Thread t) throws Failure {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String guid : t.participants) {
            if (!guid.equals(user.guid)) {
                list.add(recipient(user(guid)));
            }
        }
        return list;
    }

    private static List<Map<String, Object>> inbox(User user) throws Failure {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Thread t : _state.threads) {
            if (t.observers.contains(user.guid)) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("id", t.id);
                item.put("subject", t.subject);
                item.put("unread", !t.readBy.contains(user.guid));
                item.put("sentDate", t.messages.get(t.messages.size() - 1).dateUtc);
                item.put("recipients", others(user, t));
                list.add(item);
            }
        }
        return list;
    }

    private static Map<String, Object> threadView(User user, Thread t) throws Failure {
        List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
        for (Msg m : t.messages) {
            Map<String, Object> v = new LinkedHashMap<String, Object>();
            v.put("id", m.id);
            v.put("sentBy", user(m.sentBy).firstName);
            v.put("dateUtc", m.dateUtc);
            v.put("body", m.body);
            messages.add(v);
        }
        Map<String, Object> view = new LinkedHashMap<String, Object>();
        view.put("id", t.id);
        view.put("subject", t.subject);
        view.put("recipients", others(user, t));
        view.put("messages", messages);
        return view;
    }

    private static String sendMessage(User user, JsonObject m) throws Failure {
        Thread t;
        if (string(m, "id") != null) {
            t = thread(user, string(m, "id"));
        } else {
            t = new Thread();
            t.id = "t-" + (++_state.nextId);
            t.subject = string(m, "subject");
            t.participants = new ArrayList<String>(List.of(user.guid, user(string(m, "recipientId")).guid));
            t.messages = new ArrayList<Msg>();
            _state.threads.add(t);
        }
        Msg msg = new Msg();
        msg.id = "m-" + (++_state.nextId);
        msg.sentBy = user.guid;
        msg.dateUtc = new Date();
        msg.body = string(m, "newMessageBody");
        t.messages.add(msg);
        t.observers = new ArrayList<String>(t.participants);
        t.readBy = new HashSet<String>(Set.of(user.guid));
        return t.id;
    }

    // ---------------------------------------------------------------- images

    private static byte[] image(String path, String id) throws Exception {
        if (path.startsWith("/blobs/venue-images/")) {
            return picture(new Color(path.hashCode() & 0xFFFFFF), 64, 51);
        }
        if (path.equals("/aspx/actionhandler.aspx")) {
            Venue v = venue(Integer.parseInt(id));
            return v == null ? null : picture(new Color(v.image.hashCode() & 0xFFFFFF), 64, 32);
        }
        if (path.equals("/images/profile.png")) {
            return picture(Color.LIGHT_GRAY, 20, 20);
        }
        for (User u : _state.users) {
            if (photoUrl(u) != null && photoUrl(u).equals(path)) {
                return u.photo;
            }
        }
        return null;
    }

    private static byte[] picture(Color colour, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return png(image);
    }

    /** A ticket with its reference drawn as bars, one group of bars a digit. */
    private static byte[] ticket(int reference) {
        String digits = Integer.toString(reference);
        BufferedImage image = new BufferedImage(20 + digits.length() * 24, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        for (int i = 0; i < digits.length(); i++) {
            for (int bar = 0; bar <= digits.charAt(i) - '0'; bar++) {
                g.fillRect(10 + i * 24 + bar * 2, 10, 1, 40);
            }
        }
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes of the named part of a multipart/form-data body. */
    private static byte[] multipartPart(String contentType, byte[] body, String name) throws Failure {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("name=\"" + name + "\"");
        if (header < 0) {
            throw Failure.unexpected("PhotoMissing");
        }
        int start = text.indexOf("\r\n\r\n", header) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
