/*
 * Wraps one MMAPI player for a MIDI resource: load creates and realizes it and fetches its
 * VolumeControl, the play methods start it once or looping, and release closes it. The object
 * registers itself as the player's listener so an end-of-media event can restart playback when
 * repeat is set. A failure during load or start drops the player to null, after which play and
 * stop do nothing until load succeeds again.
 */
package ru.zennovia.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer implements PlayerListener
{

    private Player player = null;
    private boolean repeat = false;
    private VolumeControl volume;


    public boolean load(String soundPath)
    {

        try
        {
            player = Manager.createPlayer(this.getClass().getResourceAsStream(soundPath), "audio/midi");
            player.realize();
            player.addPlayerListener(this);
            // Stays null when load fails and may be null where the device offers no volume
            // control; setVolume and setMute need it set.
            this.volume = (VolumeControl) player.getControl("VolumeControl");
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.player = null;
        }
        return false;
    }

    public void play()
    {
        this.playLooped(false);
    }

    public void playLooped(boolean flag)
    {
        this.repeat = flag;
        try
        {
            if (this.player != null)
            {
                // A player that is already running is not restarted.
                if (this.player.getState() == Player.STARTED)
                {
                    // Returning here also keeps setLoopCount off a started player, on which MMAPI
                    // throws IllegalStateException.
                    return;
                }
                // A loop count of -1 makes MMAPI repeat indefinitely, 1 plays once.
                this.player.setLoopCount(flag ? -1 : 1);
                this.player.start();
            }
        }
        catch (Exception e)
        {
            this.player.close();
            this.player = null;
            e.printStackTrace();
        }
    }

    public void stop()
    {
        try
        {
            if (this.player != null)
                this.player.stop();
        }
        catch (Exception e)
        {
            this.player = null;
        }
    }

    public void setVolume(byte vol)
    {
        // MMAPI volume levels run from 0 to 100.
        volume.setLevel(vol);
    }

    public void setMute(boolean isMute)
    {
        volume.setMute(isMute);
    }


    public void release()
    {
        this.stop();
        if (this.player != null)
        {
            this.player.close();
        }
        this.player = null;
        // After release, load must run again before play has any effect.
        System.gc();
    }

    public void playerUpdate(Player player, String message, Object obj)
    {
        if (message.equals(PlayerListener.END_OF_MEDIA))
        {
            if (this.repeat)
            {
                // Looping asked for while a single pass was playing starts again here.
                this.playLooped(true);
            }
        }
    }
}
