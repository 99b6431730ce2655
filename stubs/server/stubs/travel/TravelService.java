/*
 * Stand-in for the app's travel web service (the .svc calls on api.example, service.example, tier3.example
 * and the other hosts of HOSTS). It is NOT the real service: its calls, parameters and JSON shapes are those
 * the app's code sends and reads, and its answers are computed from the data files in stubs/data/travel/
 * and from what earlier calls stored.
 *
 * Data, read by reset(): countries.json, agents.json, app.json (LatestVersion, BlockedUsers: mobile
 * numbers), flights.json (airlines with their check-in page, airports, a weekly schedule), hotels.json
 * (country ISO code -> city -> hotels), bookings.json (bookings agents made for a mobile number, dated in
 * days or hours from now). Kept in memory: users, and bookings (the agents' and the app's manual ones);
 * GetTrips groups a user's bookings whose dates overlap into one trip.
 * The call is the last path segment; a wrong HTTP method answers 405, a wrong securekey 401.
 */
package stubs.travel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import stubs.StubHost;

public class TravelService implements HttpHandler {
    /** The hosts the app reaches the service on. */
    public static final List<String> HOSTS = Arrays.asList("api.example", "api-live.example", "live-api.example",
            "api.travelapp.example", "api.trips.example", "api.tripservice.example", "tripservice.example",
            "service.example", "tier3.example");
    /** The placeholder keys the app's code sends. */
    private static final List<String> KEYS = Arrays.asList("YOUR_SECURE_KEY", "SECURE_KEY_PLACEHOLDER");
    private static final Path DATA = Paths.get("stubs", "data", "travel");
    private static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM-dd-yyyy HH:mm");
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM-dd-yyyy");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> TYPES = Arrays.asList("", "flight", "hotel", "car");
    private static final Map<String, String> METHODS = new HashMap<>();

    static {
        for (String call : ("CheckAppVersion GetAllCountry GetAllAgent GetAgentDetail GetTrips GetTripDetail"
                + " GetCityNameFromCountryCode GetHotelNameFromCity GetFlightBookingDetailBySectorId GetAirlineCheckinUrl"
                + " GetHotelBookingDetail GetCarBookingDetail").split(" ")) {
            METHODS.put(call, "GET");
        }
        for (String call : ("AddMobileUser ModifyMobileUser AddManualFlightBooking AddManualHotelBooking"
                + " AddManualCarBooking DeleteTrip").split(" ")) {
            METHODS.put(call, "POST");
        }
        METHODS.put("UpdateMobileUserForPulsate", "PUT");
    }

    /** A registered phone. Tests read the fields to see what the app sent. */
    public static class User {
        public final int id;
        public final String mobileNo;
        public String otp, deviceId, platform;
        /** as ModifyMobileUser last sent it, null before */
        public String language;
        /** 0 while no agent is chosen */
        public int agentId;
        /** set by UpdateMobileUserForPulsate */
        public boolean pulsate;

        User(int id, String mobileNo) {
            this.id = id;
            this.mobileNo = mobileNo;
        }
    }

    private JsonArray countries, agents, schedule;
    private JsonObject airlines, airports, hotels;
    private String latestVersion;
    private final Set<String> blocked = new HashSet<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    /** every booking: {Id, Type, Manual, MobileUserId (manual) or MobileNo (agent's), AgentId, the type's fields} */
    private final List<JsonObject> bookings = new ArrayList<>();
    private final Random random = new Random();
    private int nextUser, nextBooking;
    /** The calls that came over plain http, by name. */
    public final Set<String> cleartext = Collections.synchronizedSet(new TreeSet<>());

    /** Routes every host of the service to a new instance, with the data files read afresh. */
    public static TravelService install(StubHost host) throws IOException {
        TravelService service = new TravelService();
        service.reset();
        for (String name : HOSTS) {
            host.route(name, service);
        }
        return service;
    }

