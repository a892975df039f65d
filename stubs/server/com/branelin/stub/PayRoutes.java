/*
 * The payment routes of the back-end stand-in, on the SDK server (sdk_host: /sdk/...) and the pay server
 * (pay_host: /pay/...), from stubs/server/data/pay.json:
 * - getCatalog                the game's items;
 * - getPaymentMethods         a new game order per request, with the methods the game offers;
 * - getPaymentParams          a payment of an order through one method, with that channel's parameters;
 * - validate*                 the receipt of a payment, checked with the channel's own side (the billing
 *                             stand-ins' ledgers: only what a test set paid went through); a valid one marks
 *                             the order paid, anything else is refused;
 * - oppoNotify                Oppo's server telling a paid order (checked with Oppo's ledger too);
 * - getPurchasedItems         a character's paid orders and subscriptions, with data.sign (WebUtil's signing);
 *                             asked for the session's account id, all that the account bought, for any character;
 * - consume                   marks a paid order consumed;
 * - querySubscriptionByReceipt  the subscription a Google Play receipt bought.
 * Requests must carry the WebUtil sign and a known game-id header; replies are {state:{code,msg}, data}
 * with data as a JSON string.
 */
package com.branelin.stub;

import com.alipay.sdk.app.PayTask;
import com.android.vending.billing.InAppBillingService;
import com.base.util.WebUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.sun.net.httpserver.HttpExchange;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps all state in memory on one instance, which register also stores in current; every route
 * method is synchronized on it, so orders, payments and the shared id counter change one request
 * at a time. The calls must come in order: getPaymentMethods creates an Order under a new
 * game_order_id, getPaymentParams creates a Payment that binds that order to one offered method,
 * and a validate route or oppoNotify finds the Payment by its id and calls paid. paid marks the
 * order paid only the first time; for an item of type "2" it also opens a validity window of
 * period_days (default 30) from that moment. getPurchasedItems, consume and
 * querySubscriptionByReceipt only see orders that paid has marked. Each id is the current
 * milliseconds modulo 100000000 plus the counter next, so two ids made in the same millisecond
 * still differ. A list set through offer replaces the data file's payment_methods for that game id
 * in both getPaymentMethods and getPaymentParams.
 */
public class PayRoutes {

    static final String DATA = "stubs/server/data/pay.json";

    static final int UNKNOWN_ITEM = 4101;
    static final int UNKNOWN_ORDER = 4102;
    static final int METHOD_NOT_OFFERED = 4103;
    static final int RECEIPT_REFUSED = 4104;
    static final int NOT_PAID = 4105;

    /** The routes registered last, for a test that changes what the game offers. */
    public static volatile PayRoutes current;

    static class Order {
        String id;
        String characterId;
        SdkRoutes.Account account;   // the session's account that made the order
        JSONObject item;
        boolean paid;
        long purchaseTime;
        int consumeState;
        long consumeTime;
        String receiptToken;
        long validTime;
        long invalidTime;
    }

    static class Payment {
        String id;
        Order order;
        String method;
        String channelOrder;   // WeChat prepay id, Vivo order number
    }

    private final JSONObject games;
    private final Map<String, List<String>> offered = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private int next = 1;

    PayRoutes() {
        try {
            games = new JSONObject(SdkRoutes.read(DATA)).getJSONObject("games");
        } catch (Exception e) {
            throw new IllegalStateException(DATA + " unreadable", e);
        }
    }

    public static void register(BackendServer s) {
        PayRoutes r = new PayRoutes();
        current = r;
        s.route("/sdk/getCatalog", r::getCatalog);
        s.route("/sdk/getPaymentMethods", SdkRoutes.checked(r::known, r::getPaymentMethods));
        s.route("/sdk/getPaymentParams", SdkRoutes.checked(r::known, r::getPaymentParams));
        s.route("/sdk/getPurchasedItems", SdkRoutes.checked(r::known, r::getPurchasedItems));
        s.route("/sdk/consume", SdkRoutes.checked(r::known, r::consume));
        s.route("/sdk/querySubscriptionByReceipt", SdkRoutes.checked(r::known, r::querySubscriptionByReceipt));
        s.route("/pay/validateGooglePlayReceipt", SdkRoutes.checked(r::known, r::validateGooglePlayReceipt));
        s.route("/pay/validateAliPayResult", SdkRoutes.checked(r::known, r::validateAliPayResult));
        s.route("/pay/validateWechatPayResult", SdkRoutes.checked(r::known, r::validateWechatPayResult));
        s.route("/pay/validateVivoPayResult", SdkRoutes.checked(r::known, r::validateVivoPayResult));
        s.route("/pay/oppoNotify", r::oppoNotify);
    }

