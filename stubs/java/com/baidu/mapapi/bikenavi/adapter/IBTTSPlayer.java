// Stand-in for the Baidu bike navigation SDK's IBTTSPlayer: speaks the guide's announcements.
package com.baidu.mapapi.bikenavi.adapter;

public interface IBTTSPlayer {
    int playTTSText(String text, boolean queued);
}
