/*
 * Runs a live wallpaper whose engine draws either one fixed background image or a slideshow of
 * drawable resources that fades or slides between images, with animated sprites, an optional
 * overlay and touch-played sounds on top. The engine's draw method is posted to a Handler and
 * reposts itself while visible, forming the frame loop. onSurfaceChanged and onVisibilityChanged
 * pick the portrait or landscape image list, load the current and next bitmaps at a size based on
 * the display, and reload sprites before posting the loop. The callbacks share the current and
 * next bitmaps, the nextID index, the transition mode and its timing, all re-read from
 * SharedPreferences. Taps nudge nearby sprites away from the finger, and horizontal swipes force
 * an immediate slide to the next or previous image.
 */
package com.calvevia.amazingtulipslivewallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

/**
 * Live wallpaper service draws image on the background wallpaper and 
 * animating some objects. 
 */

public class LiveWallpaperService extends WallpaperService {
	
	@Override
	public Engine onCreateEngine() {
		// Each engine keeps all of its drawing, timing and touch state in its own fields, so
		// separate engines do not share slideshow position.
		return new ImageEngine(this);
	}
	
	/**
	 * Engine that owns the frame loop; it alternates between a still phase (drawImage) and a
	 * transition phase (drawTransition), switching when changePeriod has elapsed or a swipe
	 * occurs.
	 */
	class ImageEngine extends Engine {
		
		// Variables.
		private float lastTouchX;
		/**
		 * imageCurrent is what the still phase draws; imageNext is loaded in advance so a
		 * transition can start without loading a bitmap on that frame.
		 */
		private Bitmap imageCurrent;
		private Bitmap imageNext;
		private Bitmap overlayBitmap;
    	private int displayWidth;
    	private int displayHeight;
    	/**
    	 * xPixelOffset and xOffset come from onOffsetsChanged; xOffset (0 to 1) scrolls the
    	 * background and fixed sprites across the extra image width.
    	 */
    	private int xPixelOffset;
    	/**
    	 * 1 selects the fade, 2 the slide in from the right, 3 the slide in from the left; any
    	 * other value falls back to the fade.
    	 */
    	private int transition;
    	/**
    	 * Still-phase length in milliseconds; a swipe sets it to 0 until the transition finishes.
    	 */
    	private int changePeriod;
    	/**
    	 * Index in imageList of the image shown as imageCurrent; the next image is always index
    	 * nextID + 1, wrapping to 0.
    	 */
    	private int nextID = 0;
    	private boolean resourcesLoaded;
    	/**
    	 * True during the still phase, false while a transition is being drawn.
    	 */
    	private boolean isDrawImageCircle = true;
    	private Resources resources;
    	/**
    	 * imageList is reassigned in onSurfaceChanged to one of the two orientation lists, not
    	 * copied.
    	 */
    	private ArrayList<String> imageList;
    	private ArrayList<String> imagePortraitList;
    	private ArrayList<String> imageLandscapeList;
    	private ArrayList<Sprite> sprites;
    	private float xOffset;
    	/**
    	 * Stream ID returned by soundPool.play, kept so the sound can be stopped when the
    	 * wallpaper is hidden or destroyed.
    	 */
    	private int soundCurrent;
    	/**
    	 * Time the current still phase started, compared against changePeriod in drawImage.
    	 */
    	private long startDraw;
    	/**
    	 * Accumulates only the milliseconds spent inside the transition drawing calls, not the
    	 * time between frames; reset to 0 when a transition completes.
    	 */
    	private long transitionTime = 0;
    	/**
    	 * Alpha gained per accumulated millisecond: reaching 255 takes 255 / 0.125 = 2040 ms of
    	 * transitionTime.
    	 */
    	private float speedChange = 0.125f;
    	/**
    	 * Pixels slid per accumulated millisecond: on a 1080-pixel-wide display a slide finishes
    	 * after 360 ms of transitionTime.
    	 */
    	private float speedSlideChange = 3.0f;
    	/**
    	 * Set after a swipe has been handled and cleared on the next ACTION_DOWN.
    	 */
    	private boolean moved;
    	private Random randomGenerator = new Random();
    	private GestureDetector gestureDetector;
    	private final Handler handler = new Handler();
    	private SharedPreferences prefs;
    	/**
    	 * One frame of the loop; draw reposts this same Runnable, so removeCallbacks(iteration) is
    	 * how every stop path halts the loop.
    	 */
    	private final Runnable iteration = new Runnable() {
    		public void run() {
    			draw();
    		}
    	};
    	private Context context;
    	private AudioManager audioManager;
    	private Field[] fields;
    	/**
    	 * Kept so onDestroy can cancel the registration if it is still running; cleared once it
    	 * finishes.
    	 */
    	private AsyncTask<Void, Void, Void> registerTask;
    	public ImageEngine(Context context) {
    		super();
    		this.context = context;
    		imageList = new ArrayList<String>();
    		imagePortraitList = new ArrayList<String>();
    		imageLandscapeList = new ArrayList<String>();
    		prefs = PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this);
    		transition = Integer.valueOf(prefs.getString("transition", "1"));
    		// The preference holds seconds as a string; the default "10" gives 10000 ms.
    		changePeriod = Integer.valueOf(prefs.getString("period", "10")) * 1000;
    		resources = Resources.getAnInstance();
    		audioManager = (AudioManager)LiveWallpaperService.this.getSystemService(Context.AUDIO_SERVICE);
    		fields = R.drawable.class.getFields();
    		// Image resources are found by drawable field name: names containing "ground" are
    		// split into portrait and landscape lists, and placeholder "blank_stub" entries are
    		// skipped.
    		for (int i = 0; i < fields.length; i++){
    			if(fields[i].getName().contains("ground") && !fields[i].getName().contains("blank_stub")){
    				if(fields[i].getName().contains("portrait"))
    					imagePortraitList.add(fields[i].getName());
    				else if (fields[i].getName().contains("landscape"))
    					imageLandscapeList.add(fields[i].getName());
    			}
    		}
    		// With no name marked portrait or landscape, the background is pinned to index 0 and
    		// every "ground" drawable is treated as landscape.
    		if(imagePortraitList.size() == 0 && imageLandscapeList.size() == 0){
				SharedPreferences.Editor prefEditor = prefs.edit();
        		prefEditor.putString("listBackground", "0"); 
        		prefEditor.commit();
        		for (int i = 0; i < fields.length; i++)
    				try{
    					if(fields[i].getName().contains("ground"))
    						imageLandscapeList.add(fields[i].getName());
    				}catch(Exception e){}
			}
    		// The first image change is timed from engine construction.
    		startDraw = System.currentTimeMillis();
    		setTouchEventsEnabled(true);
    	}

