package com.my.wisdomcity.haoche;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowApplication;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.my.service.UserService;

import stubserver.StubServer;

/**
 * Plays Android's part for the app under Robolectric, and no more: binds each service the manifest
 * declares by its action, runs started services, opens the activity that startActivity names, and
 * waits for the services' worker threads while idling the main looper.
 */
public final class AppHost {

	private AppHost() {
	}

	/**
	 * A phone trusts the real site's certificate; the stand-in's is self-signed, so the JVM's HttpsURLConnection
	 * (the payment page's fetch) accepts it here, as MySSLwebControl's client does. Set for each test: the
	 * sandbox's reset puts the defaults back.
	 */
	private static void trustStandIn() {
		try {
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Android takes a service intent named by its action alone from apps that target SDK 20 or lower,
	 * as this one does; Robolectric refuses it whatever the target. robolectric.properties names this shadow.
	 */
	@Implements(className = "android.app.ContextImpl")
	public static class ImplicitBindContext extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent intent) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
				super.validateServiceIntent(intent);
			}
		}
	}

	/** Builds every declared service and hands its binder to bindService calls with its action. */
	public static void bindServices() throws Exception {
		trustStandIn();
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		NodeList services = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("service");
		for (int i = 0; i < services.getLength(); i++) {
			Element service = (Element) services.item(i);
			Class<? extends Service> cls = Class.forName(service.getAttribute("android:name")).asSubclass(Service.class);
			Intent intent = new Intent(((Element) service.getElementsByTagName("action").item(0)).getAttribute("android:name"));
			Service instance = Robolectric.buildService(cls, intent).create().get();
			shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), instance.onBind(intent));
		}
	}

	/** Runs each service that startService has named since the last call. */
	public static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (intent.getComponent() == null) {
				continue; // a bind by action: bindServices() serves it
			}
			try {
				Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Opens an activity as the launcher or a caller would. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the activity that the last startActivity named, or null when none was started. */
	public static Activity openNext() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Idles the main looper (its clock moving on with real time) and runs started services until the condition holds, for at most ms milliseconds. */
	public static boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The screen's dialog fragment (tag "dialog"), once it shows with its view; fails after 10 s. */
	public static Fragment dialog(Activity a) {
		Supplier<Fragment> shown = () -> ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("dialog");
		if (!waitFor(() -> shown.get() != null && shown.get().getView() != null, 10000)) {
			throw new AssertionError("no dialog shows");
		}
		return shown.get();
	}

	/**
	 * Signs a new account up through the app's own UserService, with the SMS code the stand-in issued,
	 * which leaves the account logged in (session cookie, tel and password stored) as registration does.
	 */
	public static void signUp(String name, String tel, String pwd) {
		UserService service = Robolectric.buildService(UserService.class).create().get();
		final String[] result = { "no answer" };
		service.setonRegListener(new UserService.IRegBack() {
			public void onRegistration(boolean success, String msg) {
				result[0] = success ? null : msg;
			}

			public void onGetCode(boolean success, String msg) {
			}

			public void onGetPwd(boolean success, String msg) {
			}

			public void onGetSignUpNum(boolean success, String msg) {
			}
		});
		service.getCode(tel, null, null);
		service.userRegistration(name, tel, pwd, pwd, StubServer.lastCode(tel));
		if (result[0] != null) {
			throw new IllegalStateException(result[0]);
		}
	}
}
