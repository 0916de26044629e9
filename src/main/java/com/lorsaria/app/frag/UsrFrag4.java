/*
 * Home-screen fragment that shows a rotating banner built from images cached on disk, wires four
 * buttons to click listeners, and sends server requests. onCreateView inflates the layout, loads
 * cached banner images when SharedPreferences "cache" records any, and always sends K101; onResume
 * sends A107 only while resumed is false. The host activity must implement PageIndexListener,
 * otherwise onAttach throws.
 */
package com.lorsaria.app.frag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.activity.ChoiceActivity.ChooseBluetoothActivity;
import com.lorsaria.app.view.ADPointGroup;
import com.lorsaria.app.view.BannerLayout;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class UsrFrag4 extends Fragment {



	// 广告栏相关
	List uriList;
	/**
	 * Decoded banner bitmaps in the same order as uriList; it can be shorter, because loading
	 * stops at the first missing or unreadable file.
	 */
	List bitmapList;
	private BannerLayout bannerLayout;
	ADPointGroup pointGroup;

	// 首页按钮
	private View paymentButton;
	private View balanceButton;
	/**
	 * Passed as "trade_type" to the Bluetooth chooser in onActivityResult; nothing shown here
	 * changes it from 1.
	 */
	private int tradeType = 1;
	private View bindCardButton;
	private View notificationButton;

	// 点击事件回调
	PageIndexListener callback;

	// 消息通知相关
	ImageView notificationBg;
	UserSingleton userSingleton;
	Handler handler = new RefreshHandler(this);
	/**
	 * Starts true, so onResume skips A107 until something sets this to false.
	 */
	boolean resumed = true;

	View rootView;

	private ResultHandler a107Listener = new NoticeCountCallback(this);

	/**
	 * Reads the count, then the keys with suffixes 0 to count-1. For example, uri_count 3 reads
	 * uri_content0..2 and img_file_name0..2.
	 */
	private void loadBanner() {
		uriList = new ArrayList();

		// A missing count reads as 0, leaving both lists empty so setupBanner returns without
		// changes.
		int uriCount = getActivity().getSharedPreferences("cache", 0).getInt("uri_count", 0);
		String[] fileNames = new String[uriCount];
		for (int i = 0; i < uriCount; i++) {
			uriList.add(getActivity().getSharedPreferences("cache", 0).getString("uri_content"+i, ""));
			fileNames[i] = getActivity().getSharedPreferences("cache", 0).getString("img_file_name"+i, "");
		}

		bitmapList = new ArrayList();
		for (int i = 0; i < uriList.size(); i++) {
			try {
				File imgFile = new File(getActivity().getCacheDir().getPath() + File.separator + fileNames[i]);
				if (!imgFile.exists()) {
					// Uses break rather than continue. If file 1 of 3 is missing, only bitmap 0 is
					// kept, so bitmap positions still match the start of uriList.
					break;
				}
				Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				bitmapList.add(bm);
			} catch (Exception e) {
				// Any decode or file error also ends loading, keeping the images already read.
				break;
			}
		}

		// 当且仅当缓存中有广告栏数据，或者更新后有广告栏数据时，执行设置
		setupBanner(rootView);
	}

	/***
	 * 构建Banner 并赋予监听
	 *
	 * @param v
	 *            视图View
	 */
	void setupBanner(View v) {
		// With no images the banner keeps its current pages.
		if (bitmapList == null || bitmapList.size() == 0) {
			return;
		}
		pointGroup = (ADPointGroup) v.findViewById(R.id.point_group);
		// Dot count follows the decoded bitmaps, not uri_count.
		pointGroup.setPointCount(bitmapList.size());

		// Clearing the old pages first stops a reload from adding duplicates.
		bannerLayout.removeAllViews();
		bannerLayout.resetPages();
		for (int i = 0; i < bitmapList.size(); ++i) {
			ImageView imageView = new ImageView(getActivity());
			BitmapDrawable bitmapDrawable = new BitmapDrawable((Bitmap) bitmapList.get(i));
			imageView.setBackgroundDrawable(bitmapDrawable);
			bannerLayout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Autoplay started here is stopped in onPause.
		bannerLayout.startAutoPlay();
		bannerLayout.setOnItemClickListener(new AdItemClickListener(this));
		bannerLayout.setOnScrollListener(new AdPageChangeListener(this));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						 Bundle savedInstanceState) {

		// Set before requestK101, which reads the parameter map from it.
		userSingleton = UserSingleton.INSTANCE;

		/* 首页轮播图读取 */
		rootView = inflater.inflate(R.layout.usr_frag4, null);
		bannerLayout = (BannerLayout) rootView.findViewById(R.id.banner);
		// 从本地缓存中读取轮播图
		int uriCount = getActivity().getSharedPreferences("cache", 0).getInt("uri_count", 0);
		if (uriCount > 0) {
			loadBanner();
		} else {
			// No cached banner: a blank ImageView fills the banner area instead.
			ImageView imageView = new ImageView(getActivity());
			bannerLayout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		// Runs on every view creation; the reply goes to balanceListener.
		requestK101();

		notificationButton = rootView.findViewById(R.id.btn_notification);
		notificationBg = (ImageView) rootView.findViewById(R.id.bg_btn_notification);
		notificationButton.setOnClickListener(new NotificationClickListener(this));

		paymentButton = rootView.findViewById(R.id.btn_payment);
		paymentButton.setOnClickListener(new CalculatorClickListener(this));

		balanceButton = rootView.findViewById(R.id.btn_balance);
		balanceButton.setOnClickListener(new QueryBalanceClickListener(this));

		bindCardButton = rootView.findViewById(R.id.btn_bind_card);
		bindCardButton.setOnClickListener(new CardListClickListener(this));

		return rootView;
	}

	int bannerIndex = 0;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that carry restartActivity=true reopen the chooser. Request and result
		// codes are ignored.
		if (data != null) {
			// 是否重启
			boolean restartActivityFlag = data.getBooleanExtra("restartActivity", false);
			if (restartActivityFlag) {
				Intent blueIntent = new Intent(getActivity(), ChooseBluetoothActivity.class);
				blueIntent.putExtra("trade_type", tradeType);
				startActivityForResult(blueIntent, 10);
			}
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throwing here means callback is set whenever attach succeeds.
		if (activity instanceof PageIndexListener) {
			this.callback = ((PageIndexListener) activity);
		} else {
			throw new IllegalStateException(
					activity.getClass().getSimpleName()
							+ " must impl the callback"
			);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private ResultHandler balanceListener = new AdListCallback(this);

	// 向服务器请求更新
	final void requestK101() {
		Map initMap = new HashMap();
		// The empty HashMap is replaced at once, so req_code is written into the map returned by
		// the singleton.
		initMap = userSingleton.getParamMap();
		initMap.put("req_code", "K101");
		LogUtils.logError("K101上送:" + initMap.toString());
		RequestTask task = new RequestTask(getActivity(), "http://server.example:8844/mobi", initMap, balanceListener);
		task.execute();
	}

	final void requestA107() {
		Map initMap = userSingleton.getParamMap();
		initMap.put("req_code", "A107");
		initMap.put("user_id", userSingleton.getUserID());
		initMap.put("device_uuid", userSingleton.getIMEI());
		// The map with user_id and device_uuid added is written back to the singleton.
		userSingleton.setParamMap(initMap);
		LogUtils.logDebug("A107上送:" + initMap.toString());
		RequestTask task = new RequestTask(getActivity(), "http://server.example:8844/mobi", initMap, a107Listener);
		task.execute();

	}

	/***************************************************************************
	 * 广告栏的生命周期
	 */
	// 停止轮播
	@Override
	public void onPause() {
		// Autoplay stops before the fragment pauses so the banner does not scroll while hidden.
		bannerLayout.stopAutoPlay();
		super.onPause();
	}

	// 继续主界面
	@Override
	public void onResume() {
		super.onResume();
		if (!resumed) {
			requestA107();
		}
	}

}
