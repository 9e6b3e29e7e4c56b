/*
 * Builds a themed dialog from one inflated layout. The Builder collects a title, a message, button
 * labels with DialogInterface listeners, optional preset edit text and an optional extra view, and
 * create() fills each matching view in that layout or hides it. Click wrappers forward the dialog
 * and a button constant to those listeners. Once created, the dialog reads or retypes the edit
 * field by id in its own content, so those calls rely on create() having set the layout. A static
 * helper computes and caches a width that other dialogs use for sizing.
 */
package com.talvevio.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrero.printer.R;
import com.talvevio.utils.AndroidUtils;
import com.talvevio.utils.StringUtils;

public class CustomDialog extends Dialog{
	
	public static final int BUTTON_CLOSE=999;

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}
	
	/**
	 * Looks the edit field up among this dialog's views and returns its text, or null when no such
	 * view exists, e.g. before a layout is set.
	 */
	public String getEditContent(){
		View view=this.findViewById(R.id.etContent);
		if(view!=null){
			EditText et=((EditText)view);
			return et.getText().toString();
		}
		return null;
	}
	
	/**
	 * Any value under 10, including the initial 0, counts as not yet measured.
	 */
	public static int width=0;
	
	/**
	 * Uses the larger of the screen width minus a 20dp margin per side and 280dp, computed once
	 * and then shared through the static field. Example: on a 1080px screen, if dip2px gives 60px
	 * and 840px, width is max(960, 840) = 960.
	 */
	public static int getDialogWidth(Activity context){
		if(width<10){
			int[] screenSize=AndroidUtils.getScreenSize(context);
			int margin=AndroidUtils.dip2px(context, 20);
			int minWidth=AndroidUtils.dip2px(context, 280);//at least 280dp, otherwise screen width minus both margins
			width=Math.max(screenSize[0]-margin*2, minWidth);
		}
		return width;
	}
	
	/**
	 * Restricts the edit field to number input and returns the dialog for chaining; it casts
	 * without a null check, so the layout from create() must already be set.
	 */
	public Dialog setEdittextInputTypeIsNumber(){
		EditText editText = (EditText) this.findViewById(R.id.etContent);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		return this;
	}

	/**
	 * Each setter returns the builder so calls chain, and a later call to the same setter replaces
	 * the earlier value.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private String editContentText;
		private View contentView;

		OnClickListener positiveButtonClickListener, negativeButtonClickListener,closeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			// The resource text is resolved right away through the builder's context and cast to
			// String.
			this.message = (String) context.getText(message);
			return this;
		}
		
		/**
		 * Set the Dialog editText content
		 * 
		 * @param editText
		 * @return
		 */
		public Builder setEditContentText(String editText) {
			// Any non-null value, even an empty one, makes create() show the edit field holding
			// this text; null hides the field.
			this.editContentText = editText;
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}
		
		/**
		 * Inflated with a null parent, so the view has no layout params until create() adds it
		 * with match-parent width and wrap-content height.
		 */
		public Builder setContentView(int layoutId){
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.contentView=inflater.inflate(layoutId,null);
			return this;
		}
		
		/**
		 * With a listener the close icon is shown and reports BUTTON_NEGATIVE; without one the
		 * icon is hidden.
		 */
		public Builder setCloseButton(OnClickListener closeButtonClickListener){
			this.closeButtonClickListener=closeButtonClickListener;
			return this;
		}
		
		public Builder setCloseButtonShow(boolean isShow){
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Each optional part maps to one view in R.layout.dialog, and a null text or listener
		 * hides that view. A dialog with no button texts therefore shows no buttons.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context,
					R.style.Dialog);
			final View layout = inflater.inflate(R.layout.dialog, null);
			//获取屏幕参数
			int[] size= AndroidUtils.getScreenSize(context);
			// The layout is added here and set again with setContentView below, once all its
			// children have been filled.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			((TextView) layout.findViewById(R.id.title)).setText(title);
			// set the confirm button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(negativeButtonText);
				// A button that has text but no listener is still shown, but no click handler from
				// this builder is attached to it.
				if (negativeButtonClickListener != null)
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The wrapper only forwards the dialog and the button
									// constant, so dismissing is left to the listener.
									negativeButtonClickListener.onClick(
											dialog, AlertDialog.BUTTON_NEGATIVE);
								}
							});
			} else {
				layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}
			// set the cancel button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setText(positiveButtonText);
				if (positiveButtonClickListener != null)
					((Button) layout.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveButtonClickListener.onClick(
											dialog, AlertDialog.BUTTON_POSITIVE);
								}
							});
			} else {
				layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}
			// set the close button
			if (closeButtonClickListener != null)
				layout.findViewById(R.id.ivClose)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						closeButtonClickListener.onClick(
								dialog, AlertDialog.BUTTON_NEGATIVE);
					}
				});
			else{
				layout.findViewById(R.id.ivClose).setVisibility(View.GONE);
			}
			
			// set the content message
			if (message != null) {
				// Text that StringUtils.hasHtml flags is rendered through Html.fromHtml; other
				// text is shown as it is.
				if (StringUtils.hasHtml(message)) {
					((TextView) layout.findViewById(R.id.message))
							.setText(Html.fromHtml(message));
				} else {
					((TextView) layout.findViewById(R.id.message))
							.setText(message);
				}
			} else {
				((TextView) layout.findViewById(R.id.message)).setVisibility(View.GONE);
			}
			
			// Any existing children of otherContent are cleared first, so only the supplied view
			// appears there.
			if (contentView != null) {
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.otherContent))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.otherContent))
						.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}else{
				((LinearLayout) layout.findViewById(R.id.otherContent))
				.setVisibility(View.GONE);
			}
			
			if(editContentText==null){
				layout.findViewById(R.id.etContent).setVisibility(View.GONE);
			}else{
				EditText et=(EditText)layout.findViewById(R.id.etContent);
				et.setText(editContentText);
				Editable etext = et.getText();
				// Puts the cursor after the last character, so typing continues the preset text.
				Selection.setSelection(etext, etext.length());
			}
			
			dialog.setContentView(layout);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			// Width is 85% of the screen width, e.g. 1080px gives 918px; height keeps the value
			// copied from the window's attributes.
			lp.width=(int)(size[0]*0.85);
			dialog.getWindow().setAttributes(lp);
			// Touches outside the dialog do not dismiss it.
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}
}
