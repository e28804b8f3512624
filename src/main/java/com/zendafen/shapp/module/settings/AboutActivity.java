/*
 * Shows the about screen: the app's version name, a build string made from the version code plus a
 * revision read through AdkBridge, and a set of menu entries. All values are worked out once in
 * onCreate. Only the back button and the service-agreement item lead anywhere when clicked.
 */
package com.zendafen.shapp.module.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CommonMenuItem;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	private CustomTitleBar titleBar;
	private ImageView backButton;

	private LinearLayout appDetailLayout;
	private LinearLayout checkUpdateLayout;
	private CommonMenuItem useHelpItem;
	private CommonMenuItem feedbackItem;
	private CommonMenuItem serviceAgreementItem;
	private TextView newVersionFlag;
	private TextView currVersionText;
	private TextView versionCodeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_activity_about_anelife);

		titleBar = (CustomTitleBar) findViewById(R.id.activity_about_title);
		backButton = titleBar.getTitleBarLeft();
		backButton.setOnClickListener(this);

		appDetailLayout = (LinearLayout) findViewById(R.id.about_app_detail_lyt);
		useHelpItem = (CommonMenuItem) findViewById(R.id.menu_usehelp);
		feedbackItem = (CommonMenuItem) findViewById(R.id.menu_feedback);
		serviceAgreementItem = (CommonMenuItem) findViewById(R.id.menu_service_agreement);
		serviceAgreementItem.setOnClickListener(this);

		checkUpdateLayout = (LinearLayout) findViewById(R.id.check_update_lyt);
		checkUpdateLayout.setOnClickListener(this);
		// Disabled right after its listener is attached, so the row is shown but delivers no
		// clicks, and onClick's branch for it is empty.
		checkUpdateLayout.setEnabled(false);
		newVersionFlag = (TextView) findViewById(R.id.new_version_flag);
		currVersionText = (TextView) findViewById(R.id.curr_version);
		currVersionText.setText(String
				.format("v%s", AppUtil.getVersionName(this)));
		versionCodeText = (TextView) findViewById(R.id.txtVersionCode);
		// Asks the bridge for the system revision. A null or empty reply, a non-zero code or
		// unparseable JSON all leave priv at its default.
		String respStr = AdkBridge
				.readItem("{\"method\":\"sys.GetRevision\"}");
		String priv = "238";
		if (!TextUtils.isEmpty(respStr)) {
			try {
				JSONObject respJson = new JSONObject(respStr);
				if (respJson.optInt("code") == 0) {
					priv = respJson.optString("revision");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The two parts are joined with no separator, so version code 12 and revision 238 give
		// b12238.
		versionCodeText.setText(String.format("b%s%s",
				AppUtil.getVersionCode(this), priv));
	}

	@Override
	public void onClick(View v) {
		// Each branch compares against a stored view reference, so it matches exactly one view.
		// The use-help and feedback items get no listener in this method's class.
		if (v == backButton)
			finish();
		else if (v == checkUpdateLayout) {
			// Update checking is disabled.
		}
		else if(v == serviceAgreementItem){
			startActivity(new Intent(this, ServiceAgreementActivity.class));
		}
	}
}
