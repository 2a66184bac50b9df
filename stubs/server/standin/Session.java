package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The stand-in server's realtime channel: one driver's connection (the message list is at the top of StandInServer). */
public final class Session implements Runnable {
    private final StandInServer server;
    private final State state;
    private final Socket socket;
    private Writer out;
    private State.Driver driver;

    Session(StandInServer server, Socket socket) {
        this.server = server;
        this.state = server.state;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                synchronized (state) {
                    try {
                        if (driver == null) {
                            login(line);
                        } else {
                            driver.received.add(line);
                            handle(line);
                        }
                    } catch (Exception e) {
                        System.err.println("stand-in channel: " + line + ": " + e);
                    }
                }
            }
        } catch (Exception e) {
            if (!socket.isClosed()) {
                System.err.println("stand-in channel: " + e);
            }
        } finally {
            close();
            synchronized (state) {
                if (driver != null && driver.session == this) {
                    driver.session = null;
                    driver.online = false;
                    try {
                        server.refresh(state.companies.get(driver.companyId));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    synchronized void write(String line) {
        try {
            out.write(line.replace("\r", "").replace("\n", "\\n") + "\n");
            out.flush();
        } catch (Exception e) {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (Exception ignored) {
        }
    }

    private void send(Object line) {
        server.send(driver, line);
    }

    private void notice(String title, String text) {
        send("notice:" + title + "#" + text);
    }

    private void login(String line) throws Exception {
        JSONObject login;
        try {
            login = new JSONObject(line.substring(line.indexOf(':') + 1));
        } catch (Exception e) {
            login = new JSONObject();
        }
        State.Driver d = line.startsWith("login:") ? state.driver(login.optString("phone")) : null;
        String firmId = login.optString("firmId");
        String reason = !line.startsWith("login:") ? "Ожидалась строка login:"
                : d == null ? "Водитель не найден"
                : !d.passHash.equalsIgnoreCase(login.optString("pass")) ? "Неверный пароль"
                : !firmId.isEmpty() && !firmId.equals(d.companyId) ? "Водитель не работает в службе " + firmId : null;
        if (reason != null) {
            write("refused:" + reason);
            close();
            return;
        }
        if (d.session != null) {
            d.session.close();
        }
        driver = d;
        d.session = this;
        d.online = false;
        d.outdated = !state.appVersion.isEmpty() && !state.appVersion.equals(login.optString("ver"));
        d.forbiddenPackages = login.optString("forbidden_package");
        d.received.add(line);
        State.Company c = state.companies.get(d.companyId);
        send("id:" + d.bort);
        send("settings:" + server.settings(d));
        send("status:" + StandInServer.status(d));
        send("balance:" + StandInServer.money(d.balance));
        send("rating:" + d.rating);
        send("commands:" + c.commands);
        send("templates:" + c.templates);
        send("squares:" + server.squares(c, "add"));
        send("chat:" + server.notes(d));
        send("alarm:" + new JSONArray(c.room));
        if (!d.blockReason.isEmpty()) {
            send("block:" + d.blockReason);
        }
        State.Order o = state.orders.get(d.orderId);
        if (o != null) {
            sendOrder(o);
            if (o.state.equals("incar")) {
                send("tariff:" + tariff(o)); // the taximeter counts from the client's boarding
            }
        }
        server.refresh(c); // free orders and counts for this driver, new counts for the others
    }

    private void handle(String line) throws Exception {
        int colon = line.indexOf(':');
        String head = colon < 0 ? line : line.substring(0, colon), rest = colon < 0 ? "" : line.substring(colon + 1);
        State.Company c = state.companies.get(driver.companyId);
        if (line.equals("ping")) {
            send("pong:");
        } else if (line.startsWith("00;")) {
            position(line, c);
        } else if (head.equals("01")) {
            step(rest);
        } else if (head.equals("02")) {
            answer(rest);
        } else if (head.equals("03") && (rest.split(";")[0].equals("sos") || rest.split(";")[0].equals("stop_sos"))) {
            sos(rest.split(";")[0].equals("sos"), c, rest);
        } else if (head.equals("03")) {
            String label = rest;
            for (int i = 0; i < c.commands.length(); i++) {
                label = c.commands.getJSONArray(i).getString(1).equals(rest) ? c.commands.getJSONArray(i).getString(0) : label;
            }
            state.event("command", driver.phone, rest);
            if (rest.split(";")[0].equals("get_rating_values")) {
                send("rating_values:" + driver.ratingValues); // the menu's rating item: the driver's rating breakdown
            } else {
                notice("Команда", label + ": принято");
            }
        } else if (head.equals("04")) {
            driverStatus(rest, c);
        } else if (line.startsWith("05") && line.length() > 2 && ":; ".indexOf(line.charAt(2)) >= 0) {
            misc(line.substring(3), c);
        } else if (head.equals("getorders") || head.equals("getordersrm")) {
            JSONObject at = head.equals("getordersrm") ? new JSONObject(rest) : new JSONObject().put("raion", rest);
            String square = at.optString("raion");
            JSONArray list = new JSONArray();
            for (State.Order o : state.orders.values()) {
                if (server.visible(o, driver) && (o.square.equals(square) || square.equals("Все"))) {
                    list.put(server.orderJson(o, at.optDouble("latitude", driver.lat), at.optDouble("longitude", driver.lon)));
                }
            }
            send("orders:" + new JSONObject().put("square", square).put("orders", list));
        } else if (head.startsWith("get_info_order")) {
            send("info_order:" + server.infoOrder(state.orders.get(rest.split(":")[0])));
        } else if (head.equals("search_address")) {
            JSONArray found = new JSONArray();
            for (State.Place p : c.places) {
                String all = (p.name + " " + p.city + " " + p.object).toLowerCase();
                if (all.contains(rest.toLowerCase().trim())) {
                    found.put(new JSONObject().put("name", p.name).put("street", p.street).put("city", p.city).put("object", p.object)
                            .put("bobject", p.org ? "t" : "f").put("region", p.region).put("id", p.id));
                }
            }
            send("addresses:" + found);
        } else if (head.equals("search_dom")) {
            JSONObject q = new JSONObject(rest);
            send("doms:" + Http.houses(c, q.optString("text_city"), q.optString("text_street")));
        } else if (head.equals("most")) {
            JSONObject most = new JSONObject(rest);
            String id = server.addOrder(c.id, "Мост", most.optString("description1", c.city), most.optString("description2"), most.optDouble("price", 0));
            State.Order o = state.orders.get(id);
            o.comment = "Заявка по системе Мост";
            o.owner = State.key(driver.phone);
            // Its points as the app sends them, "lng,lat" (coord1 from, coord2 to); the list shows their distance as its length.
            String[] from = most.optString("coord1").split(","), to = most.optString("coord2").split(",");
            if (from.length == 2 && to.length == 2) {
                o.fromLon = Double.parseDouble(from[0]);
                o.fromLat = Double.parseDouble(from[1]);
                o.toLon = Double.parseDouble(to[0]);
                o.toLat = Double.parseDouble(to[1]);
            }
            state.event("most", driver.phone, rest);
            server.refresh(c); // the free orders again, now with its comment and points
            notice("Мост", "Заявка " + id + " опубликована");
        } else if (head.equals("move_money")) {
            JSONObject move = new JSONObject(rest);
            double sum = move.optDouble("sum", 0);
            if (sum <= 0 || sum > driver.balance - minBalance(c)) {
                notice("Перевод", "Недостаточно средств для перевода " + StandInServer.money(sum) + " руб.");
            } else {
                driver.balance -= sum;
                driver.history.add(State.now() + " Перевод по заказу " + move.optString("id_order") + ": -" + StandInServer.money(sum));
                state.event("move_money", driver.phone, rest);
                send("balance:" + StandInServer.money(driver.balance));
                notice("Перевод", "Переведено " + StandInServer.money(sum) + " руб.");
            }
        } else if (line.startsWith("chat_client_driver_status=")) {
            State.Order o = order();
            List<String> ids = Arrays.asList(new JSONObject(line.substring(line.indexOf('=') + 1)).optString("ids").split(","));
            if (o != null) {
                for (JSONArray row : o.clientChat) {
                    if (ids.contains(row.get(0).toString())) {
                        row.put(7, "3");
                    }
                }
            }
        } else if (line.equals("gettime")) {
            send("time:" + State.now());
        } else if (line.equals("klient_v_mashine_srazu") && order() != null) {
            step("klient v mashine na 1 tochke");
        }
        // press_square:, press_back_square_*:, trek:, logs and everything else: recorded only.
    }

    private void position(String line, State.Company c) throws Exception {
        String[] xy = line.substring(line.indexOf('(') + 1, Math.max(line.indexOf(')'), line.indexOf('(') + 1)).split(",");
        if (xy.length == 2) {
            State.Square before = state.squareAt(c, driver.lat, driver.lon);
            driver.lon = Double.parseDouble(xy[0]);
            driver.lat = Double.parseDouble(xy[1]);
            if (!driver.online) {
                driver.online = true; // a position means the GPS works
                send("status:" + StandInServer.status(driver));
            }
            if (before != state.squareAt(c, driver.lat, driver.lon)) {
                server.refresh(c);
            }
        }
    }

    private void driverStatus(String rest, State.Company c) throws Exception {
        if (rest.startsWith("check_rnd=")) {
            driver.checkRnd = rest.substring(10);
            state.event("check_rnd", driver.phone, driver.checkRnd);
            return;
        }
        if (rest.equals("online")) {
            driver.online = true;
        } else if (rest.equals("free") || rest.equals("busy")) {
            driver.online = true;
            driver.status = rest;
            driver.freeSince = System.currentTimeMillis();
        }
        send("status:" + StandInServer.status(driver));
        server.refresh(c);
    }

    /** 03:sos;xy / 03:stop_sos;xy: an alarm row (or its end) in the company's drivers' chat, where (lon,lat) and whom to call; the app's next SOS command comes in settings. */
    private void sos(boolean on, State.Company c, String rest) throws Exception {
        String xy = rest.contains("(") ? rest.substring(rest.indexOf('('), rest.indexOf(')') + 1) : "(" + driver.lon + "," + driver.lat + ")";
        String text = on ? "SOS! " + driver.name + ", позывной " + driver.bort + " " + xy + " " + driver.phone
                : "Отбой тревоги: " + driver.name + ", позывной " + driver.bort;
        state.event(on ? "sos" : "stop_sos", driver.phone, xy);
        setting("sosCommand", on ? "stop_sos" : "sos");
        post(c, text);
    }

    /** The driver's row in the company's drivers' chat; the room goes to every connected driver of the company. */
    private void post(State.Company c, String text) {
        c.room.add(new JSONArray().put(state.nextRow++).put(State.now()).put(driver.bort).put(text).put(driver.phone).put(driver.name).put("f"));
        alarm(c);
    }

    private void alarm(State.Company c) {
        for (State.Driver d : server.online(c)) {
            server.send(d, "alarm:" + new JSONArray(c.room));
        }
    }

    private State.Order order() {
        return state.orders.get(driver.orderId);
    }

    private static double minBalance(State.Company c) {
        return Double.parseDouble(c.settings.getOrDefault("min_balans", "0"));
    }

    // ----- orders -----

    void take(String id) throws Exception {
        State.Order o = state.orders.get(id);
        State.Company c = state.companies.get(driver.companyId);
        String refusal = o == null || !o.companyId.equals(driver.companyId) ? "Заказ " + id + " не найден"
                : !server.visible(o, driver) ? "Заказ " + id + " уже взят другим водителем"
                : !driver.orderId.isEmpty() && o.preorder.isEmpty() ? "Сначала завершите текущий заказ"
                : driver.balance < minBalance(c) ? "Недостаточно средств: баланс ниже " + StandInServer.money(minBalance(c)) + " руб." : null;
        if (refusal != null) {
            notice("Заказ", refusal);
            return;
        }
        o.driver = State.key(driver.phone);
        if (!o.preorder.isEmpty()) {
            o.state = "reserved";
            sendPreorder(o);
            notice("Заказ", "Предварительный заказ " + o.id + " ваш на " + o.preorder);
        } else {
            o.state = "taken";
            driver.orderId = o.id;
            driver.inCar = false;
            sendOrder(o);
            send("status:" + StandInServer.status(driver));
        }
        state.event("take", driver.phone, o.id);
        server.refresh(c);
    }

    private void sendOrder(State.Order o) throws Exception {
        // The worksheet's route lines: the way to the client (path_podachi) and the order's points, [[lon,lat],..].
        send("settings:" + new JSONObject().put("id_order_tek", o.id).put("client_coord", "(" + o.fromLon + "," + o.fromLat + ")")
                .put("path_podachi", "[[" + driver.lon + "," + driver.lat + "],[" + o.fromLon + "," + o.fromLat + "]]")
                .put("points", "[[" + o.fromLon + "," + o.fromLat + "],[" + o.toLon + "," + o.toLat + "]]"));
        // lat/lon: the order's address, where the client is picked up.
        send("order:" + new JSONObject().put("id_order", o.id).put("text", (o.preorder.isEmpty() ? "" : "Предварительный на " + o.preorder + ". ")
                + o.from + " → " + o.to + "&Тариф: " + o.tariffName + ", " + StandInServer.money(o.price) + " руб."
                + (o.comment.isEmpty() ? "" : "&" + o.comment) + "&показать").put("lat", o.fromLat).put("lon", o.fromLon));
        send("client_coord:(" + o.fromLon + "," + o.fromLat + ")");
        send("buttons:" + buttons(o));
        if (!o.clientChat.isEmpty()) {
            send("client_chat:" + new JSONArray(o.clientChat));
        }
    }

    private void sendPreorder(State.Order o) throws Exception {
        send("preorder:" + new JSONObject().put("id_order", o.id).put("date", o.preorder)
                .put("description", o.from + " → " + o.to + ", " + StandInServer.money(o.price) + " руб.\nТелефон клиента: " + o.clientPhone)
                .put("firma", state.companies.get(o.companyId).name).put("button", "self").put("oplata", ""));
    }

    private String buttons(State.Order o) throws Exception {
        String disp = ";+" + state.companies.get(o.companyId).phone + ":dial"; // the dispatcher's number, dialled by the app
        switch (o.state) {
            case "taken": return "На месте:tochka gdu" + disp;
            case "arrived": return "Клиент в машине:klient v mashine na 1 tochke" + disp;
            case "incar": return "Простой:gdu klienta temp;Завершить:taxometr tochka" + disp;
            default: return "";
        }
    }

    /** The tariff for the order (null: a ride without one, under a new ride id): the JSON form, or the positional form for drivers whose app reads that one. */
    private String tariff(State.Order o) throws Exception {
        JSONObject t = new JSONObject(state.companies.get(driver.companyId).tariff.toString()).put("id_order", o == null ? state.nextOrder++ : Integer.parseInt(o.id));
        if (!driver.positionalTariff) {
            return t.toString();
        }
        String[] keys = {"minimalka", "rub_km", "rub_chas", "rub_min_ogidaniya", "podacha", "predzakaz", "skidka", "taxometr_speed_probka",
                "taxometr_time_probka", "m_minimalka", "time_minimalka", "skidka2", "time_up", "besplatnoe_ogidanie", "id_order",
                "max_nakrutka_za_probki", "rub_chas_after_limit", "priceShiftPredz", "priceNakrutka", "zaSMS", "neustoika", "slugba",
                "time_minimalka_probka", "rub_km_mejgorod1", "granica_tarifa", "rub_km_posle_granici", "probeg_v_probkah", "cena_prostoya",
                "fix_price", "radius_ot_tochki_b", "poinbx", "poinby", "uspel", "fix_price2", "", "start_skidki", "razmer_skidki", "plus", "",
                "option_fix", "option_proc", "bespl", "bonus", "round_price_number_tarif", "route_tarif_code", "", "price_for_gibrid",
                "m_minimalka_for_driver", "price_km_for_driver", "price_gibrid_for_driver"};
        List<String> values = new ArrayList<>();
        for (String key : keys) {
            values.add(key.equals("uspel") ? t.optString(key) : t.has(key) ? t.get(key).toString() : "0");
        }
        return String.join(";", values);
    }

    /** 01:<cmd>;xy: the order's steps; a fare (<cmd>=<price>;... or <cmd>;pp=<price>;<id>) finishes it. */
    private void step(String rest) throws Exception {
        State.Order o = order();
        String action = rest.split(";")[0];
        if (action.startsWith("prostoi_")) {
            state.event("downtime", driver.phone, rest);
            return;
        }
        if (action.equals("start_working")) {
            send("tariff:" + tariff(o)); // with no order: a ride counted by the taximeter alone
            return;
        }
        if (o == null) {
            return;
        }
        if (action.contains("=") || rest.contains(";pp=")) {
            o.fare = action.contains("=") ? action.substring(action.indexOf('=') + 1) : rest.split(";pp=")[1].split(";")[0];
            o.state = "done";
            state.event("fare", driver.phone, o.id + "=" + o.fare);
            send("dialog:итого: " + o.fare + "#OK:next zakaz;sound:0#60000:next zakaz");
        } else if (action.equals("tochka gdu") && o.state.equals("taken")) {
            o.state = "arrived";
            send("buttons:" + buttons(o));
        } else if (action.equals("klient v mashine na 1 tochke") && !o.state.equals("done")) {
            o.state = "incar";
            driver.inCar = true;
            send("buttons:" + buttons(o));
            send("status:" + StandInServer.status(driver));
            send("tariff:" + tariff(o)); // the taximeter counts from the client's boarding
        }
    }

    /** 02:<answer>: dialog and offer buttons. */
    private void answer(String rest) throws Exception {
        State.Company c = state.companies.get(driver.companyId);
        State.Order o = order();
        if (rest.equals("next zakaz") && o != null) {
            if (o.state.equals("done")) {
                double fare = parse(o.fare), fee = Math.round(fare * c.commission / 100.0);
                driver.balance -= fee;
                driver.history.add(State.now() + " Заказ " + o.id + ": " + StandInServer.money(fare) + " руб., комиссия -" + StandInServer.money(fee));
            } else {
                o.state = "free";
                o.driver = "";
            }
            driver.orderId = "";
            driver.freeSince = System.currentTimeMillis();
            send("buttons:");
            send("settings:" + new JSONObject().put("id_order_tek", ""));
            send("status:" + StandInServer.status(driver));
            send("balance:" + StandInServer.money(driver.balance));
            if (o.state.equals("done") && server.settings(driver).optString("ocenite_clienta").equals("1")) {
                stars(o);
            }
            server.refresh(c);
        } else if (rest.startsWith("prinyat=")) {
            take(rest.substring(8));
        } else if (rest.startsWith("otkaz=")) {
            state.event("refuse", driver.phone, rest.substring(6));
        } else if (rest.contains(";mes=")) {
            state.event("message", driver.phone, rest.substring(0, rest.indexOf(";mes=")) + ": " + rest.substring(rest.indexOf(";mes=") + 5));
            notice("Оператор", "Сообщение получено");
        } else {
            state.event("answer", driver.phone, rest);
        }
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ----- 05 requests -----

    private void misc(String rest, State.Company c) throws Exception {
        String name = rest.split("[=:;]")[0].trim(), value = rest.contains("=") ? rest.substring(rest.indexOf('=') + 1) : "";
        String[] parts = rest.split("[;:]");
        State.Order o = order();
        switch (name) {
            case "get": case "get_mejgorod":
                take(parts.length > 1 ? parts[1] : "");
                break;
            case "set_price": {
                State.Order bid = state.orders.get(parts[1]);
                if (bid == null || !server.visible(bid, driver)) {
                    notice("Ставка", "Заказ " + parts[1] + " уже недоступен");
                } else {
                    bid.bids.put(driver.bort, parts.length > 3 ? parts[3] : "");
                    state.event("bid", driver.phone, parts[1] + "=" + bid.bids.get(driver.bort));
                    notice("Ставка", "Ваша цена " + bid.bids.get(driver.bort) + " руб. по заказу " + parts[1] + " отправлена");
                }
                break;
            }
            case "del_borts_mejgorod": {
                State.Order hidden = state.orders.get(parts[1]);
                if (hidden != null) {
                    hidden.hiddenFor.add(State.key(driver.phone));
                }
                send("free_orders:" + server.freeOrders(driver));
                send("counts:" + server.counts(driver));
                break;
            }
            case "allow_order_error_from_driver":
                state.event("error", driver.phone, rest.substring(name.length() + 1));
                notice("Заказ", "Сообщение об ошибке в заказе " + parts[1] + " принято");
                break;
            case "get_ochered":
                send("queue:" + queue(c, value));
                break;
            case "del": case "_del_mejgorod": {
                State.Order pre = state.orders.get(parts[1]);
                if (pre != null && pre.state.equals("reserved") && pre.driver.equals(State.key(driver.phone))) {
                    pre.state = "free";
                    pre.driver = "";
                    server.refresh(c);
                }
                break;
            }
            case "order_to_preorder":
                if (o != null) {
                    o.preorder = value.split(";dt_pre_order=")[1] + (value.split(";dt_pre_order=")[1].length() == 16 ? ":00" : "");
                    o.state = "reserved";
                    driver.orderId = "";
                    send("buttons:");
                    sendPreorder(o);
                    send("status:" + StandInServer.status(driver));
                }
                break;
            case "black_list": {
                State.Order listed = state.orders.get(value);
                if (listed == null || !listed.driver.equals(State.key(driver.phone))) {
                    notice("Чёрный список", "Заказ " + value + " не ваш");
                } else {
                    state.event("black_list", driver.phone, listed.clientPhone);
                    notice("Чёрный список", "Клиент заказа " + value + " больше не будет вам предлагаться");
                }
                break;
            }
            case "tel_klienta":
                send("client_phone:" + (o == null ? "" : o.clientPhone));
                break;
            case "chat_driver":
                if (!driver.blockReason.isEmpty()) {
                    send("block:" + driver.blockReason);
                } else {
                    post(c, value);
                }
                break;
            case "chat_read_msg_id":
                driver.readNotes.add(value);
                send("counts:" + server.counts(driver));
                break;
            case "chat_driver_compline": case "chat_driver_block":
                complaint(name, new JSONObject(rest.substring(rest.indexOf(':') + 1)), c);
                break;
            case "chat_client_driver":
                if (o == null) {
                    notice("Чат", "Нет текущего заказа");
                } else {
                    o.clientChat.add(new JSONArray().put(state.nextRow++).put(State.now()).put(driver.name).put(o.id).put(driver.bort)
                            .put("t").put(value).put("1"));
                    send("client_chat:" + new JSONArray(o.clientChat));
                }
                break;
            case "mes":
                state.event("message", driver.phone, value);
                break;
            case "get_templates":
                send("templates:" + c.templates);
                break;
            case "2adres": case "2org":
                if (o != null) {
                    readdress(o, c, name, value);
                }
                break;
            case "shop": case "shop_del":
                if (rest.equals("shop")) {
                    send("bonus:" + bonuses(c)); // 05:shop alone asks for the list
                } else {
                    shop(c, name.equals("shop"), value);
                }
                break;
            case "ocenite_clienta": // the board's button: the rating of the client of the driver's last finished order
                State.Order last = null;
                for (State.Order done : state.orders.values()) {
                    last = done.state.equals("done") && done.driver.equals(State.key(driver.phone)) ? done : last;
                }
                if (last != null) {
                    stars(last);
                }
                setting(name, "");
                break;
            case "only_self": case "otkluchit_birgu": case "ne_predlagat_referalku": case "sel_cur_car":
            case "blig": case "rat":
                setting(name, value);
                break;
            case "change_pass": // the new password's hash, valid from the next login
                driver.passHash = value.trim().toLowerCase();
                state.event("change_pass", driver.phone, driver.passHash);
                notice("Пароль", "Пароль изменён");
                break;
            case "hochu_domoi_pol": case "nehochu_domoi":
                driver.goHome = value;
                break;
            default:
                // tel/dial/dispatcher calls, dop_adress, adres_cancel, logs and telemetry: recorded only.
        }
    }

    private String queue(State.Company c, String square) throws Exception {
        List<State.Driver> queue = new ArrayList<>();
        for (State.Driver d : server.online(c)) {
            State.Square s = state.squareAt(c, d.lat, d.lon);
            if (d.online && d.status.equals("free") && d.orderId.isEmpty() && s != null && s.name.equals(square)) {
                queue.add(d);
            }
        }
        queue.sort((a, b) -> Long.compare(a.freeSince, b.freeSince));
        StringBuilder text = new StringBuilder("Очередь «" + square + "»:");
        for (int i = 0; i < queue.size(); i++) {
            text.append("\n").append(i + 1).append(". ").append(queue.get(i).bort).append(queue.get(i) == driver ? " (вы)" : "");
        }
        return queue.isEmpty() ? "В районе «" + square + "» нет свободных машин" : text.toString();
    }

    private void complaint(String name, JSONObject about, State.Company c) throws Exception {
        String text = about.optString("text_compline");
        JSONArray row = null;
        for (JSONArray r : c.room) {
            row = r.get(0).toString().equals(about.optString("id_row")) ? r : row;
        }
        if (name.equals("chat_driver_compline")) {
            state.event("complaint", driver.phone, about.toString());
            notice("Чат", "Жалоба принята");
        } else if (row != null) {
            State.Driver author = state.driver(row.getString(4));
            row.put(6, "t");
            state.event("block", driver.phone, about.toString());
            if (author != null) {
                author.blockReason = text.isEmpty() ? "Заблокирован по жалобе водителя " + driver.bort : text;
                server.send(author, "block:" + author.blockReason);
            }
            alarm(c);
        }
    }

    private void readdress(State.Order o, State.Company c, String name, String value) throws Exception {
        String[] a = value.split(";");
        for (State.Place p : c.places) {
            if (name.equals("2org") ? p.id.equals(value) : a.length > 3 && p.street.equals(a[2]) && !p.org) {
                o.from = name.equals("2org") ? p.name + " (" + p.street + ", " + p.dom + ")" : a[2] + ", " + a[3];
                o.fromLat = p.lat;
                o.fromLon = p.lon;
                sendOrder(o);
                return;
            }
        }
        notice("Адрес", "Адрес не найден");
    }

    private JSONArray bonuses(State.Company c) throws Exception {
        JSONArray list = new JSONArray();
        for (State.Bonus b : c.bonuses) {
            list.put(new JSONObject().put("id", b.id).put("price", StandInServer.money(b.price)).put("descr", b.descr)
                    .put("dlitelnost", b.dlitelnost).put("date_end", driver.bonuses.containsKey(b.id) ? driver.bonuses.get(b.id) : JSONObject.NULL)
                    .put("otkazatsya_mojno", String.valueOf(b.cancellable && driver.bonuses.containsKey(b.id)))
                    .put("descr_for_driver", b.descrForDriver));
        }
        return list;
    }

    /** 05:shop=<id or row> buys a bonus against the balance less min_balans; 05:shop_del= cancels one where allowed. */
    private void shop(State.Company c, boolean buy, String value) throws Exception {
        State.Bonus bonus = null;
        for (int i = 0; i < c.bonuses.size(); i++) {
            bonus = c.bonuses.get(i).id.equals(value) || String.valueOf(i).equals(value) ? c.bonuses.get(i) : bonus;
        }
        if (bonus == null) {
            notice("Бонусы", "Бонус " + value + " не найден");
        } else if (buy && bonus.price > driver.balance - minBalance(c)) {
            notice("Бонусы", "Недостаточно средств для покупки «" + bonus.descr + "»");
        } else if (buy) {
            driver.balance -= bonus.price;
            driver.bonuses.put(bonus.id, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new java.util.Date(System.currentTimeMillis() + bonus.days * 86400000L)));
            driver.history.add(State.now() + " Бонус «" + bonus.descr + "»: -" + StandInServer.money(bonus.price));
            state.event("shop", driver.phone, bonus.id);
            send("balance:" + StandInServer.money(driver.balance));
            notice("Бонусы", "Куплено: " + bonus.descr);
        } else if (!bonus.cancellable || driver.bonuses.remove(bonus.id) == null) {
            notice("Бонусы", "От бонуса «" + bonus.descr + "» отказаться нельзя");
        } else {
            driver.balance += bonus.price;
            driver.history.add(State.now() + " Отказ от бонуса «" + bonus.descr + "»: +" + StandInServer.money(bonus.price));
            state.event("shop_del", driver.phone, bonus.id);
            send("balance:" + StandInServer.money(driver.balance));
            notice("Бонусы", "Отказ от «" + bonus.descr + "» принят");
        }
    }

    /** The client's rating screen for a finished order. */
    private void stars(State.Order o) throws Exception {
        send("stars:" + new JSONObject().put("text", "Оцените клиента").put("time", "30000:ocenka=" + o.id)
                .put("dialog_id_order", o.id).put("buttons_command", new JSONArray().put("Отправить:ocenka=" + o.id))
                .put("textbutton", new JSONArray().put("Вежливость:vezhlivost").put("Пунктуальность:punktualnost")));
    }

    /** A settings command: stored for the driver and echoed in settings:. */
    private void setting(String name, String value) throws Exception {
        java.util.Map<String, String> changed = new java.util.LinkedHashMap<>();
        if (name.equals("blig") || name.equals("rat")) {
            changed.put("bort_option1", name.equals("blig") ? "Ближайший" : "Рейтинг");
        } else if (name.equals("sel_cur_car")) {
            for (int i = 0; i < driver.cars.length(); i++) {
                if (driver.cars.getJSONObject(i).optString("id_car").equals(value)) {
                    changed.put("cur_car", driver.cars.getJSONObject(i).toString());
                }
            }
        } else {
            changed.put(name, value);
            if (name.equals("otkluchit_birgu")) {
                changed.put("bort_option2", value);
            }
        }
        driver.settings.putAll(changed);
        state.event("setting", driver.phone, name + "=" + value);
        send("settings:" + new JSONObject(changed));
    }
}
