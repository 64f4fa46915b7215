/*
 * Fragment for the contact and about tab. onCreateView only inflates the layout; onActivityCreated
 * then wires the views, because getView() is available by then. A banner image is sized to the
 * window width while keeping its aspect ratio. Four rows lead to a call confirmation dialog, the
 * website or about screens with a slide transition, or a fixed version message.
 */
package com.zalmetor.jbh.jbh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CallAcrivity extends Fragment implements OnClickListener {

	private TextView titleTextView;
	private Context context;
	private LinearLayout dialog;
	private LinearLayout callMy;
	private LinearLayout officialWebsite;
	private LinearLayout aboutWe;
	private LinearLayout checkUpdate;
	/**
	 * URI dialled by the yes button of the call dialog.
	 */
	private static final String TEL = "tel:4000000000";

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.activity_call, container, false);
		return linearLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	/**
	 * @Title: initView 
	 * @Description: 初始化控件
	 * @return void
	 */
	private void initView() {
		// Kept for the intents and dialogs built later in onClick.
		context = getView().getContext();
		titleTextView = (TextView) ((LinearLayout) getView().findViewById(R.id.call_head))
				.findViewById(R.id.head_title);
		titleTextView.setText(R.string.call);

		Drawable drawable = getResources().getDrawable(R.drawable.company);
		int ImageHeight = getDrawableHeight(drawable);

		ImageView companyImage = (ImageView) getView().findViewById(R.id.call_company_image);
		companyImage.setBackgroundResource(R.drawable.company);
		// The width fills the parent and the height is taken from getDrawableHeight, so the image
		// keeps the drawable's proportions.
		companyImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ImageHeight));

		callMy = (LinearLayout) getView().findViewById(R.id.call_call_my);
		officialWebsite = (LinearLayout) getView().findViewById(R.id.call_official_website);
		aboutWe = (LinearLayout) getView().findViewById(R.id.call_about_we);
		checkUpdate = (LinearLayout) getView().findViewById(R.id.call_check_update);

		callMy.setOnClickListener(this);
		officialWebsite.setOnClickListener(this);
		aboutWe.setOnClickListener(this);
		checkUpdate.setOnClickListener(this);
	}

	/**
	 * @param drawable
	 * @Title: getDrawableHeight 
	 * @Description: 自适应窗口比例
	 * @return int
	 */
	private int getDrawableHeight(Drawable drawable) {
		// The application object must be a PublicDateActivity, or this cast throws. Example: a
		// drawable of 750×300 on a window width of 1080 gives a ratio of 0.4 and a height of 432
		// pixels.
		PublicDateActivity date = (PublicDateActivity) getActivity().getApplication();
		double windowW = date.getWindowW();
		double width = drawable.getIntrinsicWidth();
		double height = drawable.getIntrinsicHeight();
		double bili = height / width;
		int zheight = (int) (bili * windowW);
		return zheight;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.call_call_my:
			showCallPhoneDialog();
			break;
		case R.id.call_official_website:
			intent = new Intent();
			intent.setClass(context, OfficialWebsiteActivity.class);
			startActivity(intent);
			// Slides the new screen in from the right and the fragment's activity out to the left.
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.call_about_we:
			Intent weIntent = new Intent();
			weIntent.setClass(context, AboutWeActivity.class);
			startActivity(weIntent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.call_check_update:
			showVersionDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * @Title: showCallPhoneDialog 
	 * @Description: 显示拨打电话对话框
	 * @return void
	 */
	private void showCallPhoneDialog() {
		// Same show-then-setContentView order as any custom AlertDialog, so the layout replaces
		// the default content.
		dialog = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.call_phone_dialog, null);
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		builder.show();
		builder.getWindow().setContentView(dialog);

		builder.getWindow().findViewById(R.id.phone_dialog_no_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});

		builder.getWindow().findViewById(R.id.phone_dialog_yes_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials at once without the dialer screen, which needs the CALL_PHONE
				// permission.
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse(TEL));
				startActivity(phoneIntent);
			}
		});
	}
	
	/**
	 * @Title: showVersionDialog 
	 * @Description: 更新版本显示Dialog
	 * @return void
	 */
	private void showVersionDialog() {
		// Reuses the no-network dialog layout with its text replaced; the message is fixed, and
		// nothing is fetched or compared.
		LinearLayout _dialog = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.no_net_work_dialog, null);
		((TextView) _dialog.findViewById(R.id.dialog_content)).setText("当前为最新版本！");
		((TextView) _dialog.findViewById(R.id.dialog_button)).setText("确定");
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		builder.show();
		builder.getWindow().setContentView(_dialog);

		builder.getWindow().findViewById(R.id.dialog_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
	}

}
