/*
 * The start: runs MainActivity under Robolectric, its host here, and acts as the person at the phone.
 * It starts the translate stand-in and points the setting translate.server at it (unless that is given),
 * launches the app, then carries out the actions in the property "actions", separated by ';':
 * type TEXT, tap ID, back, keyboard, nokeyboard, start. After the launch and after each action it waits
 * until the app is idle and prints the screen. The test command does not run it; see README.md.
 */
package com.pelbera.arabic.translator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import translate.TranslateServer;

/**
 * MainActivityTest also uses this class as a helper, calling launch, act, view and prompt
 * directly; run is only the entry point for a scripted session.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
	/**
	 * Replaced on every launch, so after a start action all later calls work on the new activity,
	 * and the old one is left in whatever state it had.
	 */
	MainActivity activity;

	@Test
	public void run() throws IOException {
		launch();
		System.out.print(screen("launch"));
		// An unset property gives no actions, and blank entries, such as after a trailing ';', are
		// skipped: "type hi;tap button1;" runs two actions.
		for (String action : System.getProperty("actions", "").split(";")) {
			if (!action.trim().isEmpty()) {
				act(action.trim());
				System.out.print(screen(action.trim()));
			}
		}
	}

	/** Launches MainActivity as from its icon; a translation then runs to its end before the app is idle. */
	void launch() throws IOException {
		if (System.getProperty("translate.server") == null) {
			System.setProperty("translate.server", TranslateServer.start());
		}
		// AsyncTask work runs on the calling thread instead of a background executor, so a
		// translation started by a click completes within idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() drives the activity through create, start, postCreate, resume and visible, as a
		// launch from the icon would.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	void act(String action) throws IOException {
		// Only the first space splits, so text after type keeps its own spaces, and a bare "type"
		// sets empty text.
		String[] words = action.split(" ", 2);
		switch (words[0]) {
		case "type":
			((TextView) view("textto")).setText(words.length > 1 ? words[1] : "");
			break;
		case "tap":
			// A tap with no id throws ArrayIndexOutOfBoundsException; an unknown id name resolves
			// to 0, which matches no view, so performClick throws NullPointerException.
			view(words[1]).performClick();
			break;
		case "back":
			// Both the down and the up event are sent, so the activity sees one whole key press.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "keyboard":
		case "nokeyboard":
			// The open keyboard takes the lower half of the window, and the content is resized above it.
			View content = activity.findViewById(android.R.id.content);
			// With a root view 800 px high, keyboard sets the bottom padding to 400 and nokeyboard
			// sets it back to 0.
			content.setPadding(0, 0, 0, words[0].equals("keyboard") ? content.getRootView().getHeight() / 2 : 0);
			break;
		case "start":
			// Returns here because launch already idles; the old activity is neither paused nor
			// destroyed.
			launch();
			return;
		default:
			throw new IllegalArgumentException("unknown action: " + action);
		}
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rating prompt, while it is open over the current activity. */
	Dialog prompt() {
		// Only the latest dialog counts, and only while it is showing and was made on the current
		// activity, so a prompt left open on the activity before a start gives null.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity ? dialog : null;
	}

	/** The view with that id name, in the open prompt or on the screen. */
	View view(String name) {
		// The name is looked up among the app's own ids; an unknown name gives 0.
		int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		Dialog prompt = prompt();
		// The open prompt is searched first, so an id found in both the prompt and the screen
		// resolves to the prompt's view.
		View view = prompt == null ? null : prompt.findViewById(id);
		return view != null ? view : activity.findViewById(id);
	}

	String screen(String step) {
		// Each step prints a "== step" header, the screen's views, the prompt's views if it is
		// open, the started intents, and whether the activity is finishing.
		StringBuilder out = new StringBuilder("== ").append(step).append('\n');
		describe(activity.getWindow().getDecorView(), out);
		Dialog prompt = prompt();
		if (prompt != null) {
			out.append("prompt open:\n");
			describe(prompt.getWindow().getDecorView(), out);
		}
		// The queue of started intents is drained, so each intent is printed once, and a later
		// getNextStartedActivity finds none of them.
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;) {
			out.append("asked to start: ").append(started.getData()).append('\n');
		}
		return out.append("finished: ").append(activity.isFinishing()).append("\n\n").toString();
	}

	private void describe(View view, StringBuilder out) {
		// Views without an id, or with a framework id, are not printed, but their children are
		// still walked.
		if (view.getId() != View.NO_ID && view.getResources().getResourcePackageName(view.getId()).equals(activity.getPackageName())) {
			out.append("  ").append(view.getResources().getResourceEntryName(view.getId()));
			if (view instanceof TextView) {
				out.append(" \"").append(((TextView) view).getText()).append('"');
			}
			// isShown also needs every ancestor to be visible, so a child of a GONE view prints as
			// hidden.
			out.append(view.isShown() ? " shown\n" : " hidden\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
