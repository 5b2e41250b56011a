/*
 * Hosts five activities as tabs of one TabHost and keeps a row of radio buttons in step with the
 * current tab. onCreate wires the buttons, adds the tabs and registers a broadcast receiver. It
 * then picks a start tab from the launching intent's "action" extra. A tab changes in three ways:
 * a radio button becoming checked, a matching broadcast action, or that start extra. The last two
 * also check the matching button. The receiver stays registered for the activity's whole life and
 * is unregistered in onDestroy.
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
import android.widget.RadioButton;
import android.widget.TabHost;

/**
 * to switch diffrent activity
 */
public class BusTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	/** declare variables **/
	private TabHost tabHost;
	/**
	 * Each intent targets one tab's activity and becomes that tab's content; they are created in
	 * init, so init must run before setUpIntent.
	 */
	private Intent supplyIntent;
	private Intent procureIntent;
	private Intent yellowIntent;
	private Intent showIntent;
	private Intent tradingIntent;
	/**
	 * Kept so that onDestroy can unregister the same instance that registerBroadCast registered.
	 */
	private MyReceiver receiver;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_item_table);
		
		// Order matters: init sets tabHost and the intents that setUpIntent uses, and the tabs
		// must exist before getAction selects one by tag.
		init();
		setUpIntent();
		registerBroadCast();
		
		getAction();
	}

	/**
	 * Maps the "action" extra to a tab: each of the five fixed labels selects one tag. A null or
	 * unknown value leaves the TabHost on its first added tab, supply_tab.
	 */
	private void getAction() {
		Intent intent=getIntent();
		
		String tableType=intent.getStringExtra("action");
		if(tableType!=null 
				&&"供应".equals(tableType)){
		
			// Checking the button keeps the radio row showing the selected tab; init attached the
			// listener, so this also runs onCheckedChanged, which sets the same tag again.
			tabHost.setCurrentTabByTag("supply_tab");
			((RadioButton)findViewById(R.id.bus_tab_supply)).setChecked(true);
		}else if(tableType!=null 
				&&"展会".equals(tableType)){
		
			tabHost.setCurrentTabByTag("show_tab");
			((RadioButton)findViewById(R.id.bus_tab_show)).setChecked(true);
		}else if(tableType!=null 
				&&"求购".equals(tableType)){
		
			tabHost.setCurrentTabByTag("procure_tab");
			((RadioButton)findViewById(R.id.bus_tab_procure)).setChecked(true);
		}else if(tableType!=null 
				&&"黄页".equals(tableType)){
		
			tabHost.setCurrentTabByTag("yellow_tab");
			((RadioButton)findViewById(R.id.bus_tab_yellow)).setChecked(true);
		}else if(tableType!=null 
				&&"商社".equals(tableType)){
		
			tabHost.setCurrentTabByTag("trading_tab");
			((RadioButton)findViewById(R.id.bus_tab_trading)).setChecked(true);
		}
	}

	/**
	 * set up intent for switch
	 */
	private void setUpIntent() {
		// These tags must match the ones used in getAction, MyReceiver and onCheckedChanged, since
		// every switch goes through setCurrentTabByTag.
		tabHost.addTab(buildTabSpec("supply_tab", supplyIntent, R.drawable.ic_launcher, "supply"));
		tabHost.addTab(buildTabSpec("procure_tab", procureIntent, R.drawable.ic_launcher, "procure"));
		tabHost.addTab(buildTabSpec("yellow_tab", yellowIntent, R.drawable.ic_launcher, "yellow"));
		tabHost.addTab(buildTabSpec("show_tab", showIntent, R.drawable.ic_launcher, "show"));
		tabHost.addTab(buildTabSpec("trading_tab", tradingIntent, R.drawable.ic_launcher, "trading"));

	}

	/**
	 * init all the view of activity
	 */
	private void init() {
		tabHost=getTabHost();
		supplyIntent=new Intent(BusTabActivity.this,BusSupplyActivity.class);
		procureIntent=new Intent(BusTabActivity.this,BusProcureActivity.class);
		yellowIntent=new Intent(BusTabActivity.this,BusYellowActivity.class);
		showIntent=new Intent(BusTabActivity.this,BusShowActivity.class);
		tradingIntent=new Intent(BusTabActivity.this,BusTradingActivity.class);
		
		//radiobutton on cehcek change listenner
		((RadioButton)findViewById(R.id.bus_tab_supply)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.bus_tab_procure)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.bus_tab_yellow)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.bus_tab_show)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.bus_tab_trading)).setOnCheckedChangeListener(this);
	}
	
	/**
	 * register broadcast receiver
	 */
	private void registerBroadCast(){
		// The receiver acts on the info actions, such as the one BusTradingActivity broadcasts
		// from its back button to return to the supply tab.
		IntentFilter intentfilter=new IntentFilter("com.shangxun.supply_tab");
		intentfilter.addAction("com.jaltevex.businfo.info.supply");
		intentfilter.addAction("com.jaltevex.businfo.info.procure");
		intentfilter.addAction("com.jaltevex.businfo.info.yellow");
		intentfilter.addAction("com.jaltevex.businfo.info.show");
		intentfilter.addAction("com.jaltevex.businfo.info.trading");
		
		receiver=new MyReceiver();
		// Registered without a handler, so onReceive runs on the main thread and can touch views
		// directly.
		registerReceiver(receiver, intentfilter);
	}
	
	/**
	 * define a broadcast receiver to 
	 * resive the broadcast
	 */
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// As a non-static inner class it reaches the activity's tabHost and views; for example
			// ".info.supply" selects supply_tab and checks the supply button.
			String action=intent.getAction();
			
			//switch to supply activity
			if("com.jaltevex.businfo.info.supply".equals(action)){
				tabHost.setCurrentTabByTag("supply_tab");
				((RadioButton)findViewById(R.id.bus_tab_supply)).setChecked(true);
			}else if("com.jaltevex.businfo.info.procure".equals(action)){
				tabHost.setCurrentTabByTag("procure_tab");
				((RadioButton)findViewById(R.id.bus_tab_procure)).setChecked(true);
			}else if("com.jaltevex.businfo.info.yellow".equals(action)){
				tabHost.setCurrentTabByTag("yellow_tab");
				((RadioButton)findViewById(R.id.bus_tab_yellow)).setChecked(true);
			}else if("com.jaltevex.businfo.info.show".equals(action)){
				tabHost.setCurrentTabByTag("show_tab");
				((RadioButton)findViewById(R.id.bus_tab_show)).setChecked(true);
			}else if("com.jaltevex.businfo.info.trading".equals(action)){
				tabHost.setCurrentTabByTag("trading_tab");
				((RadioButton)findViewById(R.id.bus_tab_trading)).setChecked(true);
			}
		}
	}

	/**
	 * Calls with flag false are ignored, so only the button that became checked moves the tab; its
	 * view id picks the tag.
	 */
	@Override
	public void onCheckedChanged(CompoundButton view, boolean flag) {

		/**
		 * clicked if flag is ture
		 * change the tabhost active
		 */
		if(flag){
			switch (view.getId()) {
			case R.id.bus_tab_supply:
				tabHost.setCurrentTabByTag("supply_tab");
				break;
			case R.id.bus_tab_procure:
				tabHost.setCurrentTabByTag("procure_tab");
				break;
			case R.id.bus_tab_yellow:
				tabHost.setCurrentTabByTag("yellow_tab");
				break;
			case R.id.bus_tab_show:
				tabHost.setCurrentTabByTag("show_tab");
				break;
			case R.id.bus_tab_trading:
				tabHost.setCurrentTabByTag("trading_tab");
				break;
			default:
				tabHost.setCurrentTabByTag("main_tab");
				break;
			}
		}
	}
	
	/**
	 * build a tab to set up value
	 * @param tag to differenet tab
	 * @param content the intent of content of tab
	 * @param resIcon the drawable of pitcure
	 * @param resLabel the label string
	 * @return the tabspec
	 */
	private TabHost.TabSpec buildTabSpec(String tag,Intent content,int resIcon,String resLabel){
		// Each tab shows the label with the launcher icon and runs its intent's activity as the
		// tab content.
		return tabHost.newTabSpec(tag)
					.setIndicator(resLabel, getResources().getDrawable(resIcon))
					.setContent(content);
	}
	
	/**
	 * destroy activity
	 */
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate, so broadcasts stop reaching this activity once
		// it is destroyed.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
