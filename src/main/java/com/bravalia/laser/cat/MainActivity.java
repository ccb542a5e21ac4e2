/*
 * Runs a one-screen cat toy: a start menu, then a laser dot that glides between random points
 * until touched and jumps to a new spot on release. Sizes measured once in a pre-draw pass set the
 * dot size and the range of random positions, so the laser can only start after that pass.
 * yesClick blocks menu, share and back actions while a slide animation runs. GAdv shows an ad each
 * time play returns to the menu. A second dot image is unlocked through a rewarded video from
 * UnityAdsLoader, and the unlock is stored in shared preferences.
 */
package com.bravalia.laser.cat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import org.wazzapps.sdk.WazzTrackedActivity;

public class MainActivity extends AppCompatActivity implements UnityAdsLoader.UnityAdsLoaderCallback, WazzTrackedActivity {

	private static String TAG = "MeowLaser";
	private File imageFile;
	ImageView laserButton;
	ImageView pointer;
	public GAdv adv;
	private String share_link = "";
    private boolean yesClick = true;
    int startAD = 0;
    private int layoutX,layoutY;
    private SharedPreferences sPref;
    private int height, laserW, laserH, laserScreenX, laserScreenY;
    private RelativeLayout rellayout;
    
    AnimatorSet animSetXY;
    ObjectAnimator xTranslate;
    ObjectAnimator yTranslate;
    int moveDur = 1000;
    
