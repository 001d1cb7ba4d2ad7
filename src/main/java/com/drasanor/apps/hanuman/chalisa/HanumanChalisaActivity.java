package com.drasanor.apps.hanuman.chalisa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Single screen that shows the text in English, Hindi or a meaning view. It loops the bundled
 * audio a chosen number of times and shows a notification while paused in the background.
 */
public class HanumanChalisaActivity extends Activity {

	private static final String PREFS_NAME = "HanumanChalisa";
	private static final String PREF_KEY = "shownever";
	private NotificationManager mNotificationManager;

	/* Audio Player Components */

	private MediaPlayer mediaPlayer = null; // Audio player object
	ImageButton playButton = null; // play large button
	ImageButton pauseButton = null; // pause large button
	private TextView aartiTextView = null; // Our full screen text view
	/**
	 * 1-based count of plays of the current run, including the one in progress. Reset to 1
	 * whenever a loop target is picked.
	 */
	private int currentPlayCount = 1; // Number of times current track has been
										// played
	private int setLoopCount = 11; // Value to which the loop count to be
									// selected
	private TextView counterText = null; // small section below to denote
											// the Repeat Counter
	private String englishText = null;
	private String hindiText = null;
	private String meaningText = null;
	private Typeface hindiFont = null;
	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Disable title
		setContentView(R.layout.hanuman_chalisa);
		handler = new Handler(); // Set up our main handler
		aartiTextView = findViewById(R.id.aartitext); // Load our
																	// full
																	// screen
																	// text view
		oldTypeface = aartiTextView.getTypeface();
		// Must run after aartiTextView is found, since it sets the initial English text on it.
		// oldTypeface is read before any font change so English and meaning views can restore it.
		loadTexts(); // Loads and caches the texts of all languages
		counterText = findViewById(R.id.repeatcounter); // Assigning
																	// also the
																	// small
																	// text
																	// section
																	// below to
																	// show the
																	// repeat
																	// counter

		// Add text button listeners
		setupTextButtons();

		// Setup Loop Count Selection buttons
		setupLoopButtons();

