/*
 * Shows the picture at Global.picSelected, steps through the list on horizontal swipes, and shares
 * the current picture as a JPEG. To share, it renders an inflated layout off-screen into a bitmap,
 * saves that to external storage and sends it with an ACTION_SEND intent; if saving throws, the
 * bitmap goes through the media store instead. The static bSendWhatsapp flag, set by the two
 * public share methods, picks between one fixed target package and a chooser. An interstitial ad
 * is loaded on create and shown on leaving, if it has finished loading.
 */
package com.velmerix.illusion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;

public class PicMsgEntryView extends Activity  implements View.OnTouchListener {
    private static final String TAG = "PicMsgEntryView";
    private static final int PIC_REQUEST = 1;
    private static final String IMAGE_FILENAME = "/picturemsg.jpg";
    private static final String IMAGE_PATH = "/illusion";
    private static final boolean SEND_BY_WHATSAPP = true;
    private static final boolean SEND_BY_OTHERS = false;

	private static int m_scrnWidth;
	private static int m_scrnHeight;

	private String mEventMessage = "";
    private String mEventPicture = "";
    /**
     * Static and read by both share routines; it must be set before shareImageCommon runs, which
     * the two public share methods do.
     */
    private static boolean bSendWhatsapp = SEND_BY_OTHERS;
    
