/*
 * Plays one video full-screen in a VideoView, driven by a VideoController overlay that calls back
 * into this activity through VideoControlListener. newIntent packs the name, URLs, end time, live
 * flag and start position into extras. onCreate sets full-screen, then initPlayer injects the
 * extras, wires up the controller and decides between live and recorded video, and loadVideo hands
 * the URI to the VideoView, which starts once prepared. For live streams, the end time is parsed
 * into endTimeMillis, and getDuration uses it to report the remaining time. Share, favorite and
 * detail-page actions go through IntentUtils.
 */
package com.eltarix.kshop.ui.player;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.eltarix.kshop.R;
import com.eltarix.kshop.common.extras.BridgeField;
import com.eltarix.kshop.common.extras.ExtrasInjector;
import com.eltarix.kshop.common.extras.IntentExtras;
import com.eltarix.kshop.common.util.AppLog;
import com.eltarix.kshop.common.util.IntentUtils;
import com.eltarix.kshop.ui.activity.BaseActivity;
import com.eltarix.kshop.ui.view.VideoController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoPlayActivity extends BaseActivity implements VideoController.VideoControlListener {

    @BridgeField("VIDEO_NAME")
    private String videoName;
    
    @BridgeField("VIDEO_URL")
    private String videoUrl;
    
    @BridgeField("VIDEO_DETAIL_URL")
    private String detailUrl;
    
    @BridgeField("VIDEO_THUMB_URL")
    private String thumbUrl;
    
    /**
     * Read as yyyyMMddHHmmss, or "0" for a video that is not live; initPlayer parses it into
     * endTimeMillis.
     */
    @BridgeField("VIDEO_END_TIME")
    private String endTime;
    /**
     * The live end time in epoch milliseconds, or 0 when there is none or parsing failed.
     */
    private long endTimeMillis;

    @BridgeField("VIDEO_POS")
    private int position;
    
    /**
     * Starts true; initPlayer turns it off when endTime is "0".
     */
    @BridgeField("VIDEO_LIVE")
    private boolean isLive = true;

    private VideoView videoView;
    private VideoController controller;

    public static Intent newIntent(Context context, String name, String url, String detailUrl, String thumbUrl, String endTime, boolean isLive, int startPosition) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        IntentExtras.from(intent)
                .put("VIDEO_NAME", name)
                .put("VIDEO_URL", url)
                .put("VIDEO_DETAIL_URL", detailUrl)
                .put("VIDEO_THUMB_URL", thumbUrl)
                .put("VIDEO_END_TIME", endTime)
                .put("VIDEO_LIVE", isLive)
                .put("VIDEO_POS", startPosition)
                .apply();

        // NO_HISTORY keeps this activity out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    @Override
    public void seekTo(int pos) {
        videoView.seekTo(pos);
    }

    ///////////////// mediaPlayer cotroller 이벤트 //////
    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    // 종료시간이 있으면 종료시간까지 남은 시간을 길이로 사용한다.
    @Override
    public int getDuration() {
        // If endTimeMillis is one minute ahead of now, this returns 60000. Once the end has
        // passed, it falls back to the VideoView's own duration.
        if (endTimeMillis > 0) {
            Date now = new Date();
            if (endTimeMillis <= now.getTime()) {
                return videoView.getDuration();
            }
            else {
                long nowMilis = now.getTime();
                int leftTime = (int)(endTimeMillis - nowMilis);
                return leftTime < 0 ? 0 : leftTime;
            }
        }
        else {
            return videoView.getDuration();
        }
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }
    
    @Override
    public int getBufferPercentage() {
        // Buffering is not tracked, so the controller always sees 0.
        return 0;
    }
    
    @Override
    public void onShareClicked(int viewId) {
        if(viewId == R.id.ibFacebook){
            IntentUtils.Share.share(this, getString(R.string.share_facebook_title), detailUrl);
        }
        else if(viewId == R.id.ibKakaotalk){
            // The first link gets "&type=sub2" appended to detailUrl, and the plain detailUrl is
            // passed as the second.
            IntentUtils.Share.share(this, thumbUrl, videoName, detailUrl+"&type=sub2", detailUrl);
        }
        else if(viewId == R.id.ibSms){
            IntentUtils.Sms.send(this, videoName, detailUrl);
        }
    }
 
    @Override
    public void play() {
        videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
    }
    
    @Override
    public void requestFavorite() {
        IntentUtils.Web.favorite(this);
    }

    @Override
    public void stopAndExit() {
        // Stopping playback before finishing releases the player's stream.
        videoView.stopPlayback();
        finish();
    }

    @Override
    public void openDetailPage() {
        IntentUtils.Web.open(this,detailUrl, "sub2", false, true);
        // Finishes after opening the page, so going back from the detail page does not return to
        // the player.
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen is requested before initPlayer calls setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initPlayer();
        loadVideo();
    }
    
     public void initPlayer() {
    	setContentView(R.layout.activity_videoplayer);
        // Extras are injected after setContentView, so every field used below holds its injected
        // value.
        ExtrasInjector.inject(this);

        AppLog.log("[VideoPlayActivity]", "mVideoName : " + videoName);
        AppLog.log("[VideoPlayActivity]", "mVideoUrl : " + videoUrl);
        AppLog.log("[VideoPlayActivity]", "mVideoDetailUrl : " + detailUrl);
        AppLog.log("[VideoPlayActivity]", "mVideoThumbUrl : " + thumbUrl);
        AppLog.log("[VideoPlayActivity]", "mVideoEndTime : " + endTime);
        AppLog.log("[VideoPlayActivity]", "mVideoIsLive : " + isLive);
        AppLog.log("[VideoPlayActivity]", "mVideoPos : " + position);

        videoView = (VideoView) findViewById(R.id.videoPlayer);
        controller = new VideoController(this);
        
        FrameLayout videolayout = (FrameLayout) findViewById(R.id.flVideoHolder);
        controller.setAnchorView(videolayout);
        
        controller.setMediaPlayer(this);
        // Playback begins only once the media is prepared, which happens asynchronously after
        // loadVideo calls setVideoURI.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        
        controller.setTitle(videoName);

	    // 종료시간이 "0" 이면 라이브가 아닌 영상으로 처리한다.
	    if(!TextUtils.isEmpty(endTime) && endTime.equals("0")) {
	    	endTimeMillis = 0;
	    	isLive = false;
	    }
	    
	    if(isLive) {
	        controller.setIsLive(true);
	        // The string is read as wall-clock time in the device's default time zone. If parsing
	        // fails, endTimeMillis stays 0 and getDuration falls back to the video's length.
	        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
	        try {
	        	// A null endTime leaves endTimeMillis at 0, so the stream is still live but has no
	        	// countdown.
	        	if (endTime != null) {
	        		Date date = format.parse(endTime);
					endTimeMillis = date.getTime();
	        	}
			} catch (ParseException e) {
				e.printStackTrace();
			}
	    }
	    else {
	        controller.setIsLive(false);
	        endTimeMillis = 0;
	    	AppLog.log("[VideoPlayActivity]", "Video is NO LIVE !!");
	    }
    }
    
    public void loadVideo(){
	    if (videoUrl != null) {
	    	videoView.setVideoURI(Uri.parse(videoUrl));
	    	// The seek is issued before preparation; VideoView holds it and applies it once the
	    	// media is prepared.
	    	if (position > 0) {
	    		videoView.seekTo(position);
	    	}
	    }
    }

    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift shows the controller. Returning false reports the event as not
		// handled.
		if(event.getAction() == MotionEvent.ACTION_UP){
			controller.show();
		}
		return false;
	}
}
