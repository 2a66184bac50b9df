package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in server's HTTP side: the company directory, the login API (api.php), the company scripts, pages, sounds, files;
 * and Google's /maps/api/ place/autocomplete/json, geocode/json and distancematrix/json for the intercity request.
 */
final class Http implements HttpHandler {
    private final StandInServer server;
    private final State state;
    private final Random random = new Random();

    private record Reply(int code, String type, byte[] body) {
    }

    Http(StandInServer server) {
        this.server = server;
        this.state = server.state;
    }

    @Override
    public void handle(HttpExchange ex) {
        Reply reply;
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            synchronized (state) {
                reply = route(ex.getRequestURI().getPath(), p, "http://" + ex.getRequestHeaders().getFirst("Host"));
            }
        } catch (Exception e) {
            reply = text("error " + e);
        }
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            out.write(reply.body);
        } catch (Exception ignored) {
        }
    }

    private static void form(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text fields as they are, each file as base64 under "file:<field name>". */
    private static void multipart(byte[] body, String boundary, Map<String, String> p) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split), content = part.substring(split + 4);
            content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            String name = head.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                p.put("file:" + name, Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.ISO_8859_1)));
            } else {
                p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** A value the app URL-encoded before putting it in the form: decoded once more. */
    private static String dd(String value) {
        if (value == null || !value.contains("%") && (!value.contains("+") || value.matches("\\+[0-9]+"))) {
            return value == null ? "" : value;
        }
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    private static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply page(int code, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
        return new Reply(code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return page(404, "Не найдено", "<p>norecord</p>");
    }

    private Reply route(String path, Map<String, String> p, String host) throws Exception {
        String phone = dd(p.getOrDefault("phone", p.getOrDefault("login", "")));
        State.Company c = server.company(p.getOrDefault("firmId", ""), p.getOrDefault("DBNAME", ""), phone);
        State.Driver d = state.driver(phone);
        if (d == null && p.containsKey("id_bort")) {
            d = state.driverByBort(p.get("id_bort"));
        }
        if (path.startsWith("/sound/")) {
            String[] parts = path.split("/");
            String name = parts.length == 4 ? parts[3] : "";
            String stem = name.endsWith(".mp3") ? name.substring(0, name.length() - 4) : "";
            // slugbi/<company id>.mp3: the company's lead sound before a spoken sum
            return name.equals("config.php") ? text(state.sounds)
                    : !stem.equals("") && (("," + state.sounds + ",").contains("," + stem + ",")
                    || parts[2].equals("slugbi") && state.companies.containsKey(stem))
                    ? new Reply(200, "audio/mpeg", silence()) : notFound();
        }
        if (path.startsWith("/maps/api/")) {
            return text(google(path.substring(10), p).toString());
        }
        if (path.startsWith("/updclient/")) {
            byte[] file = state.updates.get(path.substring(11));
            return file == null ? notFound() : new Reply(200, "application/octet-stream", file);
        }
        if (path.startsWith("/clientService/orders3")) {
            return ownOrders(path.substring(22).replace(".php", ""), p, d);
        }
        if (path.equals("/appFrame/viewOrderDetail")) {
            return orderDetail(p);
        }
        if (path.startsWith("/driverService2/driver/")) {
            return driverPage(path.substring(23).replace(".php", ""), p, c, d);
        }
        switch (path.replaceFirst("^/(driverService2|clientService)/", "")) {
            case "getFirmsJSON.php": {
                JSONArray firms = new JSONArray();
                for (State.Company each : state.companies.values()) {
                    firms.put(new JSONObject().put("id", each.id).put("name", each.name).put("slugba", each.slugba)
                            .put("country", each.country).put("city", each.city).put("id_slugbi", each.id).put("phone_disp", each.phone)
                            .put("serverjar", each.settings.get("serverjar")).put("web_server", each.settings.get("web_server")));
                }
                return text(firms.toString());
            }
            case "api.php": {
                state.event("api", phone, p.getOrDefault("method_name", ""));
                Object body = api(p, c);
                JSONObject answer = new JSONObject().put("method_name", p.getOrDefault("method_name", "")).put("body", body);
                return text((body instanceof JSONArray ? answer.put("category_list", c.form.getJSONArray("category_list")) : answer).toString());
            }
            case "getOrders_with_birga2.php": {
                JSONArray list = new JSONArray();
                String square = dd(p.get("raion"));
                State.Company firm = d != null ? state.companies.get(d.companyId) : c;
                for (State.Order o : state.orders.values()) {
                    if (o.square.equals(square) && (d != null ? server.visible(o, d) : o.companyId.equals(firm.id) && o.state.equals("free"))) {
                        list.put(server.orderJson(o, d != null ? d.lat : firm.lat, d != null ? d.lon : firm.lon));
                    }
                }
                return text(!firm.squares.containsKey(square) ? "error" : list.length() == 0 ? "nothing"
                        : Base64.getEncoder().encodeToString(list.toString().getBytes(StandardCharsets.UTF_8)));
            }
            case "insertTrek.php": {
                String trek = p.getOrDefault("trek", "");
                for (String point : trek.split("#")) {
                    if (!point.isEmpty()) {
                        state.trek.add(point.split(";"));
                    }
                }
                return text(trek.isEmpty() ? "error" : "ok");
            }
            case "sendFoto2.php": {
                String id = dd(p.get("id"));
                if (!state.photoRequests.containsKey(id)) {
                    return text("norecord");
                }
                if (p.getOrDefault("scan", "").isEmpty()) {
                    return text("error");
                }
                state.photos.put("foto:" + id, p.get("scan"));
                return text("ok");
            }
            case "getDriverLink.php":
                return text(d == null ? "norecord" : host + "/driverService2/index.php?regim=r&id_bort=" + d.bort + "&firmId=" + d.companyId);
            case "sendMessage.php": case "sendMessageDirector.php": {
                String msg = p.getOrDefault("msg", "").trim();
                if (msg.isEmpty()) {
                    return text("Пустое сообщение");
                }
                state.event(path.contains("Director") ? "director" : "feedback", phone, p.getOrDefault("name", "") + " <"
                        + p.getOrDefault("email", "") + "> [" + p.getOrDefault("cat", "") + "] " + msg);
                return text("");
            }
            case "getPass.php":
                return text(code(p));
            case "getPassRequest.php": {
                if (d == null) {
                    return text("nothing");
                }
                String pass = String.valueOf(1000 + random.nextInt(9000));
                d.passHash = State.md5(pass);
                boolean call = p.getOrDefault("slushat", "").equals("slushat");
                state.event(call ? "call" : "sms", d.phone, "Ваш новый пароль: " + pass);
                return text(call ? "Ожидайте звонка: робот продиктует новый пароль на номер " + d.phone
                        : "SMS с новым паролем отправлено на номер " + d.phone);
            }
            case "getCity.php": {
                JSONArray cities = new JSONArray();
                for (State.Company each : state.companies.values()) {
                    cities.put(new JSONObject().put("name", each.city));
                }
                return text(cities.toString());
            }
            case "getColors.php":
                return text(names(c.colors).toString());
            case "getModel.php":
                return text(names(c.models).toString());
            case "getFotoButton.php":
                return text(names(c.photoButtons).toString());
            case "sendAnketaJSON.php":
                return text(anketa(p, c));
            case "sendAnketa3.php": {
                String bort = p.getOrDefault("idbort", p.getOrDefault("id_bort", ""));
                boolean stored = false;
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (e.getKey().startsWith("file:")) {
                        state.photos.put("anketa:" + bort + ":" + p.getOrDefault("index", "") + ":" + e.getKey().substring(5), e.getValue());
                        stored = true;
                    }
                }
                return text(stored && state.driverByBort(bort) != null ? "ok" : "error");
            }
            case "updateOptions2.php":
                state.event("options", d == null ? "" : d.phone, p.getOrDefault("id_option", ""));
                if (d != null) {
                    d.settings.put("id_option", p.getOrDefault("id_option", ""));
                }
                return text("ok");
            case "createOrder.php":
                return text(createOrder(p));
            case "getSlugbiAndOptions.php":
                return text(c.slugbiAndOptions.toString());
            case "search.php": {
                String query = dd(p.get("text")).toLowerCase().trim();
                JSONArray found = new JSONArray();
                for (State.Place place : c.places) {
                    if ((place.name + " " + place.object).toLowerCase().contains(query)) {
                        found.put(new JSONObject().put("name", place.name).put("street", place.street).put("city", place.city)
                                .put("object", place.object).put("bobject", place.org).put("region", place.region).put("id", place.id)
                                .put("dom", place.dom));
                    }
                }
                return text(found.toString());
            }
            case "searchDom.php":
                return text(houses(c, dd(p.get("city")), dd(p.get("street"))).toString());
            case "getPodezd.php": {
                JSONArray entrances = new JSONArray();
                for (int i = 1; i <= c.entrances; i++) {
                    entrances.put(new JSONObject().put("name", "Подъезд " + i).put("key", String.valueOf(i)));
                }
                return text(entrances.toString());
            }
            case "getBort.php": case "getBortJSON.php": {
                JSONArray borts = new JSONArray();
                // The maps' car list: coord_x = longitude, coord_y = latitude, busy "1" for a car that is not free.
                for (State.Driver each : server.online(c)) {
                    borts.put(new JSONObject().put("id_bort", each.bort).put("coord_x", each.lon).put("coord_y", each.lat)
                            .put("busy", StandInServer.status(each).endsWith(":1") ? "0" : "1"));
                }
                return text(borts.length() == 0 ? "norecord" : borts.toString());
            }
            case "geolocation.php": {
                JSONObject json = new JSONObject(p.getOrDefault("json", "{}"));
                State.Driver who = state.driver(json.optString("phone", json.optString("login")));
                who = who != null ? who : state.driverByBort(json.optString("id_bort"));
                state.event("geolocation", who == null ? "" : who.phone, json.toString());
                if (json.has("latitude")) {
                    // A point picked on the map: its address is the nearest place of the driver's company.
                    State.Company firm = who != null ? state.companies.get(who.companyId) : c;
                    State.Place near = null;
                    for (State.Place place : firm.places) {
                        near = near == null || State.km(json.getDouble("latitude"), json.getDouble("longitude"), place.lat, place.lon)
                                < State.km(json.getDouble("latitude"), json.getDouble("longitude"), near.lat, near.lon) ? place : near;
                    }
                    return text(new JSONObject().put("position", new JSONObject().put("latitude", json.getDouble("latitude"))
                            .put("longitude", json.getDouble("longitude")).put("precision", 0)).put("address", near == null ? new JSONObject()
                            : new JSONObject().put("city", near.city).put("street", near.street).put("dom", near.dom)).toString());
                }
                return text(new JSONObject().put("position", new JSONObject().put("latitude", who != null ? who.lat : c.lat)
                        .put("longitude", who != null ? who.lon : c.lon).put("precision", who != null ? 50 : 5000)).toString());
            }
            case "index.php": {
                StringBuilder body = new StringBuilder("<p>" + c.city + ", тел. " + c.phone + "</p>");
                if (d != null) {
                    body.append("<p>").append(d.name).append(", позывной ").append(d.bort).append(", баланс ")
                            .append(StandInServer.money(d.balance)).append(" руб., режим ")
                            .append("b".equals(p.get("regim")) ? "Ближайший" : "Рейтинг").append("</p>");
                }
                body.append("<h4>Новости</h4><ul>");
                for (int i = 0; i < c.news.length(); i++) {
                    JSONArray item = c.news.getJSONArray(i);
                    body.append("<li><a href=\"driver/onenews.php?id=").append(item.get(0)).append("&phone=").append(phone).append("\">")
                            .append(item.getString(1)).append(" ").append(item.getString(2)).append("</a></li>");
                }
                return page(200, c.name, body + "</ul>");
            }
            case "oferta.php": {
                State.Driver who = state.driverByBort(p.getOrDefault("id_bort", ""));
                return page(200, "Договор-оферта «" + c.name + "»", "<p>" + c.oferta + "</p>"
                        + (who == null ? "" : "<p>Водитель: " + who.name + ", позывной " + who.bort + "</p>"));
            }
            default:
                return notFound();
        }
    }

    // ----- the login API (api.php): the body of each answer -----

    private Object api(Map<String, String> p, State.Company c) throws Exception {
        String phone = p.getOrDefault("phone", ""), key = State.key(phone), pass = p.getOrDefault("pass", "");
        State.Driver d = state.driver(phone);
        if (d != null && !p.getOrDefault("firmId", "").isEmpty() && !d.companyId.equals(p.get("firmId"))) {
            d = null;
        }
        switch (p.getOrDefault("method_name", "")) {
            case "init_service":
                return state.companies.containsKey(p.getOrDefault("firmId", "")) ? firmSettings(c) : "norecord";
            case "get_driver":
                return d == null ? "driver_not_found" : new JSONObject().put("phone_number", d.phone).put("id", d.bort).toString();
            case "get_driver_pass":
                return d != null && d.passHash.equalsIgnoreCase(pass) ? phone : "fail";
            case "get_driver_registration": case "get_driver_registration_telegram":
                if (state.driver(phone) != null) {
                    return "Водитель с таким номером уже зарегистрирован";
                }
                if (!pass.isEmpty() && state.registrations.containsKey(key) && !state.registrations.get(key).equalsIgnoreCase(pass)) {
                    return "Неверный пароль";
                }
                if (!pass.isEmpty()) {
                    state.registrations.put(key, pass.toLowerCase());
                }
                return c.form.getJSONArray("body");
            case "request_pass_sms": case "forgot_pass_sms": case "request_pass_call": case "forgot_pass_call": {
                boolean forgot = p.get("method_name").startsWith("forgot"), call = p.get("method_name").endsWith("call");
                if (forgot ? d == null : state.driver(phone) != null) {
                    return forgot ? "driver_not_found" : "Водитель с таким номером уже зарегистрирован";
                }
                String password = String.valueOf(1000 + random.nextInt(9000));
                if (forgot) {
                    d.passHash = State.md5(password);
                } else {
                    state.registrations.put(key, State.md5(password));
                }
                state.event(call ? "call" : "sms", phone, "Ваш пароль: " + password);
                return call ? "Ожидайте звонка: робот продиктует пароль на номер " + phone : "Пароль отправлен по SMS на номер " + phone;
            }
            case "driver_form":
                return driverForm(new JSONObject(p.getOrDefault("json", "{}")), phone, c);
            case "driver_form_photo": {
                State.Driver who = state.driverByBort(p.getOrDefault("idbort", ""));
                String photo = p.getOrDefault("base64photo", "");
                try {
                    Base64.getDecoder().decode(photo.replaceAll("\\s", ""));
                } catch (IllegalArgumentException e) {
                    photo = "";
                }
                if (who == null) {
                    return "norecord";
                }
                if (photo.isEmpty() && !required(state.companies.get(who.companyId), p.getOrDefault("name_fild", ""))) {
                    return "ok";
                }
                if (photo.isEmpty()) {
                    return "error: фото не получено";
                }
                state.photos.put("reg:" + who.bort + ":" + p.getOrDefault("name_fild", p.getOrDefault("key", "")), photo);
                return "ok";
            }
            default:
                return "error: unknown method_name";
        }
    }

    /** The company settings of init_service (protocol.md 4a). */
    private static JSONObject firmSettings(State.Company c) throws Exception {
        return new JSONObject().put("id", c.id).put("name", c.name).put("serverjar", c.settings.get("serverjar")).put("voiceserver", "")
                .put("phone_disp", c.phone).put("dbname", "taxi" + c.id).put("web_server", c.settings.get("web_server"))
                .put("port", Integer.parseInt(c.settings.get("port"))).put("ip_vpn", "").put("map_mobile", "OSM").put("locale", c.settings.get("locale"))
                .put("region2", c.city).put("ver_map", "1").put("prevent_listen_password", "0").put("hide_sms_button", "0")
                .put("dial_and_say_pass", "0").put("kod_strani", c.kodStrani).put("zakaz_na_karte", "1").put("default_navi", "OsmAnd")
                .put("employment_phone", c.phone);
    }

    /** driver_form: a new driver from the registration form; required fields must be filled. */
    private Object driverForm(JSONObject form, String phone, State.Company c) throws Exception {
        if (state.driver(phone) != null) {
            return "Водитель с таким номером уже зарегистрирован";
        }
        JSONArray fields = c.form.getJSONArray("body");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject f = fields.getJSONObject(i);
            // Fields shown only for some choices (visibility_filtr) and photos are checked by the app itself.
            if (f.getBoolean("required") && f.optString("visibility_filtr").isEmpty() && !f.getString("data_type").equals("button")
                    && form.optString(f.getString("key")).trim().isEmpty()) {
                return "Не заполнено поле «" + f.getString("name") + "»";
            }
        }
        String pass = form.optString("pass");
        State.Driver d = state.newDriver(c, phone, pass.matches("[0-9a-fA-F]{32}") ? pass.toLowerCase() : pass.isEmpty()
                        ? state.registrations.getOrDefault(State.key(phone), "") : State.md5(pass), String.valueOf(state.nextBort++),
                (form.optString("surname") + " " + form.optString("name")).trim(),
                form.optString("car_model") + ", " + form.optString("car_color") + ", " + form.optString("car_number"));
        d.form = form;
        state.registrations.remove(State.key(phone));
        state.event("registration", phone, form.toString());
        return new JSONObject().put("id_bort", d.bort).put("message", "Анкета принята. Ваш позывной " + d.bort);
    }

    /** Whether the company's registration form requires the field of that key. */
    private static boolean required(State.Company c, String key) throws Exception {
        JSONArray fields = c.form.getJSONArray("body");
        for (int i = 0; i < fields.length(); i++) {
            if (fields.getJSONObject(i).getString("key").equals(key)) {
                return fields.getJSONObject(i).getBoolean("required");
            }
        }
        return false;
    }

    /** getPass.php: a one-time code of the legacy questionnaire, by SMS or by a call (slushat). */
    private String code(Map<String, String> p) throws Exception {
        String phone = p.getOrDefault("phone_new", ""), key = State.key(phone), step = p.getOrDefault("step", "");
        if (key.isEmpty()) {
            return "error";
        }
        if (state.driver(phone) != null) {
            return "0";
        }
        if (step.equals("2")) {
            return p.getOrDefault("pass", "").equals(state.codes.get(key)) ? phone + ":" + state.codes.get(key) : "error: неверный код";
        }
        if (state.codeRequests.merge(key, 1, Integer::sum) > 3) {
            return "03";
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        state.codes.put(key, code);
        state.event(p.getOrDefault("slushat", "").equals("slushat") ? "call" : "sms", phone, "Код: " + code);
        return step.equals("1") ? "ok" : phone + ":" + code;
    }

    /** sendAnketaJSON.php: the legacy questionnaire creates the driver; its password is the code it got. */
    private String anketa(Map<String, String> p, State.Company c) throws Exception {
        String phone = dd(p.getOrDefault("tel", "")).replace(" ", "").replace("-", "");
        phone = phone.isEmpty() ? dd(p.getOrDefault("phone", "")) : phone;
        State.Driver d = state.driver(phone);
        if (d != null) {
            return new JSONArray().put(new JSONObject().put("status", "error").put("result", "Водитель с таким номером уже зарегистрирован")
                    .put("id_bort", d.bort)).toString();
        }
        for (String required : new String[]{"family", "name", "autoznak", "pass"}) {
            if (dd(p.get(required)).trim().isEmpty() || phone.isEmpty()) {
                return new JSONArray().put(new JSONObject().put("status", "error").put("result", "Не заполнено поле " + (phone.isEmpty() ? "tel" : required))).toString();
            }
        }
        d = state.newDriver(c, phone, State.md5(dd(p.get("pass"))), String.valueOf(state.nextBort++), dd(p.get("family")) + " "
                + dd(p.get("name")), dd(p.get("autowend")) + ", " + dd(p.get("carcolors")) + ", " + dd(p.get("autoznak")));
        d.form = new JSONObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            d.form.put(e.getKey(), dd(e.getValue()));
        }
        state.event("anketa", phone, d.form.toString());
        return new JSONArray().put(new JSONObject().put("status", "ok").put("result", "Анкета принята").put("id_bort", d.bort)).toString();
    }

    /** createOrder.php: an order the driver creates for a client; it becomes a free order of the company. */
    private String createOrder(Map<String, String> p) throws Exception {
        JSONObject json = new JSONObject(p.getOrDefault("jsonString", "{}"));
        State.Driver owner = state.driver(dd(json.optString("phone")));
        owner = owner != null ? owner : state.driverByBort(json.optString("id_bort_order_owner"));
        JSONArray points = json.optJSONArray("tochki");
        if (owner == null || points == null || points.length() == 0) {
            return "false";
        }
        State.Company c = state.companies.get(owner.companyId);
        String[] text = new String[2];
        double[][] at = new double[2][];
        for (int i = 0; i < 2; i++) {
            JSONObject point = i < points.length() ? points.getJSONObject(i) : new JSONObject();
            text[i] = (dd(point.optString("street")) + (dd(point.optString("dom")).isEmpty() ? "" : ", " + dd(point.optString("dom")))).trim();
            String[] xy = dd(point.optString("textpoint")).replaceAll("[()\\s]", "").split(",");
            at[i] = xy.length == 2 && xy[0].matches("-?[0-9.]+") && xy[1].matches("-?[0-9.]+")
                    ? new double[]{Double.parseDouble(xy[1]), Double.parseDouble(xy[0])} : StandInServer.locate(c, text[i]);
        }
        State.Square s = state.squareAt(c, at[0][0], at[0][1]);
        String id = server.addOrder(c.id, s != null ? s.name : c.squares.keySet().iterator().next(), text[0], text[1],
                Double.parseDouble("0" + dd(json.optString("fix_price")).replaceAll("[^0-9.]", "")));
        State.Order o = state.orders.get(id);
        o.fromLat = at[0][0];
        o.fromLon = at[0][1];
        o.toLat = at[1][0];
        o.toLon = at[1][1];
        o.owner = State.key(owner.phone);
        o.preorder = dd(json.optString("dt_predv"));
        o.comment = dd(json.optString("comment"));
        o.options = new JSONArray().put(dd(json.optString("options")));
        if (!dd(json.optString("phone2")).isEmpty()) {
            o.clientPhone = dd(json.optString("phone2"));
        }
        state.event("create_order", owner.phone, json.toString());
        return new JSONObject().put("message_", "Заказ №" + id + " создан").toString();
    }

    /** clientService/orders3<Action>.php: Cancel cancels the driver's own order; List and Cancel answer with the rows of its own orders. */
    private Reply ownOrders(String action, Map<String, String> p, State.Driver d) throws Exception {
        State.Order o = state.orders.get(p.getOrDefault("order", ""));
        if (d == null || (!action.equals("List") && (o == null || !o.owner.equals(State.key(d.phone))))) {
            return text("false");
        }
        if (action.equals("Cancel") && !o.state.equals("done")) {
            o.state = "cancelled";
            o.cancelReason = dd(p.getOrDefault("reasson", ""));
            state.event("cancel", d.phone, o.id + ": " + o.cancelReason);
            server.refresh(state.companies.get(o.companyId));
        }
        StringBuilder rows = new StringBuilder("true");
        for (State.Order own : state.orders.values()) {
            if (own.owner.equals(State.key(d.phone))) {
                String status = own.state.equals("free") ? "Поиск машины" : own.state.equals("taken") ? "Машина в пути"
                        : own.state.equals("arrived") || own.state.equals("incar") ? "Машина на месте"
                        : own.state.equals("done") ? "Выполнен" : own.state.equals("cancelled") ? "Отменён" : "Принят";
                // A car on the order: its driver's phone after the comment (the list's "Тел. водителя: " part).
                State.Driver car = state.drivers.get(own.driver);
                rows.append('#').append(own.id).append(';').append("(1)").append(own.from).append("&(2)").append(own.to)
                        .append(car != null ? "&" + own.comment + "&Тел. водителя: " + car.phone : own.comment.isEmpty() ? "" : "&" + own.comment)
                        .append(';').append(status);
            }
        }
        return text(rows.toString().equals("true") ? "true#norecord" : rows.toString());
    }

    /** The company pages of WebViewActivity: driver/<action>.php and driver/onenews.php. */
    private Reply driverPage(String action, Map<String, String> p, State.Company c, State.Driver d) throws Exception {
        if (action.equals("onenews")) {
            for (int i = 0; i < c.news.length(); i++) {
                JSONArray item = c.news.getJSONArray(i);
                if (item.get(0).toString().equals(p.get("id"))) {
                    return page(200, item.getString(2), "<p>" + item.getString(1) + "</p><p>" + item.getString(3) + "</p>");
                }
            }
            return notFound();
        }
        if (d == null) {
            return page(403, "Нет доступа", "<p>Водитель не найден</p>");
        }
        StringBuilder body = new StringBuilder("<p>" + d.name + ", позывной " + d.bort + "</p>");
        switch (action) {
            case "balance":
                body.append("<p>Баланс: ").append(StandInServer.money(d.balance)).append(" руб.</p><ul>");
                for (String line : d.history) {
                    body.append("<li>").append(line).append("</li>");
                }
                return page(200, "Баланс", body + "</ul>");
            case "pay":
                return page(200, "Пополнение баланса", body + "<p>Баланс: " + StandInServer.money(d.balance)
                        + " руб.</p><p>Пополнить баланс можно у диспетчера: <a href=\"tel:" + c.phone + "\">" + c.phone + "</a></p>");
            case "rating_history":
                body.append("<p>Рейтинг: ").append(d.rating).append("</p><ul>");
                for (int i = 0; i < d.ratingValues.length(); i++) {
                    JSONObject r = d.ratingValues.getJSONObject(i);
                    body.append("<li>").append(r.optString("price")).append(" — ").append(r.optString("descr")).append(" (до ")
                            .append(r.optString("dt_end")).append(")</li>");
                }
                return page(200, "История рейтинга", body + "</ul>");
            default:
                return notFound();
        }
    }

    /** /appFrame/viewOrderDetail?orderId=&token=: the order's composition for the driver the token names. */
    private Reply orderDetail(Map<String, String> p) throws Exception {
        State.Order o = state.orders.get(p.getOrDefault("orderId", ""));
        State.Driver d = null;
        for (State.Driver each : state.drivers.values()) {
            d = each.token.equals(p.getOrDefault("token", "")) ? each : d;
        }
        if (d == null) {
            return page(403, "Нет доступа", "<p>Неверный токен</p>");
        }
        if (o == null || !o.companyId.equals(d.companyId)) {
            return notFound();
        }
        return page(200, "Заказ " + o.id, "<table><tr><td>Откуда</td><td>" + o.from + "</td></tr><tr><td>Куда</td><td>" + o.to
                + "</td></tr><tr><td>Тариф</td><td>" + o.tariffName + ", " + StandInServer.money(o.price) + " руб.</td></tr>"
                + "<tr><td>Комментарий</td><td>" + o.comment + "</td></tr><tr><td>Опции</td><td>" + o.options.join(", ") + "</td></tr></table>");
    }

    /**
     * The Google Maps web APIs the intercity request asks (setting google_base), over state.cities: place/autocomplete (the
     * cities whose name starts with the input), geocode by place_id (the city's point) and distancematrix (the straight-line
     * distance between two points; like Google it reads each as "lat,lng"). The key is not checked.
     */
    private JSONObject google(String api, Map<String, String> p) throws Exception {
        String input = p.getOrDefault("input", "").trim().toLowerCase();
        JSONArray found = new JSONArray();
        for (State.Place city : state.cities) {
            if (api.equals("place/autocomplete/json") && !input.isEmpty() && city.name.toLowerCase().startsWith(input)) {
                found.put(new JSONObject().put("description", city.name + ", " + city.region).put("place_id", city.id));
            } else if (api.equals("geocode/json") && city.id.equals(p.get("place_id"))) {
                found.put(new JSONObject().put("formatted_address", city.name + ", " + city.region).put("place_id", city.id)
                        .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", city.lat).put("lng", city.lon))));
            }
        }
        if (api.equals("place/autocomplete/json")) {
            // Every matching city is listed, whereas Google's autocomplete gives at most five
            // predictions.
            return new JSONObject().put("status", found.length() == 0 ? "ZERO_RESULTS" : "OK").put("predictions", found);
        }
        if (api.equals("geocode/json")) {
            return new JSONObject().put("status", found.length() == 0 ? "INVALID_REQUEST" : "OK").put("results", found);
        }
        // Only one "lat,lng" pair is read for each side. Google also takes several entries
        // separated by "|", as well as addresses or place IDs. Here, text that does not split into
        // exactly two parts gives INVALID_REQUEST. An address with exactly one comma gets past the
        // check, but then Double.parseDouble throws, and handle turns that into an "error ..."
        // text reply.
        String[] from = p.getOrDefault("origins", "").split(","), to = p.getOrDefault("destinations", "").split(",");
        if (!api.equals("distancematrix/json") || from.length != 2 || to.length != 2) {
            return new JSONObject().put("status", "INVALID_REQUEST");
        }
        long metres = Math.round(State.km(Double.parseDouble(from[0]), Double.parseDouble(from[1]), Double.parseDouble(to[0]),
                Double.parseDouble(to[1])) * 1000);
        // The element carries a distance only. Google's element also carries a duration, so code
        // that reads the duration finds none here.
        JSONObject element = new JSONObject().put("status", "OK")
                .put("distance", new JSONObject().put("text", Math.round(metres / 1000.0) + " km").put("value", metres));
        // origin_addresses and destination_addresses repeat the coordinates as they were sent.
        // Google gives the addresses it resolved the coordinates to.
        return new JSONObject().put("status", "OK").put("origin_addresses", new JSONArray().put(p.get("origins")))
                .put("destination_addresses", new JSONArray().put(p.get("destinations")))
                .put("rows", new JSONArray().put(new JSONObject().put("elements", new JSONArray().put(element))));
    }

    /** The house numbers of a street of the gazetteer: [{dom}]. */
    static JSONArray houses(State.Company c, String city, String street) throws Exception {
        JSONArray list = new JSONArray();
        for (State.Place place : c.places) {
            if (!place.org && place.street.equalsIgnoreCase(street.trim()) && (city.isEmpty() || place.city.equalsIgnoreCase(city.trim()))) {
                for (String house : place.houses) {
                    list.put(new JSONObject().put("dom", house));
                }
            }
        }
        return list;
    }

    private static JSONArray names(JSONArray values) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < values.length(); i++) {
            list.put(new JSONObject().put("name", values.getString(i)));
        }
        return list;
    }

    /** A short silent MP3: twenty empty MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono). */
    private static byte[] silence() {
        byte[] mp3 = new byte[417 * 20];
        for (int i = 0; i < mp3.length; i += 417) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x90;
            mp3[i + 3] = (byte) 0xC4;
        }
        return mp3;
    }
}
