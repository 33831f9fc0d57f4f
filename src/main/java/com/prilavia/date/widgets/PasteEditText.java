package com.prilavia.date.widgets;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.prilavia.date.utils.SmileUtils;

/**
 * Chat input box: pasted text has its smiley codes shown as smiley pictures, as the ones picked
 * from the smiley pages are.
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
				CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(getContext());
				int start = Math.max(getSelectionStart(), 0);
				int end = Math.max(getSelectionEnd(), 0);
				getEditableText().replace(Math.min(start, end), Math.max(start, end),
						SmileUtils.getSmiledText(getContext(), text.toString()));
				return true;
			}
		}
		return super.onTextContextMenuItem(id);
	}
}
