/*
 * Builds, sizes and shows the picker entirely in its constructor. When OK is pressed, the wheel's
 * current index is read back and looked up in the same sections list the adapter was built from.
 * Nothing in this class changes the list, and a caller must not change it while the dialog is
 * open.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.adapter.QuestionTagWheelAdapter;
import com.prilavia.date.been.discover.Categary;
import com.prilavia.date.listener.SwitchQueTagListener;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.widgets.WheelView;

import java.util.List;

/**
 * Question-category picker: a wheel over the sections, starting at selectedPosition. OK passes
 * the chosen section's id to the listener, cancel calls OnCancel.
 */
public final class TagSelectDialog implements View.OnClickListener {

	private Dialog dialog;
	private List<Categary> sections;
	private WheelView wheel;
	private SwitchQueTagListener listener;

	@SuppressLint("InflateParams")
	public TagSelectDialog(Activity activity, String title, List<Categary> sections, int selectedPosition,
			SwitchQueTagListener listener) {
		this.sections = sections;
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.layout_question_classify_dialog, null);
		dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(contentView);
		// The width is written to the window's attribute object before show, as the screen width
		// less Utils.dip2px(activity, 40): if that gives 120, a 1080-pixel screen yields 960.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(d);
		lp.width = d.widthPixels - Utils.dip2px(activity, 40);

		((Button) contentView.findViewById(R.id.dialog_cancel_btn)).setOnClickListener(this);
		((Button) contentView.findViewById(R.id.dialog_ok_btn)).setOnClickListener(this);
		((TextView) contentView.findViewById(R.id.dialog_common_title)).setText(title);
		wheel = (WheelView) contentView.findViewById(R.id.wv_dialog_single_select_center);
		wheel.setAdapter(new QuestionTagWheelAdapter<Categary>(sections));
		// More than four sections show five rows, otherwise three, so there is an odd count and
		// the current item sits in the middle row.
		wheel.setVisibleItems(sections.size() > 4 ? 5 : 3);
		// The wheel is not cyclic here, so an out-of-range selectedPosition is ignored and item 0,
		// the wheel's starting value, stays selected.
		wheel.setCurrentItem(selectedPosition);

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_ok_btn:
			// The wheel index maps straight to sections because the adapter wraps that list; the
			// list must be non-empty for get to succeed.
			listener.OnSwitchTag(sections.get(wheel.getCurrentItem()).getId());
			dialog.dismiss();
			break;
		case R.id.dialog_cancel_btn:
			// Each button calls the listener before dismissing; closing the dialog any other way
			// calls neither method.
			listener.OnCancel();
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
}
