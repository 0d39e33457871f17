package central;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the lottery's central server (not rebuilt): answers the app's calls under /api/
 * on this machine, from what it was sent, the tickets it stored since it started and
 * data.json beside it (users with their bank and code, the central, the draws with their date and
 * result, one promotion, the stake limit per number).
 */
public class CentralServer {
    public static CentralServer running;
    public final HttpServer server;
    public final JsonObject data;
    public final Map<String, JsonObject> tickets = new LinkedHashMap<>();
    public final Map<String, JsonObject> ticketsByUid = new HashMap<>();
    public final Map<String, JsonElement> betsByUid = new HashMap<>();

    /** Starts the server on the port once in this process, and returns it. */
    public static synchronized CentralServer start(int port) throws IOException {
        if (running == null) {
            running = new CentralServer(port);
        }
        return running;
    }

    public CentralServer(int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(CentralServer.class.getResourceAsStream("data.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject answer = new JsonObject();
        int status = 200;
        if (path.equals("tirages/pending")) {
            answer.add("Tirages", pendingDraws());
        } else if (path.equals("login")) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            JsonObject user = user(request.get("username").getAsString());
            if (user != null && user.get("code").getAsString().equals(request.get("code").getAsString())) {
                JsonObject shown = new JsonObject();
                shown.add("id", user.get("id"));
                shown.add("name", user.get("name"));
                shown.add("username", user.get("username"));
                answer.add("User", shown);
                answer.add("Bank", user.get("bank"));
                answer.add("Central", data.get("central"));
            } else {
                status = 401;
                answer.addProperty("msg", "Non itilizatè a oswa kòd sekrè a pa bon.");
            }
        } else if (path.equals("reset/code")) {
            Map<String, String> fields = form(body);
            JsonObject user = user(fields.get("username"));
            if (user != null && fields.get("code") != null && !fields.get("code").isEmpty()) {
                user.addProperty("code", fields.get("code"));
                answer.addProperty("msg", "Kòd sekrè a chanje.");
            } else {
                status = 404;
                answer.addProperty("msg", "Itilizatè sa a pa egziste.");
            }
        } else if (path.equals("create/ticket")) {
            status = createTicket(JsonParser.parseString(body).getAsJsonObject(), answer);
        } else if (path.equals("save/ticket")) {
            status = tickets.containsKey(params.get("ticket_number")) ? 200 : 404;
        } else if (path.equals("rapport")) {
            report(params, answer);
        } else if (path.equals("resultats")) {
            JsonArray results = new JsonArray();
            for (JsonElement draw : data.getAsJsonArray("draws")) {
                JsonObject row = new JsonObject();
                for (String key : new String[] {"datetirage", "abreviation", "lotto3", "lot2", "lot3"}) {
                    row.add(key, draw.getAsJsonObject().get(key));
                }
                results.add(row);
            }
            answer.add("Resultats", results);
        } else if (path.equals("ticket")) {
            JsonObject ticket = tickets.get(params.get("ticket_number"));
            if (ticket == null) {
                status = 404;
                answer.addProperty("msg", "Fich pa disponib");
            } else {
                JsonObject shown = new JsonObject();
                shown.add("ticket_number", ticket.get("ticket_number"));
                shown.add("bank_id", ticket.get("bank_id"));
                shown.addProperty("wincheck", winnings(ticket) > 0 ? 1 : 0);
                shown.add("paycheck", ticket.get("paycheck"));
                shown.addProperty("winamout", winnings(ticket));
                answer.add("Ticket", shown);
                answer.add("TicketDetail", ticket.get("Boules"));
            }
        } else if (path.equals("pay/ticket")) {
            JsonObject ticket = tickets.get(JsonParser.parseString(body).getAsJsonObject().get("ticket_number").getAsString());
            if (ticket != null && winnings(ticket) > 0 && ticket.get("paycheck").getAsInt() == 0) {
                ticket.addProperty("paycheck", 1);
                answer.addProperty("msg", "Tikè a peye.");
            } else {
                status = 422;
                answer.addProperty("msg", "Tikè sa a pa ka peye.");
            }
        } else {
            status = 404;
            answer.addProperty("msg", "Pa gen " + path);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] parts = pair.split("=", 2);
                fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    public JsonObject user(String username) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("username").getAsString().equals(username)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject draw(int id) {
        for (JsonElement draw : data.getAsJsonArray("draws")) {
            if (draw.getAsJsonObject().get("id").getAsInt() == id) {
                return draw.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonArray pendingDraws() {
        JsonArray pending = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("draws")) {
            JsonObject draw = element.getAsJsonObject();
            if (draw.get("status").getAsInt() != 0) {
                continue;
            }
            int count = 0, amount = 0, lose = 0;
            for (JsonObject ticket : tickets.values()) {
                if (ticket.get("tirage_id").getAsInt() == draw.get("id").getAsInt()) {
                    count++;
                    amount += ticket.get("miz").getAsInt();
                    lose += winnings(ticket);
                }
            }
            JsonObject row = new JsonObject();
            for (String key : new String[] {"id", "lottery_id", "draw_id", "datetirage", "status", "label", "abreviation"}) {
                row.add(key, draw.get(key));
            }
            row.addProperty("ticketqty", count);
            row.addProperty("totalamount", amount);
            row.addProperty("loseamount", lose);
            row.add("created", draw.get("datetirage"));
            row.add("modified", draw.get("datetirage"));
            row.add("lotteryId", draw.get("lottery_id"));
            row.add("tirage_Id", draw.get("id"));
            row.addProperty("statusTirage", "pending");
            pending.add(row);
        }
        return pending;
    }

    public int createTicket(JsonObject request, JsonObject answer) {
        JsonObject draw = draw(request.get("tirage_id").getAsInt());
        if (draw == null || draw.get("status").getAsInt() != 0) {
            answer.addProperty("msg", "Tiraj sa a fèmen.");
            return 422;
        }
        String uid = request.get("uid").getAsString();
        // A uid seen before with the same bets is a retry, and gets back the ticket stored under it.
        if (ticketsByUid.containsKey(uid) && request.get("boules").equals(betsByUid.get(uid))) {
            answer.addProperty("message", "Tikè sa a te deja anrejistre.");
            answer.add("Ticket", ticketsByUid.get(uid));
            return 200;
        }
        // What this ticket stakes on each number, against the limit less what the draw holds already.
        Map<String, Integer> stakes = new LinkedHashMap<>();
        for (JsonElement bet : request.getAsJsonArray("boules")) {
            JsonObject b = bet.getAsJsonObject();
            stakes.merge(b.get("gameId").getAsInt() + ":" + b.get("number").getAsInt(), b.get("bet").getAsInt(), Integer::sum);
        }
        int limit = data.get("limit").getAsInt();
        for (Map.Entry<String, Integer> stake : stakes.entrySet()) {
            int staked = 0;
            for (JsonObject ticket : tickets.values()) {
                if (ticket.get("tirage_id").equals(draw.get("id"))) {
                    for (JsonElement bet : ticket.getAsJsonArray("Boules")) {
                        JsonObject b = bet.getAsJsonObject();
                        if ((b.get("game_id").getAsInt() + ":" + b.get("number").getAsInt()).equals(stake.getKey())) {
                            staked += b.get("bet").getAsInt();
                        }
                    }
                }
            }
            if (staked + stake.getValue() > limit) {
                JsonObject limited = new JsonObject();
                limited.addProperty("number", stake.getKey().split(":")[1]);
                limited.addProperty("max", limit - staked);
                answer.addProperty("msg", "Limit boul la");
                answer.add("data", limited);
                return 401;
            }
        }
        JsonObject ticket = new JsonObject();
        int sequence = tickets.size() + 1;
        ticket.addProperty("ticket_number", String.valueOf(100000 + sequence));
        ticket.addProperty("sequence", sequence);
        ticket.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        ticket.add("tirage_id", draw.get("id"));
        ticket.add("bank_id", request.get("bank_id"));
        ticket.add("user_id", request.get("user_id"));
        ticket.addProperty("paycheck", 0);
        JsonArray boules = new JsonArray();
        int miz = 0;
        for (JsonElement bet : request.getAsJsonArray("boules")) {
            JsonObject b = bet.getAsJsonObject();
            boules.add(boule(b.get("gameId").getAsInt(), b.get("number").getAsInt(), b.get("gameOption").getAsInt(),
                    b.get("bet").getAsInt(), 0));
            miz += b.get("bet").getAsInt();
        }
        JsonArray promotions = new JsonArray();
        JsonObject promotion = data.getAsJsonObject("promotion");
        if (request.get("price").getAsInt() >= promotion.get("minimum").getAsInt()) {
            boules.add(boule(promotion.get("game_id").getAsInt(), promotion.get("number").getAsInt(), 0,
                    promotion.get("bet").getAsInt(), promotion.get("id").getAsInt()));
            JsonObject entry = new JsonObject();
            entry.add("promotion", promotion.get("name"));
            entry.add("promoId", promotion.get("id"));
            promotions.add(entry);
        }
        ticket.add("Boules", boules);
        ticket.add("Promotion", promotions);
        ticket.addProperty("miz", miz);
        tickets.put(ticket.get("ticket_number").getAsString(), ticket);
        ticketsByUid.put(uid, ticket);
        betsByUid.put(uid, request.get("boules"));
        answer.addProperty("message", "Tikè a anrejistre.");
        answer.add("Ticket", ticket);
        return 200;
    }

    public static JsonObject boule(int game, int number, int option, int bet, int promotion) {
        JsonObject boule = new JsonObject();
        boule.addProperty("game_id", game);
        boule.addProperty("number", number);
        boule.addProperty("gameoption", option);
        boule.addProperty("bet", bet);
        boule.addProperty("promotion_id", promotion);
        return boule;
    }

    /** Bolèt pays x50, x20, x10 on the draw's three lots (last two digits of lotto3, lot2, lot3); Loto 3 x500 on lotto3. */
    public int winnings(JsonObject ticket) {
        JsonObject draw = draw(ticket.get("tirage_id").getAsInt());
        int lotto3 = draw.get("lotto3").getAsInt();
        int[] lots = {lotto3 % 100, draw.get("lot2").getAsInt(), draw.get("lot3").getAsInt()};
        int[] times = {50, 20, 10};
        int won = 0;
        for (JsonElement bet : ticket.getAsJsonArray("Boules")) {
            JsonObject b = bet.getAsJsonObject();
            int number = b.get("number").getAsInt();
            if (b.get("game_id").getAsInt() == 1) {
                for (int i = 0; i < lots.length; i++) {
                    won += number == lots[i] ? b.get("bet").getAsInt() * times[i] : 0;
                }
            } else if (b.get("game_id").getAsInt() == 3 && number == lotto3) {
                won += b.get("bet").getAsInt() * 500;
            }
        }
        return won;
    }

    public void report(Map<String, String> params, JsonObject answer) {
        Map<String, int[]> rows = new LinkedHashMap<>();
        for (JsonObject ticket : tickets.values()) {
            String date = draw(ticket.get("tirage_id").getAsInt()).get("datetirage").getAsString();
            if (ticket.get("bank_id").getAsString().equals(params.get("bank_id"))
                    && date.compareTo(params.get("date_debut")) >= 0 && date.compareTo(params.get("date_fin")) <= 0) {
                int won = winnings(ticket);
                int[] row = rows.computeIfAbsent(draw(ticket.get("tirage_id").getAsInt()).get("abreviation").getAsString(),
                        k -> new int[4]);
                row[0]++;
                row[1] += won > 0 ? 1 : 0;
                row[2] += ticket.get("miz").getAsInt();
                row[3] += won;
            }
        }
        JsonArray rapports = new JsonArray();
        int[] total = new int[4];
        for (Map.Entry<String, int[]> entry : rows.entrySet()) {
            int[] row = entry.getValue();
            JsonObject line = new JsonObject();
            line.addProperty("tirage", entry.getKey());
            line.addProperty("nbr_ticket", row[0]);
            line.addProperty("nbr_tck_gagnant", row[1]);
            line.addProperty("total_v", row[2]);
            line.addProperty("total_p", row[3]);
            line.addProperty("balans", row[2] - row[3]);
            rapports.add(line);
            for (int i = 0; i < 4; i++) {
                total[i] += row[i];
            }
        }
        answer.add("Rapports", rapports);
        answer.addProperty("Grandtotal", total[0]);
        answer.addProperty("GTotalTicketG", total[1]);
        answer.addProperty("GTotalTicketCanceled", 0);
        answer.addProperty("GrandTotalV", total[2]);
        answer.addProperty("GrandTotalP", total[3]);
        answer.addProperty("DateDebut", params.get("date_debut"));
        answer.addProperty("DateFin", params.get("date_fin"));
        answer.addProperty("DateRapport", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    }
}
