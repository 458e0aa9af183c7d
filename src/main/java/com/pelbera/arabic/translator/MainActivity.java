/*
 * Runs a two-way English and Arabic translator screen. Each of the two buttons sets the source and
 * target language codes in shared fields and starts translateClass. That task fetches a
 * translation over HTTP on a background thread, pulls quoted triples out of the response with a
 * regex, and writes the first match into the result box on the UI thread. onCreate loads banner
 * and interstitial ads. Pressing the back key either shows the interstitial or runs a rate prompt,
 * whose frequency is driven by two counters in SharedPreferences. A layout listener hides the
 * header views while the content area is much shorter than the root view.
 */
package com.pelbera.arabic.translator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.memetix.mst.language.SpokenDialect;
import com.memetix.mst.speak.Speak;
import com.memetix.mst.translate.Translate;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MainActivity extends Activity implements
		TextToSpeech.OnInitListener {
	/**
	 * Set to 0 by the English button (ar to en) and to 1 by the Arabic button (en to ar);
	 * speakText reads it to choose the spoken dialect.
	 */
	int click = 0;
	/**
	 * translateClass and toRussianClass each declare their own lists with these names, so the
	 * tasks shown never fill these three.
	 */
	List<String> names = new ArrayList<String>();
	List<String> ids = new ArrayList<String>();
	List<String> id2 = new ArrayList<String>();
	String transText;
	String str_to_id;
	String str_from_id;
	EditText t_result, t_to;
	/**
	 * Text chosen for speech: the third captured group of the first match, or the first group when
	 * the third is empty.
	 */
	String play;
	private TextToSpeech tts;
	String str_speech;
	/**
	 * Reset to "" at the start of every translateClass run, and replaced with the encoded speech
	 * URL only when a match was parsed.
	 */
	String playerurl = "";
	/**
	 * 1 after the Arabic button and 2 after the English button; speakOut picks its locale from it
	 * and speaks nothing while it is still 0.
	 */
	int buttonclick = 0;
	InterstitialAd inter;

	/**
	 * Built in a field initializer with this activity; its resume and pause hooks are forwarded
	 * from onResume and onPause below.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		startAppAd.onPause();
	}

	/**
	 * The ad listener set in onCreate uses prefs and edit before onCreate assigns them. onAdClosed
	 * can only run after the ad is shown from a back key, which happens after onCreate has
	 * returned.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	Context context;
	TextView t1, t2;
	LinearLayout main, l1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
		setContentView(R.layout.home);
		// One request object is reused for both the banner and the interstitial load.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		AdView adview = new AdView(
				getApplicationContext());
		adview.setAdSize(AdSize.BANNER);

		// specify your banner ad unit id
		adview.setAdUnitId("YOUR_AD_UNIT_ID");
		LinearLayout adLay = (LinearLayout) findViewById(R.id.adView);
		adview.loadAd(adRequest);
		adLay.addView(adview);
		// prepare the ad
		inter = new InterstitialAd(this);
		inter.setAdUnitId("YOUR_AD_UNIT_ID");
		inter.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

				super.onAdClosed();

				// A rateclick value of 1 means the user chose Rate, and the prompt is never shown
				// again. laterclick counts exits. With laterclick starting at 0, the dialog
				// appears at 0, 6, 12 and so on, and every other close bumps the counter by one
				// and finishes.
				int rateclick = prefs.getInt("rateclick", 0);

				if (rateclick == 0) {

					int laterclick = prefs.getInt("laterclick", 0);

					if ((laterclick % 6) == 0) {

						final Dialog dialog = new Dialog(context);

						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

						dialog.setContentView(R.layout.activity_main);

						Button rate = (Button) dialog.findViewById(R.id.rate);

						Button later = (Button) dialog
								.findViewById(R.id.later);

						rate.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// commit writes synchronously, so the flag is stored before the
								// store page takes focus.
								edit.putInt("rateclick", 1);

								edit.commit();

								Intent myWebLink = new Intent(
										Intent.ACTION_VIEW);

								// The market scheme plus this app's package name opens its own
								// store listing.
								myWebLink.setData(Uri
										.parse("market://details?id="
												+ getPackageName()));

								startActivity(myWebLink);

								dialog.cancel();

							}

						});

						later.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Reads the counter again at click time instead of using the value
								// read when the dialog was built.
								int laterclick = prefs.getInt("laterclick", 0);

								edit.putInt("laterclick", ++laterclick);

								edit.commit();

								finish();

							}

						});

						dialog.show();
					} else {
						// Skipped prompt: count this exit and close the activity.
						edit.putInt("laterclick", laterclick + 1).commit();
						finish();
					}
				}
			}
		});

		inter.loadAd(adRequest);
		prefs = getSharedPreferences("myPrefsKey", Context.MODE_PRIVATE);
		edit = prefs.edit();
		context = this;

		t_to = (EditText) findViewById(R.id.textto);
		t_result = (EditText) findViewById(R.id.textresult);

		final Button toEnglish = (Button) findViewById(R.id.button1);
		final Button toArabic = (Button) findViewById(R.id.button2);

		t1 = (TextView) findViewById(R.id.textView1);
		t2 = (TextView) findViewById(R.id.text2);

		main = (LinearLayout) findViewById(R.id.LinearLayout1);

		l1 = (LinearLayout) findViewById(R.id.l1);

		main.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Hide the header views while the soft keyboard is shown
						int heightDiff = main.getRootView().getHeight()
								- main.getHeight();

						if (heightDiff > 100) {

							t1.setVisibility(View.GONE);
							t2.setVisibility(View.GONE);
							l1.setVisibility(View.GONE);
						}

						else {
							t2.setVisibility(View.VISIBLE);
							t1.setVisibility(View.VISIBLE);
							l1.setVisibility(View.VISIBLE);
						}

					}
				});

		toEnglish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				// Hide the soft keyboard
				imm.hideSoftInputFromWindow(toEnglish.getWindowToken(), 0);
				// Set before the empty-text check, so the speech locale follows the last button
				// pressed even when nothing is translated.
				buttonclick = 2;

				// With empty input no request is made and the result box keeps its old text.
				if (t_to.getText().length() > 0) {
					click = 0;
					t_result.setText("Translation in Progressing:  ");
					// transText is shown when no translation can be parsed.
					transText = "error occured";
					str_from_id = "ar";
					str_to_id = "en";
					// Both buttons run translateClass. The direction comes from str_from_id and
					// str_to_id, which are set just before execute and read on the background
					// thread.
					new translateClass().execute();

				}
			}
		});

		toArabic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				// Hide the soft keyboard
				imm.hideSoftInputFromWindow(toArabic.getWindowToken(), 0);

				buttonclick = 1;

				if (t_to.getText().length() > 0) {

					t_result.setText("Translation in Progressing:  ");
					click = 1;
					str_from_id = "en";
					str_to_id = "ar";
					transText = "error occured";
					new translateClass().execute();

				}
			}
		});

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		if (inter.isLoaded()) {

			inter.show();

		} else {

			finish();
		}

	}

	@Override
	public void onInit(int status) {
		// Called once the speech engine is ready. US English becomes the default, and a missing or
		// unsupported language is only logged.
		if (status == TextToSpeech.SUCCESS) {
			int result = tts.setLanguage(Locale.US);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
			}
		} else {
			Log.e("TTS", "Initilization Failed!");
		}

	}

	/**
	 * Speaks whatever is in the result box. QUEUE_FLUSH drops any speech still queued, so a new
	 * call interrupts the previous one.
	 */
	private void speakOut() {

		String text = t_result.getText().toString();

		if (buttonclick == 1) {
			Locale local = new Locale("ru", "RU");
			tts.setLanguage(local);
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		} else if (buttonclick == 2) {
			tts.setLanguage(Locale.ENGLISH);
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so the activity closes only through finish here or
		// through the interstitial's close listener.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inter.isLoaded()) {

				inter.show();

			} else {

				int rateclick = prefs.getInt("rateclick", 0);

				if (rateclick == 0) {

					int laterclick = prefs.getInt("laterclick", 0);

					if ((laterclick % 6) == 0) {

						final Dialog dialog = new Dialog(context);

						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

						dialog.setContentView(R.layout.activity_main);

						Button rate = (Button) dialog.findViewById(R.id.rate);

						Button later = (Button) dialog
								.findViewById(R.id.later);

						rate.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								edit.putInt("rateclick", 1);

								edit.commit();

								Intent myWebLink = new Intent(
										Intent.ACTION_VIEW);

								myWebLink.setData(Uri
										.parse("market://details?id="
												+ getPackageName()));

								startActivity(myWebLink);

								dialog.cancel();

							}

						});

						later.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								int laterclick = prefs.getInt("laterclick", 0);

								edit.putInt("laterclick", ++laterclick);

								edit.commit();

								finish();

							}

						});

						dialog.show();
					} else {
						edit.putInt("laterclick", laterclick + 1).commit();
						finish();
					}
				} else {
					// Already rated: exit with no prompt.
					finish();
				}

			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Fetches a remote audio URL for the input text and plays it. onPreExecute sets the
	 * credentials on the UI thread before doInBackground runs. doInBackground stores the URL in
	 * sample, and onPostExecute streams it with MediaPlayer.
	 */
	public class speakText extends AsyncTask {
		String sample = null;

		@Override
		protected void onPreExecute() {
			Speak.setClientId("YOUR_CLIENT_ID");
			Speak.setClientSecret("YOUR_CLIENT_SECRET");
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				// click picks the dialect: 0 gives UK English, anything else gives Russian.
				if (click == 0)
					sample = Speak.execute(t_to.getText().toString(),
							SpokenDialect.ENGLISH_UNITED_KINGDOM);
				else
					sample = Speak.execute(t_to.getText().toString(),
							SpokenDialect.RUSSIAN_RUSSIA);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			final MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(sample);
				// The prepared listener is attached after prepareAsync. The completion callback is
				// delivered on the main thread, which is busy in this method until it returns.
				mp.prepareAsync();

				mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
			} catch (IllegalArgumentException e) {

				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the input text to the translate endpoint and shows the first parsed result. It also
	 * builds playerurl for speech.
	 */
	public class translateClass extends AsyncTask {

		String url;
		// This task's own lists, so a second task running at once neither fills nor clears them.
		List<String> names = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();
		List<String> id2 = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {

				// Cleared first so that a run which fails part way leaves no URL from an earlier
				// translation.
				playerurl = "";

				DefaultHttpClient httpclient = new DefaultHttpClient();

				// The host can be overridden with the translate.server system property. replace
				// acts only on the literal "&text=TEXT", so "hello world" becomes
				// "&text=hello+world". The one-argument URLEncoder.encode uses the platform
				// default charset.
				url = System.getProperty("translate.server", "http://translate.google.com") + "/translate_a/t?client=t&hl=en&ie=UTF-8&oe=UTF-8&multires=1&otf=1&ssel=0&tsel=0&sc=1&sl="
						+ str_from_id
						+ "&tl="
						+ str_to_id
						+ "&text=TEXT".replace("TEXT",
								URLEncoder.encode(t_to.getText().toString()));
				HttpGet httpGet = new HttpGet(url);
				httpGet
						.setHeader(
								"user-agent",
								"Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/525.13 (KHTML, like Gecko) Chrome/0.A.B.C Safari/525.13");
				// If the request fails, this placeholder matches nothing. names stays empty,
				// get(0) throws into the outer catch, and playerurl is left as "".
				String responseText = "nthng";
				try {
					HttpResponse httpResponse = httpclient
							.execute(httpGet);
					responseText = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println(responseText);
				// The lazy groups capture three quoted strings joined by "," with no spaces, and
				// dot does not cross newlines. For example, "Hola","Hello","" gives Hola, Hello
				// and an empty third group. Each find resumes after the previous match.
				String patternStr = "\"(.*?)\",\"(.*?)\",\"(.*?)\"";
				Pattern p = Pattern.compile(patternStr);
				Matcher m = p.matcher(responseText);
				while (m.find()) {
					names.add(m.group(1));
					ids.add(m.group(2));
					id2.add(m.group(3));
				}
				System.out.println("id1 arry" + id2.get(0));
				System.out.println("id array" + ids.get(0));
				System.out.println("nmearry:" + names.get(0));
				// str_speech is the activity field, written here on the background thread.
				str_speech = id2.get(0);
				if (id2.get(0).length() == 0) {
					play = names.get(0);
				} else {
					play = id2.get(0);
				}

				// Builds the speech URL from the source code with "-TW" appended and play.
				// Newlines become " . " and then the whole URL is form-encoded, so "Hi\nthere"
				// turns into "Hi . there" before encoding.
				playerurl = "http://translate.google.com/translate_tts?tl="
						+ str_from_id + "-TW&q=" + play;
				try {
					playerurl = URLEncoder.encode(
							playerurl.replace("\n", " . "), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
			}
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground returns, so it is the only place that touches
		 * t_result for this task.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			try {

				// An empty names list throws here and is caught, and the result field shows
				// transText.
				t_result.setText(names.get(0));

				// names and id2 are cleared; ids is not.
				id2.clear();
				names.clear();
			} catch (Exception e) {
				e.printStackTrace();
				t_result.setText(transText);
			}
		}
	}

	/**
	 * Translates the input from English to Russian using the same regex parsing as translateClass.
	 * The result box only ever receives the activity's transText. The parsed str_speech and play
	 * stay in this task's own fields, which shadow the activity's fields of the same names.
	 */
	public class toRussianClass extends AsyncTask {

		String url;
		String str_speech;
		String play;
		Boolean error;
		ArrayList<String> names;
		ArrayList<String> ids;
		ArrayList<String> id2;

		@Override
		protected void onPreExecute() {
			Translate.setClientId("YOUR_CLIENT_ID");
			// The lists are created on the UI thread in onPreExecute, before doInBackground adds
			// matches to them.
			names = new ArrayList<String>();
			ids = new ArrayList<String>();
			id2 = new ArrayList<String>();
			Translate
					.setClientSecret("YOUR_CLIENT_SECRET");
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... arg0) {

			try {
				DefaultHttpClient httpclient = new DefaultHttpClient();

				// The source and target languages are fixed in the query here, unlike
				// translateClass.
				url = System.getProperty("translate.server", "http://translate.google.com") + "/translate_a/t?client=t&hl=en&ie=UTF-8&oe=UTF-8&multires=1&otf=1&ssel=0&tsel=0&sc=1&sl=English&tl=Russian"
						+ "&text=TEXT".replace("TEXT",
								URLEncoder.encode(t_to.getText().toString()));

				HttpGet httpGet = new HttpGet(url);
				httpGet
						.setHeader(
								"user-agent",
								"Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/525.13 (KHTML, like Gecko) Chrome/0.A.B.C Safari/525.13");
				// If the request throws, this placeholder has no quoted triple, and get(0) below
				// jumps to the outer catch.
				String responseText = "nthng";
				try {
					HttpResponse httpResponse = httpclient
							.execute(httpGet);
					responseText = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
					error = true;

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println(responseText);
				String patternStr = "\"(.*?)\",\"(.*?)\",\"(.*?)\"";
				Pattern p = Pattern.compile(patternStr);
				Matcher m = p.matcher(responseText);
				while (m.find()) {
					names.add(m.group(1));
					ids.add(m.group(2));
					id2.add(m.group(3));
				}
				System.out.println("id1 arry" + id2.get(0));
				System.out.println("id array" + ids.get(0));
				System.out.println("nmearry:" + names.get(0));
				str_speech = id2.get(0);
				if (id2.get(0).length() == 0) {
					play = names.get(0);
				} else {
					play = id2.get(0);
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// Shows transText, the message set by the last translate button, not any value parsed
			// by this task.
			t_result.setText(transText);

		}
	}
}
