/*
 * Shows or removes the text field that native code asks for. Non-null text replaces any existing
 * EditText with a new one configured from the layout array, then fills it, focuses it, opens the
 * soft keyboard and attaches the change and editor-action listeners. Null text hides the keyboard
 * and removes the field. The field is held in owner.editText inside owner.rootView.
 */
package com.solrizo.naviapps.progorod;

import android.content.Context;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

class TextInputRunnable implements Runnable {
	final BaseMapActivity owner;
  final String text;
  /**
   * Read in this order: x, y, width, height, input-type bits, font colour, font height in pixels,
   * a value added to x, and the maximum length; it must hold at least nine entries.
   */
  final int[] layout;

	TextInputRunnable(BaseMapActivity _owner, String _text, int[] _layout)
	{
		owner = _owner;
		text = _text;
		layout = _layout;
	}

  @Override
  public void run()
  {
    InputMethodManager imm = (InputMethodManager)owner.getSystemService(Context.INPUT_METHOD_SERVICE);

    if (text != null) {
      // The old field is removed first so that repeated requests do not stack views.
      if (owner.editText != null)
        owner.rootView.removeView(owner.editText);

      final int x = layout[0];
      final int y = layout[1];
      final int w = layout[2];
      final int h = layout[3];
      final int inputType = layout[4];
      final int fontColor = layout[5];
      final int fontHeight = layout[6];
      final int heightCorrection = layout[7];
      final int maxLen = layout[8];

      owner.editText = new EditText(owner);

      // bit 2: multi-line input
      if ((inputType & 2) == 0)
        owner.editText.setSingleLine();

      // bit 1: digits only
      if ((inputType & 1) != 0)
        owner.editText.setKeyListener(DigitsKeyListener.getInstance());

      owner.editText.setTextColor(fontColor);

      // A zero width or height gives a full-size field with its own background; otherwise the
      // field is transparent and unpadded at the given rectangle. For example, layout 10,20,300,40
      // with 5 as the ninth-slot correction gives a 300x40 field with left margin 15 and top
      // margin 20.
      if (w == 0 || h == 0) {
        owner.editText.setBackgroundColor(0xFFF6F6F6);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        owner.editText.setLayoutParams(params);
      } else if (w != 0 && h != 0) {
        owner.editText.setBackgroundColor(0);
        owner.editText.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.setMargins(x + heightCorrection, y, 0, 0);
        owner.editText.setLayoutParams(params);
      }

      owner.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight);

      // A negative maxLen means no limit; 0 or more installs a LengthFilter.
      if (maxLen >= 0) {
        InputFilter[] fa = new InputFilter[1];
        fa[0] = new InputFilter.LengthFilter(maxLen);
        owner.editText.setFilters(fa);
      }

      owner.rootView.addView(owner.editText);

      // The listeners are attached after setText, so the initial text is not reported as an edit.
      owner.editText.setText(text);
      owner.editText.requestFocus(View.FOCUS_DOWN);

      imm.showSoftInput(owner.editText, 0);

      owner.editText.addTextChangedListener(new EditTextWatcher(this));
      owner.editText.setOnEditorActionListener(new EditorActionListener(this));
    } else if (owner.editText != null) {
      imm.hideSoftInputFromWindow(owner.editText.getWindowToken(), 0);
      owner.rootView.removeView(owner.editText);
      owner.editText = null;
    }
  }
}
