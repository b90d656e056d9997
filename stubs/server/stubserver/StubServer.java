package stubserver;

import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.*;

/**
 * A stand-in for the app's web backend, which can't be had here. It answers every URL the app calls, in the
 * shape each caller parses, and keeps all its data in memory (accounts, SMS and picture codes, sessions,
 * sales, registrations and orders, balances and ledger, withdrawals, messages, reminder subscriptions).
 * Nothing is written to disk except the TLS key; every start (and reset()) begins from the same small seed.
 *
 * Listeners: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (JDK com.sun.net.httpserver; the system property
 * stubserver.addr moves both to another loopback address, with a hosts file to match, so that two runs can share a machine). The HTTPS key is self-signed, made once by keytool into
 * java.io.tmpdir/stubserver-key.p12 and reused. stubs/hosts maps every host name the app uses to 127.0.0.1
 * (-Djdk.net.hosts.file); routing is by path only, compared without case, so all hosts share the same data.
 * Any path ending .jpg/.png/.gif, and any path on an img.* host, answers a small generated PNG.
 *
 * Rules:
 * - Transport: calls that carry a session, a password, a code or personal data (paths under /Customer and
 *   /CustomerApi but the about page, /api/my*, getSignUpInfo, saveSubscribe) answer only on HTTPS; on HTTP, 403.
 * - Session: login/check, reg, getpwd, a guest hot-sale registration and the picture captcha set the cookie
 *   "SessionId=<random>; Path=/". Calls that belong to an account read it from the request's cookie header;
 *   a session ends after 20 minutes without use (the app's MyCookie.COOKIE_LIFETIME). No session: msg "请先登录".
 * - SMS code (getcode, getcode1): a random 6-digit code per phone, valid 10 minutes, the latest one only;
 *   a test reads it with lastCode(tel). Picture rule: a code request for a phone that already got a code less
 *   than 10 minutes ago needs a picture code: without param "code" the answer is msg "need"; with it, it must
 *   equal the captcha that GET /Customer/login/captcha drew for the session in the request's cookie (one use).
 *   getcode1 sends the unbinding code (no picture rule), the only kind modifyInfo check and save (Code1) take.
 * - Money: no account starts with money; amounts are yuan with two decimals. Balance pay takes the deposit from
 *   CurrentBalance (refused when too little). The online and bank pay pages are billing: they never pay.
 * - A refund application sets AuditSts "W"; staff approveRefund pays back (to the balance when asked) and marks
 *   the order refunded ("B"); refuseRefund sets AuditSts "D". A withdrawal lowers the balance at once and stays
 *   in the ledger with Sts "W". Cancelling an unpaid order (setorder without BackType) sets OrderSts "C".
 * - A sale is online (Online=1) while now is inside its sign-up period, Online=0 while current but outside it,
 *   and joins the review (history) once its activity time is over. A sign-up end in year 3000 means no end.
 *   Area "0" or "" means all areas; a sale with no areas runs in all areas.
 * - Car tree: level 1 brand, 2 maker, 3 series, 4 model. carget: ids given: those nodes; else pid given: its
 *   children; else every node of level depth; child=true adds each node's children.
 *
 * Staff calls (tests and the start command): lastCode, captchaFor, credit, balance, postMessage, approveRefund,
 * refuseRefund, endSale, setLatestVersion, failNext, reset.
 * Run alone: javac -d /tmp/stubout $(find stubs/server -name '*.java') && java -cp /tmp/stubout stubserver.StubServer
 */
public final class StubServer {
	// ---- listeners
	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService pool;

