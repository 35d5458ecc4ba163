/*
 * Asks the user to confirm clearing the app's cached files under the sqt folder on external
 * storage, then deletes them on a background thread while a loading dialog is shown. Confirming
 * cancels this dialog, shows a LoadingProgressDialog and starts a worker. The worker runs an
 * age-based pass over the paths from clearOutDir, wipes the album, log and dump folders from
 * clearPath, and removes plain files directly inside sqt. When it is done it posts message 1 to
 * mHandler, which shows the finish toast and closes the progress dialog on the handler's thread.
 */
package com.calnotec.shequtong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.utils.Const;
import com.calnotec.shequtong.utils.FileUtil;
import com.calnotec.shequtong.utils.ToastUtil;
import com.calnotec.shequtong.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClearCacheDialog extends Dialog implements View.OnClickListener{

	private Button mClearBn;
	private Button mCancelBn;
	private Context mContext;
	private LoadingProgressDialog mProgressDialog;
	/**
	 * Created without a Looper, so it delivers on the thread that built the dialog; the worker
	 * thread reaches the UI only through this handler. It relies on clearCache assigning
	 * mProgressDialog before the worker starts.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				ToastUtil.makeText(R.string.clear_finish);	
				mProgressDialog.cancel();
			}
		}
	};
	public ClearCacheDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		Window wind = this.getWindow();
		wind.setBackgroundDrawableResource(android.R.color.transparent);
		wind.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		wind.setWindowAnimations(android.R.style.Animation_Dialog);
		setContentView(R.layout.dialog_clear_cache);
		initView();
	}
	
	public void initView(){
		mClearBn = (Button) findViewById(R.id.clearBn);
		mCancelBn = (Button) findViewById(R.id.cancheBn);
		mClearBn.setOnClickListener(this);
		mCancelBn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearBn:
			clearCache();
			break;
		case R.id.cancheBn:
			cancel();
			break;
		}
	}
	
	public void clearCache(){
		//清除缓存
		cancel();
		// The back key may close the progress dialog, but outside touches may not.
		mProgressDialog = new LoadingProgressDialog(mContext, true, false);
		mProgressDialog.show();
		mProgressDialog.setProgressText(R.string.is_clear_cache);
		cacheThread();
	}
	
	public void cacheThread(){
		new Thread(new Runnable() {
			@Override
			public void run() {			 
				List<String> outTimeList = clearOutDir();
				if(outTimeList!=null && !outTimeList.isEmpty()){
					for(String path:outTimeList){
						if(!Tools.isEmpty(path)){
							File externalFile = new File(path);
							if(externalFile.exists()){
								deleteFile(externalFile, Const.CLEAR_CACHE_DAY);
							}
						}
					}
				}				
				List<String> clearList = clearPath();
				if(clearList!=null && !clearList.isEmpty()){
					for(String path:clearList){
						if(!Tools.isEmpty(path)){
							File externalFile = new File(path);
							if(externalFile.exists()){
								deleteFile(externalFile);								
							}							
						}
					}
				}				
				// Only plain files at the top level of sqt are removed here; any subfolders are
				// left in place.
				File parentFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+"/sqt");
				if(parentFile.exists()){
					File[] file = parentFile.listFiles();
					if(file!=null && file.length >0){
						for(File f:file){
							if(f.isFile()){
								f.delete();
							}
						}
					}
				}				
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	/*
	 * @param source_file 要删除的根目录
	 */ 
	private boolean deleteFile(File source_file){
	    // Deletes source_file itself. For a folder, subfolders go to FileUtil.deleteFile and plain
	    // files are deleted directly, then the folder is deleted; the return value reports only
	    // whether that last delete succeeded.
	    boolean result = false;	 
	    if(source_file.isDirectory()){//目录为文件夹，则递归调用删除
	        File[] files = source_file.listFiles();	       
	        for(int i = 0; i < files.length; i++){	            
	            if(files[i].isDirectory()){    
	                FileUtil.deleteFile(files[i]);//递归调用删除子目录文件                   
	            }else{
	                files[i].delete();
	            }
	        }	
	        //递归完成后代表文件夹下面所有目录和文件都已删除，删除需要删除的文件夹
	        result = source_file.delete();//最后将参数文件夹也删除	       
	    } else{
	        result = source_file.delete();
	    }
	    return result;
	}	
	/**
	 * 获取sd卡指定路径
	 * @return
	 */
	public List<String> clearPath(){
		List<String> list=new ArrayList<String>();
		String externalPath=Environment.getExternalStorageDirectory().getAbsolutePath();
		list.add(externalPath+"/sqt/album");		
		list.add(externalPath+"/sqt/log");
		list.add(externalPath+"/sqt/dump");
		return list;
	}
	/**
	 * 获取sd卡指定路径
	 * @return
	 */
	public List<String> clearOutDir(){
		List<String> list=new ArrayList<String>();
		return list;
	}
	/**
	 * delete files older than dayTime days
	 * 
	 * @param source_file
	 */
	public static void deleteFile(File source_file,int dayTime) {
		// Walks folders recursively and deletes only the files getOutTime marks as old. After the
		// walk it also tries to delete each visited folder, which File.delete does only when the
		// folder is empty, so folders still holding recent files remain.
		if (source_file.isDirectory()) {// 目录为文件夹，则递归调用删除
			File[] files = source_file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteFile(files[i],dayTime); // 递归调用删除子目录文件
				} else {
					long lastTime=files[i].lastModified();
					if(getOutTime(dayTime,lastTime)){
						Log.i("dbg", "name="+files[i].getName());
						files[i].delete();
					}
				}
			}
			source_file.delete();
		} else {
			long lastTime=source_file.lastModified();
			if(getOutTime(dayTime,lastTime)){
				Log.i("dbg", "name="+source_file.getName());
				source_file.delete();
			}
		}
	}

	/**
	 * Compares calendar fields rather than elapsed time. A different year or month counts as old
	 * outright; otherwise the file is old when the day-of-month gap exceeds dayTime. With dayTime
	 * 3 and today the 10th, a file from the 6th gives 4 and is old, while one from the 7th gives 3
	 * and is kept. A file from the 31st of last month is old even when today is the 1st.
	 */
	public static boolean getOutTime(int dayTime,long fileLastTime){
		boolean result=false;
		long currentTime=System.currentTimeMillis();

		Calendar  calendar = Calendar.getInstance();  
		calendar.setTime(new Date(currentTime));
		int currentYear=calendar.get(Calendar.YEAR);
		int currentMonth=calendar.get(Calendar.MONTH);
		int currentDay=calendar.get(Calendar.DATE);
		
		calendar.setTime(new Date(fileLastTime));
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH);
		int day=calendar.get(Calendar.DATE);
		
		if(currentYear!=year){
			result=true;
		}else{
			if(currentMonth!=month){
				result=true;
			}else{				
				if((currentDay - day)>dayTime){
					result=true;						
				}			
			}
		}
		return result;
	}
	
}
