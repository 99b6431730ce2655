/*
 * Stand-in for the server the com.obvora SDK talks to (https://app.obvora.com, PulsateConstants.DOMAIN_URL),
 * which cannot be had. It is NOT the real service: the paths are those of PulsateUserApiInterface and
 * PulsateInboxApiInterface, the JSON shapes those of the SDK's request bodies and Gson response models,
 * and the behaviour the plainest one the SDK's callers imply.
 *
 * Data is read from stubs/data/sdk/ by reset(): app.json (credentials, names, avatar), locations.json
 * (geofences, polygonal_geofences, beacons), inapp.json (in-app messages by trigger: session_start, or an
 * event name under "events") and inbox.json (cards and talks; an item's "thread" holds its subject and
 * messages and is never sent as is).
 * State is kept per user: under the alias when the request carries one, else under the device guid.
 * Every request needs "Authorization: Token token=" + lowercase hex SHA-256(appId + appKey), or gets 401.
 * Geofence and beacon events answer 460 while the user's location tracking is off.
 */
package stubs.sdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.StubHost;

public class SdkServer implements HttpHandler {
    public static final String HOST = "app.obvora.com";
    private static final String API = "/api/mobile/v2/";
    private static final Path DATA = Paths.get("stubs", "data", "sdk");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final List<String> USER_FIELDS = Arrays.asList("email", "firstName", "lastName", "age", "gender");

    /** What the server holds for one user. Tests read the fields. */
    public static class User {
        public String alias = "";
        public String guid = "";
        /** email, firstName, lastName, age, gender */
        public final Map<String, String> fields = new LinkedHashMap<>();
        /** custom tags after their update / increment / decrement actions */
        public final Map<String, String> tags = new LinkedHashMap<>();
        /** user_actions as received ({guid, action, occurred_at_array}), card impressions included */
        public final List<JsonObject> actions = new ArrayList<>();
        /** in_app_events entries ({name, occurred_at}) */
        public final List<JsonObject> customEvents = new ArrayList<>();
        /** geofence event bodies ({current_location, guid, alias, geofence_guid, event}) */
        public final List<JsonObject> geofenceEvents = new ArrayList<>();
        /** beacon event bodies ({current_location, guid, alias, beacon}) */
        public final List<JsonObject> beaconEvents = new ArrayList<>();
        public String privacy = "subscribe";
        public boolean pushOptedOut;
        public boolean locationTracking = true;
        public boolean loggedOut;
        public String deviceToken;
        public JsonObject device;
        /** last current_location received, [lat, lng] */
        public JsonArray lastLocation;
        public int sessionsStarted;
        public int sessionsEnded;
        final List<JsonObject> inbox = new ArrayList<>();
        final Set<String> inAppsShown = new HashSet<>();

        /** Guids of the inbox items still listed (archived ones are gone), newest first. */
        public List<String> inboxGuids() {
            List<String> guids = new ArrayList<>();
            for (JsonObject item : visible(this)) guids.add(str(item, "guid"));
            return guids;
        }

        /** A copy of the stored inbox item (a talk by guid, a card by guid or campaign guid), its "thread" included. */
        public JsonObject item(String type, String guid) {
            return find(this, type, guid).deepCopy();
        }
    }

    /** Ends a request with a status other than 200. */
    private static class Answer extends RuntimeException {
        final int status;

