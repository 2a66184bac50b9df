package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's whole state, in memory, seeded small at start: companies with their districts, tariff,
 * settings and lists; drivers; orders; the gazetteer; and one list of recorded events. Every field is public so
 * that tests (same JVM) can read it; change it only through StandInServer while the server runs.
 */
public final class State {

    public static final class Company {
        public String id, country, city, slugba, name, phone, kodStrani = "+7", oferta;
        public double lat, lon;
        public int commission = 10;
        /** Entrances of a house of the company's city (getPodezd.php). */
        public int entrances = 4;
        public final Map<String, Square> squares = new LinkedHashMap<>();
        /** The driver settings bundle's defaults (protocol.md B9). */
        public final Map<String, String> settings = new LinkedHashMap<>();
        /** The taximeter tariff by initTaxometrJson's keys. */
        public JSONObject tariff, form, slugbiAndOptions;
        public JSONArray templates, commands, news, colors, models, photoButtons;
        /** The car options a driver may offer: [{id, name, cost}] (cost "" = free). */
        public JSONArray carOptions;
        public final List<Place> places = new ArrayList<>();
        public final List<Bonus> bonuses = new ArrayList<>();
        /** The drivers' chat room: rows [id, dt, poz, text, phone, author, hidden "t"/"f"]. */
        public final List<JSONArray> room = new ArrayList<>();
        /** The operator's announcements: rows [id, dt, poz, text]; read marks are per driver. */
        public final List<JSONArray> notes = new ArrayList<>();
    }

    public static final class Square {
        public String name, bg, fg;
        public double lat, lon, radius;
        public boolean intercity;
    }

    public static final class Driver {
        public String phone, passHash, bort, name, car, companyId, rating = "5.0", token;
        /** "free" or "busy", as the driver chose (a current order, orderId, counts as busy whatever this says). */
        public String status = "free";
        public String blockReason = "", goHome = "", checkRnd = "", orderId = "";
        public double balance, lat, lon;
        public boolean online, positionalTariff;
        /** The client of the current order is in the car: the status code is 4 (the app then sends the order's position line). */
        public boolean inCar;
        /** The app's version at login ("ver") is not the one the update folder holds: the header asks to update. */
        public boolean outdated;
        /** The forbidden programs the app last found on the phone (login's forbidden_package, "pkg;pkg;"). */
        public String forbiddenPackages = "";
        public long freeSince = System.currentTimeMillis();
        public final Map<String, String> settings = new LinkedHashMap<>();
        public JSONArray cars = new JSONArray(), ratingValues = new JSONArray();
        public JSONObject form;
        public final Set<String> readNotes = new HashSet<>();
        /** Bought bonuses: id -> end (yyyy-MM-dd HH:mm:ss). */
        public final Map<String, String> bonuses = new LinkedHashMap<>();
        public final List<String> history = new ArrayList<>();
        /** Every line the driver sent on the realtime channel, and every line sent to it. */
        public final List<String> received = new ArrayList<>(), sent = new ArrayList<>();
        public Session session;
    }

    public static final class Order {
        public String id, companyId, square, from, to, clientPhone, comment = "", tariffName = "Эконом";
        public double fromLat, fromLon, toLat, toLon, price;
        /** free, taken, arrived, incar, done, reserved (a taken pre-order), cancelled. */
        public String state = "free";
        public String driver = "", preorder = "", fare = "", owner = "", cancelReason = "";
        public JSONArray options = new JSONArray();
        public final Map<String, String> bids = new LinkedHashMap<>();
        public final Set<String> hiddenFor = new HashSet<>();
        /** Client chat rows [id, date, name, order_id, driver bort, the driver's own "t"/"f", text, status "1" sent, "3" read]. */
        public final List<JSONArray> clientChat = new ArrayList<>();
    }

    /** A street (with its houses) or an organisation of the gazetteer. */
    public static final class Place {
        public String id, name, street, city, region, object = "", dom = "";
        public boolean org;
        public double lat, lon;
        public final List<String> houses = new ArrayList<>();
    }

    public static final class Bonus {
        public String id, descr, dlitelnost, descrForDriver;
        public double price;
        public int days;
        public boolean cancellable;
    }

