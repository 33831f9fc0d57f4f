package com.prilavia.date.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that shows footer views below its items, each across the whole width. The adapter is
 * wrapped: the last row of items is filled up with empty cells, and each footer takes a row of
 * its own after them. Item positions stay those of the adapter.
 */
public class GridViewWithHeaderAndFooter extends GridView {
	private final List<View> footers = new ArrayList<View>();
	/** The count given to setNumColumns; 0 or below means GridView works it out. */
	private int requestedColumns;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addFooterView(View view) {
		footers.add(view);
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		requestedColumns = numColumns;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
	}

	private int columns() {
		if (requestedColumns > 0) {
			return requestedColumns;
		}
		return Math.max(getNumColumns(), 1);
	}

	/** Holds a footer; it measures to the grid's full width, so it spans its row. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - getListPaddingLeft()
					- getListPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * Empty cell as high as the first cell of its row: GridView starts the next row below the
	 * last cell of a row.
	 */
	private static class Filler extends View {
		View rowStart;

		Filler(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					rowStart == null ? 0 : rowStart.getMeasuredHeight());
		}
	}

	private class FooterAdapter implements ListAdapter {
		private final ListAdapter adapter;
		/** The view last handed out for the first cell of a row, for the fillers after it. */
		private View rowStart;

		FooterAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		private int paddedCount() {
			int columns = columns();
			return (adapter.getCount() + columns - 1) / columns * columns;
		}

		private boolean isFooterCell(int position) {
			return position >= paddedCount() && (position - paddedCount()) % columns() == 0;
		}

		@Override
		public int getCount() {
			return paddedCount() + footers.size() * columns();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public Object getItem(int position) {
			return position < adapter.getCount() ? adapter.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < adapter.getCount() ? adapter.getItemId(position) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position < adapter.getCount() && adapter.isEnabled(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position < adapter.getCount()) {
				return adapter.getItemViewType(position);
			}
			return adapter.getViewTypeCount() + (isFooterCell(position) ? 1 : 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (position < adapter.getCount()) {
				view = adapter.getView(position, convertView, parent);
			} else if (isFooterCell(position)) {
				View footer = footers.get((position - paddedCount()) / columns());
				FullWidthLayout container = convertView instanceof FullWidthLayout
						? (FullWidthLayout) convertView : new FullWidthLayout(getContext());
				if (footer.getParent() != container) {
					if (footer.getParent() != null) {
						((ViewGroup) footer.getParent()).removeView(footer);
					}
					container.removeAllViews();
					container.addView(footer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}
				view = container;
			} else {
				Filler filler = convertView instanceof Filler ? (Filler) convertView : new Filler(getContext());
				filler.rowStart = rowStart;
				filler.forceLayout();
				return filler;
			}
			if (position % columns() == 0) {
				rowStart = view;
			}
			return view;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
