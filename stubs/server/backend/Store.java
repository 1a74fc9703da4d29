// Part of the backend replacement in stubs/server: the data in memory and the work each endpoint does on it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import static backend.BackendServer.Answer;
import static backend.BackendServer.fail;
import static backend.BackendServer.message;
import static backend.BackendServer.objects;
import static backend.BackendServer.ok;
import static backend.BackendServer.result;
import static backend.BackendServer.text;

final class Store {
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final JsonObject seed;
    private final List<JsonObject> recipes;
    private final Map<String, JsonObject> ingredients;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> favorites = new HashMap<>();
    private final Map<String, Map<String, Double>> ratings = new HashMap<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final List<JsonObject> shopping = new ArrayList<>();
    private final List<JsonObject> calendar = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> devices = new HashSet<>();
    /** New passwords the forgotten-password request would mail, by email (mail itself is not rebuilt). */
    final Map<String, String> outbox = new HashMap<>();
    private int nextId = 1000;

    Store(JsonObject seed) {
        this.seed = seed;
        this.recipes = objects(seed.getAsJsonArray("recipes"));
        this.ingredients = BackendServer.byId(seed.getAsJsonArray("ingredients"), "id");
    }

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    private String saveFile(byte[] bytes) {
        String name = UUID.randomUUID() + ".jpg";
        files.put(name, bytes);
        return BackendServer.BASE + "/files/" + name;
    }

    // ---- recipes

    static boolean hasSteps(JsonObject recipe) {
        return recipe.getAsJsonArray("steps").size() > 0;
    }

    static boolean hasVideo(JsonObject recipe) {
        return !text(recipe, "video").isEmpty();
    }

    Predicate<JsonObject> field(String name, String value) {
        return recipe -> value != null && value.equals(text(recipe, name));
    }

    Predicate<JsonObject> inList(String name, List<String> values) {
        return recipe -> values.contains(text(recipe, name));
    }

    /** True when the recipe's array field shares a value with the list; an empty list lets every recipe through. */
    Predicate<JsonObject> inAny(String name, List<String> values) {
        return recipe -> {
            if (values.isEmpty()) return true;
            for (JsonElement value : recipe.getAsJsonArray(name)) if (values.contains(value.getAsString())) return true;
            return false;
        };
    }

    Predicate<JsonObject> tagged(String tagId) {
        return recipe -> objects(recipe.getAsJsonArray("tags")).stream().anyMatch(t -> text(t, "id").equals(tagId));
    }

    Predicate<JsonObject> favoriteOf(String userId) {
        Set<String> set = favorites.getOrDefault(userId, Set.of());
        return recipe -> set.contains(text(recipe, "recipeID"));
    }

    /** Cooking times "15", "30", "45" and "60" are the bands up to that many minutes; "60 +" is over an hour. */
    static Predicate<JsonObject> cookingTime(List<String> bands) {
        return recipe -> {
            int minutes = Integer.parseInt(text(recipe, "preparingTime"));
            for (String band : bands) {
                String value = band.replace("+", "").trim();
                int limit = Integer.parseInt(value);
                if (band.contains("+") ? minutes > limit : minutes <= limit && minutes > limit - 15) return true;
            }
            return false;
        };
    }

    /** The keyword in a recipe's title, one of its tags or ingredients, or the name of its categories or cuisine. */
    Predicate<JsonObject> matches(String keyword) {
        String word = keyword == null ? "" : keyword.trim();
        return recipe -> !word.isEmpty() && (text(recipe, "title").contains(word)
                || objects(recipe.getAsJsonArray("tags")).stream().anyMatch(t -> text(t, "name").contains(word))
                || ingredientIds(recipe).stream().anyMatch(id -> ingredients.containsKey(id)
                && text(ingredients.get(id), "name").contains(word))
                || named(seed.getAsJsonArray("cuisines"), text(recipe, "cuisineID"), word)
                || recipe.getAsJsonArray("categories").asList().stream()
                .anyMatch(id -> named(seed.getAsJsonArray("categories"), id.getAsString(), word)));
    }

    private static boolean named(JsonArray list, String id, String word) {
        JsonObject item = find(list, id);
        return item != null && text(item, "title").contains(word);
    }