    public final Map<String, Company> companies = new LinkedHashMap<>();
    /** The Google stand-in's cities (place id, name, country as region, point): the companies' cities and a few more. */
    public final List<Place> cities = new ArrayList<>();
    /** Drivers by the digits of their phone. */
    public final Map<String, Driver> drivers = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** Phones that asked for a password before registering -> the password's hash. */
    public final Map<String, String> registrations = new HashMap<>();
    /** One-time codes of the legacy questionnaire (getPass.php) and how often each phone asked. */
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, Integer> codeRequests = new HashMap<>();
    /** Photo requests (id -> phone) and stored photos (key -> base64). */
    public final Map<String, String> photoRequests = new HashMap<>();
    public final Map<String, String> photos = new LinkedHashMap<>();
    /** Track points [c1, c2, c3, c4] posted to insertTrek.php. */
    public final List<String[]> trek = new ArrayList<>();
    /** Recorded events {kind, phone, text}: api (a login API call, text = its method_name), sms, call, feedback, message, complaint, block, bid, error, most, ... */
    public final List<String[]> events = new ArrayList<>();
    /** Small files: the update folder and the sound names every sound folder serves. */
    public final Map<String, byte[]> updates = new LinkedHashMap<>();
    /** The app version of the update file (<package>.apk in the update folder); empty: no update is offered. */
    public String appVersion = "";
    public String sounds;
    public int nextOrder = 1005, nextRow = 10, nextBort = 300, nextPhoto = 1;

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String key(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Kilometres between two points. */
    public static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public Driver driver(String phone) {
        return drivers.get(key(phone));
    }

    public Driver driverByBort(String bort) {
        for (Driver d : drivers.values()) {
            if (d.bort.equals(bort)) {
                return d;
            }
        }
        return null;
    }

    public void event(String kind, String phone, String text) {
        events.add(new String[]{kind, phone, text});
    }

    /** The district a point lies in (intercity districts excluded), or null. */
    public Square squareAt(Company c, double lat, double lon) {
        for (Square s : c.squares.values()) {
            if (!s.intercity && km(lat, lon, s.lat, s.lon) * 1000 <= s.radius) {
                return s;
            }
        }
        return null;
    }

    /** The seed: three companies in three cities, three drivers, five orders, a small gazetteer, seven cities. */
    public State(int httpPort, int channelPort) throws Exception {
        Company c = company("1", "Россия", "Краснодар", "Такси Стандарт", "+78612000001", 45.0355, 38.9753);
        square(c, "Центр", 45.0355, 38.9753, 2000, "2E7D32", "FFFFFF");
        square(c, "Юбилейный", 45.0450, 39.0300, 2000, "1565C0", "FFFFFF");
        square(c, "ФМР", 45.0190, 39.0400, 2000, "6A1B9A", "FFFFFF");
        square(c, "Мега", 45.0127, 39.0755, 1500, "C62828", "FFFFFF");
        square(c, "Мост", 45.0355, 38.9753, 0, "F9A825", "000000").intercity = true;
        Company sochi = company("2", "Россия", "Сочи", "Такси Комфорт", "+78622000002", 43.5855, 39.7231);
        square(sochi, "Центр", 43.5855, 39.7231, 2500, "2E7D32", "FFFFFF");
        Company almaty = company("3", "Казахстан", "Алматы", "Такси Юг", "+77272000003", 43.2380, 76.9450);
        square(almaty, "Центр", 43.2380, 76.9450, 2500, "2E7D32", "FFFFFF");
        for (Company each : companies.values()) {
            each.settings.put("serverjar", "127.0.0.1");
            each.settings.put("web_server", "127.0.0.1:" + httpPort);
            each.settings.put("port", String.valueOf(channelPort));
            city(each.city, each.country, each.lat, each.lon);
        }
        city("Красноярск", "Россия", 56.0106, 92.8526);
        city("Новороссийск", "Россия", 44.7235, 37.7686);
        city("Ростов-на-Дону", "Россия", 47.2357, 39.7015);
        city("Москва", "Россия", 55.7558, 37.6173);

        place(c, "s1", "ул. Красная", 45.0400, 38.9770, "1", "10", "50", "120", "176");
        place(c, "s2", "ул. Северная", 45.0480, 38.9810, "100", "300", "326");
        place(c, "s3", "ул. Ставропольская", 45.0250, 38.9900, "5", "50", "107");
        place(c, "s4", "ул. Рождественская наб.", 45.0460, 39.0250, "2", "10");
        org(c, "o1", "Аэропорт Пашковский", "Аэропорт", "ул. Евдокии Бершанской", "355", 45.0347, 39.1705);
        org(c, "o2", "Вокзал Краснодар-1", "Вокзал", "Привокзальная пл.", "1", 45.0310, 38.9720);
        place(sochi, "s5", "Курортный пр.", 43.5800, 39.7300, "1", "50");
        place(sochi, "s6", "ул. Навагинская", 43.5870, 39.7220, "5", "9");

        Driver ivan = driver(c, "+79001110001", "1111", "101", "Иван Петров", "Kia Rio, белый, А101АА93", 500, "4.8", 45.0360, 38.9760);
        ivan.cars = new JSONArray("[{\"car\":\"Kia Rio А101АА93\",\"id_car\":\"1\"},{\"car\":\"Hyundai Solaris В202ВВ93\",\"id_car\":\"2\"}]");
        ivan.settings.put("cur_car", ivan.cars.getJSONObject(0).toString());
        // Rating points (whole numbers, summed in the header) with their end date and the orders left, if counted.
        ivan.ratingValues = new JSONArray("[{\"price\":\"3\",\"descr\":\"Без отказов 7 дней\",\"dt_end\":\"" + day(7) + "\",\"ost\":\"5\"},"
                + "{\"price\":\"5\",\"descr\":\"Оценки клиентов\",\"dt_end\":\"" + day(30) + "\",\"ost\":null},"
                + "{\"price\":\"-2\",\"descr\":\"Отказ от заказа\",\"dt_end\":\"" + day(3) + "\",\"ost\":\"2\"}]");
        Driver sergey = driver(c, "+79001110002", "2222", "102", "Сергей Смирнов", "Skoda Octavia, серый, Е102ЕЕ93", 150, "4.5", 45.0450, 39.0300);
        sergey.positionalTariff = true;
        driver(sochi, "+79001110003", "3333", "201", "Олег Орлов", "Lada Vesta, синий, К201КК23", 300, "4.9", 43.5855, 39.7231);

        newOrder(c, "1001", "Центр", "ул. Красная, 120", 45.0400, 38.9770, "ул. Северная, 300", 45.0480, 38.9810, 250, "+79005550011", "Детское кресло")
                .options.put("Детское кресло").put("Багаж");
        newOrder(c, "1002", "Центр", "ул. Ставропольская, 50", 45.0250, 38.9900, "Аэропорт Пашковский", 45.0347, 39.1705, 450, "+79005550012", "")
                .preorder = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L)) + " 09:00:00";
        newOrder(c, "1003", "Юбилейный", "ул. Рождественская наб., 10", 45.0460, 39.0250, "ул. Красная, 120", 45.0400, 38.9770, 300, "+79005550013", "");
        newOrder(c, "1004", "Мост", "Краснодар", 45.0355, 38.9753, "Сочи", 43.5855, 39.7231, 3500, "+79005550014", "Заказ по системе Мост");
        newOrder(sochi, "2001", "Центр", "Курортный пр., 1", 43.5800, 39.7300, "ул. Навагинская, 5", 43.5870, 39.7220, 200, "+79005550021", "");

