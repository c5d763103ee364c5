/*
 * Robolectric tests of the level chooser as the launcher opens it. The progress stored through
 * Utils before launch decides which of the forty cells on each of the ten pages are open. Helpers
 * reach each page through the activity's private viewList field and render cells straight from the
 * grid's adapter, so a cell's image and number can be checked without scrolling.
 */
package com.tellaza.guessxhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChooseWaveActivityTest {
	private static final String[] TITLES = { "第一波", "第二波", "第三波", "第四波", "第五波", "第六波",
			"第七波", "第八波", "第九波", "第十波" };

	private final Application app = RuntimeEnvironment.getApplication();

	private Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails first if the manifest's launcher is another activity.
		assertEquals(ChooseWaveActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ChooseWaveActivity.class, intent).setup().get();
	}

	private GridView grid(Activity activity, int page) {
		// Reads a private field by name, so renaming viewList in the activity breaks every test
		// here.
		List<View> pages = ReflectionHelpers.getField(activity, "viewList");
		return pages.get(page).findViewById(R.id.gridView1);
	}

	private View cell(GridView grid, int position) {
		// A null convertView makes the adapter build a fresh cell for that position.
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void launcherShowsTenPagesOfFortyLevelsOpenUpToTheProgress() {
		// Progress 2 means cells 0 to 2 are open. Cell 2 shows its number 3, and cell 3 is locked
		// and blank.
		Utils.setGlobePreferences(app, 2);
		Activity activity = launch();
		assertEquals("左右滑看看", ShadowToast.getTextOfLatestToast());
		List<View> pages = ReflectionHelpers.getField(activity, "viewList");
		assertEquals(10, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
		for (int i = 0; i < 10; i++) {
			assertEquals(TITLES[i], ((TextView) pages.get(i).findViewById(R.id.tvTitle)).getText());
			assertEquals(40, grid(activity, i).getAdapter().getCount());
		}
		GridView grid = grid(activity, 0);
		View open = cell(grid, 2), locked = cell(grid, 3);
		assertEquals("3", ((TextView) open.findViewById(R.id.textView1)).getText().toString());
		assertEquals(R.drawable.chooselevel_unlock, shadowOf(((ImageView) open.findViewById(
				R.id.imageView1)).getDrawable()).getCreatedFromResId());
		assertEquals("", ((TextView) locked.findViewById(R.id.textView1)).getText().toString());
		assertEquals(R.drawable.chooselevel_lock, shadowOf(((ImageView) locked.findViewById(
				R.id.imageView1)).getDrawable()).getCreatedFromResId());

		activity.findViewById(R.id.tvBack).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openCellStartsItsLevelAndLockedCellOnlyToasts() {
		// Progress 45 falls on page 1, which holds levels 40 to 79. Position 5 there is level 40 +
		// 5 = 45, open and labelled 6; position 6 is level 46 and locked.
		Utils.setGlobePreferences(app, 45);
		Activity activity = launch();
		ViewPager pager = activity.findViewById(R.id.viewpager);
		pager.setCurrentItem(1, false);
		GridView grid = grid(activity, 1);
		ListAdapter adapter = grid.getAdapter();
		assertEquals("6", ((TextView) cell(grid, 5).findViewById(R.id.textView1)).getText().toString());

		grid.performItemClick(cell(grid, 5), 5, adapter.getItemId(5));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity1.class.getName(), started.getComponent().getClassName());
		// The level extra is the flat index, page × 40 + position.
		assertEquals(45, started.getIntExtra("level", -1));

		grid.performItemClick(cell(grid, 6), 6, adapter.getItemId(6));
		assertEquals(app.getString(R.string.level_close), ShadowToast.getTextOfLatestToast());
		pager.setCurrentItem(2, false);
		GridView later = grid(activity, 2);
		// Page 2, position 0 is level 80, beyond the progress.
		later.performItemClick(cell(later, 0), 0, 0);
		// The earlier started intent was already taken off the queue, so null shows the locked
		// click started nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
