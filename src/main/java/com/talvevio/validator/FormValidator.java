package com.talvevio.validator;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torrero.printer.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormValidator {

	/**
	 * validate phone number
	 * 
	 * @param context
	 * @param edit
	 * @return
	 */
	public static boolean phoneValidator(Context context, EditText edit) {
		boolean result = false;
		// Accepts exactly 11 digits: a 1, then 3, 5, 7 or 8, then nine more digits.
		String regStr = "^1(3|5|7|8)\\d{9}$";
		String inputStr = edit.getText().toString();
		Pattern pattern = Pattern.compile(regStr);
		Matcher matcher = pattern.matcher(inputStr);

		if (matcher.matches()) {
			result = true;
		} else {
			focusEdittextError(context, edit,
					context.getString(R.string.user_phone_error));
		}

		return result;
	}

	/**
	 * validate email address
	 * 
	 * @param context
	 * @param edit
	 * @return
	 */
	public static boolean emailValidator(Context context, EditText edit) {
		boolean result = false;
		// Each part allows letters, digits, '_' and '-', and the domain needs at least one
		// dot. The part before the '@' may also contain '.' and '+'.
		String regStr = "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
		String inputStr = edit.getText().toString();
		Pattern pattern = Pattern.compile(regStr);
		Matcher matcher = pattern.matcher(inputStr);

		if (matcher.matches()) {
			result = true;
		} else {
			focusEdittextError(context, edit,
					context.getString(R.string.user_email_error));
		}

		return result;
	}

	/**
	 * validate zipcode
	 * 
	 * @param context
	 * @param edit
	 * @return
	 */
	public static boolean zipcodeValidator(Context context, EditText edit) {
		boolean result = false;
		// Six digits, the first of which is not zero.
		String regStr = "^[1-9]\\d{5}$";
		String inputStr = edit.getText().toString();
		Pattern pattern = Pattern.compile(regStr);
		Matcher matcher = pattern.matcher(inputStr);

		if (matcher.matches()) {
			result = true;
		} else {
			focusEdittextError(context, edit,
					context.getString(R.string.zipcode_error));
		}

		return result;
	}
	
	
	/**
	 * validate input not empty
	 * 
	 * @param context
	 * @param edit
	 * @return
	 */
	public static boolean notEmptyValidator(Context context, EditText edit) {
		boolean result = false;
		String inputStr = edit.getText().toString();

		// Whitespace-only input counts as non-empty.
		if (inputStr.length() > 0) {
			result = true;
		} else {
			focusEdittextError(context, edit,
					context.getString(R.string.not_empty_error));
		}

		return result;
	}
	/**
	 * validate length of input
	 * 
	 * @param context
	 * @param edit
	 * @param length
	 * @param isNumber
	 * 		validate with regex
	 * @return
	 */
	public static boolean matchLengthValidator(Context context, EditText edit, int length, boolean isNumber) {
		boolean result = false;
		String inputStr = edit.getText().toString();
		// "\\d*" also matches the empty string, so the length check decides that case. With
		// isNumber false, any characters of the right length pass.
		String regStr = "^\\d*$";
		Pattern pattern = Pattern.compile(regStr);
		Matcher matcher = pattern.matcher(inputStr);

		if (inputStr.length() == length && (!isNumber || matcher.matches())) {
			result = true;
		} else {
			focusEdittextError(context, edit,
					context.getResources().getString(
							isNumber ? R.string.match_length_error_about_number
									: R.string.match_length_error, length));
		}
		return result;
	}
	
	/**
	 * check whether two input is consistency or not
	 * @param context
	 * @param edit
	 * @param editConfirm
	 * @return
	 */
	public static boolean consistencyValidator(Context context,
			EditText edit, EditText editConfirm) {
		boolean result = false;
		String psdStr = edit.getText().toString();
		String confirmStr = editConfirm.getText().toString();

		if (psdStr.equals(confirmStr)) {
			result = true;
		} else {
			// The error is shown on the first field, not on the confirmation field.
			focusEdittextError(context, edit,
					context.getString(R.string.user_psd_confirm_error));
		}
		return result;
	}

	/**
	 * focus on edittext when validation failed
	 * 
	 * @param context
	 * @param edit
	 * @param msg
	 */
	private static void focusEdittextError(Context context, EditText edit,
			String msg) {
		// Each failed check moves focus and opens the keyboard, so when several validators run in
		// a row, the last failure keeps the focus.
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 显示键盘
		imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);

		int ecolor = context.getResources().getColor(R.color.text_color_red);
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(msg);
		// The red span covers the whole message.
		ssbuilder.setSpan(fgcspan, 0, msg.length(), 0);
		edit.setError(ssbuilder);
	}
}
