/* Stand-in for the driver app's server: login, plans, wallet (OTP link, add money), ride cancel and maps,
   state in memory, for tests and manual runs. Run: java stubs/server/standin/DriverServer.java [port] */
package standin;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.time.temporal.ChronoUnit.DAYS;

public class DriverServer {
  static final String JSON = "application/json; charset=utf-8", PHONE = "9876543210";
  static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
  static final Map<String, Double> KMH = Map.of("car", 40.0, "bike", 30.0, "cycle", 15.0, "walk", 5.0);
  record Place(String id, String name, double lat, double lng) {}
  static final List<Place> PLACES = List.of(new Place("p1", "Connaught Place, New Delhi", 28.6315, 77.2167),
      new Place("p2", "India Gate, New Delhi", 28.6129, 77.2295), new Place("p3", "Airport Terminal 3, New Delhi", 28.5562, 77.0999),
      new Place("p4", "Sector 17 Plaza, Chandigarh", 30.7398, 76.7827), new Place("p5", "Railway Station, Chandigarh", 30.7025, 76.8211));
  record Plan(int id, int days, double amount, Instant start) {}
  record R(int code, String body, String loc) { R at(int c) { return new R(c, body, loc); } }
  record J(String s) { public String toString() { return s; } }

  final HttpServer http;
  final String token = UUID.randomUUID().toString();
  final Random rnd = new java.security.SecureRandom();
  final List<Plan> plans = List.of(new Plan(1, 1, 199, null), new Plan(2, 7, 200, null), new Plan(3, 15, 500, null), new Plan(4, 30, 1000, null));
  final List<Plan> bought = new ArrayList<>(List.of(new Plan(4, 30, 1000, Instant.now().minus(10, DAYS))));
  final Map<String, Double> orders = new HashMap<>();
  final Set<String> paid = new HashSet<>();
  volatile String upi = "driver@upi", otp, lastOrder, lastReq;
  volatile boolean linked, ride = true;
  volatile double balance;
  volatile int cash, longR, seq = 100;

  public DriverServer(int port) {
    try { http = HttpServer.create(new InetSocketAddress(port), 0); } catch (IOException e) { throw new UncheckedIOException(e); }
    http.createContext("/", this::handle);
  }

  public void start() { http.start(); }
  public void stop() { http.stop(0); }
  public int port() { return http.getAddress().getPort(); }
  public String url() { return "http://localhost:" + port(); }
  public String accessToken() { return token; }
  public String lastOtp() { return otp; }
  public String lastOrderId() { return lastOrder; }
  public String lastRequest() { return lastReq; }
  public String driverUpi() { return upi; }
  public boolean walletLinked() { return linked; }
  public double walletBalance() { return balance; }
  public boolean rideAssigned() { return ride; }
  public int cashRides() { return cash; }
  public int longRides() { return longR; }
  public synchronized void linkWallet(double bal) { linked = true; balance = bal; }
  public synchronized void markPaid(String orderId) {
    Double a = orders.get(orderId);
    if (a == null) throw bad("order " + orderId);
    if (paid.add(orderId)) balance += a;
  }

