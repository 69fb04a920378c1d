/*
 * Lets the user keep the active Tor exit country, pick a new one or cancel. initByModel renders
 * from the TorStatus model and the nodes list. With no country it shows progress and posts
 * CheckTorStatusEvent, which this instance handles on a background thread through SshTunnelHelper.
 * With a non-US country but no nodes it asks CommonController, and nodes arrive through the sticky
 * WeGotTorNodes subscriber. Each state change posts GottenNewInfoEvent, whose main-thread handler
 * runs initByModel again.
 */
package com.zenlaro.browser.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlaro.browser.R;
import com.zenlaro.browser.event.WeGotTorNodes;
import com.zenlaro.browser.model.TorNode;
import com.zenlaro.browser.service.controler.CommonController;
import com.zenlaro.browser.service.response.TorNodeItem;
import com.zenlaro.browser.utils.BurnUtils;
import com.zenlaro.browser.utils.BurnerSettings;
import com.zenlaro.browser.utils.Net;
import com.zenlaro.browser.utils.SshTunnelHelper;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectTorDialog extends DialogFragment {

	public interface ActionListener extends Serializable {

		void onRelaunch();

		void onSelect();

		void onCancel();

	}

	/**
	 * Never changed after construction; the async handler swaps in a new instance.
	 * isCheckingForTor stops initByModel from posting a second check.
	 */
	public class TorStatus {

		private String currentTor = null;
		private boolean isCheckingForTor = false;
		private boolean isChecked = false;

		TorStatus(String currentTor, boolean isCheckingForTor, boolean isChecked) {
			this.currentTor = currentTor;
			this.isCheckingForTor = isCheckingForTor;
			this.isChecked = isChecked;
		}

		String getCurrentTor() {
			return currentTor;
		}

		boolean isCheckingForTor() {
			return isCheckingForTor;
		}


	}

	public class CheckTorStatusEvent {
		private final Context context;

		public CheckTorStatusEvent(Context context) {
			this.context = context;
		}

		public Context getContext() {
			return context;
		}
	}

	private class GottenNewInfoEvent {}

	private TorStatus model = new TorStatus(null, false, false);
	private View layout;
	private View progressLayout;
	private TextView textView;
	private ProgressBar progress;
	private ActionListener listener;
	private Button buttonCurrent;
	private List<TorNodeItem> nodes;

	public SelectTorDialog() {
	}

	public static SelectTorDialog newInstance(ActionListener listener) {
		SelectTorDialog frag = new SelectTorDialog();
		Bundle args = new Bundle();
		frag.listener = listener;
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_tor_dialog, null);
		view.findViewById(R.id.buttonCurrent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRelaunch();
			}
		});
		view.findViewById(R.id.buttonNew).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelect();
			}
		});
		view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
			.setView(view);
		// Cached for initByModel, which first runs from onActivityCreated after onCreateDialog, so
		// these fields are set by then.
		progress = view.findViewById(R.id.progress);
		progressLayout = view.findViewById(R.id.layoutProgress);
		layout = view.findViewById(R.id.main_layout);
		textView = view.findViewById(R.id.text);
		buttonCurrent = view.findViewById(R.id.buttonCurrent);
		return builder.create();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both this method and onStart register, and EventBus throws on a repeat registration.
		// Registering here also delivers any sticky WeGotTorNodes at once, which can fill nodes
		// before initByModel runs.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		initByModel();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	private void initByModel() {
		// Example: once the status check gives "de" and nodes is still null, the third branch
		// calls loadExits. After the nodes arrive, the second branch shows the name that
		// findCountry finds for "de".
		if(BurnUtils.isEmpty(model.getCurrentTor())) {
			layout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			if(!model.isCheckingForTor()) {
				startFlow();
			}
		} else if(model.getCurrentTor().equalsIgnoreCase("us") || (nodes!=null && nodes.size()>0)) {
			// "us" is named without the node list, so it never waits for loadExits.
			String countryName = model.getCurrentTor().equalsIgnoreCase("us") ? "USA" : findCountry(model.getCurrentTor());
			buttonCurrent.setText(String.format(getString(R.string.relaunch_server), countryName));
			textView.setText(String.format(getString(R.string.tor_text1), countryName));
			BurnerSettings.getInstance().saveTorSettings(getActivity(),  new TorNode(countryName, model.getCurrentTor()));
			layout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
		} else {
			loadExits();
		}
	}

	/**
	 * The loop does not break, so the last matching item wins, and no match gives an empty string.
	 */
	private String findCountry(String currentTor) {
		String ret = "";
		if(nodes!=null && nodes.size()>0) {
			for (TorNodeItem item : nodes) {
				if (item.getCountry_code().equalsIgnoreCase(currentTor)) {
					ret = item.getCountry();
				}
			}
		}
		return ret;
	}

	private void startFlow() {
		// Posting instead of calling directly lets EventBus run the network query on a background
		// thread.
		EventBus.getDefault().post(new CheckTorStatusEvent(getActivity()));
	}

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

	private void onCancel() {
		if (listener != null) {
			listener.onCancel();
		}
		dismiss();
	}

	/**
	 * MAIN mode moves the redraw onto the UI thread, whatever thread posted the event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(GottenNewInfoEvent event) {
		initByModel();
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEvent(CheckTorStatusEvent event) {
		// When offline the handler returns without touching the model, so the progress layout
		// stays shown.
		if (Net.isOnline(getActivity())) {
			model = new TorStatus(null, true, false);
			String torStatus = SshTunnelHelper.getInstance().sendGetTorStatus(event.getContext()).toLowerCase();
			if (!torStatus.isEmpty() && torStatus.startsWith("connected")) {
				// the country code follows the "connected" prefix and one separator character
				final String country = torStatus.substring(10).replace("\n", "");
				model = new TorStatus(country, false, true);
				EventBus.getDefault().post(new GottenNewInfoEvent());
			} else {
				// Any reply not starting with "connected" is treated as no active country, and the
				// dialog goes straight to selecting a new one.
				onSelect();
			}
		}
	}

	private void loadExits() {
		CommonController.getInstance().getTorNodes(getActivity());
	}

	/**
	 * Sticky, so a node list posted before this dialog registered still reaches it. With the
	 * default posting thread mode it runs on the poster's thread, so the redraw goes through
	 * GottenNewInfoEvent.
	 */
	@Subscribe(sticky = true)
	public void onMessageEvent(WeGotTorNodes event){
		nodes = event.getItems();
		EventBus.getDefault().post(new GottenNewInfoEvent());
	}
}
