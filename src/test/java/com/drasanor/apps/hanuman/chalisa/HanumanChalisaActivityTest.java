/*
 * Robolectric tests that start the app's launcher activity with a fake 3000 ms audio length, then
 * drive it through clicks, main-looper time and lifecycle steps. They check the shown text, the
 * player, the repeat counter, the background notification, the closing dialogs and stored
 * preferences. A fresh activity is built before each test. The helpers read the private player by
 * reflection, advance the looper and answer the closing dialog. Timing checks rely on the first
 * play counting as 1 and each finished play adding one.
 */
package com.drasanor.apps.hanuman.chalisa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class HanumanChalisaActivityTest {

	/** Length in ms that Robolectric's player gives the bundled audio. */
	private static final int AUDIO_MS = 3000;

	/**
	 * Kept so tests can drive pause, resume, stop and destroy on the same instance that activity
	 * holds.
	 */
	private ActivityController<? extends Activity> controller;
	private Activity activity;

	@Before
	public void startFromLauncher() throws Exception {
		// Every player then reports a 3000 ms length and no preparation delay, so idling the
		// looper for AUDIO_MS finishes exactly one play.
		ShadowMediaPlayer.setMediaInfoProvider(
				ds -> new ShadowMediaPlayer.MediaInfo(AUDIO_MS, 0));
		Context context = RuntimeEnvironment.getApplication();
		// Resolving the class from the manifest's launch intent checks that the launcher entry
		// opens this activity, and asSubclass fails at once if it is not an Activity.
		Intent launch = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class
				.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		controller = Robolectric.buildActivity(launcher, launch).setup();
		activity = controller.get();
	}

	private MediaPlayer player() throws Exception {
		// Throws if the field is renamed, and the get fails unless the launcher activity is a
		// HanumanChalisaActivity.
		Field field = HanumanChalisaActivity.class
				.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(activity);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private static void idle(long ms) {
		// Runs the tasks due within ms while moving the fake clock forward, so posted delays and
		// player completions fire.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Presses Back and answers the closing dialog; returns the dialog shown next, if any. */
	private AlertDialog closeAnswering(int button) {
		activity.onBackPressed();
		// If the button opened no new dialog, the latest one is still the closing dialog, and null
		// is returned.
		AlertDialog closing = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Closing App", shadowOf(closing).getTitle().toString());
		press(closing, button);
		AlertDialog next = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return next == closing ? null : next;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Zero-length idle runs whatever the click handler posted without moving the clock.
		idle(0);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The player's state, and the pause button shown while it plays, play while it doesn't. */
	private void assertPlaying(boolean playing) throws Exception {
		assertEquals(playing, player().isPlaying());
		assertEquals(playing ? View.VISIBLE : View.GONE,
				activity.findViewById(R.id.pausebutton).getVisibility());
		assertEquals(playing ? View.GONE : View.VISIBLE,
				activity.findViewById(R.id.playbutton).getVisibility());
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("HanumanChalisa", Context.MODE_PRIVATE);
	}

	private String asset(String name) throws Exception {
		try (InputStream in = activity.getAssets().open(name)) {
			// Drops one trailing newline so the asset can be compared with the view's text.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8)
					.replaceAll("\n$", "");
		}
	}

	@Test
	public void startShowsEnglishAndPlaysFirstOfEleven() throws Exception {
		assertEquals(asset("english_hanuman_chalisa.txt"), text(R.id.aartitext));
		assertPlaying(true);
		assertEquals("Repeat Counter 1 / 11", text(R.id.repeatcounter));
	}

	@Test
	public void textButtonsBlankThenShowTheirText() throws Exception {
		TextView view = activity.findViewById(R.id.aartitext);
		Typeface layoutTypeface = view.getTypeface();
		// Expected sizes are in sp, so 20 sp is checked as 20 times scaledDensity pixels.
		float sp = activity.getResources().getDisplayMetrics().scaledDensity;
		int[] buttons = { R.id.button_hindi, R.id.button_meaning, R.id.button_english };
		String[] assets = { "hindi", "meaning", "english" };
		int[] sizes = { 20, 15, 15 };
		for (int i = 0; i < buttons.length; i++) {
			click(buttons[i]);
			// A button first blanks the text to a single space, and the asset text appears only
			// after a posted delay that 50 ms covers.
			assertEquals(" ", text(R.id.aartitext));
			idle(50);
			assertEquals(asset(assets[i] + "_hanuman_chalisa.txt"), text(R.id.aartitext));
			assertEquals(sizes[i] * sp, view.getTextSize(), 0.01f);
			// Only Hindi switches to the asset font; the other two must restore the very typeface
			// object the layout set.
			if (i == 0) {
				assertEquals("fonts/DroidHindi.ttf",
						shadowOf(view.getTypeface()).getFontDescription().getFamilyName());
			} else {
				assertEquals(layoutTypeface, view.getTypeface());
			}
		}
	}

	@Test
	public void pauseAndPlaySwapButtonsAndPlayer() throws Exception {
		click(R.id.pausebutton);
		assertPlaying(false);
		click(R.id.playbutton);
		assertPlaying(true);
	}

	@Test
	public void loopButtonsSetTargetColourAndStartStoppedAudio() throws Exception {
		int[] buttons = { R.id.count11, R.id.count21, R.id.count51, R.id.count108 };
		int[] targets = { 11, 21, 51, 108 };
		// After one full play the counter reads 2, so a reset to 1 shows up. Pausing before each
		// pick checks that a loop button restarts stopped audio.
		idle(AUDIO_MS); // the counter is at 2 before each pick
		for (int i = 0; i < buttons.length; i++) {
			click(R.id.pausebutton);
			click(buttons[i]);
			assertPlaying(true);
			assertEquals("Repeat Counter 1 / " + targets[i], text(R.id.repeatcounter));
			for (int button : buttons) {
				// The chosen target's button turns green and all the others red.
				assertEquals(Color.parseColor(button == buttons[i] ? "#144402" : "#C00606"),
						((TextView) activity.findViewById(button)).getCurrentTextColor());
			}
			idle(AUDIO_MS);
		}
	}

	@Test
	public void loopButtonWhilePlayingRestartsCountWithoutRestartingAudio() throws Exception {
		// 4000 ms finishes play 1 at 3000 ms, so the counter reads 2 and the position is 1000 ms
		// into play 2.
		idle(AUDIO_MS + 1000); // play 2, one second in
		int position = player().getCurrentPosition();
		click(R.id.count21);
		assertEquals("Repeat Counter 1 / 21", text(R.id.repeatcounter));
		// The target changes and the count resets, but the player is not seeked.
		assertEquals(position, player().getCurrentPosition());
		// 3000 − 1000 = 2000 ms ends the current play, which counts as 2 of the new 21.
		idle(AUDIO_MS - position);
		assertEquals("Repeat Counter 2 / 21", text(R.id.repeatcounter));
	}

	@Test
	public void audioRepeatsUntilTheTargetThenStops() throws Exception {
		idle(AUDIO_MS);
		assertEquals("Repeat Counter 2 / 11", text(R.id.repeatcounter));
		assertTrue(player().isPlaying());
		// Nine more plays bring the count from 2 to 11 at 30000 ms. Two further plays' worth of
		// time then shows that the count stays at 11 and the player has stopped.
		idle(9 * AUDIO_MS);
		assertEquals("Repeat Counter 11 / 11", text(R.id.repeatcounter));
		idle(2 * AUDIO_MS);
		assertEquals("Repeat Counter 11 / 11", text(R.id.repeatcounter));
		assertFalse(player().isPlaying());
	}

	@Test
	public void backgroundNotificationReturnsToAppAndIsCancelled() throws Exception {
		NotificationManager manager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		controller.pause();
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("HanumanChalisa App", shadowOf(notification).getContentTitle());
		assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
		int flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		// Masking lets other flags be set as long as both of these are.
		assertEquals(flags, notification.flags & flags);

		notification.contentIntent.send();
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(activity.getComponentName(), back.getComponent());
		// The flags must match exactly, so the intent returns to the existing activity instead of
		// stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				back.getFlags());
		controller.resume();
		assertNull(shadowOf(manager).getNotification(0));

		// Read before destruction, because the assertion below needs the same instance after
		// release.
		MediaPlayer player = player();
		controller.pause().stop().destroy();
		assertNull(shadowOf(manager).getNotification(0));
		// END is the state ShadowMediaPlayer reports after release().
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void closeAsksThenRateLaterStoresTheCheckboxAndFinishes() {
		AlertDialog rate = closeAnswering(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Rate us!", shadowOf(rate).getTitle().toString());
		((CheckBox) rate.findViewById(R.id.skip)).setChecked(true);
		press(rate, AlertDialog.BUTTON_POSITIVE); // Rate Later
		assertTrue(prefs().getBoolean("shownever", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeBranches() {
		// No returns null because no new dialog opens, and the activity keeps running.
		assertNull(closeAnswering(AlertDialog.BUTTON_NEGATIVE)); // No
		assertFalse(activity.isFinishing());

		AlertDialog rate = closeAnswering(AlertDialog.BUTTON_POSITIVE);
		// Rate Now stores shownever even though the checkbox was never ticked, and it opens a view
		// intent whose id parameter is the package name.
		press(rate, AlertDialog.BUTTON_NEGATIVE); // Rate Now
		assertTrue(prefs().getBoolean("shownever", false));
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(activity.getPackageName(), store.getData().getQueryParameter("id"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeWithNeverAskSetFinishesWithoutRateDialog() {
		// commit() writes synchronously, so the activity sees the flag when Back is pressed.
		prefs().edit().putBoolean("shownever", true).commit();
		assertNull(closeAnswering(AlertDialog.BUTTON_POSITIVE));
		assertTrue(activity.isFinishing());
	}
}