    /** The game's offer of payment methods from now on (by default the data file's). */
    public synchronized void offer(String gameId, String... methodTypes) {
        offered.put(gameId, new ArrayList<>(Arrays.asList(methodTypes)));
    }

    /** The pay routes give data as JSON text. */
    static String reply(int code, String msg, JSONObject data) throws Exception {
        return SdkRoutes.reply(code, msg, data == null ? null : data.toString());
    }

    private boolean known(String gameId) {
        return games.optJSONObject(String.valueOf(gameId)) != null;
    }

    private JSONObject game(HttpExchange ex) {
        return games.optJSONObject(String.valueOf(ex.getRequestHeaders().getFirst("game-id")));
    }

    private JSONObject item(JSONObject game, String id) {
        JSONArray items = game.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i).optString("id").equals(id)) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    synchronized String getCatalog(HttpExchange ex, String body) throws Exception {
        JSONObject game = game(ex);
        if (game == null) {
            return reply(SdkRoutes.UNKNOWN_GAME, "unknown game", null);
        }
        JSONArray items = new JSONArray();
        JSONArray all = game.getJSONArray("items");
        for (int i = 0; i < all.length(); i++) {
            JSONObject it = all.getJSONObject(i);
            items.put(new JSONObject().put("id", it.getString("id")).put("name", it.getString("name"))
                    .put("price", it.getLong("price")).put("formatted_price", it.getString("formatted_price"))
                    .put("currency", it.getString("currency")).put("type", it.getString("type")));
        }
        return reply(0, "ok", new JSONObject().put("items", items));
    }

    synchronized String getPaymentMethods(HttpExchange ex, JSONObject req) throws Exception {
        JSONObject game = game(ex);
        JSONObject reqItem = req.optJSONObject("item");
        JSONObject character = req.optJSONObject("character_info");
        JSONObject item = reqItem == null ? null : item(game, reqItem.optString("id"));
        if (item == null) {
            return reply(UNKNOWN_ITEM, "unknown item", null);
        }
        if (character == null || character.optString("character_id").isEmpty()) {
            return reply(SdkRoutes.BAD_REQUEST, "character_info.character_id is required", null);
        }
        Order order = new Order();
        order.id = "GO" + System.currentTimeMillis() % 100000000 + "-" + next++;
        order.characterId = character.optString("character_id");
        order.account = SdkRoutes.current.sessionAccount(ex);
        order.item = item;
        orders.put(order.id, order);
        JSONArray methods = new JSONArray();
        int sn = 1;
        for (String type : methodsOf(ex, game)) {
            JSONObject params = new JSONObject().put("payload", type);
            if ("GOOGLE_PLAY_STORE".equals(type)) {
                params.put("store_item_id", item.getString("id")).put("pay_app_package_name", "com.android.vending");
            }
            methods.put(new JSONObject()
                    .put("display_name", game.getJSONObject("method_names").optString(type, type))
                    .put("currency", item.getString("currency"))
                    .put("price", item.getInt("price"))
                    .put("formatted_price", item.getString("formatted_price"))
                    .put("sn", sn++)
                    .put("action", new JSONObject().put("type", type).put("params", params)));
        }
        return reply(0, "ok", new JSONObject().put("game_order_id", order.id).put("payment_methods", methods));
    }

    private List<String> methodsOf(HttpExchange ex, JSONObject game) {
        List<String> list = offered.get(ex.getRequestHeaders().getFirst("game-id"));
        if (list == null) {
            list = new ArrayList<>();
            JSONArray data = game.optJSONArray("payment_methods");
            for (int i = 0; data != null && i < data.length(); i++) {
                list.add(data.optString(i));
            }
        }
        return list;
    }

    synchronized String getPaymentParams(HttpExchange ex, JSONObject req) throws Exception {
        JSONObject game = game(ex);
        Order order = orders.get(req.optString("game_order_id"));
        if (order == null) {
            return reply(UNKNOWN_ORDER, "unknown game order", null);
        }
        String method = req.optString("payment_method_payload");
        if (!methodsOf(ex, game).contains(method)) {
            return reply(METHOD_NOT_OFFERED, "payment method not offered: " + method, null);
        }
        Payment p = new Payment();
        p.id = "PAY" + System.currentTimeMillis() % 100000000 + "-" + next++;
        p.order = order;
        p.method = method;
        payments.put(p.id, p);
        JSONObject item = order.item;
        JSONObject params = new JSONObject();
        switch (method) {
            case "GOOGLE_PLAY_STORE":
                params.put("package_name", ex.getRequestHeaders().getFirst("package-name"))
                        .put("sku", item.getString("id"))
                        .put("type", "2".equals(item.getString("type")) ? "subs" : "inapp")
                        .put("developer_payload", p.id);
                break;
            case "ALI_PAY":
                params.put("orderInfo", "app_id=" + game.getString("alipay_app_id") + "&method=alipay.trade.app.pay"
                        + "&out_trade_no=" + p.id + "&total_amount=" + item.getInt("price") / 100.0
                        + "&subject=" + item.getString("id") + "&sign=" + sha(p.id + item.getInt("price")));
                break;
            case "WECHAT_PAY":
                p.channelOrder = "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                String nonce = UUID.randomUUID().toString().replace("-", "");
                String ts = String.valueOf(System.currentTimeMillis() / 1000);
                params.put("appid", game.getString("wechat_app_id")).put("partnerid", game.getString("wechat_partner_id"))
                        .put("prepayid", p.channelOrder).put("noncestr", nonce).put("package", "Sign=WXPay")
                        .put("timestamp", ts).put("sign", sha(p.channelOrder + nonce + ts));
                break;
            case "VIVO_PAY":
                p.channelOrder = "VO" + System.currentTimeMillis() % 100000000 + "-" + next++;
                params.put("accessKey", sha(game.getString("vivo_app_key") + p.channelOrder))
                        .put("orderNumber", p.channelOrder).put("itemName", item.getString("name"));
                break;
            case "OPPO_PAY":
                params.put("callbackUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/pay/oppoNotify");
                break;
            default:
                return reply(METHOD_NOT_OFFERED, "no parameters for " + method, null);
        }
        return reply(0, "ok", new JSONObject().put("payment_id", p.id).put("params", params));
    }

    private static String sha(String s) {
        return WebUtil.encryptSHA256ReturnSign(new JSONObject(), "v", s);
    }

    /** Marks the payment's order paid (once); a subscription runs for the item's period from now. */
    private void paid(Payment p, String receiptToken) {
        Order o = p.order;
        if (o.paid) {
            return;
        }
        o.paid = true;
        o.purchaseTime = System.currentTimeMillis();
        o.receiptToken = receiptToken;
        if ("2".equals(o.item.optString("type"))) {
            o.validTime = o.purchaseTime;
            o.invalidTime = o.purchaseTime + o.item.optLong("period_days", 30) * 24 * 3600 * 1000;
        }
    }

    synchronized String validateGooglePlayReceipt(HttpExchange ex, JSONObject req) throws Exception {
        String data = req.optString("purchase_data");
        if (!InAppBillingService.verify(data, req.optString("data_signature"))) {
            return reply(RECEIPT_REFUSED, "receipt not valid", null);
        }
        JSONObject purchase = new JSONObject(data);
        Payment p = payments.get(purchase.optString("developerPayload"));
        if (p == null || !"GOOGLE_PLAY_STORE".equals(p.method)
                || !p.order.item.getString("id").equals(purchase.optString("productId"))
                || !ex.getRequestHeaders().getFirst("package-name").equals(purchase.optString("packageName"))) {
            return reply(RECEIPT_REFUSED, "receipt is not of a payment of this game", null);
        }
        paid(p, purchase.optString("purchaseToken"));
        return reply(0, "ok", null);
    }

    synchronized String validateAliPayResult(HttpExchange ex, JSONObject req) throws Exception {
        Payment p = payments.get(req.optString("payment_id"));
        if (p == null || !"ALI_PAY".equals(p.method) || !p.id.equals(PayTask.tradeOf(req.optString("trade_no")))) {
            return reply(RECEIPT_REFUSED, "trade not paid", null);
        }
        paid(p, req.optString("trade_no"));
        return reply(0, "ok", null);
    }

    synchronized String validateWechatPayResult(HttpExchange ex, JSONObject req) throws Exception {
        Payment p = payments.get(req.optString("payment_id"));
        String prepayId = req.optString("transaction_id");
        if (p == null || !"WECHAT_PAY".equals(p.method) || !prepayId.equals(p.channelOrder) || !WXAPIFactory.isPaid(prepayId)) {
            return reply(RECEIPT_REFUSED, "prepay order not paid", null);
        }
        paid(p, prepayId);
        return reply(0, "ok", null);
    }

    synchronized String validateVivoPayResult(HttpExchange ex, JSONObject req) throws Exception {
        Payment p = payments.get(req.optString("payment_id"));
        String orderNumber = req.optString("order_number");
        if (p == null || !"VIVO_PAY".equals(p.method) || !orderNumber.equals(p.channelOrder) || !VivoUnionSDK.isPaid(orderNumber)) {
            return reply(RECEIPT_REFUSED, "vivo order not paid", null);
        }
        paid(p, orderNumber);
        return reply(0, "ok", null);
    }

    synchronized String oppoNotify(HttpExchange ex, String body) throws Exception {
        JSONObject req = new JSONObject(body);
        Payment p = payments.get(req.optString("partnerOrder"));
        if (p == null || !"OPPO_PAY".equals(p.method) || !GameCenterSDK.isPaid(p.id)
                || req.optInt("price") != p.order.item.getInt("price")) {
            return reply(RECEIPT_REFUSED, "order not paid", null);
        }
        paid(p, p.id);
        return reply(0, "ok", null);
    }

    synchronized String getPurchasedItems(HttpExchange ex, JSONObject req) throws Exception {
        String characterId = req.optString("character_id");
        SdkRoutes.Account account = SdkRoutes.current.sessionAccount(ex);
        boolean wholeAccount = account != null && account.id.equals(characterId);
        JSONArray consumables = new JSONArray();
        JSONArray subscriptions = new JSONArray();
        for (Order o : orders.values()) {
            if (!o.paid || !(o.characterId.equals(characterId) || (wholeAccount && o.account == account))) {
                continue;
            }
            if ("2".equals(o.item.optString("type"))) {
                subscriptions.put(subscription(o));
            } else {
                consumables.put(new JSONObject().put("item_id", o.item.getString("id")).put("game_order_id", o.id)
                        .put("purchase_time_ms", o.purchaseTime)
                        .put("consume_time_ms", o.consumeState == 1 ? (Object) o.consumeTime : JSONObject.NULL)
                        .put("consume_state", o.consumeState));
            }
        }
        JSONObject data = new JSONObject().put("consumable_items", consumables).put("subscriptions", subscriptions);
        data.put(WebUtil.SIGN_KEY, WebUtil.encryptSHA256ReturnSign(data, WebUtil.SECRET_KEY_NAME, WebUtil.SIGN_SECRET));
        return reply(0, "ok", data);
    }

    private static JSONObject subscription(Order o) throws Exception {
        return new JSONObject().put("item_id", o.item.getString("id")).put("game_order_id", o.id)
                .put("valid_time_ms", o.validTime).put("invalid_time_ms", o.invalidTime)
                .put("state", System.currentTimeMillis() < o.invalidTime ? 1 : 0);
    }

    synchronized String consume(HttpExchange ex, JSONObject req) throws Exception {
        Order o = orders.get(req.optString("game_order_id"));
        if (o == null) {
            return reply(UNKNOWN_ORDER, "unknown game order", null);
        }
        if (!o.paid || "2".equals(o.item.optString("type"))) {
            return reply(NOT_PAID, "order is not a paid consumable", null);
        }
        if (o.consumeState == 0) {
            o.consumeState = 1;
            o.consumeTime = System.currentTimeMillis();
        }
        return reply(0, "ok", null);
    }

    synchronized String querySubscriptionByReceipt(HttpExchange ex, JSONObject req) throws Exception {
        String receipt = req.optString("receipt");
        String token = receipt;
        try {
            token = new JSONObject(receipt).optString("purchaseToken", receipt);
        } catch (Exception ignored) {
            // a bare purchase token
        }
        for (Order o : orders.values()) {
            if (o.paid && token.equals(o.receiptToken) && "2".equals(o.item.optString("type"))) {
                return reply(0, "ok", new JSONObject().put("subscription", subscription(o)));
            }
        }
        return reply(RECEIPT_REFUSED, "no subscription bought with this receipt", null);
    }
}
