package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.baidu.batsdk.FeedActivity;

public class MaxLengthWatcher implements TextWatcher {

	private int selectionStart;
	private int selectionEnd;
	final FeedActivity activity;
	final TextView view;

	public MaxLengthWatcher(FeedActivity activity, TextView view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// nothing to do before text changed
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Trims characters before the cursor until calculateLength fits getEditMaxSize, then shows the
	 * remaining allowance in view.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// remember the current selection
		selectionStart = activity.editText.getSelectionStart();
		selectionEnd = activity.editText.getSelectionEnd();

		// avoid stackoverflow when this will change current editable
		activity.editText.removeTextChangedListener(this);
		while (activity.calculateLength(s.toString()) > activity.backStyle.getEditMaxSize()) {
			// Deletes the character before the remembered selection start together with any
			// selected text. Both indices step back so the next pass takes the previous character.
			// With the cursor at the start, the last character goes instead.
			if (selectionStart <= 0) {
				selectionStart = selectionEnd = s.length();
			}
			s.delete(selectionStart - 1, selectionEnd);
			selectionStart--;
			selectionEnd--;
		}
		// Re-registered after trimming so later edits are checked again.
		activity.editText.addTextChangedListener(this);
		// Remaining allowance. Example: a maximum of 140 with length 100 shows "40".
		this.view.setText(String.valueOf(activity.backStyle.getEditMaxSize() - activity.calculateLength(s.toString())));
	}

}
