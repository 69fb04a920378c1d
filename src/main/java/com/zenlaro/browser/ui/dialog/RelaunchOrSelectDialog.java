/*
 * Shows a two-button dialog that offers to relaunch at the given location or to select another
 * one, and passes the choice to an optional listener. The location travels in the argument Bundle
 * and fills the relaunch button's label in onCreateDialog.
 */
package com.zenlaro.browser.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zenlaro.browser.R;

import java.io.Serializable;

public class RelaunchOrSelectDialog extends DialogFragment {

	public interface RelaunchOrSelectListener extends Serializable {

		void onRelaunch();

		void onSelect();

	}

	private RelaunchOrSelectListener listener;

	public RelaunchOrSelectDialog() {
	}

	public static RelaunchOrSelectDialog newInstance(RelaunchOrSelectListener listener, String currentLocation) {
		RelaunchOrSelectDialog frag = new RelaunchOrSelectDialog();
		Bundle args = new Bundle();
		frag.listener = listener;
		args.putString("location", currentLocation);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Inflated with no parent because the AlertDialog supplies the container once setView
		// attaches the view.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.relaunch_or_select_dialog, null);
		view.findViewById(R.id.buttonRelaunch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRelaunch();
			}
		});
		view.findViewById(R.id.buttonSelect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelect();
			}
		});

		// relaunch_server is used as a format string, with the location put into its placeholder.
		String location = getArguments().getString("location");
		((Button)view.findViewById(R.id.buttonRelaunch)).setText(String.format(getString(R.string.relaunch_server), location));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
			.setView(view);
		return builder.create();
	}

	/**
	 * Buttons inside a custom view do not close the dialog on their own, so each handler calls
	 * dismiss after notifying the listener.
	 */
	private void onSelect() {
		if (listener != null) {
			listener.onSelect();
		}
		dismiss();
	}

	private void onRelaunch() {
		if (listener != null) {
			listener.onRelaunch();
		}
		dismiss();
	}

}
