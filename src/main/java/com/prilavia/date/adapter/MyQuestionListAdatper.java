/*
 * Fills a list from a List of MyQuestionInfo kept by reference: each row shows the question's
 * description and the user's own answer. One my_question_list_item is inflated per new row and
 * reused when the list hands back a view.
 */
package com.prilavia.date.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.been.discover.MyQuestionInfo;

import java.util.List;

/**
 * Rows of "my questions": each question's text and the user's own answer.
 */
public class MyQuestionListAdatper extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MyQuestionInfo> questions;

	public MyQuestionListAdatper(Context context, List<MyQuestionInfo> questions) {
		this.inflater = LayoutInflater.from(context);
		this.questions = questions;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id does not follow a question when the list changes
		// order.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the root's layout_ attributes are dropped; the lint
			// warning about this is suppressed above.
			convertView = inflater.inflate(R.layout.my_question_list_item, null);
		}
		// Both texts are set on every call, so a recycled row never keeps the previous question's
		// text.
		MyQuestionInfo question = questions.get(position);
		((TextView) convertView.findViewById(R.id.tv_my_question_title)).setText(question.getDiscription());
		((TextView) convertView.findViewById(R.id.tv_my_question_answer)).setText(question.getMyAnswer());
		return convertView;
	}
}
