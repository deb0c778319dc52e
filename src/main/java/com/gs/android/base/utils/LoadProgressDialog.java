/*
 * Loading dialog whose theme and layout are looked up by resource name through ResourceUtil. The
 * canCancel flag, applied in onCreate, decides both back-key cancelling and dismissing by a touch
 * outside.
 */
package com.gs.android.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class LoadProgressDialog extends Dialog {
	private Context mContext;
	private boolean canCancel;
	public LoadProgressDialog(Context context,boolean canCancel) {
		super(context,ResourceUtil.getStyleId(context, "gs_Dialog"));
		this.canCancel=canCancel;
		this.mContext=context;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getLayoutId(mContext,"gs_layout_loadprogress"));
		this.setCancelable(canCancel);
		this.setCanceledOnTouchOutside(canCancel);
	}

}
