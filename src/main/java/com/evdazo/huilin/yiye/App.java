/*
 * Prepares the process once at startup and keeps the latest location result for other screens.
 * Engine.init runs first because it fills the screen size, device id and storage folders in
 * Constants, and initImageLoader later reads Constants.STORAGE_CACHE_FOLDE_ROOT for its disc
 * cache. Constants.InitValue then loads the saved user, and ResponseClient stores the application
 * context it needs for cached responses. setLocation also writes the located city name to
 * preferences, so setLatestAddressInfo saves it too.
 */
package com.evdazo.huilin.yiye;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.baidu.location.BDLocation;
import com.evdazo.huilin.yiye.receiver.NetStateBroadcastReceiver;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * 应用入口：初始化运行环境、用户信息和图片加载器，保存最近一次定位的结果
 */
public class App extends Application {

	/** 最近一次定位的结果，未定位时为空的BDLocation */
	private BDLocation location = new BDLocation();
	/** 最近一次定位的地址 */
	private String address = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// Must stay before initImageLoader: until Engine.init runs, STORAGE_CACHE_FOLDE_ROOT is
		// null and the disc cache folder cannot be built.
		Engine.init(this);
		Constants.InitValue(this);
		ResponseClient.init(this);
		initImageLoader();
		// 7.0 起清单里声明的接收器收不到网络变化广播, 在这里注册
		registerReceiver(new NetStateBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		// Loader threads run two steps below normal priority. Only one decoded size of each image
		// is kept in memory. Disc files are named by the MD5 of the URL and the disc cache has no
		// size limit. LIFO serves the most recently requested image first, so freshly bound views
		// load before older requests.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCache(new UnlimitedDiscCache(new File(Constants.STORAGE_CACHE_FOLDE_ROOT)))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public BDLocation getLocation() {
		return location;
	}

	/**
	 * The location must not be null, because its city is read straight away. A location without a
	 * city saves whatever getCity returns.
	 */
	public void setLocation(BDLocation location) {
		this.location = location;
		// 定位的城市名, 首页拿它和城市列表比较
		new PreferencesManagerUtil(this).setUserLocationCityName(location.getCity());
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * 保存一次成功的定位：位置和地址
	 */
	public void setLatestAddressInfo(BDLocation location) {
		// Goes through setLocation rather than the field, so the saved city name is updated
		// together with the location.
		setLocation(location);
		this.address = location.getAddrStr();
	}
}
