/*
 * Builds and shows a modal dialog holding one WheelView, which lists categories as tag(done/total)
 * labels and starts at currentItem with visibleItems rows. Cancel dismisses the dialog and calls
 * the cancel callback. OK dismisses it and passes the wheel position, which equals the list index
 * because labels are added in list order. The listener may be null.
 */
package com.prilavia.date.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.adapter.ListWheelAdapter;
import com.prilavia.date.been.discover.Categary;
import com.prilavia.date.widgets.WheelView;

import java.util.ArrayList;

public class WheelDialogUtil {

	public static void showCategaryDialog(final Context context,final ArrayList<Categary> list,
			final int visibleItems,final int currentItem,
			final OnWheelDialogItemSelectedListener listener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_single_wheel_selector,null);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		Window window = dialog.getWindow();
		LayoutParams lp = new LayoutParams();
		window.setAttributes(lp);
		dialog.setContentView(dialogView);
		final WheelView ctgryWv = (WheelView) dialogView.findViewById(R.id.wv_dialog_single_select_center);
		ctgryWv.setVisibility(View.VISIBLE);
		RelativeLayout wvCancel = (RelativeLayout) dialogView.findViewById(R.id.btn_dialog_single_selected_cancel);
		wvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onWheelDialogItemSCanceled();
				}
			}
		});
		RelativeLayout wvOk = (RelativeLayout) dialogView.findViewById(R.id.btn_dialog_single_selected_ok);
		wvOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap is acted on only when CommonMethod.isFastDoubleClick() returns false;
				// otherwise the dialog stays open and nothing is reported.
				if (!CommonMethod.isFastDoubleClick()) {
					int selectpostition = ctgryWv.getCurrentItem();
					dialog.dismiss();
					if (listener != null) {
                        listener.onWheelDialogItemSelected(v, selectpostition);
					}
				}
			}
		});
		TextView wvtitle = (TextView) dialogView.findViewById(R.id.dialog_common_title);
		wvtitle.setText("问答分类");
		ArrayList<String> tagitem = new ArrayList<String>();
		 // list must not be null. A tag with 3 of 10 done, for example, reads tag(3/10).
		 for (int i=0;i<list.size();i++) {
			 tagitem.add(list.get(i).getTag_str()+"("+list.get(i).getTagCountDone()+"/"+list.get(i).getTagCount()+")");
		 }
		ListWheelAdapter categoryAdapter = new ListWheelAdapter(tagitem);
		ctgryWv.setAdapter(categoryAdapter);
		ctgryWv.setVisibleItems(visibleItems);
		ctgryWv.setCurrentItem(currentItem);
		dialog.show();

		
	}
	/**
	 * Callbacks from showCategaryDialog, and each one fires after the dialog has been dismissed.
	 */
	public interface OnWheelDialogItemSelectedListener {
		void onWheelDialogItemSCanceled();
		void onWheelDialogItemSelected(View v, int selectpostition);// 单选
	}
}
