/* Stand-in for the yczbj video player library's VideoPlayerManager (no registry serves it): holds the one player that plays. */
package org.yczbj.ycvideoplayerlib.manager;

import org.yczbj.ycvideoplayerlib.player.VideoPlayer;

public class VideoPlayerManager {

    private static VideoPlayerManager instance;
    private VideoPlayer current;

    public static synchronized VideoPlayerManager instance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public void setCurrentVideoPlayer(VideoPlayer player) {
        if (current != null && current != player) {
            current.releasePlayer();
        }
        current = player;
    }

    public void releaseVideoPlayer() {
        if (current != null) {
            VideoPlayer player = current;
            current = null;
            player.releasePlayer();
        }
    }

    /** True when the back press was used to leave full screen. */
    public boolean onBackPressed() {
        return current != null && current.isFullScreen() && current.exitFullScreen();
    }
}
