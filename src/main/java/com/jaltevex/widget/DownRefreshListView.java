/*
 * A ListView with a pull-down header. The header is measured once and hidden by a negative top
 * padding equal to its height. onTouchEvent tracks a drag that starts while the first row is
 * visible and grows the header by a third of the finger movement, moving through DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. changeHeaderViewByState turns each state
 * into padding, arrow, spinner and label. A release past the threshold calls the listener, and the
 * owner must then call onRefreshComplete to hide the header again.
 */
package com.jaltevex.widget;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltevex.businfo.main.R;

/**
 * 下拉刷新的ListView：在列表顶部下拉，松开后调用OnRefreshListener.onRefresh()
 */
public class DownRefreshListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部下拉距离之比
	private static final int RATIO = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	/**
	 * The header's natural height, measured once; it is both the hidden offset and the drag
	 * distance that arms a refresh.
	 */
	private int headContentHeight;
	private int startY;
	/**
	 * True once a drag's start point has been recorded at the top of the list; cleared on every up
	 * or cancel.
	 */
	private boolean isRecored;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public DownRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public DownRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The header is inflated without a parent, so it is measured by hand below.
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.down_refreshlistview_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// UNSPECIFIED lets the header report its natural height before any layout pass, when
		// getHeight would still be 0.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as a header that cannot be selected and has no data object.
		addHeaderView(headView, null, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began lower in the list starts being tracked as soon as the list reaches
			// its top row.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = (int) event.getY();
			}
			// While refreshing, moves leave the header alone, so it stays fully shown until
			// onRefreshComplete.
			if (isRecored && state != REFRESHING) {
				// Example: with a 60 px header, a 120 px finger move gives distance 40, padding
				// -20 and PULL_TO_REFRESH; a 180 px move gives 60, padding 0 and
				// RELEASE_TO_REFRESH.
				int distance = ((int) event.getY() - startY) / RATIO;
				// Upward movement gives a distance of zero or less and leaves both the state and
				// the padding unchanged.
				if (distance > 0) {
					state = distance >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					headView.setPadding(0, distance - headContentHeight, 0, 0);
					changeHeaderViewByState();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A refresh is requested only from RELEASE_TO_REFRESH; releasing before the threshold
			// just hides the header.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			}
			isRecored = false;
			break;
		}
		// The event always goes on to ListView as well, so normal scrolling continues alongside
		// the header logic.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			// Padding 0 shows the header at exactly its natural height while loading.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	/**
	 * Without a listener, a release past the threshold still enters REFRESHING, and only
	 * onRefreshComplete leaves that state.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成，收起头部并显示更新时间
	 */
	public void onRefreshComplete() {
		// Resets the state and stamps the current local time as yyyy-MM-dd HH:mm.
		state = DONE;
		lastUpdatedTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