    /** Forgets users and manual bookings and reads the data files again. */
    public synchronized void reset() throws IOException {
        countries = read("countries.json").getAsJsonArray();
        agents = read("agents.json").getAsJsonArray();
        JsonObject app = read("app.json").getAsJsonObject(), flights = read("flights.json").getAsJsonObject();
        airlines = flights.getAsJsonObject("airlines");
        airports = flights.getAsJsonObject("airports");
        schedule = flights.getAsJsonArray("flights");
        hotels = read("hotels.json").getAsJsonObject();
        latestVersion = app.get("LatestVersion").getAsString();
        blocked.clear();
        for (JsonElement number : app.getAsJsonArray("BlockedUsers")) {
            blocked.add(number.getAsString());
        }
        users.clear();
        bookings.clear();
        nextUser = 5001;
        nextBooking = 1001;
        for (JsonElement booking : read("bookings.json").getAsJsonArray()) {
            bookings.add(agentBooking(booking.getAsJsonObject()));
        }
    }

    public synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    public synchronized void setBlocked(String mobileNo, boolean isBlocked) {
        if (isBlocked) {
            blocked.add(mobileNo);
        } else {
            blocked.remove(mobileNo);
        }
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized User userByNumber(String mobileNo) {
        for (User user : users.values()) {
            if (user.mobileNo.equals(mobileNo)) {
                return user;
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), method = exchange.getRequestMethod();
        String call = path.substring(path.lastIndexOf('/') + 1);
        if (!(exchange instanceof HttpsExchange)) {
            cleartext.add(call);
        }
        Map<String, String> p = query(exchange.getRequestURI().getRawQuery());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        }
        int status = !METHODS.containsKey(call) ? 404 : !METHODS.get(call).equals(method) ? 405
                : !KEYS.contains(p.get("securekey")) ? 401 : 200;
        JsonElement answer;
        if (status == 200) {
            synchronized (this) {
                answer = answer(call, p);
            }
        } else {
            answer = message(status == 404 ? "Endpoint not found" : status == 405 ? "Method not allowed" : "Invalid secure key");
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(String call, Map<String, String> p) {
        switch (call) {
            case "CheckAppVersion": {
                JsonObject o = obj("isUpdateRequired", compareVersions(latestVersion, p.get("version")) > 0,
                        "LatestVersion", latestVersion);
                User user = users.get(toInt(p.get("mobileUserId")));
                if (user != null) {
                    o.add("User", obj("MobileUserId", user.id, "IsUserBlocked", blocked.contains(user.mobileNo)));
                }
                return o;
            }
            case "GetAllCountry":
                return countries.deepCopy();
            case "GetAllAgent": {
                JsonArray list = new JsonArray();
                for (JsonElement agent : agents) {
                    list.add(pick(agent.getAsJsonObject(), "AgentId", "Country", "AgentName"));
                }
                return list;
            }
            case "GetAgentDetail": {
                JsonObject agent = agent(toInt(p.get("agentId")));
                return agent == null ? obj("Message", "Agent not found", "IsActive", false) : agent.deepCopy();
            }
            case "AddMobileUser":
                return obj("AddMobileUserResult", addMobileUser(p));
            case "ModifyMobileUser": {
                User user = users.get(toInt(p.get("MobileUserId")));
                if (user != null && toInt(p.get("agentId")) > 0) {
                    user.agentId = toInt(p.get("agentId"));
                }
                if (user != null && p.containsKey("languageCode")) {
                    user.language = p.get("languageCode");
                }
                return obj("ModifyMobileUserResult", message(user == null ? "Failure" : "Success"));
            }
            case "UpdateMobileUserForPulsate": {
                User user = users.get(toInt(p.get("mobileUserId")));
                if (user != null) {
                    user.pulsate = true;
                }
                return obj("UpdateMobileUserForPulsateResult", message(user == null ? "Failure" : "Success"));
            }
            case "GetTrips":
                return trips(p);
            case "GetTripDetail":
                return flightOnDay(p);
            case "GetCityNameFromCountryCode": {
                JsonArray list = new JsonArray();
                JsonObject cities = hotels.getAsJsonObject(upper(p.get("countryCode")));
                for (String city : cities == null ? Collections.<String>emptySet() : cities.keySet()) {
                    list.add(obj("CityName", city));
                }
                return obj("CityList", list);
            }
            case "GetHotelNameFromCity": {
                JsonArray list = new JsonArray();
                String country = upper(p.get("countryCode")), city = cityOf(country, p.get("cityName"));
                for (JsonElement hotel : city == null ? new JsonArray() : hotels.getAsJsonObject(country).getAsJsonArray(city)) {
                    JsonObject h = pick(hotel.getAsJsonObject(), "HotelName", "Addressline1", "Addressline2");
                    list.add(merge(h, obj("CityName", city, "CountryCode", country)));
                }
                return obj("HotelList", list);
            }
            case "AddManualFlightBooking":
            case "AddManualHotelBooking":
            case "AddManualCarBooking":
                return obj(call + "Result", message(addManual(call, p)));
            case "GetFlightBookingDetailBySectorId":
                return detail(booking("flight", p.get("flightId")));
            case "GetHotelBookingDetail":
                return detail(booking("hotel", p.get("hotelId")));
            case "GetCarBookingDetail":
                return detail(booking("car", p.get("carId")));
            case "GetAirlineCheckinUrl": {
                JsonObject airline = airlines.getAsJsonObject(upper(p.get("airlineCode")));
                return airline == null || !airline.has("CheckinUrl") ? message("Failure")
                        : obj("Message", "Success", "Url", airline.get("CheckinUrl"));
            }
            case "DeleteTrip": {
                int type = toInt(p.get("productTypeId"));
                JsonObject booking = type > 0 && type < TYPES.size() ? booking(TYPES.get(type), p.get("productId")) : null;
                bookings.remove(booking);
                return obj("DeleteTripResult", message(booking == null ? "Failure" : "Success"));
            }
            default:
                throw new IllegalStateException(call);
        }
    }

    private JsonObject addMobileUser(Map<String, String> p) {
        String number = p.get("mobileno");
        if (number == null || blocked.contains(number)) {
            return obj("Message", number == null ? "Failure" : "User is blocked", "IsUserBlocked", number != null);
        }
        User user = userByNumber(number);
        if (user == null) {
            user = new User(nextUser++, number);
            users.put(user.id, user);
        }
        user.deviceId = p.get("deviceid");
        user.platform = p.get("platForm");
        user.otp = String.format("%04d", random.nextInt(10000));
        JsonObject agent = agent(user.agentId);
        JsonObject o = obj("Message", "Success", "IsUserBlocked", false, "MobileUserId", user.id, "OTPCode", user.otp,
                "AgentId", agent == null ? 0 : user.agentId);
        if (agent != null) {
            merge(o, pick(agent, "OfficeId", "IsHotelBookingAllowed", "IsFlightBookingAllowed"));
            o.add("LanguageCode", user.language != null ? GSON.toJsonTree(user.language) : agent.get("LanguageCode"));
            o.add("isPremiumAgent", agent.get("IsPremiumAgent"));
        }
        return o;
    }

    // ---- trips

    /** GetTrips: the user's bookings grouped into trips, upcoming (ending at or after date) or previous. */
    private JsonObject trips(Map<String, String> p) {
        LocalDateTime at = p.get("date") == null ? LocalDateTime.now() : LocalDateTime.parse(p.get("date"), MDY)
                .atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
        boolean previous = "true".equalsIgnoreCase(p.get("ispreviousTrip"));
        String id = p.get("mobileUserId");
        User user = users.get(toInt(id));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject b : bookings) {
            if (b.has("MobileUserId") ? b.get("MobileUserId").getAsString().equals(id)
                    : user != null && b.get("MobileNo").getAsString().equals(user.mobileNo)) {
                mine.add(b);
            }
        }
        mine.sort(Comparator.comparing(b -> time(b, true)));
        List<List<JsonObject>> groups = new ArrayList<>();
        LocalDateTime end = null;
        for (JsonObject b : mine) {
            if (end == null || time(b, true).isAfter(end.plusDays(1))) {
                groups.add(new ArrayList<JsonObject>());
            }
            groups.get(groups.size() - 1).add(b);
            end = end == null || time(b, false).isAfter(end) ? time(b, false) : end;
        }
        if (previous) {
            Collections.reverse(groups);
        }
        JsonArray trips = new JsonArray();
        for (List<JsonObject> group : groups) {
            List<JsonObject> items = new ArrayList<>();
            LocalDateTime first = time(group.get(0), true), last = first;
            int tripId = Integer.MAX_VALUE;
            for (JsonObject b : group) {
                items.addAll(items(b));
                last = time(b, false).isAfter(last) ? time(b, false) : last;
                tripId = Math.min(tripId, b.get("Id").getAsInt());
            }
            if (last.isBefore(at) != previous) {
                continue;
            }
            items.sort(Comparator.comparing(item -> LocalDateTime.parse(item.get("start").getAsString(), MDY)));
            JsonObject trip = obj("TripId", tripId, "TripSatrtDate", MDY.format(first), "TripEndDate", MDY.format(last),
                    "From", items.get(0).get("from"), "To", items.get(0).get("to"));
            for (JsonObject item : items) {
                item.remove("start");
                item.remove("from");
                item.remove("to");
            }
            JsonArray segments = new JsonArray();
            segments.add(obj("Data", GSON.toJsonTree(items)));
            trips.add(merge(trip, obj("Segments", segments)));
        }
        return obj("Message", "Success", "Trips", trips);
    }

    /** The GetTrips entries of one booking (one per flight sector), with their start and from / to cities. */
    private static List<JsonObject> items(JsonObject b) {
        List<JsonObject> items = new ArrayList<>();
        String type = b.get("Type").getAsString();
        if (type.equals("flight")) {
            for (JsonElement s : b.getAsJsonArray("Sectors")) {
                JsonArray legs = s.getAsJsonObject().getAsJsonArray("Legs");
                JsonObject first = legs.get(0).getAsJsonObject(), last = legs.get(legs.size() - 1).getAsJsonObject();
                items.add(obj("__type", "TripFlight:#TravelService.Entities", "FlightId", b.get("Id"),
                        "SectortId", s.getAsJsonObject().get("SectorId"), "AirLineName", first.get("AirlineName"),
                        "Origin", first.get("DepartureAirport"), "Destination", last.get("ArrivalAirport"), "PNR", b.get("Pnr"),
                        "TravelDate", first.get("DepartureDate"), "start", first.get("DepartureDate"),
                        "from", first.get("DepartureCity"), "to", last.get("ArrivalCity")));
            }
        } else if (type.equals("hotel")) {
            items.add(merge(obj("__type", "TripHotel:#TravelService.Entities", "HotelId", b.get("Id"),
                    "start", b.get("CheckInDate"), "from", "", "to", b.get("City")),
                    pick(b, "HotelName", "City", "CheckInDate", "CheckOutDate", "ConfirmationNo")));
        } else {
            items.add(merge(obj("__type", "TripCar:#TravelService.Entities", "CarId", b.get("Id"),
                    "PickUpLocationAddress", b.get("PickUpLocation"), "DropOffLocationAddress", b.get("DropOffLocation"),
                    "start", b.get("PickUpDateTime"), "from", b.getAsJsonObject("PickUpLocation").get("City"),
                    "to", b.getAsJsonObject("DropOffLocation").get("City")),
                    pick(b, "ConfirmationNo", "PickUpDateTime", "DropOffDateTime")));
        }
        return items;
    }

    /** A booking's first (start) or last (end) moment. */
    private static LocalDateTime time(JsonObject b, boolean start) {
        String type = b.get("Type").getAsString(), field;
        if (type.equals("flight")) {
            JsonArray sectors = b.getAsJsonArray("Sectors");
            JsonArray legs = sectors.get(start ? 0 : sectors.size() - 1).getAsJsonObject().getAsJsonArray("Legs");
            b = legs.get(start ? 0 : legs.size() - 1).getAsJsonObject();
            field = start ? "DepartureDate" : "ArrivalDate";
        } else {
            field = type.equals("hotel") ? (start ? "CheckInDate" : "CheckOutDate") : (start ? "PickUpDateTime" : "DropOffDateTime");
        }
        return LocalDateTime.parse(b.get(field).getAsString(), MDY);
    }

    // ---- booking details

    private JsonObject detail(JsonObject b) {
        if (b == null) {
            return message("Failure");
        }
        boolean manual = b.get("Manual").getAsBoolean();
        String type = b.get("Type").getAsString();
        JsonObject itinerary;
        if (type.equals("flight")) {
            JsonArray sectors = b.getAsJsonArray("Sectors"), outbound = sectors.get(0).getAsJsonObject().getAsJsonArray("Legs");
            JsonObject first = outbound.get(0).getAsJsonObject(), last = outbound.get(outbound.size() - 1).getAsJsonObject();
            itinerary = merge(obj("Origin", first.get("DepartureAirport"), "Destination", last.get("ArrivalAirport"),
                    "OriginCity", first.get("DepartureCity"), "DestinationCity", last.get("ArrivalCity"),
                    "ItineraryType", manual ? "Manual" : "Agent"), pick(b, "FlightClass", "Pnr", "NotificationMessage"));
            JsonArray passengers = new JsonArray(), tickets = new JsonArray(), segments = new JsonArray();
            for (JsonElement pax : b.getAsJsonArray("Passengers")) {
                passengers.add(pick(pax.getAsJsonObject(), "MobileNo", "PaxId", "LeadPax"));
                tickets.add(pick(pax.getAsJsonObject(), "PaxId", "SeatNumber", "TicketNumber"));
            }
            for (JsonElement s : sectors) {
                for (JsonElement l : s.getAsJsonObject().getAsJsonArray("Legs")) {
                    JsonObject leg = l.getAsJsonObject().deepCopy();
                    JsonArray seats = new JsonArray();
                    for (JsonElement t : tickets) {
                        JsonObject ticket = t.getAsJsonObject();
                        seats.add(obj("paxId", ticket.get("PaxId"), "bookingClass", leg.get("BookingClass"),
                                "seatNumber", ticket.get("SeatNumber"), "ticketNo", ticket.get("TicketNumber")));
                    }
                    if (seats.size() > 0) {
                        leg.add("FlightSeatDetail", seats);
                    }
                    segments.add(leg);
                }
            }
            if (passengers.size() > 0) {
                merge(itinerary, obj("Passenger", passengers, "Ticket", tickets));
            }
            itinerary.add("Segment", segments);
        } else if (type.equals("hotel")) {
            itinerary = merge(pick(b, "HotelName", "CheckInDate", "CheckOutDate", "ConfirmationNo", "HotelAddress"),
                    obj("CityName", b.get("City"), "ItineraryType", manual ? "Manual" : "Agent"));
        } else {
            JsonArray vehicles = new JsonArray();
            if (b.has("Vendor")) {
                vehicles.add(obj("VendorName", b.get("Vendor")));
            }
            itinerary = merge(pick(b, "ConfirmationNo", "Description", "Pnr", "PickUpDateTime", "DropOffDateTime",
                    "PickUpLocation", "DropOffLocation"), obj("VehicleList", vehicles, "BookingType", manual ? "4" : "1"));
        }
        JsonObject o = obj("Message", "Success", "Itinerary", itinerary);
        JsonObject agent = agent(b.get("AgentId").getAsInt());
        if (agent != null) {
            o.add("AgentDetail", merge(pick(agent, "AgentName", "PhoneNumber", "IsPremiumAgent", "AgencyLogo", "Email"),
                    pick(agent.getAsJsonObject("Address"), "AddressLine1", "AddressLine2", "City", "Country")));
        }
        return o;
    }

    // ---- flights

    /** GetTripDetail: the legs of a scheduled flight on a day, DMY dated, or Failure when it does not fly then. */
    private JsonObject flightOnDay(Map<String, String> p) {
        JsonArray trip = new JsonArray();
        JsonObject flight = scheduled(p.get("airlineCode"), p.get("flightNumber"));
        LocalDate day;
        try {
            day = LocalDate.parse(p.get("date"), DAY);
        } catch (RuntimeException e) {
            day = null;
        }
        if (flight != null && day != null && flight.getAsJsonArray("Days").contains(GSON.toJsonTree(day.getDayOfWeek().getValue()))) {
            for (JsonObject leg : legs(flight, day, "")) {
                trip.add(merge(pick(leg, "AirlineCode", "FlightNumber", "AirlineName"), obj(
                        "OriginAirportCode", leg.get("DepartureAirport"),
                        "OriginAirportName", airport(leg.get("DepartureAirport").getAsString(), "Name"),
                        "DestinationAirportCode", leg.get("ArrivalAirport"),
                        "DestinationAirportName", airport(leg.get("ArrivalAirport").getAsString(), "Name"),
                        "DepartureDate", DMY.format(LocalDateTime.parse(leg.get("DepartureDate").getAsString(), MDY)),
                        "ArrivalDate", DMY.format(LocalDateTime.parse(leg.get("ArrivalDate").getAsString(), MDY)))));
            }
        }
        return obj("Message", trip.size() > 0 ? "Success" : "Failure", "Trip", trip);
    }

    private JsonObject scheduled(String airline, String number) {
        for (JsonElement f : schedule) {
            JsonObject flight = f.getAsJsonObject();
            if (flight.get("AirlineCode").getAsString().equalsIgnoreCase(String.valueOf(airline).trim())
                    && flight.get("FlightNumber").getAsString().equals(String.valueOf(number).trim())) {
                return flight;
            }
        }
        return null;
    }

    /** A scheduled flight's legs leaving on a day, in the Segment shape (MDY dates). */
    private List<JsonObject> legs(JsonObject flight, LocalDate day, String bookingClass) {
        List<JsonObject> legs = new ArrayList<>();
        LocalDateTime arrival = null;
        for (JsonElement l : flight.getAsJsonArray("Legs")) {
            JsonObject s = l.getAsJsonObject();
            LocalDateTime departure = day.atTime(LocalTime.parse(s.get("Departs").getAsString()));
            while (arrival != null && departure.isBefore(arrival)) {
                departure = departure.plusDays(1);
            }
            arrival = departure.plusMinutes(s.get("Minutes").getAsInt());
            legs.add(merge(leg(flight.get("AirlineCode").getAsString(), flight.get("FlightNumber").getAsString(),
                    s.get("From").getAsString(), s.get("To").getAsString(), departure, arrival, bookingClass),
                    pick(s, "DepartureTerminal", "ArrivalTerminal")));
        }
        return legs;
    }

    private JsonObject leg(String airline, String number, String from, String to, LocalDateTime departure,
            LocalDateTime arrival, String bookingClass) {
        JsonObject line = airlines.getAsJsonObject(airline.toUpperCase());
        return obj("AirlineCode", airline, "AirlineName", line == null ? airline : line.get("AirlineName"),
                "FlightNumber", number, "BookingClass", bookingClass,
                "DepartureAirport", from, "DepartureCity", airport(from, "City"),
                "ArrivalAirport", to, "ArrivalCity", airport(to, "City"),
                "DepartureDate", MDY.format(departure), "ArrivalDate", MDY.format(arrival),
                "Duration", Duration.between(departure, arrival).toMinutes());
    }

    private JsonElement airport(String code, String field) {
        JsonObject airport = airports.getAsJsonObject(code.toUpperCase());
        return airport == null ? GSON.toJsonTree(code) : airport.get(field);
    }

    // ---- bookings

    /** Stores a booking the app adds by hand; answers its Message. */
    private String addManual(String call, Map<String, String> p) {
        JsonObject b = obj("Id", nextBooking++, "Manual", true, "MobileUserId", p.get("MobileUserId"),
                "AgentId", toInt(p.get("agentId")));
        if (call.equals("AddManualFlightBooking")) {
            LocalDateTime departure, arrival;
            try {
                departure = LocalDateTime.parse(p.get("departureDateTime"), DMY);
                arrival = LocalDateTime.parse(p.get("arrivalDateTime"), DMY);
            } catch (RuntimeException e) {
                return "Invalid date";
            }
            JsonArray legs = new JsonArray(), sectors = new JsonArray();
            legs.add(leg(p.get("airlineCode"), p.get("flightNumber"), p.get("originAirportCode"),
                    p.get("destinationAirportCode"), departure, arrival, ""));
            sectors.add(sector(b, 1, legs));
            merge(b, obj("Type", "flight", "Pnr", "", "FlightClass", 0, "Passengers", new JsonArray(), "Sectors", sectors));
        } else if (call.equals("AddManualHotelBooking")) {
            merge(b, obj("Type", "hotel", "HotelName", p.get("hotelName"), "City", p.get("city"),
                    "CheckInDate", p.get("checkInDate"), "CheckOutDate", p.get("checkOutDate")));
            for (JsonElement c : countries) {
                if (c.getAsJsonObject().get("CountryName").getAsString().equalsIgnoreCase(p.get("country"))) {
                    address(b, c.getAsJsonObject().get("CountryISOCode").getAsString());
                }
            }
        } else {
            merge(b, obj("Type", "car", "ConfirmationNo", p.get("confirmationNo"), "Description", "", "Pnr", "",
                    "PickUpDateTime", p.get("pickUpDateTime"), "DropOffDateTime", p.get("dropOffDateTime"),
                    "PickUpLocation", place(p.get("pickUpLocation"), p.get("fromCity"), p.get("country")),
                    "DropOffLocation", place(p.get("dropOffLocation"), p.get("toCity"), p.get("country"))));
        }
        bookings.add(b);
        return "Success";
    }

    /** A booking of bookings.json, dated from now. */
    private JsonObject agentBooking(JsonObject data) {
        JsonObject b = merge(data.deepCopy(), obj("Id", nextBooking++, "Manual", false));
        String type = b.get("Type").getAsString();
        LocalDate today = LocalDate.now();
        if (type.equals("flight")) {
            JsonArray sectors = new JsonArray();
            for (JsonElement f : b.remove("Flights").getAsJsonArray()) {
                JsonObject booked = f.getAsJsonObject();
                JsonObject flight = scheduled(booked.get("AirlineCode").getAsString(), booked.get("FlightNumber").getAsString());
                String bookingClass = booked.get("BookingClass").getAsString();
                List<JsonObject> legs;
                if (booked.has("HoursFromNow")) {
                    legs = legs(flight, today, bookingClass);
                    LocalDateTime first = LocalDateTime.parse(legs.get(0).get("DepartureDate").getAsString(), MDY);
                    long minutes = Duration.between(first, LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES)
                            .plusHours(booked.get("HoursFromNow").getAsInt())).toMinutes();
                    for (JsonObject leg : legs) {
                        for (String field : new String[] {"DepartureDate", "ArrivalDate"}) {
                            leg.addProperty(field, MDY.format(LocalDateTime.parse(leg.get(field).getAsString(), MDY).plusMinutes(minutes)));
                        }
                    }
                } else {
                    legs = legs(flight, today.plusDays(booked.get("DaysFromToday").getAsInt()), bookingClass);
                }
                for (JsonObject leg : legs) {
                    merge(leg, pick(booked, "AirlinePNR"));
                }
                sectors.add(sector(b, sectors.size() + 1, GSON.toJsonTree(legs).getAsJsonArray()));
            }
            b.add("Sectors", sectors);
        } else if (type.equals("hotel")) {
            LocalDate in = today.plusDays(b.remove("DaysFromToday").getAsInt());
            merge(b, obj("CheckInDate", MDY.format(in.atTime(14, 0)),
                    "CheckOutDate", MDY.format(in.plusDays(b.remove("Nights").getAsInt()).atTime(12, 0))));
            address(b, b.remove("CountryCode").getAsString());
        } else {
            LocalDate pick = today.plusDays(b.remove("DaysFromToday").getAsInt());
            merge(b, obj("PickUpDateTime", MDY.format(pick.atTime(10, 0)),
                    "DropOffDateTime", MDY.format(pick.plusDays(b.remove("Days").getAsInt()).atTime(10, 0)),
                    "PickUpLocation", b.remove("PickUp"), "DropOffLocation", b.remove("DropOff")));
        }
        return b;
    }

    /** The booking's n-th sector (one flight number's legs), numbered after the booking. */
    private static JsonObject sector(JsonObject b, int n, JsonArray legs) {
        return obj("SectorId", b.get("Id").getAsLong() * 10 + n, "Legs", legs);
    }

    /** Adds the HotelAddress of the booked hotel when hotels.json knows it. */
    private void address(JsonObject b, String country) {
        String city = cityOf(country, b.get("City").getAsString());
        for (JsonElement h : city == null ? new JsonArray() : hotels.getAsJsonObject(country).getAsJsonArray(city)) {
            JsonObject hotel = h.getAsJsonObject();
            if (hotel.get("HotelName").getAsString().equalsIgnoreCase(b.get("HotelName").getAsString())) {
                String countryName = country;
                for (JsonElement c : countries) {
                    if (c.getAsJsonObject().get("CountryISOCode").getAsString().equals(country)) {
                        countryName = c.getAsJsonObject().get("CountryName").getAsString();
                    }
                }
                b.add("HotelAddress", obj("AddressLine1", hotel.get("Addressline1"), "AddressLine2", hotel.get("Addressline2"),
                        "City", city, "Country", countryName, "ZipCode", hotel.get("ZipCode")));
            }
        }
    }

    /** The city of hotels.json matching this name in that country, or null. */
    private String cityOf(String country, String name) {
        JsonObject cities = country == null ? null : hotels.getAsJsonObject(country);
        for (String city : cities == null ? Collections.<String>emptySet() : cities.keySet()) {
            if (city.equalsIgnoreCase(String.valueOf(name).trim())) {
                return city;
            }
        }
        return null;
    }

    private static JsonObject place(String line, String city, String country) {
        return obj("AddressLine1", line, "AddressLine2", "", "City", city, "Country", country, "ZipCode", "");
    }

    private JsonObject booking(String type, String id) {
        for (JsonObject b : bookings) {
            if (b.get("Type").getAsString().equals(type) && b.get("Id").getAsString().equals(String.valueOf(id).trim())) {
                return b;
            }
        }
        return null;
    }

    private JsonObject agent(int id) {
        for (JsonElement agent : agents) {
            if (agent.getAsJsonObject().get("AgentId").getAsInt() == id) {
                return agent.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- plumbing

    /** Compares dotted version names numerically: positive when a is newer than b. */
    static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).trim().split("\\."), y = String.valueOf(b).trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? toInt(x[i]) : 0, i < y.length ? toInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String upper(String s) {
        return s == null ? null : s.trim().toUpperCase();
    }

    /** A JSON object of these keys and values (JSON elements, or plain values Gson turns into JSON). */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return o;
    }

    /** Those of the fields that the object has. */
    private static JsonObject pick(JsonObject from, String... fields) {
        JsonObject o = new JsonObject();
        for (String field : fields) {
            if (from.has(field)) {
                o.add(field, from.get(field));
            }
        }
        return o;
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
        return into;
    }

    private static JsonObject message(String message) {
        return obj("Message", message);
    }

    private static JsonElement read(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(DATA.resolve(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
