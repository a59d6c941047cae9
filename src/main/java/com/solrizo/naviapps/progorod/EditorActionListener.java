/*
 * Reports an editor action on the text field to the native side as a newline followed by a NUL
 * terminator.
 */
package com.solrizo.naviapps.progorod;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener
{
	final TextInputRunnable owner;

	EditorActionListener(TextInputRunnable _owner)
	{
		owner = _owner;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		byte[] s = "\n\0".getBytes();
		Native.onTextEdited(s);
		// Returning false leaves the action unconsumed, so the widget's default handling still
		// runs.
		return false;
	}
}
