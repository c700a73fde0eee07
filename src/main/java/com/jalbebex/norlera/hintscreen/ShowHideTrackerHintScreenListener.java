package com.jalbebex.norlera.hintscreen;

/**
 * The host of NorleRaHintScreen implements this, and the done button on the last page calls
 * hideTrackerHint.
 */
public interface ShowHideTrackerHintScreenListener
{
    public void showTrackerHint();
    public void hideTrackerHint();
}
