/*
 * Drives the game's side of the SDK under Robolectric. Each test starts AppActivity and asks for a
 * screen through Q1Accout or SDKMain, then builds SDKMainActivity from the intent the game
 * started. The page is played through the JsObject bridge or through the web view's clients.
 * answer() reads the screen's result, and handBack() carries it into the game, whose native
 * callbacks are read back from Android's log. SDKMain settings that later tests depend on are
 * restored in finally blocks.
 */
package com.q1.q1sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.q1.superhero.R;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Q1Accout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the game asks of the SDK, from the app's start; the page's part is played through its bridge "android". */
@RunWith(RobolectricTestRunner.class)
public class SDKMainTest {
	/**
	 * JUnit builds a new instance for each test, so every test gets a fresh game activity, and its
	 * onCreate has already registered it with Q1Accout.
	 */
	private final Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
	/**
	 * Holds the intent of the last screen opened by screen(), so handBack answers that same
	 * request.
	 */
	private Intent request;

	/** Opens the SDK screen that the caller last asked for. */
	private SDKMainActivity screen(Activity caller) {
		// This takes the intent off the caller's queue of started activities, so the next call
		// finds the next screen asked for.
		request = shadowOf(caller).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SDKMainActivity.class, request).setup().get();
	}

	/**
	 * Asks for login as the game's scripts do, through Q1Accout, so the request is started from
	 * game.
	 */
	private SDKMainActivity login() {
		Q1Accout.Login();
		return screen(game);
	}

	private static WebView web(Activity screen) {
		return screen.findViewById(R.id.webView1);
	}

	private static String page(Activity screen) {
		return shadowOf(web(screen)).getLastLoadedUrl();
	}

	private static SDKMainActivity.JsObject bridge(Activity screen) {
		// Returns the object the screen registered on its web view under the name "android".
		return (SDKMainActivity.JsObject) shadowOf(web(screen)).getJavascriptInterface("android");
	}

	private static Intent answer(Activity screen) {
		// A screen answers only by finishing, so the result is read only after checking that it is
		// finishing.
		assertTrue(screen.isFinishing());
		return shadowOf(screen).getResultIntent();
	}

	/** Hands the screen's answer back to the game, as Android does when it closes. */
	private void handBack(Activity screen) {
		// Robolectric does not pass results between activities by itself, so this delivers the
		// screen's code and intent to the game's onActivityResult under the original request.
		shadowOf(game).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static List<String> gameReceived() {
		List<String> calls = new ArrayList<>();
		// Each native call the game receives leaves one message under this tag, in the form
		// "name(code, message)".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JniCallBack")) calls.add(item.msg);
		return calls;
	}

	private static boolean welcomed() {
		// Automatic login announces itself with an alert carrying this welcome title; any shown
		// dialog with that title counts.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if ("欢迎您回来...".equals(shadowOf((AlertDialog) d).getTitle().toString())) return true;
		return false;
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// The package carries only its name, which is enough for code that checks whether an app
		// is installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private void rememberSession(String session) {
		// A login through the bridge stores the session for next time. Shown dialogs are then
		// cleared, so welcomed() sees only what the next login shows.
		bridge(login()).loginCallback(session);
		ShadowDialog.reset();
	}

	@Test
	public void startLoadsTheGameLibraryAndRegistersTheActivity() {
		assertSame(game, Q1Accout.MainActicity);
		// Calling a callback directly shows that it reaches the log that gameReceived reads.
		org.cocos2dx.lua.JniCallBack.nativeLogoutCallback(0, "x");
		assertEquals(List.of("nativeLogoutCallback(0, x)"), gameReceived());
	}

	@Test
	public void loginFromTheGameHandsTheSessionToTheGame() throws InterruptedException {
		SDKMainActivity screen = login();
		assertEquals("星辰账号登录", screen.getTitle().toString());
		assertEquals("https://res.example/mlogin/index.html", page(screen));
		// The bridge is called off the UI thread, as a web view calls JavaScript interfaces, so
		// the screen has to post its work to the main looper.
		Thread bridgeThread = new Thread(() -> bridge(screen).loginCallback("s1"));
		bridgeThread.start();
		bridgeThread.join();
		assertEquals("https://res.example/mlogin/index.html", page(screen)); // the web view is left to the UI thread
		// Running the main looper lets the posted work blank the page and finish the screen with
		// the session.
		shadowOf(screen.getMainLooper()).idle();
		assertEquals("about:blank", page(screen));
		assertEquals("s1", answer(screen).getStringExtra("session"));
		handBack(screen);
		assertEquals(List.of("nativeLoginResultCallback(0, s1)"), gameReceived());
	}

	@Test
	public void loginLeftWithoutSessionTellsTheGameItFailed() {
		SDKMainActivity screen = login();
		// The back key ends a screen that has no session. Its "back" extra names the screen:
		// "login" here, "pay" for the pay centre.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("login", answer(screen).getStringExtra("back"));
		handBack(screen);
		assertEquals(List.of("nativeLoginResultCallback(1, back)"), gameReceived());
	}

	@Test
	public void rememberedSessionLogsInAutomaticallyAfterTwoSeconds() {
		rememberSession("s2");
		SDKMainActivity screen = login();
		assertTrue(welcomed());
		// The remembered session is used only after a two-second delay: after one second the
		// screen is still open, and after two it has finished with the session.
		shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(screen.isFinishing());
		shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("s2", answer(screen).getStringExtra("session"));
	}

	@Test
	public void cancellingAutomaticLoginForgetsTheSession() {
		rememberSession("s3");
		SDKMainActivity screen = login();
		((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the welcome dialog's positive button, three seconds pass without the screen
		// finishing. The next login then shows no welcome, so the session was forgotten.
		shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(screen.isFinishing());
		ShadowDialog.reset();
		login();
		assertFalse(welcomed());
	}

	@Test
	public void expiredSessionShowsTheLoginPage() {
		rememberSession("s4");
		// An expiry of 0 makes any remembered session too old. The finally block puts back 86400
		// so other tests keep their remembered sessions.
		SDKMain.setExpires(0);
		try {
			SDKMainActivity screen = login();
			assertFalse(welcomed());
			assertEquals("https://res.example/mlogin/index.html", page(screen));
		} finally {
			SDKMain.setExpires(86400);
		}
	}

	@Test
	public void installedAccountAppLogsInWithTheGamesScheme() {
		// With the account app installed, login hands off to it with a VIEW intent on the app's
		// scheme. Its qr parameter carries the game's scheme URL-encoded, as appScheme%3Dgame42%26
		// shows.
		install("com.q1.gf");
		SDKMain.setAppURLSchemes("game42");
		SDKMainActivity screen = login();
		Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getDataString().startsWith("bctxzLogin://m.example?qr="));
		assertTrue(open.getDataString().contains("appScheme%3Dgame42%26"));
		// The account app's answer, delivered by hand, becomes the screen's own session result.
		shadowOf(screen).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("session", "s5"));
		assertEquals("s5", answer(screen).getStringExtra("session"));
	}

	@Test
	public void logoutForgetsTheSessionAndTellsTheGame() {
		rememberSession("s6");
		Q1Accout.Logout();
		assertEquals(List.of("nativeLogoutCallback(0, 登出成功)"), gameReceived());
		login();
		assertFalse(welcomed());

		// This round also clears the screen's static sp, so Logout has to forget the session
		// without it.
		rememberSession("s7");
		ReflectionHelpers.setStaticField(SDKMainActivity.class, "sp", null); // a new process: no SDK screen yet
		Q1Accout.Logout();
		login();
		assertFalse(welcomed());
	}

	@Test
	public void pageGetsTheSettingsOnceLoadedOrTitled() {
		// The page receives these settings as a javascript: URL of var statements. That happens
		// only once loading reaches 100, not 60, and again whenever the page gets a title.
		SDKMain.setAppId(7);
		SDKMain.setCpsUserId(8);
		SDKMain.setPuId(9);
		SDKMain.setRadId("rad");
		SDKMain.setRsId("rs");
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number("13800000000");
		SDKMainActivity screen = login();
		WebView web = web(screen);
		String vars = "var appid=('7');var cpsuserid=('8');var puid=('9');var radid=('rad');var rsid=('rs');var phonenum='13800000000'";
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
		assertEquals("https://res.example/mlogin/index.html", page(screen));
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		// The script begins with a uuid of 36 hex digits and dashes, followed by the settings in a
		// fixed order, each value quoted; \Q and \E make vars match literally.
		assertTrue(page(screen), page(screen).matches("javascript:var uuid=\\('[0-9a-f-]{36}'\\);\\Q" + vars + "\\E"));
		// Blanking the page first shows that onReceivedTitle loads the script again by itself.
		web.loadUrl("about:blank");
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "login");
		assertTrue(page(screen).endsWith(vars));

		shadowOf(tm).setReadPhoneStatePermission(false); // not granted, or identifiers restricted
		try {
			// Without the phone-state permission, a login screen still opens on the login page.
			assertEquals("https://res.example/mlogin/index.html", page(login()));
		} finally {
			shadowOf(tm).setReadPhoneStatePermission(true);
		}
	}

	@Test
	public void screenTakesTheGamesOrientation() {
		// The screen requests whatever orientation SDKMain holds. Setting -1 back restores the
		// value that the last assertion checks.
		SDKMain.setScreenOrientation(0);
		try {
			assertEquals(0, login().getRequestedOrientation());
		} finally {
			SDKMain.setScreenOrientation(-1);
		}
		assertEquals(-1, login().getRequestedOrientation());
	}

	@Test
	public void payCentreLoadsTheOrder() {
		SDKMain.setAppId(5);
		// Pay takes server, user, money and actor name. The URL lists the app id as gameid, then
		// serverid=3, userid=4, money=600 and actorname, followed by the #page2 fragment.
		SDKMain.Pay(game, 3, 4, 600, "hero");
		SDKMainActivity screen = screen(game);
		assertEquals("星辰游戏 充值中心", screen.getTitle().toString());
		assertEquals("https://pay.example/index_client.html?gameid=5&serverid=3&userid=4&money=600&actorname=hero#page2", page(screen));

		// With Alipay's app installed, the title loses its space and alipay=1 goes in before
		// #page2.
		install("com.eg.android.AlipayGphone");
		SDKMain.Pay(game, 3, 4, 600, "hero");
		screen = screen(game);
		assertEquals("星辰游戏充值中心", screen.getTitle().toString());
		assertTrue(page(screen).endsWith("&actorname=hero&alipay=1#page2"));

		// The actor name is percent-encoded as UTF-8, with spaces as %20 rather than +, and & and
		// # escaped so they stay inside the parameter.
		SDKMain.Pay(game, 3, 4, 600, "A&B #1 英雄");
		assertTrue(page(screen(game)).endsWith("&actorname=A%26B%20%231%20%E8%8B%B1%E9%9B%84&alipay=1#page2"));
	}

	@Test
	public void unionPayAnswerGoesBackAndClosesTheScreen() {
		SDKMain.Pay(game, 1, 2, 30, "hero");
		SDKMainActivity screen = screen(game);
		// uppay returns 1 after starting the UnionPay plug-in with mode "00"; the plug-in answers
		// back to the screen.
		assertEquals(1, bridge(screen).uppay("tn-1"));
		Intent order = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("tn-1", order.getStringExtra("tn"));
		assertEquals("00", order.getStringExtra("mode"));

		// An answer other than success, fail or cancel leaves the screen open.
		shadowOf(screen).receiveResult(order, Activity.RESULT_OK, new Intent().putExtra("pay_result", "later"));
		assertFalse(screen.isFinishing());

		// The plug-in stub answers every order with "fail", and the screen passes that on and
		// finishes.
		Activity plugin = Robolectric.buildActivity(com.unionpay.PayPluginActivity.class, order).setup().get();
		shadowOf(screen).receiveResult(order, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		assertEquals("fail", answer(screen).getStringExtra("pay_result"));
	}

	@Test
	public void screenIsLeftOrReloadedFromMenuBackKeyAndPage() {
		SDKMain.Pay(game, 1, 2, 30, "hero");
		SDKMainActivity screen = screen(game);
		// Retry reloads the web view and leaves the screen open; return finishes it with "back"
		// set to "pay".
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		assertEquals("重试", menu.findItem(R.id.action_retry).getTitle().toString());
		shadowOf(screen).clickMenuItem(R.id.action_retry);
		assertEquals(1, shadowOf(web(screen)).getReloadInvocations());
		assertFalse(screen.isFinishing());
		shadowOf(screen).clickMenuItem(R.id.action_return);
		assertEquals("pay", answer(screen).getStringExtra("back"));

		screen = login();
		// The page's close() ends the screen.
		bridge(screen).close();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void linksLoadInTheScreenOrGoToTheSystem() {
		SDKMainActivity screen = login();
		WebView web = web(screen);
		// Links under the SDK's own host load in the web view. Other http(s) links and other
		// schemes such as weixin go to the system as VIEW intents. In every case here the client
		// reports the link as handled.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://res.example/mlogin/reg.html"));
		assertEquals("https://res.example/mlogin/reg.html", page(screen));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/x"));
		assertEquals("https://res.example/mlogin/reg.html", page(screen));
		assertEquals("https://other.example/x", shadowOf(screen).getNextStartedActivity().getDataString());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://pay?x=1"));
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("weixin://pay?x=1", view.getDataString());

		shadowOf(screen.getApplication()).checkActivities(true); // no app for the scheme
		// With checkActivities on, Robolectric throws when no app takes the intent; the screen
		// must survive that and stay open.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://pay?x=2"));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void gameKeepsItsTicketAndPlayerId() {
		// Ticket and player id start out null, keep what they are set to, and Init logs "Init..."
		// without touching them.
		assertNull(Q1Accout.GetTicken());
		assertNull(Q1Accout.GetPlayId());
		Q1Accout.SetTicken("t1");
		Q1Accout.SetPlayId("p1");
		Q1Accout.Init();
		assertEquals("t1", Q1Accout.GetTicken());
		assertEquals("p1", Q1Accout.GetPlayId());
		assertEquals("Init...", ShadowLog.getLogsForTag("Q1Accout").get(0).msg);
	}
}
