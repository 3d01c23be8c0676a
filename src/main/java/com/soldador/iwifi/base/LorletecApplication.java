/*
 * Process-wide Application singleton that starts and stops the app's shared services. onCreate
 * sets JVM system properties, publishes the instance, then runs init once. init reports app start,
 * prepares storage and the cache, starts AppInitializer, configures the image loader, opens the
 * per-user database, starts push for logged-in users, binds the wifi state service, schedules the
 * status alarm and fetches the navigation instance. destroy undoes this under the same initialized
 * flag. The database is keyed by the stored user id, and the service connection keeps statService
 * current while registering WifiEventRelay as its callback.
 */
package com.soldador.iwifi.base;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.soldador.iwifi.util.FileUtils;
import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.CacheManager;
import com.lorletec.android.lib.utils.NetworkUtils;
import com.lorletec.android.lib.utils.PathUtils;
import com.lorletec.android.lib.utils.StringUtils;
import com.lorletec.android.lib.watcher.Watcher;
import com.amap.api.navi.AMapNavi;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.soldador.iwifi.broadcast.ServiceStatusMonitor;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.database.BusinessDatabaseHelper;
import com.soldador.iwifi.event.WifiEventRelay;
import com.soldador.iwifi.push.JPushHelper;
import com.soldador.iwifi.service.IWifiServiceCallback;
import com.soldador.iwifi.util.DisplayOptions;
import com.soldador.iwifi.util.WifiUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用全局对象类
 */
public class LorletecApplication extends Application {

	/** 类的日志标记 */
	private final static String TAG = LorletecApplication.class.getSimpleName();
	
	/** 服务的唯一标识 */
	public static final String SERVICE_ACTION = "huzhong.wifi.state.service";

	/**
	 * Assigned in onCreate, so it is null for any caller that runs before the Application is
	 * created.
	 */
	private static LorletecApplication  instance;
	
	/** 是否已经初始化过程 */
	private boolean initialized = false;

	/** 日志文件路径 */
	private String dataDir = null;

	/** 服务连接对象 */
	private ServiceConnectionListener serviceConnection = new ServiceConnectionListener();

	/** 状态服务接口引用 */
	private IWifiServiceCallback statService = null;

	/** 应用状态服务监听器 */
	private WifiEventRelay serviceListener = null;


	/** 数据库操作帮助类 */
	private BusinessDatabaseHelper database = null;

	/** App监视器 */
	private Watcher appMonitor = null;

	/** 地图导航实例 */
	private AMapNavi naviManager = null;

	/**
	 * Returns null until onCreate has run.
	 */
	public static LorletecApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// These properties are set before instance and init() so that they are already in place
		// when init starts its first requests.
		super.onCreate();
		//设置http请求的keepAlive为false。
		System.setProperty("http.keepAlive", "false");

		//使用旧版的归并排序
		System.setProperty("java.util.Arrays.useLegacyMergeSort", Boolean.TRUE.toString());

		//同时有IPv4和IPv6地址时，不优先使用IPv6地址
        System.setProperty("java.net.preferIPv6Addresses",Boolean.FALSE.toString());
		// Must come before init(): reportAppOpen calls buildQueryParams, which reads
		// getInstance(), and that would return null without this assignment.
		instance = this;