    View laser;
    private UnityAdsLoader unityAds;
    int laserCount = 0;
    /**
     * True while the default images are in place: the button shows point1 and the moving dot shows
     * point. Each swap reverses both.
     */
    boolean isRedLaser = true;
    
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);  
        share_link = getResources().getString(R.string.share_link);
        isRedLaser = true;
        laserButton = (ImageView) findViewById(R.id.button_unlock);
        pointer = (ImageView) findViewById(R.id.laser);
        laserButton.setImageResource(R.mipmap.point1);
        pointer.setImageResource(R.mipmap.point);
        // Leaving the default skin is gated by getVar on "laser1", the key OnVideoWatched writes;
        // the other outcome opens the unlock dialog. Returning to the default needs no check.
        laserButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isRedLaser) {
                    if (getVar("laser1") != "") {
                        laserButton.setImageResource(R.mipmap.point);
                        pointer.setImageResource(R.mipmap.point1);
                        isRedLaser = false;
                    } else {
                        showOffer(getString(R.string.unlock), getString(R.string.yes), getString(R.string.no), "laser1");
                    }
                } else {
                    isRedLaser = true;
                    laserButton.setImageResource(R.mipmap.point1);
                    pointer.setImageResource(R.mipmap.point);
                }
            }
        });
        adv = new GAdv(MainActivity.this);
        unityAds = new UnityAdsLoader(this, false, "YOUR_UNITY_GAME_ID", this);
        rellayout = (RelativeLayout) findViewById(R.id.rootView);
        rellayout.setKeepScreenOn(true);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Adds a margin to the screen height, larger on tall screens: 1920 px gives 1950, which
        // exceeds 1000, so it becomes 1970.
        height = displaymetrics.heightPixels+30;
        if(height>1000) {
        	height = displaymetrics.heightPixels+50;
        }
        Log.d("viewheight",String.valueOf(height));
        final int[] finalHeight = new int[1];
        final int[] finalWidth = new int[1];
        ViewTreeObserver vto = findViewById(R.id.laser_layout).getViewTreeObserver(); 
        // Runs once, when laser_layout first has measured sizes. The listener removes itself and
        // returns true so that frame still draws. The one-element arrays let the anonymous class
        // write its results.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        	
        	
        	@Override
        	public boolean onPreDraw() {
        		findViewById(R.id.laser_layout).getViewTreeObserver().removeOnPreDrawListener(this);
        		finalHeight[0] = findViewById(R.id.laser_layout).getMeasuredHeight();
        		finalWidth[0] = findViewById(R.id.laser_layout).getMeasuredWidth();
        		layoutX = finalWidth[0];
        		layoutY = finalHeight[0];
        		// The dot is a square 18% of the layout width, and laserScreenX/Y are the largest
        		// top-left positions that keep it inside: a 1080 px wide layout gives 194 px and
        		// an X range of 886.
        		laserW = (int)(finalWidth[0]*0.18);
        		laserH = (int)(finalWidth[0]*0.18);
        		laserScreenX = layoutX-laserW;
        		laserScreenY = layoutY-laserH;
        		RelativeLayout.LayoutParams logo = (RelativeLayout.LayoutParams) findViewById(R.id.logo).getLayoutParams();
				// The logo and both menu buttons take two thirds of the layout width, 720 px for
				// 1080.
				logo.width = (int)(finalWidth[0]/1.5);
				findViewById(R.id.logo).setLayoutParams(logo);
				RelativeLayout.LayoutParams menu1 = (RelativeLayout.LayoutParams) findViewById(R.id.menu_start).getLayoutParams();
				menu1.width = (int)(finalWidth[0]/1.5);
				findViewById(R.id.menu_start).setLayoutParams(menu1);
				RelativeLayout.LayoutParams menu2 = (RelativeLayout.LayoutParams) findViewById(R.id.menu_more).getLayoutParams();
				menu2.width = (int)(finalWidth[0]/1.5);
				findViewById(R.id.menu_more).setLayoutParams(menu2);
        		return true;
        	} 
        });
        
        findViewById(R.id.sh).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writes the launcher icon as a JPEG at quality 80, named by the current time,
				// into a MeowLaser folder under public Pictures. It then shares the file with a
				// caption built from string resources and share_link. The share intent is sent
				// only after the file is written and closed; any exception stops before it.
				if(yesClick) {
					String sharerText = getString(R.string.iplay) + getString(R.string.inapp) +
								" " + getString(R.string.app_name) + " " + getString(R.string.hash) + " " + share_link;
					bitmap_share = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
					if(bitmap_share !=null) {
						File wallpaperDirectory = new File(Environment.getExternalStoragePublicDirectory(
				                Environment.DIRECTORY_PICTURES) + "/MeowLaser/");
						wallpaperDirectory.mkdirs();
						String mPath = "laser_" +  String.valueOf(System.currentTimeMillis()) + ".jpg";
						imageFile = new File(wallpaperDirectory, mPath);
						OutputStream fout = null;
						try {
							fout = new FileOutputStream(imageFile);
							bitmap_share.compress(Bitmap.CompressFormat.JPEG, 80, fout);
							fout.flush();
							fout.close();
							createShareIntent(Uri.fromFile(imageFile), sharerText);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							// Only the constructor's FileNotFoundException leaves fout unset, so a
							// failed write or flush closes the stream here.
							try {
								fout.close();
							} catch (IOException ignored) {
							}
						}
					}
				}
			}
		});
        
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				repeat();
			}
		});
        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens this package's store page through the market scheme, falling back to the
				// web page when no app handles that scheme.
				try {
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
				}
			}
		});

        // A click listener makes the view clickable, so taps on the loading overlay and on the
        // start screen are consumed here rather than reaching views underneath.
        findViewById(R.id.loading).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
        findViewById(R.id.startscreen).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
			}
		});
        findViewById(R.id.menu_more).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(yesClick) {
				    try {
				    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Studio")));
				    } catch (ActivityNotFoundException anfe) {
				    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example+Studio")));
				    }
				}	
			}
		});
        findViewById(R.id.menu_start).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// yesClick stays false until the slide-out ends, so a second tap, a share or a
				// back press cannot start another transition. The game views appear and the laser
				// starts only when the animation finishes. The laser field is assigned later in
				// onCreate, which completes before any click can arrive.
				if(yesClick) {
					yesClick = false;
					YoYo.with(Techniques.SlideOutLeft)
			          .duration(500)
			          .withListener(new Animator.AnimatorListener() {
			        
							@Override
							public void onAnimationStart(Animator animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animator animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animator animation) {
								yesClick = true;
					    	    findViewById(R.id.startscreen).setVisibility(View.INVISIBLE);
                				findViewById(R.id.button_back).setVisibility(View.VISIBLE);
                				findViewById(R.id.button_unlock).setVisibility(View.VISIBLE);
			        			laser.setVisibility(View.VISIBLE);
			        			setLaser();
							}
							
							@Override
							public void onAnimationCancel(Animator animation) {
								
							}
						})
			          .playOn(findViewById(R.id.startscreen));
				}
			}
		});
        laser = findViewById(R.id.laser);
        // Returning true consumes ACTION_DOWN, which this view needs in order to receive the
        // matching ACTION_UP. A press hides the dot and stops its motion; a release places it at a
        // new random spot and restarts it.
        laser.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action)
			   {
				    case MotionEvent.ACTION_DOWN:
				    	laser.setVisibility(View.INVISIBLE);
				    	cancelAnimation();
				    break;
				    case MotionEvent.ACTION_UP:
				    	setLaser();
				    break;				    		    	
			   }
				return true;
			}
		});
    }
	
	/**
	 * Places the dot at a random top-left margin within laserScreenX by laserScreenY, sized laserW
	 * square, then starts the movement chain from there. Both ranges must be positive, because
	 * nextInt throws on zero, so this must not run before the pre-draw pass. With laserScreenX at
	 * 886, the X margin is 0 to 885.
	 */
	private void setLaser() {
		Random r = new Random();
    	Random r2 = new Random();
    	int newXpos = r.nextInt(laserScreenX);
    	int newYpos = r2.nextInt(laserScreenY);
    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) laser.getLayoutParams();
    	lp.topMargin = newYpos;
    	lp.leftMargin = newXpos;
    	lp.width = laserW;
		lp.height = laserH;
		laser.setLayoutParams(lp);
		laser.invalidate();
    	startLaser(newXpos,newYpos);
	}
	
	
	/**
	 * Animates x and y together, linearly over moveDur ms, from the given point to a new random
	 * target. When the set ends, onAnimationEnd starts the next leg from that target, so the dot
	 * keeps moving until cancelAnimation removes the listener. The delayed post shows the dot 100
	 * ms after a leg starts, undoing a touch's hide.
	 */
	private void startLaser(int xPos, int yPos) {
		
		Random r = new Random();
    	Random r2 = new Random();
    	final int positionX = r.nextInt(laserScreenX);
    	final int positionY = r2.nextInt(laserScreenY);
		xTranslate = ObjectAnimator.ofFloat(laser, "x", xPos, positionX);
		xTranslate.setDuration(moveDur);
		xTranslate.setInterpolator(new LinearInterpolator());
		yTranslate = ObjectAnimator.ofFloat(laser, "y", yPos, positionY);
		yTranslate.setDuration(moveDur);
		yTranslate.setInterpolator(new LinearInterpolator());
		animSetXY = new AnimatorSet();
		animSetXY.addListener(new android.animation.Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(android.animation.Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(android.animation.Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(android.animation.Animator animation) {
				startLaser(positionX, positionY);
			}
			
			@Override
			public void onAnimationCancel(android.animation.Animator animation) {
				
			}
		});
		animSetXY.playTogether(xTranslate, yTranslate);
		animSetXY.start();
		Handler laserHdl = new Handler();
		laserHdl.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				laser.setVisibility(View.VISIBLE);
			}
		}, 100);
	}
	
	private void cancelAnimation() {        
        if(animSetXY!=null) {
        	// Listeners are removed before end() because end() fires onAnimationEnd, which would
        	// otherwise start another leg.
        	animSetXY.removeAllListeners();
        	animSetXY.end();
        	animSetXY.cancel();
        }
        laser.clearAnimation();
    }
	
	
    Bitmap bitmap_share;   
    
    /**
     * Sends the image Uri and the caption together in one ACTION_SEND intent with an image MIME
     * type.
     */
    private void createShareIntent(Uri uri, String caption) {
    	Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, caption);
        startActivity(share);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the menu key so it has no effect; every other key gets default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
    
	@Override
	public void onBackPressed() {
		// An invisible start screen means a game is running, so Back returns to the menu instead
		// of leaving the activity.
		if(findViewById(R.id.startscreen).getVisibility() == View.INVISIBLE) {
			repeat();
		}
		else {
		super.onBackPressed();
		}
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		if(adv != null) {
			adv.onResume();
		}
		unityAds.onResume();
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {


	}
		
	/**
	 * Returns from the game to the menu, but only when no transition is running. It shows an ad
	 * through GAdv, stops the laser, swaps the visible views and slides the start screen in, then
	 * restores yesClick when the slide ends. Used by both the back button and onBackPressed.
	 */
	private void repeat() {
		if(yesClick) {
			adv.showAD();
			yesClick = false;
			cancelAnimation();
			startAD = 0;
			findViewById(R.id.button_back).setVisibility(View.INVISIBLE);
			findViewById(R.id.button_unlock).setVisibility(View.INVISIBLE);
    	    findViewById(R.id.startscreen).setVisibility(View.VISIBLE);
			laser.setVisibility(View.INVISIBLE);
			
			YoYo.with(Techniques.SlideInLeft)
	          .duration(500)
	          .withListener(new Animator.AnimatorListener() {
	        
					@Override
					public void onAnimationStart(Animator animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						yesClick = true;
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						
					}
				})
	          .playOn(findViewById(R.id.startscreen));
		}
	}

	@Override
	public String getActivityName() {
		return "MainActivity";
	}

    /**
     * Both helpers reopen the same private preferences file, named from the package, and swallow
     * any exception. commit writes synchronously, and a failed write is silently lost.
     */
    private void setVar(String settingName, String settingValue) {
        try {
            sPref = getSharedPreferences("var_" + getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();
            ed.putString(settingName, settingValue);
            ed.commit();
        } catch (Exception e) {
        }
    }
    
    /**
     * Returns the stored string, or an empty string when the key is absent or the read throws.
     */
    private String getVar(String settingName) {
        String result = "";
        try {
            sPref = getSharedPreferences("var_" + getPackageName(), MODE_PRIVATE);
            result = sPref.getString(settingName, "");
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * Callback from UnityAdsLoader for the given item. It stores "1" under the item id so the
     * unlock survives restarts, and switches to the alternate skin at once.
     */
    @Override
    public void OnVideoWatched(String itemId) {
        setVar(itemId, "1");
        laserButton.setImageResource(R.mipmap.point);
        pointer.setImageResource(R.mipmap.point1);
        isRedLaser = false;
    }

    /**
     * Both buttons share one listener, but only BUTTON_POSITIVE acts, so No just closes the
     * dialog. Yes plays the video for itemId when unityAds can show one; otherwise, or if the call
     * throws, a toast reports the failure.
     */
    private void showOffer(String msg, String yesString, String noString, final String itemId) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            if (unityAds.canShow()) {
                                unityAds.ShowVideoForItem(itemId);
                            } else {
                                showVideoError();
                            }
                        } catch (Exception e) {
                            showVideoError();
                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setPositiveButton(yesString, dialogClickListener)
                .setNegativeButton(noString, dialogClickListener).show();
    }

    private void showVideoError() {
        Toast.makeText(this, getString(R.string.notdownload), Toast.LENGTH_SHORT).show();
    }




}
