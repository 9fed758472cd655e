/*
 * Robolectric tests that drive login, registration, logout, the member centre and avatar upload
 * against the test server that AppTestSupport starts before each test. Screens are reached as a
 * user would: clicking a control, then following the started intent. Logged-in states are set up
 * by writing the "sxlxwxdata" preferences the app reads. Results that depend on the server arrive
 * asynchronously, so the tests wait for them with waitUntil before asserting.
 */
package com.norrotra.sxlxwx;

import static com.norrotra.sxlxwx.AppTestSupport.context;
import static com.norrotra.sxlxwx.AppTestSupport.firstRunDone;
import static com.norrotra.sxlxwx.AppTestSupport.follow;
import static com.norrotra.sxlxwx.AppTestSupport.launch;
import static com.norrotra.sxlxwx.AppTestSupport.launcherIntent;
import static com.norrotra.sxlxwx.AppTestSupport.serverUrl;
import static com.norrotra.sxlxwx.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.view.FreeHomeActivity;
import com.norrotra.sxlxwx.view.HomeActivity;
import com.norrotra.sxlxwx.view.MemberCenterActivity;
import com.norrotra.sxlxwx.view.UserOperatingActivity;

import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** Log in, register, log out, member centre, change avatar. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		firstRunDone();
	}

	private static SharedPreferences prefs() {
		// The same preference file the app uses for login data, the device guid and read messages.
		return context().getSharedPreferences("sxlxwxdata", Context.MODE_PRIVATE);
	}

	/** The login screen as the guest home's "my school" tab opens it. */
	private static UserOperatingActivity loginScreen() {
		FreeHomeActivity guest = launch(FreeHomeActivity.class, launcherIntent());
		guest.findViewById(R.id.wodewangxiaoLayout).performClick();
		return follow(guest);
	}

	/** A stored login, as an earlier log-in left it; the app then starts on the logged-in home. */
	private static ActivityController<HomeActivity> storedLoginHome(String userId, String realName, String balance,
			String avatar) {
		// Written with commit so the values are saved before the launcher reads them.
		prefs().edit().putString("userId", userId).putString("realName", realName).putString("accountOver", balance)
				.putString("avatar", avatar).commit();
		FreeHomeActivity launcher = launch(FreeHomeActivity.class, launcherIntent());
		// Robolectric keeps the started Intent object itself, which the launcher then sets back to the
		// guest id; a device parcels it at once. Starting again gives the extras the home receives.
		launcher.lastIsLogin();
		// getNextStartedActivity also removes the intent from the shadow's queue.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// setup() takes the home through create, start and resume, so it is showing as after a
		// real start.
		return Robolectric.buildActivity(HomeActivity.class, new Intent(next)).setup();
	}

	private static MemberCenterActivity memberCentre(HomeActivity home) {
		home.findViewById(R.id.touxiang).performClick();
		return follow(home);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int avatarWidth(Activity a) {
		// The width of the avatar bitmap tells the 64-pixel downloaded picture apart from the
		// 150-pixel uploaded one.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.touxiang)).getDrawable()).getBitmap().getWidth();
	}

	private static void fillRegistration(UserOperatingActivity page, String name, String password, String confirm,
			String realName, String mobile) {
		type(page, R.id.memberUserNameReg, name);
		type(page, R.id.memberUserPasswordReg, password);
		type(page, R.id.memberUserDeterminePassword, confirm);
		type(page, R.id.memberUserRealName, realName);
		type(page, R.id.memberUserMobile, mobile);
		// Submits the form. Local checks may refuse it with a toast before anything is sent.
		page.findViewById(R.id.lijiezhuceButtonId).performClick();
	}

	@Test
	public void logInOpensHomeWithGreetingAndDownloadedAvatar() {
		UserOperatingActivity login = loginScreen();
		// An account the test server accepts; the assertions below show its id 1002, name 李四 and
		// balance 50.
		type(login, R.id.memberUserNameLogin, "lisi2024");
		type(login, R.id.memberUserPasswordLogin, "7654321");
		login.findViewById(R.id.loginImage).performClick();
		// Login completes asynchronously; the next started activity marks its end.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The login screen closes itself once the home is started.
		assertTrue(login.isFinishing());
		HomeActivity home = follow(login);
		assertEquals(home.getString(R.string.nihao) + "李四", text(home, R.id.homeTitle));
		assertEquals(64, avatarWidth(home));
		assertEquals("1002", prefs().getString("userId", null));
		assertEquals("50", prefs().getString("accountOver", null));
	}

	@Test
	public void logInRefusesShortNameOrPasswordBeforeAskingAndReportsWrongPassword() {
		UserOperatingActivity login = loginScreen();
		// Five characters are refused for either field, while seven pass, so the first two tries
		// are refused before any request.
		type(login, R.id.memberUserNameLogin, "zhang");
		type(login, R.id.memberUserPasswordLogin, "1234567");
		login.findViewById(R.id.loginImage).performClick();
		assertEquals(login.getString(R.string.memberUserLoginNameErrorStr), ShadowToast.getTextOfLatestToast());
		type(login, R.id.memberUserNameLogin, "zhangsan");
		type(login, R.id.memberUserPasswordLogin, "12345");
		login.findViewById(R.id.loginImage).performClick();
		assertEquals(login.getString(R.string.memberUserLoginPassWrodErrorStr), ShadowToast.getTextOfLatestToast());
		// No progress dialog was ever created, which shows the refused tries sent nothing.
		assertNull(login.getProgressDialog());

		// A long enough but wrong password does reach the server, which refuses it.
		type(login, R.id.memberUserPasswordLogin, "7777777");
		login.findViewById(R.id.loginImage).performClick();
		waitUntil(() -> ShadowToast.showedToast(login.getString(R.string.loginErrorExplanation)));
		// After the refusal the dialog is closed, no screen opens and no login is stored.
		assertFalse(login.getProgressDialog().isShowing());
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertFalse(prefs().contains("userId"));
	}

	@Test
	public void registerShowsSuccessPageWhoseQuickLoginEntersHome() {
		UserOperatingActivity page = loginScreen();
		page.findViewById(R.id.regImage).performClick();
		// nanoTime gives a name not yet taken on the server, so the test can run repeatedly.
		fillRegistration(page, "user" + System.nanoTime(), "secret 1", "secret 1", "王五", "13900000003");
		// The success page appears in the same activity, so its button appearing marks a finished
		// registration.
		waitUntil(() -> page.findViewById(R.id.regSuccessOpenLogin) != null);
		// Registration puts the new user's id in the page's intent; the home must end up stored
		// with it.
		String userId = page.getIntent().getStringExtra("userId");
		page.findViewById(R.id.regSuccessOpenLogin).performClick();
		HomeActivity home = follow(page);
		assertEquals(home.getString(R.string.nihao) + "王五", text(home, R.id.homeTitle));
		assertEquals(userId, prefs().getString("userId", null));
	}

	@Test
	public void registerChecksTheFormAndRefusesATakenName() {
		UserOperatingActivity page = loginScreen();
		page.findViewById(R.id.regImage).performClick();
		// The first three forms are refused locally, one toast each: mismatched passwords, a
		// non-Chinese real name, then a short mobile number. Only the fourth, valid form reaches
		// the server, which reports the name as taken.
		fillRegistration(page, "zhangsan", "secret1", "secret2", "王五", "13900000003");
		assertEquals(page.getString(R.string.memberUserDeterminePasswordErrorStr), ShadowToast.getTextOfLatestToast());
		fillRegistration(page, "zhangsan", "secret1", "secret1", "wangwu", "13900000003");
		assertEquals(page.getString(R.string.memberUserRealNameErrorStr), ShadowToast.getTextOfLatestToast());
		fillRegistration(page, "zhangsan", "secret1", "secret1", "王五", "1390000");
		assertEquals(page.getString(R.string.memberUserMobileErrorStr), ShadowToast.getTextOfLatestToast());
		fillRegistration(page, "zhangsan", "secret1", "secret1", "王五", "13900000003");
		waitUntil(() -> ShadowToast.showedToast(page.getString(R.string.regUserNameExistStr)));
		// No success page was shown.
		assertNull(page.findViewById(R.id.regSuccessOpenLogin));
	}

	@Test
	public void logOutFromMemberCentreClearsLoginAndClosesHome() {
		ActivityController<HomeActivity> homeController = storedLoginHome("1001", "张三", "200", "images/default.png");
		MemberCenterActivity centre = memberCentre(homeController.get());
		// Stopped as it would be behind the member centre, so restarting it later shows whether it
		// closes itself on return.
		homeController.pause().stop();
		// In the member centre this button logs out.
		centre.findViewById(R.id.homeButton).performClick();
		assertFalse(prefs().contains("userId"));
		assertFalse(prefs().contains("realName"));
		assertTrue(centre.isFinishing());
		Intent next = shadowOf(centre).getNextStartedActivity();
		assertEquals(UserOperatingActivity.class.getName(), next.getComponent().getClassName());
		// On returning, the home finds the login gone and finishes.
		homeController.restart();
		assertTrue(homeController.get().isFinishing());
	}

	@Test
	public void memberCentreShowsNameAvatarAndBalance() throws Exception {
		// Puts this user's avatar picture in the app's files as avatar.jpg, where the app keeps
		// its local copy.
		Files.copy(Path.of("stubs/data/avatars/1002.png"), context().getFileStreamPath("avatar.jpg").toPath());
		MemberCenterActivity centre = memberCentre(storedLoginHome("1002", "李四", "50", "avatars/1002.png").get());
		assertEquals(centre.getString(R.string.nihao) + "李四", text(centre, R.id.homeTitle));
		// The balance shows with the 元 currency suffix.
		assertEquals("50元", text(centre, R.id.accountOverMoneyId));
		assertEquals(64, avatarWidth(centre));
	}

	@Test
	public void memberCentreRefusesAGuest() {
		// A userId of "0" is not a logged-in user, so the centre shows its refusal dialog.
		MemberCenterActivity centre = launch(MemberCenterActivity.class,
				new Intent(context(), MemberCenterActivity.class).putExtra("userId", "0"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(centre.getString(R.string.notLoginErrorNotUseFunStr), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Pressing the dialog's button closes the centre.
		waitUntil(centre::isFinishing);
	}

	@Test
	public void croppedAvatarIsUploadedKeptShownAndStored() throws Exception {
		HomeActivity home = storedLoginHome("1001", "张三", "200", "images/default.png").get();
		home.findViewById(R.id.touxiang).performClick();
		// Kept so the centre's result can be delivered back to the home at the end.
		Intent toCentre = shadowOf(home).peekNextStartedActivityForResult().intent;
		MemberCenterActivity centre = follow(home);
		centre.findViewById(R.id.touxiang).performClick();
		// Item 1 of the avatar menu opens the crop screen for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent crop = shadowOf(centre).getNextStartedActivityForResult().intent;

		// The crop writes its picture to DCIM/<currAvatarPath> and answers RESULT_OK to request 3.
		File cropped = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "avatar.jpg");
		cropped.getParentFile().mkdirs();
		// 400 pixels square, well above the 150-pixel width the avatar is shown at afterwards.
		Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (OutputStream out = new FileOutputStream(cropped)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, null);

		// The upload completes asynchronously. The stored path changes to this user's new server
		// path when it does.
		waitUntil(() -> prefs().getString("avatar", "").startsWith("avatars/1001-"));
		String path = prefs().getString("avatar", null);
		assertEquals(path, centre.getIntent().getStringExtra("avatar"));
		// The server must hold exactly the bytes of the app's local avatar.jpg.
		byte[] kept = EntityUtils.toByteArray(StringUtils.executionRequest(serverUrl(path)));
		assertArrayEquals(Files.readAllBytes(centre.getFileStreamPath("avatar.jpg").toPath()), kept);
		assertEquals(150, avatarWidth(centre));
		// Result code 1 tells the home that the avatar changed.
		assertEquals(1, shadowOf(centre).getResultCode());
		assertFalse(centre.getProgressDialog().isShowing());
		// Back on the home, the new avatar shows at once.
		shadowOf(home).receiveResult(toCentre, shadowOf(centre).getResultCode(), null);
		assertEquals(150, avatarWidth(home));
	}
}
