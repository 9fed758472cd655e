/*
 * Helpers shared by the Robolectric tests start the stub server, build server addresses from the
 * app's domainName string, and drive screens as the system would. waitUntil is the core loop: it
 * drains the main looper, checks a condition, and sleeps briefly so the app's worker threads can
 * post their results, failing after a timeout. launch builds an activity and runs it through
 * setup. follow turns the intent an activity last started into a launched screen, so tests chain
 * screens by following the previous one.
 */
package com.norrotra.sxlxwx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Shared steps of the app's tests: the stub server, waiting for the app's own worker threads,
 * and following the screens the app starts.
 */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	public static void startServer() {
		try {
			// Any IOException becomes an AssertionError, so the @Before methods need not declare
			// it and the test fails at once.
			stubs.StubServer.start();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The address of a server call, on the server the app is set to (R.string.domainName). */
	public static String serverUrl(String path) {
		return context().getString(R.string.domainName) + path;
	}

	/** What the stub server answers to a call, read as the app reads it. */
	@SuppressWarnings("rawtypes")
	public static java.util.List serverList(String path) throws Exception {
		// The response is fetched with the app's own request helper and parsed with its SAX
		// reader, so a test sees exactly what the app would; the cast expects the parsed object to
		// be a List.
		return (java.util.List) com.norrotra.sxlxwx.xml.sax.SaxXMLReader.getObject(
				com.norrotra.sxlxwx.utils.StringUtils.executionRequest(serverUrl(path)));
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	public static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// Idling first runs callbacks already posted to the main thread, so a condition can
			// pass on the first round without any sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that holds just at the
			// deadline still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + timeoutMillis + " ms");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void waitUntil(BooleanSupplier condition) {
		waitUntil(condition, 15000);
	}

	/** The intent the launcher starts the app with. */
	public static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(context(), com.norrotra.sxlxwx.view.FreeHomeActivity.class);
	}

	/** Marks the first run as done, as Main does after its guide pages. */
	public static void firstRunDone() {
		// The app reads this same preferences file and key; commit writes synchronously, so the
		// flag is stored before the next launch.
		context().getSharedPreferences("sxlxwxdata", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", true).commit();
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup runs create, start, postCreate, resume and visible, so the returned screen is
		// fully shown.
		return controller.setup().get();
	}

	/** Starts, as the system would, the next screen that the given activity asked for. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		// getNextStartedActivity removes the intent from the shadow, so each started screen can be
		// followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
		}
		try {
			// The intent must name an explicit component; the cast to Class<T> is unchecked, so a
			// type mismatch only surfaces where the caller uses the result.
			Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
			return launch(type, new Intent(next));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