        Answer(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private JsonObject app, locations, inApps, inboxData;
    private String appId, appKey;
    private int nextId;

    public static SdkServer install(StubHost host) {
        SdkServer server = new SdkServer();
        server.reset();
        host.route(HOST, server);
        return server;
    }

    /** Forgets all users, failures and requests and reads the data files again. */
    public synchronized void reset() {
        app = load("app.json");
        locations = load("locations.json");
        inApps = load("inapp.json");
        inboxData = load("inbox.json");
        appId = str(app, "app_id");
        appKey = str(app, "app_key");
        users.clear();
        failures.clear();
        requests.clear();
        nextId = 1;
    }

    /** The user stored under this alias (or device guid when there is no alias), or null. */
    public synchronized User user(String aliasOrGuid) {
        return users.get(aliasOrGuid);
    }

    /** "METHOD /path" of every request received, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The credentials the server accepts; requests signed with others get 401. */
    public synchronized void setCredentials(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /** Makes the endpoint ("messages/get_inbox" or its full path) answer this status; 0 undoes it. */
    public synchronized void failWith(String path, int status) {
        String fullPath = path.startsWith("/") ? path : API + path;
        if (status <= 0) failures.remove(fullPath);
        else failures.put(fullPath, status);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String body = readAll(exchange.getRequestBody());
            synchronized (this) {
                String path = exchange.getRequestURI().getPath();
                requests.add(exchange.getRequestMethod() + " " + path);
                Integer failure = failures.get(path);
                if (!("Token token=" + token(appId + appKey)).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    throw new Answer(401, "unauthorized");
                } else if (failure != null) {
                    throw new Answer(failure, "failure set by the test");
                } else if (!path.startsWith(API)) {
                    throw new Answer(404, "no such path");
                }
                JsonObject json = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                answer = GSON.toJson(route(exchange.getRequestMethod() + " " + path.substring(API.length()),
                        query(exchange.getRequestURI().getRawQuery()), json));
            }
        } catch (Answer e) {
            status = e.status;
            answer = "{\"error\":" + GSON.toJson(e.getMessage()) + "}";
        } catch (RuntimeException e) {
            status = 500;
            answer = "{\"error\":" + GSON.toJson(String.valueOf(e)) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String call, Map<String, String> query, JsonObject body) {
        if (call.startsWith("GET ")) {
            body = new JsonObject();
            for (Map.Entry<String, String> entry : query.entrySet()) body.addProperty(entry.getKey(), entry.getValue());
        }
        User user = user(str(body, "guid"), str(body, "alias"));
        switch (call) {
            case "POST sessions/start_session":
                return startSession(user, body);
            case "GET sessions/get_data":
                user.lastLocation = JsonParser.parseString(str(body, "current_location")).getAsJsonArray();
                return locationData(new JsonObject());
            case "PUT sessions/end_session":
                user.sessionsEnded++;
                update(user, body);
                return new JsonObject();
            case "PUT users/update":
                update(user, body);
                return new JsonObject();
            case "PUT users/set_alias":
                user.loggedOut = false;
                return new JsonObject();
            case "PUT users/logout":
                user.loggedOut = true;
                return new JsonObject();
            case "PUT users/location_tracking":
                user.locationTracking = body.get("location_tracking_enabled").getAsBoolean();
                return new JsonObject();
            case "PUT users/push_preferences":
                user.pushOptedOut = body.getAsJsonObject("push_preferences").get("opt_out").getAsBoolean();
                return new JsonObject();
            case "PUT users/privacy":
                user.privacy = str(body, "type");
                return new JsonObject();
            case "POST events/custom_events":
                return customEvents(user, body);
            case "POST events/beacon_events":
                locationEvent(user, body, user.beaconEvents);
                return new JsonObject();
            case "POST events/geofence_events":
                locationEvent(user, body, user.geofenceEvents);
                return new JsonObject();
            case "GET messages/get_inbox":
                return inbox(user, Integer.parseInt(query.get("page")), Integer.parseInt(query.get("per_page")));
            case "GET messages/get_inbox_item":
                return itemView(user, find(user, query.get("item[type]"), query.get("item[guid]")));
            case "GET messages/get_messages":
                return messages(user, query.containsKey("talk_guid"),
                        query.containsKey("talk_guid") ? query.get("talk_guid") : query.get("campaign_guid"));
            case "POST messages/create_message":
                return createMessage(user, body);
            case "POST messages/create_talk":
                return createTalk(user, body.getAsJsonObject("talk"));
            case "PUT general/archive":
                return archive(user, body);
            default:
                throw new Answer(404, "no such path");
        }
    }

    private User user(String guid, String alias) {
        if (guid == null || guid.isEmpty()) throw new Answer(422, "guid missing");
        String key = alias == null || alias.isEmpty() ? guid : alias;
        User user = users.get(key);
        if (user == null) {
            user = new User();
            for (JsonElement item : inboxData.getAsJsonArray("items")) user.inbox.add(item.getAsJsonObject().deepCopy());
            users.put(key, user);
        }
        user.guid = guid;
        user.alias = alias == null ? "" : alias;
        return user;
    }

    // --- sessions, user data, events ---

    private JsonObject startSession(User user, JsonObject body) {
        user.sessionsStarted++;
        user.loggedOut = false;
        device(user, body);
        JsonObject answer = new JsonObject();
        answer.addProperty("opted_out_of_push", user.pushOptedOut);
        answer.addProperty("location_tracking_enabled", user.locationTracking);
        locationData(answer);
        JsonObject inApp = inApps.getAsJsonObject("session_start");
        // A session-start message reaches a user once.
        if (inApp != null && user.inAppsShown.add(str(inApp, "guid"))) answer.add("in_app_notification", inApp.deepCopy());
        answer.add("user_avatar_url", app.get("user_avatar_url"));
        return answer;
    }

    private JsonObject locationData(JsonObject answer) {
        for (String key : Arrays.asList("geofences", "polygonal_geofences", "beacons")) answer.add(key, locations.get(key).deepCopy());
        return answer;
    }

    private void device(User user, JsonObject body) {
        if (body.get("device") instanceof JsonObject) {
            user.device = body.getAsJsonObject("device");
            user.deviceToken = str(user.device, "token");
        }
        if (body.get("current_location") instanceof JsonArray) user.lastLocation = body.getAsJsonArray("current_location");
    }

    private void update(User user, JsonObject body) {
        device(user, body);
        if (body.get("user") instanceof JsonObject) {
            for (String field : USER_FIELDS) {
                String value = str(body.getAsJsonObject("user"), field);
                if (value != null && !value.isEmpty()) user.fields.put(field, value);
            }
        }
        for (JsonElement element : array(body, "custom_tags")) {
            JsonObject tag = element.getAsJsonObject();
            String key = str(tag, "key");
            String value = str(tag, "value");
            String action = str(tag, "action");
            if (USER_FIELDS.contains(key)) {
                user.fields.put(key, value);
            } else if ("increment".equals(action) || "decrement".equals(action)) {
                long change = number(value) * ("increment".equals(action) ? 1 : -1);
                user.tags.put(key, Long.toString(number(user.tags.get(key)) + change));
            } else {
                user.tags.put(key, value);
            }
        }
        for (JsonElement element : array(body, "user_actions")) {
            JsonObject action = element.getAsJsonObject();
            user.actions.add(action);
            // Opening a card or tapping its call to action reads it.
            if ("campaign".equals(str(action, "action")) || "front_card_cta_click".equals(str(action, "action"))) {
                for (JsonObject item : user.inbox) {
                    if (str(action, "guid") != null && str(action, "guid").equals(str(item, "campaign_guid"))) {
                        item.addProperty("is_campaign_unread", false);
                    }
                }
            }
        }
    }

    private JsonObject customEvents(User user, JsonObject body) {
        JsonObject answer = new JsonObject();
        JsonObject byEvent = inApps.getAsJsonObject("events");
        for (JsonElement element : array(body, "in_app_events")) {
            user.customEvents.add(element.getAsJsonObject());
            String name = str(element.getAsJsonObject(), "name");
            // The first event with a message answers; an empty object means no in-app message.
            if (answer.size() == 0 && byEvent != null && byEvent.get(name) instanceof JsonObject) {
                answer = byEvent.getAsJsonObject(name).deepCopy();
            }
        }
        return answer;
    }

    private void locationEvent(User user, JsonObject body, List<JsonObject> events) {
        if (!user.locationTracking) throw new Answer(460, "location tracking is off");
        events.add(body);
        device(user, body);
    }

    // --- inbox ---

    private static List<JsonObject> visible(User user) {
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : user.inbox) {
            long expiry = item.has("expiry_at") ? item.get("expiry_at").getAsLong() : 0;
            if (expiry <= 0 || expiry > now) items.add(item);
        }
        items.sort((a, b) -> Long.compare(b.get("last_interaction_at").getAsLong(), a.get("last_interaction_at").getAsLong()));
        return items;
    }

    private JsonObject inbox(User user, int page, int perPage) {
        List<JsonObject> items = visible(user);
        JsonArray pageItems = new JsonArray();
        for (int i = (Math.max(page, 1) - 1) * perPage; i < Math.min(items.size(), Math.max(page, 1) * perPage); i++) {
            pageItems.add(itemView(user, items.get(i)));
        }
        int unread = 0;
        for (JsonObject item : items) {
            boolean unreadCard = item.has("is_campaign_unread") && item.get("is_campaign_unread").getAsBoolean();
            if (unreadCard || item.get("user_messages_unread").getAsInt() > 0) unread++;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total_unread", unread);
        answer.add("categories", inboxData.get("categories").deepCopy());
        answer.add("inbox_items", pageItems);
        return answer;
    }

    /** A talk by its guid ("talk"), or a card by its campaign guid or guid (any other type). */
    private static JsonObject find(User user, String type, String guid) {
        for (JsonObject item : user.inbox) {
            boolean talk = "talk".equals(str(item, "type"));
            if ("talk".equals(type) ? talk && guid.equals(str(item, "guid"))
                    : !talk && (guid.equals(str(item, "campaign_guid")) || guid.equals(str(item, "guid")))) {
                return item;
            }
        }
        throw new Answer(404, "no inbox item " + guid);
    }

    private JsonObject thread(JsonObject item) {
        if (!(item.get("thread") instanceof JsonObject)) {
            JsonObject thread = new JsonObject();
            thread.addProperty("talk_guid", "talk-" + str(item, "campaign_guid"));
            thread.addProperty("subject", "");
            thread.add("messages", new JsonArray());
            item.add("thread", thread);
        }
        return item.getAsJsonObject("thread");
    }

    /** The item as the SDK reads it: talks get last_messages (newest first), admin, user and both_replied. */
    private JsonObject itemView(User user, JsonObject item) {
        JsonObject view = item.deepCopy();
        JsonArray messages = item.has("thread") ? thread(item).getAsJsonArray("messages") : new JsonArray();
        view.remove("thread");
        boolean admin = false, fromUser = false;
        for (JsonElement message : messages) {
            if ("admin".equals(str(message.getAsJsonObject(), "sender"))) admin = true;
            else fromUser = true;
        }
        if ("talk".equals(str(item, "type"))) {
            JsonArray last = new JsonArray();
            for (int i = messages.size() - 1; i >= 0 && i >= messages.size() - 2; i--) {
                JsonObject message = messages.get(i).getAsJsonObject(), entry = new JsonObject();
                for (String key : Arrays.asList("sender", "content", "created_at")) entry.add(key, message.get(key));
                last.add(entry);
            }
            view.add("last_messages", last);
            view.addProperty("both_replied", admin && fromUser);
            if (!view.has("admin")) view.add("admin", inboxData.get("admin").deepCopy());
            if (!view.has("user")) view.add("user", userView(user));
        } else if (messages.size() > 0) {
            view.addProperty("is_both_replied", admin && fromUser);
            view.add("last_sender", messages.get(messages.size() - 1).getAsJsonObject().get("sender"));
        }
        return view;
    }

    private JsonObject userView(User user) {
        String name = (user.fields.getOrDefault("firstName", "") + " " + user.fields.getOrDefault("lastName", "")).trim();
        JsonObject view = new JsonObject();
        view.addProperty("fullname", name.isEmpty() ? user.alias : name);
        view.add("avatar", app.get("user_avatar_url"));
        return view;
    }

    private JsonObject messageView(User user, JsonObject message) {
        JsonObject view = message.deepCopy();
        if ("admin".equals(str(message, "sender")) && !view.has("admin")) view.add("admin", inboxData.get("admin").deepCopy());
        if (!"admin".equals(str(message, "sender")) && !view.has("user")) view.add("user", userView(user));
        view.add("app_name", app.get("app_name"));
        view.add("company_name", app.get("company_name"));
        return view;
    }

    private JsonObject messages(User user, boolean talk, String guid) {
        JsonObject item = find(user, talk ? "talk" : "campaign", guid);
        JsonObject thread = thread(item);
        JsonArray messages = new JsonArray();
        for (JsonElement message : thread.getAsJsonArray("messages")) messages.add(messageView(user, message.getAsJsonObject()));
        JsonObject answer = new JsonObject();
        answer.addProperty("talk_guid", talk ? guid : str(thread, "talk_guid"));
        answer.add("user_messages_unread", item.get("user_messages_unread"));
        answer.add("subject", thread.get("subject"));
        answer.add("messages", messages);
        // Reading the thread reads its messages.
        item.addProperty("user_messages_unread", 0);
        return answer;
    }

    private JsonObject userMessage(String content) {
        JsonObject message = new JsonObject();
        message.addProperty("created_at", System.currentTimeMillis() / 1000);
        message.addProperty("id", "m-" + nextId++);
        message.addProperty("content", content);
        message.addProperty("sender", "user");
        return message;
    }

    private JsonObject createMessage(User user, JsonObject body) {
        boolean talk = str(body, "talk_guid") != null;
        JsonObject item = find(user, talk ? "talk" : "campaign", talk ? str(body, "talk_guid") : str(body, "campaign_guid"));
        JsonObject message = userMessage(str(body, "content"));
        thread(item).getAsJsonArray("messages").add(message);
        item.add("last_interaction_at", message.get("created_at"));
        return messageView(user, message);
    }

    private JsonObject createTalk(User user, JsonObject talk) {
        String guid = "talk-" + nextId++;
        JsonObject message = userMessage(str(talk.getAsJsonObject("message_attributes"), "content"));
        JsonObject thread = new JsonObject();
        thread.add("subject", talk.get("subject"));
        thread.add("category", talk.get("category"));
        thread.add("messages", new JsonArray());
        thread.getAsJsonArray("messages").add(message);
        JsonObject item = new JsonObject();
        item.addProperty("guid", guid);
        item.addProperty("type", "talk");
        item.addProperty("inbox_item_guid", "ii-" + guid);
        item.add("last_interaction_at", message.get("created_at"));
        item.addProperty("expiry_at", 0);
        item.addProperty("user_messages_unread", 0);
        item.add("thread", thread);
        user.inbox.add(0, item);
        JsonObject answer = new JsonObject();
        answer.addProperty("guid", guid);
        answer.add("admin", inboxData.get("admin").deepCopy());
        return answer;
    }

    private JsonObject archive(User user, JsonObject body) {
        Set<String> talks = new HashSet<>(), cards = new HashSet<>();
        for (JsonElement guid : array(body, "talks_guids")) talks.add(guid.getAsString());
        for (JsonElement guid : array(body, "campaigns_guids")) cards.add(guid.getAsString());
        user.inbox.removeIf(item -> "talk".equals(str(item, "type")) ? talks.contains(str(item, "guid"))
                : cards.contains(str(item, "campaign_guid")) || cards.contains(str(item, "guid")));
        return new JsonObject();
    }

    // --- helpers ---

    private static JsonObject load(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA.resolve(name).toAbsolutePath(), e);
        }
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.get(key) instanceof JsonArray ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String token(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals < 0) continue;
            query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return query;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
