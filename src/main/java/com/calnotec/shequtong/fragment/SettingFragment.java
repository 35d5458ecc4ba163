/*
 * Builds the settings screen and routes every row's click through a single onClick switch. The
 * logout button is shown only when the stored "_uid" is at least 1. The version row posts a
 * request and compares the returned version code with the installed one, then offers a dialog and
 * downloads the package. The package goes to the system installer only after its package name and
 * signatures match the running app. A hidden developer section appears after a burst of quick taps
 * on the info row, and the data dump runs on a worker thread that reports back through mHandler.
 */
package com.calnotec.shequtong.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnotec.shequtong.AppManager;
import com.calnotec.shequtong.R;
import com.calnotec.shequtong.activitys.MainActivity;
import com.calnotec.shequtong.bean.VersionUpdate;
import com.calnotec.shequtong.dialog.ClearCacheDialog;
import com.calnotec.shequtong.dialog.LoadingProgressDialog;
import com.calnotec.shequtong.request.RequestParam;
import com.calnotec.shequtong.request.ResponseParse;
import com.calnotec.shequtong.utils.AppUtil;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.FileUtil;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;
import com.calnotec.shequtong.utils.UIHelper;
import com.calnotec.shequtong.utils.UserPreferenceUtil;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 设置
 * 
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Static, so every instance of this fragment in the process shares it: once unlocked,
	 * showDeveloperUI shows the developer rows again whenever the screen is rebuilt.
	 */
	private static boolean mDebug = false;
	private View mDeveloperLayout;//开发者视图显示区域
	private LoadingProgressDialog mDialog;
	private FinalHttp mHttp;
	/**
	 * Time of the previous tap on the info row, from SystemClock.elapsedRealtime; the starting -1
	 * makes the first tap begin a fresh burst.
	 */
	private long mLastClickTime = -1;
	/**
	 * Quick taps after the first one in the current burst; reset to 0 whenever two taps are more
	 * than 1000 ms apart.
	 */
	private int mClickCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_setting, null);
		// Order is harmless here because initView only wires listeners; mDialog and mHttp are
		// first used on a click, after both calls have run.
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		TextView headLeft = (TextView) view.findViewById(R.id.head_left);
		TextView headTitle = (TextView) view.findViewById(R.id.head_center);
		LinearLayout headRight = (LinearLayout) view.findViewById(R.id.head_right);
		headRight.setVisibility(View.GONE);
		headTitle.setText(R.string.setting);
		headLeft.setOnClickListener(this);

		TextView versionText = (TextView) view.findViewById(R.id.set_version);
		Button exitBn = (Button) view.findViewById(R.id.exitBn);

		String versionName = AppUtil.getVersionName();
		versionText.setText(versionName);
		exitBn.setOnClickListener(this);
		
		// Logout is offered only to a logged-in user, as judged by isLogin from the stored "_uid".
		if (isLogin()) {
			exitBn.setVisibility(View.VISIBLE);
		}else{
			exitBn.setVisibility(View.GONE);
		}

		/* 推送开关 */
		RelativeLayout pushNotify = (RelativeLayout) view.findViewById(R.id.layout_notify);
		/* 关于我们 */
		RelativeLayout aboutApp = (RelativeLayout) view.findViewById(R.id.layout_about);
		/* 意见反馈 */
		RelativeLayout backHelper = (RelativeLayout) view.findViewById(R.id.layout_helper);
		/* 版本更新 */
		RelativeLayout versionLayout = (RelativeLayout) view.findViewById(R.id.layout_version);
		/* 清除缓存 */
		RelativeLayout layoutCache = (RelativeLayout) view.findViewById(R.id.layout_cache);
		/* 应用信息 */
		RelativeLayout layoutInfo = (RelativeLayout) view.findViewById(R.id.layout_info);

		/* 开发者视图 */
		mDeveloperLayout = view.findViewById(R.id.layout_developer);
		/* DEBUG */
		View debugLayout = view.findViewById(R.id.layout_debug);
		/* 导出数据库 */
		View dataDumpLayout = view.findViewById(R.id.layout_dump);

		// Restores the developer section when the static flag was set earlier; otherwise the
		// layout's own visibility stands.
		showDeveloperUI();

		// The push row is hidden; onClick has no case for its id, so a click on it would fall to
		// default.
		pushNotify.setVisibility(View.GONE);

		pushNotify.setOnClickListener(this);
		aboutApp.setOnClickListener(this);
		backHelper.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		layoutCache.setOnClickListener(this);
		layoutInfo.setOnClickListener(this);
		debugLayout.setOnClickListener(this);
		dataDumpLayout.setOnClickListener(this);
	}

	private void initData() {
		// One dialog and one HTTP client per created view; updateVersion and downLoad reuse both,
		// and each of their callbacks closes the dialog through cancelProgress.
		mDialog = new LoadingProgressDialog(context, true, true);
		mHttp = new FinalHttp();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_about: // 关于我们
			aboutFragment();
			break;
		case R.id.layout_helper: // 意见反馈
			UIHelper.startFeedback(context);
			break;
		case R.id.layout_version:// 版本更新
			updateVersion();
			break;
		case R.id.layout_cache:// 清除缓存
			ClearCacheDialog dialog = new ClearCacheDialog(context);
			dialog.show();
			break;
		case R.id.layout_info:// 应用信息
			// Taps on the info row only count toward unlocking the developer menu; see
			// checkIfNeedShowDebugMenu.
			checkIfNeedShowDebugMenu();
			break;
		case R.id.layout_debug: // 开发者选项
			debugFragment();
			break;
		case R.id.layout_dump: //数据导出
			dataDump();
			break;
		case R.id.exitBn:  //退出登录
			exitBn();
			break;
		case R.id.head_left: //后退
			finish();
			break;
		default:
			break;
		}
	}

	private void aboutFragment() {
		AboutAppFragment fragment = new AboutAppFragment();
		addFragment(fragment);
	}
	
	private void debugFragment() {
		DebugListFragment fragment = new DebugListFragment();
		addFragment(fragment);
	}
	
	/** 退出登录 */
	private void exitBn() {
		// Preferences, including the "_uid" that isLogin reads, are cleared first, before every
		// activity is closed and the main screen is started on its TAB_MAIN tab.
		UserPreferenceUtil.getInstance().clearAll();
		
		finish();
		AppManager.getInstance().killAll();
		UIHelper.startMain(context, MainActivity.TAB_MAIN);
	}

	/**
	 * 取消对话框
	 */
	private void cancelProgress() {
		// Guarded so the call does nothing if the dialog was never created.
		if (mDialog != null) {
			mDialog.cancel();
		}
	}

	/**
	 * 版本更新
	 */
	private void updateVersion() {
		// The loading dialog stays up until one of the two callbacks calls cancelProgress.
		mDialog.show();
		String url = Const.HOST_URL_API;
		AjaxParams params = RequestParam.getVersionUpdate();
		mHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				cancelProgress();
				ToastUtil.makeText("请求失败");
			}

			@Override
			public void onSuccess(String response) {
				cancelProgress();
				// A null parse result ends here with no toast at all.
				VersionUpdate bean = ResponseParse.versionUpdate(response);
				if (bean != null) {
					int currentVersionCode = AppUtil.getVersionCode();
					// 有新版本
					if (currentVersionCode < bean.getVersionCode()) {
						if(!Tools.isEmpty(bean.getDownloadUrl())) {
							showUpdateDialog(bean.getDownloadUrl(),
									bean.getDescription());
						}
					} else {
						ToastUtil.makeText("已是最新版本");
					}
				}
			}
		});
	}

	private void downLoad(String url) {
		mDialog.show();
		// The package is saved as app.apk inside the directory FileUtil creates for "/sqt".
		String appLocation = FileUtil.createFileDir("/sqt").getAbsolutePath() + "/app.apk";
		mHttp.download(url, appLocation, new AjaxCallBack<File>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				cancelProgress();
				ToastUtil.makeText("请求失败");
			}

			@Override
			public void onSuccess(File file) {
				cancelProgress();
				// Only a file whose package name and signatures match this app is installed; any
				// other file is deleted and the same failure toast as a network error is shown.
				if (file != null && isSignedLikeThisApp(file)) {
					installApk(file);
				} else {
					if (file != null) {
						file.delete();
					}
					ToastUtil.makeText("请求失败");
				}
			}

			private void installApk(File file) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

	/**
	 * Reads the archive's signatures and rejects the archive when it has none or names another
	 * package. It then compares them with the installed app's signatures through Arrays.equals,
	 * which needs the same count in the same order with each pair equal. NameNotFoundException for
	 * the app's own package is reported as false.
	 */
	private boolean isSignedLikeThisApp(File file) {
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !packageName.equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 更新版本对话框
	 * 
	 * @param message
	 *            提示信息
	 */
	protected void showUpdateDialog(final String url, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("更新新版本？");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The prompt closes before the download starts; downLoad shows its own loading
				// dialog.
				dialog.dismiss();
				downLoad(url);
			}
		});
		builder.setNegativeButton("暂不更新",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		builder.show();
	}

	private void checkIfNeedShowDebugMenu() {
		// Once unlocked, further taps are ignored and the counters stop changing.
		if (!mDebug) {
			long time = SystemClock.elapsedRealtime();
			// Trace: the first tap sets the count to 0, each tap within 1000 ms of the previous
			// one adds 1, and a longer gap resets to 0. Counts 8, 9 and 10 show 3, 2 and 1 taps
			// remaining. The twelfth quick tap brings the count to 11, shows 0 remaining and
			// unlocks the menu.
			if (time - mLastClickTime > 1000) {
				mClickCount = 0;
			} else {
				mClickCount++;
			}

			mLastClickTime = time;

			if (mClickCount > 7) {
				ToastUtil.makeText("再点击" + (11 - mClickCount) + "次开启Debug菜单");
			}
			
			if (mClickCount > 10) {
				mDebug = true;
				//显示开发者视图
				mDeveloperLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/** 显示开发者UI */
	private void showDeveloperUI() {
		if (mDebug) {
			mDeveloperLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/** 导出数据库 */
	private void dataDump() {
		ToastUtil.makeText(R.string.data_dump_loading);
		
		// FileUtil.dataDump runs on its own thread so the export does not block the UI; the result
		// is posted to mHandler so the toast is shown on the handler's thread rather than the
		// worker.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean result = FileUtil.dataDump();
				
				Message msg = new Message();
				msg.what = 1;
				// The boolean is autoboxed; handleMessage reads it back by parsing its text.
				msg.obj = result ;
				mHandler.sendMessage(msg);
				
			}
		}).start();
		
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// Only code 1, the one dataDump sends, is handled.
			if (msg.what == 1) {
				Boolean bmsg = Boolean.parseBoolean(msg.obj.toString());
				if (bmsg) {
					ToastUtil.makeText(R.string.data_dump_success);
				}else{
					ToastUtil.makeText(R.string.data_dump_fail);
				}
			}
		};
	};
	
	private boolean isLogin() {
		UserPreferenceUtil pref = UserPreferenceUtil
				.getInstance();
		// Any stored id of 1 or more counts as logged in; 0 or a negative id does not.
		long _uid = pref.getLongValue("_uid");
		boolean bln = false;
		if (_uid >= 1) {
			bln = true;
		}
		
		return bln;
	}
}
