/*
 * Exercises the More screen and the VersionService it starts: the network checkboxes saved on
 * stop, the storage location dialog and where downloads then go, and the app and question-bank
 * update checks. Each test starts the server and marks external storage mounted before anything
 * reads a path. Robolectric only records started services, so runVersionService takes the queued
 * intent and drives the service by hand. The service's dialogs, toasts, notification and install
 * intent are then awaited with waitUntil. The "sxlxwxdata" prefs carry state from one screen, or
 * one launch, to the next.
 */
package com.norrotra.sxlxwx;

import static com.norrotra.sxlxwx.AppTestSupport.context;
import static com.norrotra.sxlxwx.AppTestSupport.firstRunDone;
import static com.norrotra.sxlxwx.AppTestSupport.launch;
import static com.norrotra.sxlxwx.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norrotra.sxlxwx.service.VersionService;
import com.norrotra.sxlxwx.view.CatalogListActivity;
import com.norrotra.sxlxwx.view.FreeHomeActivity;
import com.norrotra.sxlxwx.view.LessonActivity;
import com.norrotra.sxlxwx.view.MoreDetailActivity;
import com.norrotra.sxlxwx.view.OnlinePracticeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The More screen's network settings, storage location and update check. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		// bankFile, the downloaded package and the default storage root all sit under external
		// storage, which must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static SharedPreferences prefs() {
		return context().getSharedPreferences("sxlxwxdata", Context.MODE_PRIVATE);
	}

	private static String str(int id) {
		return context().getString(id);
	}

	/** The intent the home screens give the More screen (a guest's). */
	private static ActivityController<MoreDetailActivity> openMore() {
		// The class is named through a string resource, so the screen is addressed the same way
		// the app addresses it.
		Intent intent = new Intent().setClassName(context(), str(R.string.moreDetailActivity)).putExtra("userId", "0");
		return Robolectric.buildActivity(MoreDetailActivity.class, intent).setup();
	}

	private static void useWifi() {
		// Makes the active network a connected Wi-Fi one; tests that skip this run with no Wi-Fi,
		// which decides whether practice and bank downloads proceed.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	/** Runs, as the system would, the VersionService the screen asked for, with the screen's intent. */
	private static ServiceController<VersionService> runVersionService() {
		// getNextStartedService removes the intent from the queue, so each start request can be
		// run only once; startCommand(0, 1) passes no flags and start id 1.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(VersionService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(VersionService.class, started).create().startCommand(0, 1);
	}

	private static AlertDialog waitForAlert() {
		// ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly, or the
		// checking-progress dialog would be taken for the offer.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static boolean progressShown(int messageId) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Appending "" turns a null message into "null", so the comparison never throws.
			if (d instanceof ProgressDialog && str(messageId).equals(shadowOf((ProgressDialog) d).getMessage() + "")) {
				return true;
			}
		}
		return false;
	}

	private static File bankFile(int extensionId) {
		// The path is the external storage root, then the database directory, the base file name
		// and an extension resource; the extension picks which bank file is meant.
		return new File(Environment.getExternalStorageDirectory(), str(R.string.databasePathDirectoryStr)
				+ str(R.string.databaseSourceFileStr) + str(extensionId));
	}

	private static Intent practiceCatalogIntent() {
		return new Intent().setClass(context(), CatalogListActivity.class).putExtra("userId", "0")
				.putExtra("operatingType", R.string.onlinePracticeActivity);
	}

	@Test
	public void networkBoxesAreSavedOnStopAndStopOffWifiRefusesPracticeOnMobile() {
		ActivityController<MoreDetailActivity> controller = openMore();
		MoreDetailActivity more = controller.get();
		((View) more.findViewById(R.id.isOpenWFCheckBox).getParent()).performClick();
		((View) more.findViewById(R.id.isOpenWFCheckBox2).getParent()).performClick();
		// The full teardown reaches onStop, where the boxes are written, so the prefs are asserted
		// only afterwards.
		controller.pause().stop().destroy();
		assertTrue(prefs().getBoolean("isOpenWF", false));
		assertTrue(prefs().getBoolean("isOpenWFDownload", false));
		MoreDetailActivity again = openMore().get();
		assertTrue(((CheckBox) again.findViewById(R.id.isOpenWFCheckBox)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.isOpenWFCheckBox2)).isChecked());

		OnlinePracticeActivity practice = launch(OnlinePracticeActivity.class, new Intent(practiceCatalogIntent())
				.setClass(context(), OnlinePracticeActivity.class).putExtra("rootCatalogId", "1003")
				.putExtra("rootCatalogName", "会计基础"));
		// No Wi-Fi network is set here, so with the Wi-Fi-only box ticked the practice screen
		// answers with a refusal.
		AlertDialog refusal = waitForAlert();
		assertEquals(str(R.string.notWIFIErrorStr), shadowOf(refusal).getMessage().toString());
		// Its negative button sends the user to the More screen and finishes practice.
		refusal.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> shadowOf(practice).peekNextStartedActivity() != null);
		assertEquals(MoreDetailActivity.class.getName(),
				shadowOf(practice).getNextStartedActivity().getComponent().getClassName());
		assertTrue(practice.isFinishing());
	}

	@Test
	public void storageChoiceListsBothPlacesIsSavedAndUsedForCoursewareDownloads() throws Exception {
		// Canonical paths keep the later string comparisons from failing on symlinked temp
		// directories.
		File inside = Environment.getExternalStorageDirectory().getCanonicalFile();
		File sdCard = Files.createTempDirectory("sdcard").toFile().getCanonicalFile();
		StorageManager storage = (StorageManager) context().getSystemService(Context.STORAGE_SERVICE);
		// Clearing the volumes first leaves exactly the two added below for the dialog to offer.
		shadowOf(storage).resetStorageVolumeList();
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("inside", inside, "内置存储",
				Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", sdCard, "存储卡",
				Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());

		ActivityController<MoreDetailActivity> controller = openMore();
		MoreDetailActivity more = controller.get();
		more.getWindow().getDecorView().findViewWithTag("selectStorageLocationClick").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		RadioButton insideRadio = (RadioButton) dialog.findViewById(R.id.insideStorageRadio);
		RadioButton sdRadio = (RadioButton) dialog.findViewById(R.id.sdCardRadio);
		// The inside storage is ticked by default; picking the card checks it and closes the
		// dialog at once.
		assertTrue(insideRadio.isChecked());
		sdRadio.performClick();
		assertTrue(sdRadio.isChecked());
		assertFalse(dialog.isShowing());
		controller.pause().stop().destroy();
		// The saved location is the card volume's root path.
		assertEquals(sdCard.getPath(), prefs().getString("currResourcesSavePath", null));

		LessonActivity lesson = launch(LessonActivity.class, new Intent().setClass(context(), LessonActivity.class)
				.putExtra("userId", "0").putExtra("courseid", "1").putExtra("courseName", "会计基础"));
		// The lesson screen then puts videos in the video directory under the chosen root,
		// creating it if needed.
		assertEquals(new File(sdCard, str(R.string.videoStorageDirectoryStr)).getPath(), lesson.getVideoStorageDirectory());
		assertTrue(new File(lesson.getVideoStorageDirectory()).isDirectory());
	}

	@Test
	public void updateFromMoreScreenOffersTheNewVersionDownloadsItWithProgressAndInstalls() throws Exception {
		firstRunDone();
		MoreDetailActivity more = openMore().get();
		// "1.0" is the package's version name; the last test raises it to "1.1" so the server has
		// nothing newer to offer.
		assertEquals("当前版本：1.0", ((TextView) more.findViewById(R.id.moreVersionTextView)).getText().toString());
		more.findViewById(R.id.moreVersionTextView).performClick();
		ServiceController<VersionService> service = runVersionService();
		// A check started from More shows a progress dialog, while the silent check at start-up
		// shows none.
		assertTrue(progressShown(R.string.beingDetectVersionDetailedStr));
		AlertDialog offer = waitForAlert();
		// The offer shows the server's change notes, lines separated by CRLF.
		assertEquals("新增题库在线更新\r\n修正练习计时", shadowOf(offer).getMessage().toString());
		// Accepting the offer starts the download, reported through one notification built on the
		// version_download layout.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(R.layout.version_download, notification.contentView.getLayoutId());

		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), str(R.string.installFileNameStr)), apk);
		// ISO-8859-1 decodes any byte, so the downloaded package can be searched for the version
		// name the server put in it.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.ISO_8859_1).contains("versionName=1.1"));
		assertFalse(prefs().contains("isFirstIn"));
		// Inflating the RemoteViews lets the final label and the progress of 100 be read after the
		// download ends.
		View shown = notification.contentView.apply(context(), null);
		assertEquals("已完成", ((TextView) shown.findViewById(R.update_id.tvProcess)).getText().toString());
		assertEquals(100, ((ProgressBar) shown.findViewById(R.update_id.pbDownload)).getProgress());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void silentCheckAtStartFetchesTheNewerBankOnWifiAndItIsSwappedInAtTheNextStart() {
		useWifi();
		firstRunDone();
		// Opening a catalog first records the bundled bank's version, 5, in prefs.
		launch(CatalogListActivity.class, practiceCatalogIntent()); // opens the bundled bank (version 5)
		assertEquals(5, prefs().getInt("phoneSourceDBVersion", 0));
		launch(FreeHomeActivity.class, AppTestSupport.launcherIntent());
		ServiceController<VersionService> service = runVersionService();
		AlertDialog offer = waitForAlert();
		assertFalse(progressShown(R.string.beingDetectVersionDetailedStr));
		// After the neutral button, the newer bank is fetched on Wi-Fi, the stored version becomes
		// 6 and the file gets the success extension.
		offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitUntil(() -> str(R.string.phoneSourceDBDownloadSuccess).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, prefs().getInt("phoneSourceDBVersion", 0));
		assertTrue(bankFile(R.string.phoneSourceDBDownloadSuccessExtensionStr).exists());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		CatalogListActivity next = launch(CatalogListActivity.class, practiceCatalogIntent());
		// The next catalog launch swaps the downloaded bank in, so the success file is gone and
		// the first group now has 3 children.
		assertFalse(bankFile(R.string.phoneSourceDBDownloadSuccessExtensionStr).exists());
		assertEquals(3, ((ExpandableListView) next.findViewById(R.id.catalogListId)).getExpandableListAdapter()
				.getChildrenCount(0));
	}

	@Test
	public void alreadyLatestIsToldFromMoreAndNoBankIsFetchedOffWifi() {
		// With the version name raised to 1.1 the server offers nothing newer, and without Wi-Fi
		// no bank file of either extension is written.
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "1.1";
		MoreDetailActivity more = openMore().get();
		more.findViewById(R.id.moreVersionTextView).performClick();
		ServiceController<VersionService> service = runVersionService();
		waitUntil(() -> str(R.string.currVersionIsNew).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertFalse(bankFile(R.string.downloadExtensionStr).exists());
		assertFalse(bankFile(R.string.phoneSourceDBDownloadSuccessExtensionStr).exists());
	}
}
