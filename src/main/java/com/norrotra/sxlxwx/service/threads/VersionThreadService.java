/*
 * Runs the app's version-update work on behalf of a VersionService and reports every outcome by
 * posting messages to that service's Handler, with the result code in arg1 and any payload in obj.
 * detectNewVersion fetches the version description, and processDetectNewVersionResponse compares
 * it segment by segment with the installed version and merges release notes into shared
 * preferences. downloadNewVersion streams the installer to storage and posts progress, while
 * updateAndroidSourceDB fetches a database file through StringUtils.downloadFile. The database URL
 * used there is stored on the service by the detect step, so detection must run first.
 */
package com.norrotra.sxlxwx.service.threads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.service.VersionService;
import com.norrotra.sxlxwx.utils.DownloadStatusListener;
import com.norrotra.sxlxwx.utils.JudgeUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.xml.sax.SAXException;

public class VersionThreadService extends BaseThreadService{
	private VersionService versionService;
	
	/**
	 * running_method goes to BaseThreadService with a null second argument; the service is the
	 * Context, Handler and shared state for every method here.
	 */
	public VersionThreadService(VersionService versionService, String running_method){
		super(running_method, null);
        this.versionService = versionService;
	}
	
	/**
	 * 请求新版本信息
	 */
	public void detectNewVersion() {
		final Handler handler = versionService.getmHandler();
		StringBuffer url = new StringBuffer(versionService.getString(R.string.detectNewVersionUrl));
		StringUtils.indexSetStrValue(url, StringUtils.getSignature());
		try {
			// Any exception here, including parse errors thrown by
			// processDetectNewVersionResponse, ends as DETECT_NEW_VERSION_ERROR with no payload.
			HttpEntity entity = StringUtils.executionRequest(versionService.getString(R.string.domainName) + url.toString());
			processDetectNewVersionResponse(entity);
		} catch (Exception e) {
			e.printStackTrace();
			Message message = handler.obtainMessage();
			message.arg1 = VersionService.DETECT_NEW_VERSION_ERROR;
			handler.sendMessage(message);
		}
	}
    
