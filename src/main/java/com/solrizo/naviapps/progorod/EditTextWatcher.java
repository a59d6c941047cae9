package com.solrizo.naviapps.progorod;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports every edit of the overlay text field to native as the whole text, NUL-terminated.
 */
class EditTextWatcher implements TextWatcher
{
	final TextInputRunnable owner;

	EditTextWatcher(TextInputRunnable _owner)
	{
		owner = _owner;
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		Native.onTextEdited((s.toString() + "\0").getBytes());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