	/** Starts both listeners in this process on daemon threads; does nothing when already running. */
	public static synchronized void start() {
		if (http != null) return;
		if (sales.isEmpty()) reset();
		try {
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			});
			HttpServer h = HttpServer.create(new InetSocketAddress(System.getProperty("stubserver.addr", "127.0.0.1"), 80), 50);
			HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("stubserver.addr", "127.0.0.1"), 443), 50);
			s.setHttpsConfigurator(new HttpsConfigurator(tls()));
			for (HttpServer srv : new HttpServer[] {h, s}) {
				srv.createContext("/", StubServer::serve);
				srv.setExecutor(pool);
			}
			// The dispatcher threads inherit the daemon flag of the thread that starts them.
			Thread t = new Thread(() -> {
				h.start();
				s.start();
			});
			t.setDaemon(true);
			t.start();
			t.join();
			http = h;
			https = s;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server could not start (port in use?)", e);
		}
	}

	public static synchronized void stop() {
		if (http == null) return;
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
		http = null;
		https = null;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in backend on " + http.getAddress() + " (http) and " + https.getAddress() + " (https)");
		Thread.currentThread().join();
	}

	private static SSLContext tls() throws Exception {
		char[] pw = "changeit".toCharArray();
		File key = new File(System.getProperty("java.io.tmpdir"), "stubserver-key.p12");
		if (!key.exists()) {
			File tmp = File.createTempFile("stubserver-key", ".p12");
			tmp.delete();
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "3650", "-dname", "CN=stand-in.example", "-storetype", "PKCS12", "-keystore", tmp.getPath(),
					"-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			if (p.waitFor() != 0) throw new IOException("keytool failed");
			Files.move(tmp.toPath(), key.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(key)) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	// ---- data
	static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR, CODE_LIFE = 10 * MIN, SESSION_LIFE = 20 * MIN;
	static final long NO_END = new GregorianCalendar(3000, 0, 1).getTimeInMillis(), BARGAIN_DEPOSIT = 9900;
	static final String COOKIE = "SessionId";
	static final SecureRandom RND = new SecureRandom();

	static final class Area { String id, name, site, hot, jc; double lat, lng; }
	static final class Car { String id, name, letter, pid, group = "", price = ""; int dep, joined; }
	static final class Sale {
		String id, guid, title, tag, type = "1", brand, hotCars, pressing;
		List<String> areas; long price, signStart, signOver, actStart, actOver, reg; int number, count, sold, period, hits;
	}
	static final class Account { String id, tel, name, pwd; long balance, reg; }
	static final class Order {
		String id, voucher, sale, car, member, name, tel, intention, loan = "", backReason = "";
		String pay = "N", state = "N", audit = "N", use = "N", offer = "N";
		boolean bargain, backToBalance; long reg, price;
	}
	static final class Message { String id, member, title, remark, sts = "N"; long reg; }
	static final class Entry { String id, member, account, title, sts, remark; long amount, after, reg; }
	static final class PayAccount { String id, member, type, no, name, bank; long reg; }
	static final class Sub { List<String> areas, cars; String sts = "Y"; }
	static final class PrivateSign { String tel, series; }
	static final class Session { String id, member, captcha; long seen; }
	static final class Code { String code; long at; boolean unbind; }

	static final List<Area> areas = new ArrayList<>();
	static final Map<String, Car> cars = new LinkedHashMap<>();
	static final List<Sale> sales = new ArrayList<>();
	static final Map<String, Account> accounts = new LinkedHashMap<>();
	static final List<Order> orders = new ArrayList<>();
	static final List<Message> messages = new ArrayList<>();
	static final List<Entry> ledger = new ArrayList<>();
	static final List<PayAccount> payAccounts = new ArrayList<>();
	static final Map<String, Sub> subs = new LinkedHashMap<>();
	static final List<PrivateSign> privates = new ArrayList<>();
	static final Map<String, Session> sessions = new HashMap<>();
	static final Map<String, Code> codes = new HashMap<>();
	static final Set<String> failures = new LinkedHashSet<>();
	static final Map<String, byte[]> pictures = new HashMap<>();
	static String verCode, verName;
	static int seq;

	/** Drops every change and loads the seed again (sales are placed around the current time). */
	public static synchronized void reset() {
		long now = System.currentTimeMillis();
		List.of(areas, sales, orders, messages, ledger, payAccounts, privates, failures).forEach(Collection::clear);
		List.of(cars, accounts, subs, sessions, codes).forEach(Map::clear);
		verCode = "1";
		verName = "1.0";
		seq = 50000;
		// AreaID, name, served, hot, jc, lat, lng; ordered by jc, as the app's letter groups need.
		for (String s : new String[] {"1,北京,Y,Y,BJ,39.90,116.40", "2,福州,Y,Y,FZ,26.08,119.30", "3,广州,Y,N,GZ,23.13,113.26",
				"4,杭州,Y,N,HZ,30.27,120.15", "5,龙岩,N,N,LY,25.08,117.02", "6,宁德,N,N,ND,26.66,119.55",
				"7,南京,Y,N,NJ,32.06,118.80", "8,莆田,N,N,PT,25.45,119.01", "9,泉州,Y,Y,QZ,24.87,118.68",
				"10,上海,Y,Y,SH,31.23,121.47", "11,厦门,Y,Y,XM,24.48,118.09", "12,漳州,N,N,ZZ,24.51,117.65"}) {
			String[] f = s.split(",");
			Area a = new Area();
			a.id = f[0]; a.name = f[1]; a.site = f[2]; a.hot = f[3]; a.jc = f[4];
			a.lat = Double.parseDouble(f[5]); a.lng = Double.parseDouble(f[6]);
			areas.add(a);
		}
		for (String s : new String[] {"1,北峦,0,B", "2,澜舟,0,L", "3,启岳,0,Q", "4,星槎,0,X", "5,云骋,0,Y", "11,北峦汽车,1", "21,澜舟新能源,2",
				"31,启岳汽车,3", "32,启岳进口,3", "41,星槎汽车,4", "51,云骋汽车,5"}) {
			String[] f = s.split(",");
			car(f[0], f[1], f[2].equals("0") ? f[3] : cars.get(f[2]).letter, f[2], f[2].equals("0") ? 1 : 2);
		}
		// series id, name, maker, bargain group, bargain sign-ups so far, lowest model price (10k yuan)
		for (String s : new String[] {"111,翔云,11,轿车,23,9.98", "112,远山,11,SUV,15,13.58", "211,E5,21,新能源,31,15.98",
				"212,E7,21,新能源,12,22.80", "311,松风,31,轿车,8,11.29", "312,峰行,31,SUV,19,16.99", "321,越岭,32,SUV,4,35.60",
				"411,海阔,41,MPV,6,18.88", "511,驰野,51,SUV,10,12.49", "512,青禾,51,轿车,14,7.69"}) {
			String[] f = s.split(",");
			Car maker = cars.get(f[2]);
			Car c = car(f[0], cars.get(maker.pid).name + " " + f[1], maker.letter, f[2], 3);
			c.group = f[3];
			c.joined = Integer.parseInt(f[4]);
			c.price = f[5];
			// A model's price is in yuan, as the app's model picker reads it.
			car(f[0] + "1", "2024款 1.5L 自动舒适型", c.letter, c.id, 4).price = new BigDecimal(f[5]).movePointRight(4).toPlainString();
			car(f[0] + "2", "2024款 1.5T 自动豪华型", c.letter, c.id, 4).price = new BigDecimal(f[5]).add(new BigDecimal("2.30")).movePointRight(4).toPlainString();
		}
		// Current sales (open; open without end; upcoming; sign-up closed; open), then past ones for the review.
		sale("1001", 21, "启岳 松风/峰行 福州厦门团购会", "限时直降", "3", "3:1", "2,11", 9900, 60, 18, now - 2 * DAY, now + 5 * DAY, now + 6 * DAY);
		sale("1002", 22, "澜舟 E5/E7 新能源全国特卖", "新能源", "2", "21:2", "", 19900, 0, 40, now - 10 * DAY, NO_END, now + 20 * DAY);
		sale("1003", 23, "北峦 远山 北京上海品鉴团购", "新车上市", "1", "1:1", "1,10", 9900, 30, 0, now + 2 * DAY, now + 9 * DAY, now + 10 * DAY);
		sale("1004", 20, "云骋 驰野 试驾团购", "到店有礼", "5", "5:1", "2,11", 9900, 40, 27, now - 8 * DAY, now - DAY, now + DAY).type = "2";
		sale("1005", 24, "星槎 海阔 广州杭州团购", "", "4", "4:1", "3,4", 19900, 20, 5, now - DAY, now + 6 * DAY, now + 7 * DAY);
		sale("0901", 15, "启岳 松风 福州团购会", "", "3", "3:1", "2", 9900, 50, 44, now - 54 * DAY, now - 41 * DAY, now - 40 * DAY);
		sale("0902", 16, "北峦 翔云 京沪团购", "", "1", "1:1", "1,10", 9900, 80, 65, now - 84 * DAY, now - 71 * DAY, now - 70 * DAY);
		sale("0903", 17, "澜舟 E5 全国特卖", "新能源", "2", "21:2", "", 19900, 0, 120, now - 114 * DAY, now - 101 * DAY, now - 100 * DAY);
		sale("0904", 18, "云骋 青禾 泉州厦门团购", "", "5", "5:1", "9,11", 9900, 40, 33, now - 26 * DAY, now - 13 * DAY, now - 12 * DAY);
		sale("0905", 19, "星槎 海阔 广州品鉴会", "", "4", "4:1", "3", 9900, 30, 21, now - 144 * DAY, now - 131 * DAY, now - 130 * DAY);
		// Reminder subscriptions of other people (by phone, without accounts).
		for (String[] s : new String[][] {{"13900000001", "2", "3"}, {"13900000002", "2,11", "1,5"}, {"13900000003", "1", ""}}) {
			Sub x = new Sub();
			x.areas = list(s[1]);
			x.cars = list(s[2]);
			subs.put(s[0], x);
		}
	}

	static Car car(String id, String name, String letter, String pid, int dep) {
		Car c = new Car();
		c.id = id; c.name = name; c.letter = letter; c.pid = pid; c.dep = dep;
		cars.put(id, c);
		return c;
	}

	static Sale sale(String id, int period, String title, String tag, String brand, String hotCars, String areaIds,
			long price, int number, int count, long signStart, long signOver, long actStart) {
		Sale s = new Sale();
		s.id = id; s.period = period; s.title = title; s.tag = tag; s.brand = brand; s.hotCars = hotCars;
		s.areas = list(areaIds); s.price = price; s.number = number; s.count = count; s.sold = count * 2 / 3;
		s.signStart = signStart; s.signOver = signOver; s.actStart = actStart; s.actOver = actStart + 8 * HOUR;
		s.reg = signStart - 3 * DAY; s.hits = count * 7 + 12;
		s.guid = UUID.nameUUIDFromBytes(("sale" + id).getBytes(StandardCharsets.UTF_8)).toString();
		s.pressing = number > 0 ? "仅限" + number + "个名额，先到先得" : "名额不限";
		sales.add(s);
		return s;
	}

	// ---- staff calls
	/** The latest SMS code issued for this phone, or null. */
	public static synchronized String lastCode(String tel) {
		Code c = codes.get(tel);
		return c == null ? null : c.code;
	}

	/** The picture code last drawn for the session in this cookie header ("SessionId=..; ..."), or null. */
	public static synchronized String captchaFor(String cookieHeader) {
		Session s = sessions.get(cookieValue(cookieHeader));
		return s == null ? null : s.captcha;
	}

	/** Adds money (yuan) to the account of this phone, with a ledger entry; false when there is no such account. */
	public static synchronized boolean credit(String tel, double yuan) {
		Account a = byTel(tel);
		if (a == null) return false;
		long cents = Math.round(yuan * 100);
		a.balance += cents;
		entry(a, "", "账户充值", cents, "Y", "客服充值");
		return true;
	}

	/** The CurrentBalance of the account of this phone ("12.50"), or null. */
	public static synchronized String balance(String tel) {
		Account a = byTel(tel);
		return a == null ? null : yuan(a.balance);
	}

	/** Puts an unread message into the account of this phone; false when there is no such account. */
	public static synchronized boolean postMessage(String tel, String title, String remark) {
		Account a = byTel(tel);
		if (a != null) message(a, title, remark);
		return a != null;
	}

	/** Approves a pending refund (SignUpID, PrivateSignUpID or orderid): pays back and marks it refunded. */
	public static synchronized boolean approveRefund(String id) {
		Order o = orderByKey(id, null);
		if (o == null || !o.audit.equals("W")) return false;
		Account a = accounts.get(o.member);
		o.audit = "Y";
		o.pay = "B";
		if (!o.bargain) o.state = "B";
		if (o.backToBalance) {
			a.balance += o.price;
			entry(a, "", "退款", o.price, "Y", "订单" + o.id + "退款");
		}
		message(a, "退款已通过", "订单" + o.id + "的退款申请已通过，" + yuan(o.price) + "元" + (o.backToBalance ? "已退回账户余额。" : "将退回原支付账户。"));
		return true;
	}

	/** Refuses a pending refund (AuditSts "D"). */
	public static synchronized boolean refuseRefund(String id) {
		Order o = orderByKey(id, null);
		if (o == null || !o.audit.equals("W")) return false;
		o.audit = "D";
		message(accounts.get(o.member), "退款未通过", "订单" + o.id + "的退款申请未通过审核。");
		return true;
	}

	/** Moves a sale (ActivityID or Guid) so that its activity ended daysAgo days ago: it joins the review. */
	public static synchronized boolean endSale(String idOrGuid, int daysAgo) {
		Sale s = sale(idOrGuid);
		if (s == null) return false;
		s.actOver = System.currentTimeMillis() - daysAgo * DAY;
		s.actStart = s.actOver - 8 * HOUR;
		s.signOver = s.actStart - DAY;
		s.signStart = Math.min(s.signStart, s.signOver - 7 * DAY);
		return true;
	}

	/** What /api/getVersion answers from now on. */
	public static synchronized void setLatestVersion(int code, String name) {
		verCode = String.valueOf(code);
		verName = name;
	}

	/** The next request whose path ends with this suffix (compared without case) answers HTTP 500. */
	public static synchronized void failNext(String pathSuffix) {
		failures.add(pathSuffix.toLowerCase(Locale.ROOT));
	}

	// ---- HTTP plumbing
	interface Handler { Object on(Req r) throws Exception; }
	interface MemberHandler { Object on(Req r, Account a) throws Exception; }

	static final class Req {
		String host = "", path = "", lp = "", cookie, scheme = "http";
		final Map<String, String> p = new HashMap<>();
		final List<String> setCookies = new ArrayList<>();

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int i(String k, int d) {
			return p(k).matches("\\d{1,9}") ? Integer.parseInt(p(k)) : d;
		}
	}

	record Resp(int code, String type, byte[] body) {
		static Resp text(int code, String type, String s) {
			return new Resp(code, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}
	}

	static final Map<String, Handler> ROUTES = new HashMap<>();

	static void route(Handler h, String... paths) {
		for (String p : paths) ROUTES.put(p.toLowerCase(Locale.ROOT), h);
	}

	/** A call that belongs to the session's account. */
	static Handler member(MemberHandler h) {
		return r -> {
			Account a = me(r);
			return a == null ? fail("请先登录") : h.on(r, a);
		};
	}

	static {
		route(StubServer::getArea, "/api/getarea");
		route(StubServer::geocoder, "/api/geocoder");
		route(StubServer::login, "/customer/login/check");
		route(StubServer::register, "/Customer/login/reg");
		route(StubServer::getCode, "/Customer/login/getcode", "/Customer/login/getcode1");
		route(StubServer::captcha, "/Customer/login/captcha");
		route(StubServer::resetPassword, "/Customer/login/getpwd");
		route(member(StubServer::savePassword), "/customer/main/savepwd");
		route(r -> o("success", "true", "data", sales.stream().mapToInt(s -> s.count).sum()), "/api/getSignUpNum");
		route(member((r, a) -> badCode1(a.tel, r.p("code1")) == null ? ok("验证成功") : fail(badCode1(a.tel, r.p("code1")))),
				"/Customer/modifyInfo/check");
		route(member(StubServer::changeBind), "/Customer/modifyInfo/save");
		route(member(StubServer::myInfo), "/api/myInfo");
		route(member(StubServer::myMessages), "/api/myMessageList");
		route(StubServer::activityList, "/api/getActivityList");
		route(StubServer::privateList, "/api/getPrivateList");
		route(member(StubServer::myPrivate), "/api/myPrivateSignUp");
		route(StubServer::bargainGroups, "/api/Bargain");
		route(r -> where(cars.values(), c -> c.dep == 3 && c.id.equals(r.p("SeriesID"))).stream().map(StubServer::seriesRow)
				.toList(), "/api/BargainSeriesData");
		route(StubServer::historyList, "/api/getHistoryActivityList");
		route(StubServer::advancedSearch, "/api/AdvancedSearch");
		route(StubServer::saleDetail, "/api/getActivityDetail");
		route(StubServer::historyDetail, "/api/getHistoryActivityDetail");
		route(StubServer::carGet, "/api/carget");
		route(StubServer::hotSaleReg, "/CustomerApi/reg");
		route(StubServer::privateReg, "/CustomerApi/PrivateReg");
		route(r -> o("success", "true", "msg", "", "Num", where(subs.values(), s -> s.sts.equals("Y")).size()),
				"/api/subscribePerson");
		route(r -> o("success", "true", "msg", "", "data", List.of("1", "3", "5").stream()
				.map(id -> o("CarBrandID", id, "BrandName", cars.get(id).name)).toList()), "/api/subscribeHotCar");
		route(StubServer::saveSubscribe, "/api/saveSubscribe");
		route(member(StubServer::subscribeList), "/Customer/Subscribe/ajaxGetList");
		route(member(StubServer::setSubscribeSts), "/Customer/Subscribe/setSts");
		route(member(StubServer::myOrders), "/api/myOrder");
		route(member(StubServer::setOrder), "/Customer/order/setorder");
		route(member(StubServer::bargainRefund), "/Customer/Bargain/ApplyBack");
		route(member(StubServer::myBargains), "/api/myBargain");
		route(member(StubServer::signUpInfo), "/api/getSignUpInfo");
		route(member(StubServer::moneyList), "/api/myMoneyList");
		route(member(StubServer::payAccountList), "/api/myAccountHistory");
		route(member((r, a) -> withdraw(r, a, r.p("Price"), null)), "/Customer/order/TakeMoneySave");
		route(member((r, a) -> withdraw(r, a, r.p("money"), "0")), "/customer/order/PayBankMoney");
		route(member((r, a) -> withdraw(r, a, r.p("money"), "1")), "/customer/order/PayAliMoney");
		route(r -> o("success", "true", "VersionCode", verCode, "VersionName", verName,
				"Url", "http://m.carsite.example/download/haoche.apk"), "/api/getVersion");
		route(StubServer::about, "/Customer/main/about");
	}

	static void serve(HttpExchange ex) {
		try (ex) {
			Req r = new Req();
			r.path = ex.getRequestURI().getPath();
			r.lp = r.path.toLowerCase(Locale.ROOT);
			String host = ex.getRequestHeaders().getFirst("Host");
			r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
			r.cookie = ex.getRequestHeaders().getFirst("Cookie");
			r.scheme = ex instanceof HttpsExchange ? "https" : "http";
			form(r.p, ex.getRequestURI().getRawQuery());
			form(r.p, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Resp out;
			synchronized (StubServer.class) {
				try {
					out = answer(r);
				} catch (Exception e) {
					out = Resp.text(500, "text/plain", "internal error: " + e);
				}
			}
			for (String c : r.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
			ex.getResponseHeaders().set("Content-Type", out.type());
			ex.sendResponseHeaders(out.code(), out.body().length == 0 ? -1 : out.body().length);
			ex.getResponseBody().write(out.body());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void form(Map<String, String> into, String s) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			if (!k.isEmpty()) into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static Resp answer(Req r) throws Exception {
		for (Iterator<String> it = failures.iterator(); it.hasNext();) {
			if (r.lp.endsWith(it.next())) {
				it.remove();
				return Resp.text(500, "text/plain", "internal error (requested by failNext)");
			}
		}
		if (r.scheme.equals("http") && (r.lp.startsWith("/customer") && !r.lp.equals("/customer/main/about")
				|| r.lp.startsWith("/api/my") || r.lp.equals("/api/getsignupinfo") || r.lp.equals("/api/savesubscribe"))) {
			return Resp.text(403, "text/plain", "HTTPS required");
		}
		if (r.host.startsWith("img.") || r.lp.matches(".*\\.(jpg|jpeg|png|gif)$")) {
			return new Resp(200, "image/png", pictures.computeIfAbsent(r.lp, StubServer::picture));
		}
		Handler h = ROUTES.get(r.lp);
		if (h == null && (r.lp.startsWith("/customer/pay/balancepay/") || r.lp.startsWith("/customer/pay/balancepay1/"))) {
			h = member(StubServer::balancePay);
		} else if (h == null && r.lp.startsWith("/customer/pay/")) {
			h = StubServer::payPage;
		} else if (h == null && r.lp.startsWith("/download/")) {
			// An empty zip: the stand-in has no package to hand out.
			return new Resp(200, "application/octet-stream", Arrays.copyOf(new byte[] {'P', 'K', 5, 6}, 22));
		} else if (h == null) {
			return Resp.text(404, "text/plain", "not found");
		}
		Object res = h.on(r);
		if (res instanceof Resp x) return x;
		return res instanceof String s ? Resp.text(200, "text/html", s) : Resp.text(200, "application/json", js(res));
	}

	// ---- JSON and small helpers
	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(String msg) {
		return o("success", "true", "msg", msg);
	}

	static Map<String, Object> fail(String msg) {
		return o("success", "false", "msg", msg);
	}

	/** Every scalar is written as a JSON string: the app reads all values with getString. */
	static String js(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	static void write(StringBuilder b, Object v) {
		String sep = "";
		if (v instanceof Map<?, ?> m) {
			b.append('{');
			for (Map.Entry<?, ?> e : m.entrySet()) {
				quote(b.append(sep), e.getKey().toString());
				write(b.append(':'), e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (v instanceof Collection<?> c) {
			b.append('[');
			for (Object x : c) {
				write(b.append(sep), x);
				sep = ",";
			}
			b.append(']');
		} else {
			quote(b, v == null ? "" : v.toString());
		}
	}

	static void quote(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}

	static List<String> list(String csv) {
		return Arrays.stream(csv.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
	}

	static <T> List<T> page(List<T> all, Req r) {
		int index = Math.max(1, r.i("pageIndex", 1)), size = r.i("PageSize", 20);
		size = size <= 0 ? 20 : size;
		int from = Math.min(all.size(), (index - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	/** {recordCount, data} for one page of all, each row made by row. */
	static <T> Map<String, Object> paged(List<T> all, Req r, Function<T, Object> row) {
		return o("recordCount", all.size(), "data", page(all, r).stream().map(row).toList());
	}

	static <T> List<T> where(Collection<T> c, Predicate<T> p) {
		return c.stream().filter(p).collect(Collectors.toList());
	}

	static String date(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	static String dateMs(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(t));
	}

	/** Ticks (100 ns steps since 0001-01-01) of a local time, as the app's datetime.GetTicks makes them for an order key. */
	static long ticks(long t) {
		return (t + TimeZone.getDefault().getOffset(t)) * 10000 + 621355968000000000L;
	}

	static String yuan(long cents) {
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	static long cents(String yuan) {
		try {
			return new BigDecimal(yuan).setScale(2, RoundingMode.DOWN).movePointRight(2).longValueExact();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static boolean isTel(String t) {
		return t.matches("1\\d{10}");
	}

	static String nextId() {
		return String.valueOf(++seq);
	}

	static String random(int digits) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < digits; i++) b.append(RND.nextInt(10));
		return b.toString();
	}

	static Account byTel(String tel) {
		return accounts.values().stream().filter(a -> a.tel.equals(tel)).findFirst().orElse(null);
	}

	static Area area(String id) {
		return areas.stream().filter(a -> a.id.equals(id)).findFirst().orElse(null);
	}

	static Sale sale(String idOrGuid) {
		return sales.stream().filter(s -> s.id.equals(idOrGuid) || s.guid.equalsIgnoreCase(idOrGuid)).findFirst().orElse(null);
	}

	static void message(Account a, String title, String remark) {
		Message m = new Message();
		m.id = nextId(); m.member = a.id; m.title = title; m.remark = remark; m.reg = System.currentTimeMillis();
		messages.add(0, m);
	}

	static void entry(Account a, String payAccount, String title, long amount, String sts, String remark) {
		Entry e = new Entry();
		e.id = nextId(); e.member = a.id; e.account = payAccount; e.title = title; e.amount = amount; e.after = a.balance;
		e.sts = sts; e.remark = remark; e.reg = System.currentTimeMillis();
		ledger.add(0, e);
	}

	// ---- sessions and codes
	static String cookieValue(String header) {
		for (String part : header == null ? new String[0] : header.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].trim().equals(COOKIE)) return kv[1].trim();
		}
		return "";
	}

	static Session session(Req r) {
		Session s = sessions.get(cookieValue(r.cookie));
		long now = System.currentTimeMillis();
		if (s == null || now - s.seen > SESSION_LIFE) return null;
		s.seen = now;
		return s;
	}

	static Account me(Req r) {
		Session s = session(r);
		return s == null || s.member == null ? null : accounts.get(s.member);
	}

	static Session newSession(Req r, Account a) {
		Session s = new Session();
		s.id = UUID.randomUUID().toString().replace("-", "");
		s.member = a == null ? null : a.id;
		s.seen = System.currentTimeMillis();
		sessions.put(s.id, s);
		r.setCookies.add(COOKIE + "=" + s.id + "; Path=/");
		return s;
	}

	/** null when the code is the phone's latest SMS code and still valid, else the message to answer. */
	static String badCode(String tel, String code) {
		Code c = codes.get(tel);
		if (c == null || code.isEmpty() || !c.code.equals(code)) return "验证码错误";
		return System.currentTimeMillis() - c.at > CODE_LIFE ? "验证码已过期，请重新获取" : null;
	}

	/** As badCode, for the unbinding code of getcode1. */
	static String badCode1(String tel, String code) {
		Code c = codes.get(tel);
		return c != null && !c.unbind ? "验证码错误" : badCode(tel, code);
	}

	static Object getCode(Req r) {
		String tel = r.p("Tel");
		if (!isTel(tel)) return fail("请输入正确的手机号码");
		Code prev = codes.get(tel);
		boolean unbind = r.lp.endsWith("getcode1");
		if (!unbind && prev != null && System.currentTimeMillis() - prev.at < CODE_LIFE) {
			if (!r.p.containsKey("code")) return fail("need");
			Session s = session(r);
			String drawn = s == null ? null : s.captcha;
			if (s != null) s.captcha = null;
			if (drawn == null || !drawn.equalsIgnoreCase(r.p("code"))) return fail("图片验证码错误");
		}
		Code c = new Code();
		c.code = random(6);
		c.at = System.currentTimeMillis();
		c.unbind = unbind;
		codes.put(tel, c);
		return ok("验证码已发送");
	}

	static Object captcha(Req r) throws IOException {
		Session s = session(r);
		if (s == null) s = newSession(r, null);
		s.captcha = random(4);
		return new Resp(200, "image/png", png(captchaImage(s.captcha)));
	}

	// ---- account
	static Object login(Req r) {
		Account a = byTel(r.p("id"));
		if (a == null || !a.pwd.equals(r.p("pwd"))) return fail("错误的用户名或密码");
		newSession(r, a);
		return ok("登录成功");
	}

	static String badPassword(String p1, String p2) {
		if (p1.length() < 6 || p1.length() > 20) return "密码长度应为6-20位";
		return p1.equals(p2) ? null : "两次输入的密码不一致";
	}

	static Account newAccount(String tel, String name, String pwd) {
		Account a = new Account();
		a.id = nextId(); a.tel = tel; a.name = name; a.pwd = pwd; a.reg = System.currentTimeMillis();
		accounts.put(a.id, a);
		return a;
	}

	static Object register(Req r) {
		String name = r.p("TrueName"), tel = r.p("Tel"), err;
		if (name.isEmpty()) return fail("请填写姓名");
		if (!isTel(tel)) return fail("请输入正确的手机号码");
		if ((err = badPassword(r.p("Passwd"), r.p("Passwd1"))) != null || (err = badCode(tel, r.p("Code"))) != null) return fail(err);
		if (byTel(tel) != null) return fail("该手机号已注册");
		newSession(r, newAccount(tel, name, r.p("Passwd")));
		return ok("注册成功");
	}

	static Object resetPassword(Req r) {
		Account a = byTel(r.p("Tel"));
		String err;
		if (a == null) return fail("该手机号尚未注册");
		if ((err = badCode(a.tel, r.p("Code"))) != null || (err = badPassword(r.p("passwd"), r.p("passwd1"))) != null) return fail(err);
		a.pwd = r.p("passwd");
		newSession(r, a);
		return ok("密码已重置");
	}

	static Object savePassword(Req r, Account a) {
		String err = badPassword(r.p("pwd"), r.p("pwd1"));
		if (!a.pwd.equals(r.p("oldpwd"))) return fail("原密码错误");
		if (err != null) return fail(err);
		a.pwd = r.p("pwd");
		return ok("修改成功");
	}

	static Object changeBind(Req r, Account a) {
		String tel2 = r.p("Tel2"), err;
		if (!a.tel.equals(r.p("Tel1"))) return fail("原手机号与账号不符");
		if ((err = badCode1(a.tel, r.p("Code1"))) != null) return fail("原手机号" + err);
		if (!isTel(tel2) || tel2.equals(a.tel)) return fail("请输入正确的新手机号码");
		if (byTel(tel2) != null) return fail("该手机号已被其他账号绑定");
		if ((err = badCode(tel2, r.p("Code2"))) != null) return fail(err);
		if (subs.containsKey(a.tel)) subs.put(tel2, subs.remove(a.tel));
		a.tel = tel2;
		return ok("绑定成功");
	}

	static Object myInfo(Req r, Account a) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(a.pwd.getBytes(StandardCharsets.UTF_8));
		int unread = where(messages, m -> m.member.equals(a.id) && m.sts.equals("N")).size();
		return o("MemberID", a.id, "LoginName", a.tel, "Passwd", HexFormat.of().formatHex(md5), "OpenID", "", "TrueName", a.name,
				"Tel", a.tel, "CurrentBalance", yuan(a.balance), "Sts", "Y", "RegTime", date(a.reg), "MsgCount", unread);
	}

	/** A page of the account's messages, newest first; the listed ones count as read afterwards. */
	static Object myMessages(Req r, Account a) {
		List<Message> all = where(messages, m -> m.member.equals(a.id));
		List<Object> data = new ArrayList<>();
		for (Message m : page(all, r)) {
			data.add(o("MemberMessageID", m.id, "MemberID", m.member, "MyGroup", "1", "Title", m.title, "Remark", m.remark,
					"Sts", m.sts, "RegTime", date(m.reg)));
			m.sts = "Y";
		}
		return o("recordCount", all.size(), "data", data);
	}

	// ---- areas and cars
	static Object getArea(Req r) {
		return areas.stream().map(a -> o("AreaID", a.id, "AreaName", a.name, "IsSite", a.site, "IsHot", a.hot, "jc", a.jc))
				.toList();
	}

	/** The nearest area within about one degree of "lat,lng". */
	static Object geocoder(Req r) {
		String[] ll = r.p("location").split(",");
		double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
		ToDoubleFunction<Area> d = a -> Math.pow(a.lat - lat, 2) + Math.pow(a.lng - lng, 2);
		Area best = areas.stream().min(Comparator.comparingDouble(d)).get();
		return d.applyAsDouble(best) > 1 ? fail("未能识别当前城市") : o("success", "true", "AreaID", best.id, "AreaName", best.name, "IsSite", best.site);
	}

	static List<Car> children(String id) {
		return where(cars.values(), c -> c.pid.equals(id));
	}

	static Map<String, Object> carJson(Car c) {
		return o("id", c.id, "name", c.name, "letter", c.letter, "pid", c.pid, "dep", c.dep, "price", c.price);
	}

	static Object carGet(Req r) {
		int depth = r.i("depth", 1);
		List<Car> found = !r.p("ids").isEmpty() ? where(list(r.p("ids")), cars::containsKey).stream().map(cars::get).toList()
				: !r.p("pid").isEmpty() ? children(r.p("pid")) : where(cars.values(), c -> c.dep == depth);
		List<Object> out = new ArrayList<>();
		for (Car c : found) {
			Map<String, Object> m = carJson(c);
			if (r.p("child").equalsIgnoreCase("true")) m.put("children", children(c.id).stream().map(StubServer::carJson).toList());
			out.add(m);
		}
		return out;
	}

	static Car up(Car c, int dep) {
		while (c.dep > dep) c = cars.get(c.pid);
		return c;
	}

	static Map<String, Object> seriesRow(Car s) {
		List<BigDecimal> p = children(s.id).stream().map(m -> new BigDecimal(m.price).movePointLeft(4).setScale(2)).sorted().toList();
		return o("CarSeriesID", s.id, "SeriesName", s.name, "minPrice", p.get(0).toPlainString(),
				"maxPrice", p.get(p.size() - 1).toPlainString(), "cnt", s.joined);
	}

	static Object bargainGroups(Req r) {
		Map<String, List<Object>> groups = new LinkedHashMap<>();
		for (String g : new String[] {"轿车", "SUV", "新能源", "MPV"}) groups.put(g, new ArrayList<>());
		for (Car c : where(cars.values(), c -> c.dep == 3)) groups.computeIfAbsent(c.group, k -> new ArrayList<>()).add(seriesRow(c));
		List<Object> out = new ArrayList<>();
		groups.forEach((name, data) -> out.add(o("name", name, "data", data)));
		return out;
	}

	static Object privateList(Req r) {
		List<Car> all = where(cars.values(), c -> c.dep == 3);
		return paged(all, r, c -> o("CarSeriesID", c.id, "SeriesName", c.name, "BlockID", "1", "ColumnID", "1", "ParentID", c.pid,
				"Sts", "Y", "IsSell", "Y", "Photo", "http://img.autoshop.example/car/" + c.id + ".jpg", "MyOrder", all.indexOf(c) + 1,
				"Num", where(privates, p -> p.series.equals(c.id)).size(), "AllBrandID", up(c, 1).id, "AllBrandName", up(c, 1).name));
	}

	// ---- sales
	static boolean current(Sale s) {
		return s.actOver >= System.currentTimeMillis();
	}

	static boolean open(Sale s) {
		long now = System.currentTimeMillis();
		return now >= s.signStart && now <= s.signOver;
	}

	static boolean inArea(Sale s, String areaId) {
		return areaId.isEmpty() || areaId.equals("0") || s.areas.isEmpty() || s.areas.contains(areaId);
	}

	static String areaNames(Sale s) {
		return s.areas.isEmpty() ? "全国" : s.areas.stream().map(id -> area(id).name).collect(Collectors.joining("、"));
	}

	static String pic(Sale s) {
		return "http://img.carsale.example/activity/" + s.id + ".jpg";
	}

	static Object activityList(Req r) {
		boolean online = r.p("Online").equals("1");
		List<Sale> all = where(sales, s -> current(s) && open(s) == online && inArea(s, r.p("AreaID")));
		all.sort(Comparator.comparingInt((Sale s) -> s.period).reversed());
		return "(" + js(paged(all, r, s -> o("ActivityID", s.id, "ActivityType", s.type, "AllCount", s.count, "Guid", s.guid,
				"logo", "http://img.carsale.example/logo/" + s.brand + ".jpg", "Number", s.number, "PicUrl", pic(s), "Price", yuan(s.price),
				"SalesTitle", s.tag, "SignUpOverTime", date(s.signOver), "SignUpStartTime", date(s.signStart), "Title", s.title,
				"WhichPeriod", s.period))) + ")";
	}

	/** The past sales of the same brand: the "other periods" of a sale. */
	static List<?> otherPeriods(Sale s) {
		return where(sales, x -> x != s && !current(x) && x.brand.equals(s.brand)).stream().map(x -> o("Guid", x.guid, "Title", x.title,
				"Number", x.sold, "ActivityTime", date(x.actStart), "WhichPeriod", x.period)).toList();
	}

	static Object saleDetail(Req r) {
		Sale s = sale(r.p("Guid"));
		if (s == null) return "";
		s.hits++;
		Car brand = cars.get(s.brand);
		StringBuilder hot = new StringBuilder("<cars>");
		for (String hc : list(s.hotCars)) {
			String[] f = hc.split(":");
			hot.append("<car><BrandID>" + f[0] + "</BrandID><Depth>" + f[1] + "</Depth><BrandName>" + cars.get(f[0]).name + "</BrandName></car>");
		}
		List<Object> dealers = new ArrayList<>();
		for (String id : s.areas.isEmpty() ? List.of("2", "11") : s.areas) {
			Area a = area(id);
			String did = s.brand + String.format("%02d", Integer.parseInt(id));
			dealers.add(o("Lng", String.format(Locale.ROOT, "%.4f", a.lng + 0.02), "Lat", String.format(Locale.ROOT, "%.4f", a.lat + 0.01),
					"Tel", "400-000-" + (1000 + Integer.parseInt(did)), "DealerName", a.name + brand.name + "汽车销售服务中心",
					"DealerID", did, "Address", a.name + "市汽车园区" + id + "号"));
		}
		BigDecimal low = new BigDecimal(where(cars.values(), c -> c.dep == 3 && up(c, 1) == brand).get(0).price);
		return o("ActivityID", s.id, "Guid", s.guid, "ActivityType", s.type, "Title", s.title, "SignUpStartTime", date(s.signStart),
				"SignUpOverTime", date(s.signOver), "SignUpType", "1", "ActivityTime", date(s.actStart), "ActivityTimeOver", date(s.actOver),
				"Price", yuan(s.price), "Tel", "4000000000", "Reward", "到店试驾赠送保养一次", "BrandName", brand.name,
				"OfferPrice", low.subtract(new BigDecimal("0.80")).toPlainString(), "MarketPrice", low.toPlainString(), "Tags", s.tag,
				"Sts", "Y", "RegTime", date(s.reg), "SalesTitle", s.tag, "PicUrl", pic(s), "Number", s.number,
				"Hits", s.hits, "logo", "http://img.carsale.example/logo/" + s.brand + ".jpg",
				"DataHotCar", hot.append("</cars>").toString(), "WhichPeriod", s.period, "MyOrder", s.period,
				"CreateUser", "admin", "LastTime", date(s.reg), "LastUser", "admin", "MobileTitle", s.title, "AllCount", s.count,
				"ActivityContent", "<p>" + s.title + "：" + areaNames(s) + "同步开团，报名交保证金" + yuan(s.price)
						+ "元，到店购车抵扣车款，未购车可申请全额退还。</p>",
				"ActivityAreas", areaNames(s), "Pressing", s.pressing, "Dealer", dealers, "datalist", otherPeriods(s));
	}

	static List<Sale> history(String area, String brand, String month) {
		List<Sale> l = where(sales, s -> !current(s) && inArea(s, area) && (brand.isEmpty() || s.brand.equals(brand))
				&& (month.isEmpty() || date(s.actStart).startsWith(month)));
		l.sort(Comparator.comparingLong((Sale s) -> s.actStart).reversed());
		return l;
	}

	static Object historyList(Req r) {
		List<Sale> all = history(r.p("areaID"), r.p("brandID"), r.p("monthStr"));
		return paged(all, r, s -> o("Guid", s.guid, "Number", s.sold, "PicUrl", pic(s), "Title", s.title, "SalesTitle", s.tag,
				"ActivityTime", date(s.actStart), "WhichPeriod", s.period));
	}

	/** The review filters with their counts: areas (by jc), brands (by letter) or months (newest first). */
	static Object advancedSearch(Req r) {
		List<Sale> past = history("", "", "");
		List<Object> out = new ArrayList<>();
		if (r.p("searchType").equals("area")) {
			for (Area a : where(areas, a -> a.site.equals("Y"))) {
				int n = where(past, s -> inArea(s, a.id)).size();
				if (n > 0) out.add(o("AreaID", a.id, "AreaName", a.name, "Prefix", a.jc, "Num", n));
			}
		} else if (r.p("searchType").equals("car")) {
			for (Car b : where(cars.values(), c -> c.dep == 1)) {
				int n = where(past, s -> s.brand.equals(b.id)).size();
				if (n > 0) out.add(o("BrandName", b.name, "CarBrandKindID", b.id, "Prefix", b.letter, "Num", n));
			}
		} else if (r.p("searchType").equals("month")) {
			Map<String, Integer> months = new TreeMap<>(Comparator.reverseOrder());
			past.forEach(s -> months.merge(date(s.actStart).substring(0, 7), 1, Integer::sum));
			months.forEach((m, n) -> out.add(o("RegTime", m, "Num", n)));
		}
		return out;
	}

	/** A past sale, with what runs now for its brand: hot sales (f_type 1), bargain groups (2), private sale (3). */
	static Object historyDetail(Req r) {
		Sale s = sale(r.p("Guid"));
		if (s == null) return "";
		s.hits++;
		List<Object> act = new ArrayList<>();
		for (Sale x : where(sales, x -> current(x) && x.brand.equals(s.brand))) {
			act.add(o("PicUrl", pic(x), "CarSeriesID", "", "Guid", x.guid, "Title", x.title, "link", "", "f_type", "1",
					"f_count", x.count));
		}
		for (Car c : where(cars.values(), c -> c.dep == 3 && up(c, 1).id.equals(s.brand))) {
			String img = "http://img.carsite.example/car/" + c.id + ".jpg";
			act.add(o("PicUrl", img, "CarSeriesID", c.id, "Guid", "", "Title", c.name + " 砍价团", "link", "", "f_type", "2",
					"f_count", c.joined));
			act.add(o("PicUrl", img, "CarSeriesID", c.id, "Guid", "", "Title", c.name + " 私人特卖", "link", "", "f_type", "3",
					"f_count", where(privates, p -> p.series.equals(c.id)).size()));
		}
		return o("HistoryActivityID", s.id, "ActivityID", s.id, "Guid", s.guid, "SalesTitle", s.tag, "Title", s.title, "PicUrl", pic(s),
				"Sts", "Y", "ActivityTime", date(s.actStart), "RegTime", date(s.reg), "Number", s.sold,
				"Hits", s.hits, "LastTime", date(s.actOver), "LastUser", "admin",
				"ActivityContent", "<p>本场共" + s.count + "人报名，成交" + s.sold + "台，覆盖" + areaNames(s) + "。</p>",
				"Click", s.hits, "CreateUser", "admin", "WhichPeriod", s.period,
				"datalist", otherPeriods(s), "actdata", act);
	}

	// ---- registrations and orders
	/** The order key the app uses in pay URLs: "<ticks of RegTime>-<SignUpID or PrivateSignUpID>". */
	static String orderKey(Order o) {
		return ticks(o.reg) + "-" + o.id;
	}

	/** Finds an order by its id or its key (of this account when given). */
	static Order orderByKey(String key, Account owner) {
		String id = key.substring(key.lastIndexOf('-') + 1);
		return orders.stream().filter(o -> o.id.equals(id) && (owner == null || o.member.equals(owner.id))).findFirst().orElse(null);
	}

	static Order newOrder(Account a, String name, String tel, long price) {
		Order o = new Order();
		o.id = nextId(); o.member = a.id; o.name = name; o.tel = tel; o.price = price; o.reg = System.currentTimeMillis();
		o.voucher = random(8);
		orders.add(0, o);
		return o;
	}

	static Object hotSaleReg(Req r) {
		Sale s = sale(r.p("ActivityID"));
		String name = r.p("TrueName"), tel = r.p("Tel"), err;
		if (s == null || !current(s)) return fail("活动不存在或已结束");
		if (!open(s)) return fail(System.currentTimeMillis() < s.signStart ? "活动报名尚未开始" : "活动报名已结束");
		if (name.isEmpty() || !isTel(tel)) return fail("请填写姓名和正确的手机号码");
		if (r.p("BrandID").isEmpty()) return fail("请选择车型");
		Account a = me(r);
		if (a == null) {
			// A guest proves the phone with its SMS code; a new phone gets an account whose password is the
			// phone's last six digits (as the app assumes), and the guest is logged in.
			if ((err = badCode(tel, r.p("Code"))) != null) return fail(err);
			a = byTel(tel) != null ? byTel(tel) : newAccount(tel, name, tel.substring(5));
			newSession(r, a);
		}
		for (Order o : orders) {
			if (!o.bargain && o.sale.equals(s.id) && o.member.equals(a.id) && !o.state.equals("C") && !o.pay.equals("B")) {
				return o("success", "false", "msg", o.pay.equals("N") ? "该手机号已经报过名，请进入后台付款" : "该手机号已经报过名过该活动，无需重复报名",
						"orderid", orderKey(o));
			}
		}
		if (s.number > 0 && s.count >= s.number) return fail("报名人数已满");
		Order o = newOrder(a, name, tel, s.price);
		o.sale = s.id;
		o.car = r.p("BrandID");
		o.intention = r.p("Intention");
		s.count++;
		return o("success", "true", "msg", "报名成功", "orderid", orderKey(o));
	}

	/** A private-sale booking, or (with MyGroup) a bargain-group registration, which makes an unpaid order. */
	static Object privateReg(Req r) {
		String name = r.p("TrueName"), tel = r.p("Tel");
		Car c = cars.get(r.p("BrandID"));
		if (name.isEmpty() || !isTel(tel)) return fail("请填写姓名和正确的手机号码");
		if (!r.p.containsKey("MyGroup")) {
			if (c == null || c.dep < 3) return fail("请选择车型");
			PrivateSign p = new PrivateSign();
			p.tel = tel;
			p.series = up(c, 3).id;
			privates.add(0, p);
			return ok("提交成功");
		}
		Account a = me(r);
		if (a == null) return fail("请先登录");
		if (c == null || c.dep != 4) return fail("请选择意向车型");
		for (Order o : where(orders, o -> o.bargain && o.member.equals(a.id) && !o.pay.equals("B"))) {
			if (cars.get(o.car).pid.equals(c.pid)) {
				return o("success", "false", "msg", o.pay.equals("N") ? "该手机号已经报过名，请进入后台付款" : "您已加入该砍价团，无需重复报名",
						"orderid", orderKey(o));
			}
		}
		Order o = newOrder(a, name, tel, BARGAIN_DEPOSIT);
		o.bargain = true;
		o.car = c.id;
		o.loan = r.p("IsLoan").equals("Y") ? "Y" : "N";
		cars.get(c.pid).joined++;
		return o("success", "true", "msg", "提交成功", "orderid", orderKey(o));
	}

	static Object myPrivate(Req r, Account a) {
		for (PrivateSign p : where(privates, p -> p.tel.equals(a.tel))) {
			Car s = cars.get(p.series), m = cars.get(s.pid), b = cars.get(m.pid);
			return o("success", "true", "data", o("BrandIDs", b.id + "," + m.id + "," + s.id, "BrnadNames", b.name + "," + m.name + "," + s.name));
		}
		return fail("暂无私人特卖预约");
	}

	static Object myOrders(Req r, Account a) {
		List<Order> all = where(orders, o -> !o.bargain && o.member.equals(a.id) && !o.state.equals("C"));
		return paged(all, r, o -> {
			Sale s = sale(o.sale);
			return o("SignUpID", o.id, "PaySts", o.pay, "RegTime", dateMs(o.reg), "OrderSts", o.state, "AuditSts", o.audit, "UseSts", o.use,
					"Price", yuan(o.price), "Guid", o.voucher, "TrueName", o.name, "Tel", o.tel, "Intention", o.intention,
					"SignUpOverTime", date(s.signOver), "Sts", "Y", "ActivityTimeOver", date(s.actOver), "ActivityType", s.type,
					"Guid2", s.guid, "Title", s.title, "ActivityTime", date(s.actStart));
		});
	}

	static Object myBargains(Req r, Account a) {
		List<Order> all = where(orders, o -> o.bargain && o.member.equals(a.id));
		Map<String, Object> out = o("success", "true");
		out.putAll(paged(all, r, o -> {
			Car m = cars.get(o.car), s = up(m, 3), mk = up(m, 2), b = up(m, 1);
			return o("PrivateSignUpID", o.id, "BrandID", m.id, "BrandIDDepth2", mk.id, "BrandIDs", String.join(",", b.id, mk.id, s.id, m.id),
					"BrandName", String.join(",", b.name, mk.name, s.name, m.name), "IsOffer", o.offer, "PaySts", o.pay, "Price", yuan(o.price),
					"RegTime", dateMs(o.reg), "Sts", o.state, "TrueName", o.name, "Tel", o.tel, "Ticks", ticks(o.reg));
		}));
		return out;
	}

	/** With BackType: refund applications for paid orders. Without: cancels unpaid orders (paid ones apply for a refund). */
	static Object setOrder(Req r, Account a) {
		List<Order> picked = new ArrayList<>();
		for (String id : list(r.p("ids"))) {
			Order o = orderByKey(id, a);
			if (o == null || o.bargain || o.state.equals("C")) return fail("订单不存在");
			if (o.pay.equals("B")) return fail("订单已退款");
			if (o.audit.equals("W")) return fail("退订申请已提交，请等待审核");
			if (r.p.containsKey("BackType") && o.pay.equals("N")) return fail("订单未支付，无需退订");
			picked.add(o);
		}
		if (picked.isEmpty()) return fail("请选择订单");
		for (Order o : picked) {
			if (o.pay.equals("N")) {
				o.state = "C";
				sale(o.sale).count--;
			} else {
				o.audit = "W";
				o.backToBalance = !r.p("BackType").equals("2");
				o.backReason = r.p("BackReason");
			}
		}
		return ok("操作成功");
	}

	static Object bargainRefund(Req r, Account a) {
		Order o = orderByKey(r.p("id"), a);
		if (o == null || !o.bargain) return fail("订单不存在");
		if (!o.pay.equals("Y") || o.state.equals("E")) return fail(o.pay.equals("N") ? "订单未支付，无需退款" : "该订单不能退款");
		if (o.audit.equals("W")) return fail("退款申请已提交，请等待审核");
		o.audit = "W";
		o.backToBalance = r.p("backType").equals("0");
		o.backReason = r.p("backReason") + (r.p("txtReason").isEmpty() ? "" : "：" + r.p("txtReason"));
		return ok("申请成功");
	}

	static Object balancePay(Req r, Account a) {
		Order o = orderByKey(r.path.substring(r.path.lastIndexOf('/') + 1), a);
		if (o == null || o.state.equals("C")) return fail("订单不存在");
		if (!o.pay.equals("N")) return fail("该订单已支付");
		if (!o.bargain && System.currentTimeMillis() > sale(o.sale).signOver) return fail("活动报名已结束，无法支付");
		if (a.balance < o.price) return fail("账户余额不足");
		a.balance -= o.price;
		o.pay = "Y";
		o.state = "Y";
		String what = o.bargain ? "砍价团意向金" : "特卖保证金";
		entry(a, "", "支付" + what, -o.price, "Y", "订单" + o.id);
		message(a, "支付成功", "您已用账户余额支付" + what + yuan(o.price) + "元，订单号" + o.id + "。");
		return ok("支付成功");
	}

	static Object signUpInfo(Req r, Account a) {
		Order o = orderByKey(r.p("SignUpID"), a);
		if (o == null || o.bargain) return fail("订单不存在");
		Sale s = sale(o.sale);
		return o("success", "true", "data", o("Guid", o.voucher, "Pressing", s.pressing, "Price", yuan(o.price), "ActivityTime", date(s.actStart)));
	}

	// ---- money
	static Object moneyList(Req r, Account a) {
		List<Entry> all = where(ledger, e -> e.member.equals(a.id));
		return paged(all, r, e -> o("MemberMoneyListID", e.id, "MemberID", e.member, "MemberAccountID", e.account, "Title", e.title,
				"Amount", yuan(e.amount), "CurrentBalance", yuan(e.after), "Sts", e.sts, "RegTime", date(e.reg), "Remark", e.remark,
				"LastTime", date(e.reg)));
	}

	/** The accounts withdrawals went to (a bare JSON array). */
	static Object payAccountList(Req r, Account a) {
		return page(where(payAccounts, p -> p.member.equals(a.id)), r).stream().map(p -> o("MemberAccountID", p.id, "MemberID", p.member,
				"TypeID", p.type, "AccountNo", p.no, "TrueName", p.name, "Sts", "Y", "RegTime", date(p.reg), "BankName", p.bank))
				.toList();
	}

	/** A withdrawal checked by the SMS code of the account's phone; type "0" bank card, "1" other account, null none named. */
	static Object withdraw(Req r, Account a, String amount, String type) {
		long c = cents(amount);
		String err = badCode(a.tel, r.p("code")), no = r.p("accountno");
		if (c <= 0) return fail("请输入正确的提现金额");
		if (err != null) return fail(err);
		if (c > a.balance) return fail("账户余额不足");
		String payId = "";
		if (type != null) {
			if (no.isEmpty() || r.p("name").isEmpty() || (type.equals("0") && r.p("bankname").isEmpty())) return fail("请填写完整的账户信息");
			PayAccount p = payAccounts.stream().filter(x -> x.member.equals(a.id) && x.type.equals(type) && x.no.equals(no)).findFirst().orElse(null);
			if (p == null) {
				p = new PayAccount();
				p.id = nextId(); p.member = a.id; p.type = type; p.no = no;
				payAccounts.add(0, p);
			}
			p.name = r.p("name"); p.bank = r.p("bankname"); p.reg = System.currentTimeMillis();
			payId = p.id;
		}
		a.balance -= c;
		entry(a, payId, "提现", -c, "W", type == null ? "提现申请" : "提现至" + no);
		return ok("提现申请已提交");
	}

	// ---- reminders
	static Object saveSubscribe(Req r) {
		Account a = me(r);
		String tel = r.p("tel").isEmpty() && a != null ? a.tel : r.p("tel");
		if (!isTel(tel)) return fail("请输入正确的手机号码");
		Sub s = new Sub();
		s.areas = where(list(r.p("citys")), id -> area(id) != null && area(id).site.equals("Y"));
		s.cars = where(list(r.p("cars")), id -> cars.containsKey(id) && cars.get(id).dep == 1);
		if (s.areas.isEmpty() && s.cars.isEmpty()) return fail("请至少选择一个城市或品牌");
		subs.put(tel, s);
		return ok("提交成功");
	}

	/** The account's subscription (entry i carries the i-th city and the i-th brand) and the current sales it matches. */
	static Object subscribeList(Req r, Account a) {
		Sub s = subs.get(a.tel);
		List<Object> entries = new ArrayList<>(), acts = new ArrayList<>();
		for (int i = 0; s != null && i < Math.max(s.areas.size(), s.cars.size()); i++) {
			Map<String, Object> m = o();
			if (i < s.areas.size()) m.putAll(o("AreaID", s.areas.get(i), "AreaName", area(s.areas.get(i)).name));
			if (i < s.cars.size()) m.putAll(o("CarBrandID", s.cars.get(i), "BrandName", cars.get(s.cars.get(i)).name));
			m.put("Sts", s.sts);
			entries.add(m);
		}
		for (Sale x : s == null ? List.<Sale>of() : where(sales, x -> current(x) && (s.cars.isEmpty() || s.cars.contains(x.brand))
				&& (s.areas.isEmpty() || s.areas.stream().anyMatch(id -> inArea(x, id))))) {
			acts.add(o("Guid", x.guid, "Title", x.title, "WhichPeriod", x.period, "BrandName", cars.get(x.brand).name));
		}
		return o("success", "true", "msg", "", "Subscribe", entries, "Activity", acts);
	}

	static Object setSubscribeSts(Req r, Account a) {
		Sub s = subs.get(a.tel);
		if (s == null) return fail("您还没有定制特卖提醒");
		if (!r.p("Sts").matches("[YN]")) return fail("参数错误");
		s.sts = r.p("Sts");
		return ok("设置成功");
	}

	// ---- pages and pictures
	/** Non-ASCII goes out as character references: the app decodes these pages with the platform charset. */
	static String html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><header><h1>" + title + "</h1></header>\n" + body + "</body></html>";
		StringBuilder b = new StringBuilder();
		page.codePoints().forEach(c -> b.append(c < 128 ? String.valueOf((char) c) : "&#" + c + ";"));
		return b.toString();
	}

	static Object about(Req r) {
		return html("关于我们", "<small>当前版本 v" + verName + "</small>\n<h2>购车特卖平台</h2>"
				+ "<p>本平台为购车用户组织团购特卖、砍价团和私人特卖，报名所交保证金可抵扣车款，未购车可申请退还。</p><p>服务城市："
				+ where(areas, a -> a.site.equals("Y")).stream().map(a -> a.name).collect(Collectors.joining("、"))
				+ "。</p><p>客服热线：400-000-0000（9:00-18:00）</p>");
	}

	/** The WAP pay page of an order, and the online and bank pay pages it links to: they never pay. */
	static Object payPage(Req r) {
		Account a = me(r);
		String key = r.path.substring(r.path.lastIndexOf('/') + 1);
		Order o = a == null ? null : orderByKey(key, a);
		if (o == null) return html("订单支付", a == null ? "<p>请先登录。</p>" : "<p>订单不存在。</p>");
		String title = o.bargain ? up(cars.get(o.car), 3).name + " 砍价团意向金" : sale(o.sale).title + " 保证金";
		String state = o.pay.equals("N") ? "未支付" : o.pay.equals("B") ? "已退款" : "已支付";
		if (!r.lp.startsWith("/customer/pay/wap/")) return html("支付结果", "<p>在线支付暂未开通，订单" + o.id + "仍未支付。</p><p>状态：" + state + "</p>");
		String base = r.scheme + "://" + r.host + "/Customer/pay/";
		return html("订单支付", "<p>订单号：" + o.id + "</p><p>" + title + "</p><p>金额：" + yuan(o.price) + "元</p><p>状态：" + state + "</p>"
				+ (o.pay.equals("N") ? "<p><a href=\"" + base + "online/" + key + "\">在线支付</a></p><p><a href=\"" + base + "bank/" + key
				+ "\">银行卡支付</a></p>" : ""));
	}

	static byte[] png(BufferedImage im) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	static void fill(BufferedImage im, int x, int y, int w, int h, int rgb) {
		for (int i = x; i < x + w; i++) {
			for (int j = y; j < y + h; j++) im.setRGB(i, j, rgb);
		}
	}

	/** A 160x120 picture of a car-like shape, its background colour following the path. */
	static byte[] picture(String path) {
		BufferedImage im = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		fill(im, 0, 0, 160, 120, 0x404040 | (path.hashCode() & 0x7f7f7f) + 0x202020);
		fill(im, 20, 60, 120, 30, 0xf0f0f0);
		fill(im, 40, 40, 70, 25, 0xd0d0d0);
		fill(im, 35, 85, 20, 20, 0x202020);
		fill(im, 105, 85, 20, 20, 0x202020);
		try {
			return png(im);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The digits drawn as seven-segment blocks (segments a..g = bits 0..6), with a few noise dots. */
	static BufferedImage captchaImage(String digits) {
		int[] seg = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
		BufferedImage im = new BufferedImage(80, 32, BufferedImage.TYPE_INT_RGB);
		fill(im, 0, 0, 80, 32, 0xf4f0e6);
		for (int i = 0; i < 60; i++) im.setRGB(RND.nextInt(80), RND.nextInt(32), 0x999999);
		for (int k = 0; k < digits.length(); k++) {
			int m = seg[digits.charAt(k) - '0'], x = 6 + k * 18, y = 4, w = 12, h = 24, t = 3;
			int[][] r = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2}, {x, y + h - t, w, t},
				{x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - 1, w, t}};
			for (int s = 0; s < 7; s++) {
				if ((m & (1 << s)) != 0) fill(im, r[s][0], r[s][1], r[s][2], r[s][3], 0x1f3a93);
			}
		}
		return im;
	}
}