    /**
     * 处理新版本信息请求后的响应
     * @param entity
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     */
	public void processDetectNewVersionResponse(HttpEntity entity) throws SAXException, IOException, ParserConfigurationException {
    	SharedPreferences sp = versionService.getSharedPreferences("sxlxwxdata",Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = null;
    	String currVersion = JudgeUtils.getVersion(versionService);
        @SuppressWarnings("unchecked")
		ArrayList<Object> versionDetailed = (ArrayList<Object>) SaxXMLReader.getObject(entity);
        final Handler handler = versionService.getmHandler();
        Message message = handler.obtainMessage();
    	String[] currSmallVersions = currVersion.trim().toLowerCase().split("\\.");
    	String[] correctSmallVersions = versionDetailed.get(0).toString().trim().toLowerCase().split("\\.");
    	// Defaults to "latest"; only an older segment or a missing current segment changes it.
    	message.arg1 = VersionService.CURR_VERSION_IS_LATEST;
    	boolean isComplete = false;
    	// Segments are compared left to right until one differs. Current "1.2" against "1.2.1":
    	// two equal segments, then the current version has no third, so DETECT_NEW_VERSION.
    	// Current "1.3" against "1.2.5" stops at 3 > 2 and stays latest, as does "1.2.1" against
    	// "1.2", since the loop only runs over the latest version's segments.
    	for(int i = 0; i < correctSmallVersions.length && !isComplete; i++) {
    		if(currSmallVersions.length> i) {
    			switch (smallVersionsisCorrect(currSmallVersions[i], correctSmallVersions[i])) {
				case -1:
					message.arg1 = VersionService.DETECT_NEW_VERSION;
					isComplete = true;
					break;
				case 1:
					isComplete = true;
					break;
				}
    		} else {
    			message.arg1 = VersionService.DETECT_NEW_VERSION;
    			break;
    		}
    	}
    	// State 0 means only the app needs updating, 1 means release notes are merged, and any
    	// other value keeps DETECT_NEW_VERSION.
    	if(message.arg1 == VersionService.DETECT_NEW_VERSION) {
    		//检测数据库是否需要更新
            int phoneVersionState = TypeUtils.findIntbyIndex(versionDetailed , 6 , 2);
            if (phoneVersionState == 0){//不需要更新--但APP需要更新
                message.arg1 = VersionService.WIFT_AUTOMATIC_INSTALLATION;
            } else if (phoneVersionState == 1) {
                String lastVersionDetails = sp.getString("lastVersionDetails",null);
                // Literal backslash-r-backslash-n sequences from the response become real CRLF
                // line breaks.
                String phoneVersionDetails = TypeUtils.findStringbyIndex(versionDetailed,3, "").replace("\\r\\n", "\r\n");
                // The notes have the form head||body&&tail; for "H||B&&T" this gives head "H",
                // body "B", tail "T". Without markers the whole string is the body.
                int headEndIndex = phoneVersionDetails.indexOf("||");
                String saveStr = "", headSaveStr = "", tailSaveStr = "";
                if (headEndIndex > 0) headSaveStr = phoneVersionDetails.substring(0, headEndIndex);
                int tailStartIndex = phoneVersionDetails.indexOf("&&");
                if (tailStartIndex > 0) tailSaveStr = phoneVersionDetails.substring(tailStartIndex + 2, phoneVersionDetails.length());
                saveStr = phoneVersionDetails.substring(headEndIndex == -1 ? 0: headEndIndex + 2, tailStartIndex == -1 ? phoneVersionDetails.length() : tailStartIndex);
                // A body not yet in the stored history is appended after a CRLF and saved; for
                // history "A" and body "B" the stored value becomes "A\r\nB". Either way the
                // list's notes become head plus the full history plus tail.
                if (lastVersionDetails == null || lastVersionDetails.indexOf(saveStr) < 0) {
                    editor = sp.edit();
                    editor.putString("lastVersionDetails", (lastVersionDetails == null ? "": (lastVersionDetails + "\r\n")) + saveStr);
                    editor.commit();
                    versionDetailed.set(3 , headSaveStr + (lastVersionDetails == null ? "": (lastVersionDetails + "\r\n")) + saveStr + tailSaveStr);
                } else {
                	versionDetailed.set(3 , headSaveStr + lastVersionDetails + tailSaveStr);
                }
            }
    	}
        // Set whatever the comparison result; updateAndroidSourceDB later reads the download file
        // back from the service.
        versionService.setPhoneSourceDBDownloadFile(TypeUtils.findStringbyIndex(versionDetailed , 5));
        versionService.setPhoneSourceDBVersion(TypeUtils.findIntbyIndex(versionDetailed , 4));
    	// The whole list, with element 3 possibly rewritten, is the message payload.
    	message.obj = versionDetailed;
        handler.sendMessage(message);
    }
    
	/**
	 * 更新Android数据库
	 */
	public void updateAndroidSourceDB() {
		// Downloads land under the database directory with the download extension and are renamed
		// on success.
		final File orginalDataBaseFile = new File(Environment.getExternalStorageDirectory(), versionService.getString(R.string.databasePathDirectoryStr) + versionService.getString(R.string.databaseSourceFileStr) + versionService.getString(R.string.downloadExtensionStr));
		
		try{
			// Only the error and completion callbacks post messages; start, pause, progress and
			// status callbacks do nothing here.
			StringUtils.downloadFile(new DownloadStatusListener() {
				
				@Override
				public void setTashStatus(int taskStatus) {}
				
				@Override
				public boolean downloadStatusChange(double completionRate) {
					return true;
				}
				
				@Override
				public void run() {}
				
				@Override
				public void pause() {}
				
				@Override
				public void beginDownload(String taskId) {
					
				}
				
				@Override
				public void cancel() {}
				
				@Override
				public void continueDownload() {}
				
				@Override
				public int getTaskStatus() {
					return 0;
				}
				
				@Override
				public void downloadError(Exception ex) {
					final Handler handler = versionService.getmHandler();
					Message message = handler.obtainMessage();
					message.arg1 = VersionService.PHONE_SOURCE_DBDOWNLOAD_ERROR;
					handler.sendMessage(message);
				}
				
				@Override
				public void downloadSuccess(String videoStorageFileName) {
					File videoStorageFile = new File(videoStorageFileName);
					// Renames the finished file from the download extension to the success
					// extension before posting PHONE_SOURCE_DBDOWNLOAD_SUCCESS.
					videoStorageFile.renameTo(new File(Environment.getExternalStorageDirectory(), versionService.getString(R.string.databasePathDirectoryStr) + versionService.getString(R.string.databaseSourceFileStr) + versionService.getString(R.string.phoneSourceDBDownloadSuccessExtensionStr)));
					final Handler handler = versionService.getmHandler();
					Message message = handler.obtainMessage();
					message.arg1 = VersionService.PHONE_SOURCE_DBDOWNLOAD_SUCCESS;
					handler.sendMessage(message);
				}
				
				@Override
				public void endDownload(Object returnData, boolean runSuccess) {
					// On success returnData is turned into the file name string; on failure it is
					// cast to the Exception.
					if(runSuccess){
						downloadSuccess(returnData + "");
					}else{
						downloadError((Exception)returnData);
					}
				}
			}, versionService.getPhoneSourceDBDownloadFile(), orginalDataBaseFile);
		}catch(IOException e){
			// Unlike downloadError, this path also sends the exception as obj.
			e.printStackTrace();
			final Handler handler = versionService.getmHandler();
			Message message = handler.obtainMessage();
			message.obj = e;
			message.arg1 = VersionService.PHONE_SOURCE_DBDOWNLOAD_ERROR;
			handler.sendMessage(message);
		}
	}
    
    /**
     * 判断小版本是否相同
     * @param currSmallVersion
     * @param correctSmallVersion
     * @return
     * 0 是相同
     * 1 是当前版本比正确版本大
     * -1 是当前版本比正确版本小
     */
    public int smallVersionsisCorrect(String currSmallVersion, String correctSmallVersion) {
    	// Numeric segments compare by value, so "10" against "9" gives 1 and "01" against "1"
    	// gives 0. Otherwise any difference counts as older, so "beta" against "rc" gives -1.
    	if(StringUtils.isBigDecimal(currSmallVersion) && StringUtils.isBigDecimal(correctSmallVersion)) {
    		float currSmallValue = Float.parseFloat(currSmallVersion);
    		float correctSmallValue = Float.parseFloat(correctSmallVersion);
    		if(currSmallValue > correctSmallValue) {
    			return 1;
    		}else if(currSmallValue == correctSmallValue) {
    			return 0;
    		}else {
    			return -1;
    		}
    	}
		if(!currSmallVersion.equals(correctSmallVersion)) {
			return -1;
		}
		return 0;
    }
    
    /**
     * 下载新版本并安装
     */
	public void downloadNewVersion() {
		final Handler handler = versionService.getmHandler();
		// The URL is used as the service holds it, without the domain prefix or signature used for
		// detection.
		String url = versionService.getNewVersionDownloadUrl();
		try {
			HttpEntity entity = StringUtils.executionRequest(url);
			processDownloadNewVersionResponse(entity);
		} catch (IOException e) {
			e.printStackTrace();
			Message message = handler.obtainMessage();
			message.arg1 = VersionService.DOWNLOAD_ERROR;
			handler.sendMessage(message);
		}
	}
	
    /**
     * 处理下载新版本请求后的响应
     * @param entity
     * @throws IOException
     */
	public void processDownloadNewVersionResponse(HttpEntity entity) throws IOException {
		final Handler handler = versionService.getmHandler();
    	// A negative length, returned when the size is unknown, makes every percentage below
    	// negative, so no progress messages are sent.
    	long downloadFileLength = entity.getContentLength();
    	int download_count = 0;
    	OutputStream os = null;
    	InputStream is = null;
    	try {
    		int download_precent = 0;
        	int buffer_size;
        	File downloadFile;
        	// With external storage mounted the installer goes there; otherwise it goes to the app
        	// files directory, opened world-readable so other apps can read it.
        	if ("mounted".equals(Environment.getExternalStorageState())) {
        		File sdCardDir = Environment.getExternalStorageDirectory();
        		downloadFile = new File(sdCardDir, versionService.getString(R.string.installFileNameStr));
	    		if (downloadFile.exists()) {
	    			downloadFile.delete();
	    		}
	    		System.out.println(downloadFile.getAbsolutePath());
	    		downloadFile.createNewFile();
	    		os = new FileOutputStream(downloadFile);
        	} else {
        		downloadFile = new File(versionService.getFilesDir(), versionService.getString(R.string.installFileNameStr));
	    		if (downloadFile.exists()) {
	    			downloadFile.delete();
	    		}
	    		os = versionService.openFileOutput(versionService.getString(R.string.installFileNameStr), Context.MODE_WORLD_READABLE);
        	}
        	byte[] bbs = new byte[1024];
    		is = entity.getContent();
    		while (true) {
    			buffer_size = is.read(bbs, 0, bbs.length);
    			if (buffer_size == -1){
    				// End of stream posts DOWNLOAD_END with the file before the finally block
    				// closes the streams.
    				downloadEnd(downloadFile);
    				break;
    			}
    			download_count += buffer_size;
    			os.write(bbs, 0, buffer_size);
    			// Progress is posted every 5 points: with length 1000, reading 60 bytes gives 6
    			// percent and a message, and the next one comes at 11 percent or more.
    			int precent = (int) ((double) download_count / (double) downloadFileLength * 100);
    			if (precent - download_precent >= 5) {
    				download_precent = precent;
    				Message message = handler.obtainMessage();
    				message.arg1 = VersionService.DOWNLOAD_NEW_VERSION_PROGRESS_RATE_CHANGE;
    				message.arg2 = precent;
    				handler.sendMessage(message);
    			}
    		}
    	} catch (FileNotFoundException e) {
			// The catches rethrow unchanged, leaving downloadNewVersion to turn IOExceptions into
			// DOWNLOAD_ERROR.
			throw e;
		} catch (IllegalStateException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			// The nested finally closes the input stream even if flushing or closing the output
			// throws.
			try {
				if (os != null) {
					os.flush();
					os.close();
				}
			} finally {
				if (is != null) is.close();
			}
    	}
    }
    
    /**
     * 下载结束
     */
    public void downloadEnd(File downloadFile) {
		final Handler handler = versionService.getmHandler();
		Message msg = handler.obtainMessage();
		// The downloaded File is the payload.
		msg.obj = downloadFile;
		msg.arg1 = VersionService.DOWNLOAD_END;
		handler.sendMessage(msg);
    }
    
    /**
     * 结束掉THREAD
     */
    public void destroyThis() {
    	// Only posts DESTROY_THIS; stopping the work is left to the service's handler.
    	final Handler handler = versionService.getmHandler();
		Message msg = handler.obtainMessage();
		msg.arg1 = VersionService.DESTROY_THIS;
		handler.sendMessage(msg);
    }
}
