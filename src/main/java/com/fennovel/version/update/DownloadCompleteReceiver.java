/*
 * Handles the system download-complete broadcast by looking up that download's row in
 * DownloadManager by id; when its status is successful it shows a toast and passes the local file
 * path to the install listener. setInstall must be called before a successful download arrives,
 * because the listener is invoked directly.
 */
package com.fennovel.version.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

public class DownloadCompleteReceiver extends BroadcastReceiver {

	private UpdateManager.InstallListener mInstall; 

	@Override
	public void onReceive(Context context, Intent intent) {
		// The id falls back to -1 when the extra is absent, and only the download-complete action
		// goes on to the query.
		long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			checkStatus(context, downloadApkId);
		}
	}

    /**
     * 通过Query查询下载状态，下载成功后安装
     * 
     * @param downloadApkId 下载任务id
     */
    private void checkStatus(Context context, final Long downloadApkId) {
    	DownloadManager downloadManager = (DownloadManager) context
    			.getSystemService(Context.DOWNLOAD_SERVICE);
    	DownloadManager.Query query = new DownloadManager.Query();
    	query.setFilterById(downloadApkId);
    	Cursor c = downloadManager.query(query);
    	if (c.moveToFirst()) {
    		int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
    		String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
    		switch (status) {
    		case DownloadManager.STATUS_SUCCESSFUL:
        		Toast.makeText(context, R.string.download_finish, Toast.LENGTH_SHORT)
        		.show();
    			String filePathName = uri.replace("file://","");
    			mInstall.install(context, filePathName);
            	break;
    		}
    	}
    	c.close();
    }
    
    public void setInstall(UpdateManager.InstallListener install) {
    	mInstall = install;
    }
    
}
