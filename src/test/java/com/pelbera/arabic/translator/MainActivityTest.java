/*
 * Robolectric tests that drive MainActivity through a Phone, which launches it against the local
 * TranslateServer before each test and runs the main looper until idle after every action.
 * Assertions read views through Phone.view, the rating prompt through Phone.prompt, and the last
 * query the server received through TranslateServer.lastRequest. The translate.server property and
 * lastRequest are static and shared by all tests, so a test that changes either one saves and
 * restores it or clears it first.
 */
package com.pelbera.arabic.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.AdView;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import translate.TranslateServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Only these three views must be GONE while the keyboard is open and VISIBLE again after it
	 * closes; the input, buttons and result checked at start are not among them.
	 */
	private static final String[] HEADERS = { "textView1", "text2", "l1" };

	/**
	 * JUnit makes a new test object for each test, so every test gets its own Phone and its own
	 * activity.
	 */
	private final Phone phone = new Phone();

	@Before
	public void launch() throws IOException {
		phone.launch();
	}

	/**
	 * Read through the activity's t_result field rather than by id name, so it works even while
	 * the prompt is open.
	 */
	private String result() {
		return phone.activity.t_result.getText().toString();
	}

	@Test
	public void startShowsHomeScreenWithBanner() {
		for (String id : new String[] { "textView1", "text2", "l1", "textto", "button1", "button2", "textresult" }) {
			assertTrue(id, phone.view(id).isShown());
		}
		// The banner is checked by the type of the adView container's first child, not by its
		// visibility.
		assertTrue(((ViewGroup) phone.view("adView")).getChildAt(0) instanceof AdView);
	}

	@Test
	public void translatesArabicToEnglishThenEnglishToArabic() throws IOException {
		// act idles the main looper after the tap, so the request has been answered and the result
		// set by the time the asserts run.
		phone.act("type مرحبا بك صديق");
		phone.act("tap button1");
		assertEquals("ar", TranslateServer.lastRequest.get("sl"));
		assertEquals("en", TranslateServer.lastRequest.get("tl"));
		assertEquals("مرحبا بك صديق", TranslateServer.lastRequest.get("text"));
		assertEquals("hello you friend", result());

		phone.act("type good morning friend");
		phone.act("tap button2");
		assertEquals("en", TranslateServer.lastRequest.get("sl"));
		assertEquals("ar", TranslateServer.lastRequest.get("tl"));
		assertEquals("good morning friend", TranslateServer.lastRequest.get("text"));
		assertEquals("الخير صباح صديق", result());
	}

	@Test
	public void emptyInputHidesKeyboardAndSendsNothing() throws IOException {
		InputMethodManager imm = (InputMethodManager) phone.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// lastRequest is static and would still hold an earlier test's query, so it is cleared
		// first; the assertNull at the end then proves neither button sent anything.
		TranslateServer.lastRequest = null;
		// A prior result that must survive both taps, showing that empty input leaves the result
		// view alone.
		phone.activity.t_result.setText("earlier");
		for (String button : new String[] { "button1", "button2" }) {
			// The keyboard is reopened before each tap, so each button is shown to hide it on its
			// own.
			imm.showSoftInput(phone.view("textto"), 0);
			phone.act("tap " + button);
			assertFalse(shadowOf(imm).isSoftInputVisible());
		}
		assertNull(TranslateServer.lastRequest);
		assertEquals("earlier", result());
	}

	@Test
	public void unreachableServerShowsError() throws IOException {
		String server = System.getProperty("translate.server");
		// A loopback address on port 1, where nothing from this test listens, so the request is
		// expected to fail.
		System.setProperty("translate.server", "http://127.0.0.1:1");
		try {
			phone.act("type hello");
			phone.act("tap button1");
		} finally {
			System.setProperty("translate.server", server);
		}
		assertEquals("error occured", result());
	}

	@Test
	public void backShowsAdThenPromptAndWithoutAdPromptsDirectly() throws IOException {
		phone.act("back");
		// The interstitial loaded at launch is no longer loaded after the first back, so it was
		// shown, and the prompt is open after it.
		assertFalse(phone.activity.inter.isLoaded());
		assertNotNull(phone.prompt());
		phone.prompt().cancel();

		// With no ad loaded, the second back opens the prompt directly and does not finish the
		// activity.
		phone.act("back");
		assertNotNull(phone.prompt());
		assertFalse(phone.activity.isFinishing());
	}

	@Test
	public void rateStoresChoiceOpensMarketAndPromptNeverReturns() throws IOException {
		phone.act("back");
		phone.act("tap rate");
		// Tapping rate stores rateclick as 1 and starts a market intent for the app's own package.
		assertEquals(1, phone.activity.prefs.getInt("rateclick", 0));
		assertEquals("market://details?id=com.pelbera.arabic.translator",
				shadowOf(phone.activity).getNextStartedActivity().getDataString());
		assertNull(phone.prompt());

		// Once rated, back finishes without any prompt.
		phone.act("back");
		assertNull(phone.prompt());
		assertTrue(phone.activity.isFinishing());

		// A new start builds a fresh activity, and its first back gives neither a prompt nor a
		// finish.
		phone.act("start");
		phone.act("back");
		assertNull(phone.prompt());
		assertFalse(phone.activity.isFinishing());
	}

	@Test
	public void laterFinishesAndPromptReturnsOnSixthCloseAfter() throws IOException {
		phone.act("back");
		phone.act("tap later");
		assertEquals(1, phone.activity.prefs.getInt("laterclick", 0));
		assertTrue(phone.activity.isFinishing());

		// Closes 1, 3 and 5 start anew before back, and 2 and 4 press back on the same activity;
		// none shows the prompt, and the sixth close, after one more start, does.
		for (int close = 1; close <= 5; close++) {
			// Odd closes close the ad of a new start, even ones press back again with no ad loaded.
			if (close % 2 == 1) {
				phone.act("start");
			}
			phone.act("back");
			assertNull("close " + close, phone.prompt());
			assertTrue(phone.activity.isFinishing());
		}
		phone.act("start");
		phone.act("back");
		assertNotNull(phone.prompt());
	}

	@Test
	public void headersHideWhileKeyboardIsOpen() throws IOException {
		// keyboard pads the content by half the window height, and the headers are expected to be
		// hidden in response.
		phone.act("keyboard");
		for (String id : HEADERS) {
			assertEquals(id, View.GONE, phone.view(id).getVisibility());
		}
		phone.act("nokeyboard");
		for (String id : HEADERS) {
			assertEquals(id, View.VISIBLE, phone.view(id).getVisibility());
		}
	}
}