    	/**
    	 * Initialize.
    	 */
    	private void Initialize(){
    		// Runs Utilities.register off the main thread; onPostExecute runs on the main thread
    		// and clears the reference.
    		registerTask = new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... arg0) {
						Utilities.register(context);
					return null;
				}	
				protected void onPostExecute(Void result) {
					registerTask = null;
				}
    		};
    		registerTask.execute(null, null, null);
    	}
    
    	@Override
    	public void onCreate(SurfaceHolder surfaceHolder) {
    		// Registration starts before the first frame is posted.
    		Initialize();
    		handler.post(iteration);	
    		gestureDetector = new GestureDetector(context,
    				new GestureDetector.SimpleOnGestureListener(){
    					@Override
    					public boolean onDoubleTap(MotionEvent e) {
    						// A double tap opens the settings screen unless the "double_tap"
    						// preference is off; NEW_TASK is needed because the context is a
    						// service, not an activity.
    						if(prefs.getBoolean("double_tap", true)){
    							Intent intent = new Intent(context, SettingsActivity.class);
    							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    							context.startActivity(intent);
    						}
    						return true;
    					}
    			});
    	}

    	@Override
    	public void onTouchEvent(MotionEvent event) {
    		// Touches are handled only while visible; the event is still passed to the superclass
    		// afterwards.
    		int action = event.getAction();
    		if (isVisible()) {
    			gestureDetector.onTouchEvent(event);
    			switch (action) {
    				case MotionEvent.ACTION_DOWN: {   
    					// Reach used to decide which sprites react, e.g. 1080 + 1920 / 5 = 1464
    					// pixels; it bounds both the horizontal and vertical distance.
    					int dx = displayWidth + displayHeight/5;
    					// Sounds play only for taps in the middle region, e.g. x between 360 and
    					// 648 on a 1080-pixel-wide display.
    					if(event.getX() > displayWidth/3 && event.getX()<displayWidth * 0.6 &&
    							event.getY() > displayHeight/3 && event.getY()<displayHeight * 0.6){
    						if(prefs.getBoolean("soundsEnabled", true)){
    							float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        						// The integer division truncates the level to tens: level 50 with
        						// a maximum of 7 gives 5 * 7 / 100 = 0.35, and 55 gives the same.
        						float streamVolume = (prefs.getInt("volumeLevel", 50) / 10 * streamVolumeMax) / 100;
        						// soundPool is used only after LoadResources reported success,
        						// otherwise sound IDs may not exist.
        						if(resourcesLoaded)    						
        							soundCurrent = resources.soundPool.play(resources.soundsIDs[randomGenerator.nextInt(resources.soundsIDs.length)], streamVolume, streamVolume, 1, 0, 1f);
    						}
    					}
    					moved = false;
    					lastTouchX = event.getX();
    					// Each randomly moving, non-rain sprite whose centre lies within dx of the
    					// touch is pushed for 20 steps in the direction of its quadrant, away from
    					// the finger: up-left, up-right, down-right or down-left.
    					if(sprites != null && sprites.size()>0)
    						for(Sprite e : sprites)
    							if(e.isTrajectoryRandom() && e.getSpriteType() != SpriteType.RAIN) {
    								if(e.getXPosition() + e.getWidth()/2 > event.getX() - dx && e.getXPosition() + e.getWidth()/2 < event.getX()
    										&& e.getYPosition() + e.getHeight()/2 > event.getY()-dx && e.getYPosition() + e.getHeight()/2 < event.getY()){
    									// Centre above and left of the touch: move up and left.
    									e.setTempCounter(20);
    									e.setTempYDirection(-1);
    									e.setTempXDirection(-1);
    								} else if(e.getXPosition() + e.getWidth()/2 < event.getX() + dx && e.getXPosition() + e.getWidth()/2 > event.getX()
    										&& e.getYPosition() + e.getHeight()/2 > event.getY()-dx && e.getYPosition() + e.getHeight()/2 < event.getY()){
    									// Centre above and right: move up and right.
    									e.setTempCounter(20);
    									e.setTempYDirection(-1);
    									e.setTempXDirection(1);
    								} else if(e.getXPosition() + e.getWidth()/2 < event.getX() + dx && e.getXPosition() + e.getWidth()/2 > event.getX()
    										&& e.getYPosition() + e.getHeight()/2 < event.getY()+dx && e.getYPosition() + e.getHeight()/2 > event.getY()){
    									// Centre below and right: move down and right.
    									e.setTempCounter(20);
    									e.setTempYDirection(1);
    									e.setTempXDirection(1);
    								} else if(e.getXPosition() + e.getWidth()/2 > event.getX() - dx && e.getXPosition() + e.getWidth()/2 < event.getX()
    										&& e.getYPosition() + e.getHeight()/2 < event.getY()+dx && e.getYPosition() + e.getHeight()/2 > event.getY()){
    									// Centre below and left: move down and left.
    									e.setTempCounter(20);
    									e.setTempYDirection(1);
    									e.setTempXDirection(-1);
    								}
    							}
    					break;
    				}
    				case MotionEvent.ACTION_UP:
    					// Swipes only change images in slideshow mode (listBackground negative),
    					// when sliding is enabled and portrait images exist.
    					if(Integer.valueOf(prefs.getString("listBackground", "-1")) < 0){
    						if(prefs.getBoolean("slidingEnabled", true) && !moved && imagePortraitList.size() != 0){
    							// A finger moving more than 100 pixels to the left shows the next
    							// image.
    							if(event.getX() - lastTouchX < -100){
    								handler.removeCallbacks(iteration);
    								// nextID is the current image's index; the next one follows it,
    								// wrapping to 0 at the end of the list.
    								imageNext = resources.getBitmap(context, imageList.get(nextID + 1 == imageList.size() ? 0 : nextID + 1),
	    									imageLandscapeList.size() == 0 ? displayHeight < displayWidth ? displayHeight : displayWidth :
	    									imagePortraitList.size() == 0 ? displayWidth * 2 : displayWidth, displayHeight);
    								// Transition 2 and 3 select the slide transitions in
    								// drawTransition; changePeriod 0 makes drawImage start the
    								// transition on the very next frame. Both are restored from
    								// preferences once the transition completes.
    								transition = 2;
    								moved = true;
    								isDrawImageCircle = true;
    								changePeriod = 0;
    								handler.post(iteration);
    							} else if(event.getX() - lastTouchX > 100 ){
    								// A finger moving more than 100 pixels to the right shows the
    								// previous image: nextID steps back two so that nextID + 1 is
    								// the image before the current one.
    								handler.removeCallbacks(iteration);
    								// Wraps below zero: with 5 images and nextID 0, nextID becomes
    								// 3 and imageNext is index 4; when the transition ends nextID
    								// advances to 4, the previous image.
    								if(nextID-2<0)
    									nextID = imageList.size() + (nextID-2);
    								else
    									nextID -=2;
    								imageNext = resources.getBitmap(context, imageList.get(nextID + 1 == imageList.size() ? 0 : nextID + 1),
	    									imageLandscapeList.size() == 0 ? displayHeight < displayWidth ? displayHeight : displayWidth :
	    									imagePortraitList.size() == 0 ? displayWidth * 2 : displayWidth, displayHeight);
    								transition = 3;
    								moved = true;
    								isDrawImageCircle = true;
    								changePeriod = 0;
    								handler.post(iteration);
    							}
    						}
    					}
    					
    				break;
    			}
    		}
    		super.onTouchEvent(event);
    	}

    	/**
    	 * Draw the current frame. 
    	 */
    	private void draw() {
    		// lockCanvas can return null, for example while the surface is not ready, in which
    		// case nothing is drawn but the loop still reposts.
    		SurfaceHolder holder = getSurfaceHolder();
    		Canvas canvas = null;
    		try {
    			canvas = holder.lockCanvas();
    			if (canvas != null) {
    				canvas.drawColor(Color.BLACK);
    				// A listBackground of 0 or more pins one image and disables the slideshow; the
    				// image scrolls by xOffset over its extra width, e.g. width 2160, display
    				// 1080, xOffset 0.5 gives x = -540.
    				if(Integer.valueOf(prefs.getString("listBackground", "-1")) > -1){
    					// Portrait-only images on a landscape display are centred horizontally
    					// instead of scrolled.
    					if(imageLandscapeList.size() == 0 && displayWidth>displayHeight)
    						canvas.drawBitmap(imageCurrent, (displayWidth - imageCurrent.getWidth()) / 2, 0, null);
    					else
    						canvas.drawBitmap(imageCurrent, -xOffset * (imageCurrent.getWidth() - displayWidth), 0, null);
    				}
    				else
    					if (!isDrawImageCircle){
    						// When the transition reports completion, the preloaded next image
    						// becomes current and the following one is loaded for the next change.
    						if(drawTransition(canvas)){
    							transitionTime = 0;
    							isDrawImageCircle = true;
    							imageCurrent = imageNext;
        						// Advance the index with wrap-around so it stays within imageList.
        						if(nextID + 1 == imageList.size())
        							nextID = 0;
        						else
        							nextID += 1;
        						imageNext = resources.getBitmap(context, imageList.get(nextID + 1 == imageList.size() ? 0 : nextID + 1),
        								imageLandscapeList.size() == 0 ? displayHeight < displayWidth ? displayHeight : displayWidth :
	    									imagePortraitList.size() == 0 ? displayWidth * 2 : displayWidth, displayHeight);
        						// Undo the swipe overrides by restoring the transition type and
        						// period from preferences.
        						transition = Integer.valueOf(prefs.getString("transition", "1"));
            					changePeriod = Integer.valueOf(prefs.getString("period", "10")) * 1000;
    						}    						
    					} else
    						drawImage(canvas);
    				// Randomly moving sprites are offset by the launcher's pixel offset; the
    				// others use the background's scroll offset so they stay fixed to the image.
    				if(sprites != null)
    					for (Sprite e : sprites) {
    						if(e.isTrajectoryRandom())
    							e.render(canvas, xPixelOffset);
    						else
    							e.render(canvas, (int)(-xOffset * (imageCurrent.getWidth() - displayWidth)));
    					}
    				// The overlay is centred on the display by offsetting by half its excess size
    				// in each direction.
    				if(Integer.valueOf(prefs.getString("listOverlay", "-1")) != -1)
    					canvas.drawBitmap(overlayBitmap, - (overlayBitmap.getWidth() - displayWidth) / 2, - (overlayBitmap.getHeight() - displayHeight) / 2, null);    		
    			}
    		} finally {
    			if (canvas != null)
    				try {
    					// Posting can throw if the surface has gone away; the exception is printed
    					// and the frame is dropped.
    					holder.unlockCanvasAndPost(canvas);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    		}

    		// Removing before reposting leaves at most one pending frame from this loop; once
    		// hidden, the loop stops here.
    		handler.removeCallbacks(iteration);
    		if (isVisible())
    			handler.post(iteration);
    	}

		/**
    	 *  Add objects on background.
    	 */
    	private void addObjects() {
    		// Rebuilds the sprite list from scratch: each enabled sprite type i uses preferences
    		// numbered i + 1; random-trajectory types get "seekBar" copies (default 10), other
    		// types get one.
    		sprites = new ArrayList<Sprite>();
        	for (int i = 0; i < resources.sprites.size(); i++) {
        		if(prefs.getBoolean("seekBarEnabled" + (i + 1), true))
        			if(resources.spritesParameters.get(i).isTrajectoryRandom())
        				for (int j = 0; j < prefs.getInt("seekBar" + (i + 1), 10); ++j)
        					sprites.add(new Sprite(context, i, resources.sprites.get(i), resources.spritesParameters.get(i), displayWidth * 2, displayHeight, 0, 0, 0));    				
        			else
        				sprites.add(new Sprite(context, i, resources.sprites.get(i), resources.spritesParameters.get(i), displayWidth * 2, displayHeight, 0, 0, 0));    				
        	}
        }

    	
    	/**
    	 * On becoming visible, preferences are re-read and bitmaps, overlay and sprites are
    	 * reloaded so setting changes take effect.
    	 */
    	@Override
    	public void onVisibilityChanged(boolean visible) {
    		if (visible) {    			
    			prefs = PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this);
    			transition = Integer.valueOf(prefs.getString("transition", "1"));
    			// Fixed mode: the preference index picks from the landscape list, or from
    			// imageList when there are no landscape images.
    			if(Integer.valueOf(prefs.getString("listBackground", "-1")) > -1)
    				imageCurrent = resources.getBitmap(context, imageLandscapeList.size() == 0 ? imageList.get(Integer.valueOf(prefs.getString("listBackground", "-1"))) : 
    					imageLandscapeList.get(Integer.valueOf(prefs.getString("listBackground", "-1"))),
    					imageLandscapeList.size() == 0 ? displayHeight < displayWidth ? displayHeight : displayWidth :
    						displayHeight > displayWidth ? displayWidth * 2 : displayWidth, displayHeight);
    			else{
    				// Slideshow mode: the current and following images are loaded at the width the
    				// orientation lists call for, e.g. landscape-only on 1080x1920 requests 2160
    				// pixels so it can scroll.
    				imageCurrent = resources.getBitmap(LiveWallpaperService.this.getApplicationContext(), imageList.get(nextID),
    					imageLandscapeList.size() == 0 ? displayHeight < displayWidth ? displayHeight : displayWidth :
    						imagePortraitList.size() == 0 ? displayWidth * 2 : displayWidth, displayHeight);
        			imageNext = resources.getBitmap(context, imageList.get(nextID + 1 == imageList.size() ? 0 : nextID + 1),
        				imageLandscapeList.size() == 0 ? displayHeight < displayWidth ? displayHeight : displayWidth :
        						imagePortraitList.size() == 0 ? displayWidth * 2 : displayWidth, displayHeight);
    			}
    			// The overlay is requested at twice the display width, or four times in preview
    			// where displayWidth was halved.
    			if(Integer.valueOf(prefs.getString("listOverlay", "-1")) != -1)
    				overlayBitmap = resources.getOverlay(LiveWallpaperService.this.getApplicationContext(), 
    						Integer.valueOf(prefs.getString("listOverlay", "-1")), displayWidth * (isPreview() ? 4 : 2), displayHeight);    		
    			if(prefs.getBoolean("animationsEnabled", true)){
	    			// Sprite resources are loaded only if not yet present, then the sprite list is
	    			// rebuilt every time the wallpaper is shown.
	    			if(resources.sprites == null)
	    				resourcesLoaded = resources.LoadResources(LiveWallpaperService.this.getApplicationContext(), displayWidth, displayHeight);
	    			addObjects();
    			} else {
    				if(sprites != null)
    					sprites.clear();
    			}
    			// Restarts the frame loop that draw stopped when the wallpaper was hidden.
    			handler.post(iteration);
    		} else {
    			// Hiding silences the last sound and stops the loop.
    			if(resourcesLoaded)
            		resources.soundPool.stop(soundCurrent);
    			handler.removeCallbacks(iteration);
    		}
    	}

    	@Override
    	public void onOffsetsChanged(float xOffset, float yOffset,
    			float xOffsetStep, float yOffsetStep, int xPixelOffset,
    			int yPixelOffset) {
    		// Stored for draw; a scroll alone does not request a frame since the loop redraws
    		// continuously while visible.
    		this.xPixelOffset = xPixelOffset;
    		this.xOffset = xOffset;
    	}

    	@Override
    	public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
    			int height) {
    		displayWidth = width;
    		// In preview the working width is half the surface width.
    		if(isPreview())
    			displayWidth = width/2;
    		displayHeight = height;
    		// Resources are reloaded for the new size on every surface change.
    		resourcesLoaded = resources.LoadResources(LiveWallpaperService.this.getApplicationContext(), displayWidth, displayHeight);
    		prefs = PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this);
    		transition = Integer.valueOf(prefs.getString("transition", "1"));
    		// If only one orientation has images it is always used; otherwise the surface's raw
    		// width and height choose portrait when taller than wide.
    		if(imagePortraitList.size() == 0)
    			imageList = imageLandscapeList;
    		else if(imageLandscapeList.size() == 0)
    			imageList = imagePortraitList;
    		else if(width < height)
    			imageList = imagePortraitList;
    		else
    			imageList = imageLandscapeList;
    		prefs = PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this);
    		transition = Integer.valueOf(prefs.getString("transition", "1"));
    		// Same bitmap selection as in onVisibilityChanged, repeated because the display size
    		// or imageList may have changed.
    		if(Integer.valueOf(prefs.getString("listBackground", "-1")) > -1)
    			imageCurrent = resources.getBitmap(context, imageLandscapeList.size() == 0 ? imageList.get(Integer.valueOf(prefs.getString("listBackground", "-1"))) : 
    				imageLandscapeList.get(Integer.valueOf(prefs.getString("listBackground", "-1"))),
    					imageLandscapeList.size() == 0 ? displayHeight < displayWidth ? displayHeight : displayWidth :
    						displayHeight > displayWidth ? displayWidth * 2 : displayWidth, displayHeight);
    		else{
    			 imageCurrent = resources.getBitmap(LiveWallpaperService.this.getApplicationContext(), imageList.get(nextID),
    					 imageLandscapeList.size() == 0 ? displayHeight < displayWidth ? displayHeight : displayWidth :
    						 imagePortraitList.size() == 0 ? displayWidth * 2 : displayWidth, displayHeight);
    			 imageNext = resources.getBitmap(context, imageList.get(nextID + 1 == imageList.size() ? 0 : nextID + 1),
    					 imageLandscapeList.size() == 0 ? displayHeight < displayWidth ? displayHeight : displayWidth :
    						 imagePortraitList.size() == 0 ? displayWidth * 2 : displayWidth, displayHeight);
    		}
    		if(Integer.valueOf(prefs.getString("listOverlay", "-1")) != -1)
				overlayBitmap = resources.getOverlay(LiveWallpaperService.this.getApplicationContext(), 
						Integer.valueOf(prefs.getString("listOverlay", "-1")), displayWidth * (isPreview() ? 4 : 2), displayHeight);    		
			// With animations off any existing sprites are removed so draw renders none.
			if(!prefs.getBoolean("animationsEnabled", true)){
				if(sprites != null)
					sprites.clear();
			}
			// Starts the frame loop for the new surface.
			handler.post(iteration);
    		super.onSurfaceChanged(holder, format, width, height);
    	}

    	@Override
    	public void onSurfaceDestroyed(SurfaceHolder holder) {
    		super.onSurfaceDestroyed(holder);
    		// Sound is stopped and the loop removed once the surface is gone so draw no longer
    		// locks it.
    		if(resourcesLoaded)
        		resources.soundPool.stop(soundCurrent);
    		handler.removeCallbacks(iteration);
    	}

    	@Override
    	public void onDestroy() {
    		if(resourcesLoaded)
    			resources.soundPool.stop(soundCurrent);
    		System.gc();
    		handler.removeCallbacks(iteration);
    		// A registration still in progress is cancelled with interruption.
    		if(registerTask != null)
				registerTask.cancel(true);
    	}
    	
        /**
     	 * Draw background image.
     	 */
    	private void drawImage(Canvas c){
    		// Landscape-only images scroll horizontally and are centred vertically, e.g. height
    		// 2000 on a 1920-pixel display gives y = -40; portrait-only images on a landscape
    		// display are centred; otherwise the image is drawn at the origin.
    		if(imagePortraitList.size() == 0)
        		c.drawBitmap(imageCurrent, -xOffset * (imageCurrent.getWidth() - displayWidth), - (imageCurrent.getHeight() - displayHeight) / 2, null);
    		else if(imageLandscapeList.size() == 0 && displayWidth>displayHeight)
				c.drawBitmap(imageCurrent, (displayWidth - imageCurrent.getWidth()) / 2, 0, null);
    		else
    			c.drawBitmap(imageCurrent, 0, 0, null);
    		// Resetting startDraw when a transition begins means the next period is counted from
    		// the transition's start, so it includes the transition time.
    		long currentTime = System.currentTimeMillis();
    		long changeImagePeriod = (currentTime - startDraw);
    		// Once changePeriod milliseconds have passed since the last change, the next frame
    		// draws the transition instead of the still image.
    		if (changeImagePeriod>changePeriod){
				startDraw = currentTime;
				isDrawImageCircle = false;
    		}
		}

    	/**
    	 * Draw transition between two images based on selected transition.
    	 */
    	private boolean drawTransition(Canvas c) {
    		boolean result = false;
    		
    		// Returns true on the frame where the selected transition finishes, which triggers the
    		// image swap in draw.
    		switch (transition) {
				case 1:
					result = drawFadeTransition(c);
					break;
				case 2:
					result = drawRightSlideTransition(c);
					break;
				case 3:
					result = drawLeftSlideTransition(c);
					break;
				default:
					result = drawFadeTransition(c);
					break;
				}
    		
    		return result;
    	}

    	/**
    	 * Draw fade transition between two images.
    	 */
    	private boolean drawFadeTransition(Canvas c) {
    		// Only the time spent drawing this frame is added to transitionTime.
    		long start = System.currentTimeMillis();
			// On the first frame transitionTime is 0, so the next image starts fully transparent;
			// alpha is capped at 255.
			int alpha = (int) Math.ceil(transitionTime * speedChange);
			if (alpha > 0xff)
				alpha = 0xff;
			Paint paintCurrent = new Paint();
			// Complementary alphas cross-fade the images: the current one fades out as the next
			// fades in.
			paintCurrent.setAlpha((0xff - alpha));
			Paint paintNext = new Paint();
			paintNext.setAlpha(alpha);
			if(imageLandscapeList.size() == 0 && displayWidth>displayHeight){
    			c.drawBitmap(imageCurrent, (displayWidth - imageCurrent.getWidth()) / 2, 0, paintCurrent);
	    		c.drawBitmap(imageNext, (displayWidth - imageCurrent.getWidth()) / 2, 0, paintNext);
		    }else if(imagePortraitList.size() == 0){
		    	c.drawBitmap(imageCurrent, -xOffset * (imageCurrent.getWidth() - displayWidth), - (imageCurrent.getHeight() - displayHeight) / 2, paintCurrent);
		    	c.drawBitmap(imageNext, -xOffset * (imageNext.getWidth() - displayWidth), - (imageNext.getHeight() - displayHeight) / 2, paintNext);
		    } else{
		    	c.drawBitmap(imageCurrent, 0, 0, paintCurrent);
		    	c.drawBitmap(imageNext, 0, 0, paintNext);
		    }
			transitionTime += System.currentTimeMillis() - start;

			// Completion is reported on the first frame where the next image is fully opaque.
			return alpha == 0xFF;
		}
    	
    	/**
    	 * Draw slide transition between two images.
    	 */
    	private boolean drawRightSlideTransition(Canvas c) {
    		boolean result = true;
    		// When the images are drawn centred or scrolled, no slide is animated: one image is
    		// drawn and true is returned at once, so the swap happens immediately.
    		if(imageLandscapeList.size() == 0 && displayWidth>displayHeight)
    			c.drawBitmap(imageNext, (displayWidth - imageCurrent.getWidth()) / 2, 0, null);
    		else if(imagePortraitList.size() == 0)
    			c.drawBitmap(imageCurrent, -xOffset * (imageCurrent.getWidth() - displayWidth), - (imageCurrent.getHeight() - displayHeight) / 2, null);
    		else{
    			long start = System.currentTimeMillis();
	    		// Offset grows with accumulated drawing time and is capped at the display width.
	    		int offset = (int) Math.ceil(transitionTime * speedSlideChange);
	    		if (offset > displayWidth)
	    			offset = displayWidth;
	    			
	    		c.drawBitmap(imageCurrent, 0, 0, null);
				// The next image enters from the right edge: at offset 0 it sits just off-screen
				// at x = displayWidth, at full offset it covers the display at x = 0.
				c.drawBitmap(imageNext, displayWidth - offset, 0, null);
				transitionTime += System.currentTimeMillis() - start;
				
				// Finishes once the next image fully covers the display.
				result = offset == displayWidth;
    		}
			return result;
		}
    	
    	/**
    	 * Draw reverse slide transition between two images.
    	 */
    	private boolean drawLeftSlideTransition(Canvas c) {
    		boolean result = true;
    		// Same immediate-swap cases as the right slide.
    		if(imageLandscapeList.size() == 0 && displayWidth>displayHeight)
    			c.drawBitmap(imageNext, (displayWidth - imageCurrent.getWidth()) / 2, 0, null);
    		else if(imagePortraitList.size() == 0)
    			c.drawBitmap(imageCurrent, -xOffset * (imageCurrent.getWidth() - displayWidth), - (imageCurrent.getHeight() - displayHeight) / 2, null);
    		else{
    			long start = System.currentTimeMillis();
	    		int offset = (int) Math.ceil(transitionTime * speedSlideChange);
	    		if (offset > displayWidth)
	    			offset = displayWidth;
	    		
	    		c.drawBitmap(imageCurrent, 0, 0, null);
				// Mirror of the right slide: the next image starts at x = -displayWidth and moves
				// right to x = 0.
				c.drawBitmap(imageNext, -displayWidth + offset, 0, null);
				transitionTime += System.currentTimeMillis() - start;
				
				result = offset == displayWidth;
    		}
			return result;
		}
  	
	}

}
