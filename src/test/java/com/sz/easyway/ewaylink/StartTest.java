package com.sz.easyway.ewaylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sz.easyway.ewaylink.prology.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void showsTheRemoteAndQuitGoesHome() {
		RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.sel_layout).getVisibility());
		activity.findViewById(R.id.btn_quit).performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
