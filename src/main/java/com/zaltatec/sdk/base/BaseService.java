/*
 * Runs queued background work for the SDK: for each intent it picks a task by the "from" extra or
 * by the action. Tasks include asking a server which modules need updating, downloading and
 * unpacking them, running one-time setup checks, and forwarding intents to a separate background
 * service. onHandleIntent sets the three shared fields first. updateModules then calls
 * queryUpdateInfo, hands each result to the Downloader, and waits on the downloader's monitor
 * until onTaskFinished has unpacked each file and removed its task. The configuration checks show
 * a toast through runOnMainThread and, only in the main process, launch a prompt activity.
 * onStartCommand may promote the service to foreground before the intent is queued, and onDestroy
 * drops that state.
 */
package com.zaltatec.sdk.base;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import com.zaltatec.sdk.ProviderAuthorities;
import com.zaltatec.sdk.net.HttpResult;
import com.zaltatec.sdk.preferences.PreferencesHelper;
import com.zaltatec.sdk.util.DebugLog;
import com.zaltatec.sdk.util.DeviceInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Intents are handled one at a time on the IntentService worker thread. The class is also the
 * Downloader's listener, so it receives completion callbacks for the downloads it starts.
 */
public class BaseService extends IntentService implements Downloader.DownloadListener
{
	/**
	 * Set at the start of each onHandleIntent call, before any helper that reads it runs.
	 */
	private BaseUtil baseUtil;
	/**
	 * For from == 4 this is a fresh instance from SdkManager.newInstance; otherwise it is the
	 * shared one from getInstance, so cache updates write to their own copy.
	 */
	private SdkManager sdkManager;
	/**
	 * Shared Downloader whose monitor is the lock between the waiting loop in updateModules and
	 * onTaskFinished.
	 */
	private Downloader downloader;
	/**
	 * Last value of the startForground extra read in onStartCommand.
	 */
	private boolean startForeground;

	public BaseService()
	{
		super("BaseService");
	}

	/**
	 * Returns the largest argument, starting from 0, so a null or empty list, or one with only
	 * negative values, gives 0. Example: maxOf(3, 5, 2) gives 5.
	 */
	private int maxOf(int... list)
	{
		int max = 0;
		if (list != null)
		{
			for (int i : list)
			{
				if (i > max)
				{
					max = i;
				}
			}
		}
		return max;
	}
	/**
	 * Creates a low-importance channel with id "id" and builds a notification with the app icon as
	 * its small icon, then calls startForeground with notification id 97. The channel and builder
	 * are first reached through reflection. Below API 26 the NotificationChannel class is absent,
	 * so the lookup throws, the catch only logs, and the service stays in the background.
	 */
	private void startForegroundWithChannel(){
		try {
			Class cls_NotificationChannel = Class.forName("android.app.NotificationChannel");
			Constructor constructor = cls_NotificationChannel.getDeclaredConstructor(String.class, CharSequence.class, int.class);
			Object obj_channel = constructor.newInstance("id", "notification", NotificationManager.IMPORTANCE_LOW);
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			Method method_createNotificationChannel = nm.getClass().getDeclaredMethod("createNotificationChannel",cls_NotificationChannel);
			method_createNotificationChannel.setAccessible(true);
			method_createNotificationChannel.invoke(nm, obj_channel);


			Class cls_Notification_Builder = Class.forName("android.app.Notification$Builder");

			Constructor constructor3 = cls_Notification_Builder.getDeclaredConstructor(Context.class,String.class);
			Object obj_notifaction = constructor3.newInstance(this,"id");
			Method method_setSmallIcon = cls_Notification_Builder.getDeclaredMethod("setSmallIcon", int.class);
			method_setSmallIcon.setAccessible(true);
			// The application's icon resource is reused as the small icon, which a foreground
			// notification requires.
			int icon = getPackageManager().getApplicationInfo(getPackageName(),0).icon;
			obj_notifaction = method_setSmallIcon.invoke(obj_notifaction,icon);

			Method method_build = cls_Notification_Builder.getDeclaredMethod("build");
			method_build.setAccessible(true);
			Notification notification = (Notification) method_build.invoke(obj_notifaction);
			// On API 26 and later the notification is rebuilt with direct calls in three cases:
			// the reflected build returned null, it carries no channel id, or it names a channel
			// the manager does not know. Otherwise the reflected notification is used as is.
			if (Build.VERSION.SDK_INT >= 26 && (notification == null || TextUtils.isEmpty(notification.getChannelId())
					|| nm.getNotificationChannel(notification.getChannelId()) == null)) {
				NotificationChannel notificationChannel = new NotificationChannel("id", "notification", NotificationManager.IMPORTANCE_LOW);
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.createNotificationChannel(notificationChannel);
				Notification.Builder builder = new Notification.Builder(this, "id");
				builder.setSmallIcon(icon);
				Notification mNotification = builder.build();
				this.startForeground(97, mNotification);
			} else {
				this.startForeground(97, notification);
			}
		} catch (Exception e) {
			// Any reflection or lookup failure ends here with a log line and no foreground call.
			DebugLog.log("BaseService","startForeground err: "+e);
		}
	}

	/**
	 * Applies the flag attribute of a listpack element from the update reply. Only 1 has an
	 * effect, resetting the SDK state; other values are ignored.
	 */
	private void applyListPackFlag(int flag)
	{
		switch (flag)
		{
			case 1:
				BaseUtil.resetSdk(this);
				break;
		}
	}