        c.notes.add(new JSONArray().put(1).put(now()).put("Оператор").put("Добро пожаловать! Прочитайте правила работы в разделе новостей."));
        c.room.add(new JSONArray().put(2).put(now()).put("102").put("Всем привет, на Красной пробка").put("+79001110002").put("Сергей Смирнов").put("f"));
        c.oferta = "Водитель принимает условия работы со службой «Такси Стандарт»: комиссия 10% с заказа, "
                + "минимальный баланс 100 руб., соблюдение правил перевозки пассажиров.";
        c.news = new JSONArray("[[1,\"" + day(-2) + "\",\"Новые тарифы\",\"С понедельника минимальная стоимость поездки 150 руб.\"],"
                + "[2,\"" + day(-10) + "\",\"Правила работы\",\"Отказ от принятого заказа снижает рейтинг на 0,2.\"]]");
        c.templates = new JSONArray("[\"Буду через 5 минут\",\"Клиент не выходит\",\"Стою в пробке\",\"Прошу перезвонить\"]");
        c.commands = new JSONArray("[[\"Перерыв\",\"pereryv\"],[\"На заправку\",\"zapravka\"],[\"Мой рейтинг\",\"get_rating_values\"]]");
        c.carOptions = new JSONArray("[{\"id\":3,\"name\":\"Детское кресло\",\"cost\":\"100 руб.\"},"
                + "{\"id\":8,\"name\":\"Кондиционер\",\"cost\":\"\"},{\"id\":12,\"name\":\"Перевозка животных\",\"cost\":\"50 руб.\"}]");
        c.colors = new JSONArray("[\"Белый\",\"Чёрный\",\"Серый\",\"Серебристый\",\"Синий\",\"Красный\"]");
        c.models = new JSONArray("[\"Hyundai Solaris\",\"Kia Rio\",\"Lada Vesta\",\"Skoda Octavia\",\"Toyota Camry\"]");
        c.photoButtons = new JSONArray("[\"Фото водителя\",\"Водительское удостоверение\",\"СТС\"]");
        c.slugbiAndOptions = new JSONObject("{\"slugbi\":[{\"id\":\"1\",\"name\":\"Эвакуатор\"},{\"id\":\"2\",\"name\":\"Манипулятор\"}],"
                + "\"options\":[{\"id\":\"10\",\"name\":\"Что везём\",\"parent_ids\":\"\",\"for_services\":\"{1,2}\",\"sort\":\"1\"},"
                + "{\"id\":\"11\",\"name\":\"Легковой автомобиль\",\"parent_ids\":\"{10}\",\"for_services\":\"{1}\",\"fix\":\"500\",\"sort\":\"1\"},"
                + "{\"id\":\"12\",\"name\":\"Внедорожник\",\"parent_ids\":\"{10}\",\"for_services\":\"{1}\",\"fix\":\"800\",\"sort\":\"2\"},"
                + "{\"id\":\"13\",\"name\":\"Стройматериалы\",\"parent_ids\":\"{10}\",\"for_services\":\"{2}\",\"proc\":\"10\",\"sort\":\"3\"}],"
                + "\"hint\":\"Выберите службу\"}");
        // A field shown only for some choice sits on a later step than its selector: the app applies the rules when a step is left.
        c.form = new JSONObject("{\"category_list\":[{\"category\":\"Водитель\"},{\"category\":\"Автомобиль\"},{\"category\":\"Документы\"}],\"body\":["
                + field("Водитель", "text", "Фамилия", "surname", true, "") + "," + field("Водитель", "text", "Имя", "name", true, "") + ","
                + field("Водитель", "date", "Дата рождения", "birthday", true, "") + ","
                + field("Водитель", "text", "Второй телефон", "phone2", false, "") + ","
                + field("Автомобиль", "selector", "Тип автомобиля", "car_type", true, "[{\"ru\":\"Легковой\",\"name\":\"car\"},{\"ru\":\"Грузовой\",\"name\":\"truck\"}]") + ","
                + field("Автомобиль", "selector_filter", "Марка и модель", "car_model", true, c.models.toString()) + ","
                + field("Автомобиль", "selector", "Цвет", "car_color", true, c.colors.toString()) + ","
                + field("Автомобиль", "year", "Год выпуска", "car_year", true, "-20") + ","
                + field("Автомобиль", "car_number", "Госномер", "car_number", true, "") + ","
                + field("Документы", "text", "Грузоподъёмность, т", "capacity", true, "", "{\\\"name_key\\\":\\\"car_type\\\",\\\"allowed_values\\\":[\\\"truck\\\"]}") + ","
                + field("Документы", "button", "Водительское удостоверение", "photo_license", true, "") + ","
                + field("Документы", "button", "Фото водителя", "photo_driver", false, "") + "]}");
        c.tariff = new JSONObject("{\"id\":\"1\",\"minimalka\":150,\"rub_km\":20,\"rub_chas\":300,\"rub_min_ogidaniya\":5,\"podacha\":50,"
                + "\"predzakaz\":30,\"skidka\":0,\"taxometr_speed_probka\":10,\"taxometr_time_probka\":60,\"m_minimalka\":2000,"
                + "\"time_minimalka\":600,\"skidka2\":0,\"time_up\":0,\"besplatnoe_ogidanie\":180,\"max_nakrutka_za_probki\":200,"
                + "\"rub_chas_after_limit\":120,\"priceShiftPredz\":0,\"priceNakrutka\":0,\"zaSMS\":0,\"neustoika\":0,\"slugba\":\"Такси Стандарт\","
                + "\"time_minimalka_probka\":0,\"rub_km_mejgorod1\":25,\"granica_tarifa\":10000,\"rub_km_posle_granici\":15,\"probeg_v_probkah\":0,"
                + "\"cena_prostoya\":0,\"fix_price\":0,\"radius_ot_tochki_b\":0,\"poinbx\":0,\"poinby\":0,\"uspel\":\"\",\"fix_price2\":0,"
                + "\"start_skidki\":0,\"razmer_skidki\":0,\"plus\":0,\"option_fix\":0,\"option_proc\":0,\"bespl\":0,\"bonus\":0,"
                + "\"price_for_gibrid\":0,\"round_price_number_tarif\":0,\"routetarif\":false,\"json_km_table\":\"\"}");
        bonus(c, "101", 100, "Приоритет в очереди", 1, "1 день", true, "Заказы в вашем районе предлагаются вам первым");
        bonus(c, "102", 400, "Комиссия 5% на неделю", 7, "7 дней", false, "Комиссия с каждого заказа снижается до 5%");
        bonus(c, "103", 1000, "Значок «Лучший водитель»", 30, "30 дней", true, "Клиенты видят значок в карточке машины");
        c.settings.put("min_balans", "100");
        // The city's border for the taximeter: beyond it the intercity km rate counts.
        c.settings.put("city_border", "(44.95,38.85);(44.95,39.20);(45.15,39.20);(45.15,38.85)");
        for (Company each : companies.values()) {
            if (each != c) {
                each.oferta = c.oferta.replace("Такси Стандарт", each.name);
                each.news = c.news;
                each.templates = c.templates;
                each.commands = c.commands;
                each.carOptions = c.carOptions;
                each.colors = c.colors;
                each.models = c.models;
                each.photoButtons = c.photoButtons;
                each.slugbiAndOptions = c.slugbiAndOptions;
                each.form = c.form;
                each.tariff = new JSONObject(c.tariff.toString()).put("slugba", each.name);
                each.settings.put("min_balans", "100");
            }
        }
        sounds = "alarm2,logon,tutum,gpsconnected,nogps,d15,mario,rubl,rublei,rublya,gryvna,gryvni,gryven,d0,d1,d1a,d2,d3,d4,d5,d6,d7,"
                + "d8,d9,d10,d11,d12,d13,d14,d16,d17,d18,d19,d20,d30,d40,d50,d60,d70,d80,d90,d100,d2e,d200,d300,d400,d500,d600,d700,"
                + "d800,d900,d1000,d1000ch,d1000i,dpoz,noname,bolee3m,menee3m,sms_echo,gromkiy,telsanix,tone1,tone2";
        for (String file : new String[]{"telsanix.driver.apk", "yandexnavi.apk", "net.osmand.apk", "cityguide.probki.net.apk",
                "com.google.android.apps.maps.apk", "com.navitel.apk"}) {
            updates.put(file, ("stand-in update file " + file + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private Company company(String id, String country, String city, String name, String phone, double lat, double lon) {
        Company c = new Company();
        c.id = id;
        c.country = country;
        c.city = city;
        c.slugba = name;
        c.name = name;
        c.phone = phone;
        c.lat = lat;
        c.lon = lon;
        String[] defaults = {"show_square", "1", "calc_dist_for_square", "0", "refresh_order_in_square", "0", "show_chat_tab", "1",
                "show_tab_map_orders", "1", "show_list_orders_instead_squares_new", "1", "hide_square_tab", "0", "show_second_line", "1",
                "show_button_balance", "1", "show_button_go_home", "1", "show_button_black_list", "1", "show_button_move_money", "1",
                "show_button_change_time", "1", "show_button_info_order", "1", "hide_sos", "0", "allow_long_press_sos", "1",
                // the taximeter's: price overlay (off), boarding at once from the menu, time without GPS, downtime, price rounding
                "overlay_enabled", "0", "klient_v_mashine_srazu", "1", "take_time_if_no_gps", "0", "auto_time_required", "0",
                "stop_distance_limit", "50", "free_wait_time", "0", "price_scale", "0",
                "hide_rating_button", "0", "razreshit_ispolzovat_taxometr", "1", "disp_button_mode", "0",
                "srazu_zvonim_klientu_bez_dialoga", "0", "allow_blig", "1", "bort_option1", "Рейтинг", "bort_option2", "false",
                "otkluchit_birgu", "0", "only_self", "false", "ne_predlagat_referalku", "false", "additional_gps_analytics", "0",
                "calc_price_if_not_gps", "1", "prostoi_t_free", "180", "forbidden_package", "", "list_allowed_programs", "",
                "phone_whatsap_support", "", "phone_telegram_support", "", "firm_type", "taxi", "photo_driver", "",
                "server_download_adress", "", "ocenite_clienta", "", "show_summa_otkata", "1", "show_menu_stoimost", "1",
                "hide_podacha_po_pryamoj", "0", "allow_order_error_from_driver", "1", "sprashivat_vtoruyou_tochku", "0",
                "telegram_authorization_bot_base_url", "", "slugba_id", id, "employment_phone", phone, "phone_base", phone,
                "order_cancel_reason", "Клиент не вышел;Долгое ожидание;Передумал", "locale", "ru",
                "show_tap_order", "1", "allow_set_coord_manual", "1"};
        for (int i = 0; i < defaults.length; i += 2) {
            c.settings.put(defaults[i], defaults[i + 1]);
        }
        companies.put(id, c);
        return c;
    }

    private static Square square(Company c, String name, double lat, double lon, double radius, String bg, String fg) throws Exception {
        Square s = new Square();
        s.name = name;
        s.lat = lat;
        s.lon = lon;
        s.radius = radius;
        s.bg = bg;
        s.fg = fg;
        c.squares.put(name, s);
        return s;
    }

    private static void place(Company c, String id, String street, double lat, double lon, String... houses) throws Exception {
        Place p = new Place();
        p.id = id;
        p.name = street;
        p.street = street;
        p.city = c.city;
        p.region = c.city.equals("Краснодар") ? "Краснодарский край" : c.city.equals("Сочи") ? "Краснодарский край" : c.country;
        p.lat = lat;
        p.lon = lon;
        p.houses.addAll(List.of(houses));
        c.places.add(p);
    }

    private static void org(Company c, String id, String name, String object, String street, String dom, double lat, double lon) throws Exception {
        place(c, id, street, lat, lon, dom);
        Place p = c.places.get(c.places.size() - 1);
        p.name = name;
        p.object = object;
        p.dom = dom;
        p.org = true;
    }

    /** A city of the Google stand-in; its place id is "city" and its number. */
    private void city(String name, String country, double lat, double lon) {
        Place p = new Place();
        p.id = "city" + (cities.size() + 1);
        p.name = name;
        p.city = name;
        p.region = country;
        p.lat = lat;
        p.lon = lon;
        cities.add(p);
    }

    /** A new driver of a company, at the company's centre until its first position. */
    public Driver newDriver(Company c, String phone, String passHash, String bort, String name, String car) {
        Driver d = new Driver();
        d.phone = phone;
        d.passHash = passHash;
        d.bort = bort;
        d.name = name;
        d.car = car;
        d.companyId = c.id;
        d.lat = c.lat;
        d.lon = c.lon;
        d.token = md5("token" + phone).substring(0, 16);
        drivers.put(key(phone), d);
        return d;
    }

    private Driver driver(Company c, String phone, String password, String bort, String name, String car, double balance,
                          String rating, double lat, double lon) {
        Driver d = newDriver(c, phone, md5(password), bort, name, car);
        d.balance = balance;
        d.rating = rating;
        d.lat = lat;
        d.lon = lon;
        return d;
    }

    public Order newOrder(Company c, String id, String square, String from, double fromLat, double fromLon, String to,
                        double toLat, double toLon, double price, String client, String comment) {
        Order o = new Order();
        o.id = id;
        o.companyId = c.id;
        o.square = square;
        o.from = from;
        o.fromLat = fromLat;
        o.fromLon = fromLon;
        o.to = to;
        o.toLat = toLat;
        o.toLon = toLon;
        o.price = price;
        o.clientPhone = client;
        o.comment = comment;
        orders.put(id, o);
        return o;
    }

    private static void bonus(Company c, String id, double price, String descr, int days, String dlitelnost, boolean cancellable, String forDriver) throws Exception {
        Bonus b = new Bonus();
        b.id = id;
        b.price = price;
        b.descr = descr;
        b.days = days;
        b.dlitelnost = dlitelnost;
        b.cancellable = cancellable;
        b.descrForDriver = forDriver;
        c.bonuses.add(b);
    }

    private static String field(String category, String type, String name, String key, boolean required, String extData, String... filter) throws Exception {
        return "{\"category\":\"" + category + "\",\"data_type\":\"" + type + "\",\"name\":\"" + name + "\",\"key\":\"" + key
                + "\",\"required\":" + required + ",\"ext_data\":" + (extData.isEmpty() ? "[]" : extData)
                + ",\"visibility_filtr\":\"" + (filter.length > 0 ? filter[0] : "") + "\"}";
    }

    private static String day(int days) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }
}