		// Setting the player buttons
		playButton = findViewById(R.id.playbutton);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pauseButton.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.GONE);
				mediaPlayer.start();
			}
		});

		pauseButton = findViewById(R.id.pausebutton);
		pauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playButton.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.GONE);
				mediaPlayer.pause();
			}
		});

		// Reusable media player object initialization
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false means the player also calls the completion listener after an
					// error, so the repeat logic runs then too.
					return false;
				}

			});
			AssetFileDescriptor fd = getAssets().openFd("audio.ogg");
			mediaPlayer.setDataSource(fd.getFileDescriptor(),
					fd.getStartOffset(), fd.getLength());
			fd.close(); // the player keeps its own copy of the descriptor
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// this is where we handle repeat count
					if (currentPlayCount < setLoopCount) {
						currentPlayCount++;
						mp.start();
						updateCounterView();
					}
				}
			}); // Callback handling on completion of current play of song
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					// Deferred start of audio player when ready
					mediaPlayer.start();
					updateCounterView();
				}
			});
			// Preparation runs in the background and onPrepared starts playback, so the buttons
			// are switched to the playing state here already.
			mediaPlayer.prepareAsync();
			pauseButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* This function loads and caches all languages to display */
	private void loadTexts() {
		englishText = readTextFromAsset("english_hanuman_chalisa.txt", "UTF-8");
		hindiText = readTextFromAsset("hindi_hanuman_chalisa.txt", "UTF-8");
		meaningText = readTextFromAsset("meaning_hanuman_chalisa.txt", "UTF-8");
		hindiFont = Typeface.createFromAsset(getAssets(),
				"fonts/DroidHindi.ttf");
		// Initial view
		aartiTextView.setText(englishText);
	}

	/**
	 * This method reads asset relative to the assets directory and returns a
	 * String representation based on the encoding
	 * 
	 * @param name
	 *            the assetName to read
	 * @param encoding
	 *            the encoding of the input bytes
	 * @return the file content
	 */
	private String readTextFromAsset(String name, String encoding) {
		StringBuilder builder = new StringBuilder();
		try (InputStream in = getAssets().open(name)) {
			InputStreamReader reader = new InputStreamReader(in,
					Charset.forName(encoding));
			BufferedReader br = new BufferedReader(reader);
			String line;
			while ((line = br.readLine()) != null) {
				builder.append(line);
				builder.append("\n");
			}
			// Drops the newline added after the last line, so a file with lines "a" and "b" gives
			// "a\nb".
			builder.deleteCharAt(builder.length() - 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	/**
	 * The view's typeface as set up by the layout, restored when leaving the Hindi text.
	 */
	protected Typeface oldTypeface;

	@Override
	protected void onPause() {
		// Show a notification while the app is in the background
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("HanumanChalisa App")
				.setContentText("HanumanChalisa App is running in the background, "
						+ "Touch this notification to return to the app");
		// CLEAR_TOP with SINGLE_TOP hands the tap to the running instance instead of stacking a
		// new one.
		Intent resultIntent = new Intent(this, HanumanChalisaActivity.class);
		resultIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mBuilder.setAutoCancel(true);
		// Ongoing keeps the notification from being swiped away, while auto-cancel still removes
		// it when it is tapped.
		mBuilder.setOngoing(true);

		// Touching the notification brings the activity back
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				resultIntent, 0);
		mBuilder.setContentIntent(resultPendingIntent);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = mBuilder.build();
		// Id 0 must match the cancel calls in onResume and onDestroy.
		mNotificationManager.notify(0, notif);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Closing App")
				.setMessage("Are you sure you want to close this App?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showRateDialog();
							}

						}).setNegativeButton("No", null).show();
	}

	private void showRateDialog() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE); // Load
																			// our
																			// persistent
																			// settings
		final SharedPreferences.Editor editor = settings.edit(); // Our Editor
																	// for the
																	// persistent
																	// settings

		if (settings.getBoolean(PREF_KEY, false)) { // This means that the user
													// chose not to be asked
													// again!
			finish();
		} else {

			// We create a view from checkbox.xml.
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			LayoutInflater adbInflater = LayoutInflater.from(this);
			View checkboxLayout = adbInflater.inflate(R.layout.checkbox, null);
			final CheckBox dontShowAgain = checkboxLayout
					.findViewById(R.id.skip);
			adb.setView(checkboxLayout);
			adb.setTitle("Rate us!");
			adb.setMessage(Html
					.fromHtml("If you like our app, support us by rating us."));
			adb.setPositiveButton("Rate Later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Rate later: the never ask again property follows the
					// checkbox
					editor.putBoolean(PREF_KEY, dontShowAgain.isChecked());
					editor.commit();
					finish();
				}
			});
			adb.setNegativeButton("Rate Now", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Rate Now always stops further asking, whatever the checkbox says.
					editor.putBoolean(PREF_KEY, true); // For this we set the
														// never ask again
														// property to true.
					editor.commit(); // We will not ask for rating again
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id="
									+ getPackageName())));
					finish();
				}
			});
			adb.show();
		}
	}

	/* Utility functions to handle counter views and loop count buttons */

	protected void updateCounterView() {
		// Shows, for example, "Repeat Counter 3 / 11".
		counterText.setText("Repeat Counter " + currentPlayCount + " / "
				+ setLoopCount); // Update the small div text view below
	}

	private void setupLoopButtons() {
		final Button count11 = findViewById(R.id.count11);
		final Button count21 = findViewById(R.id.count21);
		final Button count51 = findViewById(R.id.count51);
		final Button count108 = findViewById(R.id.count108);

		// Each count button works the same way. It resets the counter to 1 and sets the target. It
		// marks itself green (#144402) and the others red (#C00606), and starts playback if it is
		// stopped. If the track is already playing, the play in progress becomes play 1.
		count11.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentPlayCount = 1;
				setLoopCount = 11;
				count11.setTextColor(Color.parseColor("#144402"));
				count21.setTextColor(Color.parseColor("#C00606"));
				count51.setTextColor(Color.parseColor("#C00606"));
				count108.setTextColor(Color.parseColor("#C00606"));
				// The play and pause buttons are swapped here too, so they match the player state.
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
					pauseButton.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.GONE);
				}
				updateCounterView();
			}
		});
		count21.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentPlayCount = 1;
				setLoopCount = 21;
				count11.setTextColor(Color.parseColor("#C00606"));
				count21.setTextColor(Color.parseColor("#144402"));
				count51.setTextColor(Color.parseColor("#C00606"));
				count108.setTextColor(Color.parseColor("#C00606"));
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
					pauseButton.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.GONE);
				}
				updateCounterView();
			}
		});
		count51.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentPlayCount = 1;
				setLoopCount = 51;
				count11.setTextColor(Color.parseColor("#C00606"));
				count21.setTextColor(Color.parseColor("#C00606"));
				count51.setTextColor(Color.parseColor("#144402"));
				count108.setTextColor(Color.parseColor("#C00606"));
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
					pauseButton.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.GONE);
				}
				updateCounterView();
			}
		});
		count108.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentPlayCount = 1;
				setLoopCount = 108;
				count11.setTextColor(Color.parseColor("#C00606"));
				count21.setTextColor(Color.parseColor("#C00606"));
				count51.setTextColor(Color.parseColor("#C00606"));
				count108.setTextColor(Color.parseColor("#144402"));
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
					pauseButton.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.GONE);
				}
				updateCounterView();
			}
		});
	}

	private void setupTextButtons() {
		Button englishButton = findViewById(R.id.button_english);
		Button hindiButton = findViewById(R.id.button_hindi);
		Button meaningButton = findViewById(R.id.button_meaning);
		englishButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aartiTextView.setText(" ");
				// The text, size and typeface are applied together 50 ms later on the main thread.
				// Until then the view shows a single space.
				handler.postDelayed(new Runnable() {
					public void run() {
						// Sizes are in scaled pixels: 15 for English and meaning, 20 for Hindi.
						aartiTextView.setTextSize(15);
						aartiTextView.setText(englishText);
						aartiTextView.setTypeface(oldTypeface);
					}
				}, 50);
			}
		});
		hindiButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aartiTextView.setText(" ");
				handler.postDelayed(new Runnable() {
					public void run() {
						aartiTextView.setTextSize(20);
						aartiTextView.setTypeface(hindiFont);
						aartiTextView.setText(hindiText);
					}
				}, 50);
			}
		});
		meaningButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aartiTextView.setText(" ");
				handler.postDelayed(new Runnable() {
					public void run() {
						aartiTextView.setTextSize(15);
						aartiTextView.setTypeface(oldTypeface);
						aartiTextView.setText(meaningText);
					}
				}, 50);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Release the media player object to release resources
		mediaPlayer.stop();
		mediaPlayer.release();
		if (mNotificationManager != null) {
			mNotificationManager.cancel(0);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Also cancels a notification left by an instance whose process was killed in the background.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (mNotificationManager != null) {
			mNotificationManager.cancel(0);
		}
		super.onResume();
	}

}
