package com.solrizo.naviapps.progorod;

import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import java.util.Timer;

/**
 * Turns keyboard callbacks into Native characters and strings. Multi-character commits wait 1.5 s
 * in pendingText, or less when other input comes first.
 */
class ProGorodInputConnection extends BaseInputConnection {
	private final boolean enabled;
	private int lastSentChar = 0; // Useful inside setComposingText
	private String composingText; // Composing text currently set by the input method
	private Editable editable;
	Timer commitTimer;
	String pendingText;
	final ProGorodView view;
	
	ProGorodInputConnection(ProGorodView view, View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
		this.view = view;
		enabled = true;
	}

	/**
	 * A single char goes through doKeyChar, and longer text as bytes in the default charset. Empty
	 * text sends nothing.
	 */
	private void sendChars(CharSequence text) {
		if (text.length() == 1) {
			Native.doKeyChar(text.charAt(0));
		}
		else if (text.length() > 1) {
			Native.doKeyString(text.toString().getBytes());
		}
	}

	void sendString(String text) {
		if (text.length() == 1) {
			Native.doKeyChar(text.charAt(0));
		}
		else if (text.length() > 1) {
			Native.doKeyString(text.getBytes());
		}
	}

	/** Stops the commit timer and sends the text it was waiting to send. */
	private void sendPendingText() {
		if (commitTimer != null) {
			commitTimer.cancel();
			commitTimer.purge();
			commitTimer = null;
		}
		if (pendingText != null && pendingText.length() > 0) {
			sendString(pendingText);
		}
		pendingText = null;
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		view.log(Log.INFO, "commitText: '" + text.toString() + "' position: " + newCursorPosition);

		if (commitTimer != null) {
			synchronized (commitTimer) {
				commitTimer.cancel();
				commitTimer.purge();
				commitTimer = null;
			}
		}
		// A commit replaces the composing text: the engine first gets the difference, so the text
		// counts as already sent below.
		if (composingText != null && !composingText.contentEquals(text)) {
			setComposingText(text, newCursorPosition);
		}
		if (text.length() == 1 && composingText == null) {
			if (pendingText != null && pendingText.length() > 0) {
				sendString(pendingText);
				pendingText = null;
			}
			sendChars(text);
			lastSentChar = text.charAt(0);
		}
		else if (composingText != null && composingText.contentEquals(text)) {
			view.log(Log.INFO, "Ignore already sent CompletitionText!");
			composingText = null; // Reset current state as we already apply this string on SetComposingText operation
			lastSentChar = 0;
		}
		else {
			// A commit starting with a space extends the pending text: "hello" then " world" are
			// sent once as "hello world".
			// An empty commit keeps the pending text.
			if (pendingText != null && pendingText.length() != 0 && (text.length() == 0 || text.charAt(0) == ' ')) {
				pendingText = pendingText + text.toString();
			}
			else {
				sendPendingText();
				pendingText = text.toString();
			}
			// Send the pending text after a pause
			commitTimer = new Timer();
			commitTimer.schedule(new CommitTimerTask(this), 1500);
			lastSentChar = 0;
		}
		return true;
	}

	@Override
	public boolean finishComposingText() {
		view.log(Log.INFO, "finishComposingText called!");
		composingText = null;
		lastSentChar = 0;
		
		if (editable != null) {
			removeComposingSpans(editable);
			if (editable.length() > 0) {
				String newText = editable.toString();
				view.log(Log.INFO, "Editable: '" + newText + "'");
				sendString(newText);
			}
			editable.clear();
		}
		return true;
	}

	@Override
	public Editable getEditable() {
		if (editable == null) {
			editable = Editable.Factory.getInstance().newEditable("");
			Selection.setSelection(editable, 0);
		}
		return editable;
	}

	@Override
	public boolean performEditorAction(int actionCode) {
		sendPendingText();
		Native.doKeyChar('\r');
		return true;
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		sendPendingText();

		int uniChar = event.getUnicodeChar();
		int keyCode = event.getKeyCode();
		String keyText = event.getCharacters();

		view.log(Log.ERROR, "sendKeyEvent, char=" + uniChar
				+ " code=" + keyCode
				+ " string=" + keyText
				+ " action=" + event.getAction());

		lastSentChar = 0;

		if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
			Native.doKeyChar(8);
		}
		else if (keyText != null && !keyText.isEmpty()) {
			sendString(keyText);
		}
		else if (uniChar >= ' ' && event.getAction() == KeyEvent.ACTION_UP) {
			Native.doKeyChar(uniChar);
		}

		return true;
	}
	
	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		view.log(Log.INFO, "setComposingText: '" + text.toString() + "' position: " + newCursorPosition
				+ " state: '" + composingText
				+ "' lastSentChar: " + lastSentChar);

		// Text committed before goes out first.
		sendPendingText();

		if (composingText == null) {
			if (lastSentChar != 0 && text.length() > 1 && text.charAt(0) == lastSentChar) {
				// The composing word starts with the last sent character: erase that character first
				Native.doKeyChar(8);
			}
			sendChars(text);
		}
		else {
			// Send only the difference between the previous and the new composing text: one backspace
			// per character after their common start, then the new rest
			int same = 0;
			while (same < text.length() && same < composingText.length() && text.charAt(same) == composingText.charAt(same)) {
				same++;
			}
			for (int i = same; i < composingText.length(); i++) {
				Native.doKeyChar(8);
			}
			if (same < text.length()) {
				sendChars(text.subSequence(same, text.length()));
			}
			else if (same == composingText.length()) {
				view.log(Log.ERROR, "setComposingText: the new state is equal to the current state!");
			}
		}
		// Kept so the next call can diff against it, and so commitText can skip a repeat.
		composingText = text.toString();
		lastSentChar = 0;
		return true;
	}
}
