/*
 * Runs a full-screen drum pad screen with sixteen image pads, each tied to its own sound and its
 * own MediaPlayer field, plus one separate player for a backing song. Tapping a pad releases that
 * pad's player and creates a fresh one, so each tap plays the sound from the start. A song reaches
 * the screen through onActivityResult, which hands its location to loadSong. songReady is set by
 * the song player's listeners and cleared by reset, stop, completion and error, and it decides
 * whether playSong acts. The play button switches its icon between play and pause to match.
 */
package com.welnetix.realdrum;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Spark_DrumDemoActivity3 extends Activity {

	/**
	 * These four pad views are set up in setUpDrumPads together with the thirteen declared below,
	 * and each view gets a click listener there.
	 */
	ImageView backButton;
	ImageView atom3Button;
	ImageView ahhatpedalButton;
	ImageView apercussion2Button;
	
	LinearLayout loadSongLayout;
	/**
	 * Its icon shows the action a tap will take: ic_pause while the song plays, ic_play otherwise.
	 */
	ImageView playSongButton;

	// drum sound effects
	MediaPlayer acymbal1Player, apercussion1Player, ahhatopenPlayer, ahhatclosePlayer, akick1Player, akick2Player,
			asnare1Player, asnare2Player, acymbal2Player, aride1Player, aride2Player, atom1Player, atom2Player,
			atom3Player, ahhatpedalPlayer, apercussion2Player;
	ImageView acymbal1Button, acymbal2Button, aride1Button, aride2Button, atom1Button, atom2Button,
			apercussion1Button, ahhatopenButton, ahhatcloseButton, akick1Button, akick2Button, asnare1Button,
			asnare2Button;

	/**
	 * Must run after setContentView, because every view lookup here reads the inflated layout;
	 * onCreate calls it in that order. Layout ids lbl1 to lbl16 map in order to the sixteen pad
	 * sounds. The players made up front only give onDestroy something to release; the first tap on
	 * a pad replaces its player at once.
	 */
	private void setUpDrumPads() {
		findViewById(R.id.lbltitle1).setSelected(true);		
		// MediaPlayer.create prepares the player synchronously and returns null if the resource
		// cannot be loaded.
		acymbal1Player = MediaPlayer.create(this, R.raw.acymbal1);
		acymbal2Player = MediaPlayer.create(this, R.raw.acymbal2);
		aride1Player = MediaPlayer.create(this, R.raw.aride1);
		aride2Player = MediaPlayer.create(this, R.raw.aride2);
		atom1Player = MediaPlayer.create(this, R.raw.atom1);
		atom2Player = MediaPlayer.create(this, R.raw.atom2);
		atom3Player = MediaPlayer.create(this, R.raw.atom3);
		ahhatpedalPlayer = MediaPlayer.create(this, R.raw.ahhatpedal);
		apercussion2Player = MediaPlayer.create(this, R.raw.apercussion2);
		apercussion1Player = MediaPlayer.create(this, R.raw.apercussion1);
		ahhatopenPlayer = MediaPlayer.create(this, R.raw.ahhatopen);
		ahhatclosePlayer = MediaPlayer.create(this, R.raw.ahhatclose);
		akick1Player = MediaPlayer.create(this, R.raw.akick1);
		akick2Player = MediaPlayer.create(this, R.raw.akick2);
		asnare1Player = MediaPlayer.create(this, R.raw.asnare1);
		asnare2Player = MediaPlayer.create(this, R.raw.asnare2);

		acymbal1Button = findViewById(R.id.lbl1);
		acymbal2Button = findViewById(R.id.lbl2);
		aride1Button = findViewById(R.id.lbl3);
		aride2Button = findViewById(R.id.lbl4);
		atom1Button = findViewById(R.id.lbl5);
		atom2Button = findViewById(R.id.lbl6);
		atom3Button = findViewById(R.id.lbl7);
		ahhatpedalButton = findViewById(R.id.lbl8);
		apercussion2Button = findViewById(R.id.lbl9);
		apercussion1Button = findViewById(R.id.lbl10);
		ahhatopenButton = findViewById(R.id.lbl11);
		ahhatcloseButton = findViewById(R.id.lbl12);
		akick1Button = findViewById(R.id.lbl13);
		akick2Button = findViewById(R.id.lbl14);
		asnare1Button = findViewById(R.id.lbl15);
		asnare2Button = findViewById(R.id.lbl16);

		acymbal1Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Stopping and releasing the old player before making a new one cuts off a sound
				// still ringing from the last tap and frees its native resources, so fast repeated
				// taps restart the sound instead of stacking players.
				if (acymbal1Player != null) {
					acymbal1Player.stop();
					acymbal1Player.release();
				}

				acymbal1Player = MediaPlayer.create(Spark_DrumDemoActivity3.this, R.raw.acymbal1);
				// The same volume field sets both channels, so the sound stays centred; at 1.0 it
				// plays at full scale.
				acymbal1Player.setVolume(volume, volume);
				acymbal1Player.start();
			}
		});

		acymbal2Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (acymbal2Player != null) {
					acymbal2Player.stop();
					acymbal2Player.release();
				}

				acymbal2Player = MediaPlayer.create(Spark_DrumDemoActivity3.this, R.raw.acymbal2);
				acymbal2Player.setVolume(volume, volume);
				acymbal2Player.start();
			}
		});

		aride1Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (aride1Player != null) {
					aride1Player.stop();
					aride1Player.release();
				}

				aride1Player = MediaPlayer.create(Spark_DrumDemoActivity3.this, R.raw.aride1);
				aride1Player.setVolume(volume, volume);
				aride1Player.start();
			}
		});

		aride2Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (aride2Player != null) {
					aride2Player.stop();
					aride2Player.release();
				}

				aride2Player = MediaPlayer.create(Spark_DrumDemoActivity3.this, R.raw.aride2);
				aride2Player.setVolume(volume, volume);
				aride2Player.start();
			}
		});

		atom1Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (atom1Player != null) {
					atom1Player.stop();
					atom1Player.release();
				}

				atom1Player = MediaPlayer.create(Spark_DrumDemoActivity3.this, R.raw.atom1);
				atom1Player.setVolume(volume, volume);
				atom1Player.start();
			}
		});

		atom2Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (atom2Player != null) {
					atom2Player.stop();
					atom2Player.release();
				}

				atom2Player = MediaPlayer.create(Spark_DrumDemoActivity3.this, R.raw.atom2);
				atom2Player.setVolume(volume, volume);
				atom2Player.start();
			}
		});

		atom3Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (atom3Player != null) {
					atom3Player.stop();
					atom3Player.release();
				}

				atom3Player = MediaPlayer.create(Spark_DrumDemoActivity3.this, R.raw.atom3);
				atom3Player.setVolume(volume, volume);
				atom3Player.start();
			}
		});

		ahhatpedalButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (ahhatpedalPlayer != null) {
					ahhatpedalPlayer.stop();
					ahhatpedalPlayer.release();
				}

				ahhatpedalPlayer = MediaPlayer.create(Spark_DrumDemoActivity3.this, R.raw.ahhatpedal);
				ahhatpedalPlayer.setVolume(volume, volume);
				ahhatpedalPlayer.start();
			}
		});

		apercussion2Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (apercussion2Player != null) {
					apercussion2Player.stop();
					apercussion2Player.release();
				}

				apercussion2Player = MediaPlayer.create(Spark_DrumDemoActivity3.this, R.raw.apercussion2);
				apercussion2Player.setVolume(volume, volume);
				apercussion2Player.start();
			}
		});

		apercussion1Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (apercussion1Player != null) {
					apercussion1Player.stop();
					apercussion1Player.release();
				}

				apercussion1Player = MediaPlayer.create(Spark_DrumDemoActivity3.this, R.raw.apercussion1);
				apercussion1Player.setVolume(volume, volume);
				apercussion1Player.start();
			}
		});

		ahhatopenButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (ahhatopenPlayer != null) {
					ahhatopenPlayer.stop();
					ahhatopenPlayer.release();
				}

				ahhatopenPlayer = MediaPlayer.create(Spark_DrumDemoActivity3.this, R.raw.ahhatopen);
				ahhatopenPlayer.setVolume(volume, volume);
				ahhatopenPlayer.start();
			}
		});

		ahhatcloseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (ahhatclosePlayer != null) {
					ahhatclosePlayer.stop();
					ahhatclosePlayer.release();
				}

				ahhatclosePlayer = MediaPlayer.create(Spark_DrumDemoActivity3.this, R.raw.ahhatclose);
				ahhatclosePlayer.setVolume(volume, volume);
				ahhatclosePlayer.start();
			}
		});

		akick1Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (akick1Player != null) {
					akick1Player.stop();
					akick1Player.release();
				}

				akick1Player = MediaPlayer.create(Spark_DrumDemoActivity3.this, R.raw.akick1);
				akick1Player.setVolume(volume, volume);
				akick1Player.start();
			}
		});

		akick2Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (akick2Player != null) {
					akick2Player.stop();
					akick2Player.release();
				}

				akick2Player = MediaPlayer.create(Spark_DrumDemoActivity3.this, R.raw.akick2);
				akick2Player.setVolume(volume, volume);
				akick2Player.start();
			}
		});

		asnare1Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (asnare1Player != null) {
					asnare1Player.stop();
					asnare1Player.release();
				}

				asnare1Player = MediaPlayer.create(Spark_DrumDemoActivity3.this, R.raw.asnare1);
				asnare1Player.setVolume(volume, volume);
				asnare1Player.start();
			}
		});

		asnare2Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (asnare2Player != null) {
					asnare2Player.stop();
					asnare2Player.release();
				}

				asnare2Player = MediaPlayer.create(Spark_DrumDemoActivity3.this, R.raw.asnare2);
				asnare2Player.setVolume(volume, volume);
				asnare2Player.start();
			}
		});

	}
	
    /**
     * After the song ends, the icon goes back to play and songReady is cleared, so a finished song
     * has to be loaded again before playSong will start it.
     */
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer arg0) {
            playSongButton.setImageResource(R.drawable.ic_play);
            songReady = false;
        }
    };  

    
    /**
     * This is the only place songReady becomes true, so a load that throws or never finishes
     * preparing leaves the play button doing nothing.
     */
    MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            songReady = true;
        }
    };

    /**
     * True only between a successful prepare and completion, error, stop or reset; playSong() does
     * nothing while it is false.
     */
    public boolean songReady = false;
    
    /**
     * A single instance is reused for every song; loadSong resets it rather than making a new one,
     * and it is released only in onDestroy.
     */
    public MediaPlayer songPlayer = new MediaPlayer();
    
    /**
     * setDataSource is valid only on an idle player, which is why the reset runs first. prepare()
     * blocks the calling thread until the source is ready. A bad uri or a failed prepare is
     * printed and swallowed, songReady stays false, and later play taps are ignored.
     */
    public void loadSong(String uri) {
    	resetSongPlayer();
    	try {
			songPlayer.setDataSource(uri);
			songPlayer.prepare();
		}  catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * The icon changes only when the player really starts, so a tap with no song ready leaves it
     * showing play.
     */
    public void playSong() {
    	if (songReady) {
	    	songPlayer.start();
	    	playSongButton.setImageResource(R.drawable.ic_pause);
    	}
    }
    
    /**
     * Clears songReady before touching the player, so no play tap can start a player that is being
     * reset.
     */
    public void resetSongPlayer() {
    	songReady = false;
		if (songPlayer.isPlaying()) {
			songPlayer.stop();
		}
    	// reset returns the player to the idle state whether or not it was playing, ready for a
    	// new data source.
    	songPlayer.reset();
    }
    
    /**
     * songReady stays true, so a later playSong resumes from the paused position.
     */
    public void pauseSong() {
    	songPlayer.pause();
    	playSongButton.setImageResource(R.drawable.ic_play);
    }
    
    public void stopSong() {
    	// A stopped player must be prepared again before start(), so the song must be loaded again.
    	songReady = false;
    	songPlayer.stop();
    	playSongButton.setImageResource(R.drawable.ic_play);
    }
    
    /**
     * Once released, the player cannot be used again; this is meant only for teardown in
     * onDestroy.
     */
    public void releaseSongPlayer() {
    	if (songPlayer.isPlaying()) {
    		songPlayer.stop();
    	}
		songPlayer.reset();
		songPlayer.release();
    }
    
    /**
     * Returning false tells MediaPlayer the error was not handled, so it then calls the completion
     * listener as well; both set the same icon and flag.
     */
    MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
            playSongButton.setImageResource(R.drawable.ic_play);
            songReady = false;
            return false;
        }
    };
	
    
    @Override
    public void onDestroy() {
        // Frees each pad's current player and the song player before the activity is torn down.
        for (MediaPlayer player : new MediaPlayer[]{acymbal1Player, apercussion1Player, ahhatopenPlayer,
                ahhatclosePlayer, akick1Player, akick2Player, asnare1Player, asnare2Player, acymbal2Player,
                aride1Player, aride2Player, atom1Player, atom2Player, atom3Player, ahhatpedalPlayer,
                apercussion2Player}) {
            // Each pad field holds either the last player created for that pad or null, so the
            // null check covers a failed create.
            if (player != null) {
                player.release();
            }
        }
        releaseSongPlayer();
    	// The parent onDestroy runs last, after every player this activity owns has been released.
    	super.onDestroy();
    }
    
    /**
     * Only request code 0 with RESULT_OK is acted on; cancelled results and other request codes
     * are ignored. The returned intent is expected to carry the song location as the string extra
     * song_uri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode) {
    	case 0:
    	    if (resultCode == Activity.RESULT_OK){
    	    	String uri = data.getStringExtra("song_uri");
    	    	loadSong(uri);    	        	
    	    }
    	    break;
    	}
    }
    
	/**
	 * For a plain Activity, super.onBackPressed() already finishes it, and finish() is then called
	 * as well.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();

	}

	/**
	 * Applied to every pad player on each tap; changing it affects the next tap on any pad, not
	 * sounds already playing.
	 */
	float volume = 1.f;	

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spark_activity_drum_demo3);

		// Hides the status bar so the pads fill the whole screen.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		backButton = findViewById(R.id.back3);
		// Runs the same path as the system back key, then calls finish().
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
				finish();
			}
		});						
		
		setUpDrumPads();

        // The listeners are attached before any song can be loaded, so the first prepare already
        // reports through onPreparedListener and sets songReady.
        songPlayer.setOnPreparedListener(onPreparedListener);
        songPlayer.setOnErrorListener(onErrorListener);
        songPlayer.setOnCompletionListener(onCompletionListener);
                
        loadSongLayout = findViewById(R.id.load_song);
        // Tapping this area stops a song that is playing and switches the icon back to play; the
        // song must then be loaded again to play. It does not open a picker here.
        loadSongLayout.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		if(songPlayer.isPlaying()) {
        			stopSong();
        		}
        	}
        });
        
        playSongButton = findViewById(R.id.play_song);
        // Whether it plays or pauses depends on the player's actual playing state, not on the
        // icon, so the toggle stays right even if the icon was changed elsewhere.
        playSongButton.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		if(!songPlayer.isPlaying()) {
        			playSong();
        		} else {
        			pauseSong();
        		}
        	}
        });


	}
	
}
