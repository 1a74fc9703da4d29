// Replacement for the app's REST backend (stubs/server; the real server can't be had). It keeps its data in
// memory, seeded from data.json beside it, and computes every answer from the request and that data: paging by
// limit and offset (offset counts pages), filters, searches, favourites, ratings, comments, shopping list, calendar,
// users with md5 passwords, recipes added by users, and pictures received as multipart parts.
// Run alone: mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer   (listens on 127.0.0.1:8765)
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class BackendServer {
    public static final int PORT = 8765;
    static final String BASE = "http://127.0.0.1:" + PORT;

    private final HttpServer server;
    final Store store;

    private BackendServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    /** Starts a server with fresh data from data.json on the loopback address. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(http, new Store(loadSeed()));
        http.createContext("/", backend::handle);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        http.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** Whether a device registered this push token. */
    public boolean hasDevice(String token) {
        return store.hasDevice(token);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Backend replacement listening on " + BASE);
    }

    private static JsonObject loadSeed() throws IOException {
        try (Reader reader = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/data.json"),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", Images.placeholder(path));
            } else if (path.startsWith("/videos/")) {
                // Every clip the seed data names plays the same plain placeholder.
                try (java.io.InputStream clip = BackendServer.class.getResourceAsStream("/backend/placeholder.mp4")) {
                    send(exchange, 200, "video/mp4", clip.readAllBytes());
                }
            } else if (path.startsWith("/files/")) {
                byte[] file = store.file(path.substring("/files/".length()));
                send(exchange, file == null ? 404 : 200, "image/jpeg", file == null ? new byte[0] : file);
            } else {
                Http.Request request = Http.read(exchange);
                Answer answer = route(path.startsWith("/notifications/") ? "registerDevice" : request.endpoint, request);
                send(exchange, answer.code, "application/json; charset=utf-8",
                        answer.body.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", message(e.toString()).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A status code and a JSON body. */
    static final class Answer {
        final int code;
        final JsonElement body;

        Answer(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    static Answer ok(JsonElement body) {
        return new Answer(200, body);
    }

    static Answer fail(int code, String text) {
        return new Answer(code, message(text));
    }

    static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json;
    }

    static JsonObject result(int status, String text) {
        JsonObject json = message(text);
        json.addProperty("status", status);
        return json;
    }

    Answer route(String endpoint, Http.Request r) {
        Store s = store;
        switch (endpoint) {
            case "getAllKeywords": return ok(s.keywords());
            case "getHomeDataNew": return ok(page(s.recipes(x -> true), r));
            case "filterRecipes": return ok(page(s.recipes(filter(r)), r));
            case "filterRecipesStepByStep": return ok(page(s.recipes(filter(r).and(Store::hasSteps)), r));
            case "getAllRecipesSetpByStep": return ok(page(s.recipes(Store::hasSteps), r));
            case "getAllRecipesVideos": return ok(page(s.recipes(Store::hasVideo), r));
            case "searchRecipes": return ok(page(s.recipes(s.matches(r.get("keyword"))), r));
            case "getRecipes": return ok(page(s.recipes(filter(r).and(s.inAny("categories", r.list("categoriesId")))), r));
            case "getRecipesAccordingtoCuisine": return ok(page(s.recipes(s.field("cuisineID", r.get("cuisineID"))), r));
            case "getRecipesAccordingtoTag": return ok(page(s.recipes(s.tagged(r.get("tagID"))), r));
            case "getChefRecipes": return ok(page(s.recipes(s.field("chefID", r.get("chefID")).or(s.field("userID", r.get("chefID")))), r));
            case "getMyRecipes": return ok(page(s.recipes(s.field("userID", r.get("userID"))), r));
            case "getRelatedRecipes": return ok(page(s.related(r.get("recipeID")), r));
            case "getRecipesAccordingtoIngredients": {
                List<JsonObject> matches = s.byIngredients(r.list("ingredients"));
                return ok(page(matches, r, matches.size()));
            }
            case "getRecipesAccordingtoIngredientsTopView": return ok(page(s.byIngredients(r.list("ingredients")).stream()
                    .sorted(Comparator.comparing((JsonObject x) -> x.get("views").getAsInt()).reversed()).toList(), r));
            case "getFavoriteRecipes": return ok(page(s.recipes(s.favoriteOf(r.get("userID"))
                    .and(r.has("category") ? s.inAny("categories", r.list("category")) : x -> true)), r));
            case "addToFavorite": return s.setFavorite(r.get("userID"), r.get("recipeID"), true);
            case "removeFromFavorite": return s.setFavorite(r.get("userID"), r.get("recipeID"), false);
            case "getRecipeDetails": return s.details(r.get("recipeID"), r.get("userID"), r.getInt("limit", 10), r.getInt("offset", 0));
            case "GetHomeData": case "getHomeDataRamadan": return ok(s.home(endpoint.endsWith("Ramadan"), r.get("userID")));
            case "getAllIngredients": return ok(s.ingredients(""));
            case "searchIngredients": return ok(s.ingredients(r.get("ingredientName")));
            case "checkRating": return s.checkRating(r.get("userID"), r.get("recipeID"), r.get("score"));
            case "rate": return r.params.containsKey("comment") ? s.addComment(r) : s.rate(r.get("userID"), r.get("recipeID"), r.get("rate"));
            case "addComment": return s.addComment(r);
            case "getRecipeComments": return ok(s.comments(r.get("recipeID")));
            case "addToShoppingList": return s.addToShoppingList(r);
            case "removeFromShoppingList": return s.removeFromShoppingList(r.get("userID"), r.list("shoppingID"));
            case "getShoppingList": return ok(s.shoppingList(r.get("userID")));
            case "getRecipeCalendar": return ok(s.calendar(r.get("userID"), r.get("date")));
            case "addRecipetoCalendar": return s.addToCalendar(r.get("userID"), r.get("recipeID"), r.get("date"));
            case "removeRecipeFromCalendar": return s.removeFromCalendar(r.get("userID"), r.get("date"), r.get("recipeID"));
            case "getSuggestedRecipes": return s.suggest(r.get("userID"), r.list("categoriesId"), r.list("unCategoryID"), r.get("date"));
            case "addRecipe": return s.addRecipe(r);
            case "removeFromMyRecipe": return s.removeMyRecipe(r.get("userID"), r.get("recipeID"));
            case "login_user": return s.login(r.get("email"), r.get("password"));
            case "register_user": return r.has("fbid") ? s.socialLogin("fbid", r) : s.register(r);
            case "register": return s.socialLogin("googleID", r);
            case "updateUserProfile": return s.updateProfile(r);
            case "changePassword": return s.changePassword(r.get("userID"), r.get("oldPassword"), r.get("newPassword"));
            case "changeCoverPhoto": return s.changeCover(r);
            case "forgotPassword": return s.forgotPassword(r.get("email"));
            case "GetAllTips": return ok(s.tips("tips", r.getInt("limit", 10), r.getInt("offset", 0)));
            case "getAllCookingGuide": return ok(s.tips("guide", r.getInt("limit", 10), r.getInt("offset", 0)));
            case "registerDevice": return s.registerDevice(r.get("device_id"));
            default: return fail(404, "Unknown endpoint " + endpoint);
        }
    }

    /** The advanced filters: ids of categories, chefs and cuisines, cooking times, and recipe kinds. */
    private Predicate<JsonObject> filter(Http.Request r) {
        Predicate<JsonObject> p = store.inAny("categories", r.list("category"));
        if (r.has("chef")) p = p.and(store.inList("chefID", r.list("chef")));
        if (r.has("cuisine")) p = p.and(store.inList("cuisineID", r.list("cuisine")));
        if (r.has("cookingTimeID")) p = p.and(Store.cookingTime(r.list("cookingTimeID")));
        if (r.anyTrue("hasVideo")) p = p.and(Store::hasVideo);
        if (r.anyTrue("hasStepbyStep")) p = p.and(Store::hasSteps);
        if (r.anyTrue("isMembersRecipe")) p = p.and(x -> x.get("members").getAsBoolean());
        return p;
    }

    /** A page of the recipes as list items; offset counts pages of limit rows. */
    private JsonObject page(List<JsonObject> recipes, Http.Request r) {
        return page(recipes, r, 10);
    }

    /** As above, with the limit used when the request names none. */
    private JsonObject page(List<JsonObject> recipes, Http.Request r, int defaultLimit) {
        int limit = r.getInt("limit", defaultLimit);
        int from = Math.max(0, r.getInt("offset", 0)) * limit;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(recipes.size(), from + limit); i++) {
            data.add(store.listItem(recipes.get(i), r.get("userID")));
        }
        JsonObject json = new JsonObject();
        json.add("data", data);
        json.addProperty("totalNumberOfRow", recipes.size());
        return json;
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement element : array) out.add(element.getAsJsonObject());
        return out;
    }

    static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static Map<String, JsonObject> byId(JsonArray array, String idField) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonObject json : objects(array)) map.put(text(json, idField), json);
        return map;
    }
}
