/* Stand-in for the yczbj video player library (no registry serves it): a listener of the player controller. */
package org.yczbj.ycvideoplayerlib.inter.listener;

public interface OnPlayOrPauseListener {
    void onPlayOrPauseClick(boolean isPlaying);
}
