package com.cy.hd_card.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.hd_card.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Single shared loading dialog; the counter lets overlapping requests share one dialog instead of
 * stacking several.
 */
public class LoadNetDialog {
	private static LoadNetDialog instance;

	protected Dialog progressDialog = null;

	/**
	 * Open show calls; while this is non-zero and the dialog shows, further show calls for the same
	 * screen only bump the count and do not create a new dialog.
	 */
	private AtomicInteger showCount = new AtomicInteger(0);

	private LoadNetDialog() {
	}

	/**
	 * Lazily created with no locking, so it should only be called from the main thread.
	 */
	public static LoadNetDialog getInstance() {
		if (instance == null) {
			instance = new LoadNetDialog();
		}

		return instance;
	}

	public void showLoadNetProcess(Context context, String content) {
		// A show call while the count is non-zero and the dialog shows on the same screen is nested:
		// it only adds one and keeps the current dialog.
		if (showCount.get() != 0 && progressDialog.isShowing()
				&& ((ContextWrapper) progressDialog.getContext()).getBaseContext() == context) {
			showCount.addAndGet(1);
			return;
		}
		if (TextUtils.isEmpty(content)) {
			content = "正在加载...";
		}

		LinearLayout loadNetImageLay = null;

		LayoutInflater inflater = LayoutInflater.from(context);

		View v = inflater.inflate(R.layout.layout_dialog, null);// 得到加载view
		loadNetImageLay = v.findViewById(R.id.dialog_view);

		ImageView loadNetImageView = v.findViewById(R.id.img);
		TextView loadingTV = v.findViewById(R.id.tipTextView);
		// 加载动画
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.progress_turn);

		// 使用ImageView显示动画
		loadNetImageView.startAnimation(animation);
		loadingTV.setText(content);

		// The user can cancel with Back, but not by touching outside.
		progressDialog = new Dialog(context, R.style.loading_dialog);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setContentView(loadNetImageLay, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// 显示提示框
		showCount.set(1);
		progressDialog.show();
	}

	/**
	 * With a count above 1 this only decrements and leaves the dialog up; with 0 or 1 it sets the
	 * count to 0 and dismisses whatever dialog is showing.
	 */
	public void stopLoadNetProcess() {
		if (showCount.get() == 1) {
			showCount.set(0);
		} else if (showCount.get() > 1) {
			showCount.addAndGet(-1);

			return;
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
