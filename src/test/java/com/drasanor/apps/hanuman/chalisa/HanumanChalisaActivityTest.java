package com.drasanor.apps.hanuman.chalisa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class HanumanChalisaActivityTest {

	/** Length in ms that Robolectric's player gives the bundled audio. */
	private static final int AUDIO_MS = 3000;

	private ActivityController<? extends Activity> controller;
	private Activity activity;

	@Before
	public void startFromLauncher() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(
				ds -> new ShadowMediaPlayer.MediaInfo(AUDIO_MS, 0));
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class
				.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		controller = Robolectric.buildActivity(launcher, launch).setup();
		activity = controller.get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private String asset(String name) throws Exception {
		try (InputStream in = activity.getAssets().open(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8)
					.replaceAll("\n$", "");
		}
	}

	@Test
	public void startShowsEnglishAndPlaysFirstOfEleven() throws Exception {
		assertEquals(asset("english_hanuman_chalisa.txt"), text(R.id.aartitext));
		assertEquals(View.VISIBLE, visibility(R.id.pausebutton));
		assertEquals(View.GONE, visibility(R.id.playbutton));
		assertEquals("Repeat Counter 1 / 11", text(R.id.repeatcounter));
	}
}
