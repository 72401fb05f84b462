/*
 * A camera-based game where enemies are placed around the player and shot by tapping. The activity
 * shows the first camera's preview on a SurfaceView and stacks a DrawOnTop view over it; that view
 * draws enemies and the HUD and handles taps. A Timer inside DrawOnTop ticks every 100 ms on its
 * own thread, counting enemy timers down, taking life and asking for a redraw. The overlay's
 * fields (enemies, life, bonus, splat, hit, gOver) and the activity's gamePaused flag are shared
 * between the UI thread and that timer thread. Sensori's OrientationSensorFound flag chooses
 * between world coordinates steered by the view direction and plain screen coordinates, and Google
 * Play Games receives achievements and the final score.
 */
package com.garnotec;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One object acts as the SurfaceHolder callback that drives the camera, as the Google API client's
 * connection listener and as the surface's click listener.
 */
public class CameraActivity extends FragmentActivity implements SurfaceHolder.Callback,
        GoogleApiClient.ConnectionCallbacks , GoogleApiClient.OnConnectionFailedListener , View.OnClickListener {
	//Debug Tag
	private static final String TAG = "MKC";
	static final int FOTO_MODE = 0;
	SurfaceView mSurfaceView;
	public GoogleApiClient mGoogleApiClient;

	/**
	 * Request code handed to BaseGameUtils.resolveConnectionFailure when a sign-in resolution is
	 * started.
	 */
	private static int RC_SIGN_IN = 9001;

	/**
	 * mResolvingConnectionFailure blocks a second resolution while one is under way.
	 * mAutoStartSignInflow lets the first failure start a resolution by itself and is then
	 * cleared. After that, only mSignInClicked can allow another attempt.
	 */
	private boolean mResolvingConnectionFailure = false;
	private boolean mAutoStartSignInflow = true;
	private boolean mSignInClicked = false;

	SurfaceHolder mSurfaceHolder;
	Camera mCamera;
	/**
	 * Tells surfaceChanged whether stopPreview must run before the parameters are reapplied and
	 * the preview restarted.
	 */
	boolean mPreviewRunning = false;

	public Button _bttHighScores;

	// accelerometro + Compass + Gravita'
	public Sensori sens;
	public static float[] direction;
	//Other Global Vars
	public int sfiga = 1;
	/**
	 * Parsed from the intent. It scales the enemy count, initial lifetimes, points per kill and
	 * the odds of a bonus enemy, and level 3 turns on the solarize effect.
	 */
	public int level = 1;
	/**
	 * Written on the UI thread by onPause and onResume and read by the timer thread and onDraw.
	 * While true, enemy timers stop and nothing is drawn.
	 */
	public boolean gamePaused = false;
	/**
	 * The same array object is handed to mDraw.enemies, so respawnEn's in-place replacements are
	 * seen through both references.
	 */
	public Enemy[] e;
	public DrawOnTop mDraw;
	public int sHeight;
	public int sWidth;
	/**
	 * Static, so the lowered values set when no orientation sensor is found stay in force for
	 * later instances in the same process.
	 */
	public static float MAX_TIME = 60;
	public static float MIN_TIME = 15;

	//Images
	public Bitmap[] mosqBmp =  new Bitmap[4];
	public Bitmap bmpSplat;
	public Bitmap bmpBonusBG;
	public Bitmap bmpGover;
	public Bitmap bmpLifeTxt;
	public Bitmap bmpHit;
	public Bitmap bmpLifeb;
	public Bitmap bmpLifeBar;
	public Bitmap bmpRadar;
	public Bitmap bmpEnrgBar;
	public Bitmap bmpEnergyTxt;
	/**
	 * Base enemy count. The array length is MAX_ENEMIES*level/2, e.g. 20*3/2 = 30 at level 3 and
	 * 20*1/2 = 10 at level 1.
	 */
	public int MAX_ENEMIES = 20;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// requestWindowFeature has to run before setContentView, which is why the window setup
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The client is only built here. onStart connects it, and the results arrive in
        // onConnected or onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder( this )
                .addConnectionCallbacks( this )
                .addOnConnectionFailedListener( this )
                .addApi( Games.API )
                .addScope( Games.SCOPE_GAMES )
                .build();

        setContentView(R.layout.camera);
        mSurfaceView = findViewById(R.id.surface_camera);
        mSurfaceView.setOnClickListener( this );
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Older Android versions need the push-buffer surface type for a camera preview display.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Get the selected level passed from Menu
		level = Integer.parseInt(getLvl());
        // Load a bunch of bitmaps
        if (bmpSplat == null){
            // Fields start null on a new instance, so each bitmap is decoded once per activity in
            // onCreate.
            bmpSplat = BitmapFactory.decodeResource(getResources(), R.drawable.splat);
        }
        if (bmpBonusBG == null){
            bmpBonusBG = BitmapFactory.decodeResource(getResources(), R.drawable.bonusbg);
        }

        if (bmpGover ==null){
            bmpGover = BitmapFactory.decodeResource(getResources(), R.drawable.gover);
        }

        if (bmpLifeTxt == null){
            bmpLifeTxt = BitmapFactory.decodeResource(getResources(), R.drawable.lifetext);
        }

        if (bmpHit == null){
            bmpHit = BitmapFactory.decodeResource(getResources(), R.drawable.hit);
        }

        if (bmpLifeb == null){
            bmpLifeb = BitmapFactory.decodeResource(getResources(), R.drawable.lifebonus);
        }

        if (bmpLifeBar == null){
            bmpLifeBar = BitmapFactory.decodeResource(getResources(), R.drawable.lifebar);
        }
        if (bmpRadar == null){
            bmpRadar = BitmapFactory.decodeResource(getResources(), R.drawable.radar);
        }
        if (bmpEnrgBar == null){
            bmpEnrgBar = BitmapFactory.decodeResource(getResources(), R.drawable.energybar);
        }
        if (bmpEnergyTxt == null){
            bmpEnergyTxt = BitmapFactory.decodeResource(getResources(), R.drawable.energytext);
        }

		if (mosqBmp[0] == null){
			mosqBmp[0] = BitmapFactory.decodeResource(getResources(), R.drawable.mosquitoa1);
		}
        if (mosqBmp[1] == null){
            mosqBmp[1] = BitmapFactory.decodeResource(getResources(), R.drawable.mosquitoa2);
        }
        if (mosqBmp[2] == null){
            mosqBmp[2] = BitmapFactory.decodeResource(getResources(), R.drawable.mosquitoa3);
        }
        if (mosqBmp[3] == null){
            mosqBmp[3] = BitmapFactory.decodeResource(getResources(), R.drawable.mosquitoa4);
        }
		// Added after setContentView, so the overlay sits above the camera SurfaceView. Its
		// constructor already starts the enemy timer.
		mDraw = new DrawOnTop(this);
		addContentView(mDraw, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// start accelerometro & compass
		sens = new Sensori(this, mDraw);

		// (if rientra) giocare senza OrientationSensor, meno nemici
		if (!sens.OrientationSensorFound){
			// Without an orientation sensor, enemies sit in fixed screen pixels, so fewer are
			// spawned and they live shorter.
			MAX_ENEMIES = 10;
			MIN_TIME = 8;
			MAX_TIME = 25;
		}
		// numero di nemici in base al livello
		e = new Enemy[MAX_ENEMIES*level/2];
		float[] posiz;
		Random r = new Random();
		// retrieve the display size
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// cycle through the enemy array
		for(int i = 0;i<e.length;i++){
			posiz = new float[2];
			if (sens.OrientationSensorFound){
				// World coordinates: x falls in [0,360) and y in [-30,90) after the shift. onDraw
				// converts them with the view direction.
				posiz[0]= 360*r.nextFloat();
				posiz[1]= 120*r.nextFloat();
				posiz[1] = posiz[1]-30;
			}else{
				// Screen pixels from the display size, so enemies land anywhere on the visible
				// area.
				posiz[0]= size.x*r.nextFloat();
				posiz[1]= size.y*r.nextFloat();
			}
			// nemico .. tempo .. e velocita'
			e[i] = new Enemy(posiz, (r.nextFloat()*MAX_TIME)+(MIN_TIME*level/2));
			// nemico speciale (bonus vita) a caso
			if (sens.OrientationSensorFound){
				// nextInt(n) returns a value in [0,n), so the bonus chance is 1/((level+1)*2),
				// e.g. 1/4 at level 1. Without the sensor it is 1/((level+1)*10), e.g. 1/20.
				sfiga = r.nextInt((level+1)*2);
			}else {
				sfiga = r.nextInt((level+1)*10);
			}
			// Only a zero draw marks the enemy as a life-bonus enemy.
			if (sfiga == 0){
				e[i].speciale = true;
			}
		}
		mDraw.enemies = e;
	}

	/**
	 * Returns the "Level" string extra, or "1" when the intent carries no extras. A Bundle without
	 * that key gives null from getString.
	 */
	private String getLvl(){
		String level = "1";
		if (getIntent().getExtras() != null){
			Bundle extras = getIntent().getExtras();
			try {
				level = extras.getString("Level");
			}catch(Exception e){
		}
		}
		return level;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * requestPermissions only raises the system prompt and returns at once, so Camera.open runs in
	 * the same call whatever the answer. If it throws, a toast shows the message and mCamera stays
	 * null, which both other surface callbacks check.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        try {
			int PERMISSION_REQUEST_CODE = 1;
			int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            // The request is made again after an earlier denial, while the system still asks.
            if ( permission != PackageManager.PERMISSION_GRANTED ) {
                ActivityCompat.requestPermissions( this,
                        new String[] { Manifest.permission.CAMERA },
                        PERMISSION_REQUEST_CODE );
            }
			// Index 0 is the first camera the platform lists.
			mCamera = Camera.open(0);
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(),
					"Do you have a Camera?? " + ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View view) {

    }

	@Override
	protected void onStart() {
		super.onStart();
		// Connecting in onStart means every return to the foreground tries to connect again.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
        Log.e(TAG,"onStop");
		super.onStop();
	}

	/**
	 * Stops a running preview, applies the colour effect and portrait rotation, then rebinds the
	 * surface and restarts the preview. It does nothing if the camera failed to open.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.e(TAG,"surfaceChanged");
		if (mCamera != null) {
			if (mPreviewRunning) {
				mCamera.stopPreview();
			}
            // orientation/solarize
            if (mCamera != null) {
                //Parameters solar
                Camera.Parameters p = mCamera.getParameters();

                //solarize on level 3
                if (level == 3) {
                    //Check if the solarize() effect is suppported
                    if (p.getSupportedColorEffects() != null
                            && p.getSupportedColorEffects().contains(Camera.Parameters.EFFECT_SOLARIZE)) {
                        //apply solarize effect
                        p.setColorEffect(Camera.Parameters.EFFECT_SOLARIZE);
                    }
                }

                //set portrait
                mCamera.setDisplayOrientation(90);
                // Raw key/value parameter sent together with setDisplayOrientation(90), which
                // rotates the preview image for the portrait-locked screen.
                p.set("orientation", "portrait");

                //update camera parameters
                mCamera.setParameters(p);
            }

            try {
				// On failure, only the stack trace is printed and mPreviewRunning stays false, so
				// the next surfaceChanged won't call stopPreview.
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
				mPreviewRunning = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releases the camera so other apps can use it. The null reference makes later surfaceChanged
	 * calls skip the camera, and the game-over posterize step in onDraw ends in its empty catch.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e(TAG,"surfaceDestroyed");
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
				mPreviewRunning = false;
				mCamera.release();
				mCamera = null;
			} catch (Exception ex) {
				Log.e(getString(R.string.app_name),
						"failed to destroy Camera");
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		sens.onResume();
		// Clearing the flag lets the already running timer resume counting enemies down on its
		// next tick.
		gamePaused = false;
	}

	@Override
	protected void onDestroy() {
		// The timer thread would otherwise keep running and hold the activity and its bitmaps.
		mDraw.t.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sens.onPause();
		// The timer keeps firing every 100 ms while paused; its run method just skips all work.
		gamePaused = true;
        // Only a hint to the runtime; collection isn't guaranteed.
        System.gc();
	}

    @Override
    public void onConnectionSuspended(int i) {
        // Attempt to reconnect
        mGoogleApiClient.connect();

    }

    /**
     * Unlocks the startup achievement on each successful connection. It also unlocks first blood
     * when kills were already made, because onTouchEvent unlocks it only if the client is
     * connected at the moment of the first kill.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            Games.Achievements.unlock( mGoogleApiClient,
                    getResources().getString(
                            R.string.achievement_startup) );

            if (mDraw.killed>0 && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Games.Achievements.unlock( mGoogleApiClient,
                        getResources().getString(R.string.achievement_first_blood));
            }

        }
        catch ( Exception ex )
        {
            Log.e( TAG, "Failed to unlock achievement: " + ex.getMessage() );
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures reported while a resolution is under way are ignored.
        if (!mResolvingConnectionFailure) {
            // Only when not already resolving a connection error
            if (mSignInClicked || mAutoStartSignInflow) {
                mAutoStartSignInflow = false;
                mSignInClicked = false;
                mResolvingConnectionFailure = true;

                // Attempt to resolve the connection failure using BaseGameUtils.
                if (!BaseGameUtils.resolveConnectionFailure( this,
                        mGoogleApiClient, connectionResult,
                        RC_SIGN_IN, "There was an issue with sign-in, please try again later." ) )
                {
                    // False means no resolution was started, so the flag is cleared. Otherwise it
                    // stays true while the resolution runs.
                    mResolvingConnectionFailure = false;
                }
            }

        }
    }

    /**
     * Full-screen overlay that draws the game above the camera preview, turns taps into kills and
     * owns the timer that ages enemies. Its state is written from both the UI thread and the timer
     * thread.
     */
    class DrawOnTop extends View {

		/**
		 * Read by onDraw as the view direction, which shifts enemies on screen. It is not written
		 * anywhere in this class.
		 */
		public float[] dir = new float[3];
		public int punti = 0;
		public String txt = "+";
		public float x;
		public float y = 0;
		public int killed;
		/**
		 * Combo counter: +1 on each kill and reset to 1 whenever an enemy's timer expires. It also
		 * multiplies the points per kill.
		 */
		public int bonus;
		/**
		 * Starts at 100 and moves in steps of 10: -10 per escaped enemy, and +10 per bonus kill
		 * only while below 100. It therefore stays a multiple of 10 no higher than 100.
		 */
		public int life = 100;
		public boolean gOver = false;
		public boolean radarOn = false;
		/**
		 * Radar energy in 0..100, drained while the radar is on and refilled while it is off.
		 */
		public int energy = 100;
		/**
		 * splat[0] is a tick countdown set to 5 on a kill, [1] and [2] hold the splat's top-left
		 * pixel, and [3] is 1 while the life-bonus icon should show. The splat is drawn only at
		 * counts 5 and 4, about 200 ms of ticks, while the bonus icon stays until the count
		 * reaches 0 and a later tick clears [3].
		 */
		int[] splat = new int[4];
		/**
		 * Set after the first game-over tick so the score is submitted at most once.
		 */
		boolean hScores = false;
		/**
		 * Set by the timer when an enemy escapes and cleared by the next onDraw after it paints
		 * the full-screen hit image.
		 */
		public boolean hit = false;
		long old = 0;
		public int H;
		public int W;
		long dt;

		/**
		 * Animation frame index in 0..3. It advances once per enemy drawn, not once per frame.
		 */
		int n = 0;

		/**
		 * Only left, top and bottom matter; onDraw sets right from life on every frame.
		 */
		RectF rectLifeBar = new RectF(100,15,2,60);
		RectF rectEnrgBar = new RectF(100,75,2,120);

		public int frames;
		public float fps;

		long actualTime = 0;
		long lastExecTime = 0;

		/**
		 * Minimum number of milliseconds between energy steps, measured between draws through
		 * lastExecTime.
		 */
		final long INTERVAL_TIME = 15;

		public Enemy[] enemies;

		public Context ctx;
		/**
		 * Runs updateEn on its own thread and is cancelled in onDestroy.
		 */
		public final Timer t;

		public Paint paint;


		public DrawOnTop(Context context) {

			super(context);
			life = 100;
			energy = 100;
			W = getWidth();
			ctx = context;
			t = new Timer();
			// First tick after 1 s, then every 100 ms.
			t.schedule(new updateEn(),1000, 100);

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2);
		}

        /**
         * Places a fresh enemy in slot i, the same way onCreate does, but off-sensor positions
         * come from this view's size. The lifetime is MAX_TIME*rand + MIN_TIME with no level term,
         * e.g. at level 3 the base is 15, where onCreate used 15*3/2 = 22.5. It is called from
         * both the touch handler and the timer thread.
         */
        public void respawnEn(int i){
            float[] posiz;
            Random r = new Random();
            posiz = new float[2];
            if (sens.OrientationSensorFound){
                posiz[0]= 360*r.nextFloat();
                posiz[1]= 120*r.nextFloat();
                posiz[1] = posiz[1]-30;
            }else{
                posiz[0]= getWidth()*r.nextFloat();
                posiz[1]= getHeight()*r.nextFloat();
            }
            enemies[i] = new Enemy(posiz, (r.nextFloat()*MAX_TIME)+MIN_TIME);
            // nemico speciale (bonus vita) a caso
            if (sens.OrientationSensorFound){
                sfiga = r.nextInt((level+1)*2);
            }else {
                sfiga = r.nextInt((level+1)*10);
            }
            if (sfiga == 0){
                enemies[i].speciale = true;
            }
        }

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// The width read in the constructor is 0, as no layout has been done yet.
			W = w;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only a press can kill, and nothing happens once the game is over. Release is handled
			// below in every state.
			if (event.getAction() == MotionEvent.ACTION_DOWN && !gOver) {
				// Growth of the hit box per elapsed time unit. At spawn elapsed is 0, so the box
				// is empty and a new enemy can't be hit yet.
				float r = 5.5f;

				x = event.getX();
				y = event.getY();
				// per velocizzare
				float screenPosX;
				float screenPosY;
				float elapsed;

				for(int i = 0;i<enemies.length;i++){
					if (enemies[i].isActive()){
						screenPosX = enemies[i].screenPosX;
						screenPosY = enemies[i].screenPosY;
						// The hit box grows as the timer runs down. elapsed is the time gone by
						// since the spawn, so the half-width is elapsed*5.5 px, e.g. 55 px after 10
						// units. The loop does not stop at the first hit, so one tap can kill
						// several overlapping enemies.
						elapsed = enemies[i].StartTimer - enemies[i].timer;
						// controllo toccato il nemico
						if (screenPosX - elapsed*r < x && screenPosX +elapsed*r > x && screenPosY - elapsed*r < y && screenPosY +elapsed*r > y){
							Vibrator vv = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							vv.vibrate(100);
							enemies[i].attivo = false;
							killed++;
							bonus++;
							if (sens.OrientationSensorFound){
								// Integer maths: bonus 4 at level 3 gives 4*3/2+1 = 7 points with
								// the sensor and 4*3/4+1 = 4 without.
								punti += (bonus*level/2)+1;
							}else {
								punti += (bonus*level/4)+1;
							}
							// Starts the splat countdown that updateEn decrements every tick.
							splat[0] = 5;
							splat[1] = (int)enemies[i].screenPosX-(bmpSplat.getWidth()/2);
							splat[2] = (int)enemies[i].screenPosY-(bmpSplat.getHeight()/2);
							// Only on the very first kill, and only if already connected;
							// onConnected covers a later connection.
							if (killed==1 && mGoogleApiClient != null && mGoogleApiClient.isConnected()){
								Games.Achievements.unlock( mGoogleApiClient,
                                        getResources().getString(R.string.achievement_first_blood));
                            }
							if (enemies[i].speciale){
								// Because life is always a multiple of 10, this cap keeps it from
								// exceeding 100.
								if (life < 100){
									life += 10;
								}
								splat[3] = 1;
							}
							respawnEn(i);
						}
					}
				}
				// radar button area at the bottom center
				if (x > getWidth()/2-bmpSplat.getWidth()/2 && x < getWidth()/2+bmpSplat.getWidth()/2
						&& y > getHeight()-(bmpSplat.getHeight()+10)
						&& y < getHeight()-10){
					radarOn = true;
					Log.d(TAG, "---===RADAR ON===---");
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				radarOn = false;
				Log.d(TAG, "---===RADAR OFF ===---");
			}
			// Returning true keeps the rest of the gesture coming to this view, which is how
			// ACTION_UP reaches the radar-off branch.
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// scala is pixels per world unit. tollerenza stretches the enemy image right and down
			// as it ages.
			float scala = 9f;
			float tollerenza = 6.5f;
			if (!gOver){
				// game not paused
				if (!gamePaused){
					paint.setStyle(Paint.Style.FILL);
					// se splat active == true
					if (splat[0] > 0) {
						if (splat[0]>=4) {
							canvas.drawBitmap(bmpSplat, splat[1], splat[2], paint);
						}
						// life bonus
						if (splat[3] == 1){
							canvas.drawBitmap(bmpLifeb, splat[1], splat[2]-bmpLifeb.getHeight(), paint);
						}

					}
					if (hit){
						canvas.drawBitmap(bmpHit,
                                new Rect(0,0,bmpHit.getWidth(),bmpHit.getHeight()),
                                new Rect(0,0,getWidth(), getHeight()), paint);
						hit = false;
					}

					float elapsed,tmpx,tmpy;
					for(int i = 0;i<enemies.length;i++){
					    if (enemies[i].isActive()){
                            if (sens.OrientationSensorFound){
                                // With the sensor, the world position is shifted by the view
                                // direction. x = pos0*9 + W - dir0*9, e.g. pos0 = dir0 puts the
                                // enemy at x = W, the right edge. y = -pos1*9 - dir1*9 + 120, e.g.
                                // pos1 = 10 and dir1 = -10 gives 120.
                                enemies[i].screenPosX = (enemies[i].position[0]*scala) + (W- (dir[0]*scala));
                                enemies[i].screenPosY =-(enemies[i].position[1]*scala) + (-dir[1]*scala)+120;
                                // appoggi
                                tmpx = enemies[i].screenPosX;
                                tmpy = enemies[i].screenPosY;
                            }else {
                                // Without the sensor, the stored screen position is used as is.
                                tmpx = enemies[i].screenPosX;
                                tmpy = enemies[i].screenPosY;
                            }
                            // nemici fuori dallo schermo
                            if (tmpx > getWidth() || tmpx < 0 || tmpy > getHeight() || tmpy < 0) {

                                paint.setColor(Color.argb(250, 50, 200, 10));
                                float x = enemies[i].screenPosX - getWidth()/2;
                                float y = enemies[i].screenPosY - getHeight()/2;
                                // pp ends as the point, relative to the centre, where the ray from
                                // the centre toward the enemy meets the screen border. For
                                // example, W=400, H=800 and an enemy at (400,-100) from the centre
                                // give m=-0.25, then left=1600 and top=-400. Since 1600 > 200, the
                                // point is clamped to the right edge at (200,-50).
                                float m = y / x;

                                RectF pp = new RectF();

                                if (y < 0) {
                                    pp.left = -getHeight() / 2 / m;
                                    pp.top = - getHeight()/2;
                                } else {
                                    pp.left = getHeight() / 2 / m;
                                    pp.top = getHeight()/2;
                                }

                                if (pp.left < -getWidth()/2) {
                                    pp.left = - getWidth()/2;
                                    pp.top = - getWidth()/ 2 * m;
                                } else if (pp.left > getWidth()/2) {
                                    pp.left = getWidth()/2;
                                    pp.top = getWidth() / 2 * m;
                                }

                                actualTime = System.currentTimeMillis();
                                long deltaTime = actualTime - lastExecTime;
                                // radar: consuma energia, altrimenti la ricarica
                                if (radarOn && energy > 0){
                                    canvas.drawLine(tmpx, tmpy, getWidth()/2,  getHeight() / 2, paint);
                                    if (deltaTime >= INTERVAL_TIME) {
                                        energy--;
                                        lastExecTime = actualTime;
                                    }
                                }else {
                                    if (!radarOn) {
                                        if (deltaTime >= INTERVAL_TIME && energy < 100) {
                                            energy++;
                                            lastExecTime = actualTime;
                                        }
                                    }
                                }
                            }else {
                                // nemici su schermo
                                paint.setColor(Color.argb(255, 255, 255, 255));
                                // The image grows with elapsed and spreads mostly right and down,
                                // e.g. elapsed 10 gives x-10 to x+65. The hit box in onTouchEvent
                                // is symmetric, x-55 to x+55 for the same value.
                                elapsed = enemies[i].StartTimer - enemies[i].timer;
                                // immagine super nemico
                                if (e[i].speciale){
                                    canvas.drawBitmap(bmpBonusBG,
                                            new Rect(0,0,bmpBonusBG.getWidth(),bmpBonusBG.getHeight()),
                                            new RectF(tmpx-elapsed-5, tmpy-elapsed-5, tmpx+5+elapsed*tollerenza, tmpy+5+elapsed*tollerenza),
                                            paint
                                    );
                                }
                                // immagine nemico
                                canvas.drawBitmap(mosqBmp[n],
                                        new Rect(0,0,mosqBmp[n].getWidth(),mosqBmp[n].getHeight()),
                                        new RectF(tmpx-elapsed, tmpy-elapsed, tmpx+elapsed*tollerenza, tmpy+elapsed*tollerenza), paint
                                );
                                // Wraps after the fourth mosquito bitmap.
                                if (n == 3){
                                    n=0;
                                }else {
                                    n++;
                                }
                            }
                        }
					}
					float textX = 5;
					float bottomMargin = 50;
					paint.setColor(Color.GREEN);
					paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.custom_text_size));
					canvas.drawText(("Killed: " + killed + " -  " + punti + " Points"), textX, getHeight() - bottomMargin, paint);

					// ascent is negative, so the sum shrinks bottomMargin and the combo line is
					// drawn below the kill count.
					bottomMargin += (paint.ascent() + paint.descent());
					paint.setColor(Color.RED);
					// While the combo is above 4, the text colour is random and the unlock call
					// runs on every frame; failures, such as a client that isn't connected, are
					// only logged.
					if (bonus > 4) {
						// colore arcobaleno casuale
						Random rnd = new Random();
						paint.setColor(Color.argb(255, rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255)));
						canvas.drawText(("Combo: " + bonus + "X"), textX, getHeight() - bottomMargin, paint);
                        try {
                            Games.Achievements.unlock( mGoogleApiClient, getString( R.string.achievement_combotime ) );
                        }
                        catch ( Exception ex )
                        {
                            Log.e( TAG, "Failed to unlock achievement: " + ex.getMessage() );
                        }
					} else {
						canvas.drawText(("Combo: " + bonus + "X"), textX, getHeight() - bottomMargin, paint);
					}

					// Like the combo unlock, this runs on each frame once the score passes 9.
					if (punti > 9) {
						try {
                            Games.Achievements.unlock( mGoogleApiClient, getString( R.string.achievement_cccombo_freak ) );
                        }
                        catch ( Exception ex )
                        {
                            Log.e( TAG, "Failed to unlock achievement: " + ex.getMessage() );
                        }
                    }


					// hud nostro barre
					canvas.drawBitmap(bmpLifeTxt,
                            new Rect(0,0,bmpLifeTxt.getWidth(),bmpLifeTxt.getHeight()),
                            new RectF(10,15,90,60),
                            paint);
					canvas.drawBitmap(bmpEnergyTxt,
                            new Rect(0,0,bmpEnergyTxt.getWidth(),bmpEnergyTxt.getHeight()),
                            new RectF(10,75,90,120),
                            paint);

					// Bar length scales with life, e.g. width 480 and life 50 give right =
					// 460*50/100 = 230. It is skipped when right falls below 100, the bar's left
					// edge, e.g. life 10 gives 46.
					rectLifeBar.right = ((getWidth()-20)*life)/100;
					if (rectLifeBar.right >= 100){
						canvas.drawBitmap(bmpLifeBar, null, rectLifeBar, paint);
					}
					// Rebuilt on every frame, and its right edge is at once replaced by the energy
					// scale. Unlike the life bar, it is drawn with no check against the left edge.
					rectEnrgBar = new RectF(100, 75, 420, 120);
					rectEnrgBar.right = ((getWidth()-20)*energy)/100;
					canvas.drawBitmap(bmpEnrgBar, null, rectEnrgBar, paint);
					// radar solo con sensore di orientamento
					if (sens.OrientationSensorFound) {

						// Drawn at half the bitmap size, centred at the bottom 50 px above the
						// edge.
						canvas.drawBitmap(bmpRadar, null,
								new RectF(getWidth() / 2 - bmpRadar.getWidth() / 4,
										getHeight() - (bmpRadar.getHeight() / 2 + 50),
										getWidth() / 2 + bmpRadar.getWidth() / 4,
										getHeight() - 50),
								paint);
					}
				}
			}else{
				// game over
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.RED);
				canvas.drawBitmap(bmpGover,
						new Rect(
							0,
							0,
							bmpGover.getWidth(),
								bmpGover.getHeight()),
						new RectF(
							getWidth() / 2 - bmpGover.getWidth() / 2,
							getHeight()/2-bmpGover.getHeight()/2,
							getWidth() / 2 + bmpGover.getWidth() / 2,
							getHeight()/2+bmpGover.getHeight()/2),
							paint
						);
				// Final tally drawn under the game-over image.
				canvas.drawText("TOT Killed: " + killed + " POINTS: " + punti, 10,getHeight()-25, paint);

				//Parameters posterize
				try {
					// Posterizes the live preview at game over. Any exception, such as a released
					// camera or a null list of supported effects, is swallowed.
					Camera.Parameters p = mCamera.getParameters();
					//Check if the posterize effect is suppported
					if(p.getSupportedColorEffects().contains(Camera.Parameters.EFFECT_POSTERIZE)) {
						//apply posterize effect
						p.setColorEffect(Camera.Parameters.EFFECT_POSTERIZE);
						//update camera parameters
						mCamera.setParameters(p);
					}
				} catch (final Exception e) {
				}
			}
			super.onDraw(canvas);
		}

		/**
		 * Passing -1 centres on that axis. x estimates the text width as half the text size per
		 * character, e.g. width 480, size 40 and 10 characters give (480-40*5)/2 = 140. y puts the
		 * text's vertical middle on the canvas centre.
		 */
		private void drawText(String txt, float x, float y, Canvas c, Paint p){
			if (x == -1){
				x = (c.getWidth() - (p.getTextSize()*Math.abs(txt.length()/2)))/2;
			}

			if (y == -1){
				y = (c.getHeight()/2) - ((p.descent()+p.ascent())/2);
			}
			c.drawText(txt, x, y, p);
		}

		/**
		 * Clase Timer dove controllare serialmente i timer dei nemici
		 *
		 */
		class updateEn extends TimerTask {
			/**
			 * Fetched once when the task is created, then reused on every tick.
			 */
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			/**
			 * Each tick runs on the timer thread. Every active enemy loses 0.2 of its timer, so a
			 * timer of 30 lasts 150 ticks, about 15 s.
			 */
			public void run() {
				if (!gOver) {
					if (!gamePaused) {
						for (int i = 0; i < enemies.length; i++) {
							if (enemies[i].isActive()) {
								enemies[i].timer -= 0.2f;
								// An escaped enemy costs 10 life, resets the combo, flashes the
								// hit image and respawns in the same slot.
								if (enemies[i].timer <= 0) {
									enemies[i].attivo = false;
									v.vibrate(50);
									hit = true;
									life -= 10;
									bonus = 1;
									respawnEn(i);
									if (life < 1){
										gOver = true;
										// Repeat index -1 plays the pattern once.
										v.vibrate(new long[]{0,150,150,150,150,1300},-1);
									}
								}
							}
						}
						// Asks for a repaint from this non-UI thread, so the overlay redraws about
						// every 100 ms during play.
						postInvalidate();
						// Counts the splat down each tick. Once it reaches 0, a later tick clears
						// the bonus flag, so the bonus icon outlives the splat image.
						if (splat[0] > 0) {
							splat[0] -= 1;
						}else{
							if (splat[3] != 0){
								splat[3] = 0;
							}
						}

					}
				} else {
					// Runs on the first tick after game over. If the client isn't connected then,
					// hScores is still set and nothing is submitted later.
					if (!hScores) {
                        if ( mGoogleApiClient.isConnected() && mDraw.punti > 0){
                            Games.Achievements.increment(mGoogleApiClient, getString(R.string.achievement_addicted), 1 );
                            Games.Leaderboards.submitScore(mGoogleApiClient,
                                    getString(R.string.LEADERBOARD_ID),
                                    mDraw.punti);
                            Log.v("MCK", "ok, submitting score " + mDraw.punti);

                            // The highscore achievement needs more than 5000 points in a single
                            // game.
                            if (mDraw.punti > 5000) {
                                Games.Achievements.unlock( mGoogleApiClient, getString( R.string.achievement_highscore ) );
                            }
                        }
						hScores = true;
					}
				}
			}
		}
	}
}
