/*
 * Hosts five child activities as tabs of one TabHost and keeps a row of radio buttons in step with
 * the selected tab. onCreate must first build the tab intents and wire the buttons, then add the
 * tabs, register the receiver and finally pick the starting tab from the "action" extra. A tab can
 * be chosen by checking a radio button, by the launch extra or by a broadcast from a child
 * activity. The last two also check the matching button, which calls onCheckedChanged and selects
 * the same tab again. The receiver lives from onCreate until onDestroy.
 */
package com.jaltevex.businfo.main;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

public class InfoTabActivity extends TabActivity implements
		OnCheckedChangeListener {

	private TabHost tabHost;
	private Intent infoMainIntent, infoPicIntent, infoVideoIntent,
			infoSubjectIntent, infoTopicIntent;
	private MyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content;
		// calling it later throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_tab_activity);
		init();
		// Needs tabHost and the five intents that init has just created.
		setUpIntent();
		registerBroadCast();
		// Runs after the tabs exist, because setCurrentTabByTag only switches when a tab with that
		// tag has been added.
		getAction();

	}

	private void getAction() {
		// With no extra or an unmatched value, no branch runs and the TabHost stays on its first
		// added tab, infoMainTab.
		String action = getIntent().getStringExtra("action");
		if (action != null && "\u8d44\u8baf".equals(action)) {
			// Each branch pairs a fixed extra value with one tab tag and its radio button;
			// checking the button triggers onCheckedChanged, which selects the same tab again.
			tabHost.setCurrentTabByTag("infoMainTab");
			((RadioButton) findViewById(R.id.rb_infoMain)).setChecked(true);
		} else if (action != null && "\u89c6\u9891".equals(action)) {
			tabHost.setCurrentTabByTag("infoVideoTab");
			((RadioButton) findViewById(R.id.rb_infoVideo)).setChecked(true);
		} else if (action != null && "\u56fe\u7247".equals(action)) {
			tabHost.setCurrentTabByTag("infoPicTab");
			((RadioButton) findViewById(R.id.rb_infoPic)).setChecked(true);
		} else if (action != null && "\u8bdd\u9898".equals(action)) {
			tabHost.setCurrentTabByTag("infoTopicTab");
			((RadioButton) findViewById(R.id.rb_infoTopic)).setChecked(true);
		} else if (action != null && "\u4e13\u9898".equals(action)) {
			tabHost.setCurrentTabByTag("infoSubjectTab");
			((RadioButton) findViewById(R.id.rb_infoSubject)).setChecked(true);
		}
	}

	private void registerBroadCast() {
		IntentFilter filter = new IntentFilter();
		// Only this action is added to the filter, so onReceive is called for it alone.
		filter.addAction("com.jaltevex.businfo.info.main");
		receiver = new MyReceiver();
		this.registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; leaving it out leaks the receiver when the
		// activity is destroyed.
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Tabs are added in this order, and the first one added becomes current by default.
	 */
	private void setUpIntent() {
		tabHost.addTab(buildTabSpec("infoMainTab", infoMainIntent,
				R.drawable.ic_launcher, "infoMain"));
		tabHost.addTab(buildTabSpec("infoPicTab", infoPicIntent,
				R.drawable.ic_launcher, "infoPic"));
		tabHost.addTab(buildTabSpec("infoVideoTab", infoVideoIntent,
				R.drawable.ic_launcher, "infoVideo"));
		tabHost.addTab(buildTabSpec("infoSubjectTab", infoSubjectIntent,
				R.drawable.ic_launcher, "infoSubject"));
		tabHost.addTab(buildTabSpec("infoTopicTab", infoTopicIntent,
				R.drawable.ic_launcher, "infoTopic"));
	}

	private void init() {
		tabHost = this.getTabHost();
		infoMainIntent = new Intent(this, InfoMainActivity.class);
		infoPicIntent = new Intent(this, InfoPicActivity.class);
		infoVideoIntent = new Intent(this, InfoVideoActivity.class);
		infoSubjectIntent = new Intent(this, InfoSubjectActivity.class);
		infoTopicIntent = new Intent(this, InfoTopicActivity.class);

		((RadioButton) findViewById(R.id.rb_infoMain))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_infoPic))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_infoSubject))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_infoTopic))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_infoVideo))
				.setOnCheckedChangeListener(this);
	}

	/**
	 * Maps a button id to its tab tag; the notification sent when a button is unchecked is
	 * ignored, so a switch selects exactly one tab.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_infoMain:
				tabHost.setCurrentTabByTag("infoMainTab");
				break;

			case R.id.rb_infoVideo:
				tabHost.setCurrentTabByTag("infoVideoTab");
				break;

			case R.id.rb_infoPic:
				tabHost.setCurrentTabByTag("infoPicTab");
				break;

			case R.id.rb_infoSubject:
				tabHost.setCurrentTabByTag("infoSubjectTab");
				break;

			case R.id.rb_infoTopic:
				tabHost.setCurrentTabByTag("infoTopicTab");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The indicator shows the label string as given and the icon from the resource id; the content
	 * intent starts the child activity inside the tab.
	 */
	private TabSpec buildTabSpec(String tag, Intent content, int resIcon,
			String resLabel) {
		return tabHost.newTabSpec(tag)
				.setIndicator(resLabel, getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * As an inner class it reads the activity's tabHost and views directly; receivers registered
	 * without a handler run on the main thread, so touching views here is allowed.
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.jaltevex.businfo.info.main".equals(action)) {
				tabHost.setCurrentTabByTag("infoMainTab");
				((RadioButton) findViewById(R.id.rb_infoMain)).setChecked(true);
			} else if ("com.jaltevex.businfo.info.video".equals(action)) {
				tabHost.setCurrentTabByTag("infoVideoTab");
				((RadioButton) findViewById(R.id.rb_infoVideo)).setChecked(true);
			} else if ("com.jaltevex.businfo.info.pic".equals(action)) {
				tabHost.setCurrentTabByTag("infoPicTab");
				((RadioButton) findViewById(R.id.rb_infoPic)).setChecked(true);
			} else if ("com.jaltevex.businfo.info.topic".equals(action)) {
				tabHost.setCurrentTabByTag("infoTopicTab");
				((RadioButton) findViewById(R.id.rb_infoTopic)).setChecked(true);
			} else if ("com.jaltevex.businfo.info.subject".equals(action)) {
				tabHost.setCurrentTabByTag("infoSubjectTab");
				((RadioButton) findViewById(R.id.rb_infoSubject)).setChecked(true);
			}
		}

	}
}
