/*
 * The ad server part of the back-end stand-in (ad_host in sdkinfo.res), from stubs/server/data/ads.json:
 * - GET settings?game_id=&puid=  the ad settings of a game, with the A/B labels of the group the puid falls in;
 * - GET unit?adunit=             the waterfall of one ad unit, its placements in order, each with a click-tracking
 *                                URL that carries the placement's price.
 */
package com.branelin.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Re-reads ads.json on every request and answers null (404) for an unknown game. settings removes
 * the game's abGroups and copies the chosen group's keys over the game's own; the group is
 * floorMod of the puid's hashCode by the group count, so a request without puid hashes "" (0) and
 * always gets group 0. unit searches every game and ad type for units with that adunitId and joins
 * all their placements, in order, into one waterfall.
 */
public class AdRoutes {

    static final String DATA = "stubs/server/data/ads.json";

    public static void register(BackendServer s) {
        s.route("/ad/settings", AdRoutes::settings);
        s.route("/ad/unit", AdRoutes::unit);
    }

    static JSONObject games() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getJSONObject("games");
    }

    static String settings(HttpExchange exchange, String body) throws Exception {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JSONObject game = games().optJSONObject(String.valueOf(query.get("game_id")));
        if (game == null) {
            return null;
        }
        JSONArray groups = (JSONArray) game.remove("abGroups");
        if (groups != null && groups.length() > 0) {
            String puid = query.containsKey("puid") ? query.get("puid") : "";
            JSONObject group = groups.getJSONObject(Math.floorMod(puid.hashCode(), groups.length()));
            for (Iterator<String> it = group.keys(); it.hasNext(); ) {
                String key = it.next();
                game.put(key, group.get(key));
            }
        }
        return game.toString();
    }

    static String unit(HttpExchange exchange, String body) throws Exception {
        String adUnitId = String.valueOf(query(exchange.getRequestURI().getRawQuery()).get("adunit"));
        JSONArray waterfall = new JSONArray();
        JSONObject games = games();
        for (Iterator<String> g = games.keys(); g.hasNext(); ) {
            JSONObject units = games.getJSONObject(g.next()).getJSONObject("adunits");
            for (Iterator<String> t = units.keys(); t.hasNext(); ) {
                JSONArray typeUnits = units.getJSONArray(t.next());
                for (int i = 0; i < typeUnits.length(); i++) {
                    JSONObject unit = typeUnits.getJSONObject(i);
                    if (!adUnitId.equals(unit.getString("adunitId"))) {
                        continue;
                    }
                    JSONArray placements = unit.getJSONArray("placements");
                    for (int p = 0; p < placements.length(); p++) {
                        waterfall.put(response(exchange, adUnitId, placements.getJSONObject(p)));
                    }
                }
            }
        }
        return new JSONObject().put("adunitId", adUnitId).put("waterfall", waterfall).toString();
    }

    static JSONObject response(HttpExchange exchange, String adUnitId, JSONObject placement) throws Exception {
        String price = String.valueOf(placement.optDouble("price", 0));
        String data = "adunit=" + adUnitId + "&bid_price=" + price + "&charge_price=" + price + "&asc_price=" + price + "&";
        String click = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/ad/click?d=" + URLEncoder.encode(data, "UTF-8");
        return new JSONObject()
                .put("networkType", placement.getString("network"))
                .put("customEventClassName", placement.getString("content"))
                .put("serverExtras", placement.optJSONObject("placementData") == null ? new JSONObject() : placement.getJSONObject("placementData"))
                .put("clickTrackingUrl", click);
    }

    static Map<String, String> query(String rawQuery) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