    /** The recipes that match, newest first. */
    synchronized List<JsonObject> recipes(Predicate<JsonObject> predicate) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject recipe : recipes) if (predicate.test(recipe)) out.add(recipe);
        out.sort(Comparator.comparing((JsonObject r) -> text(r, "date")).reversed()
                .thenComparing(r -> text(r, "recipeID")));
        return out;
    }

    private JsonObject recipe(String id) {
        for (JsonObject recipe : recipes) if (text(recipe, "recipeID").equals(id)) return recipe;
        return null;
    }

    synchronized List<JsonObject> related(String recipeId) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject recipe = recipe(recipeId);
        if (recipe == null) return out;
        for (JsonElement id : recipe.getAsJsonArray("related")) {
            JsonObject related = recipe(id.getAsString());
            if (related != null) out.add(related);
        }
        return out;
    }

    private static List<String> ingredientIds(JsonObject recipe) {
        List<String> ids = new ArrayList<>();
        for (JsonObject group : objects(recipe.getAsJsonArray("ingredientGroups"))) {
            for (JsonObject item : objects(group.getAsJsonArray("ingredients"))) ids.add(text(item, "id"));
        }
        return ids;
    }

    /** Recipes using any of the ingredients, the best match first; relevance is the share of the recipe's ingredients given. */
    synchronized List<JsonObject> byIngredients(List<String> wanted) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject recipe : recipes) {
            List<String> ids = ingredientIds(recipe);
            long matched = ids.stream().filter(wanted::contains).count();
            if (matched == 0) continue;
            JsonObject copy = recipe.deepCopy();
            copy.addProperty("relevance", String.valueOf(Math.round(100.0 * matched / ids.size())));
            out.add(copy);
        }
        out.sort(Comparator.comparing((JsonObject r) -> Integer.parseInt(text(r, "relevance"))).reversed()
                .thenComparing(r -> text(r, "recipeID")));
        return out;
    }

    private int favoriteCount(String recipeId) {
        int count = 0;
        for (Set<String> set : favorites.values()) if (set.contains(recipeId)) count++;
        return count;
    }

    synchronized JsonObject listItem(JsonObject recipe, String userId) {
        String id = text(recipe, "recipeID");
        JsonObject item = new JsonObject();
        item.addProperty("recipeID", id);
        item.addProperty("title", text(recipe, "title"));
        item.addProperty("image", text(recipe, "image"));
        item.addProperty("video", text(recipe, "video"));
        item.addProperty("contentType", hasVideo(recipe) ? "فيديو" : hasSteps(recipe) ? "خطوة بخطوة" : "");
        if (recipe.has("relevance")) item.addProperty("relevance", text(recipe, "relevance"));
        item.addProperty("isFavorite", favorites.getOrDefault(userId, Set.of()).contains(id) ? 1 : 0);
        item.addProperty("numberofFav", favoriteCount(id));
        item.addProperty("hasSteps", hasSteps(recipe) ? 1 : 0);
        return item;
    }

    synchronized Answer setFavorite(String userId, String recipeId, boolean favorite) {
        if (!users.containsKey(userId)) return fail(401, "سجلي الدخول أولا");
        if (recipe(recipeId) == null) return fail(404, "الوصفة غير موجودة");
        Set<String> set = favorites.computeIfAbsent(userId, k -> new HashSet<>());
        if (favorite) set.add(recipeId);
        else set.remove(recipeId);
        return ok(result(1, favorite ? "أضيفت إلى المفضلة" : "حذفت من المفضلة"));
    }

    synchronized JsonObject keywords() {
        JsonObject json = new JsonObject();
        json.add("categories", seed.get("categories"));
        JsonArray chefs = new JsonArray();
        for (JsonObject chef : objects(seed.getAsJsonArray("chefs"))) {
            JsonObject c = new JsonObject();
            c.addProperty("id", text(chef, "id"));
            c.addProperty("title", text(chef, "title"));
            c.addProperty("image", text(chef, "image"));
            chefs.add(c);
        }
        json.add("chefs", chefs);
        json.add("cuisine", seed.get("cuisines"));
        json.add("recipeTypes", seed.get("recipeTypes"));
        return json;
    }

    private JsonObject related(JsonObject recipe) {
        JsonObject json = new JsonObject();
        json.addProperty("relatedID", text(recipe, "recipeID"));
        json.addProperty("name", text(recipe, "title"));
        json.addProperty("image", text(recipe, "image"));
        return json;
    }

    private static JsonObject find(JsonArray array, String id) {
        for (JsonObject json : objects(array)) if (text(json, "id").equals(id)) return json;
        return null;
    }

    private double[] rating(String recipeId) {
        Map<String, Double> scores = ratings.getOrDefault(recipeId, Map.of());
        double sum = 0;
        for (double score : scores.values()) sum += score;
        return new double[]{scores.isEmpty() ? 0 : sum / scores.size(), scores.size()};
    }

    synchronized Answer details(String recipeId, String userId, int limit, int offset) {
        JsonObject recipe = recipe(recipeId);
        if (recipe == null) return fail(404, "الوصفة غير موجودة");
        recipe.addProperty("views", recipe.get("views").getAsInt() + 1);
        JsonObject d = listItem(recipe, userId);
        d.remove("contentType");
        d.addProperty("url", text(recipe, "url"));
        double[] rating = rating(recipeId);
        d.addProperty("rating", String.format(java.util.Locale.ENGLISH, "%.1f", rating[0]));
        d.addProperty("numberofRating", String.valueOf((int) rating[1]));
        JsonObject cuisine = find(seed.getAsJsonArray("cuisines"), text(recipe, "cuisineID"));
        if (cuisine != null) {
            JsonObject c = new JsonObject();
            c.addProperty("cuisineID", text(cuisine, "id"));
            c.addProperty("name", text(cuisine, "title"));
            c.addProperty("image", text(cuisine, "image"));
            d.add("cuisine", c);
        }
        JsonArray categories = new JsonArray();
        for (JsonElement id : recipe.getAsJsonArray("categories")) {
            JsonObject category = find(seed.getAsJsonArray("categories"), id.getAsString());
            JsonObject c = new JsonObject();
            c.addProperty("categoryID", id.getAsString());
            c.addProperty("categoryName", text(category, "title"));
            categories.add(c);
        }
        d.add("categories", categories);
        d.add("chef", chef(recipe));
        for (String name : new String[]{"preparingTime", "serve", "calories", "howToPrepare", "videoType"}) {
            d.addProperty(name, text(recipe, name));
        }
        JsonArray groups = new JsonArray();
        for (JsonObject group : objects(recipe.getAsJsonArray("ingredientGroups"))) {
            JsonObject g = new JsonObject();
            g.addProperty("id", text(group, "id"));
            g.addProperty("name", text(group, "name"));
            JsonArray items = new JsonArray();
            for (JsonObject item : objects(group.getAsJsonArray("ingredients"))) {
                JsonObject i = new JsonObject();
                String id = text(item, "id");
                i.addProperty("tid", id);
                i.addProperty("name", ingredients.containsKey(id) ? text(ingredients.get(id), "name") : text(item, "name"));
                i.addProperty("unit_text", text(item, "unit"));
                i.addProperty("comments", text(item, "comments"));
                JsonObject inList = shopping.stream().filter(s -> text(s, "userID").equals(userId)
                        && text(s, "ingredientID").equals(id) && recipeId.equals(text(s, "recipeID"))).findFirst().orElse(null);
                i.addProperty("isInShoppingList", inList == null ? null : text(inList, "shoppingID"));
                items.add(i);
            }
            g.add("ingredients", items);
            groups.add(g);
        }
        d.add("ingredientGroups", groups);
        d.add("steps", recipe.get("steps"));
        d.add("tags", recipe.get("tags"));
        JsonArray related = new JsonArray();
        related(recipeId).forEach(r -> related.add(related(r)));
        d.add("relatedRecipes", related);
        JsonArray sameCuisine = new JsonArray();
        recipes(field("cuisineID", text(recipe, "cuisineID")).and(r -> r != recipe)).stream().skip((long) offset * limit).limit(limit)
                .forEach(r -> sameCuisine.add(related(r)));
        d.add("relatedCuisineRecipes", sameCuisine);
        List<JsonObject> recipeComments = comments.getOrDefault(recipeId, List.of());
        d.addProperty("totalNumberOfComments", String.valueOf(recipeComments.size()));
        d.add("comments", comments(recipeId).get("data"));
        JsonObject json = new JsonObject();
        json.add("recipe", d);
        return ok(json);
    }

    private JsonObject chef(JsonObject recipe) {
        JsonObject c = new JsonObject();
        if (recipe.has("userID")) {
            JsonObject owner = users.get(text(recipe, "userID"));
            c.addProperty("name", owner == null ? "" : text(owner, "firstName") + " " + text(owner, "lastName"));
            c.addProperty("image", owner == null ? "" : text(owner, "image"));
            c.addProperty("chefID", text(recipe, "userID"));
            c.addProperty("numberofRecipes", String.valueOf(recipes(field("userID", text(recipe, "userID"))).size()));
            c.addProperty("view_count", "0");
            return c;
        }
        JsonObject chef = find(seed.getAsJsonArray("chefs"), text(recipe, "chefID"));
        List<JsonObject> own = recipes(field("chefID", text(chef, "id")));
        c.addProperty("name", text(chef, "title"));
        c.addProperty("image", text(chef, "image"));
        c.addProperty("chefID", text(chef, "id"));
        c.addProperty("numberofRecipes", String.valueOf(own.size()));
        c.addProperty("view_count", String.valueOf(own.stream().mapToInt(r -> r.get("views").getAsInt()).sum()));
        c.addProperty("url", text(chef, "url"));
        return c;
    }

    synchronized JsonObject home(boolean ramadan, String userId) {
        JsonArray data = new JsonArray();
        recipes(ramadan ? inAny("categories", List.of("8")) : x -> true).stream().limit(10)
                .forEach(r -> data.add(listItem(r, userId)));
        JsonObject json = new JsonObject();
        json.add("data", data);
        json.add("tip", tip(objects(seed.getAsJsonArray("tips")).get(0)));
        return json;
    }

    // ---- ingredients

    synchronized JsonObject ingredients(String query) {
        String q = query == null ? "" : query.trim();
        JsonArray data = new JsonArray();
        for (JsonObject ingredient : ingredients.values()) {
            if (!text(ingredient, "name").contains(q)) continue;
            JsonObject i = new JsonObject();
            i.addProperty("ingredientID", text(ingredient, "id"));
            i.addProperty("ingredientName", text(ingredient, "name"));
            data.add(i);
        }
        JsonObject json = new JsonObject();
        json.add("data", data);
        json.addProperty("totalNumberOfRow", String.valueOf(data.size()));
        return json;
    }

    // ---- ratings and comments

    synchronized Answer checkRating(String userId, String recipeId, String score) {
        if (!users.containsKey(userId)) return fail(401, "سجلي الدخول أولا");
        if (recipe(recipeId) == null) return fail(404, "الوصفة غير موجودة");
        Double old = ratings.getOrDefault(recipeId, Map.of()).get(userId);
        JsonObject json = message(old == null ? "شكرا لتقييمك"
                : "قيّمت هذه الوصفة من قبل بـ " + old.intValue() + "، هل تريدين تغيير تقييمك؟");
        json.addProperty("old_score", old == null ? "0" : String.valueOf(old.intValue()));
        json.addProperty("score", score);
        return ok(json);
    }

    synchronized Answer rate(String userId, String recipeId, String rate) {
        if (!users.containsKey(userId)) return fail(401, "سجلي الدخول أولا");
        if (recipe(recipeId) == null) return fail(404, "الوصفة غير موجودة");
        double score;
        try {
            score = Double.parseDouble(rate);
        } catch (NumberFormatException | NullPointerException e) {
            return fail(400, "التقييم مطلوب");
        }
        if (score < 1 || score > 5) return fail(400, "التقييم من 1 إلى 5");
        ratings.computeIfAbsent(recipeId, k -> new HashMap<>()).put(userId, score);
        double[] rating = rating(recipeId);
        JsonObject json = new JsonObject();
        json.addProperty("average", String.format(java.util.Locale.ENGLISH, "%.1f", rating[0]));
        json.addProperty("num_votes", String.valueOf((int) rating[1]));
        return ok(json);
    }

    synchronized Answer addComment(Http.Request r) {
        JsonObject user = users.get(r.get("userID"));
        if (user == null) return fail(401, "سجلي الدخول أولا");
        if (recipe(r.get("recipeID")) == null) return fail(404, "الوصفة غير موجودة");
        if (!r.has("comment")) return fail(400, "اكتبي تعليقك");
        JsonObject comment = new JsonObject();
        comment.addProperty("userImage", text(user, "image"));
        comment.addProperty("comment", r.get("comment").trim());
        comment.addProperty("name", text(user, "firstName") + " " + text(user, "lastName"));
        comment.addProperty("date", java.time.LocalDate.now().toString());
        Double rate = ratings.getOrDefault(r.get("recipeID"), Map.of()).get(r.get("userID"));
        comment.addProperty("rate", rate == null ? "0" : String.valueOf(rate));
        JsonArray images = new JsonArray();
        for (int i = 1; i <= r.getInt("imagesCount", 0); i++) {
            byte[] image = r.files.get("image" + i);
            if (image != null) images.add(saveFile(image));
        }
        comment.add("images", images);
        comments.computeIfAbsent(r.get("recipeID"), k -> new ArrayList<>()).add(comment);
        return ok(result(1, "تمت إضافة التعليق"));
    }

    synchronized JsonObject comments(String recipeId) {
        JsonArray data = new JsonArray();
        List<JsonObject> list = comments.getOrDefault(recipeId, List.of());
        for (int i = list.size() - 1; i >= 0; i--) data.add(list.get(i));
        JsonObject json = new JsonObject();
        json.add("data", data);
        return json;
    }

    // ---- shopping list

    synchronized Answer addToShoppingList(Http.Request r) {
        if (!users.containsKey(r.get("userID"))) return fail(401, "سجلي الدخول أولا");
        List<JsonObject> items = new ArrayList<>();
        if (r.has("ingredients")) {
            items.addAll(objects(JsonParser.parseString(r.get("ingredients")).getAsJsonArray()));
        } else if (r.has("ingredientID") || r.has("ingredientName")) {
            JsonObject item = new JsonObject();
            item.addProperty("ingredientID", r.get("ingredientID"));
            item.addProperty("ingredientName", r.get("ingredientName"));
            item.addProperty("unitText", r.get("unitText"));
            items.add(item);
        }
        if (items.isEmpty()) return fail(400, "اختاري مكونا");
        JsonObject recipe = r.has("recipeID") ? recipe(r.get("recipeID")) : null;
        for (JsonObject item : items) {
            String ingredientId = text(item, "ingredientID");
            JsonObject known = ingredientId == null ? null : ingredients.get(ingredientId);
            shopping.removeIf(s -> text(s, "userID").equals(r.get("userID")) && ingredientId != null
                    && ingredientId.equals(text(s, "ingredientID")) && String.valueOf(r.get("recipeID")).equals(String.valueOf(text(s, "recipeID"))));
            JsonObject s = new JsonObject();
            s.addProperty("shoppingID", newId("s"));
            s.addProperty("userID", r.get("userID"));
            s.addProperty("recipeID", recipe == null ? null : text(recipe, "recipeID"));
            s.addProperty("ingredientID", ingredientId);
            s.addProperty("parent_id", known == null ? "0" : text(known, "parent_id"));
            s.addProperty("parentName", known == null ? "أخرى" : text(known, "parentName"));
            s.addProperty("unit_text", text(item, "unitText"));
            s.addProperty("ingredientName", text(item, "ingredientName"));
            s.addProperty("image", recipe == null ? null : text(recipe, "image"));
            s.addProperty("recipe_name", recipe == null ? null : text(recipe, "title"));
            shopping.add(s);
        }
        return ok(result(1, "تمت الإضافة إلى قائمة التسوق"));
    }

    /** Removes the user's items by shopping id; the recipe screen names an item by its ingredient id. */
    synchronized Answer removeFromShoppingList(String userId, List<String> ids) {
        if (!users.containsKey(userId)) return fail(401, "سجلي الدخول أولا");
        int before = shopping.size();
        shopping.removeIf(s -> text(s, "userID").equals(userId)
                && (ids.contains(text(s, "shoppingID")) || ids.contains(text(s, "ingredientID"))));
        return ok(result(1, "حذف " + (before - shopping.size())));
    }

    synchronized JsonObject shoppingList(String userId) {
        JsonArray data = new JsonArray();
        shopping.stream().filter(s -> text(s, "userID").equals(userId))
                .sorted(Comparator.comparing((JsonObject s) -> text(s, "parent_id")))
                .forEach(data::add);
        JsonObject json = new JsonObject();
        json.add("data", data);
        json.addProperty("totalNumberOfRow", String.valueOf(data.size()));
        return json;
    }

    // ---- calendar

    private JsonObject calendarEntry(JsonObject entry) {
        JsonObject recipe = recipe(text(entry, "recipeID"));
        JsonObject json = new JsonObject();
        json.addProperty("title", text(recipe, "title"));
        json.addProperty("recipeID", text(recipe, "recipeID"));
        json.addProperty("date", text(recipe, "date"));
        json.addProperty("rating", String.valueOf(rating(text(recipe, "recipeID"))[0]));
        json.addProperty("preparing_time", text(recipe, "preparingTime"));
        json.addProperty("video", text(recipe, "video"));
        json.addProperty("videoType", text(recipe, "videoType"));
        json.addProperty("image", text(recipe, "image"));
        json.addProperty("url", text(recipe, "url"));
        json.addProperty("calendar_date", text(entry, "calendar_date"));
        return json;
    }

    /** The user's scheduled recipes in the month of the date (all of them with no date). */
    synchronized JsonObject calendar(String userId, String date) {
        String month = date != null && DATE.matcher(date).matches() ? date.substring(0, 7) : "";
        JsonArray data = new JsonArray();
        calendar.stream().filter(e -> text(e, "userID").equals(userId) && text(e, "calendar_date").startsWith(month)
                        && recipe(text(e, "recipeID")) != null)
                .sorted(Comparator.comparing((JsonObject e) -> text(e, "calendar_date")))
                .forEach(e -> data.add(calendarEntry(e)));
        JsonObject json = new JsonObject();
        json.add("data", data);
        json.addProperty("totalNumberOfRow", data.size());
        return json;
    }

    synchronized Answer addToCalendar(String userId, String recipeId, String date) {
        if (!users.containsKey(userId)) return fail(401, "سجلي الدخول أولا");
        if (recipe(recipeId) == null) return fail(404, "الوصفة غير موجودة");
        if (date == null || !DATE.matcher(date).matches()) return fail(400, "اختاري التاريخ");
        boolean exists = calendar.stream().anyMatch(e -> text(e, "userID").equals(userId)
                && text(e, "recipeID").equals(recipeId) && text(e, "calendar_date").equals(date));
        if (!exists) {
            JsonObject entry = new JsonObject();
            entry.addProperty("userID", userId);
            entry.addProperty("recipeID", recipeId);
            entry.addProperty("calendar_date", date);
            calendar.add(entry);
        }
        return ok(result(1, "أضيفت الوصفة إلى جدول الطبخ"));
    }

    /** Removes the user's entries on the date, of the recipe, or both; with neither, all of them. */
    synchronized Answer removeFromCalendar(String userId, String date, String recipeId) {
        if (!users.containsKey(userId)) return fail(401, "سجلي الدخول أولا");
        calendar.removeIf(e -> text(e, "userID").equals(userId)
                && (date == null || text(e, "calendar_date").equals(date))
                && (recipeId == null || text(e, "recipeID").equals(recipeId)));
        return ok(calendar(userId, date));
    }

    /** Schedules on the date the most viewed recipe of the liked categories that is in none of the disliked ones. */
    synchronized Answer suggest(String userId, List<String> liked, List<String> disliked, String date) {
        if (!users.containsKey(userId)) return fail(401, "سجلي الدخول أولا");
        if (date == null || !DATE.matcher(date).matches()) return fail(400, "اختاري التاريخ");
        Predicate<JsonObject> wanted = inAny("categories", liked)
                .and(r -> disliked.isEmpty() || !inAny("categories", disliked).test(r))
                .and(r -> calendar.stream().noneMatch(e -> text(e, "userID").equals(userId)
                        && text(e, "calendar_date").equals(date) && text(e, "recipeID").equals(text(r, "recipeID"))));
        JsonObject pick = recipes(wanted).stream().max(Comparator.comparing(r -> r.get("views").getAsInt())).orElse(null);
        if (pick == null) return fail(404, "لا توجد وصفات مقترحة");
        addToCalendar(userId, text(pick, "recipeID"), date);
        JsonArray data = new JsonArray();
        calendar.stream().filter(e -> text(e, "userID").equals(userId) && text(e, "calendar_date").equals(date)
                && text(e, "recipeID").equals(text(pick, "recipeID"))).forEach(e -> data.add(calendarEntry(e)));
        JsonObject json = new JsonObject();
        json.add("data", data);
        json.addProperty("totalNumberOfRow", data.size());
        return ok(json);
    }

    // ---- recipes added by users

    synchronized Answer addRecipe(Http.Request r) {
        JsonObject user = users.get(r.get("userID"));
        if (user == null) return fail(401, "سجلي الدخول أولا");
        for (String name : new String[]{"recipeName", "timeNeeded", "nbPersons", "category", "groupIngredients", "steps"}) {
            if (!r.has(name)) return fail(400, "الحقل مطلوب: " + name);
        }
        JsonObject recipe = new JsonObject();
        String id = newId("");
        recipe.addProperty("recipeID", id);
        recipe.addProperty("title", r.get("recipeName"));
        byte[] image = r.files.get("image");
        recipe.addProperty("image", image == null ? BackendServer.BASE + "/images/recipe" + id + ".png" : saveFile(image));
        recipe.addProperty("video", "");
        recipe.addProperty("videoType", "");
        recipe.addProperty("url", "https://kitchen.example/recipes/" + id);
        JsonArray categories = new JsonArray();
        categories.add(r.get("category"));
        recipe.add("categories", categories);
        recipe.addProperty("userID", r.get("userID"));
        recipe.addProperty("cuisineID", "");
        recipe.addProperty("preparingTime", r.get("timeNeeded").replaceAll("\\D", "").isEmpty() ? "0" : r.get("timeNeeded").replaceAll("\\D", ""));
        recipe.addProperty("serve", r.get("nbPersons"));
        recipe.addProperty("calories", "0");
        recipe.addProperty("date", java.time.LocalDate.now().toString());
        recipe.addProperty("views", 0);
        recipe.addProperty("members", true);
        JsonArray steps = new JsonArray();
        for (JsonObject step : objects(JsonParser.parseString(r.get("steps")).getAsJsonArray())) {
            JsonObject s = new JsonObject();
            s.addProperty("title", text(step, "title"));
            String encoded = text(step, "image");
            s.addProperty("image", encoded == null ? null : saveFile(Base64.getMimeDecoder().decode(encoded)));
            steps.add(s);
        }
        recipe.add("steps", steps);
        recipe.addProperty("howToPrepare", "");
        recipe.add("tags", new JsonArray());
        JsonArray groups = new JsonArray();
        int group = 0;
        for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(r.get("groupIngredients")).getAsJsonObject().entrySet()) {
            JsonArray items = new JsonArray();
            for (String name : entry.getValue().getAsString().split(",")) {
                if (name.trim().isEmpty()) continue;
                JsonObject item = new JsonObject();
                item.addProperty("id", ingredientId(name.trim()));
                item.addProperty("unit", "");
                item.addProperty("comments", "");
                items.add(item);
            }
            if (items.size() == 0) continue;
            JsonObject g = new JsonObject();
            g.addProperty("id", entry.getKey().equals("other") ? "0" : String.valueOf(++group));
            g.addProperty("name", entry.getKey().equals("other") ? "" : entry.getKey());
            g.add("ingredients", items);
            groups.add(g);
        }
        recipe.add("ingredientGroups", groups);
        recipe.add("related", new JsonArray());
        recipes.add(recipe);
        JsonObject json = new JsonObject();
        json.addProperty("recipeID", id);
        return ok(json);
    }

    private String ingredientId(String name) {
        for (JsonObject ingredient : ingredients.values()) if (text(ingredient, "name").equals(name)) return text(ingredient, "id");
        JsonObject ingredient = new JsonObject();
        String id = newId("u");
        ingredient.addProperty("id", id);
        ingredient.addProperty("name", name);
        ingredient.addProperty("parent_id", "0");
        ingredient.addProperty("parentName", "أخرى");
        ingredients.put(id, ingredient);
        return id;
    }

    synchronized Answer removeMyRecipe(String userId, String recipeId) {
        JsonObject recipe = recipe(recipeId);
        if (recipe == null || !String.valueOf(userId).equals(text(recipe, "userID"))) {
            return ok(result(0, "لا يمكنك حذف هذه الوصفة"));
        }
        recipes.remove(recipe);
        return ok(result(1, "حذفت الوصفة"));
    }

    // ---- users

    private JsonObject userAnswer(JsonObject user, String text) {
        JsonObject json = user.deepCopy();
        json.remove("password");
        json.remove("fbid");
        json.remove("googleID");
        json.addProperty("status", 1);
        json.addProperty("message", text);
        return json;
    }

    private JsonObject byField(String name, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject user : users.values()) if (value.equalsIgnoreCase(text(user, name))) return user;
        return null;
    }

    private void setProfile(JsonObject user, Http.Request r) {
        String[][] fields = {{"firstname", "firstName"}, {"lastname", "lastName"}, {"phone", "phone"}, {"birthday", "birthday"},
                {"country", "country"}, {"email", "email"}, {"gender", "gender"}, {"description", "description"}};
        for (String[] field : fields) if (r.params.containsKey(field[0])) user.addProperty(field[1], r.get(field[0]).trim());
        byte[] image = r.files.get("image");
        if (image != null) user.addProperty("image", saveFile(image));
    }

    synchronized Answer register(Http.Request r) {
        for (String name : new String[]{"firstname", "lastname", "email", "password"}) {
            if (!r.has(name)) return ok(result(0, "الحقل مطلوب: " + name));
        }
        String email = r.get("email").trim();
        if (!EMAIL.matcher(email).matches()) return ok(result(0, "البريد الإلكتروني غير صحيح"));
        if (byField("email", email) != null) return ok(result(0, "البريد الإلكتروني مسجل من قبل"));
        JsonObject user = new JsonObject();
        user.addProperty("userID", newId(""));
        setProfile(user, r);
        user.addProperty("password", r.get("password"));
        users.put(text(user, "userID"), user);
        return ok(userAnswer(user, "تم التسجيل بنجاح"));
    }

    synchronized Answer login(String email, String password) {
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            return ok(result(0, "البريد الإلكتروني وكلمة المرور مطلوبان"));
        }
        JsonObject user = byField("email", email.trim());
        if (user == null) return ok(result(0, "البريد الإلكتروني غير مسجل"));
        if (!password.equals(text(user, "password"))) return ok(result(0, "كلمة المرور غير صحيحة"));
        return ok(userAnswer(user, "أهلا بعودتك"));
    }

    /** Signs in with a Facebook or Google id: its user, else the user with the email (linked now), else a new one. */
    synchronized Answer socialLogin(String key, Http.Request r) {
        if (!r.has(key)) return ok(result(0, "الحساب غير صحيح"));
        JsonObject user = byField(key, r.get(key));
        if (user == null) user = byField("email", r.get("email"));
        if (user == null) {
            user = new JsonObject();
            user.addProperty("userID", newId(""));
            setProfile(user, r);
            users.put(text(user, "userID"), user);
        }
        user.addProperty(key, r.get(key));
        return ok(userAnswer(user, "أهلا بك"));
    }

    synchronized Answer updateProfile(Http.Request r) {
        JsonObject user = users.get(r.get("userID"));
        if (user == null) return fail(401, "سجلي الدخول أولا");
        if (r.has("email")) {
            JsonObject other = byField("email", r.get("email").trim());
            if (other != null && other != user) return ok(result(0, "البريد الإلكتروني مسجل من قبل"));
        }
        setProfile(user, r);
        return ok(userAnswer(user, "تم حفظ التعديلات"));
    }

    synchronized Answer changePassword(String userId, String oldPassword, String newPassword) {
        JsonObject user = users.get(userId);
        if (user == null) return fail(401, "سجلي الدخول أولا");
        if (oldPassword == null || !oldPassword.equals(text(user, "password"))) return ok(result(0, "كلمة المرور الحالية غير صحيحة"));
        if (newPassword == null || newPassword.isEmpty()) return ok(result(0, "كلمة المرور الجديدة مطلوبة"));
        user.addProperty("password", newPassword);
        return ok(userAnswer(user, "تم تغيير كلمة المرور"));
    }

    synchronized Answer changeCover(Http.Request r) {
        JsonObject user = users.get(r.get("userID"));
        if (user == null) return fail(401, "سجلي الدخول أولا");
        byte[] image = r.files.get("image");
        if (image == null) return fail(400, "اختاري صورة الغلاف");
        user.addProperty("coverImage", saveFile(image));
        JsonObject json = message("تم تغيير صورة الغلاف");
        json.addProperty("image", text(user, "coverImage"));
        return ok(json);
    }

    /** Gives the account a new password, which would be mailed to it. */
    synchronized Answer forgotPassword(String email) {
        JsonObject user = byField("email", email == null ? null : email.trim());
        if (user == null) return ok(result(0, "البريد الإلكتروني غير مسجل"));
        String password = UUID.randomUUID().toString().substring(0, 8);
        user.addProperty("password", md5(password));
        outbox.put(text(user, "email"), password);
        return ok(result(1, "أرسلنا كلمة مرور جديدة إلى بريدك الإلكتروني"));
    }

    static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return String.format("%032x", new java.math.BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- tips, cooking guide, devices

    private JsonObject tip(JsonObject tip) {
        JsonObject json = new JsonObject();
        for (String name : new String[]{"title", "date", "image", "description"}) json.addProperty(name, text(tip, name));
        JsonArray related = new JsonArray();
        for (JsonElement id : tip.getAsJsonArray("related")) {
            JsonObject recipe = recipe(id.getAsString());
            if (recipe != null) related.add(related(recipe));
        }
        json.add("relatedRecipes", related);
        return json;
    }

    synchronized JsonObject tips(String kind, int limit, int offset) {
        List<JsonObject> all = objects(seed.getAsJsonArray(kind));
        JsonArray page = new JsonArray();
        for (int i = offset * limit; i < Math.min(all.size(), (offset + 1) * limit); i++) page.add(tip(all.get(i)));
        JsonObject json = new JsonObject();
        json.add("tips", page);
        json.addProperty("totalNumberOfRow", all.size());
        return json;
    }

    synchronized Answer registerDevice(String token) {
        if (token == null || token.isEmpty()) return fail(400, "device_id مطلوب");
        devices.add(token);
        return ok(result(1, "registered"));
    }

    synchronized boolean hasDevice(String token) {
        return devices.contains(token);
    }
}
