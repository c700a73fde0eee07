/*
 * Plays a media file or stream through FFMpegPlayer on this SurfaceView and, in playback mode,
 * attaches a ClipVideoControllerView that drives the player through the MediaPlayerControl
 * methods. setVideoPath creates the player on a background thread and polls until the surface is
 * valid and shown. It then posts initializeVideo to the UI thread, which sets the display and
 * starts initializeThread to set the data source, prepare and start. Outcomes go as Messages to
 * the Handler passed to initVideoView, so initVideoView must run before setVideoPath. The surface
 * callbacks and release() share shouldInterrupt, isSleeping, isInitilizing and this view's monitor
 * to stop the loader threads before the player is released.
 */
package com.jalbebex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.media.ffmpeg.FFMpegPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ClipMovieViewAndroid extends SurfaceView implements ClipVideoControllerView.MediaPlayerControl{

	private static final String TAG = "ClipMovieViewAndroid";
	private Context mContext;
	private FFMpegPlayer mPlayer;
	private String mFilePath;
	/**
	 * Sent as arg1 of the prepare-failure message to say why preparing failed.
	 */
	public static final int CLIP_STREAM_CONNECTION_TIMEOUT = 0x100;
    public static final int CLIP_STREAM_STREAM_NOT_FOUND = 0x101;

    /**
     * Used as the what of the play/pause message, so it does not clash with the equal value
     * CLIP_STREAM_CONNECTION_TIMEOUT, which travels only in arg1.
     */
    public static final int CLIP_MOVIE_PLAY_STATUS = 0x100;
	private Handler mHandler;

	private boolean inPlayBackMode = false;
	 private ClipVideoControllerView mVideoController ;

	private Handler mRecordingTimeHandler = new Handler();

	private Thread initializeThread = null;

	private boolean shouldShowDuration = true;
	
	/**
	 * True only while initializeThread is inside setDataSource/prepare; playerRelease polls it
	 * before releasing the player.
	 */
	private boolean isInitilizing = false;
	/**
	 * Set by playerRelease and surfaceDestroyed to stop the retry loops and skip start/failure
	 * reporting; an interrupted initializeThread clears it on exit.
	 */
	private boolean shouldInterrupt = false;
	/**
	 * Set by playerRelease and cleared when setVideoPath creates a new player; it ends the surface
	 * polling loop early.
	 */
	private boolean isPlayerReleased = false;

	private Timer fadeOutTimer = null;

	private boolean isSurfaceDestroyed = false;
	private boolean isAudioEnable = true;
	/**
	 * Remembers a hideControllerThumb call made before the controller exists, so
	 * attachMediaController can apply it.
	 */
	private boolean mHideThumb;

 	private DateTimeFormatter fileNameFormat = DateTimeFormat
              .forPattern("MM_dd_yyyy_HHmmss");
 	
 	/**
 	 * True while a loader thread sleeps or waits; release() calls notifyAll only then.
 	 */
 	private boolean isSleeping = false;

 	/**
 	 * Sent as arg1 of the play/pause message so the handler can tell which view it came from.
 	 */
 	private int mIndex = -1;

    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "Surface destroyed...");
            // Set before releasing so the polling loop in setVideoPath breaks instead of waiting
            // for a surface that is gone.
            isSurfaceDestroyed = true;
            try {
                   release();
            } catch (Exception e) {
                   e.printStackTrace();
            }
            // Waits at most 2 s for initializeThread and retries only if the join is interrupted.
            // If the thread is still alive, shouldInterrupt stays true so the thread leaves its
            // loop and clears the flag itself.
            if(initializeThread !=null && initializeThread.isAlive()) {
                shouldInterrupt = true;
                boolean retry = true;
                while (retry) {
                    try {
                        initializeThread.join(2000);
                        retry = false;
                    }catch (InterruptedException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                if (!initializeThread.isAlive()) {
                    shouldInterrupt = false;
                }
                initializeThread = null;
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "Surface created...");
                isSurfaceDestroyed = false;
                // A recreated surface is handed to a player that is still alive, so playback
                // continues on the new surface.
                if (mPlayer != null) {
                    try {
                        mPlayer.setDisplay(holder);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG,"Surface created...mPlayer setDisplay get Exception: " + e.getMessage() );
                    }

               }
            }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    };

	public ClipMovieViewAndroid(Context context) {
		super(context);
		mContext = context;
		getHolder().addCallback(mSHCallback);
	}
	public ClipMovieViewAndroid(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		getHolder().addCallback(mSHCallback);
	}
	public ClipMovieViewAndroid(Context context, AttributeSet attrs,  int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		getHolder().addCallback(mSHCallback);
	}

	/**
	 * Supplies the handler and mode that the threads started by setVideoPath read, so call it
	 * first.
	 */
	public void initVideoView(Handler mHandler, boolean inPlayBackMode, int index) {
		this.inPlayBackMode = inPlayBackMode;
		this.mHandler = mHandler;
		mIndex = index;
	}

	 public void enableAudio(Boolean enable) {
         if (mPlayer != null) {
               mPlayer.setAudioStreamMuted(!enable);
        }
	 }
	 
	public void setShouldShowDuration(boolean shouldShowDuration) {
		 this.shouldShowDuration = shouldShowDuration;

	 }

	 /**
	  * Like the other setters that forward to mPlayer, this does nothing while mPlayer is null.
	  * setVideoPath replaces the player with a new one.
	  */
	 public void setDuration(int duration) {
		 if(mPlayer != null) {
			mPlayer.setDuration(duration);
		 }
	 }

	 public void setProbeSize(long probeSize) {
		 if(mPlayer != null) {
			 mPlayer.native_setProbeSize(probeSize);
		 }
	 }

	public FFMpegPlayer getFFMpegPlayer() {
		return mPlayer;
	}

	public void setFFMpegPlayer(FFMpegPlayer mPlayer) {
		this.mPlayer = mPlayer;
	}

	public void setBufferSize(int size) {
		 if(mPlayer != null) {
			 mPlayer.setBufferSize(size);
		 }
	 }
	 public void setFFMpegPlayerOptions(int playOption) {
		 if(mPlayer != null){
			 mPlayer.setPlayOption(playOption);
	      }
	 }

	  /**
	   * The anchor is the parent when it is a View, otherwise this view, and it is cast to
	   * ViewGroup. startVideo runs this on the UI thread.
	   */
	  private void attachMediaController() {
          mVideoController = new ClipVideoControllerView(mContext);
          if(mHideThumb) {
        	  mVideoController.hideThumb();
          }
          mVideoController.setMediaPlayer(this);
          View anchorView = this.getParent() instanceof View ?
          (View)this.getParent() : this;
          mVideoController.setAnchorView((ViewGroup) anchorView);
	  }

	  /**
	   * Marks playback finished and fills the progress bar; it does nothing before the controller
	   * is attached.
	   */
	  public void setFullProgressBar() {
		 if(mVideoController != null) {
			 mVideoController.setPlaybackFinished(true);
			 mVideoController.setProgressCompleted();
		 }
	  }
	  
	  public void setEncryptionInfo(String key, String iv) {
          if(mPlayer != null) {
               mPlayer.setEncryptionKey(key);
               mPlayer.setEncryptionIv(iv);
    	  }
	 }
	 public void setEncryptionEnable(boolean enableEncryption) {
         if(mPlayer != null) {
              mPlayer.setEncryptionEnable(enableEncryption);
    	  }
	 }

	  /**
	   * Returns at once; creating the player, waiting for the surface and preparing all happen on
	   * the threads started here.
	   */
	  public void setVideoPath(String pathName, final boolean shouldPlay, final boolean startPlay){
		  Log.d(TAG,"Set video path: " + pathName);
	      mFilePath = pathName;

	      Thread loadVideoThread = new Thread(new Runnable() {
				@Override
				public void run() {
					 // Each call builds a new player. Clearing isPlayerReleased keeps the polling
					 // loop from ending at once after an earlier release.
					 mPlayer = new FFMpegPlayer(mHandler, inPlayBackMode, false);
					 if(mPlayer != null) {
						 isPlayerReleased = false;
						 // In playback mode the single path is given to the player as a one-item
						 // playlist.
						 if(inPlayBackMode){
							ArrayList<String> paths = new ArrayList<String>();
							paths.add(mFilePath);
							mPlayer.updatePlaylist(paths);
						 } 
							if(!isAudioEnable) {
								try {
									mPlayer.setAudioEnabled(false);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						 Log.d(TAG, "shouldShowDuration: " + shouldShowDuration);
						 // Option 7 is applied only when the duration is not to be shown.
						 if(!shouldShowDuration) {
							 try {
								 mPlayer.setPlayOption(7);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
						 }
						 boolean isReadyToView = false;
						  // Checks every 200 ms. Because retry-- is a post-decrement, a retry of
						  // 20 gives the first check plus 20 more, 21 checks and about 4.2 s,
						  // unless release or surface destruction ends it sooner.
						  int retry = 20;
                         while (true) {
                              Log.d(TAG, "isShown? " + isShown());
                              if (getHolder() != null) {
                                  Log.d(TAG, "getHolder isValid? " + getHolder().getSurface().isValid());
                              } else {
                                  Log.d(TAG, "getHolder null");
                              }
                              if (getHolder() != null && getHolder().getSurface().isValid() && isShown()) {
                                  isReadyToView = true;
                                  // initializeVideo runs on the UI thread via post; this loader
                                  // thread then ends.
                                  ClipMovieViewAndroid.this.post(new Runnable() {
                 					@Override
                 					public void run() {
                 						 initializeVideo(getHolder(), startPlay);
                 					}
                 					});
                 				break;
                              }
                              Log.d(TAG, "Surface is not valid yet, waiting...");
                              try {
                                   isSleeping = true;
                                   Thread.sleep(200);
                              } catch (InterruptedException e) {
                                   // Just log exception
                                   Log.e(TAG, Log.getStackTraceString(e));
                              } finally {
                                   isSleeping = false;
                              }
                              if (!isPlayerReleased && !isSurfaceDestroyed && retry-- > 0) {
                                   continue;
                              } else {
                                   break;
                              }
                         }
                         if (isSurfaceDestroyed) {
                              Log.d(TAG, "Surface has been destroyed, don't need to initialize video anymore.");
                         }
						 // Reached on timeout, release or surface loss; tears down the player and
						 // reports the failure through failedToInitVideo.
						 if(!isReadyToView) {
							 release();
							 failedToInitVideo();
						 }
					 }
				}
			});

	       loadVideoThread.start();
	   }

		/**
		 * setDisplay runs on the calling thread and can throw, which is caught below. Preparing
		 * runs on initializeThread, holding this view's monitor so playerRelease cannot free the
		 * player mid-prepare.
		 */
		private void initializeVideo(final SurfaceHolder holder, final boolean startPlay) {
			try {
				if (mPlayer != null && !shouldInterrupt) {
					mPlayer.setDisplay(holder);
					initializeThread = new Thread(new Runnable() {
						@Override
						public void run() {
							boolean isPrepared = false;
							int maxRetry = 3;
							while (maxRetry > 0 && !shouldInterrupt) {
								synchronized (ClipMovieViewAndroid.this) {
									// playerRelease may already have nulled the player; the thread
									// then exits without reporting.
									if (mPlayer == null) {
										return;
									}
									isInitilizing = true;
									try {
										mPlayer.setDataSource(mFilePath);

										if (mPlayer != null) {
											mPlayer.prepare();
											if(!inPlayBackMode) mPlayer.setAudioStreamMuted(true);
											isPrepared = true;
										}
										isInitilizing = false;
										break;
									} catch (IllegalArgumentException e) {
										// IllegalArgumentException and IllegalStateException are
										// both reported with CLIP_STREAM_CONNECTION_TIMEOUT in
										// arg1, IOException below with
										// CLIP_STREAM_STREAM_NOT_FOUND, and arg2 -1 in each case.
										mHandler.sendMessage(Message.obtain(
												mHandler,
												-905969650,
												CLIP_STREAM_CONNECTION_TIMEOUT,
												-1));
										Log.e(TAG, "Couldn't prepare player: "
												+ e.getMessage());
									} catch (IllegalStateException e) {
										mHandler.sendMessage(Message.obtain(
												mHandler,
												-905969650,
												CLIP_STREAM_CONNECTION_TIMEOUT,
												-1));
										Log.e(TAG, "Couldn't prepare player: "
												+ e.getMessage());
									} catch (IOException e) {
										mHandler.sendMessage(Message.obtain(
												mHandler,
												-905969650,
												CLIP_STREAM_STREAM_NOT_FOUND,
												-1));
										Log.e(TAG,
												"IO Exception Couldn't prepare player: "
														+ e.getMessage());
									}
									isInitilizing = false;
									// Before giving up, waits 3 times up to 1000 ms, about 3 s, without
									// holding the monitor, unless shouldInterrupt is set meanwhile.
									int retry = 3;
									while (retry-- > 0
											&& !shouldInterrupt) {
										try {
											isSleeping = true;
											// wait releases the monitor, so playerRelease can take
											// it meanwhile, and the notifyAll in release() ends
											// the wait early.
											ClipMovieViewAndroid.this.wait(1000);
										} catch (InterruptedException e) {
											Log.e(TAG, Log.getStackTraceString(e));
										} finally {
											isSleeping = false;
										}
									}
									Log.d(TAG,
											"Initializing player failed...Retries: 0");
									// Give up after the first failed attempt
									maxRetry = -1;
								}
							}
							// On interruption nothing is started or reported; the flag is cleared
							// so later loads are not blocked.
							if (!shouldInterrupt) {
								if (isPrepared) {
									startVideo(startPlay);
								} else {
									release();
									failedToStartVideo();
								}
							} else {
								shouldInterrupt = false;
							}
						}
					});
					initializeThread.start();
				}
			} catch (IllegalStateException | IllegalArgumentException e) {
				Log.e(TAG, "Couldn't prepare player: " + e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, "IO Exception Couldn't prepare player: "
						+ e.getMessage());
			}
		}

		public void showOptions () {
          if(inPlayBackMode) {
               if(mVideoController!= null) {
                    mVideoController.show();
               }
          }
		}
		public void hideOptions () {
          if(inPlayBackMode) {
               if(mVideoController!= null) {
                    mVideoController.hide();
               }
          }
		}

		/**
		 * Called from initializeThread. The controller is attached on the UI thread, which needs
		 * mContext to be an Activity.
		 */
		private void startVideo(final boolean startPlay){
		    if (inPlayBackMode) {
		        ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        attachMediaController();
                    }
                });
		    }
				// Starting under the monitor keeps it from racing playerRelease, which nulls
				// mPlayer under the same lock.
				synchronized (ClipMovieViewAndroid.this) {
					if (mPlayer != null) {
						if (startPlay)
							mPlayer.start();
					}
				}
		}

	  private void failedToStartVideo() {
			mHandler.sendMessage(Message.obtain(mHandler, -905969655));
	   }

	  private void failedToInitVideo() {
			mHandler.sendMessage(Message.obtain(mHandler, -905969661));
	   }

	  /**
	   * True during playerRelease and while an interrupted initializeThread is unwinding.
	   */
	  public boolean isReleasingPlayer() {
		  return shouldInterrupt;
	  }

	  /**
	   * Wakes any thread blocked in wait(1000) first. notifyAll needs the monitor held, or it
	   * throws IllegalMonitorStateException. The loader threads also call this on failure.
	   */
	  public void release() {
		  try {
             if (isSleeping) {
                  synchronized (this) {
                       notifyAll();
                  }
             }
         } catch (Exception e) {
              Log.e(TAG, Log.getStackTraceString(e));
         } finally {
        	 playerRelease();
        }
	  }

	 public boolean isPlayerRelease() {
		 return isPlayerReleased;
	 }

	 /**
	  * Setting shouldInterrupt first stops the initialize loop. The player is suspended and
	  * stopped, then released once isInitilizing is false, polled every 500 ms. The nested lock is
	  * on the same reentrant monitor.
	  */
	 private void playerRelease() {
		 synchronized (ClipMovieViewAndroid.this) {
             isPlayerReleased = true;
		        if(mPlayer != null){
		        	Log.d(TAG,"releasing ...");
		        	shouldInterrupt = true;
		        	mPlayer.suspend();
					synchronized (ClipMovieViewAndroid.this) {
			        	try {
			             mPlayer.stop();
                         while (isInitilizing) {
                              try {
                                   Thread.sleep(500);
                              } catch (InterruptedException e) {}
                         }
			             mPlayer.release();
			             mPlayer = null;
			        	} catch (Exception e) {
		                     // Whether stop or release throws or not, the player is released and
		                     // nulled once.
		                     if (mPlayer != null) {
		                    	 mPlayer.release();
                                 mPlayer = null;
		                     }
		        	    } finally {
		                     if (mPlayer != null) {
		                    	 mPlayer.release();
                                 mPlayer = null;
                             }
		        	    }
		        	}
		        	// Cleared once the player is gone; initializeThread sees mPlayer null on its
		        	// next pass and returns.
		        	shouldInterrupt = false;
		        	Log.d(TAG,"player released");
		        }
		    }
	 }

     @Override
     public boolean onTouchEvent(MotionEvent event) {
    	  if(inPlayBackMode) {
	          if (mVideoController != null) {
	               if (!mVideoController.isShowing()) {
	                    mVideoController.show(3000);
	               } else {
	                    mVideoController.hide();
	               }
	               return false;
	          }
         }
          return false;
     }

	/**
	 * The controller may offer pause, seeking is reported as unavailable, and buffer percentage is
	 * always 0.
	 */
	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return false;
	}

	@Override
	public boolean canSeekForward() {
		return false;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		// Reports 0 when there is no player or it throws IllegalStateException; getDuration and
		// isPlaying follow the same rule.
		if(mPlayer != null) {
			try {
				return mPlayer.getCurrentPosition();
			} catch (IllegalStateException e) {
				return 0;
			}
		}

		return 0;
	}

	@Override
	public int getDuration() {
		if(mPlayer != null) {
			try {
				return mPlayer.getDuration();
			} catch (IllegalStateException e) {
				return 0;
			}
		}

		return 0;
	}

	@Override
	public boolean isPlaying() {
		if(mPlayer != null) {
			try {
				return mPlayer.isPlaying();
			} catch (IllegalStateException e) {
				return false;
			}
		}

		return false;
	}

	@Override
	public void pause() {
		if(mPlayer != null) {
			try {
				mPlayer.pause();
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * Does nothing, in line with canSeekBackward and canSeekForward returning false.
	 */
	@Override
	public void seekTo(int time) {
	}

	/**
	 * Resumes rather than starts; the first start happens in startVideo when startPlay is true.
	 */
	@Override
	public void start() {
		if(mPlayer != null) {
			mPlayer.resume();
		}
	}

	/**
	 * Leaves the player alone and sends the wanted state to the handler: mIndex in arg1, 1 for
	 * play or 0 for pause in arg2.
	 */
	@Override
	public void startPlayPause(boolean newState) {
		mHandler.sendMessage(Message.obtain(mHandler,
				CLIP_MOVIE_PLAY_STATUS, mIndex, newState?1:0));
	}

	@Override
	public void setAudio(boolean setEnable) {
		if (mPlayer != null) {
			mPlayer.setAudioStreamMuted(!setEnable);
		}
	}

	@Override
	public boolean isFullScreen() {
		// Full screen here means the current configuration is landscape.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
           return true;
		}
		return false;
	}

	/**
	 * Flips the requested orientation, so mContext must be an Activity.
	 */
	@Override
	public void toggleFullScreen() {
		if(isFullScreen()) {
			((Activity) mContext)
			.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			((Activity) mContext)
			.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

	}
    public void checkAndFlushAllBuffers() {
        if (mPlayer != null) {
            mPlayer.checkAndFlushAllBuffers();
        }
   }
    public void flushAllBuffers() {
       if (mPlayer != null) {
             mPlayer.flushAllBuffers();
       }
    }
    /**
     * Turns off background mode with the current surface; returns false when there is no player or
     * the call throws.
     */
    public boolean resumeDisplay() {
        try {
            if (mPlayer != null) {
                return mPlayer.setBackgroundModeEnabled(false, getHolder().getSurface());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Surface created...Exception: " + e.getMessage());
        }
        return false;
   }
	/**
	 * If the controller does not exist yet, the request is stored and applied when
	 * attachMediaController runs.
	 */
	public void hideControllerThumb() {
		if(mVideoController != null) {
			mVideoController.hideThumb();
		} else {
			Log.d(TAG,"Controller is not initialized yet");
			mHideThumb = true;
		}
	}
}
