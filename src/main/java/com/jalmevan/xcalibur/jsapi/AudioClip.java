/*
 * Plays an AdcUtt on one static IPlayer shared by all clips; play, loop and stop read that player
 * under the class lock and do nothing while none is set.
 */
package com.jalmevan.xcalibur.jsapi;

import com.jalmevan.xcalibur.audio.AdcUtt;
import com.talmezo.audio.IPlayer;

/**
 * The audio of a result, played on the player shared by all recognizers.
 */
@SuppressWarnings("removal")
public class AudioClip implements java.applet.AudioClip {
  private static IPlayer player_ = null;
  private AdcUtt utt_;

  public AudioClip(AdcUtt utt) {
    utt_ = utt;
  }

  public static synchronized IPlayer getPlayer() {
    return player_;
  }

  public static synchronized void setPlayer(IPlayer player) {
    player_ = player;
  }

  public AdcUtt getAdcUtt() {
    return utt_;
  }

  public void play() {
    // Read once into a local, so a concurrent setPlayer(null) cannot clear it between the test and
    // the call.
    IPlayer p = getPlayer();
    if (p != null)
      p.play(utt_, false);
  }

  public void loop() {
    IPlayer p = getPlayer();
    if (p != null)
      p.play(utt_, true);
  }

  public void stop() {
    IPlayer p = getPlayer();
    if (p != null)
      p.stop();
  }
}
