/*
 * Lists the messages of one chat conversation, chosen by the UserName extra. Every row shows the
 * NickName and MainPhoto extras and the message time, and a text message also shows its content
 * with clickable web addresses, email addresses and long digit runs. The adapter reads the
 * conversation live, so each change to it is followed by a matching notify call. Pull-to-refresh
 * loads up to 20 older stored messages in front, the MessageNotifier observer appends received
 * ones, and a delete reply from MsgManageMenu removes one. shownCount and totalCount track the
 * messages in memory against the messages stored, and leaving by the back icon or key returns
 * UserName as the result.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.chat.MessageNotifier;
import com.prilavia.date.image.PhotoLoader;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 系统消息列表Activity
 * 
 * 
 */
public class PrilaviaXQSysmenMessageListActivity extends BaseActivity implements
		View.OnClickListener, Observer {
	private ImageView backIv;
	private TextView titleView;
	private RecyclerView messageListView;
	private LayoutInflater inflater;

	private String userName;
	private String mainPhoto;
	private String nickName;
	private int totalCount;
	private int shownCount;
	private EMConversation conversation;

	private SwipeRefreshLayout refreshLayout;
	private MyAdapter adapter;

	/**
	 * Created on the main thread and always stops the refresh spinner first. what 1 means nothing
	 * older is stored. what 2 inserts the newly loaded rows at the top, e.g. shownCount 40 with 52
	 * now in memory inserts 12 rows at positions 0 to 11 and sets shownCount to 52.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			refreshLayout.setRefreshing(false);
			switch (msg.what) {
			case 1:
				ToastUtils.toast("没有更多消息了");
				break;
			case 2:
				int currentCount = conversation.getMsgCount();
				adapter.notifyItemRangeInserted(0,
						currentCount - shownCount);
				shownCount = currentCount;
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_system_message_list);

		inflater = LayoutInflater.from(context);
		userName = getIntent().getStringExtra("UserName");
		mainPhoto = getIntent().getStringExtra("MainPhoto");
		nickName = getIntent().getStringExtra("NickName");

		// Order matters: initRecycler and setListeners use the views that initViews looks up, and
		// the adapter and conversation must exist before any refresh can run.
		initViews();
		initRecycler();
		setListeners();
		initRootLayout(R.id.parent_ll);
	}

	private void setListeners() {
		backIv.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				handler.post(new Runnable() {
					public void run() {
						// Runs on the main thread, where the list reads the messages, and reports
						// back through handler, which touches the views. loadCount is capped by what
						// remains, e.g. shownCount 20 and totalCount 35 give 15. The load starts from
						// message 0, the oldest in memory, so older history is added in front.
						if (shownCount >= totalCount) {
							// 已显示全所有
							handler.sendEmptyMessage(1);
						} else {
							int loadCount = (shownCount + 20) > totalCount ? (totalCount - shownCount)
									: 20;
							String msgId = conversation.getMessage(0)
									.getMsgId();
							conversation.loadMoreMsgFromDB(msgId, loadCount);
							handler.sendEmptyMessage(2);
						}
					};
				});
			}
		});
	}

	private void initViews() {
		backIv = (ImageView) findViewById(R.id.title_back_iv);
		titleView = (TextView) findViewById(R.id.title_tv);
		messageListView = (RecyclerView) findViewById(R.id.message_list_rv);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_list_srl);
	}

	private void initRecycler() {
		refreshLayout.setColorSchemeColors(Color.rgb(255, 53, 67));

		titleView.setText(nickName);
		// Registering as an observer here is what lets update add incoming messages; onDestroy
		// removes the observer and resets the chat user.
		app.messageNotifier.setChatUser(userName);
		app.messageNotifier.addObserver(this);

		conversation = EMChatManager.getInstance().getConversation(
				userName);
		// totalCount is the number of messages stored for the conversation, which bounds how far
		// pull-to-refresh can load.
		totalCount = conversation.getAllMsgCount();
		shownCount = conversation.getMsgCount();

		// shownCount tracks how many messages the list has taken in: those in memory, which the
		// adapter shows, e.g. 40 of 45 stored after an earlier visit loaded two pages.

		adapter = new MyAdapter();
		messageListView.setLayoutManager(new LinearLayoutManager(context));
		// From Lollipop on the rows get 8 and 10 dip spacing and below it 3 and 5, and
		// SpacesItemDecoration also lays them out differently in each branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			messageListView.addItemDecoration(new SpacesItemDecoration(Utils
					.dip2px(context, 8), Utils.dip2px(context, 10)));
		} else {
			messageListView.addItemDecoration(new SpacesItemDecoration(
					Utils.dip2px(context, 3), Utils.dip2px(context, 5)));
		}
		messageListView.setAdapter(adapter);
		messageListView.setItemAnimator(new DefaultItemAnimator());
		// Starts at the newest message, the last row.
		messageListView.scrollToPosition(conversation.getMsgCount() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_iv:
			returnResult();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			returnResult();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Shared by the back icon and the back key, so the caller gets RESULT_OK with UserName
	 * whichever way the user leaves the screen.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("UserName", userName);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both calls made in initRecycler, so the notifier stops calling update on this
		// finished screen.
		app.messageNotifier.deleteObserver(this);
		app.messageNotifier.setChatUser("");
	}

	/**
	 * Acts only on RCEIVE events for this conversation's userName; null data and events of other
	 * types or users are ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data != null) {
			if (data instanceof MessageNotifier.Event) {
				MessageNotifier.Event message = (MessageNotifier.Event) data;
				if (message.type == MessageNotifier.EventType.RCEIVE) {
					if (userName.equals(message.userName)) {
						try {
							// Rebinds the previous last row so SpacesItemDecoration drops its
							// bottom gap, then inserts the new row, which the list has taken in
							// and which is stored. Errors are only printed, so one bad index does
							// not close the screen.
							shownCount++;
							totalCount++;
							// E.g. with 11 messages now in memory, row 9 is rebound, row 10 is
							// inserted and the list scrolls to it.
							adapter.notifyItemChanged(conversation
									.getMsgCount() - 2);
							adapter.notifyItemInserted(conversation
									.getMsgCount() - 1);
							messageListView.scrollToPosition(conversation
									.getMsgCount() - 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is the long-press menu started in bindMessage; result code 2 removes the
		// message at the returned position.
		if (requestCode == 3) {
			switch (resultCode) {
			case 2:
				int position = data.getIntExtra("position", -1);
				// Read before removal, since getMsgCount drops by one afterwards.
				boolean wasOnlyMessage = conversation.getMsgCount() == 1 ? true
						: false;
				EMMessage message = conversation.getMessage(position);
				conversation.removeMessage(message.getMsgId());
				shownCount--;
				totalCount--;
				// The row before and every row after are rebound so the last row's bottom gap and
				// the new positions show, e.g. 10 messages with row 4 removed leave 9 and rebind 6
				// rows, positions 3 to 8. When the only message is gone, no row is left to rebind.
				adapter.notifyItemRemoved(position);
				if (!wasOnlyMessage) {
					adapter.notifyItemRangeChanged(position - 1,
							conversation.getMsgCount() - position + 1);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Spacing depends on whether a row is the last in the conversation, read live from
	 * getMsgCount, so a row that gains or loses that place must be rebound, which update and
	 * onActivityResult do.
	 */
	public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int horizontalSpace;
		private int verticalSpace;
		/**
		 * The value Utils.dip2px gives for 1, computed once; below Lollipop the rows are pulled
		 * into their neighbours by it.
		 */
		private int dividerOffset;

		public SpacesItemDecoration(int horizontalSpace, int verticalSpace) {
			this.horizontalSpace = horizontalSpace;
			this.verticalSpace = verticalSpace;
			dividerOffset = Utils.dip2px(context, 1);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
				RecyclerView.State state) {
			// Every row gets side gaps and a top gap, and only the last row also gets a bottom
			// gap, so rows are verticalSpace apart and the list ends with one more.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				outRect.left = horizontalSpace;
				outRect.right = horizontalSpace;

				outRect.top = verticalSpace;
				if (parent.getChildAdapterPosition(view) == conversation
						.getMsgCount() - 1) {
					outRect.bottom = verticalSpace;
				} else {
					outRect.bottom = 0;
				}
			} else {
				// Here only the first row's top and the last row's bottom get verticalSpace less
				// dividerOffset, and every other edge is negative dividerOffset, so neighbouring
				// rows overlap by twice that value. A lone row takes the first-row branch.
				outRect.left = horizontalSpace;
				outRect.right = horizontalSpace;
				int position = parent.getChildAdapterPosition(view);
				if (position == 0) {
					// 第一项
					outRect.top = verticalSpace - dividerOffset;
					outRect.bottom = -dividerOffset;
				} else if (position == conversation.getMsgCount() - 1) {
					// 最后一项
					outRect.top = -dividerOffset;
					outRect.bottom = verticalSpace - dividerOffset;
				} else {
					outRect.top = -dividerOffset;
					outRect.bottom = -dividerOffset;
				}
			}
		}
	}

	/**
	 * getItemCount reads the conversation each time, so row positions are the conversation's
	 * in-memory indexes, oldest at 0.
	 */
	public class MyAdapter extends RecyclerView.Adapter {

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			bindMessage((MyAdapter.ViewHolder) viewHolder, position);
		}

		@Override
		@SuppressLint("InflateParams")
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup,
				int viewType) {
			return inflateViewHolder(viewgroup, viewType);
		}

		@Override
		public int getItemCount() {
			return conversation.getMsgCount();
		}

		/**
		 * The same photo and nickname from the intent go on every row; only TXT bodies are passed
		 * through linkify.
		 */
		public void bindMessage(final MyAdapter.ViewHolder viewHolder,
				final int position) {
			EMMessage message = conversation.getMessage(position);
			String time = DateUtils.getTimestampString(new Date(message
					.getMsgTime()));
			PhotoLoader.loadPhoto(viewHolder.photoView, mainPhoto, 87);
			viewHolder.nicknameView.setText(nickName);
			viewHolder.timeView.setText(time);
			if (message.getType() == EMMessage.Type.TXT) {
				String content = ((TextMessageBody) message.getBody())
						.getMessage();
				linkify(viewHolder.contentView, content);
			}
			viewHolder.parentLayout
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// The row's position when it is pressed, which older messages loaded in
							// front have moved since it was bound. Request code 3 routes the reply to
							// onActivityResult.
							startActivityForResult(
									new Intent(context, MsgManageMenu.class)
											.putExtra("position", viewHolder.getAdapterPosition())
											.putExtra("type",
													EMMessage.Type.IMAGE.ordinal()), 3);
							return true;
						}
					});
		}

		@SuppressLint("InflateParams")
		public MyAdapter.ViewHolder inflateViewHolder(ViewGroup viewgroup,
				int viewType) {
			View itemView = inflater.inflate(
					R.layout.layout_system_message_list_item, null);
			ViewHolder viewHolder = new ViewHolder(itemView);
			// Sets the inner layout's width to the screen width less twice Utils.dip2px(context,
			// 8), matching the horizontal space the decoration adds on Lollipop and later.
			viewHolder.parentLayout.getLayoutParams().width = DeviceInfo.getInstances()
					.getSCREEN_WIDTH()
					- Utils.dip2px(context, 8) * 2;
			return viewHolder;
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			public LinearLayout parentLayout;
			public SimpleDraweeView photoView;
			public TextView nicknameView;
			public TextView timeView;
			public TextView contentView;

			public ViewHolder(View itemView) {
				super(itemView);
				parentLayout = (LinearLayout) itemView
						.findViewById(R.id.item_parent_ll);
				photoView = (SimpleDraweeView) itemView
						.findViewById(R.id.main_photo_sdv);
				nicknameView = (TextView) itemView
						.findViewById(R.id.nickname_tv);
				timeView = (TextView) itemView.findViewById(R.id.time_tv);
				contentView = (TextView) itemView.findViewById(R.id.content_tv);
			}
		}
	}

	/**
	 * Runs three independent passes over the text. Each pass gives its matches a blue,
	 * non-underlined ClickableSpan that opens showActionDialog, with action 0 for web addresses, 1
	 * for email addresses and 2 for digit runs. Spans are placed at content.indexOf of the matched
	 * text.
	 */
	private void linkify(final TextView textView, String content) {
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		String regex = "(((?:https://)|(?:http://)|(?:www))[a-z|A-Z|0-9|\\.|-]+[a-zA-Z]{2,3}[x00-xff|/|.|%|&|\\-|=|\\#|\\!|\\d|\\+|a-z|A-Z|]*)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			int start = content.indexOf(matcher.group());
			int end = start + matcher.group().length();

			final String matched = matcher.group();
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.rgb(80, 125, 175));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					showActionDialog(0, matched);
				}
			};
			builder.setSpan(clickableSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Anchored with ^ and $ and compiled without MULTILINE, so it matches only when the whole
		// message is one email address.
		regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(content);
		while (matcher.find()) {
			int start = content.indexOf(matcher.group());
			int end = start + matcher.group().length();

			final String matched = matcher.group();
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.rgb(80, 125, 175));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {

					showActionDialog(1, matched);
				}
			};
			builder.setSpan(clickableSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Any run of six or more digits, e.g. the seven digits in "call 5550123", becomes a dial
		// link.
		regex = "[0-9]{6,}";
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(content);
		while (matcher.find()) {
			int start = content.indexOf(matcher.group());
			int end = start + matcher.group().length();

			final String matched = matcher.group();
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.rgb(80, 125, 175));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					showActionDialog(2, matched);
				}
			};
			builder.setSpan(clickableSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		textView.setText(builder);
		// LinkMovementMethod is what passes taps on the text to the spans' onClick.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * actionType selects both the label and the tap action: 0 opens value in
	 * LocalWebBrowserActivity, 1 starts a mailto: send, and 2 opens the dialer with value filled
	 * in without placing the call. Copy puts value on the clipboard, and both buttons dismiss the
	 * dialog first.
	 */
	@SuppressLint("InflateParams")
	private void showActionDialog(final int actionType, final String value) {
		final Dialog dialog = new Dialog(context, R.style.Theme_Light_Dialog);
		View view = inflater.inflate(R.layout.layout_system_dialog, null);
		TextView openView = (TextView) view.findViewById(R.id.open_tv);
		TextView copyView = (TextView) view.findViewById(R.id.copy_tv);
		if (actionType == 0) {
			openView.setText("打开");
		} else if (actionType == 1) {
			openView.setText("打开");
		} else if (actionType == 2) {
			openView.setText("呼叫");
		}
		openView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (actionType == 0) {
					Intent intent = new Intent(context,
							LocalWebBrowserActivity.class);
					intent.putExtra("LOCAL_URL", value);
					startActivity(intent);
				} else if (actionType == 1) {
					Uri uri = Uri.parse("mailto:" + value);
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(intent); // 启动邮箱
				} else if (actionType == 2) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + value));
					startActivity(intent);
				}
			}
		});

		copyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The android.content ClipboardManager exists from Honeycomb on; older releases
				// use the android.text one.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(value);
				} else {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(value);
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
}
