/*
 * Turns twelve image pads into a drum kit, where tapping a pad plays one short raw sound clip.
 * onCreate inflates the layout, goes fullscreen, attaches a click listener to each pad, then
 * preloads one MediaPlayer per sound into the fields. Every listener follows the same pattern: it
 * stops and releases that pad's current player, creates a new one from the same resource, applies
 * the shared volume and starts it. The fields are therefore shared state between the listeners and
 * onDestroy, which releases whatever players remain.
 */
package com.welnetix.realdrum;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class Spark_DrumDemoActivity2 extends Activity {

    /**
     * Each field holds the player most recently created for one pad; a tap on that pad replaces
     * it, and onDestroy releases it.
     */
    MediaPlayer tom01Player;
    MediaPlayer tom02Player;
    MediaPlayer crash01Player;
    MediaPlayer ride02Player;
    MediaPlayer snarePlayer;
    MediaPlayer floorTomPlayer;
    MediaPlayer clapPlayer;
    MediaPlayer hiHatOpenPlayer;
    MediaPlayer kickPlayer;
    MediaPlayer rimPlayer;
    MediaPlayer crash02Player;
    MediaPlayer hiHatClosedPlayer;
    /**
     * Applied to both channels of every newly created player; MediaPlayer gains run from 0.0
     * (silent) to 1.0 (full), and nothing in this class changes this value.
     */
    float volume = 1.0f;

    @Override
    public void onBackPressed() {
        // The back press ends in finish(), which brings the activity to onDestroy, where the
        // players are released.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The loop array is built from the fields at this moment, so it covers the players the
        // listeners created most recently, not the ones preloaded in onCreate.
        super.onDestroy();
        // Frees each pad's current player; a player holds native audio resources until released.
        for (MediaPlayer player : new MediaPlayer[]{tom01Player, tom02Player, crash01Player, ride02Player,
                snarePlayer, floorTomPlayer, clapPlayer, hiHatOpenPlayer, kickPlayer, rimPlayer, crash02Player,
                hiHatClosedPlayer}) {
            // Skips any field that holds no player.
            if (player != null) {
                player.release();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setupPadListeners, because findViewById searches the inflated
        // layout and would return null for every pad without it.
        setContentView(R.layout.spark_activity_drum_demo2);

        // Hides the status bar so the pads can use the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Listeners read the player fields only when a click arrives, and clicks are delivered on
        // the UI thread after onCreate returns, so the players created below are in place by the
        // first tap.
        setupPadListeners();

        // On a pad's first tap this preloaded instance is stopped and released, and a freshly
        // created player is the one that sounds.
        tom01Player = MediaPlayer.create(this, R.raw.tom01);
        tom02Player = MediaPlayer.create(this, R.raw.tom02);
        crash01Player = MediaPlayer.create(this, R.raw.crash01);
        ride02Player = MediaPlayer.create(this, R.raw.ride02);

        snarePlayer = MediaPlayer.create(this, R.raw.snare);
        floorTomPlayer = MediaPlayer.create(this, R.raw.floor_tom);
        clapPlayer = MediaPlayer.create(this, R.raw.clap);
        hiHatOpenPlayer = MediaPlayer.create(this, R.raw.hi_hato);

        kickPlayer = MediaPlayer.create(this, R.raw.kick);
        rimPlayer = MediaPlayer.create(this, R.raw.rim);
        crash02Player = MediaPlayer.create(this, R.raw.crash02);
        hiHatClosedPlayer = MediaPlayer.create(this, R.raw.hi_hatc);

    }

    /**
     * Binds img1 to img12 to their sounds in this order: tom01, tom02, crash01, ride02, snare,
     * floor_tom, clap, hi_hato, kick, rim, crash02, hi_hatc.
     */
    private void setupPadListeners(){
        final ImageView imgpad1 = findViewById(R.id.img1);
        final ImageView imgpad2 = findViewById(R.id.img2);
        final ImageView imgpad3 = findViewById(R.id.img3);
        final ImageView imgpad4 = findViewById(R.id.img4);
        final ImageView imgpad5 = findViewById(R.id.img5);
        final ImageView imgpad6 = findViewById(R.id.img6);
        final ImageView imgpad7 = findViewById(R.id.img7);
        final ImageView imgpad8 = findViewById(R.id.img8);
        final ImageView imgpad9 = findViewById(R.id.img9);
        final ImageView imgpad10 = findViewById(R.id.img10);
        final ImageView imgpad11 = findViewById(R.id.img11);
        final ImageView imgpad12 = findViewById(R.id.img12);


        // Every pad gets the same drawable resource id, boxed as an Integer, as its tag.
        imgpad1.setTag(R.drawable.rimpal1);
        imgpad2.setTag(R.drawable.rimpal1);
        imgpad3.setTag(R.drawable.rimpal1);
        imgpad4.setTag(R.drawable.rimpal1);
        imgpad5.setTag(R.drawable.rimpal1);
        imgpad6.setTag(R.drawable.rimpal1);
        imgpad7.setTag(R.drawable.rimpal1);
        imgpad8.setTag(R.drawable.rimpal1);
        imgpad9.setTag(R.drawable.rimpal1);
        imgpad10.setTag(R.drawable.rimpal1);
        imgpad11.setTag(R.drawable.rimpal1);
        imgpad12.setTag(R.drawable.rimpal1);


        // Pads 1 to 9 use the named inner listener classes below, and pads 10 to 12 use anonymous
        // listeners with the same body.
        imgpad1.setOnClickListener(new TomOneClickListener());
        imgpad2.setOnClickListener(new TomTwoClickListener());
        imgpad3.setOnClickListener(new Crash01ClickListener());
        imgpad4.setOnClickListener(new Ride02ClickListener());
        imgpad5.setOnClickListener(new SnareClickListener());
        imgpad6.setOnClickListener(new FloorTomClickListener());
        imgpad7.setOnClickListener(new ClapClickListener());
        imgpad8.setOnClickListener(new HiHatOpenClickListener());
        imgpad9.setOnClickListener(new KickClickListener());
        imgpad10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping first cuts off a clip that is still ringing, so a quick retap restarts
                // the sound. For example, two taps 100 ms apart end the first clip at 100 ms, and
                // the second starts from the beginning. Releasing frees the old player's native
                // resources before the field stops referring to it.
                if (rimPlayer != null) {
                    rimPlayer.stop();
                    rimPlayer.release();
                }
                // The qualified this is needed because inside the anonymous class plain this is
                // the listener, not a Context. MediaPlayer.create returns a player that is already
                // prepared, so start can follow directly.
                rimPlayer = MediaPlayer.create(Spark_DrumDemoActivity2.this, R.raw.rim);
                // Equal left and right gains keep the sound centred.
                rimPlayer.setVolume(volume, volume);
                rimPlayer.start();

            }
        });
        imgpad11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same stop, release and recreate cycle as the rim pad, here using the crash02
                // clip.
                if (crash02Player != null) {
                    crash02Player.stop();
                    crash02Player.release();
                }
                crash02Player = MediaPlayer.create(Spark_DrumDemoActivity2.this, R.raw.crash02);
                crash02Player.setVolume(volume, volume);
                crash02Player.start();
            }
        });
        imgpad12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same cycle for the closed hi-hat. Each pad owns its own field, so hitting it
                // never interrupts a sound playing on another pad.
                if (hiHatClosedPlayer != null) {
                    hiHatClosedPlayer.stop();
                    hiHatClosedPlayer.release();
                }
                hiHatClosedPlayer = MediaPlayer.create(Spark_DrumDemoActivity2.this, R.raw.hi_hatc);
                hiHatClosedPlayer.setVolume(volume, volume);
                hiHatClosedPlayer.start();
            }
        });

    }

    /**
     * A non-static inner class, so it can read and reassign the activity's player fields and
     * volume directly.
     */
    public class KickClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (kickPlayer != null) {
                kickPlayer.stop();
                kickPlayer.release();
            }
            kickPlayer = MediaPlayer.create(Spark_DrumDemoActivity2.this, R.raw.kick);
            kickPlayer.setVolume(volume, volume);
            kickPlayer.start();
        }
    }

    /**
     * Replaces the open hi-hat player on each tap. The closed hi-hat is a separate player, so the
     * two can sound at the same time.
     */
    public class HiHatOpenClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (hiHatOpenPlayer != null) {
                hiHatOpenPlayer.stop();
                hiHatOpenPlayer.release();
            }
            hiHatOpenPlayer = MediaPlayer.create(Spark_DrumDemoActivity2.this, R.raw.hi_hato);
            hiHatOpenPlayer.setVolume(volume, volume);
            hiHatOpenPlayer.start();
        }
    }

    /**
     * Clap pad: the previous clap player is stopped and freed before the new one starts.
     */
    public class ClapClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (clapPlayer != null) {
                clapPlayer.stop();
                clapPlayer.release();
            }
            clapPlayer = MediaPlayer.create(Spark_DrumDemoActivity2.this, R.raw.clap);
            clapPlayer.setVolume(volume, volume);
            clapPlayer.start();
        }
    }

    /**
     * Floor tom pad, with the same replace-then-play cycle.
     */
    public class FloorTomClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (floorTomPlayer != null) {
                floorTomPlayer.stop();
                floorTomPlayer.release();
            }
            floorTomPlayer = MediaPlayer.create(Spark_DrumDemoActivity2.this, R.raw.floor_tom);
            floorTomPlayer.setVolume(volume, volume);
            floorTomPlayer.start();
        }
    }

    /**
     * Snare pad. Rapid taps each restart the clip from the beginning instead of layering.
     */
    public class SnareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (snarePlayer != null) {
                snarePlayer.stop();
                snarePlayer.release();
            }
            snarePlayer = MediaPlayer.create(Spark_DrumDemoActivity2.this, R.raw.snare);
            snarePlayer.setVolume(volume, volume);
            snarePlayer.start();
        }
    }

    /**
     * Ride pad. A long ride tail is cut short by the next tap on this pad.
     */
    public class Ride02ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (ride02Player != null) {
                ride02Player.stop();
                ride02Player.release();
            }
            ride02Player = MediaPlayer.create(Spark_DrumDemoActivity2.this, R.raw.ride02);
            ride02Player.setVolume(volume, volume);
            ride02Player.start();
        }
    }

    /**
     * First crash pad. It is independent of crash02, which is on pad 11.
     */
    public class Crash01ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (crash01Player != null) {
                crash01Player.stop();
                crash01Player.release();
            }
            crash01Player = MediaPlayer.create(Spark_DrumDemoActivity2.this, R.raw.crash01);
            crash01Player.setVolume(volume, volume);
            crash01Player.start();
        }
    }

    /**
     * Tom two pad, bound to img2.
     */
    public class TomTwoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (tom02Player != null) {
                tom02Player.stop();
                tom02Player.release();
            }
            tom02Player = MediaPlayer.create(Spark_DrumDemoActivity2.this, R.raw.tom02);
            tom02Player.setVolume(volume, volume);
            tom02Player.start();

        }
    }

    /**
     * Tom one pad, bound to img1.
     */
    public class TomOneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (tom01Player != null) {
                tom01Player.stop();
                tom01Player.release();
            }
            tom01Player = MediaPlayer.create(Spark_DrumDemoActivity2.this, R.raw.tom01);
            tom01Player.setVolume(volume, volume);
            tom01Player.start();
        }
    }



}
