/*
 * End-to-end Robolectric tests of the account screens. They drive real activities by typing into
 * and tapping their views, while StubServer answers the app's requests and AppHost binds and runs
 * the services. Screens are reached as a user reaches them: personalTab opens the main activity,
 * and openFrom taps a view and opens the activity that tap started. Results that Android would
 * pass back are handed to callers through receiveResult. Outcomes that arrive later are awaited
 * through toast and AppHost.waitFor, which idle the main looper and run started services. State
 * that outlasts a screen, such as the tel, password and cookie, is read from the default
 * SharedPreferences.
 */
package com.my.wisdomcity.haoche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.file.MyCookie;
import com.my.customView.PullToRefreshView;
import com.my.dialog.GetCodeDialogActivity;
import com.my.dialogFragment.RemindDialogFragment;

import stubserver.StubServer;

/** Account jobs (log in, register, reset and change the password, change the bound phone, messages), from the personal tab as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * TEL is the account's phone and TEL2 the phone it is later bound to. PWD has six characters,
	 * at the bottom of the 6 to 20 range the registration screen asks for.
	 */
	static final String TEL = "13812345678", TEL2 = "13987654321", PWD = "abc123";

	@Before
	public void setUp() throws Exception {
		// bindServices also installs AppHost's TLS trust, which the sandbox resets, so setUp calls
		// it for every test after StubServer is running.
		StubServer.start();
		StubServer.reset();
		AppHost.bindServices();
	}

	/**
	 * Login and registration store setting_tel, setting_password, setting_name and setting_cookie
	 * here, as the assertions read them back.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void tap(Activity a, int id) {
		// performClick runs the click listener at once. Anything that waits on the network shows
		// up only after a waitFor.
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * The view must be a TextView; anything else throws ClassCastException.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only the latest toast is compared. An earlier matching toast that a later one replaced does
	 * not count, and the wait gives up after 8 s.
	 */
	static boolean toast(String s) {
		return AppHost.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()), 8000);
	}

	/** The main screen on its personal tab. */
	static Activity personalTab() {
		// A null intent, as a launcher start would send.
		Activity main = AppHost.open(WisdomCityActivity.class, null);
		tap(main, R.id.wisdomcity_tab4);
		return main;
	}

	static Activity openFrom(Activity main, int id) {
		tap(main, id);
		// Returns null when the tap started no activity, so callers that use the result need the
		// tap to start one.
		return AppHost.openNext();
	}

	/** The login screen from a logged-out personal tab. */
	static Activity login() {
		Activity main = personalTab();
		// Logging out first means the login entry can be reached even after signUp left a session
		// stored.
		tap(main, R.id.my_userexit);
		return openFrom(main, R.id.my_noteLogin);
	}

	static void logIn(Activity login, String tel, String pwd) {
		type(login, R.id.userlogin_name, tel);
		type(login, R.id.userlogin_password, pwd);
		tap(login, R.id.userlogin_sumbit);
	}

	/** Answers the picture captcha that caller opened with the code drawn for it (or a wrong one) and hands the result back. */
	static void answerCaptcha(Activity caller, boolean right) throws Exception {
		// The captcha dialog is started only after a service reply, so the test waits for a
		// started activity before opening it.
		assertTrue(AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 8000));
		Activity dialog = AppHost.openNext();
		assertEquals(GetCodeDialogActivity.class, dialog.getClass());
		ImageView image = (ImageView) dialog.findViewById(R.id.getcode_dialog_image);
		// The picture arrives asynchronously. Once it has, the dialog's private cookieSession is
		// read by reflection so StubServer can give the code it drew for that session.
		assertTrue(AppHost.waitFor(() -> image.getDrawable() != null, 8000));
		Field f = GetCodeDialogActivity.class.getDeclaredField("cookieSession");
		f.setAccessible(true);
		// "abcd" serves as the wrong answer.
		type(dialog, R.id.getcode_dialog_code, right ? StubServer.captchaFor((String) f.get(dialog)) : "abcd");
		tap(dialog, R.id.getcode_dialog_ok);
		// Robolectric does not deliver results by itself. This hands the dialog's result code and
		// intent to the caller's onActivityResult.
		shadowOf(caller).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	@Test
	public void logInChecksFieldsShowsWrongPasswordAndStoresSession() {
		AppHost.signUp("张三", TEL, PWD);
		Activity login = login();
		// No cookie is stored, because login() logged out.
		assertFalse(MyCookie.isCookie(prefs()));
		// An empty submit is refused on the device. The toast is checked without waiting, so no
		// request is made.
		tap(login, R.id.userlogin_sumbit);
		assertEquals("输入框不能为空!", ShadowToast.getTextOfLatestToast());
		logIn(login, TEL, "wrong99");
		assertTrue(toast("错误的用户名或密码"));
		// A wrong password leaves the login screen open.
		assertFalse(login.isFinishing());
		logIn(login, TEL, PWD);
		// On success the screen finishes with RESULT_OK and stores the tel, the password and a
		// session cookie.
		assertTrue(AppHost.waitFor(login::isFinishing, 8000));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(TEL, prefs().getString("setting_tel", ""));
		assertEquals(PWD, prefs().getString("setting_password", ""));
		assertTrue(MyCookie.isCookie(prefs()));
	}

	@Test
	public void registerWithBannerCodeLockNotesAndChecksThenLoggedIn() {
		Activity login = login();
		Activity reg = openFrom(login, R.id.userlogin_registration);
		// The banner stays hidden until the sign-up count arrives, then shows a number in its
		// sentence.
		TextView banner = (TextView) reg.findViewById(R.id.userregistration_title);
		assertTrue(AppHost.waitFor(() -> banner.getVisibility() == View.VISIBLE, 8000));
		assertTrue(banner.getText().toString().matches("全国已经有\\d+个车友加入好车网"));
		assertEquals("注册", text(reg, R.id.userregistration_sumbit));

		// Seven digits are refused at once, before any request is sent.
		type(reg, R.id.userregistration_tel, "1381234");
		tap(reg, R.id.userregistration_getCaptcha);
		assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.userregistration_tel, TEL);
		tap(reg, R.id.userregistration_getCaptcha);
		assertTrue(toast("获取验证码成功"));
		View get = reg.findViewById(R.id.userregistration_getCaptcha);
		// While the countdown runs, the button is not clickable and its label must fall between
		// 100 and 119 seconds. Advancing the main looper's clock by 121 s must enable it again and
		// restore its label.
		assertFalse(get.isClickable());
		assertTrue(text(reg, R.id.userregistration_getCaptcha).matches("1[01]\\ds后重新获取"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertTrue(get.isClickable());
		assertEquals("获取验证码", text(reg, R.id.userregistration_getCaptcha));

		// Typing alone updates the note, since setText fires the field's watchers. "abc" has 3
		// characters, under the minimum of 6.
		type(reg, R.id.userregistration_passwd, "abc");
		assertEquals("密码的长度不小于6，不大于20", text(reg, R.id.userregistration_note));
		// The confirmation is typed before the password, so the mismatch note appears when the
		// password changes.
		type(reg, R.id.userregistration_passwd1, "abc124");
		type(reg, R.id.userregistration_passwd, PWD);
		assertEquals("验证密码与密码不符，请重新输入", text(reg, R.id.userregistration_note));

		// With the name and captcha still empty, the note names five fields.
		tap(reg, R.id.userregistration_sumbit);
		assertEquals("五个参数不能为空!", text(reg, R.id.userregistration_note));
		type(reg, R.id.userregistration_truename, "李四");
		type(reg, R.id.userregistration_captcha, StubServer.lastCode(TEL));
		tap(reg, R.id.userregistration_sumbit);
		// With all fields filled, the mismatch between PWD and abc124 is reported by toast instead
		// of the note.
		assertEquals("验证密码与密码不符，请重新输入", ShadowToast.getTextOfLatestToast());
		// "abc12" has 5 characters and both fields match, so the submit fails on length alone.
		type(reg, R.id.userregistration_passwd, "abc12");
		type(reg, R.id.userregistration_passwd1, "abc12");
		tap(reg, R.id.userregistration_sumbit);
		assertEquals("密码为6到20个数字或字符", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.userregistration_passwd, PWD);
		type(reg, R.id.userregistration_passwd1, PWD);
		tap(reg, R.id.userregistration_sumbit);
		assertTrue(toast("注册成功"));
		assertTrue(AppHost.waitFor(reg::isFinishing, 8000));
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// Passing registration's RESULT_OK back must close the login screen as well.
		shadowOf(login).receiveResult(reg.getIntent(), Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		assertEquals("李四", prefs().getString("setting_name", ""));
		assertEquals(TEL, prefs().getString("setting_tel", ""));
		assertTrue(MyCookie.isCookie(prefs()));
	}

	@Test
	public void resetPasswordThroughPictureCaptchaThenLoggedInWithNewPassword() throws Exception {
		AppHost.signUp("张三", TEL, PWD);
		Activity login = login();
		Activity reset = openFrom(login, R.id.userlogin_findpassword);
		// The reset screen reuses the registration layout, with the name row hidden and a
		// different button label.
		assertEquals(View.GONE, reset.findViewById(R.id.userregistration_truenamelinear).getVisibility());
		assertEquals("修改密码", text(reset, R.id.userregistration_sumbit));
		type(reset, R.id.userregistration_tel, TEL);
		// signUp requested a code for TEL moments earlier, and this tap leads to the picture
		// captcha, which is answered correctly here.
		tap(reset, R.id.userregistration_getCaptcha);
		answerCaptcha(reset, true);
		assertTrue(toast("获取验证码成功"));

		tap(reset, R.id.userregistration_sumbit);
		// Here the note names four fields, since there is no name.
		assertEquals("四个参数不能为空!", text(reset, R.id.userregistration_note));
		type(reset, R.id.userregistration_captcha, StubServer.lastCode(TEL));
		type(reset, R.id.userregistration_passwd, "newpass1");
		type(reset, R.id.userregistration_passwd1, "newpass1");
		tap(reset, R.id.userregistration_sumbit);
		assertTrue(toast("修改密码成功"));
		assertTrue(AppHost.waitFor(reset::isFinishing, 8000));
		shadowOf(login).receiveResult(reset.getIntent(), shadowOf(reset).getResultCode(), null);
		assertTrue(login.isFinishing());
		// The new password is stored and the session stays logged in.
		assertEquals("newpass1", prefs().getString("setting_password", ""));
		assertTrue(MyCookie.isCookie(prefs()));

		Activity again = login();
		// After the reset, the old password is refused.
		logIn(again, TEL, PWD);
		assertTrue(toast("错误的用户名或密码"));
		logIn(again, TEL, "newpass1");
		assertTrue(AppHost.waitFor(again::isFinishing, 8000));
	}

	@Test
	public void changePasswordChecksReLogsInAndNextLoginTakesIt() {
		AppHost.signUp("张三", TEL, PWD);
		Activity psw = openFrom(personalTab(), R.id.my_changePwd);
		tap(psw, R.id.userchangepsw_sumbit);
		// This screen has three fields, and its length limit is 12, not 20.
		assertEquals("三个参数不能为空!", text(psw, R.id.userchangepsw_note));
		// 13 characters is over the limit of 12.
		type(psw, R.id.userchangepsw_passwd, "abcdefghijklm");
		assertEquals("密码的长度不小于6，不大于12", text(psw, R.id.userchangepsw_note));
		type(psw, R.id.userchangepsw_oldpassword, PWD);
		type(psw, R.id.userchangepsw_passwd, "newpass1");
		type(psw, R.id.userchangepsw_passwd1, "newpass2");
		tap(psw, R.id.userchangepsw_sumbit);
		// A mismatched confirmation is caught before the old password is checked.
		assertEquals("验证密码与密码不符，请重新输入", ShadowToast.getTextOfLatestToast());
		type(psw, R.id.userchangepsw_passwd1, "newpass1");
		type(psw, R.id.userchangepsw_oldpassword, "wrong99");
		tap(psw, R.id.userchangepsw_sumbit);
		// A wrong old password is refused by the server's reply.
		assertTrue(toast("原密码错误"));
		type(psw, R.id.userchangepsw_oldpassword, PWD);
		tap(psw, R.id.userchangepsw_sumbit);
		assertTrue(toast("修改成功"));
		// The screen has already finished by the time its success toast is seen, so no wait is
		// needed.
		assertTrue(psw.isFinishing());
		assertEquals("newpass1", prefs().getString("setting_password", ""));

		Activity login = login();
		logIn(login, TEL, "newpass1");
		assertTrue(AppHost.waitFor(login::isFinishing, 8000));
	}

	@Test
	public void changeBoundPhoneInTwoStepsWithTheUnbindingCodeThenNewPhoneLogsIn() {
		AppHost.signUp("张三", TEL, PWD);
		// The cast is needed to reach the support fragment manager for the success dialog.
		FragmentActivity bind = (FragmentActivity) openFrom(personalTab(), R.id.my_changeBind);
		// Step 1 shows the bound number in a field that cannot take focus.
		assertEquals(TEL, text(bind, R.id.changebind_phone));
		assertFalse(bind.findViewById(R.id.changebind_phone).isFocusable());
		// Step 1 asks for the unbinding code (getcode1): no picture captcha, and the code check(code1) takes.
		tap(bind, R.id.changebind_getCaptcha);
		assertTrue(toast("获取验证码成功"));
		// No captcha dialog was started in step 1.
		assertNull(shadowOf(bind).getNextStartedActivity());
		type(bind, R.id.changebind_Captcha, StubServer.lastCode(TEL));
		tap(bind, R.id.changebind_sumbit);
		assertTrue(toast("验证成功"));
		// After step 1, the button becomes the bind action and the phone field is emptied for the
		// new number.
		assertEquals("绑定", text(bind, R.id.changebind_sumbit));
		assertEquals("", text(bind, R.id.changebind_phone));

		type(bind, R.id.changebind_phone, TEL);
		tap(bind, R.id.changebind_getCaptcha);
		// Asking to bind the current number is refused with a toast, and no code is sent.
		assertEquals("请求绑定的号码与账号一致，无需再次绑定!", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.changebind_phone, TEL2);
		// Clearing the toasts means the next wait can pass only on a toast shown after this tap.
		ShadowToast.reset();
		tap(bind, R.id.changebind_getCaptcha);
		assertTrue(toast("获取验证码成功"));
		type(bind, R.id.changebind_Captcha, StubServer.lastCode(TEL2));
		tap(bind, R.id.changebind_sumbit);
		// Success is shown in a RemindDialogFragment tagged "dialog", which appears only after the
		// reply arrives.
		assertTrue(AppHost.waitFor(() -> bind.getSupportFragmentManager().findFragmentByTag("dialog") != null, 8000));
		RemindDialogFragment done = (RemindDialogFragment) bind.getSupportFragmentManager().findFragmentByTag("dialog");
		AppHost.waitFor(() -> done.getView() != null, 2000);
		assertEquals("重新绑定成功!", ((TextView) done.getView().findViewById(R.id.reminddialogfragment_content)).getText().toString());
		// The new number is stored and the cookie cleared, so the account must log in again.
		assertEquals(TEL2, prefs().getString("setting_tel", ""));
		assertFalse(MyCookie.isCookie(prefs()));
		done.getView().findViewById(R.id.reminddialogfragment_ok).performClick();
		assertTrue(bind.isFinishing());

		Activity login = login();
		// The old number no longer logs in; the new one logs in with the same password.
		logIn(login, TEL, PWD);
		assertTrue(toast("错误的用户名或密码"));
		logIn(login, TEL2, PWD);
		assertTrue(AppHost.waitFor(login::isFinishing, 8000));
	}

	@Test
	public void serverRefusalsWrongSmsAndPictureCodesAndAStaleStoredPassword() throws Exception {
		Activity reg = openFrom(login(), R.id.userlogin_registration);
		type(reg, R.id.userregistration_truename, "李四");
		type(reg, R.id.userregistration_tel, TEL);
		type(reg, R.id.userregistration_passwd, PWD);
		type(reg, R.id.userregistration_passwd1, PWD);
		// Makes the next /getcode request fail. The button must stay clickable, so the retry at
		// once goes through.
		StubServer.failNext("/getcode");
		tap(reg, R.id.userregistration_getCaptcha);
		assertTrue(toast("服务器返回出错"));
		assertTrue(reg.findViewById(R.id.userregistration_getCaptcha).isClickable());
		tap(reg, R.id.userregistration_getCaptcha);
		assertTrue(toast("获取验证码成功"));
		// Picks a code that cannot match the one StubServer sent.
		type(reg, R.id.userregistration_captcha, "000000".equals(StubServer.lastCode(TEL)) ? "111111" : "000000");
		tap(reg, R.id.userregistration_sumbit);
		assertTrue(toast("验证码错误"));
		assertFalse(reg.isFinishing());
		// Within 10 minutes the next code needs the picture code; a wrong one is refused.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		tap(reg, R.id.userregistration_getCaptcha);
		answerCaptcha(reg, false);
		assertTrue(toast("图片验证码错误"));

		// The password was changed elsewhere: the re-login before a change fails with login_lose.
		AppHost.signUp("张三", TEL2, PWD);
		// Stores a password that does not match the account's PWD, so the re-login before the
		// change fails.
		prefs().edit().putString("setting_password", "old999").commit();
		Activity psw = openFrom(personalTab(), R.id.my_changePwd);
		type(psw, R.id.userchangepsw_oldpassword, PWD);
		type(psw, R.id.userchangepsw_passwd, "newpass1");
		type(psw, R.id.userchangepsw_passwd1, "newpass1");
		tap(psw, R.id.userchangepsw_sumbit);
		assertTrue(toast(psw.getString(R.string.login_lose)));
		// The failure leaves the change screen open.
		assertFalse(psw.isFinishing());
	}

	/** Drags the list's end up past the footer, as a finger pulling to load more. */
	static void pullUp(PullToRefreshView view, ListView list) {
		// Shows the last row and lets the layout run, so the list stands at its end before the
		// drag.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// All the events share one downTime, as a single gesture does.
		long t = SystemClock.uptimeMillis();
		// The finger moves from y 400 to -800, dragging 1200 pixels upward.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 400 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, -800 },
				{ MotionEvent.ACTION_UP, -800 } }) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
	}

	@Test
	public void messagesPageAndReLogInWithoutStoredCookie() {
		AppHost.signUp("张三", TEL, PWD);
		// Posts 25 messages, more than one 20-row page.
		for (int i = 1; i <= 25; i++) {
			StubServer.postMessage(TEL, "消息" + i, "内容" + i);
		}
		Activity main = personalTab();
		Activity msgs = openFrom(main, R.id.my_message);
		ListView list = (ListView) msgs.findViewById(R.id.message_list);
		// The first load brings 20 rows, so loading more must add the remaining 5.
		assertTrue(AppHost.waitFor(() -> list.getCount() == 20, 8000));
		View row = list.getAdapter().getView(0, null, list);
		TextView title = (TextView) row.findViewById(R.id.message_list_title);
		// Row 0 shows the newest message, and its title is drawn in red on this first load.
		assertEquals("消息25", title.getText().toString());
		assertEquals(msgs.getResources().getColor(R.color.red), title.getCurrentTextColor());
		pullUp((PullToRefreshView) msgs.findViewById(R.id.message_refreshview), list);
		assertTrue(AppHost.waitFor(() -> list.getCount() == 25, 8000));

		msgs.finish();
		// With the cookie removed, loading the messages has to log in again with the stored tel
		// and password. The assertion below shows a cookie is stored once more.
		prefs().edit().remove("setting_cookie").commit();
		Activity again = openFrom(main, R.id.my_message);
		ListView list2 = (ListView) again.findViewById(R.id.message_list);
		assertTrue(AppHost.waitFor(() -> list2.getCount() == 20, 8000));
		assertTrue(MyCookie.isCookie(prefs()));
		title = (TextView) list2.getAdapter().getView(0, null, list2).findViewById(R.id.message_list_title);
		// The same title is drawn in black on this second load.
		assertEquals(again.getResources().getColor(R.color.black), title.getCurrentTextColor());

		// a stale stored password: the failed re-login still ends the load-more and the refresh
		prefs().edit().remove("setting_cookie").putString("setting_password", "wrong1").commit();
		PullToRefreshView refresh = (PullToRefreshView) again.findViewById(R.id.message_refreshview);
		pullUp(refresh, list2);
		// The footer's state field reads 4 just after the pull. It must return to 2 once the
		// failed re-login ends the load.
		assertEquals(4, (int) ReflectionHelpers.getField(refresh, "mFooterState"));
		assertTrue(AppHost.waitFor(() -> (int) ReflectionHelpers.getField(refresh, "mFooterState") == 2, 8000));
		// A header refresh started directly must also end, with mHeaderState back at 2, although
		// the re-login fails.
		refresh.headerRefreshing();
		assertTrue(AppHost.waitFor(() -> (int) ReflectionHelpers.getField(refresh, "mHeaderState") == 2, 8000));
	}
}