    ImageView imgPic;
    InterstitialAd mInterstitialAd;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.picmsgentry);
        
        getView(); 

        Display display = getWindowManager().getDefaultDisplay(); 
        m_scrnHeight = display.getHeight();
        m_scrnWidth = display.getWidth();
        
        showImage();
        
		// Create the interstitial.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Create ad listener.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}
		});

		requestNewInterstitial();        
   }
    
    private void requestNewInterstitial() {
    	AdRequest adRequest = new AdRequest.Builder()
	    	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    	.build();
    	
		// Loading is asynchronous; showInterstitial checks isLoaded, so leaving before the ad
		// arrives just skips it.
		mInterstitialAd.loadAd(adRequest);
    }

	private void showInterstitial() {
		// Show the ad if it's ready.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} 
	}
    
    ///////////////////////////////////////////////////////////////////
    // View
    ///////////////////////////////////////////////////////////////////
    private void getView() {
    	imgPic = (ImageView) findViewById( R.id.imgPic );
    	// Swipes on the picture are detected in onTouch; making the view clickable lets it receive
    	// the full down-to-up sequence of touch events.
    	imgPic.setOnTouchListener(this);
    	imgPic.setClickable(true);
    }
    
    ///////////////////////////////////////////////////////////////////
    // Image
    ///////////////////////////////////////////////////////////////////
    
    private void showImage() {
    	imgPic.setImageResource( Global.aPicResId[Global.picSelected] );
    }
	 

    public void showToastMsg(String strEng, String strChn, String strSch) {
    	// The three strings are passed to Util.selLang, and its result is shown as a short toast.
    	String toastMsg = Util.selLang(strEng, strChn, strSch);
    	Toast toast = Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT);
    	toast.show();
    }
    
	public void getPrev(View target) {
		// Bounds checks keep picSelected inside aPicResId; at either end a swipe does
		// nothing.
		if ( Global.picSelected > 0 ) {
			Global.picSelected--;
			showImage();
		}
	}
	
	public void getNext( View target ) {
		// With 24 pictures the last valid index is 23, so at 23 a right-to-left swipe leaves the
		// picture unchanged.
		if ( Global.picSelected < Global.aPicResId.length - 1 ) {
			Global.picSelected++;
			showImage();
		}
	}
	
	public void goBack( View target ) {
		showInterstitial();
		finish();
	}
	
    ///////////////////////////////////////////////////////////////////
    // Share Image
    ///////////////////////////////////////////////////////////////////
  public void shareImageByWhatsapp(View target) {
      bSendWhatsapp = SEND_BY_WHATSAPP;
      shareImageCommon();
  }

  public void shareImage(View target) {
      bSendWhatsapp = SEND_BY_OTHERS;
      shareImageCommon();
  }
    
  public void shareImageCommon() {
      
      String sMsg="";
 
      boolean bMsg = false;
      if ( sMsg.length() > 0 )
   	      bMsg = true;
               
      LayoutInflater li = LayoutInflater.from(this);
        
      View view ;
      view = li.inflate(R.layout.picmsgfile, null);

      // The layout is inflated but never attached to a window, so each view is laid out by hand
      // with fixed pixel bounds; without this they would have zero size and an empty drawing
      // cache.
      view.setDrawingCacheEnabled(true);
      if ( bMsg )
      	view.layout(0, 0, 480, 560);
      else
      	view.layout(0, 0, 480, 360);
      
      int cacheSize = ViewConfiguration.get(getApplicationContext()).getScaledMaximumDrawingCacheSize();
      Log.v(TAG, "shareImage cacheSize " + cacheSize);

      RelativeLayout topView  = (RelativeLayout) view.findViewById(R.id.topView);
      topView.setDrawingCacheEnabled(true);
      if ( bMsg )
      	topView.layout(0, 0, 480, 560);
      else
      	topView.layout(0, 0, 480, 360);

      ImageView imgPicture = (ImageView) view.findViewById(R.id.imgPicture);
      imgPicture.setDrawingCacheEnabled(true);
      imgPicture.layout(0, 0, 480, 360);
      imgPicture.setImageResource( Global.aPicResId[Global.picSelected]);
      
      if ( bMsg ) {
      	TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
          tvMessage.setDrawingCacheEnabled(true);
          tvMessage.layout(0, 360, 480, 560);
      }

      // The caches are built explicitly because no draw pass ever runs for these detached views.
      topView.buildDrawingCache(true );
      view.buildDrawingCache(true );

      // Save Bitmap
      Bitmap bm = Bitmap.createBitmap(topView.getDrawingCache());

      // A missing capture ends in a toast, and nothing is shared.
      if ( bm == null ) {
         Log.v( TAG, "shareImage bm is null");
         showToastMsg( "Function not supported!", "不支援功能", "不支援功能" );
      } else {
       try {
			String strDir;
			// The picture is written to a fixed file under the external storage root, replacing
			// the one from the previous share each time.
			strDir = Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGE_PATH;
			File dir = new File(strDir);
			if (!dir.exists()) {
			    dir.mkdirs();
			}
            
            String sImgFileName = strDir + IMAGE_FILENAME;
            FileOutputStream fos = new FileOutputStream(sImgFileName);
            // Quality 100 is the highest JPEG setting; the stream is closed before sharing so that
            // all bytes reach the file.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos); 
            fos.close();
            
            // Any exception in the steps above, or thrown out of this call, is caught below, and
            // the same bitmap is then shared through the media store.
            shareImageByIntent();	
       } catch(Exception e) {
           shareImageByMemory( bm );
       }
      }  // bm is not null
  }

  private void shareImageByIntent() {
  	// Rebuilds the same path that shareImageCommon wrote to, so the two must stay in step.
  	String sImgFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGE_PATH + IMAGE_FILENAME; 
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      
      sendIntent.setType("image/jpg");
      sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+sImgFileName));
      
      if ( bSendWhatsapp == SEND_BY_WHATSAPP ) {
          // Restricting the intent to one package makes startActivity throw if no matching
          // activity is installed; the catch turns that into a toast.
          sendIntent.setPackage("com.whatsapp");
          try {
              startActivity(sendIntent);
          } catch( Exception e) {
           	showToastMsg("Cannot send by Whatsapp", "Cannot send by Whatsapp", "Cannot send by Whatsapp");
          }
      	
      } else {
      	Intent i = Intent.createChooser(sendIntent, Util.selLang("Send Picture Message","發送圖片訊息","发送图片信息"));
          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(i);
      }
  }

  private void shareImageByMemory(Bitmap bm) {
  	// Inserting the bitmap into the media store yields a content URI string, or null if the insert
  	// fails, so no file path is needed.
  	String path = MediaStore.Images.Media.insertImage(getContentResolver(), bm, "untitled", null);
  	if ( path == null || path.length() == 0) {
  		showToastMsg("Function not supported!", "不支援功能", "不支援功能");
  	} else {
  		Uri bmUri = Uri.parse(path);
  		Intent sendIntent = new Intent(Intent.ACTION_SEND);
  		sendIntent.setType("image/jpg");
  		sendIntent.putExtra(Intent.EXTRA_STREAM, bmUri);
          // Same routing as shareImageByIntent: a fixed package with a toast on failure, or a
          // chooser otherwise.
          if ( bSendWhatsapp == SEND_BY_WHATSAPP ) {
              sendIntent.setPackage("com.whatsapp");
              try {
                  startActivity(sendIntent);
              } catch( Exception e) {
               	showToastMsg("Cannot send by Whatsapp", "Cannot send by Whatsapp", "Cannot send by Whatsapp");
              }
          } else {
              Intent i = Intent.createChooser(sendIntent, Util.selLang("Send Picture Message","發送圖片訊息","发送图片信息" ));
              i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(i);
          }
  	}
  }

	/**
	 * X position of the last ACTION_DOWN, compared with the ACTION_UP position to detect a swipe.
	 */
	float initialX = 0;
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean dScroll = false;
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			initialX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float newX = event.getX();
			// A swipe needs more than 40 pixels of horizontal travel: for example, down at 100 and
			// up at 150 steps back, while up at 120 is ignored.
			if (newX > initialX + 40) {
				// Left to Right Swipe action
				getPrev(null);
				dScroll = true;
			} else if (newX < initialX - 40) {
				// Right to left Swipe action
				getNext(null);
				dScroll = true;
			}
			break;
		default:
			break;
		}
		// Returning true on a swipe consumes the up event, so the view does not also treat it as a
		// click; other events go on to the view's own handling.
		return dScroll;
	}

	@Override
	public void onBackPressed() {
		// Shows the loaded ad, if any, before the default back handling closes the activity.
		showInterstitial();
		super.onBackPressed();
		finish();
	}
}
