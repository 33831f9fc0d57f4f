/*
 * EditText whose onKeyPreIme override only passes every key to the default EditText handling.
 */
package com.prilavia.date.widgets;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

public class TestEditText extends EditText {

	public TestEditText(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		
		return super.onKeyPreIme(keyCode, event);
	}
}
