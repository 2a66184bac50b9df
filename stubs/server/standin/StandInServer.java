/*
 * Stand-in for the company directory and the dispatch server of the taxi-driver app: NOT the real servers, which
 * this machine lacks. One process, bound to 127.0.0.1 only, state in memory (State), every answer computed from
 * that state and the request. HTTP (Http): the directory's getFirmsJSON.php, the JSON login API api.php and the
 * company scripts, pages, sounds and update files, and a stand-in for the three Google Maps web APIs of the intercity
 * request (/maps/api/place/autocomplete/json, geocode/json, distancematrix/json over state.cities; the app's setting
 * google_base points at it). The realtime channel (Session): TCP, UTF-8, one message a line.
 *
 * Message list of the realtime channel (both sides follow it).
 * First client line: login:{"phone","pass" (hashPassword = lowercase hex MD5),"firmId","id_bort","imei","ver","fbtoken","os","forbidden_package"}
 * Server -> client lines, <keyword>:<payload>, split at the first ':' (a payload never holds a raw newline):
 * | keyword      | payload                                                                  | client consumer
 * | refused      | reason text                                                              | login refused: credentialsError, no retry
 * | id           | driver's board id                                                        | app.idBort; updateIdTab (first after a good login)
 * | settings     | JSON {key: value} (values are strings; car_options: [{id,name,cost,state}]) | app.saveSetting(key, value) each
 * | status       | TEXT:RRGGBB:x (ОБНОВИТЕСЬ while the app's "ver" is not state.appVersion) | app.gpsStatus; handleGpsStatus
 * | balance      | number                                                                   | app.balanceText; updateSecondLine
 * | rating       | text                                                                     | app.rating; showRatingText
 * | commands     | JSON [["Label","cmd"],...]                                               | app.commands / commandIds (03:<cmd>)
 * | counts       | JSON {"orders":n,"preorders":n,"chat":n}                                 | order, pre-order and chat counters
 * | squares      | add:...#upd:...# batch, or del:<name> (the stand-in sends no del:)       | SquareActivity.processCommands
 * | orders       | JSON {"square":"<name>","orders":[{...}]}                                | reply to getorders:/getordersrm:; app.parseOrders
 * | free_orders  | JSON array of orders (command: the map tab's take command get;id;firma;price) | app.orderCommands and app.orders
 * | offer        | JSON {text,textbutton1,textbutton2,cena,distance,time,commandTime,gotoLat,gotoLon,id_order} | ViewOrderActivityOSM
 * | order        | JSON {"id_order","lat","lon" (the address),"text":"line0&...&<phone or показать>"} | app.currentOrderId, addressLat/Lon; Worksheet.handleOrderMessage
 * | buttons      | Label:cmd;Label:cmd (empty: the order is over)                           | Worksheet.createButtons
 * | client_coord | (lon,lat)                                                                | Worksheet.updateClientMarker
 * | client_phone | phone                                                                    | reply to 05:tel_klienta
 * | photo        | <ms>:<cmd>                                                               | Worksheet.startPhotoTimer
 * | tariff       | JSON (initTaxometrJson keys) or ';'-separated values (>= 45)             | AdditionService.initTaxometrJson / initTaxometr
 * | dialog       | text#Label:cmd;Label:cmd;sound:N;input:<type>#<ms>:<cmd> (sound, input optional) | OrderDialogs (buttons answer 02:<cmd>[=<typed>])
 * | stars        | JSON {text,time,dialog_id_order,buttons_command[],textbutton["name:code"]} | RatingStarActivity
 * | info_order   | JSON order details ("{}" = none)                                         | reply to get_info_order*
 * | queue        | text                                                                     | reply to 05:get_ochered=
 * | notice       | title#text                                                               | an alert on the current screen
 * | chat         | JSON rows [id, dt, poz, text, read]: the operator's announcements        | app.chatList
 * | alarm        | JSON rows [id, dt, poz, text, phone, author, hidden "t"/"f"]: drivers' chat | app.alarmList
 * | client_chat  | JSON rows [id, date, name, order_id, bort, own "t"/"f", text, status]    | app.clientChatMessages (own: the driver's; status 3 read)
 * | block        | reason ("unlock" lifts it)                                               | app.blockReason
 * | templates    | JSON array of texts                                                      | app.messageTemplates
 * | message      | command                                                                  | opens MessageActivity (the stand-in sends none)
 * | addresses    | JSON [{name,street,city,object,bobject,region,id}]                       | AdressActivity.showFilteredResults
 * | doms         | JSON [{dom}]                                                             | DomActivity.filterDoms
 * | bonus        | JSON [{id,price,descr,dlitelnost,date_end (bought: its end, else null),otkazatsya_mojno,descr_for_driver}] | BonusActivity
 * | rating_values| JSON [{price (whole points),descr,dt_end,ost (orders left or null)}]      | RatingActivity
 * | preorder     | JSON {id_order,date,description (ends "<price> руб.\nТелефон клиента: <phone>"),firma,button,oplata} | a row of the "mypredz" table
 * | delivery     | JSON {id: {get_info_order,p_kuda_ehat,id_order,button,firma}}            | app.deliveryOrders (the stand-in sends none)
 * | time         | yyyy-MM-dd HH:mm:ss                                                      | reply to gettime
 * | say          | text                                                                     | text-to-speech (pushed by tests only)
 * | video_call   | JSON {id,url,title}                                                      | video call (pushed by tests only)
 * | pong         | empty                                                                    | reply to ping
 * Client -> server lines handled (separator after 05 may be ':', ' ' or ';'; every line is recorded per driver):
 *   ping; 00;(lon,lat);... position; 04:online|free|busy; 04:check_rnd=<body>; getorders:<sq> ("Все": every district); getordersrm:{raion,latitude,longitude};
 *   press_square:{..}, press_back_square_*:<t> (recorded); 05:get;id;firma;price, 05 get_mejgorod;id;firma;price;car_opt, 05:get:<id>
 *   (take); 02:prinyat=<id> (accept an offer), 02:otkaz=<id>; get_info_order:<id>, get_info_order2:<id>:<label>,
 *   get_info_order3:<id>:<firma>; 05:set_price;id;firma;price (bid); 05:del_borts_mejgorod:<id> (hide);
 *   05:allow_order_error_from_driver:id:comment; 05:get_ochered=<sq>; 05:del:<id>:<x>, 05:_del_mejgorod;<id>;<x> (drop a pre-order);
 *   05:order_to_preorder=<id>;dt_pre_order=..; 01:tochka gdu|klient v mashine na 1 tochke (tariff:)|start_working (tariff:; without an order
 *   under a new ride number)|<cmd>=<fare>;..|<cmd>;pp=<fare>;<id>;
 *   klient_v_mashine_srazu; 01:prostoi_*; 02:next zakaz; 02:ocenka=<id>;<code>=<stars>;.. (recorded); 05:tel_klienta (client_phone:);
 *   05:dial_client, 05:ring_to_disp, 05:dop_adress;xy (recorded); 05:black_list=<id> (notice); gettime;
 *   05 chat_driver=<t>; 05 chat_read_msg_id=<id>; 05 chat_driver_compline:{..};
 *   05 chat_driver_block:{..}; 05 chat_client_driver=<t>;
 *   chat_client_driver_status={status,ids}; 05 mes=<t>; 02:<cmd>;mes=<t>; 05 get_templates (templates:);
 *   search_address:<t>; search_dom:{text_street,text_city}; 05:2adres=region;city;street;dom; 05:2org=<id>; 05:adres_cancel=<id> (recorded);
 *   05:shop (bonus:), 05:shop=<id>, 05:shop_del=<id>; 03:get_rating_values (rating_values:); 05 only_self=, otkluchit_birgu=,
 *   ne_predlagat_referalku=, sel_cur_car=, 05 blig, 05 rat (echoed in settings:); 05 change_pass=<md5> (notice);
 *   05:ocenite_clienta= (the board's button: stars: for the last finished order, the setting cleared);
 *   05;hochu_domoi_pol=(..), 05;nehochu_domoi; most:{..} (a free "Мост" order at coord1 -> coord2, "lng,lat");
 *   move_money:{sum,id_order}; 03:<cmd>; 03:sos;xy / 03:stop_sos;xy (an alarm row in alarm:, settings sosCommand); logs and telemetry (05 log=,
 *   05:taxometr_start=, 05:taxometr_stop;xy, 05:gps_*, trek:) recorded.
 *
 * Test API (tests run in the same JVM): start(httpPort, channelPort) with 0 = a free port, httpPort(), channelPort(),
 * stop(); the public field state (read it under synchronized (server.state)); received(phone) / sent(phone): the lines
 * a driver sent / was sent; waitFor(phone, prefix, ms): the first received line starting with prefix; send(phone, line);
 * addOrder(companyId, square, from, to, price) -> id; offer(phone, orderId); assign(phone, orderId) (a driver takes a free
 * order without the app); give(phone, orderId) (the operator gives a free order to a
 * connected driver's app, as if taken there); companySetting(companyId, key, value) (pushed to its drivers);
 * clientSays(orderId, text); requestPhoto(phone) -> photo id; state.appVersion (set under the lock) offers an update
 * to apps of another version. Seed: company "1" (Krasnodar, the one the
 * app is pointed at) with drivers +79001110001/1111 (board 101) and +79001110002/2222 (board 102, positional tariff);
 * company "2" (Sochi) with +79001110003/3333 (board 201); company "3" (Almaty).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    public final State state;
    private final HttpServer http;
    private final ServerSocket channel;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    });

    private StandInServer(int httpPort, int channelPort) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
        channel = new ServerSocket(channelPort, 50, loopback);
        state = new State(http.getAddress().getPort(), channel.getLocalPort());
        http.createContext("/", new Http(this));
        http.setExecutor(workers);
    }

    public static StandInServer start(int httpPort, int channelPort) {
        try {
            StandInServer server = new StandInServer(httpPort, channelPort);
            server.http.start();
            server.workers.execute(server::accept);
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server: " + e, e);
        }
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("stand-in server: http 127.0.0.1:" + server.httpPort() + ", channel 127.0.0.1:" + server.channelPort());
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int channelPort() {
        return channel.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        try {
            channel.close();
        } catch (Exception ignored) {
        }
        synchronized (state) {
            for (State.Driver d : state.drivers.values()) {
                if (d.session != null) {
                    d.session.close();
                }
            }
        }
        workers.shutdownNow();
    }

    private void accept() {
        while (!channel.isClosed()) {
            try {
                Socket socket = channel.accept();
                workers.execute(new Session(this, socket));
            } catch (Exception e) {
                if (!channel.isClosed()) {
                    System.err.println("stand-in server: " + e);
                }
            }
        }
    }

    // ----- test API -----

    /** The lines a driver sent on the realtime channel, in order. */
    public List<String> received(String phone) {
        synchronized (state) {
            return state.driver(phone) == null ? new ArrayList<>() : new ArrayList<>(state.driver(phone).received);
        }
    }

    /** The lines the server sent to a driver, in order. */
    public List<String> sent(String phone) {
        synchronized (state) {
            return state.driver(phone) == null ? new ArrayList<>() : new ArrayList<>(state.driver(phone).sent);
        }
    }

    /** The first line the driver sent that starts with prefix, waiting up to ms; null when none came. */
    public String waitFor(String phone, String prefix, long ms) throws InterruptedException {
        // Counts its own sleeps: under Robolectric the clock may stand still while the looper is not run.
        for (long waited = 0; waited <= ms; waited += 20) {
            for (String line : received(phone)) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    public void send(String phone, String line) {
        synchronized (state) {
            send(state.driver(phone), line);
        }
    }

    /** A new free order of a company's district; its points come from the gazetteer when a street matches. */
    public String addOrder(String companyId, String square, String from, String to, double price) throws Exception {
        synchronized (state) {
            State.Company c = state.companies.get(companyId);
            double[] a = locate(c, from), b = locate(c, to);
            String id = String.valueOf(state.nextOrder++);
            State.Order o = state.newOrder(c, id, square, from, a[0], a[1], to, b[0], b[1], price, "+7900555" + id.substring(id.length() - 4), "");
            refresh(c);
            return o.id;
        }
    }

    /** Offers an order to a driver: the offer screen with accept (02:prinyat=<id>) and refuse (02:otkaz=<id>). */
    public void offer(String phone, String orderId) throws Exception {
        synchronized (state) {
            State.Driver d = state.driver(phone);
            State.Order o = state.orders.get(orderId);
            int seconds = 15;
            send(d, "offer:" + new JSONObject().put("text", o.from + " → " + o.to + (o.comment.isEmpty() ? "" : ". " + o.comment))
                    .put("textbutton1", "Принять:prinyat=" + o.id).put("textbutton2", "Отказаться:otkaz=" + o.id)
                    .put("cena", money(o.price)).put("distance", distance(d, o)).put("time", seconds * 1000 + ":otkaz=" + o.id)
                    .put("commandTime", String.valueOf(seconds)).put("gotoLat", String.valueOf(o.fromLat))
                    .put("gotoLon", String.valueOf(o.fromLon)).put("id_order", o.id));
            state.event("offer", d.phone, o.id);
        }
    }

    /** The operator gives a free order to a connected driver: it becomes the driver's current order, as if taken in the app. */
    public void give(String phone, String orderId) throws Exception {
        synchronized (state) {
            state.driver(phone).session.take(orderId);
        }
    }

    /** A driver takes a free order without the app (another car of the company): it leaves the free lists. */
    public void assign(String phone, String orderId) throws Exception {
        synchronized (state) {
            State.Driver d = state.driver(phone);
            State.Order o = state.orders.get(orderId);
            o.driver = State.key(d.phone);
            o.state = "taken";
            d.orderId = o.id;
            state.event("take", d.phone, o.id);
            refresh(state.companies.get(o.companyId));
        }
    }

    /** Changes a company's setting; its connected drivers get it at once. */
    public void companySetting(String companyId, String key, String value) throws Exception {
        synchronized (state) {
            State.Company c = state.companies.get(companyId);
            c.settings.put(key, value);
            for (State.Driver d : online(c)) {
                send(d, "settings:" + new JSONObject().put(key, value));
            }
        }
    }

    /** The order's client writes to its driver. */
    public void clientSays(String orderId, String text) throws Exception {
        synchronized (state) {
            State.Order o = state.orders.get(orderId);
            o.clientChat.add(new JSONArray().put(state.nextRow++).put(State.now()).put("Клиент").put(o.id).put("").put("f").put(text).put("1"));
            State.Driver d = state.drivers.get(o.driver);
            if (d != null) {
                send(d, "client_chat:" + new JSONArray(o.clientChat));
            }
        }
    }

    /** The operator asks a driver for a photo: the photo id in settings (id_foto) and the photo timer. */
    public String requestPhoto(String phone) throws Exception {
        synchronized (state) {
            State.Driver d = state.driver(phone);
            String id = String.valueOf(state.nextPhoto++);
            state.photoRequests.put(id, State.key(d.phone));
            send(d, "settings:" + new JSONObject().put("id_foto", id));
            send(d, "photo:120000:foto");
            return id;
        }
    }

    // ----- sending and the views both sides share (callers hold the state lock) -----

    void send(State.Driver d, Object line) {
        if (d != null) {
            d.sent.add(line.toString());
            if (d.session != null) {
                d.session.write(line.toString());
            }
        }
    }

    List<State.Driver> online(State.Company c) {
        List<State.Driver> list = new ArrayList<>();
        for (State.Driver d : state.drivers.values()) {
            if (d.session != null && d.companyId.equals(c.id)) {
                list.add(d);
            }
        }
        return list;
    }

    /** After orders or positions change: each connected driver of the company gets districts, free orders and counts. */
    void refresh(State.Company c) throws Exception {
        for (State.Driver d : online(c)) {
            send(d, "squares:" + squares(c, "upd"));
            send(d, "free_orders:" + freeOrders(d));
            send(d, "counts:" + counts(d));
        }
    }

    String squares(State.Company c, String verb) throws Exception {
        StringBuilder batch = new StringBuilder();
        for (State.Square s : c.squares.values()) {
            int free = 0, drivers = 0;
            for (State.Order o : state.orders.values()) {
                if (o.companyId.equals(c.id) && o.square.equals(s.name) && o.state.equals("free")) {
                    free++;
                }
            }
            for (State.Driver d : state.drivers.values()) {
                if (d.companyId.equals(c.id) && d.session != null && !s.intercity && s == state.squareAt(c, d.lat, d.lon)) {
                    drivers++;
                }
            }
            batch.append(verb).append(':').append(s.name).append(';').append(free).append('/').append(drivers).append(';')
                    .append(s.bg).append(';').append(s.fg).append(";0;0;").append(s.intercity ? "intercity" : "").append('#');
        }
        return batch.toString();
    }

    boolean visible(State.Order o, State.Driver d) {
        return o.companyId.equals(d.companyId) && o.state.equals("free") && !o.hiddenFor.contains(State.key(d.phone));
    }

    JSONArray freeOrders(State.Driver d) throws Exception {
        JSONArray list = new JSONArray();
        for (State.Order o : state.orders.values()) {
            if (visible(o, d)) {
                JSONObject order = orderJson(o, d.lat, d.lon);
                // The map tab's take command of the order (05:get;id;firma;price).
                list.put(order.put("command", "get;" + o.id + ";" + order.getString("firma") + ";" + order.getString("price")));
            }
        }
        return list;
    }

    JSONObject counts(State.Driver d) throws Exception {
        int orders = 0, preorders = 0, unread = 0;
        for (State.Order o : state.orders.values()) {
            if (visible(o, d)) {
                orders++;
                preorders += o.preorder.isEmpty() ? 0 : 1;
            }
        }
        for (JSONArray note : state.companies.get(d.companyId).notes) {
            unread += d.readNotes.contains(note.get(0).toString()) ? 0 : 1;
        }
        return new JSONObject().put("orders", orders).put("preorders", preorders).put("chat", unread);
    }

    JSONArray notes(State.Driver d) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONArray note : state.companies.get(d.companyId).notes) {
            rows.put(new JSONArray(note.toString()).put(d.readNotes.contains(note.get(0).toString()) ? "t" : JSONObject.NULL));
        }
        return rows;
    }

    /** One order in every form the app reads: the order-list columns (protocol.md B5) and the free-order keys. */
    JSONObject orderJson(State.Order o, double lat, double lon) throws Exception {
        State.Company c = state.companies.get(o.companyId);
        // A pre-order's info starts with "Предварительный <time>": the district list's time filter looks for the word.
        String info = (o.preorder.isEmpty() ? "" : "Предварительный " + o.preorder + "&") + "(1)" + o.from + "&(2)" + o.to;
        String km = String.format(Locale.US, "%.1f", State.km(lat, lon, o.fromLat, o.fromLon));
        String length = String.format(Locale.US, "%.1f км", State.km(o.fromLat, o.fromLon, o.toLat, o.toLon));
        return new JSONObject().put("id_order", o.id).put("time_podachi", o.preorder).put("dt_pre_order", o.preorder)
                .put("distance", km + " км").put("dist_podachi", km).put("info", info).put("reiting", "").put("firma", c.name)
                .put("firmaOrder", c.name).put("color_fon1", o.preorder.isEmpty() ? "FFFFFF" : "FFF9C4").put("color_text1", "000000")
                .put("color_fon2", "FFFFFF").put("color_text2", "000000").put("bukva", o.preorder.isEmpty() ? "" : "П")
                .put("bukva_cvet", "FFFFFF").put("bukva_fon", "1565C0").put("tarif", o.tariffName + " " + money(o.price) + " руб.")
                .put("point", "(" + o.fromLon + "," + o.fromLat + ")").put("spisanie", money(o.price * c.commission / 100) + " руб.")
                .put("spisanie_cvet", "B71C1C").put("spisanie_fon", "FFFFFF").put("spisanie_size", "12")
                .put("spisanie_color_text", "B71C1C").put("spisanie_color_bg", "FFFFFF").put("spisanie_size_text", "12")
                .put("two_string", o.comment).put("comment", o.comment).put("comment_cvet", "000000").put("comment_fon", "FFFFFF")
                .put("comment_size", "12").put("comment_color_cvet", "000000").put("comment_color_bg", "FFFFFF")
                .put("comment_size_text", "12").put("url", "").put("fname", "").put("price", money(o.price))
                .put("show_menu_stoimost", "1".equals(c.settings.get("show_menu_stoimost")) ? "t" : "f").put("car_opt", "").put("new_js", "")
                .put("descrition", o.from + " → " + o.to).put("descrition_color_text", "000000")
                .put("descrition_color_bg", "FFFFFF").put("order_length", length)
                .put("addresses", new JSONArray().put(address(o.from, o.fromLat, o.fromLon, 1, c)).put(address(o.to, o.toLat, o.toLon, 2, c)));
    }

    static JSONObject address(String text, double lat, double lon, int side, State.Company c) throws Exception {
        return new JSONObject().put("coord_x", lon).put("coord_y", lat).put("side", side).put("city", c.city).put("street", text)
                .put("number", "").put("entrance", "").put("org_city", "").put("org_name", "").put("org_street", "")
                .put("org_number", "").put("all_name", "");
    }

    /** The order details of get_info_order*; "{}" for an unknown order. */
    JSONObject infoOrder(State.Order o) throws Exception {
        if (o == null) {
            return new JSONObject();
        }
        JSONObject list = orderJson(o, o.fromLat, o.fromLon);
        return new JSONObject().put("order_id", o.id).put("id_order", o.id).put("tariff", money(o.price))
                .put("order_length", list.get("order_length")).put("addresses", list.get("addresses")).put("options", o.options)
                .put("firma", list.get("firma")).put("date_preorder", o.preorder).put("comment", o.comment)
                .put("delivery_order", "f").put("points", new JSONArray().put(new JSONArray().put(o.fromLon).put(o.fromLat))
                        .put(new JSONArray().put(o.toLon).put(o.toLat)));
    }

    /** The settings bundle: the company's defaults, the driver's own choices, cars and the web token. */
    JSONObject settings(State.Driver d) throws Exception {
        State.Company c = state.companies.get(d.companyId);
        JSONObject bundle = new JSONObject();
        for (java.util.Map.Entry<String, String> e : c.settings.entrySet()) {
            bundle.put(e.getKey(), e.getValue());
        }
        JSONArray options = new JSONArray(); // the car options with the driver's choice (id_option "3,8,")
        for (int i = 0; i < c.carOptions.length(); i++) {
            JSONObject o = c.carOptions.getJSONObject(i);
            boolean chosen = ("," + d.settings.getOrDefault("id_option", "")).contains("," + o.getInt("id") + ",");
            options.put(new JSONObject(o.toString()).put("state", chosen ? "t" : "f"));
        }
        bundle.put("cars", d.cars.toString()).put("car_options", options.toString()).put("token_ws", d.token).put("id_order_tek", d.orderId)
                .put("phoneNumberCallBase", c.phone).put("currency", "руб.");
        for (java.util.Map.Entry<String, String> e : d.settings.entrySet()) {
            bundle.put(e.getKey(), e.getValue());
        }
        bundle.put("serverAddress", c.settings.get("web_server")); // the company's web servers (the legacy questionnaire's lists)
        return bundle;
    }

    /** The header status: no GPS until the driver is online, then ГОТОВ (free, green: the app's switch then offers busy) or ЗАНЯТ (busy, or on an order; code 4 with the client in the car). */
    static String status(State.Driver d) {
        if (d.outdated) {
            return "ОБНОВИТЕСЬ:FF0000:0";
        }
        if (!d.online) {
            return "нет GPS:FF0000:0";
        }
        return d.status.equals("free") && d.orderId.isEmpty() ? "ГОТОВ:00FF00:1" : "ЗАНЯТ:FF0000:" + (!d.orderId.isEmpty() && d.inCar ? 4 : 0);
    }

    String distance(State.Driver d, State.Order o) {
        return String.format(Locale.US, "%.1f км", State.km(d.lat, d.lon, o.fromLat, o.fromLon));
    }

    static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.2f", value);
    }

    /** A place's point: a gazetteer street or organisation named in the text, else the company's centre. */
    static double[] locate(State.Company c, String text) {
        for (State.Place p : c.places) {
            if (text.toLowerCase().contains(p.name.toLowerCase())) {
                return new double[]{p.lat, p.lon};
            }
        }
        return new double[]{c.lat, c.lon};
    }

    /** The company a request names: firmId, or DBNAME "taxi<id>", or the driver's phone; else company "1". */
    State.Company company(String firmId, String dbName, String phone) {
        State.Driver d = state.driver(phone);
        String id = !firmId.isEmpty() ? firmId : dbName.startsWith("taxi") ? dbName.substring(4) : d != null ? d.companyId : "1";
        return state.companies.getOrDefault(id, state.companies.get("1"));
    }
}
