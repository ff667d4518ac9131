import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game music in a loop through MMAPI. Failures, such as a machine without a sound
 * device, reach the caller, which catches them.
 */
public final class MusicPlayer
{
  private Player player;
  
  public final void PlaySong()
    throws Exception
  {
    if (this.player == null)
    {
      this.player = Manager.createPlayer(getClass().getResourceAsStream("/music.wav"), 
        "audio/x-wav");
      this.player.setLoopCount(-1);
    }
    this.player.start();
  }
  
  public final void StopSong()
    throws Exception
  {
    // MicroEmulator's player closes its audio line when it stops, so a stopped player plays
    // nothing when started again: it is released, and PlaySong makes a new one.
    if (this.player != null)
    {
      this.player.close();
      this.player = null;
    }
  }
}
