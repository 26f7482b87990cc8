/*
 * Builds search suggestion rows for the system search UI from the last path segment of the query
 * URI. The typed text is lower-cased and split into words, and each word is matched on its own. A
 * menu number stored in preferences chooses what is searched: in-memory routes and stops,
 * in-memory office entries, or a server request. Each row's intent data suffix carries the matched
 * index or task id and a display string. In the server case, rows arrive later in a network
 * callback, which stores the cursor on the application object and sends a local UI-update
 * broadcast.
 */
package ru.dordavex;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SuggestionProvider extends ContentProvider {
    String TAG = "djd";

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The stored menu number, 0 when unset, decides which branch below runs; values other than
        // 0, 1, 8, 12 and 22 produce an empty cursor.
        int currentMainMenuNumber = MyApplication.instance.prefs.getInt("currentMainMenuNumber", 0);

        //SEARCH QUERY
        String searchString = uri.getLastPathSegment().trim().toLowerCase();

        if (searchString.equals("search_suggest_query")) {
            searchString = ""; // nothing typed yet
        }
        Log.i(TAG, "SuggestionProvider: search for: " + searchString + " in currentMainMenuNumber=" + currentMainMenuNumber);

        // Only the office branch uses this set, and it is shared across all words, so an office
        // title appears at most once per query.
        Set<String> existNames = new HashSet<>();
        // The intent data id column is the string the search framework appends to the suggestion's
        // intent data when a row is picked.
        MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID});
        if (!searchString.isEmpty()) {
            // Separators become spaces and double spaces are collapsed once before splitting, e.g.
            // "12-a, b" becomes "12 a b" and gives the words "12", "a" and "b".
            for (String word : searchString.replaceAll(",", " ").replaceAll(";", " ").
                    replaceAll("-", " ").replaceAll("\\+", " ").replaceAll("\\.", " ").replaceAll("  ", " ").split(" ")) {
                // Runs of three or more spaces still leave empty pieces after the split, and this
                // check skips them.
                if (!word.isEmpty()) {
                    if (currentMainMenuNumber == 1) {
                        // A null route list is treated as empty. Routes and stops are not
                        // deduplicated, so a name that matches two typed words gets two rows.
                        for (int i = 0; i < (MyApplication.instance.routes != null ? MyApplication.instance.routes.size() : 0); i++) {
                            String name = MyApplication.instance.routes.get(i).getAsJsonObject().get("ref").getAsString();
                            if (name.toLowerCase().contains(word)) {

                                // The row id is the route's index in the list, and the label is a
                                // fixed word meaning "route".
                                cursor.addRow(new Object[]{i + 0, name, "маршрут", "?routeIdx=" + i + "&s=" + name});
                            }
                        }

                        // Stop row ids are offset by the route count, e.g. 40 routes puts stop 3 at
                        // id 43.
                        int imax = ((MyApplication.instance.routes != null ? MyApplication.instance.routes.size() : 0));

                        for (int i = 0; i < (MyApplication.instance.stops != null ? MyApplication.instance.stops.size() : 0); i++) {
                            // Stops are matched on their "name" field, and each stop must have
                            // one, since it is read without a has() check.
                            String namePlat = MyApplication.instance.stops.get(i).getAsJsonObject().get("name").getAsString();
                            if (namePlat.toLowerCase().contains(word)) {
                                // The subtitle joins the stop's refs with ", " and adds a
                                // non-empty comment in brackets, e.g. refs ["5","12"] and comment
                                // "north" give "5, 12 (north)".
                                String refsPlat = "";
                                if (MyApplication.instance.stops.get(i).getAsJsonObject().has("refs")) {
                                    int routesCount = MyApplication.instance.stops.get(i).getAsJsonObject().get("refs").getAsJsonArray().size();
                                    for (int j = 0; j < routesCount; j++)
                                        refsPlat = refsPlat + (refsPlat.isEmpty() ? "" : ", ") + MyApplication.instance.stops.get(i).getAsJsonObject().get("refs").getAsJsonArray().get(j).getAsString();
                                }
                                if (MyApplication.instance.stops.get(i).getAsJsonObject().has("comments") && !MyApplication.instance.stops.get(i).getAsJsonObject().get("comments").isJsonNull() && !MyApplication.instance.stops.get(i).getAsJsonObject().get("comments").getAsString().isEmpty())
                                    refsPlat = refsPlat + " (" + MyApplication.instance.stops.get(i).getAsJsonObject().get("comments").getAsString() + ")";

                                // Adding the route count keeps stop ids apart from route ids in
                                // the same cursor.
                                cursor.addRow(new Object[]{imax + i + 0, namePlat, refsPlat, "?stopIdx=" + i + "&s=" + namePlat});
                            }
                        }
                    } else if (Arrays.asList(new Integer[]{22, 8, 12}).indexOf(currentMainMenuNumber)>=0) {
                        // A null office list gives zero iterations and no rows.
                        int imax = (MyApplication.instance.officesElectionsCops != null ? MyApplication.instance.officesElectionsCops.size() : 0);

                        for (int i = 0; i < imax; i++) {
                            JsonObject jo = MyApplication.instance.officesElectionsCops.get(i).getAsJsonObject();
                            //Name - Name, FIO, title
                            String shownName = "" +
                                    (jo.has("name") && !jo.get("name").isJsonNull() ? jo.get("name").getAsString() : "")
                                    + (jo.has("fio") && !jo.get("fio").isJsonNull() ? " " + jo.get("fio").getAsString() : "")
                                    + (jo.has("title") && !jo.get("title").isJsonNull() ? " " + jo.get("title").getAsString() : "");
                            // shownName is the shown title, while searchPlace also covers description,
                            // address, district and other fields. A word can therefore match text
                            // that is not displayed.
                            shownName = shownName.trim();
                            // Missing or JSON-null fields add nothing, and the final replace and
                            // trim tidy up the joined text.
                            String searchPlace = (shownName + (jo.has("name") && !jo.get("name").isJsonNull() ? " " + jo.get("name").getAsString() : "")
                                    + (jo.has("description") && !jo.get("description").isJsonNull() ? " " + jo.get("description").getAsString() : "")
                                    + (jo.has("address") && !jo.get("address").isJsonNull() ? " " + jo.get("address").getAsString() : "")
                                    + (jo.has("comments") && !jo.get("comments").isJsonNull() ? " " + jo.get("comments").getAsString() : "")
                                    + (jo.has("fio") && !jo.get("fio").isJsonNull() ? " " + jo.get("fio").getAsString() : "")
                                    + (jo.has("district") && !jo.get("district").isJsonNull() ? " " + jo.get("district").getAsString() : "")
                                    + (jo.has("UIK") && !jo.get("UIK").isJsonNull() ? " " + jo.get("UIK").getAsString() : "")
                                    + (jo.has("assistant") && !jo.get("assistant").isJsonNull() ? " " + jo.get("assistant").getAsString() : "")
                                    + (jo.has("title") && !jo.get("title").isJsonNull() ? " " + jo.get("title").getAsString() : "")
                                    + (jo.has("chief") && !jo.get("chief").isJsonNull() ? " " + jo.get("chief").getAsString() : ""))
                                    .replaceAll("  "," ").trim();
                            if (!searchPlace.isEmpty()) {
                                if (searchPlace.toLowerCase().contains(word)) {
                                    // The first entry with a given shown title wins, and later
                                    // entries with the same title are skipped even if they match
                                    // other fields.
                                    if (!existNames.contains(shownName)) {
                                        // name not present yet
                                        existNames.add(shownName);
                                        // Office rows use the plain list index as id and have an
                                        // empty subtitle.
                                        cursor.addRow(new Object[]{0 + i, shownName, "", "?officeIdx=" + i + "&s=" + shownName});
                                    }
                                }
                            }
                        }
                    } else if (currentMainMenuNumber == 0) {
                        //query server
                        {
                            // One request is sent for each typed word, and each callback adds its
                            // rows to the same cursor.
                            final String url = MyApplication.instance.myServer() + "/ajax.php?action=getAll&v=2";
                            JsonObject body = new JsonObject();
                            body.addProperty("searchString", word);
                            try {
                                // A word that parses as an int and prints back the same is sent as
                                // a number instead of text, e.g. "42" goes as searchStringN 42,
                                // while "007" parses to 7, fails the equality and stays a text
                                // search.
                                int n = Integer.parseInt(word); // throws an NumberFormatException
                                // a plain number is sent as searchStringN
                                if (word.equals(n + "")) {
                                    body.addProperty("searchString", "");
                                    body.addProperty("searchStringN", n);
                                }
                            } catch (NumberFormatException e) {
                            }

                            // The body is sent as JSON with a 7-second timeout, and the result is
                            // handled asynchronously on the callback.
                            Ion.with(getContext()).load(url).setTimeout(7000)
                                    .setJsonObjectBody(body)
                                    .asJsonObject()
                                    .setCallback(new FutureCallback<JsonObject>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonObject result) {
                                            JsonArray allJsonArr = new JsonArray();
                                            // Any of these cases skips adding rows: an exception,
                                            // an empty or null reply, an "error" field whose JSON
                                            // text is longer than two characters (e.g. "x" is
                                            // three), or a missing or empty "all" array.
                                            if (e != null || result == null || result.size() == 0 || (result.get("error") != null && result.get("error").toString().length() > 2) || !result.has("all") || result.get("all") == null || !result.get("all").isJsonArray() || result.get("all").getAsJsonArray().size() == 0) {
                                            } else {
                                                allJsonArr = result.get("all").getAsJsonArray();
                                                for (int i = 0; i < allJsonArr.size(); i++) {
                                                    // Each item must have "id", "address" and
                                                    // "description"; its row shows "id. address" with
                                                    // the description underneath, and the id goes into
                                                    // the intent data.
                                                    cursor.addRow(new Object[]{i + 0, allJsonArr.get(i).getAsJsonObject().get("id").getAsInt() + ". " + allJsonArr.get(i).getAsJsonObject().get("address").getAsString(), allJsonArr.get(i).getAsJsonObject().get("description").getAsString(), "?taskId=" + allJsonArr.get(i).getAsJsonObject().get("id").getAsInt() + "&s=" + allJsonArr.get(i).getAsJsonObject().get("id").getAsInt()});
                                                }


                                            }
                                            // The store and broadcast happen on failure as well,
                                            // so listeners are told even when no rows were added.
                                            MyApplication.instance.cursor = cursor;
                                            // The action name includes the city id from
                                            // preferences, so only receivers registered for the
                                            // same city get it; the extra flags the sender.
                                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("zatoUpdateUI" + MyApplication.instance.prefs.getInt("cityId", getContext().getResources().getInteger(R.integer.city_id))).putExtra("SuggestionProvider", true));
                                        }
                                    });
                        }
                    }

                }
            }
        }
        // The cursor is returned at once, so in the server branch it is still empty here and gains
        // rows only when the callbacks run.
        return cursor;

    }

    /**
     * No MIME type is reported; the insert, delete and update methods below change nothing and
     * return null or 0.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
