/*
 * Covers the first launch through MainActivity and the guide screen. One test starts the launcher
 * with empty preferences, reaches the guide, then checks the city table, the copied avatar files
 * and the isload flag. The other opens the guide directly and follows its button to login.
 */
package com.braritra.bin.jiaju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.braritra.bin.JiaJuTest;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The first launch fills the city table, copies the avatars and shows the guide; its button leads to login. */
public class QiDongTest extends JiaJuTest {
	@Test
	public void firstLaunchFillsCitiesCopiesAvatarsAndShowsGuide() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		next(YinDaoActivity.class);

		// count(*) counts every city row. The sum counts rows where both weaidshi and weaidxian
		// are 0, which the assertion below treats as provinces.
		Cursor c = new Infos(app()).getReadableDatabase().rawQuery("select count(*), sum(weaidshi=0 and weaidxian=0) from chengshiinfo", null);
		c.moveToFirst();
		assertTrue("cities", c.getInt(0) > 10);
		assertTrue("provinces", c.getInt(1) >= 3);
		c.close();
		for (String name : new String[] {"touxiang_03.png", "touxiang01_03.png", "touxiang09_03.png"}) {
			assertTrue(name, new File(Environment.getExternalStorageDirectory(), "jiaju/" + name).length() > 0);
		}
		// isload = 1 is what marks every later launch as not the first.
		assertEquals(1, app().getSharedPreferences("jiaju", Context.MODE_PRIVATE).getInt("isload", 0));
	}

	@Test
	public void guidesSecondPageButtonOpensLogin() throws Exception {
		YinDaoActivity guide = open(YinDaoActivity.class);
		android.support.v4.view.ViewPager pager = guide.findViewById(R.id.yd_pager);
		// The login button is on the second page; settling lets that page lay out before the
		// button is looked up.
		pager.setCurrentItem(1);
		settle();
		pager.findViewById(R.id.yd_jr).performClick();
		next(DengLuActivity.class);
		assertTrue(guide.isFinishing());
	}
}
