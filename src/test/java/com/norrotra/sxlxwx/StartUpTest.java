/*
 * Checks the launcher path under Robolectric: FreeHomeActivity started by the launcher intent
 * either finishes and hands over to Main's guide pages on first start or, once firstRunDone has
 * run, opens the logged-in HomeActivity when a user id is stored, or else stays as the guest home.
 * swipe feeds a synthetic drag so the last guide page can be left; each test follows the started
 * activity and inspects its grid of tiles.
 */
package com.norrotra.sxlxwx;

import static com.norrotra.sxlxwx.AppTestSupport.context;
import static com.norrotra.sxlxwx.AppTestSupport.firstRunDone;
import static com.norrotra.sxlxwx.AppTestSupport.follow;
import static com.norrotra.sxlxwx.AppTestSupport.launch;
import static com.norrotra.sxlxwx.AppTestSupport.launcherIntent;
import static com.norrotra.sxlxwx.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norrotra.sxlxwx.event.MainViewPager;
import com.norrotra.sxlxwx.view.CatalogListActivity;
import com.norrotra.sxlxwx.view.FreeHomeActivity;
import com.norrotra.sxlxwx.view.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** First start, later starts, the home grid. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	/**
	 * Sends down, two moves and up 20 ms apart at y=100, so a drag from 400 to 20 passes 210
	 * halfway; the test drags leftward on the last guide page.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void firstStartShowsGuidePagesPreparesDataAndOpensHome() {
		FreeHomeActivity launcher = launch(FreeHomeActivity.class, launcherIntent());
		// On first start the launcher finishes at once and starts Main.
		assertTrue(launcher.isFinishing());
		Main main = follow(launcher);

		MainViewPager pager = (MainViewPager) main.findViewById(R.id.guidePages);
		assertEquals(3, pager.getAdapter().getCount());
		// One dot per page; the current page's dot is disabled and the others are enabled.
		assertEquals(3, main.getDots().length);
		assertFalse(main.getDots()[0].isEnabled());
		pager.setCurrentItem(2);
		assertEquals(2, main.getCurrentIndex());
		assertFalse(main.getDots()[2].isEnabled());
		assertTrue(main.getDots()[0].isEnabled());

		// The source database is written under external storage at a path built from two string
		// resources; the test waits until the file exists.
		File sourceDb = new File(Environment.getExternalStorageDirectory(),
				main.getString(R.string.databasePathDirectoryStr) + main.getString(R.string.databaseSourceFileStr));
		waitUntil(sourceDb::exists);

		// Swiping past the last page shows a progress dialog, then starts the next activity with
		// isFirstIn stored as true.
		swipe(pager, 400, 20);
		assertTrue(main.getProgressDialog().isShowing());
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertTrue(context().getSharedPreferences("sxlxwxdata", Context.MODE_PRIVATE).getBoolean("isFirstIn", false));

		FreeHomeActivity home = follow(main);
		assertFalse(home.isFinishing());
		GridView grid = (GridView) home.findViewById(R.id.homeContentGridView);
		int tiles = 0;
		// The adapter also holds null placeholder cells, so only non-null items count: 7 tiles.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			tiles += grid.getAdapter().getItem(i) == null ? 0 : 1;
		}
		assertEquals(7, tiles);
	}

	@Test
	public void laterStartWithStoredUserOpensLoggedInHome() {
		firstRunDone();
		// Committed before the launch so the launcher reads the stored user.
		context().getSharedPreferences("sxlxwxdata", Context.MODE_PRIVATE).edit()
				.putString("userId", "1001").putString("realName", "张三").commit();
		FreeHomeActivity launcher = launch(FreeHomeActivity.class, launcherIntent());
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric keeps the started Intent object itself, which FreeHomeActivity then resets to the
		// guest id; a device hands the home a copy made at the start, as this second start does.
		launcher.lastIsLogin();
		HomeActivity home = follow(launcher);
		assertTrue(home.isLogin());
		assertEquals(home.getString(R.string.nihao) + "张三", ((TextView) home.findViewById(R.id.homeTitle)).getText().toString());
		GridView grid = (GridView) home.findViewById(R.id.homeContentGridView);
		// The logged-in grid's third tile reads "在线考试".
		assertEquals("在线考试", ((TextView) grid.getChildAt(2).findViewById(R.id.homeContentItmeText)).getText().toString());
	}

	@Test
	public void laterStartAsGuestShowsGuestHomeWhoseTilesRunTheirMethods() {
		firstRunDone();
		FreeHomeActivity home = launch(FreeHomeActivity.class, launcherIntent());
		assertFalse(home.isFinishing());
		GridView grid = (GridView) home.findViewById(R.id.homeContentGridView);
		View examTile = null;
		for (int i = 0; i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i).findViewById(R.id.homeContentItmeLayout);
			if ("openOnlineExam".equals(tile.getTag())) {
				examTile = tile;
				assertEquals("免费考试", ((TextView) tile.findViewById(R.id.homeContentItmeText)).getText().toString());
			}
		}
		// A placeholder cell's view, recycled for a tile, shows the tile.
		int placeholder = grid.getAdapter().getCount() - 1;
		// The last adapter item is a null placeholder.
		assertEquals(null, grid.getAdapter().getItem(placeholder));
		// Its view, passed as convertView for position 0, must come back with the tile layout
		// visible.
		View reused = grid.getAdapter().getView(0, grid.getChildAt(placeholder), grid);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.homeContentItmeLayout).getVisibility());

		// The exam tile opens the catalog list with operatingType set to the online-exam string
		// id.
		examTile.performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(CatalogListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(R.string.onlineExamActivity, next.getIntExtra("operatingType", -1));
	}
}
