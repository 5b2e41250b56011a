/*
 * Shows the personal menu: three text entries open the collection, picture and phone screens, and
 * the back button or back key closes the screen.
 */
package com.jaltevex.businfo.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PersonActivity extends BaseActivity {
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_5;
	private Button btn_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_activityl);
		init();
		
	}
	
	private void init(){
		tv_2 = (TextView) this.findViewById(R.id.tv_2);
		tv_3 = (TextView) this.findViewById(R.id.tv_3);
		tv_5 = (TextView) this.findViewById(R.id.tv_5);
		
		tv_2.setOnClickListener(listener);
		tv_3.setOnClickListener(listener);
		tv_5.setOnClickListener(listener);
		
		btn_back =(Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(listener);
	}
	
	/**
	 * One listener serves all four views, telling them apart by comparing references with the
	 * fields set in init; a click from any other view does nothing.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == tv_2) {
				Intent intent = new Intent(PersonActivity.this,
						CollectionActivity.class);
				startActivity(intent);
			} else if (v == tv_3) {
				Intent intent = new Intent(PersonActivity.this,
						PictureActivity.class);
				startActivity(intent);
			} else if (v == tv_5) {
				Intent intent = new Intent(PersonActivity.this,
						PhoneActivity.class);
				startActivity(intent);
			}else if(v == btn_back){
				PersonActivity.this.finish();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The back key finishes this screen directly.
		finish();
	}
}