  public static void main(String[] a) {
    DriverServer s = new DriverServer(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
    s.start();
    System.out.println("Stand-in server at " + s.url() + "\naccess token: " + s.token);
  }

  synchronized void handle(HttpExchange x) throws IOException {
    try (x) {
      URI u = x.getRequestURI();
      String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
      lastReq = u + (body.isEmpty() ? "" : " " + body);
      R r;
      try {
        Map<String, String> p = form(u.getRawQuery());
        p.putAll(form(body));
        r = route(u.getPath(), p);
      } catch (SecurityException e) {
        r = ans(4, "Session expired, please log in again");
      } catch (IllegalArgumentException e) {
        r = ans(1, e.getMessage());
      } catch (RuntimeException e) {
        r = ans(1, "Server error: " + e).at(500);
      }
      byte[] b = r.body.getBytes(UTF_8);
      x.getResponseHeaders().set("Content-Type", r.body.startsWith("<") ? "text/html; charset=utf-8" : JSON);
      if (r.loc != null) x.getResponseHeaders().set("Location", r.loc);
      x.sendResponseHeaders(r.code, b.length == 0 ? -1 : b.length);
      x.getResponseBody().write(b);
    }
  }

  void auth(Map<String, String> p) { if (!token.equals(p.get("access_token"))) throw new SecurityException(); }

  R route(String path, Map<String, String> p) {
    switch (path) {
      case "/search": {
        String q = need(p, "query").toLowerCase();
        List<J> l = new ArrayList<>();
        for (Place x : PLACES) if (x.name.toLowerCase().contains(q)) l.add(obj(pk(x)));
        return ans(0, "OK", "results", l);
      }
      case "/geocode": {
        String id = need(p, "place_id");
        for (Place x : PLACES) if (x.id.equals(id)) return ans(0, "OK", pk(x));
        throw bad("place_id " + id);
      }
      case "/search_reverse": {
        double[] o = pt(p, "lat", "lng");
        Place b = Collections.min(PLACES, Comparator.comparingDouble(x -> hav(o, x.lat, x.lng)));
        return ans(0, "OK", pk(b), "distance", Math.round(hav(o, b.lat, b.lng)), "zoom", (int) num(p.getOrDefault("zoom", "18"), "zoom"));
      }
      case "/directions": {
        double[] o = pt(p, "origin_lat", "origin_lng"), t = pt(p, "dest_lat", "dest_lng");
        String m = p.getOrDefault("driving_mode", "car");
        int tr = bit(p.getOrDefault("traffic", "0"), "traffic");
        if (!KMH.containsKey(m)) throw bad("driving_mode " + m);
        double d = hav(o, t[0], t[1]);
        return ans(0, "OK", "distance", Math.round(d), "duration", Math.round(d * 3.6 / KMH.get(m) * (tr == 1 ? 1.5 : 1)),
            "driving_mode", m, "traffic", tr);
      }
      case "/distancematrix": {
        List<double[]> ds = pts(need(p, "destinations"), "destinations");
        List<J> rows = new ArrayList<>();
        for (double[] o : pts(need(p, "origins"), "origins")) {
          List<J> el = new ArrayList<>();
          for (double[] t : ds) el.add(obj("distance", Math.round(hav(o, t[0], t[1]))));
          rows.add(obj("elements", el));
        }
        return ans(0, "OK", "rows", rows);
      }
      case "/paytm/pay": {
        String id = need(p, "order_id");
        if (!orders.containsKey(id)) return ans(1, "Unknown order").at(404);
        // No payment is taken on this page, unlike a real payment gateway, which collects the
        // money before redirecting; it redirects at once with status paid only if markPaid was
        // already called for the order, otherwise unpaid.
        return new R(302, "", url() + "/paytm/result?order_id=" + URLEncoder.encode(id, UTF_8) + "&status=" + (paid.contains(id) ? "paid" : "unpaid"));
      }
      case "/paytm/result":
        return new R(200, "<html><body><h1>Payment "
            + p.getOrDefault("status", "unknown").replaceAll("[^\\w ]", "") + "</h1></body></html>", null);
      case "/login_using_access_token":
        auth(p);
        return ans(0, "Logged in", "user_data", obj("access_token", token, "phone_no", PHONE, "currency", "INR",
            "driver_upi", upi, "only_cash_rides", cash, "only_long_rides", longR), "cancel_options",
            List.of(obj("reason", "Customer not reachable"), obj("reason", "Pickup too far"), obj("reason", "Vehicle issue")),
            "current_ride", ride ? obj("engagement_id", "1001", "user_id", 501, "reference_id", 9001) : null);
      case "/get_subscriptions": {
        auth(p);
        List<J> a = new ArrayList<>(), b = new ArrayList<>();
        for (Plan x : plans) a.add(plan(x, x.id));
        for (int i = 0; i < bought.size(); i++) b.add(plan(bought.get(i), 101 + i));
        return ans(0, "OK", "data", a, "purchased", b);
      }
      case "/purchase_subscription": {
        auth(p);
        String sid = need(p, "subscription_id"), pref = need(p, "payment_preference");
        Plan pl = plans.stream().filter(x -> (x.id + "").equals(sid)).findAny().orElseThrow(() -> bad("subscription_id " + sid));
        // The order made for payment mode 6 is not stored in orders, so it can never be paid.
        // /paytm/pay answers 404 for it, and no plan is ever added to bought, whereas a real UPI
        // or card payment would end in a purchase.
        if (pref.equals("6")) return ans(1, "Payment pending", "payment_data", obj("order_id", "ORD" + ++seq, "amount", pl.amount));
        if (!pref.equals("2")) throw bad("payment_preference " + pref);
        if (!linked) return ans(1, "Wallet not linked");
        if (balance < pl.amount) return ans(1, "Insufficient wallet balance");
        balance -= pl.amount;
        bought.add(new Plan(pl.id, pl.days, pl.amount, Instant.now()));
        return ans(0, "Plan purchased", "data", plan(bought.get(bought.size() - 1), 100 + bought.size()));
      }
      case "/update_driver_property": {
        auth(p);
        String u = p.get("driver_upi"), c = p.get("toggle_cash_rides"), l = p.get("toggle_long_rides");
        if (u == null && c == null && l == null) throw bad("request: nothing to update");
        int ci = c == null ? cash : bit(c, "toggle_cash_rides"), li = l == null ? longR : bit(l, "toggle_long_rides");
        upi = u == null ? upi : u;
        cash = ci; longR = li;
        return ans(0, "Updated", "driver_upi", upi, "only_cash_rides", cash, "only_long_rides", longR);
      }
      case "/fetch_wallet_balance":
        auth(p);
        return ans(0, "OK", "currency_unit", "INR", "payment_mode_config_data", List.of(obj("enabled", 1, "payment_option", 2,
            linked ? new Object[] {"wallet_balance", balance} : new Object[0]), obj("enabled", 1, "payment_option", 6)));
      case "/paytm_request_otp":
        auth(p);
        otp = String.format("%06d", rnd.nextInt(1000000));
        // The OTP is only printed to standard output and kept for lastOtp(), though the answer
        // says it was sent; no message reaches the phone, unlike a real OTP login.
        System.out.println("OTP for " + PHONE + ": " + otp);
        return ans(0, "OTP sent to " + PHONE);
      case "/paytm_login_with_otp":
        auth(p);
        if (otp == null || !otp.equals(p.get("otp"))) return ans(1, "Invalid OTP");
        linkWallet(0);
        return ans(0, "Wallet linked");
      case "/paytm_remove_wallet":
        auth(p);
        linked = false; balance = 0;
        return ans(0, "Wallet removed");
      case "/paytm_add_money": {
        auth(p);
        double a = num(need(p, "amount"), "amount");
        if (a <= 0) throw bad("amount");
        if (!linked) return ans(1, "Wallet not linked");
        // Creating the order does not change the balance. Only a later markPaid call adds the
        // amount, once per order because paid is a set, whereas a real wallet top-up is credited
        // when the payment completes.
        orders.put(lastOrder = "ORD" + ++seq, a);
        return ans(0, "Order created", "order_id", lastOrder, "url", url() + "/paytm/pay?order_id=" + lastOrder);
      }
      case "/driver_cancel_ride":
        auth(p);
        if (!ride || !"1001".equals(p.get("engagement_id")) || !"501".equals(p.get("customer_id"))) return ans(1, "No such ride assigned");
        ride = false;
        return ans(5, "Ride cancelled");
    }
    return ans(1, "Not found: " + path).at(404);
  }

  J plan(Plan x, int id) {
    boolean b = x.start != null;
    Instant s = b ? x.start : Instant.now();
    return obj("id", id, "driver_id", b ? 77 : 0, "payment_mode", b ? 2 : 0, "subscription_id", x.id, "is_active", 1,
        "operator_id", 1, "city_id", 1, "type", 1, "num_of_rides", 0, "num_of_days", x.days, "amount", x.amount,
        "allowed_vehicles", 1, "title", x.days + "-day plan", "start_from", TS.format(s), "end_on", TS.format(s.plus(x.days, DAYS)),
        "terms_n_conditions", "<ul><li>Valid " + x.days + " day(s) from purchase</li><li>No refunds</li></ul>",
        "subtitle", "<ul><li>Unlimited rides</li><li>No commission for " + x.days + " day(s)</li></ul>", "is_select", 0, "renew", b ? 1 : 0);
  }
  static Object[] pk(Place x) { return new Object[] {"place_id", x.id, "name", x.name, "lat", x.lat, "lng", x.lng}; }
  static double hav(double[] o, double a, double n) {
    double r = Math.PI / 180, h = Math.pow(Math.sin((a - o[0]) * r / 2), 2) + Math.cos(o[0] * r) * Math.cos(a * r) * Math.pow(Math.sin((n - o[1]) * r / 2), 2);
    return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
  }
  static IllegalArgumentException bad(String k) { return new IllegalArgumentException("Invalid " + k); }
  static double num(String s, String k) {
    try { if (Double.isFinite(Double.parseDouble(s))) return Double.parseDouble(s); } catch (NumberFormatException e) { }
    throw bad(k);
  }
  static int bit(String s, String k) { if (s.matches("[01]")) return s.charAt(0) - '0'; throw bad(k); }
  static double[] pt(Map<String, String> p, String la, String ln) { return pts(need(p, la) + "," + need(p, ln), la + "/" + ln).get(0); }
  static List<double[]> pts(String s, String k) {
    List<double[]> r = new ArrayList<>();
    for (String x : s.split("\\|")) {
      String[] c = x.split(",", -1);
      double a = c.length == 2 ? num(c[0], k) : 91, o = c.length == 2 ? num(c[1], k) : 0;
      if (Math.abs(a) > 90 || Math.abs(o) > 180) throw bad(k);
      r.add(new double[] {a, o});
    }
    return r;
  }
  static String need(Map<String, String> p, String k) {
    if (p.getOrDefault(k, "").isBlank()) throw new IllegalArgumentException("Missing " + k);
    return p.get(k);
  }
  static Map<String, String> form(String s) {
    Map<String, String> m = new HashMap<>();
    if (s != null) for (String kv : s.split("&")) {
      String[] a = kv.split("=", 2);
      if (!kv.isEmpty()) m.put(URLDecoder.decode(a[0], UTF_8), a.length < 2 ? "" : URLDecoder.decode(a[1], UTF_8));
    }
    return m;
  }
  static R ans(int flag, String msg, Object... more) { return new R(200, obj("flag", flag, "message", msg, more).s, null); }
  static void flat(List<Object> f, Object[] a) { for (Object o : a) if (o instanceof Object[] b) flat(f, b); else f.add(o); }
  static J obj(Object... kv) {
    List<Object> f = new ArrayList<>();
    flat(f, kv);
    StringJoiner j = new StringJoiner(",", "{", "}");
    for (int i = 0; i < f.size(); i += 2) j.add(q((String) f.get(i)) + ":" + v(f.get(i + 1)));
    return new J(j.toString());
  }
  static String v(Object o) {
    if (o == null || o instanceof J || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
    if (!(o instanceof Collection<?> c)) return q(o.toString());
    StringJoiner j = new StringJoiner(",", "[", "]");
    for (Object x : c) j.add(v(x));
    return j.toString();
  }
  static String q(String s) {
    StringBuilder b = new StringBuilder("\"");
    for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c + "");
    return b.append('"').toString();
  }
}
