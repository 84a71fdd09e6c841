package net.priralia.android.ui;

/**
 * Plays a game's sounds by name; the card game hands one to CardPanel.setSoundPlayer.
 */
public interface SoundPlayer
{
	public void playSound(String sound);
}
