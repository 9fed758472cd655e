/*
 * Shows a three-page image pager with a row of dot indicators while a background thread deletes
 * old video files and a stale database file, then initialises the source data access object.
 * onCreate installs the handler and the runnable that hold initDataSuccess and initData before it
 * starts that thread. jump() waits for the thread on a second thread, then posts an
 * initDataSuccess message to the handler. The handler records the first-run flag, starts the next
 * activity and finishes this one.
 */
package com.norrotra.sxlxwx;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrotra.sxlxwx.adapter.ImageListAdapter;
import com.norrotra.sxlxwx.event.MainViewPager;
import com.norrotra.sxlxwx.service.threads.BaseThreadService;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.handle.BaseHandler;

import java.io.File;

public class Main extends BaseActivity implements ViewPager.OnPageChangeListener{
	private LinearLayout ll;  
	
	/**
	 * One full-screen view per guide page, filled by initImageViews before the pager's adapter is
	 * created.
	 */
	public ImageView[] imageViewList = new ImageView[3];
	 private  ImageView [] dots;  
	 private int  currentIndex;  
	 private MainViewPager viewPager; 
	 /**
	  * Counts calls to jump; only the first call starts the wait, so repeated calls add no dialog
	  * and no thread.
	  */
	 private int count=0;


	 /**
	  * Thread running initData; the waiter started by jump joins it and then clears this
	  * reference.
	  */
	 private Thread initDatathread;
	 
	 public int getCurrentIndex() {
		return currentIndex;
	}


	public ImageView[] getDots() {
		return dots;
	}


	@Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.main);
         ll=(LinearLayout)findViewById(R.id.ll);
         initHandler();
         initThread();
         viewPager=(MainViewPager) findViewById(R.id.guidePages);
         viewPager.setMainActivity(this);
         initImageViews();
     	 initDots();
         viewPager.setAdapter(new ImageListAdapter(this));

          
         // Started last, after the handler and runnable fields are set, so the cleanup runs while
         // the pages are shown.
         initDatathread = new Thread(this.getBaseThreadService("initData"));
 		 initDatathread.start();
     }
     
	public void initHandler() {
		this.handler=new BaseHandler(this){
			public void initDataSuccess(Message msg) {
				// Writes isFirstIn as true only when it is still missing or false; later runs skip
				// the write.
				if(!getSharedPreferences().getBoolean("isFirstIn", false)){ 
					SharedPreferences.Editor editor = getSharedPreferences().edit();  
			        editor.putBoolean("isFirstIn", true);  
			        editor.commit(); 
				}
				// Opens the activity named by the freeHomeActivity string, then finish closes this
				// guide screen so Back does not return to it.
				startActivity(R.string.freeHomeActivity);
				openBeforeOperating();
		        finish();
			}
		};
	}
	
	public void initThread(){
		runnable=new BaseThreadService("",this){
			public void initData() {
				try {
					// Removes files with the old video extension from the old storage folder on
					// external storage, then everything under its data subfolder.
					StringUtils.deleteDirectoryFiles(Environment.getExternalStorageDirectory()+getString(R.string.oldVideoStorageDirectoryStr),getString(R.string.oldVideoExtensionStr));
					StringUtils.deleteDirectoryAllFiles(new File(Environment.getExternalStorageDirectory()+getString(R.string.oldVideoStorageDirectoryStr),"data"));
					try{
						// A failure while deleting the database source file is caught here, so
						// initSourceBaseDao still runs.
						File file=new File(Environment.getExternalStorageDirectory(),baseActivity.getString(R.string.databasePathDirectoryStr)+baseActivity.getString(R.string.databaseSourceFileStr));
						if(file.exists()){
							file.delete();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					ControlsUtils.initSourceBaseDao(Main.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		

	}
	
	public void jump(){
		if(count==0){
			showProgressDialog(getString(R.string.initDataStr));
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						// Blocks this helper thread, not the UI thread, until initData has
						// finished.
						initDatathread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}finally{
						initDatathread=null;
						Handler handler=getHandler();
						Message msg = handler.obtainMessage();
						// Names initDataSuccess, the method defined on the handler in initHandler,
						// under the runMethod key.
						msg.getData().putString("runMethod", "initDataSuccess");
						handler.sendMessage(msg);
					}

				
				}
				
			}).start();
		}
		count++;

	}
	
	
	  @Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}


	     public void initImageViews() {  
	         for (int i = 0; i < imageViewList.length; i++) {  
	             imageViewList[i] = new ImageView(this);
	             // Uses drawable ids home1, home1+1 and home1+2, so those three resources must
	             // have consecutive ids.
	             imageViewList[i].setBackgroundResource(R.drawable.home1+i);  
	             ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(  
	            		 ViewGroup.LayoutParams.FILL_PARENT,  
	            		 ViewGroup.LayoutParams.FILL_PARENT);  
	             imageViewList[i].setLayoutParams(params);  
	         }  
	     }  
	     
	     private void initDots() {  
	          LinearLayout ll = (LinearLayout) findViewById(R.id.ll);  
	          viewPager.setOnPageChangeListener(this);
	          // One dot per child of the ll layout; the layout needs at least one child or dots[0]
	          // below fails.
	          dots = new ImageView[ll.getChildCount()];  
	          for (int i = 0; i < dots.length; i++) {  
	        	  dots[i] = (ImageView) ll.getChildAt(i);  
	              dots[i].setEnabled(true);  
	          }  
	          currentIndex = 0;  
	          // A disabled dot marks the current page, so page 0 starts disabled and all others
	          // enabled.
	          dots[currentIndex].setEnabled(false); 
	     }  
	     
	     private void setCurrentDot(int position) { 
    	     // Ignores positions outside the dots and reselection of the current page. For
    	     // example, going from page 0 to page 2 disables dot 2, re-enables dot 0 and sets
    	     // currentIndex to 2.
    	     if (position<0 || position > dots.length - 1 || currentIndex == position) { 
	                 return; 
	            }  
	            dots[position].setEnabled(false);  
	            dots[currentIndex].setEnabled(true); 
	            currentIndex = position; 
	       }  
	          
	     @Override  
	     public void onPageScrollStateChanged(int state) {
	    	
	     }
	 
	     @Override  
	     public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	    	
	     }
	 
	     @Override  
	     public void onPageSelected(int position) {  
			 setCurrentDot(position);
			 
	     }


	 @Override
	 protected void onDestroy() {
		 // Lets the pager release its resources before the activity is torn down; guarded in case
		 // it was never assigned.
		 if(viewPager!=null){ viewPager.destroy(); }
		 super.onDestroy();
	 }
	     

}