		//应用初始化操作
		init();
	}



	@Override
	public void onTerminate() {
		super.onTerminate();
		// destroy checks the initialized flag, so a second call does nothing.
		destroy();
	}

	/**
	 * 返回状态服务接口对象
	 *
	 * @return 状态服务接口
	 */
	public IWifiServiceCallback getStatService() {
		// Null until onServiceConnected runs and again after onServiceDisconnected, so callers
		// must check for null.
		return statService;
	}

	/**
	 * 查询数据库表的记录数量
	 */
	private void logTableCount(){
		if(null != database) {
			// sqlite_master holds one row per schema object (table, index, view, trigger), so the
			// logged number counts schema objects, not data rows.
			String sql = "select count(*) from Sqlite_master";
			int count = database.queryInt(sql);
			Logger.debug(TAG, "表(Sqlite_master )中得记录数是:"+ count);
		}
	}
	
	/**
	 * 获取数据库辅助操作类对象
	 * 
	 * @return 数据库辅助操作类对象
	 */
	public BusinessDatabaseHelper getDatabase() {
		// Creates the helper lazily; with no logged-in user (stored id 0 or less) it throws. Once
		// created, the helper is reused for later calls until closeDatabase clears it.
		if (database == null) {
			int uid = UserPrefs.getUserId(this);
			if (uid > 0) {
				database = new BusinessDatabaseHelper(this, uid);
				logTableCount();
			}else{
				throw new RuntimeException("用户还没有登陆，没法创建数据库，也没法进行任何的数据库操作");
			}
		}
		return database;
	}

	/**
	 * 打开数据库，使数据库处于可操作状态。
	 * @param userId 用户Id。传入<p/>
	 *                   <code>小于1</code> 用app的userId打开数据库<br/>
	 *                   <code>大于0</code> 用userId打开数据库<br/>
	 */
	public void openDatabase(int userId) {
		// An argument below 1 falls back to the stored id. For example, openDatabase(0) with a
		// stored id of 42 opens the database for 42. If a database is already open, nothing
		// changes, even when the ids differ.
		int uid = userId;
		if(uid < 1){
			uid = UserPrefs.getUserId(this);
		}
		if (uid > 0) {
			if (database == null) {
				database = new BusinessDatabaseHelper(this, uid);
				logTableCount();
			}
		} else {
			// Unlike getDatabase, this path only logs, so callers such as init do not crash before
			// login.
			Logger.debug(TAG, "还没有登陆，没法创建数据库");
		}
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		if (database != null) {
			database.close();
			// Clearing the field lets the next getDatabase or openDatabase build a fresh helper,
			// possibly for a different user.
			database = null;
		}
	}

	/**
	 * 初始化App监视器
	 */
	private void initAppMonitor(){
		if(appMonitor == null) {
			appMonitor = new Watcher(this);
		}
		// Runs on every call, including when the Watcher already exists.
		appMonitor.createAppMonitor(getAppUid());
	}

	/**
	 * Gets user id.
	 * 
	 * @return the user id
	 */
	private String getAppUid() {
		PackageManager pm = getPackageManager();
		String userId = "";
		try {
			// Looks up the uid of the hard-coded package name; if that package is not found, the
			// method returns an empty string.
			int uid = pm.getApplicationInfo("com.soldador.iwifi",
					PackageManager.GET_ACTIVITIES).uid;
			userId = String.valueOf(uid);
			Logger.debug("user", "userid=" + userId);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return userId;
	}

	/**
	 * 构建统计的额外请求参数
	 * @return 统计的额外请求参数
	 */
	private Map<String, Object> buildStatParams() {
		// Same client fields as buildQueryParams, but as a map and without the guid and MAC
		// entries.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("c_sys", "Android");
		params.put("c_sys_ver", Build.VERSION.RELEASE);
		params.put("c_ver", UserPrefs.getAppVersionName(LorletecApplication.getInstance()));
		params.put("c_service",NetworkUtils.getServiceProvider(LorletecApplication.getInstance()));
		params.put("c_conn",NetworkUtils.getConnectionType(LorletecApplication.getInstance()));
		return params;
	}
	
	/**
	 * 获取通用查询参数字符串
	 * @return 查询参数字符串
	 */
	private String buildQueryParams(String macKey, boolean needCDN){
		
		// Produces a string such as
		// c_guid=G&KEY=M&c_sys=Android&c_sys_ver=V&c_ver=A&c_service=S&c_conn=C, where KEY is
		// macKey; the values are appended as returned.
		StringBuilder sb = new StringBuilder();
		sb.append("c_guid=" + UserPrefs.getPhoneId());
		  
		String mac = UserPrefs.getLocalMacAddress(this);
		// Only when needCDN is true does an empty stored MAC fall back to the connected network's
		// MAC; a MAC that is still empty gives KEY= with no value.
		if(needCDN && StringUtils.isEmpty(mac)){
			mac = WifiUtils.getConnectedMac((WifiManager) null);
		}
		sb.append("&" + macKey + "=" + (TextUtils.isEmpty(mac)?"":mac));
		sb.append("&c_sys=Android");
		sb.append("&c_sys_ver=" + Build.VERSION.RELEASE);
		sb.append("&c_ver=" + UserPrefs.getAppVersionName(LorletecApplication.getInstance()));
		sb.append("&c_service="+NetworkUtils.getServiceProvider(LorletecApplication.getInstance()));
		sb.append("&c_conn="+NetworkUtils.getConnectionType(LorletecApplication.getInstance()));
		String params = sb.toString();
		return params;
	}

	/**
	 * 上报app启动事件给服务器
	 */
	private void reportAppOpen(){

		// app_open is always sent with the key c_mac and no MAC fallback; app_install is sent only
		// when isFirstLaunch returns false, with the key mac and the fallback.
		String query = buildQueryParams("c_mac", false);
		ApiClient.requestActionWithParam("app_open", query);
		boolean isFirstLaunch = UserPrefs.isFirstLaunch(this);
		if(!isFirstLaunch){
			//第一次启动客户端的时候，上报客户端安装记录
			query = buildQueryParams("mac", true);
			ApiClient.requestActionWithParam("app_install", query);
		}
	}

	/**
	 * Sends eventName as the action, with the same query that app_install uses.
	 */
	public void reportEvent(final String eventName) {
		String query = buildQueryParams("mac", true);
		ApiClient.requestActionWithParam(eventName, query);
	}
	
	/**
	 * 应用初始化操作，只执行一次。
	 *
	 * @return 总是返回 true
	 */
	public boolean init() {
		Logger.debug(TAG, "执行应用程序的初始化操作");

		// The flag is set before any work, so repeat calls skip the whole block; the method
		// returns true either way.
		if (!initialized) {
			initialized = true;
			reportAppOpen();
			String workDirP = PathUtils.getStorageRoot();
			// Without a storage root, neither the base directory nor CacheManager is set up.
			if (TextUtils.isEmpty(workDirP)) {
				Logger.debug(TAG, "无法设置工作目录");
			} else {
				//create working directory
				FileUtils.createDirs(AppConstants.StoragePaths.BASE_DIR);
				// getLogFilePath also creates the log directory before CacheManager receives the
				// path.
				CacheManager.init(this.getLogFilePath());
			}

			// initializer is declared further down; each init run starts a new AppInitializer.
			initializer = new AppInitializer();
			initializer.start();
			initImageLoader();
			// Passing 0 means the stored user id is used; when no one is logged in, no database is
			// opened here.
			openDatabase(0);
			initPush();
			bindStatService();
			ServiceStatusMonitor.scheduleAlarm();
			naviManager = AMapNavi.getInstance(this);
		}

		return true;
	}

	/**
	 * 获取地图导航管理对象
	 *
	 * @return 地图导航管理对象
	 */
	public AMapNavi getNaviManager() {
		// Creates the instance lazily in case init did not run or destroy left an old reference
		// behind.
		if (naviManager == null) {
			naviManager = AMapNavi.getInstance(this);
		}
		return naviManager;
	}

	/**
	 * 初始化push服务
	 */
	public void initPush() {
        //设置push debug模式
        JPushInterface.setDebugMode(true);
		Context context = LorletecApplication.this;
		// Push is started only for a logged-in user and is registered with that user's id as a
		// string.
		if (UserPrefs.isLoggedIn(context)) {
			Logger.debug(TAG, "开启jpush推送操作");
			//开始push
			String userId = String.valueOf(UserPrefs.getUserId(context));
			if(!TextUtils.isEmpty(userId)) {
				Logger.debug(TAG, "开启JPush推送");
				JPushHelper.initPush(context, userId);
			}
		} else {
			Logger.debug(TAG, "用户还没有登录");
		}
	}
	
	/** App初始化辅助对象 */
	private AppInitializer initializer;



	/**
	 * 得到日志文件路径，并确保其所在目录存在
	 * @return 日志文件路径
	 */
	public String getLogFilePath() {
		// The path is cached after the first call, but its parent directory is checked and created
		// on every call; with the default it is StoragePaths.LOG_DIR.
		if(dataDir == null) {
			dataDir = AppConstants.StoragePaths.LOG_FILE;
		}
		File fdir = new File(dataDir).getParentFile();
		if(!fdir.exists()) {
			fdir.mkdirs();
		}
		return dataDir;
	}


	/**
	 * 服务关联
	 */
	public void bindStatService() {
		Intent intent = new Intent(SERVICE_ACTION).setPackage(getPackageName());
		boolean bind = false;
		// With no interface yet, the service is started and bound. Otherwise isScanning works as a
		// probe: any exception, such as a dead binder, triggers a restart and rebind; if the probe
		// succeeds, nothing is done.
		if(statService == null) {
			// startService comes before bindService, so the service stays running on its own until
			// stopService, not only while it is bound.
			startService(intent);
			Logger.debug("serviceinfo", "service------没YOU开启，准备绑定service");
			bind = true;
		} else {
			try {
				statService.isScanning();
			} catch(Exception e) {
				Logger.debug("serviceinfo", "service绑定以来已经失效");
				startService(intent);
				e.printStackTrace();
				bind = true;
			}
		}

		if(bind) {
			// unbindStatService sets this to null, so it is recreated before binding again.
			if(serviceConnection == null) {
				serviceConnection = new ServiceConnectionListener();
			}
			// The connection is asynchronous; statService is filled in later by
			// onServiceConnected, not by the time this returns.
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			Logger.debug("serviceinfo", "service没YOU绑定，重新绑定");
		}
	}

	/**
	 * 取消服务绑定
	 */
	private void unbindStatService() {
		Intent intent = new Intent(SERVICE_ACTION).setPackage(getPackageName());
		if(statService != null) {
			try {
				statService.isScanning();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if(serviceConnection != null) {
			// Both steps are needed because the service was also started: unbinding alone does not
			// stop a started service, and stopService alone would leave the binding.
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		stopService(intent);
	}

	/**
	 * Initializes universal image loader.
	 */
	private void initImageLoader() {
		//default
		DisplayImageOptions defaultOptions = DisplayOptions.getOptionsBuilder()
				.build();


		//config
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
				.diskCacheFileCount(1000)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)))
				.threadPoolSize(3)
				.diskCacheExtraOptions(1024, 1024, null)
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCacheExtraOptions(512, 512)
				.build();

        //初始化
        ImageLoader.getInstance().init(config);
	}

	public static String getMetaData(Context context, String name) {
		// Returns null for null arguments, for an unknown package, or when the app has no
		// meta-data bundle.
		if(context == null || name == null) {
			return null;
		}
		String value = null;
		try{
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo != null ? appInfo.metaData : null;
			if(metaData != null) {
				// A name missing from an existing bundle yields the four-character text "null",
				// because String.valueOf receives a null Object.
				value = String.valueOf(metaData.get(name));
			}
		}catch(PackageManager.NameNotFoundException e) {
			//ignore
		}
		return value;
	}
	/**
	 * 应用程序的销毁操作
	 */
	public void destroy() {
		Logger.debug(TAG, "执行应用程序的销毁操作");

		// Teardown runs only after a matching init, and clearing the flag lets init run again
		// later.
		if (initialized) {
			initialized = false;
			unbindStatService();
			ImageLoader.getInstance().destroy();
			closeDatabase();

			CacheManager.release();
			//APP关闭的时候，处理jpush推送服务
			Logger.debug(TAG, "停止JPush推送");
			JPushHelper.stopPush(this);
			if (naviManager != null) {
				naviManager.destroy();
			}
			
		}
	}

	/**
	 * 应用状态服务连接监听器
	 *
	 */
	private class ServiceConnectionListener implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			System.out.println(name.getClassName());
			Logger.debug("service123", "onServiceConnected running thread id ="
					+ Thread.currentThread().getId());
			statService = IWifiServiceCallback.Stub.asInterface(service);

			if(serviceListener == null) {
				serviceListener = WifiEventRelay.getInstance();
			}

			try {
				statService.registerCallback(serviceListener);
			} catch (Exception e) {
				Logger.error(TAG, "注册service listener error", e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes the next bindStatService call start and bind the
			// service again, instead of probing a dead interface.
			Logger.debug("service123", "onServiceConnected running thread id ="
					+ Thread.currentThread().getId());
			statService = null;
		}

	}

}
