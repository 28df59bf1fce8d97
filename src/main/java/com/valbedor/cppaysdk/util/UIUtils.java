/*
 * Builds the SDK's two dialogs: a progress dialog and a form dialog with two fields. Their layouts
 * and view ids are looked up by name through Utils.getResourceId. Each static helper creates a
 * fresh UIUtils, whose init first records the host package in Utils.packageName so those lookups
 * resolve, then constructs both dialogs and returns one of them.
 */
package com.valbedor.cppaysdk.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class UIUtils {
	private CustomDialog customDialog;
	private LoadingDialog customProgressDialog;
	Context mctx = null;

	public void init(Context ctx) {
		mctx = ctx;
		// This must come before the dialog constructors, because CustomDialog resolves its layout
		// and view ids while it is being constructed.
		Utils.setPackageName(ctx.getPackageName());
		customProgressDialog = new LoadingDialog(mctx);
		customDialog = new CustomDialog(mctx);
	}

	public static LoadingDialog showCustomProgressDialog(Context ctx) {
		UIUtils detail = new UIUtils();
		detail.init(ctx);
		LoadingDialog loadingDialog = detail.getCustomProgressDialog();
		loadingDialog.show();
		return loadingDialog;
	}

	public LoadingDialog getCustomProgressDialog() {
		return customProgressDialog;
	}

	public static CustomDialog genCustomDialog(Context ctx) {
		UIUtils d = new UIUtils();
		d.init(ctx);
		return d.getCustomDialog();
	}

	public CustomDialog getCustomDialog() {
		return customDialog;
	}

	public class LoadingDialog extends ProgressDialog {

		public LoadingDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The layout id is resolved by name from the host's R class, and getResourceId yields
			// -1 if the name is missing.
			setContentView(Utils.getResourceId(Utils.packageName, "layout",
					"dialog_progress"));

		}

	}

	public class CustomDialog extends Dialog {

		private EditText et_property1, et_property2;
		private Button positiveButton, negativeButton;

		public CustomDialog(Context context) {
			super(context);
			setCustomDialog();
		}

		/**
		 * Called from the constructor. It inflates "dialog_normal" and keeps the two text fields
		 * and two buttons that the getters and listener setters use.
		 */
		public void setCustomDialog() {
			View mView = LayoutInflater.from(getContext()).inflate(
					Utils.getResourceId(Utils.packageName, "layout",
							"dialog_normal"), null);
			et_property1 = mView.findViewById(Utils
					.getResourceId(Utils.packageName, "id", "et_property1"));
			et_property2 = mView.findViewById(Utils
					.getResourceId(Utils.packageName, "id", "et_property2"));
			positiveButton = mView.findViewById(Utils.getResourceId(
					Utils.packageName, "id", "positiveButton"));
			negativeButton = mView.findViewById(Utils.getResourceId(
					Utils.packageName, "id", "negativeButton"));
			// Android requires window features to be requested before any content is set, so this
			// call stays ahead of super.setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Calls the Dialog version directly, since this class's own overrides discard their
			// arguments.
			super.setContentView(mView);
		}

		public EditText getEt_property1() {
			return et_property1;
		}

		public EditText getEt_property2() {
			return et_property2;
		}

		// Content is fixed by setCustomDialog; outside changes are ignored
		@Override
		public void setContentView(int layoutResID) {

		}

		@Override
		public void setContentView(View view, ViewGroup.LayoutParams params) {

		}

		@Override
		public void setContentView(View view) {

		}

		public void setOnPositiveListener(View.OnClickListener listener) {
			positiveButton.setOnClickListener(listener);
		}

		public void setOnNegativeListener(View.OnClickListener listener) {
			negativeButton.setOnClickListener(listener);
		}

	}

}
