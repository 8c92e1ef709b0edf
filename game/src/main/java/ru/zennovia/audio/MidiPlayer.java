/*
 * Wraps one MIDI resource in a MIDP media player. loadMidi must succeed before play, playLoop,
 * setVolume or setMute are used, because it creates and realizes the player and fetches the volume
 * control they rely on. playLoop either unmutes a player that is already running, or sets its
 * repeat count and starts it. release stops, closes and drops the player, so loadMidi can be
 * called again.
 */
package ru.zennovia.audio;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer implements PlayerListener {

    public MidiPlayer() {
    }


    private Player player = null;

    private boolean looping = false;

    private VolumeControl volumeControl;

    public boolean loadMidi(final String s){

        try{

            player = Manager.createPlayer(getClass().getResourceAsStream(s), "audio/midi");

            player.realize();
            player.addPlayerListener(this);
            volumeControl = (VolumeControl)player.getControl("VolumeControl");

            return true;

        }catch (Exception e) {
            e.printStackTrace();
            // A failed load leaves no player, so play, stop and release then do nothing.
            player = null;
            return false;
        }
    }

    public void play(){
        playLoop(false);
    }

    public void playLoop(final boolean flag){
        looping = flag;

        try {
            if (player != null){

                // A player that is already running is only unmuted and its loop count is left as
                // it was, so playLoop(true) does not make a running one-shot track repeat.
                if (player.getState() == Player.STARTED){

                    setMute(false);
                    return;
                }

                // -1 asks the player to repeat indefinitely, 1 to play once.
                player.setLoopCount(flag ? -1 : 1);

                player.start();
            }
        }
        catch (Exception e) {
            // A failed start closes the player and forgets it, so loadMidi is needed before
            // playing again.
            player.close();
            player = null;
            e.printStackTrace();
        }
    }

    public void stop(){
        try {

            if (player != null) player.stop();
        }
        catch (Exception e){
            player = null;
        }

    }

    public void setVolume(final byte b){
        volumeControl.setLevel(b);
    }

    public void setMute(final boolean flag){
        volumeControl.setMute(flag);
    }

    public void release() {
        stop();
        if (player != null) player.close();
        player = null;
        System.gc();
    }

    public void playerUpdate(Player source, String s, Object eventData) {
        if (s.equals(PlayerListener.END_OF_MEDIA) && looping) {

        }

    }
}