	/**
	 * Brings the downloaded modules up to date and blocks until every download it started has
	 * ended. For a cache update whose base version equals the installed SDK version, the shared
	 * SdkManager's state is copied into the fresh one and nothing is fetched. Otherwise each
	 * UpdateInfo from queryUpdateInfo becomes a download. After the wait, the default SDK is
	 * restored if none exists, and the background service is started.
	 */
	private void updateModules(int baseVer, boolean isCacheUpdate)
	{
		if (isCacheUpdate && baseVer == baseUtil.getSdkVersion())
		{
			DebugLog.log("BaseService", "copy from cache");
			SdkManager.copy(SdkManager.getInstance(getApplicationContext()), sdkManager);
			return;
		}

		List<UpdateInfo> lui = queryUpdateInfo(baseVer, isCacheUpdate);
		for (UpdateInfo ui : lui)
		{
			// The save name is the last path segment of the source plus ".dload". A source ending
			// in "a/b/main.zip" is saved as "main.zip.dload" in the download directory.
			String path = ui.source.substring(ui.source.lastIndexOf('/') + 1) + ".dload";
			DownloadInfo task = new DownloadInfo(ui.type, ui.source, ui.md5, sdkManager.getDownloadDir() + path, this, ui);
			// Cache updates skip entries whose type is "zip"; all other types are downloaded in
			// both modes.
			if (isCacheUpdate && TextUtils.equals("zip", ui.type))
			{
				continue;
			}
			downloader.download(task, this);
		}

		// Waits under the downloader's monitor until getStatus returns 0 for every returned type.
		// wait releases the lock so onTaskFinished can remove a task and call notifyAll, which
		// wakes this loop to check again. An empty list passes straight through.
		while (true)
		{
			synchronized (downloader)
			{
			boolean hasActiveTask = false;
			for (UpdateInfo ui : lui)
			{
				DebugLog.log("BaseService", "type=" + ui.type + " status=" + downloader.getStatus(ui.type));
				if (downloader.getStatus(ui.type) != 0)
				{
					hasActiveTask = true;
					break;
				}
			}

			if (hasActiveTask)
			{
					try {
						// An interrupt is only printed, and the loop goes back to checking the
						// statuses.
						downloader.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}
			else
			{
				break;
			}
			}
		}

		// Runs only after all downloads have ended, so the check sees the freshly unpacked
		// modules.
		if (!sdkManager.sdkExists())
		{
			sdkManager.restoreDefault();
		}

		startBgService();
	}

	/**
	 * Toasts are raised from the worker thread, which has no Looper, so the runnable is posted to
	 * the main looper unless the caller is already on it.
	 */
	private void runOnMainThread(Runnable runnable)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			runnable.run();
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * Checks the main channel id against the region stored under SELECTED_AREA (default 0). Ids
	 * below 800000 fail with region 1 or 2, ids above 800000 fail with region 0, and every other
	 * combination passes. Example: id 123 with region 2 takes the first branch, shows a toast and
	 * returns false.
	 */
	private boolean checkAreaConfig(final Context context)
	{
		boolean isOk = false;
		int region = GlobalSettingsReader.getGlobalInt(context, "SELECTED_AREA", 0);
		final int mainChId = BaseUtil.getInstance(context).getMainChannelId();

		// The prompt intent is prepared up front but launched only after a failing branch in the
		// main process.
		Intent intent1 = new Intent("com.zaltatec.open.action.startPromptActivity");
		intent1.setPackage(getPackageName());
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent1.putExtra("dialogtype", 6);
		intent1.putExtra("mergeErrType", 4);
		intent1.putExtra("MainChId",mainChId);
		String conflictContent = "";
		if (mainChId < 800000
				&& (region == 1 || region == 2))
		{
			isOk = false;

			runOnMainThread(new Runnable() {
				@Override
				public void run()
				{
					int toastId = getResources().getIdentifier("lebian_main_chid_err", "string", context.getPackageName());
					String toastMsg = String.format(getResources().getString(toastId), "LBConfig.AREA_CN", mainChId);
					Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
				}
			});
			// In other processes the toast is the only signal, and the method returns false at
			// once.
			if (!BaseUtil.isMainProcess(context))
			{
				return isOk;
			}

			conflictContent = "LBConfig.AREA_CN";
		}
		else if (mainChId > 800000
				&& region == 0)
		{
			isOk = false;

			runOnMainThread(new Runnable() {
				@Override
				public void run()
				{
					int toastId = getResources().getIdentifier("lebian_main_chid_err", "string", context.getPackageName());
					String toastMsg = String.format(getResources().getString(toastId), "LBConfig.AREA_OVS or LBConfig.AREA_TW", mainChId);
					Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
				}
			});
			if (!BaseUtil.isMainProcess(context))
			{
				return isOk;
			}

			conflictContent = "LBConfig.AREA_OVS or LBConfig.AREA_TW";
		}
		else
		{
			isOk = true;
			return isOk;
		}
		// Reached only from a failing branch in the main process; the prompt receives the setting
		// value the configuration should have used.
		intent1.putExtra("errContent", conflictContent);
		ActivityLauncher.getInstance(this).startActivitySafely(intent1);
		return isOk;
	}

	/**
	 * Asks the update endpoint which modules need updating and parses its XML reply into
	 * UpdateInfo entries. Calls are throttled by a stored timestamp. Any exception while building
	 * the URL, fetching or parsing is logged and ends the parse, returning the entries collected
	 * so far. An empty result means no update, a throttled call or a failed request.
	 */
	private List<UpdateInfo> queryUpdateInfo(int curBaseApkVer, boolean forCache)
	{
		String prefix = "";
		// Cache checks keep their own timestamp under the "v2_" prefix, so they and regular checks
		// do not throttle each other.
		if (forCache)
		{
			prefix = "v2_";
		}

		DebugLog.log("BaseService", "queryUpdateInfo entered..");
		long curTime = System.currentTimeMillis();
		List<UpdateInfo> lui = new ArrayList<UpdateInfo>();
		long interval = PreferencesHelper.getLong(this, "lebian_module_base", "chksdk_interval", 2 * 1000);
		// The interval defaults to 2000 ms, and the absolute difference makes a clock set
		// backwards count as elapsed time. Example: last check at 10000, now 11500; the difference
		// of 1500 is below 2000, so an empty list is returned.
		long deltaTime = Math.abs(curTime - PreferencesHelper.getLong(this, "lebian_module_base", prefix + "last_chksdk", 0));
		if (deltaTime < interval)
		{
			return lui;
		}
		// The timestamp is saved before the request, so a failed request still throttles the next
		// call.
		PreferencesHelper.putLong(this, "lebian_module_base", prefix + "last_chksdk", curTime);

		StringBuilder urlstr = new StringBuilder(baseUtil.getUrlRoot() + "chksdkupdate.php");
		urlstr.append("?chid=" + baseUtil.getMainChannelId());
		urlstr.append("&sdkver=" + curBaseApkVer);
		urlstr.append("&mainver=" + sdkManager.getMainVer());
		urlstr.append("&compver=" + sdkManager.getVMVer());
		urlstr.append("&mustver=" + sdkManager.getMustVer());
		urlstr.append("&uiver=" + sdkManager.getUIVer());
		try
		{
			// URLEncoder turns spaces into "+"; replacing them with "%20" sends percent-encoded
			// spaces in the query.
			urlstr.append("&cpmeta=" + URLEncoder.encode(baseUtil.getClientChannelId(), "UTF-8").replaceAll("\\+","%20"));
			urlstr.append("&type=" + baseUtil.getTypeCode());
			urlstr.append("&pkg=" + getPackageName());
			urlstr.append("&vercode=" + URLEncoder
					.encode(String.valueOf(baseUtil.getApkVersionCode(getPackageResourcePath())), "UTF-8")
					.replaceAll("\\+", "%20"));
			// The encoded device report in the data parameter is attached only when running in the
			// main process.
			if (BaseUtil.isMainProcess(this))
			{
				UpdateRequest request = new UpdateRequest();
				request.setSdkInt(Build.VERSION.SDK_INT);
				request.setRelease(Build.VERSION.RELEASE);
				request.setUid(PreferencesHelper.getString(this, "lebian_module_userinfo", "uid", null));
				request.setCpuAbi2(URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
				request.setAbiList(URLEncoder.encode(BaseUtil.getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
				request.setAbiList32(URLEncoder.encode(BaseUtil.getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
				request.setAbiList64(URLEncoder.encode(BaseUtil.getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
				request.setBrand(URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
				request.setManufacturer(URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
				request.setRadioVersion(URLEncoder.encode(RequestHelper.getRadioVersion(this), "UTF-8").replaceAll("\\+", "%20"));
				request.setProduct(URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
				if(DeviceInfo.isAvailable()) {
					request.setDeviceId(DeviceInfo.getDeviceId());
				}

				// The ro.product.cpu.abi property is sent only when it reads x86 in any case;
				// otherwise Build.CPU_ABI is sent.
				String abi = BaseUtil.getSystemProperty("ro.product.cpu.abi");
				abi = !"x86".equalsIgnoreCase(abi) ? Build.CPU_ABI : abi;
				request.setCpuAbi(URLEncoder.encode(abi, "UTF-8").replaceAll("\\+", "%20"));
				String oldResComb = baseUtil.getOldResComb(this);
				if(oldResComb != null && oldResComb.length() > 0) {
					request.setResComb(oldResComb);
				}

				String oldBaseComb = baseUtil.getOldBaseComb(this);
				if(oldBaseComb != null && oldBaseComb.length() > 0) {
					request.setBaseComb(oldBaseComb);
				}

				urlstr.append("&data=" + URLEncoder.encode(RequestHelper.encode(request), "UTF-8"));
				DebugLog.log("BaseService", "chkinf i:"+request.getId()+" c:"+request.getCpuAbi()+" r:"+request.getRelease()+" b:"+request.getBrand()+" m:"+request.getManufacturer());
			}

			HttpResult httpRet = NetworkUtil.get(urlstr.toString(), this);
			// A code of -1 triggers checkDomain and one retry. The query is cut at
			// "chksdkupdate.php" and prefixed with the URL root read again, so
			// "oldroot/chksdkupdate.php?chid=…" becomes "newroot/chksdkupdate.php?chid=…".
			if (httpRet.code == -1)
			{
				baseUtil.checkDomain();
				String urlstr_bak = urlstr.toString();
				urlstr_bak = baseUtil.getUrlRoot() + urlstr_bak.substring( urlstr_bak.indexOf("chksdkupdate.php"), urlstr_bak.length());
				httpRet = NetworkUtil.get(urlstr_bak, this);
			}

			if (httpRet.code == 200)
			{
				InputStream is = new ByteArrayInputStream(httpRet.body.getBytes());
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(is, "UTF-8");
				int type = parser.getEventType();
				while (type != XmlPullParser.END_DOCUMENT)
				{
					switch (type)
					{
						case XmlPullParser.START_TAG:
						{
							String tag = parser.getName();
							// Tag names match ignoring case. A listpack flag is applied right away
							// during parsing, before any download starts.
							if (tag.equalsIgnoreCase("listpack"))
							{
								String strFlag = parser.getAttributeValue(null, "flag");
								if (strFlag != null)
								{
									applyListPackFlag(Integer.parseInt(strFlag));
								}
							}
							else if (tag.equalsIgnoreCase("info"))
							{
								String type1 = parser.getAttributeValue(null, "tp");
								String flag = parser.getAttributeValue(null, "flag");
								String source = parser.getAttributeValue(null, "source");
								String vcode = parser.getAttributeValue(null, "vcode");
								String vsize = parser.getAttributeValue(null, "vsize");
								String vmd5 = parser.getAttributeValue(null, "vmd5");
								// An info element is kept only when all six attributes are
								// present. A non-numeric vcode or vsize throws, which stops the
								// parse but keeps the entries already added.
								if (type1 != null && flag != null
										&& source != null && vcode != null
										&& vsize != null && vmd5 != null)
								{
									DebugLog.log("BaseService", "queryUpdateInfo flag=" + flag
											+ ", source=" + source + ", vcode=" + vcode
											+ ", vsize=" + vsize + ", vmd5=" + vmd5
											+ ", type=" + type1);
									lui.add(new UpdateInfo(type1, flag, source, Integer.parseInt(vcode), Long.parseLong(vsize), vmd5));
								}
							}
						}
						break;
					}

					type = parser.next();
				}
				is.close();
			}
		}
		catch (Exception e)
		{
			DebugLog.log("BaseService", "queryUpdateInfo e=" + e);
		}

		return lui;
	}

	/**
	 * Fails when the secret id is null or still "def.d". The toast shows in every process; the
	 * prompt with dialog type 13 is launched only in the main process.
	 */
	private boolean checkSecretId()
	{
		boolean isOk = true;
		String secId = baseUtil.getSecId();
		if (secId == null || secId.equals("def.d"))
		{
			isOk = false;
			final Context context = this;
			runOnMainThread(new Runnable() {
				@Override
				public void run()
				{
					int toastId = getResources().getIdentifier("lebian_secid_err", "string", context.getPackageName());
					String toastMsg = String.format(getResources().getString(toastId), "LEBIAN_SECID");
					Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
				}
			});
			if (BaseUtil.isMainProcess(this))
			{
				Intent mIntent = new Intent("com.zaltatec.open.action.startPromptActivity");
				mIntent.setPackage(getPackageName());
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mIntent.putExtra("dialogtype", 13);
				mIntent.putExtra("errMsg", "LEBIAN_SECID");
				ActivityLauncher.getInstance(this).startActivitySafely(mIntent);
			}
		}

		return isOk;
	}

	/**
	 * Checks every declared provider whose class is a key in rules: its authority must start with
	 * the package name plus a colon and end with the listed suffix. Example: for package
	 * "com.example.game" and rule "R", "com.example.game:R" passes, while "com.example.game.R"
	 * fails the prefix test. Providers with no name, no rule or no authority are skipped, and a
	 * failed package lookup leaves the check passing.
	 */
	private boolean checkAuthorities(final Context context)
	{
		final StringBuilder errContent = new StringBuilder();
		final StringBuilder correctContent = new StringBuilder();
		boolean isOk = true;

		String packageName = getPackageName();
		PackageManager pm = getPackageManager();
		if (pm != null)
		{
			PackageInfo pi = null;
			try
			{
				pi = pm.getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
			}
			catch (Exception e)
			{
				DebugLog.log("BaseService", "checkAuthorities", e);
			}

			if (pi != null)
			{
				if (pi.providers != null)
				{
					// Keys are provider class names as declared, with '$' for inner classes.
					// Values are the suffixes required after "packageName:".
					Map<String, String> rules = new HashMap<String, String>();
					rules.put("com.zaltatec.sdk.preferences.provider.LBContentProvider", ProviderAuthorities.getPreferencesAuthority(context));
					rules.put("com.zaltatec.sdk.life.LifeCycleContentProvider", ProviderAuthorities.getLifeCycleAuthority(context));
					rules.put("com.galtenor.kxqp.platform.PluginManagerProvider", "com.galtenor.kxqp.platform.PluginManagerProvider");
					rules.put("com.zaltatec.sdk.LBInitProvider$PCore", "com.galtenor.kxqp.LBInitProvider.PCore");
					rules.put("com.galtenor.kxqp.platform.TrampolineProvider", "com.galtenor.kxqp.platform.TrampolineProvider");
					rules.put("com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy$P00", "com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy.P00");
					rules.put("com.zaltatec.sdk.LBInitProvider$P00", "com.galtenor.kxqp.LBInitProvider.P00");
					rules.put("com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy$P01", "com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy.P01");
					rules.put("com.zaltatec.sdk.LBInitProvider$P01", "com.galtenor.kxqp.LBInitProvider.P01");
					rules.put("com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy$P02", "com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy.P02");
					rules.put("com.zaltatec.sdk.LBInitProvider$P02", "com.galtenor.kxqp.LBInitProvider.P02");
					rules.put("com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy$P03", "com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy.P03");
					rules.put("com.zaltatec.sdk.LBInitProvider$P03", "com.galtenor.kxqp.LBInitProvider.P03");
					rules.put("com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy$P04", "com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy.P04");
					rules.put("com.zaltatec.sdk.LBInitProvider$P04", "com.galtenor.kxqp.LBInitProvider.P04");
					rules.put("com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy$P05", "com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy.P05");
					rules.put("com.zaltatec.sdk.LBInitProvider$P05", "com.galtenor.kxqp.LBInitProvider.P05");
					rules.put("com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy$P06", "com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy.P06");
					rules.put("com.zaltatec.sdk.LBInitProvider$P06", "com.galtenor.kxqp.LBInitProvider.P06");
					rules.put("com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy$P07", "com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy.P07");
					rules.put("com.zaltatec.sdk.LBInitProvider$P07", "com.galtenor.kxqp.LBInitProvider.P07");
					rules.put("com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy$P08", "com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy.P08");
					rules.put("com.zaltatec.sdk.LBInitProvider$P08", "com.galtenor.kxqp.LBInitProvider.P08");
					rules.put("com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy$P09", "com.galtenor.kxqp.platform.proxy.gameplugin.ContentProviderProxy.P09");
					rules.put("com.zaltatec.sdk.LBInitProvider$P09", "com.galtenor.kxqp.LBInitProvider.P09");

					for (ProviderInfo pri : pi.providers)
					{
						if (pri.name != null)
						{
							String rule = rules.get(pri.name);
							if (rule != null)
							{
								if (pri.authority != null)
								{
									// endsWith is used rather than equality, so text between the
									// colon and the suffix is accepted.
									if (!pri.authority.endsWith(rule) || !pri.authority.startsWith(packageName + ":"))
									{
										isOk = false;
										errContent.append("\r\n");
										errContent.append(pri.authority);
										correctContent.append("\r\n");
										correctContent.append(packageName);
										correctContent.append(":");
										correctContent.append(rule);
										// The loop stops at the first mismatch, so only one wrong
										// authority and its expected value are reported.
										break;
									}
								}
							}
						}
					}
				}
			}
		}

		// errContent is filled only on a mismatch, so this branch runs exactly when the loop set
		// isOk to false.
		if (!TextUtils.isEmpty(errContent.toString()))
		{
			isOk = false;

			runOnMainThread(new Runnable() {
				@Override
				public void run()
				{
					int toastId = getResources().getIdentifier("lebian_authorities_error_new", "string", context.getPackageName());
					String toastMsg = String.format(getResources().getString(toastId), errContent.toString(), correctContent.toString());
					Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
				}
			});
			if (BaseUtil.isMainProcess(context))
			{
				Intent intent1 = new Intent("com.zaltatec.open.action.startPromptActivity");
				intent1.setPackage(getPackageName());
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent1.putExtra("dialogtype", 6);
				intent1.putExtra("mergeErrType", 2);
				intent1.putExtra("errContent", errContent.toString());
				intent1.putExtra("correctContent", correctContent.toString());
				ActivityLauncher.getInstance(this).startActivitySafely(intent1);
			}
		}

		return isOk;
	}

	/**
	 * Verifies that the manifest requests four fixed permissions, plus GET_TASKS below API 21, and
	 * lists each missing one on its own line. If reading the package info throws, the exception is
	 * printed, and whatever was appended before it decides the result.
	 */
	private boolean checkPermissions()
	{
		final StringBuilder missingPermissions = new StringBuilder();
		boolean isOk = true;

		String[] requiredPermissions = new String[] {"android.permission.GET_DETAILED_TASKS", "android.permission.REORDER_TASKS", "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"};
		List<String> lp = new ArrayList<String>(Arrays.asList(requiredPermissions));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			lp.add("android.permission.GET_TASKS");
		}
		String packageName = getPackageName();
		PackageManager pm = getPackageManager();
		if (pm != null)
		{
			try
			{
				PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
				if (pi != null)
				{
					// Membership is an exact string match against requestedPermissions.
					List<String> clp = Arrays.asList(pi.requestedPermissions);
					for (String s : lp)
					{
						if (!clp.contains(s))
						{
							isOk = false;
							missingPermissions.append("\r\n" + s);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(missingPermissions.toString()))
		{
			isOk = false;

			final Context context = this;
			runOnMainThread(new Runnable() {
				@Override
				public void run()
				{
					int toastId = getResources().getIdentifier("lebian_permiss_missing", "string", context.getPackageName());
					Toast.makeText(BaseService.this, getResources().getString(toastId) + missingPermissions.toString(), Toast.LENGTH_LONG).show();
				}
			});
			if (BaseUtil.isMainProcess(this))
			{
				Intent intent1 = new Intent("com.zaltatec.open.action.startPromptActivity");
				intent1.setPackage(packageName);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent1.putExtra("dialogtype", 6);
				intent1.putExtra("mergeErrType", 1);
				intent1.putExtra("errContent", missingPermissions.toString());
				ActivityLauncher.getInstance(this).startActivitySafely(intent1);
			}
		}

		return isOk;
	}

	/**
	 * Passes only if the flag XML asset can be opened. The stream is never read, and the finally
	 * block closes it.
	 */
	private boolean checkFlagFile()
	{
		boolean isOk = true;

		InputStream assetsIs = null;
		try
		{
			assetsIs = getAssets().open("lebianFlag.xml");
		}
		catch (IOException e)
		{
			isOk = false;

			e.printStackTrace();
			final Context context = this;
			runOnMainThread(new Runnable() {
				@Override
				public void run()
				{
					int toastId = getResources().getIdentifier("lebian_lebian_flag_missing", "string", context.getPackageName());
					Toast.makeText(BaseService.this, getResources().getString(toastId) + "\r\nassets/lebianFlag.xml", Toast.LENGTH_LONG).show();
				}
			});
			if (BaseUtil.isMainProcess(this))
			{
				Intent intent1 = new Intent("com.zaltatec.open.action.startPromptActivity");
				intent1.setPackage(getPackageName());
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent1.putExtra("dialogtype", 6);
				intent1.putExtra("mergeErrType", 3);
				intent1.putExtra("errContent", "\r\nassets/lebianFlag.xml");
				ActivityLauncher.getInstance(this).startActivitySafely(intent1);
			}
		}
		finally
		{
			if (assetsIs != null)
			{
				try
				{
					assetsIs.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return isOk;
	}

	/**
	 * Passes when either of the two global booleans is true. Both default to false, so with
	 * neither set the check fails, shows its toast and, in the main process, the prompt.
	 */
	private boolean checkSwitches()
	{
		boolean isOk = true;
		boolean ub = GlobalSettingsReader.getGlobalBoolean(this, "USE_BWBX", false);
		boolean ur = GlobalSettingsReader.getGlobalBoolean(this, "USE_REGENG", false);
		if (ub || ur)
		{
			DebugLog.log("BaseService", "ub is:" + ub + " ur is:" + ur);
		}
		else
		{
			isOk = false;

			final Context context = this;
			runOnMainThread(new Runnable() {
				@Override
				public void run()
				{
					int toastId = getResources().getIdentifier("lebian_switch_err", "string", context.getPackageName());
					Toast.makeText(BaseService.this, getResources().getString(toastId), Toast.LENGTH_LONG).show();
				}
			});
			if (BaseUtil.isMainProcess(this))
			{
				Intent intent1 = new Intent("com.zaltatec.open.action.startPromptActivity");
				intent1.setPackage(getPackageName());
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent1.putExtra("dialogtype", 6);
				intent1.putExtra("mergeErrType", 5);
				ActivityLauncher.getInstance(this).startActivitySafely(intent1);
			}
		}

		return isOk;
	}

	/**
	 * 检查组装包内所有jar版本
	 */
	private boolean checkJarVersions()
	{
		// Versions are divided by 10000, so only the digits above the last four are compared; for
		// example 30512 and 39999 both become 3.
		int baseVer = baseUtil.getSdkVersion()/10000;
		int mainVer = sdkManager.getOriginalMainVer()/10000;
		int mustVer = sdkManager.getOriginalMustVer()/10000;
		int uiVer = sdkManager.getOriginalUIVer()/10000;
		DebugLog.log("BaseService","checkJarVersionMatch baseVer : " + baseVer + " mainVer : " + mainVer + " mustVer : " + mustVer +" uiVer : " + uiVer);

		// Every value is at most maxVer, so the sum minus four times the maximum is 0 exactly when
		// all four match. Example: 3, 3, 3, 2 gives 11 − 12 = −1, so the check fails and the jar
		// at 2 is named.
		int maxVer = maxOf(baseVer,mainVer,mustVer,uiVer);

		int sumVer = baseVer + mainVer + mustVer + uiVer;
		int delta = sumVer - maxVer*4;
		if (delta != 0)
		{
			final StringBuilder errNameFlag = new StringBuilder();
			HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
			hashMap.put("zaltatec.jar",mainVer);
			hashMap.put("lbmust.jar",mustVer);
			hashMap.put("lbui.jar",uiVer);
			hashMap.put("lebianbase.jar", baseVer);
			// HashMap iteration order is unspecified, so the names in the message can appear in
			// any order.
			Iterator<String> it = hashMap.keySet().iterator();
			while (it.hasNext())
			{
				String key = it.next();
				int value = hashMap.get(key);
				if (value < maxVer)
				{
					errNameFlag.append(key).append(" ");
				}
			}

			final Context context = this;
			runOnMainThread(new Runnable() {
				@Override
				public void run()
				{
					int toastId = getResources().getIdentifier("lebian_jar_version_not_match_err", "string", context.getPackageName());
					Toast.makeText(BaseService.this, errNameFlag.toString() + getResources().getString(toastId), Toast.LENGTH_LONG).show();
				}
			});

			if (BaseUtil.isMainProcess(this))
			{
				Intent intent1 = new Intent("com.zaltatec.open.action.startPromptActivity");
				intent1.setPackage(getPackageName());
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent1.putExtra("dialogtype", 6);
				intent1.putExtra("mergeErrType", 6);
				intent1.putExtra("errContent", errNameFlag.toString());
				ActivityLauncher.getInstance(this).startActivitySafely(intent1);
			}
			return false;
		}
		else
			return true;
	}

	/**
	 * Starts the background module service only when an SDK exists and this is the main process; a
	 * failure to start is logged.
	 */
	private void startBgService()
	{
		if (sdkManager.sdkExists() && BaseUtil.isMainProcess(this))
		{
			try
			{
				Intent intent1 = new Intent("com.zaltatec.sdk.action.BGService");
				intent1.setComponent(new ComponentName(this, "com.zaltatec.sdk.main.BGService"));
				intent1.setPackage(getPackageName());
				BaseUtil.startService(intent1,this);
			}
			catch (Exception e)
			{
				DebugLog.log("BaseService", "startBG ACTION_BGSERVICE_GENERIC e=" + e);
			}
		}
	}

	/**
	 * Listener callback for downloads started in updateModules. A finished archive is unzipped
	 * into a folder chosen by type: main/, must/ and ui/, with every other type going to vm/. The
	 * matching version and flag are then stored and saved. The archive is deleted whether or not
	 * unzipping succeeds, and a failed download's partial file is deleted as well.
	 */
	@Override
	public void onTaskFinished(DownloadInfo task)
	{
		// status 4: download finished, status 5: download failed
		if ((task.status == 4))
		{
			UpdateInfo ui = (UpdateInfo)task.tag;

			String dir = sdkManager.getDownloadDir();
			if (task.type.equals("main"))
			{
				dir += "main/";
			}
			else if (task.type.equals("must"))
			{
				dir += "must/";
			}
			else if (task.type.equals("ui"))
			{
				dir += "ui/";
			}
			else
			{
				dir += "vm/";
			}

			// mkdirs also creates any missing parent folders of the target.
			new File(dir).mkdirs();

			File f = new File(task.savePath);
			try
			{
				BaseUtil.unzip(f, dir);
				if (task.type.equals("main"))
				{
					// Versions are recorded only after unzip returns; an unzip exception skips
					// them and saveConfig.
					sdkManager.setMainVer(ui.versionCode);
					sdkManager.setMainFlag(ui.flag);
				}
				else if (task.type.equals("must"))
				{
					sdkManager.setMustVer(ui.versionCode);
					sdkManager.setMustFlag(ui.flag);
				}
				else if (task.type.equals("ui"))
				{
					sdkManager.setUIVer(ui.versionCode);
					sdkManager.setUIFlag(ui.flag);
				}
				else
				{
					sdkManager.setVMVer(ui.versionCode);
					// Types other than main, must and ui also set the vmupdate preference to true.
					PreferencesHelper.putBoolean(BaseService.this, "lebian_module_base", "vmupdate", true);
					sdkManager.setVMFlag(ui.flag);
				}
				sdkManager.saveConfig(false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				f.delete();
			}

			DebugLog.log("BaseService", "finish " + task.type);
		}
		else if (task.status == 5)
		{
			new File(task.savePath).delete();
		}

		// Runs for every status under the same monitor as the wait loop in updateModules.
		// notifyAll wakes that loop to read every status again; no other code in this class wakes
		// it.
		synchronized (downloader)
		{
			downloader.removeTask(task.type);
			downloader.notifyAll();
		}
	}

	@Override
	public void onDestroy()
	{
		DebugLog.log("BaseService","onDestroy");
		// true also removes the notification posted by startForegroundWithChannel.
		stopForeground(true);
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread for each queued intent and branches on the from extra (default 0).
	 * 4 is a cache update with a separate SdkManager, 1 checks for updates and runs the one-time
	 * checks, and 2 handles an intent forwarded in the "intent" extra. Other values fall through
	 * to matching the action for crash reports and generic starts.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
		{
			return;
		}

		// Fields are refreshed on every intent, before any helper that reads them.
		baseUtil = BaseUtil.getInstance(this.getApplicationContext());
		downloader = Downloader.getInstance();

		int from = intent.getIntExtra("from", 0);
		String action = intent.getAction();
		DebugLog.log("BaseService", "from=" + from + ", action=" + action);

		Context context = getApplicationContext();
		// A new instance for from == 4 keeps cache updates from changing the shared SdkManager
		// directly.
		sdkManager = from == 4 ? SdkManager.newInstance(context, true) : SdkManager.getInstance(context);

		if (from == 4)
		{
			// With the extra missing, baseVer is 0, and the copy shortcut applies only if
			// getSdkVersion also returns 0.
			int sdkVersion = intent.getIntExtra("sdkVersion", 0);
			updateModules(sdkVersion, true);
		}
		else if (from == 1)
		{
			// 检查更新
			if (NetworkUtil.isConnected(this))
			{
				updateModules(baseUtil.getSdkVersion(), false);
			}

			KeyStoreAttestation.getInstance(this).uploadIfNeeded();

			// The checks are chained with &&, so they stop at the first failure and only that
			// check shows its toast and prompt. check_imploded is stored only when all seven pass,
			// and once set the checks are skipped on later runs.
			boolean checkImploded = PreferencesHelper.getBoolean(this, "lebian_module_base", "check_imploded", false);
			if (!checkImploded && checkSwitches() && checkPermissions() && checkAuthorities(this) && checkFlagFile() && checkAreaConfig(this) && checkSecretId() && checkJarVersions())
			{
				PreferencesHelper.putBoolean(this, "lebian_module_base", "check_imploded", true);
			}
		}
		else if (from == 2)
		{
			Parcelable parcelable = intent.getParcelableExtra("intent");
			// A missing extra, or one that is not an Intent, ends handling.
			if (!(parcelable instanceof Intent))
			{
				return;
			}

			Intent realIntent = (Intent)parcelable;
			String act = realIntent.getAction();
			DebugLog.log("BaseService", "forwarded action=" + act);

			if (act.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				DebugLog.log("BaseService", "connected=" + NetworkUtil.isConnected(this));
				if (NetworkUtil.isConnected(this))
				{
					long last = PreferencesHelper.getLong(this, "lebian_module_base", "last_chk_nw", 0);
					long cur = System.currentTimeMillis();
					// nw_interval is in minutes with a default of 10, so a recheck needs more than
					// 600000 ms since the last one.
					int nw_interval = PreferencesHelper.getInt(this, "lebian_module_base", "nw_interval", 10);
					if (cur - last > nw_interval*60*1000)
					{
						// The timestamp is saved before the update, so a failed update still waits
						// out the full interval.
						PreferencesHelper.putLong(this, "lebian_module_base", "last_chk_nw", cur);

						updateModules(baseUtil.getSdkVersion(), false);
						if (sdkManager.sdkExists())
						{
							Bundle extras = new Bundle();
							extras.putBoolean("checkPeriod", true);
							sdkManager.startBg(extras);

							// The extra download start is requested only while the app is in the
							// background and on Wi-Fi.
							if (!BaseUtil.isAppInForeground(this))
							{
								if (BaseUtil.isWifiConnected(this))
								{
									try
									{
										Intent intent1 = new Intent("com.zaltatec.open.action.bwbxdla");
										intent1.setPackage(getPackageName());
										intent1.setComponent(new ComponentName(this, "com.zaltatec.sdk.main.BGService"));
										intent1.putExtra("netChange", true);
										BaseUtil.startService(intent1,this);
									}
									catch (Exception e)
									{
										DebugLog.log("BaseService", "startBG ACT_BWBX_DOWLOADALL e=", e);
									}
								}
							}
						}
					}
				}
			}
			else if (act.equals("com.zaltatec.open.action.queryUpdate"))
			{
				updateModules(baseUtil.getSdkVersion(), false);
				KeyStoreAttestation.getInstance(this).uploadIfNeeded();
			}
			else if (act.equals("com.zaltatec.open.action.verify"))
			{
				KeyStoreAttestation.getInstance(this).setToken(realIntent.getStringExtra("token"));
			}
			else
			{
				// Any other forwarded action goes to the background service with target
				// ReceiverService, but only when an SDK exists.
				if (sdkManager.sdkExists())
				{
					try
					{
						Intent intent1 = new Intent("com.zaltatec.sdk.action.BGService");
						intent1.setComponent(new ComponentName(this, "com.zaltatec.sdk.main.BGService"));
						intent1.putExtra("target", "ReceiverService");
						intent1.putExtra("intent", realIntent);
						intent1.setPackage(getPackageName());
						BaseUtil.startService(intent1,this);
					}
					catch (Exception e)
					{
						DebugLog.log("BaseService", "startBG ACTION_BGSERVICE_GENERIC e=", e);
					}
				}
			}
		}
		else if (action != null && action.equals("com.galtenor.kxqp.platform.action.CRASH_REPORT"))
		{
			if (sdkManager.sdkExists())
			{
				try
				{
					Intent intent1 = new Intent("com.zaltatec.sdk.action.BGService");
					intent1.setComponent(new ComponentName(this, "com.zaltatec.sdk.main.BGService"));
					intent1.putExtra("target", "CrashReportService");
					// The crash report is passed on with the whole original intent as the "intent"
					// extra.
					intent1.putExtra("intent", intent);
					intent1.setPackage(getPackageName());
					BaseUtil.startService(intent1,this);
				}
				catch (Exception e)
				{
					DebugLog.log("BaseService", "startBG CRASH_REPORT_SERVICE_ACTION e=", e);
				}
			}
		}
		else if (action != null && action.equals("com.zaltatec.sdk.action.BaseService"))
		{
			if (sdkManager.sdkExists())
			{
				String target = null;
				String reason = intent.getStringExtra("reason");
				// A "wakeup" reason sets the target to StartQueryService; any other reason sends
				// no target.
				if (reason != null && reason.equals("wakeup"))
				{
					target = "StartQueryService";
				}

				try
				{
					Intent intent1 = new Intent("com.zaltatec.sdk.action.BGService");
					intent1.setComponent(new ComponentName(this, "com.zaltatec.sdk.main.BGService"));
					if (target != null)
					{
						intent1.putExtra("target", target);
					}
					intent1.putExtra("intent", intent);
					intent1.setPackage(getPackageName());
					BaseUtil.startService(intent1,this);
				}
				catch (Exception e)
				{
					DebugLog.log("BaseService", "startBG ACTION_BGSERVICE_GENERIC e=" + e);
				}
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so the foreground request comes before
	 * onHandleIntent sees the intent. The extra key is spelled startForground. BGReceiver.register
	 * runs on every start, null intents included.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null){
			startForeground = intent.getBooleanExtra("startForground",false);
			DebugLog.log("BaseService","onStartCommand:startForground= "+startForeground);
			if (startForeground) {
				startForegroundWithChannel();
			}
		}
		BGReceiver.register(getApplication());
		super.onStartCommand(intent, flags, startId);
		// Replaces IntentService's own return value after the intent is queued; the system will
		// not recreate the service after it is killed unless intents are pending.
		return Service.START_NOT_STICKY;
	}
}
