/*
 * Connects the IMA SDK's VideoAdPlayer calls to a VideoView. loadAd records which ad is loaded and
 * sets its URI; playAd loads again only when a different ad is asked for, then takes transient
 * music-stream focus and starts playback. stopAd stops playback, forgets the ad and gives the
 * focus back. With a null VideoView the playback calls do nothing and progress is reported as not
 * ready.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.media.AudioManager
import android.net.Uri
import android.widget.VideoView
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate

/**
 * Plays the IMA ad's media in the screen's VideoView, with the music stream's focus while it plays.
 */
class VideoAdPlayerAdapter(private val videoPlayer: VideoView?, private val audioManager: AudioManager) :
    VideoAdPlayer {

    private var loadedAd: AdMediaInfo? = null

    override fun loadAd(adMediaInfo: AdMediaInfo) {
        loadedAd = adMediaInfo
        videoPlayer?.setVideoURI(Uri.parse(adMediaInfo.url))
    }

    override fun playAd(adMediaInfo: AdMediaInfo) {
        // Compared with the ad remembered by loadAd, so playing the ad already loaded does not set
        // its URI again, which would restart it from the beginning.
        if (adMediaInfo != loadedAd) loadAd(adMediaInfo)
        @Suppress("DEPRECATION")
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        videoPlayer?.start()
    }

    override fun pauseAd(adMediaInfo: AdMediaInfo) {
        videoPlayer?.pause()
    }

    override fun stopAd(adMediaInfo: AdMediaInfo) {
        videoPlayer?.stopPlayback()
        loadedAd = null
        @Suppress("DEPRECATION")
        audioManager.abandonAudioFocus(null)
    }

    override fun release() {
        videoPlayer?.stopPlayback()
    }

    override fun getAdProgress(): VideoProgressUpdate {
        val player = videoPlayer ?: return VideoProgressUpdate.VIDEO_TIME_NOT_READY
        // Reports not ready until an ad is loaded and the player knows the clip's length; before
        // preparing, a VideoView reports a duration of zero or less.
        if (loadedAd == null || player.duration <= 0) return VideoProgressUpdate.VIDEO_TIME_NOT_READY
        return VideoProgressUpdate(player.currentPosition.toLong(), player.duration.toLong())
    }
}
