/*
 * Shows the pictures of Global.aPicResId six per page, pages through them with buttons or
 * horizontal swipes, and opens PicMsgEntryView for a tapped picture by storing its index in
 * Global.picSelected. Because that index is shared, each return to this activity recomputes the
 * page from it, so the grid follows swipes made in the detail screen. On each create it also
 * advances counters in shared preferences, which at fixed counts post a store notification or show
 * HalloweenDialog.
 */
package com.velmerix.illusion;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PictureSelector extends Activity implements View.OnTouchListener {

    private static final String TAG = "PictureSelector";

    /**
     * Must match the six image views wired in getView; all the paging arithmetic divides by it.
     */
    private static final int picPerPage = 6;
    
    int maxPageNum;
    
	int m_scrnWidth=0;
	int m_scrnHeight=0;
    int curPageNum = 0;

    private static int mThisVer = 5;
    private static int mStoredVer = 0;
    private static final String VERSION = "version";
    
    private static int mCount = 0;
    private static final String COUNT = "count";    
    
    private static final String sAlertMessageTitle_Eng = "Upgrade Notice";
    private static final String sAlertMessageTitle_Chn = "升級提示";
    private static final String sAlertMessageTitle_Sch = "升级提示";
    private static final String sAlertMessage_Eng = "Improve the screen flow. Thank you!";
    private static final String sAlertMessage_Chn = "改善流程。謝謝!";
    private static final String sAlertMessage_Sch = "改善流程。谢谢!";
    
    private static String mAppName = "各種用途賀卡";
    private static String mAppUrl = "com.example.greetings";
    private static String mAppDesc = "通過 WhatsApp，電子郵件 發送賀卡";
    private static int mAppRes = R.drawable.download;
    
    ImageView[] imgPic;
    
    Bitmap m_bitmap = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAndStorePref();
		if ( mThisVer > mStoredVer ) {
		}
		
	    Display display = getWindowManager().getDefaultDisplay(); 
	    m_scrnHeight = display.getHeight();
	    m_scrnWidth = display.getWidth();
	    
		setContentView(R.layout.picture_selector);
		
		getView();

        // Index of the last page: with 24 pictures, (24 - 1) / 6 = 3, so pages run from 0 to 3.
        maxPageNum = ( Global.aPicResId.length-1 ) / picPerPage;
		
		initDisplay();
		touchScroll();
	}
	
	public void getView() {
		imgPic = new ImageView[picPerPage];
		imgPic[0] = (ImageView) findViewById( R.id.imgPic1 );
		imgPic[1] = (ImageView) findViewById( R.id.imgPic2 );
		imgPic[2] = (ImageView) findViewById( R.id.imgPic3 );
		imgPic[3] = (ImageView) findViewById( R.id.imgPic4 );
		imgPic[4] = (ImageView) findViewById( R.id.imgPic5 );
		imgPic[5] = (ImageView) findViewById( R.id.imgPic6 );
	}

	public void getNextPage( View target ) {
		gotoNextPage();
	}
	
	public void gotoNextPage() {
        if ( curPageNum < maxPageNum ) {
            curPageNum++;
            setDisplay();
        }
	}

	public void getPrevPage( View target ) {
		gotoPrevPage();
	}

	public void gotoPrevPage() {
        if ( curPageNum > 0 ) {
            curPageNum--;
            setDisplay();
        }
	}
	
	public void initDisplay() {
		ViewGroup.LayoutParams parm;
		// One params object, taken from the first view, is set on all six views, so they share one
		// height.
		parm = imgPic[0].getLayoutParams();
		// For example, a screen 1280 pixels tall gives (int)(1280 / 3.5) = 365 pixels per image.
		int imgHeight = (int) ( m_scrnHeight / 3.5 );
		parm.height = imgHeight;
		for ( int i=0; i < picPerPage; i++) {
			imgPic[i].setLayoutParams( parm );
		}
       // Opens on the page that holds the current picture; index 13 gives page 13 / 6 = 2.
       curPageNum = Global.picSelected / picPerPage;
		setDisplay();
	}

	public void reInit() {
       curPageNum = Global.picSelected / picPerPage;
		setDisplay();
	}
    
	/**
	 * Fills the slots starting at curPageNum * 6; slots past the end of the list are blanked and
	 * disabled, so they cannot be tapped and getPic is only reached from slots with a valid tag.
	 * With 24 pictures every page is full; with 25, page 4 would show index 24 and five blank
	 * slots.
	 */
	public void setDisplay() {
	   int startIndex = curPageNum * picPerPage;
	   for ( int i=0; i < picPerPage; i++) {
		   if ( (startIndex + i ) < Global.aPicResId.length ) {
			   // Each visible picture is decoded again on every page change, and the field keeps
			   // only the last one.
			   m_bitmap = BitmapFactory.decodeResource(getResources(), Global.aPicResId[( startIndex + i )]);
			    imgPic[i].setImageBitmap(m_bitmap);	
			    imgPic[i].setTag( startIndex + i );
			    imgPic[i].setEnabled(true);
		   } else {
			   imgPic[i].setImageResource(android.R.color.transparent);
			   imgPic[i].setEnabled(false);
		   }
	   }
	}
    
	public void getPic( View target )  {
		// setDisplay stored the tag as an Integer; the cast unboxes it into the shared selection
		// that PicMsgEntryView reads.
		Global.picSelected = (Integer) target.getTag();
		Intent intent = new Intent(this, PicMsgEntryView.class);
	    startActivity(intent);
	}

    @Override
    protected void onResume() {
        Log.v(TAG, "on Resume");
        super.onResume();
        // Recomputes the page because PicMsgEntryView may have changed Global.picSelected while
        // this activity was hidden.
        reInit();
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "on Start");
        super.onStart();
        // onStart and onRestart redraw as well as onResume, so a return to this activity refreshes
        // the grid more than once; each pass gives the same result.
        reInit();
    }

    @Override
    protected void onRestart() {
        Log.v(TAG, "on Restart");
        super.onRestart();
        reInit();
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "Pausing...");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "Stopping...");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "Destroying...");
        super.onDestroy();
    }
    
    public void releaseMemory() {
       for (int i=0; i<picPerPage; i++) {
      		imgPic[i] = null;
      	}	

    	System.gc();	
    }
	
  	public void touchScroll() {
		for (int i=0; i<picPerPage; i++) {
			// Every tile gets the swipe listener, so a swipe that starts on any picture turns the
			// page.
			imgPic[i].setOnTouchListener(this);
		}	
  	}
  
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean dScroll = false;
	    int action = event.getAction();
	    switch(action) {
	        case MotionEvent.ACTION_DOWN:
	            initialX = event.getX();
	            break;
	        case MotionEvent.ACTION_UP:
	            float newX = event.getX();
	            // Uses the same 40-pixel threshold as the detail screen, but a swipe here turns a
	            // whole page rather than one picture.
	            if (newX >  initialX + 40 ) {
	            	// Left to Right Swipe action
	            	gotoPrevPage();
	                dScroll = true;
	            } else if( newX < initialX - 40 ) {
	            	// Right to left Swipe action
	            	gotoNextPage();
	                dScroll = true;
	            }
	            break;
	        default: 
	            break;
	    }
	    // Consuming the up event of a swipe keeps the tile from also registering a tap and opening
	    // the detail screen.
	    return dScroll;
	}
	
	//////////////////////////////////////////////
	//  Handle Upgrade Message
	//////////////////////////////////////////////
	float initialX = 0;
	
	private void updateAd() {
		  // Called before getAndStorePref increments the count, so the value 20 is seen on the
		  // twenty-first create.
		  if ( mCount == 20) {
			    mAppName = "Happy Birthday Card";			  
			    mAppDesc = "Send via WhatsApp，email";
			    mAppUrl = "com.example.happybirthday";
			    mAppRes = R.drawable.happybirthday;
		  } else if ( mCount == 40) {
			    mAppName = "Good Morning Card";			  
			    mAppDesc = "Send via WhatsApp，email";
			    mAppUrl = "com.example.goodmorning";
			    mAppRes = R.drawable.goodmorning;
		  } else {
			  // Any other count clears the name, and the empty name is what suppresses the
			  // notification.
			  mAppName = "";
		  }
		  
		  if ( mAppName.length() > 0 ) {
			  sendAppNotification();
		  }
	}
	
	public void getAndStorePref() {
		SharedPreferences myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);		
	    SharedPreferences.Editor myPrefsEditor = myPrefs.edit();	
	    // Reads come from the stored values, while the puts stay pending in the editor until
	    // commit at the end.
	    mStoredVer = myPrefs.getInt(VERSION, 0);
	    myPrefsEditor.putInt(VERSION, mThisVer);
	    
	    mCount = myPrefs.getInt(COUNT,0);
	    updateAd();
	    mCount++;
	    myPrefsEditor.putInt(COUNT, mCount);
	    
	    // The language is reset to English on every create and stored that way.
	    Global.language = Global.ENG;
	    myPrefsEditor.putInt(Global.LANGUAGE, Global.language );
	    
	    // halloween
	    int halloween_count = myPrefs.getInt(Global.HALLOWEEN, 0);
	    // The count read here starts at 0, so the first promotion (AD_1) appears on the second
	    // create and the last (AD_5) on the twenty-first; other counts show nothing.
	    for( int b=0; b < Global.AD.length; b++ ) {
	    	if ( halloween_count == Global.AD[b] ) {
	    		HalloweenDialog.show(this, halloween_count);
	    	}
	    }
	    halloween_count++;
	    myPrefsEditor.putInt(Global.HALLOWEEN, halloween_count );
	    
	    // commit writes all pending values synchronously in one batch.
	    myPrefsEditor.commit();
	}
    
    public void sendNewAppNotification_Upgrade() {
        int APP_ID = 0;
    	  NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
          Notification notification = new Notification(R.drawable.happybirthday,            
        		  Util.selLang("Valentine's Day Card", "Valentine's Day Card", "Valentine's Day Card"), System.currentTimeMillis());

          notification.defaults = Notification.DEFAULT_ALL;
          // Auto-cancel removes the notification once it is tapped.
          notification.flags = Notification.FLAG_AUTO_CANCEL;
          Intent notifyIntent = new Intent(Intent.ACTION_VIEW);
          notifyIntent.setData(Uri.parse("market://details?id=com.example.mothersday"));
          notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          PendingIntent contentIntent = 
              PendingIntent.getActivity(this, 0, notifyIntent, 0);
          notification.setLatestEventInfo(this, Util.selLang("Valentine's Day Card", "Valentine's Day Card", "Valentine's Day Card"), Util.selLang("Valentine's Day Card", "Valentine's Day Card", "Valentine's Day Card"), contentIntent);

          mManager.notify(APP_ID, notification);

    	  
    }

    public void sendAppNotification() {
        int APP_ID = 0;
    	  NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
          Notification notification = new Notification(mAppRes,            
        		  mAppName, System.currentTimeMillis());

          notification.defaults = Notification.DEFAULT_ALL;
          notification.flags = Notification.FLAG_AUTO_CANCEL;
          Intent notifyIntent = new Intent(Intent.ACTION_VIEW);
          // The store page is chosen by the package name in mAppUrl, which updateAd sets.
          notifyIntent.setData(Uri.parse("market://details?id=" + mAppUrl));
          notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          PendingIntent contentIntent = 
              PendingIntent.getActivity(this, 0, notifyIntent, 0);
          notification.setLatestEventInfo(this, 
        		  mAppName, 
        		  mAppDesc, contentIntent);

          // Both notification methods use id 0, so a new notification replaces any earlier one
          // from this activity.
          mManager.notify(APP_ID, notification);

    	  
    }
    
}
