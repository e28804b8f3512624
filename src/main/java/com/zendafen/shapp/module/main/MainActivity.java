package com.zendafen.shapp.module.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseFragmentActivity;
import com.zendafen.shapp.callback.OnActionListener;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.activity.ActivityStack;
import com.zendafen.shapp.activity.NetworkUtils;
import com.zendafen.shapp.module.main.fragment.HomeFragment;
import com.zendafen.shapp.module.main.fragment.MessageListFragment;
import com.zendafen.shapp.module.main.fragment.ProfileFragment;
import com.zendafen.shapp.module.main.fragment.ServiceFragment;
import com.zendafen.shapp.module.zxing.activity.MipcaActivityCapture;
import com.umeng.share.UmengInterface;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen that hosts four tab pages as fragments tagged by their page name and keeps the
 * bottom menu, title bar and page statistics in step with the page shown.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private static final String TAG = "MainActivity";
	
	// 当前页面引用.
	public static MainActivity instance;

	// 上方的头部.
	public FrameLayout titleLayout;
	// 当前页面名.
	private String currentPage;
	private TextView titleText;
	public ImageView titleAddImage;
	public ImageView titleMoreImage;

	// 底部四个菜单图标.
	private ImageView homeImage;
	private ImageView infoImage;
	private ImageView serviceImage;
	private ImageView moreImage;

	// 底部四个菜单按钮.
	private View homeMenuLayout;
	private View infoMenuLayout;
	private View serviceMenuLayout;
	private View moreMenuLayout;

	// 底部四个词条.
	private TextView homeText;
	private TextView infoText;
	private TextView serviceText;
	private TextView moreText;

	// Info是否有新的信息.
	public View newInfoFlag;
	private TextView userInfoFlag;

	private LinearLayout bottomMenuLayout;
	
	/**
	 * 所有Fragment集合
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * 设置四个图像的点击状态.
	 * 
	 * @param iv
	 *            图标
	 * @param checked
	 *            是否点击中
	 * @param resIdChecked
	 *            checked的时候的资源id
	 * @param resIdNormal
	 *            unchecked的时候的资源id
	 */
	private void setMenuIcon(ImageView iv, boolean checked, int resIdChecked, int resIdNormal) {
		// Uses the skin drawable when an external skin is active, otherwise the packaged resource.
		if (!checked) {
			if (SkinManager.getInstance().hasSkin()) {
				iv.setImageDrawable(SkinManager.getInstance().getDrawable(resIdNormal));
			} else {
				iv.setImageResource(resIdNormal);
			}
		} else {
			if (SkinManager.getInstance().hasSkin()) {
				iv.setImageDrawable(SkinManager.getInstance().getDrawable(resIdChecked));
			} else {
				iv.setImageResource(resIdChecked);
			}
		}
	}

	/**
	 * 设置四个词条的点击状态.
	 * 
	 * @param tv
	 *            词条
	 * @param checked
	 *            是否点击中
	 * @param resIdChecked
	 *            checked的时候的资源id
	 * @param resIdNormal
	 *            unchecked的时候的资源id
	 */
	private void setMenuTextColor(TextView tv, boolean checked, int resIdChecked, int resIdNormal) {
		if (SkinManager.getInstance().hasSkin()) {
			tv.setTextColor(!checked ? SkinManager.getInstance().getColor(resIdNormal) : SkinManager.getInstance().getColor(resIdChecked));
		} else {
			// Without an external skin the fixed menu colors are used and the passed resource ids
			// are ignored.
			tv.setTextColor(!checked ? getResources().getColor(R.color.bottom_menu_text_nor) : getResources().getColor(R.color.bottom_menu_text_selected));
		}
	}

	/**
	 * 更新底部菜单.
	 * 
	 * @param pageName
	 *            功能名
	 */
	private void updateMenuState(String pageName) {

		// Home按钮是否点中状态.
		setMenuIcon(homeImage, TextUtils.equals(pageName, getString(R.string.home)), R.drawable.menu_b_home_selected, R.drawable.menu_b_home_nor);
		// Info按钮是否点中状态.
		setMenuIcon(infoImage, TextUtils.equals(pageName, getString(R.string.info)), R.drawable.menu_b_info_selected, R.drawable.menu_b_info_nor);
		// Service按钮是否点中状态.
		setMenuIcon(serviceImage, TextUtils.equals(pageName, getString(R.string.service)), R.drawable.menu_b_service_selected, R.drawable.menu_b_service_nor);
		// Profile按钮是否点中状态.
		setMenuIcon(moreImage, TextUtils.equals(pageName, getString(R.string.more)), R.drawable.menu_b_more_selected, R.drawable.menu_b_more_nor);

		// Home文字色是否点中状态.
		setMenuTextColor(homeText, TextUtils.equals(pageName, getString(R.string.home)), R.color.bottom_menu_text_selected, R.color.bottom_menu_text_nor);
		// Info文字色是否点中状态.
		setMenuTextColor(infoText, TextUtils.equals(pageName, getString(R.string.info)), R.color.bottom_menu_text_selected, R.color.bottom_menu_text_nor);
		// Service文字色是否点中状态.
		setMenuTextColor(serviceText, TextUtils.equals(pageName, getString(R.string.service)), R.color.bottom_menu_text_selected, R.color.bottom_menu_text_nor);
		// Profile文字色是否点中状态.
		setMenuTextColor(moreText, TextUtils.equals(pageName, getString(R.string.more)), R.color.bottom_menu_text_selected, R.color.bottom_menu_text_nor);

	}

	/**
	 * 获取Fragment页面.
	 * 
	 * @param pageName
	 *            功能名
	 */
	private Fragment createFragment(String pageName) {
		// 主页.
		if (TextUtils.equals(pageName, getString(R.string.home))) {
			return new HomeFragment();
		}
		// Info页.
		else if (TextUtils.equals(pageName, getString(R.string.info))) {
			return new MessageListFragment();
		}
		// Service页.
		else if (TextUtils.equals(pageName, getString(R.string.service))) {
			return new ServiceFragment();
		}
		// My页.
		else if (TextUtils.equals(pageName, getString(R.string.more))) {
			return new ProfileFragment();
		}
		return null;
	}

	private String cacheDirPath;	// 缓存用的文件夹.
	private String imageName;		// 中间要保存的临时照片名.
	private void resetState() {
	}

	/**
	 * 事件回调, 刷新Info页.
	 */
	@Override
	public void onEvent(Object obj) {
		// Finds the Info page by its tag; it is null until that page has been shown once.
		onSelectionChanged();

		Fragment friendFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.info));
		if (friendFragment != null && friendFragment instanceof MessageListFragment) {
			((MessageListFragment) friendFragment).showNewMsgIndicator();
		}

		Log.d(TAG, "refresh() --- ");
	}

	/**
	 * 显示新页面
	 * 
	 * @param pageName
	 *            功能名
	 */
	public void showPage(String pageName) {

		// Home页面加号显示并且换肤.
		if (pageName.equals(getString(R.string.home))) {
			titleAddImage.setVisibility(View.VISIBLE);
			if(SkinManager.getInstance().hasSkin()) {
				SkinManager.getInstance().setImageSrc(titleAddImage, R.drawable.btn_title_add);
			} else {
				titleAddImage.setImageResource(R.drawable.btn_title_add);
			}
			titleAddImage.setTag("home");
			titleMoreImage.setVisibility(View.GONE);
		}
		// Info页面更多按钮显示并且换肤.
		else if (pageName.equals(getString(R.string.info))) {
			titleAddImage.setVisibility(View.GONE);
			titleMoreImage.setVisibility(View.VISIBLE);
			
			if(SkinManager.getInstance().hasSkin()) {
				SkinManager.getInstance().setImageSrc(titleMoreImage, R.drawable.btn_title_more);
			} else {
				titleMoreImage.setImageResource(R.drawable.btn_title_more);
			}
			titleMoreImage.setTag("info");
			onSelectionChanged();
		}
		// Service,My页面加号和更多按钮不显示，屏蔽.
		else if (pageName.equals(getString(R.string.service)) || pageName.equals(getString(R.string.more))) {
			titleAddImage.setVisibility(View.GONE);
			titleMoreImage.setVisibility(View.GONE);
		}

		// The previous page is closed for statistics before the new one opens, so start and end
		// calls pair up per page.
		if (!TextUtils.isEmpty(currentPage)) {
			UmengInterface.onPageEnd(currentPage);
		}

		currentPage = pageName;
		UmengInterface.onPageStart(currentPage);

		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = manager.findFragmentByTag(pageName);
		FragmentTransaction transaction = manager.beginTransaction();
		// Pages are created once and looked up again by tag. The tag must equal the page name used
		// here, because onEvent and later calls find pages by that name.
		if (fragment == null) {
			// An unknown page name gives null from createFragment, and that null is then passed to
			// the transaction.
			fragment = createFragment(pageName);
			transaction.add(R.id.content, fragment, pageName);
		}

		// A new callbacks object is registered on every call and never unregistered, so after N
		// calls each attach adds the fragment to the list N times and each destroy removes only
		// one copy per callback.
		manager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
				super.onFragmentAttached(fm, f, context);
				if (f != null) {
					fragments.add(f);
				}
			}

			@Override
			public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
				super.onFragmentDestroyed(fm, f);
				if (f != null) {
					fragments.remove(f);
				}
			}

		}, false);

		if(fragments != null) {
			// Every tracked fragment other than the target is hidden so only one page shows. A
			// page just added in this transaction is not in the list yet, so it is not hidden
			// here.
			for (Fragment item : fragments) {
				if (!item.equals(fragment)) {
					transaction.hide(item);
				}
			}
		}
		transaction.show(fragment);
		
		updateMenuState(pageName);

		// The home page shows the app name as its title; every other page shows its own page name.
		if (pageName.equals(getString(R.string.home))) {
			titleText.setText(getString(R.string.app_name));
		} else {
			titleText.setText(pageName);
		}
		// Committed last, after the title and menu state are set, so all changes to the visible
		// page land together.
		transaction.commit();
		
	}

	/**
	 * 设置底部按钮可见.
	 * 
	 * @param visible
	 *            true:按钮可见.<br>
	 *            false:按钮消失.
	 */
	public void setBottomBarVisible(boolean visible) {
		bottomMenuLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 刷新Fragment.
	 */
	public void refreshFragments() {
		resetState();
		if (fragments != null)
			for (Fragment fragment : fragments) {
				if (fragment instanceof OnActionListener) {
					((OnActionListener) fragment).onAction();
				}
			}
	}

	/**
	 * 检查网络设置.
	 */
	public void checkSettings() {
		
		if (!NetworkUtils.isNetworkAvailable(this)) {//这里判断是否有网络
			Intent intent = new Intent(Settings.ACTION_SETTINGS);//action: 启动系统设置界面
			startActivity(intent);
		}
		
	}

	/**
	 * Shows the Info tab's new-message flag while the first page of messages in the cloud holds an
	 * unread one. The list request is sent on the first run; while its result is pending (13001)
	 * the run is posted again.
	 */
	public void onSelectionChanged() {
		newInfoFlag.post(new Runnable() {
			private int at = 0;

			@Override
			public void run() {
				try {
					if (at == 0) {
						at = new JSONObject(AdkBridge.sendBrowseRequest("{\"method\":\"msg.GetList\",\"params\":{\"offset\":0,\"count\":20}}")).optInt("at");
					}
					JSONObject result = new JSONObject(AdkBridge.getAsyncResult(at));
					if (result.optInt("code") == 13001) {
						newInfoFlag.postDelayed(this, 250);
						return;
					}
					JSONArray data = result.optJSONArray("data");
					boolean unread = false;
					for (int i = 0; data != null && i < data.length(); i++) {
						unread |= data.getJSONObject(i).optInt("read") == 0;
					}
					newInfoFlag.setVisibility(unread ? View.VISIBLE : View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 菜单按钮点击事件.
	 */
	@Override
	public void onClick(View v) {
		
		// 启用底部按钮.
		infoMenuLayout.setClickable(true);
		homeMenuLayout.setClickable(true);
		serviceMenuLayout.setClickable(true);
		moreMenuLayout.setClickable(true);

		// Every menu button is clickable again before the switch, and only the tapped one is
		// disabled after it, so tapping the current tab again does nothing.
		switch (v.getId()) {
		// 点击添加设备.
		case R.id.title_menu_image_home:
			// The add button opens the scanner and returns before the click-disabling step, so it
			// stays clickable.
			Intent i = new Intent(this, MipcaActivityCapture.class);
			startActivity(i);
			return;
		// 点击Home.
		case R.id.home_menu_layout:
			showPage(getString(R.string.home));
			v = homeMenuLayout;
			break;
		// 点击Service.
		case R.id.service_menu_layout:
			showPage(getString(R.string.service));
			v = serviceMenuLayout;
			break;
		// 点击More.
		case R.id.more_menu_layout:
			showPage(getString(R.string.more));
			v = moreMenuLayout;
			break;
		// 点击Info.
		case R.id.info_menu_layout:
			showPage(getString(R.string.info));
			v = infoMenuLayout;
			break;
		default:
			return;
		}
		// 禁用点中的按钮.
		v.setClickable(false);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Static reference that other code can reach; it is cleared in onDestroy.
		instance = this;

		ActivityStack.getInstance().addActivity(this);

		setContentView(R.layout.lyt_activity_main);

		homeMenuLayout = findViewById(R.id.home_menu_layout);
		homeImage = (ImageView) findViewById(R.id.home_image);
		homeText = (TextView) findViewById(R.id.home_text);

		infoMenuLayout = findViewById(R.id.info_menu_layout);
		infoImage = (ImageView) findViewById(R.id.info_image);
		infoText = (TextView) findViewById(R.id.info_text);

		serviceMenuLayout = findViewById(R.id.service_menu_layout);
		serviceImage = (ImageView) findViewById(R.id.service_image);
		serviceText = (TextView) findViewById(R.id.service_text);

		moreMenuLayout = findViewById(R.id.more_menu_layout);
		moreImage = (ImageView) findViewById(R.id.more_image);
		moreText = (TextView) findViewById(R.id.more_text);

		newInfoFlag = findViewById(R.id.newinfo_flag);
		userInfoFlag = (TextView) findViewById(R.id.user_info_flag);

		titleLayout = (FrameLayout) findViewById(R.id.main_title_lyt);
		titleText = (TextView) findViewById(R.id.title_text);

		homeMenuLayout.setOnClickListener(this);
		serviceMenuLayout.setOnClickListener(this);
		moreMenuLayout.setOnClickListener(this);
		infoMenuLayout.setOnClickListener(this);

		titleAddImage = (ImageView) findViewById(R.id.title_menu_image_home);
		titleAddImage.setOnClickListener(this);
		titleMoreImage = (ImageView) findViewById(R.id.title_menu_image_info);
		titleMoreImage.setOnClickListener(this);

		bottomMenuLayout = (LinearLayout) findViewById(R.id.bottom_menu_lyt);
		
		// The cache folder under external storage is created if missing. The result of mkdirs is
		// not checked.
		File cacheDir = new File(Environment.getExternalStorageDirectory(), "zw_eshome/cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		cacheDirPath = Environment.getExternalStorageDirectory() + "/zw_eshome/cache/";
		// The temp photo name is fixed once per activity creation from the current time, for
		// example "1700000000000.png".
		imageName = System.currentTimeMillis() + ".png";

		PreferenceUtil.getBoolean("isShowGPwdDialog", false).booleanValue();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ActivityStack.getInstance().finishActivity(this);
		
		instance = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the whole task to the background instead of finishing this activity, so
			// the main screen stays alive.
			moveTaskToBack(true);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 友盟日志记录
	 */
	@Override
	protected void onPause() {
		// The current page is closed for statistics on pause and reopened in onResume, so time
		// spent in the background is not counted.
		if (!TextUtils.isEmpty(currentPage)) {
			UmengInterface.onPageEnd(currentPage);
		}
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (!TextUtils.isEmpty(currentPage)) {
			UmengInterface.onPageStart(currentPage);
		} else {
			// On the first resume no page has been shown yet, so home is shown, which also starts
			// its statistics.
			showPage(getString(R.string.home));
		}
		
		resetState();
		onSelectionChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// The popup is dismissed on stop so it does not outlive the visible window.
		if(popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		super.onStop();
	}

	private PopupWindow popupWindow;
}
