/*
 * Builds a confirmation dialog from arguments that one of three newInstance factories packs into
 * the fragment's Bundle, and passes button clicks to an optional YesNoListener kept in a field.
 * onCreateDialog reads the title, message and labels back from that Bundle. It always adds a Yes
 * button, and adds a No button only when a non-empty no-label was stored.
 */
package com.zenlaro.browser.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import com.zenlaro.browser.R;
import com.zenlaro.browser.utils.BurnUtils;

import java.io.Serializable;

public class ConfirmDialog extends DialogFragment {

	public interface YesNoListener extends Serializable {

		void onYes();

		void onNo();

	}

	private YesNoListener listener;

	public ConfirmDialog() {
	}

	/**
	 * Title and message only. With no yes_title key the Yes button falls back to the platform's
	 * yes string, and with no listener a click just closes the dialog.
	 */
	public static ConfirmDialog newInstance(String title, String message) {
		ConfirmDialog frag = new ConfirmDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		frag.setArguments(args);
		return frag;
	}

	public static ConfirmDialog newInstance(String title, String message, String yesButtonTitle, YesNoListener listener) {
		ConfirmDialog frag = new ConfirmDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("yes_title", yesButtonTitle);
		frag.listener = listener;
		frag.setArguments(args);
		return frag;
	}

	public static ConfirmDialog newInstance(String title, String message, String yesButtonTitle, String noButtonTitle, YesNoListener listener) {
		ConfirmDialog frag = new ConfirmDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("yes_title", yesButtonTitle);
		args.putString("no_title", noButtonTitle);
		args.putBoolean("isNoButtonShowed", !BurnUtils.isEmpty(noButtonTitle));
		frag.listener = listener;
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Bundle.getString returns the default when the key is absent and also when it maps to
		// null, so a null yesButtonTitle also gives the platform label.
		String yes_title = getArguments().getString("yes_title", getString(android.R.string.yes));
		String no_title = getArguments().getString("no_title", null);
		// Not cancelable, so back and outside taps do not close it and a button must be pressed.
		// The fragment's flag is set too, as the fragment hands it to the dialog it shows.
		// The message is parsed as HTML, so callers may pass markup.
		setCancelable(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
			.setTitle(getArguments().getString("title"))
			.setCancelable(false)
			.setMessage(Html.fromHtml(getArguments().getString("message")))
			.setPositiveButton(yes_title, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clickedYes();
				}
			});
		// The two shorter factories never store no_title, so their dialogs have only the Yes
		// button and onNo never fires.
		if(!BurnUtils.isEmpty(no_title)) {
			builder.setNegativeButton(no_title, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clickedNo();
				}
			});
		}
		return builder.create();
	}

	/**
	 * AlertDialog buttons dismiss the dialog themselves after the click handler runs, so these
	 * methods only notify the listener.
	 */
	private void clickedNo() {
		if (listener != null) {
			listener.onNo();
		}
	}

	private void clickedYes() {
		if (listener != null) {
			listener.onYes();
		}
	}

}
