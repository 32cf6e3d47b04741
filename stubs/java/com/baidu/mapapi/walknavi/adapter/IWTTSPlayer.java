// Stand-in for the Baidu walk navigation SDK's IWTTSPlayer: speaks the guide's announcements.
package com.baidu.mapapi.walknavi.adapter;

public interface IWTTSPlayer {
    int playTTSText(String text, boolean queued);
}
