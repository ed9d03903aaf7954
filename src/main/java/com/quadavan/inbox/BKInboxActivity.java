/*
 * Full-screen inbox: a white RelativeLayout holds a header (Cancel, a centred title, an invisible
 * spacer) above a one-pixel divider. A progress dialog shows while InboxManager loads. The
 * listener field then places either the grouped inbox view or a no-data message below the divider,
 * posting those view changes to the UI thread. The content view must be set before loadInbox,
 * since the listener adds views to container. Cancel, the back key and onClose all finish the
 * activity.
 */
package com.quadavan.inbox;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.BKBaseActivity;
import com.quadavan.InboxFetchCallback;
import com.quadavan.R;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.inbox.views.BKInboxView;
import com.quadavan.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class BKInboxActivity extends BKBaseActivity {

	/**
	 * Root layout made in buildContentView; the listener later adds the inbox or no-data view to
	 * it.
	 */
	private RelativeLayout container = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Null until the first load with data; onInboxLoaded tests it to choose between creating and
	 * clearing.
	 */
	private BKInboxView inboxView = null;
	/**
	 * The no-data view currently on screen, kept so the next showNoData or a successful load can
	 * remove it.
	 */
	private TextView noDataView = null;

	/**
	 * Given to both InboxManager and BKInboxView, so one object handles results, errors, loading
	 * state and close requests.
	 */
	final InboxListener listener = new InboxListener() {

		@Override
		public void onError(String errorString) {
			// An error ends loading and shows the same message as an empty inbox.
			hideLoading();
			showNoData();
		}

		@Override
		public void onInboxLoaded(final boolean noData, final ArrayList<InboxMessage> result,
				final ArrayList<String> groupTitles,
				final HashMap<String, ArrayList<InboxMessage>> childrenByGroup) {

			// Posted to the UI thread because it adds, removes and fills views.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					hideLoading();
					if (noData) {
						showNoData();
					} else {
						// The first load creates the view below the divider. Later loads clear and
						// reuse it, so only one inbox view exists. A no-data view shown before goes.
						container.removeView(noDataView);
						if (inboxView == null) {
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.BELOW, R.id.INBOX_DIVIDER_ID);
							inboxView = new BKInboxView(
									BKInboxActivity.this,
									listener, groupTitles, childrenByGroup);
							container.addView(inboxView, lp);
						} else {
							inboxView.clear();
						}
						inboxView.setData(groupTitles, childrenByGroup);
					}

				}
			});
		}

		@Override
		public void onClose() {
			finish();
		}

		@Override
		public void onLoading(boolean show) {
			if (show) {
				showLoading();
			} else {
				hideLoading();
			}
		}
	};

	/**
	 * Order matters: the layout exists before the dialog is shown and before loading starts, so
	 * callbacks find container ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceHelper.getInstance(this);
		setContentView(buildContentView());
		showLoading();
		loadInbox();
	}

	/**
	 * The divider is placed BELOW the header's id, and the inbox and no-data views BELOW the
	 * divider's id, so these ids hold the vertical layout together.
	 */
	public RelativeLayout buildContentView() {
		container = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlLayoutParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
		container.setBackgroundColor(Color.WHITE);
		container.setLayoutParams(rlLayoutParams);
		container.addView(createHeader());
		container.addView(createDivider());
		return container;
	}

	private RelativeLayout createHeader() {

		RelativeLayout header = new RelativeLayout(this);
		header.setId(R.id.INBOX_HEADER_ID);
		// Top and bottom padding come from density: 5 for low or medium density, 10 otherwise.
		int padding = new DisplayHelper(this).getHeaderPadding();
		header.setPadding(0, padding, 0, padding);
		RelativeLayout.LayoutParams headerLayoutParams =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(headerLayoutParams);

		/***************************
		 *  Close button Text view *
		 ****************************/

		TextView tvCancel = new TextView(this);
		tvCancel.setId(R.id.INBOX_TV_CANCEL_ID);
		RelativeLayout.LayoutParams cancelParams =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Margins here are raw pixels, while setTextSize below takes sp.
		cancelParams.setMargins(15, 0, 0, 0);
		tvCancel.setEllipsize(TextUtils.TruncateAt.END);
		tvCancel.setSingleLine();
		cancelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tvCancel.setTextSize(14);
		tvCancel.setTextColor(Color.BLACK);
		tvCancel.setText("Cancel");
		tvCancel.setLayoutParams(cancelParams);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// An invisible copy of the Cancel text on the right has the same width as Cancel. The
		// title sits between the two, so it stays centred in the header. INVISIBLE, unlike GONE,
		// keeps the space.
		TextView rightSpacer = new TextView(this);
		rightSpacer.setId(R.id.INBOX_TV_CANCEL_ID2);
		rightSpacer.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams spacerParams =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		spacerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		spacerParams.setMargins(0, 0, 15, 0);
		rightSpacer.setSingleLine();
		spacerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightSpacer.setTextSize(14);
		rightSpacer.setTextColor(Color.BLACK);
		rightSpacer.setText("Cancel");
		rightSpacer.setLayoutParams(spacerParams);
		/*****************
		 *  Title view   *
		 ****************/

		TextView tvTitle = new TextView(this);
		tvTitle.setId(R.id.INBOX_ID_TITLE);
		tvTitle.setSingleLine();
		RelativeLayout.LayoutParams titleParams =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.INBOX_TV_CANCEL_ID);
		titleParams.addRule(RelativeLayout.LEFT_OF, R.id.INBOX_TV_CANCEL_ID2);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleParams.setMargins(10, 0, 10, 0);

		tvTitle.setTextSize(18);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setText("INBOX");
		tvTitle.setGravity(Gravity.CENTER);
		// This colour replaces the black set above.
		tvTitle.setTextColor(Color.parseColor("#23A2B3"));
		tvTitle.setLayoutParams(titleParams);

		header.addView(tvCancel);
		header.addView(rightSpacer);
		header.addView(tvTitle);

		return header;
	}

	private View createDivider() {
		View divider = new View(this);
		divider.setId(R.id.INBOX_DIVIDER_ID);
		RelativeLayout.LayoutParams lp =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		lp.addRule(RelativeLayout.BELOW, R.id.INBOX_HEADER_ID);
		divider.setBackgroundColor(Color.GRAY);
		divider.setLayoutParams(lp);
		return divider;
	}

	private void showNoData() {
		// The view replaces the one shown before, so at most one is on screen.
		final TextView noDataView = new TextView(this);
		noDataView.setText("NO Data Found!!");
		noDataView.setTextColor(Color.parseColor("#23A2B3"));
		noDataView.setTextSize(18);
		noDataView.setGravity(Gravity.CENTER);
		noDataView.setTextColor(Color.parseColor("#23A2B3"));
		RelativeLayout.LayoutParams rlLayoutParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
		rlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlLayoutParams.addRule(RelativeLayout.BELOW, R.id.INBOX_DIVIDER_ID);
		noDataView.setLayoutParams(rlLayoutParams);

		// The view is built on the calling thread but swapped in on the UI thread. There the old
		// view is removed before the field points to the new one, so removal always targets the
		// one shown.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				container.removeView(BKInboxActivity.this.noDataView);
				BKInboxActivity.this.noDataView = noDataView;
				container.addView(noDataView);
			}
		});
	}

	/**
	 * Each call makes a new dialog and keeps only that one in the field, which is the one
	 * hideLoading dismisses; touching outside does not cancel it.
	 */
	public void showLoading() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void loadInbox() {
		InboxManager manager = InboxManager.create(BKInboxActivity.this);
		manager.loadInbox(BKInboxActivity.this, listener, true, new InboxFetchCallback(BKInboxActivity.this));
	}

	public void hideLoading() {
		// Guards against hideLoading running before any dialog was made.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the back key as handled after finishing, so the default back
		// handling does not run too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		// Other keys, such as volume, keep their normal handling.
		return super.onKeyDown(keyCode, event);
	}

}
