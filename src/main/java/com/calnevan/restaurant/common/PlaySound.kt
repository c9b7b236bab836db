package com.calnevan.restaurant.common

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.calnevan.restaurant.common.log.AppLogger
import com.calnevan.restaurant.util.Logger

/**
 * Plays the app's audio prompts. Each prompt reads its setting from UserPreferences when called,
 * and a negative setting suppresses it. Repeating reminders are driven by messages on a
 * main-thread handler.
 */
class PlaySound(val context: Context) {

    var mediaPlayer: MediaPlayer? = null

    private val audioManager: AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Minimum gap in milliseconds that shouldPlayNow enforces between prepare-preorder prompts.
     */
    private val minIntervalMillis = 4100
    private var lastTriggerTime: Long = 0

    // Handles the delayed sound messages on the main thread
    private val handler = object : Handler(Looper.getMainLooper()) {
        // Message codes: 1000 repeats the prepare prompt, 3000 stops the missed-order loop and
        // media, 4000 repeats the missed-order prompt, and 5000 plays the ringtone once.
        // Exceptions are swallowed so one failed prompt cannot crash the main looper.
        override fun handleMessage(msg: Message) {
            try {
                when (msg.what) {
                    1000 -> {
                        playPrepareSound()
                    }
                    3000 -> {
                        setMissedSoundEnabled(false)
                        stopMedia()
                    }
                    4000 -> {
                        playMissedOrderSound()
                    }
                    5000 -> {
                        playRingtone()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    // Flags that allow or block each kind of sound
    private var reviewSoundEnabled = true
    private var orderSoundEnabled = true
    private var missedSoundEnabled = true
    private var preorderSoundEnabled = true

    /**
     * Only "zh" and "fr" have their own resources. Every play method re-reads the language, so a
     * change in settings applies to the next prompt.
     */
    private var soundLanguage = "zh"

    init {
        val userPreferences = UserPreferences(context)
        soundLanguage = userPreferences.getSelectedLanguage()
    }

    // Plays the default notification ringtone
    private fun playRingtone() {
        try {
            val notification: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // Plays through the ringtone framework rather than mediaPlayer, so stopMedia does not
            // affect it.
            val ringtone: Ringtone = RingtoneManager.getRingtone(context, notification)
            ringtone.play()
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.instance.logSilently(LogTags.errorTag, "播放声音遇到错误:" + e.message)
        }
    }

    /**
     * Plays a notification sound indicating that the delivery person has arrived.
     *
     * - Exits immediately if this sound is disabled.
     * - If the saved setting is negative,
     *   the method exits immediately without playing any sound.
     * - Otherwise the corresponding language-specific audio resource is loaded and played.
     */
    fun playArriveSound() {
        // Uses the review flag, so setReviewSoundEnabled controls this prompt.
        soundLanguage = UserPreferences(context).getSelectedLanguage()

        if (!reviewSoundEnabled ) return

        val time = UserPreferences(context).getDelivererArrived()
        Logger().log("newOrderReivewSound time:$time")
        // The setting is only checked for sign here. No reminder is scheduled from it.
        if(time < 0){
            return
        }

        //MAX VOLUME
        maximizeVolume()

        // Other languages fall back to the Chinese prompt.
        when (soundLanguage) {
            "zh" -> loadSound("arrive_zh") // Chinese
            "fr" -> loadSound("arrive_fr") // French
            else -> loadSound("arrive_zh")
        }

        startPlayback()
    }

    /**
     * Plays a notification sound for unaccepted or unconfirmed preorder orders.
     *
     * - Selects an appropriate language audio resource based on the current language.
     * - If the saved setting is negative,
     *   the method exits immediately without playing any sound.
     * - Raises the media volume before playing.
     */
    fun playUnacceptedPreorderSound() {
        soundLanguage = UserPreferences(context).getSelectedLanguage()

        Logger().log("newOrderReivewSound")

        val time = UserPreferences(context).getMissedBooking()
        Logger().log("newOrderReivewSound time:$time")
        if (time < 0) return

        maximizeVolume()

        when (soundLanguage) {
            // Other languages fall back to the Chinese prompt.
            "zh" -> loadSound("unaccept_preorder_zh") // Chinese
            "fr" -> loadSound("unaccept_preorder_fr") // French
            else -> loadSound("unaccept_preorder_zh")
        }

        startPlayback()

    }

    /**
     * Plays a notification sound for unaccepted or unconfirmed orders.
     *
     * - If `missedSoundEnabled` is false, this method exits immediately.
     * - Select an appropriate language prompt based on your currently selected language.
     * - If the saved setting is zero or negative,
     *   the method exits immediately without playing any sound.
     * - After playback, uses a Handler to repeat the reminder:
     *   - `removeMessages(4000)` clears any previously pending reminder.
     *   - `sendEmptyMessageDelayed(4000)` schedules the next one after `time * 1000` ms.
     */
    fun playMissedOrderSound() {
        // The check comes before rescheduling, so clearing the flag ends the repeat loop at its
        // next tick.
        if (!missedSoundEnabled) return

        soundLanguage = UserPreferences(context).getSelectedLanguage()

        Logger().log("newMissedOrderSound")

        val time = UserPreferences(context).getMissedOrder()
        Logger().log("newMissedOrderSound time:$time")
        if (time <= 0) return

        maximizeVolume()

        // Other languages fall back to the Chinese prompt.
        when (soundLanguage) {
            "zh" -> loadSound("unaccept_zh") // Chinese
            "fr" -> loadSound("unaccept_fr") // French
            else -> loadSound("unaccept_zh")
        }

        startPlayback()

        // Removing first keeps at most one pending reminder. Without it, each call would start
        // another parallel loop. For example, a setting of 30 gives a repeat every 30000 ms.
        handler.removeMessages(4000)
        handler.sendEmptyMessageDelayed(
            4000,
            time.toLong() * 1000
        )
    }

    /**
     * Plays notification when a new order is received, based on saved configuration and current language.
     *
     * Notification Rules:
     * - If `newOrderMode < 0`, nothing is played.
     *
     * - If `newOrderMode == 0`:
     *   - Play the language-specific sound immediately.
     *
     * - If `newOrderMode == 1`:
     *   - Plays ringtones immediately
     *   - Repeat ringtones after 4000 ms
     *
     * - If `missedOrderSeconds > 0`:
     *   - Enable missed sound (`missedSoundEnabled = true`)
     *   - Refresh the delayed handler for outstanding order notifications
     *   - Wait for `missedOrderSeconds * 1000` ms before triggering
     *
     * Language-Specific Settings
     * - Plays a different audio resource based on language:
     *   - Chinese: `"order_zh"`
     *   - French: `"order_fr"`
     *   - Default: `"order_zh"`
     */
    fun playOrderSound() {
        //Get language type
        soundLanguage = UserPreferences(context).getSelectedLanguage()

        // The language is read before this check, but nothing else happens while disabled.
        if (!orderSoundEnabled) return

        val newOrderMode = UserPreferences(context).getNewOrder()
        val missedOrderSeconds = UserPreferences(context).getMissedOrder()
        Logger().log("newOrderReivewSound time:$newOrderMode，missedOrderTime:$missedOrderSeconds")
        if (newOrderMode < 0) return

        when (newOrderMode) {
            0 -> {
                // Maximize volume
                maximizeVolume()

                // Other languages fall back to the Chinese prompt.
                when (soundLanguage) {
                    "zh" -> loadSound("order_zh") // Chinese
                    "fr" -> loadSound("order_fr") // French
                    else -> loadSound("order_zh")
                }
                startPlayback()
            }
            // The ringtone plays twice: now, and once more 4000 ms later via message 5000, which
            // does not reschedule.
            1 -> {
                playRingtone()
                handler.sendEmptyMessageDelayed(
                    5000,
                    4000
                )
            }
        }

        // This re-enables the missed-order loop even after it was stopped. For example, missedOrderSeconds =
        // 20 starts the first reminder after 20000 ms. A value of 0 or less schedules nothing.
        if (missedOrderSeconds > 0) {
            missedSoundEnabled = true
            handler.removeMessages(4000)
            handler.sendEmptyMessageDelayed(
                4000,
                missedOrderSeconds.toLong() * 1000
            )
        }
    }

    /**
     * Plays a soundtrack for preparing preorder reminders on a timer.
     *
     * Determine if the sound is enabled. If not, remove all pending messages.
     * Check if the minimum interval since the last call has passed (shouldPlayNow()).
     * Max volume, then loads the correct audio file based on the current language.
     * Plays it and schedules the next reminder after 60 seconds.
     */
    fun playPrepareSound() {
        // Clearing the pending message ends the 60-second loop.
        if (!preorderSoundEnabled) {
            handler.removeMessages(1000)
            return
        }

        // A call within the interval is dropped without rescheduling, so an external call can end
        // a running loop.
        if (!shouldPlayNow()) return

        soundLanguage = UserPreferences(context).getSelectedLanguage()
        Logger().log("preparePreOrderSound")

        // Maximize volume
        maximizeVolume()

        // Other languages fall back to the Chinese prompt.
        when (soundLanguage) {
            "zh" -> loadSound("prepare_preorder_zh") // Chinese
            "fr" -> loadSound("prepare_preorder_fr") // French
            else -> loadSound("prepare_preorder_zh")
        }

        startPlayback()


        handler.removeMessages(1000)
        // 60000 ms exceeds minIntervalMillis, so handler-driven repeats pass shouldPlayNow unless
        // another call came in between.
        handler.sendEmptyMessageDelayed(
            1000,
            60000L
        )
    }

    /**
     * Returns true when at least 4100 ms have passed since the previous call. Every call, played
     * or not, resets the mark. So calls arriving every 4000 ms keep returning false.
     */
    fun shouldPlayNow(): Boolean {
        val currentTime = System.currentTimeMillis()
        val shouldPlay = currentTime - lastTriggerTime >= minIntervalMillis
        lastTriggerTime = currentTime
        return shouldPlay
    }

    /**
     * Plays a new review prompt.
     *
     * - Based on your currently selected language, automatically load the corresponding audio resource.
     * - If the saved setting is negative, this request returns directly without playing a sound.
     * - Before playback, the volume setting is raised so that it can be heard.
     */
    fun playCommentSound() {
        soundLanguage = UserPreferences(context).getSelectedLanguage()

        Logger().log("newOrderReivewSound")

        val time = UserPreferences(context).getNewComment()
        Logger().log("newOrderReivewSound time:$time")
        if (time < 0) return

        maximizeVolume()

        // Other languages fall back to the Chinese prompt.
        when (soundLanguage) {
            "zh" -> loadSound("comment_zh") // Chinese
            "fr" -> loadSound("comment_fr") // French
            else -> loadSound("comment_zh")
        }

        startPlayback()
    }

    /**
     * Plays a reservation reminder sound.
     */
    fun playPreorderSound() {
        soundLanguage = UserPreferences(context).getSelectedLanguage()

        Logger().log("newOrderReivewSound")

        val time = UserPreferences(context).getScheduledOrder()
        Logger().log("newOrderReivewSound time:$time")
        if (time < 0) return

        maximizeVolume()

        // Other languages fall back to the Chinese prompt.
        when (soundLanguage) {
            "zh" -> loadSound("preorder_zh") // Chinese
            "fr" -> loadSound("preorder_fr") // French
            else -> loadSound("preorder_zh")
        }

        startPlayback()
    }

    /**
     * Set whether the arrival sound is allowed to be played
     */
    fun setReviewSoundEnabled(enable: Boolean) {
        reviewSoundEnabled = enable
    }

    //Set whether the missed order tone can be played
    fun setMissedSoundEnabled(enable: Boolean) {
        missedSoundEnabled = enable
    }

    //Set whether to allow the new order tone to play
    fun setOrderSoundEnabled(enable: Boolean) {
        orderSoundEnabled = enable
    }

    //Set whether to allow the preorder preparation tone to play
    fun setPreorderSoundEnabled(enable: Boolean) {
        preorderSoundEnabled = enable
    }

    /**
     * Loads the specified sound resource file
     * and prepares it for playback by setting it as the data source of the MediaPlayer.
     *
     * Create or reuse MediaPlayer
     *
     * Use raw resource URI as data source
     *
     */
    fun loadSound(sound: String) {
        try {
            // If a sound is still playing, stopMedia only defers release, and mediaPlayer stays
            // set and is reset here.
            stopMedia()
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            }
            mediaPlayer?.also { player ->
                player.reset()
                // The name must match a file in res/raw, without its extension. A failure is only
                // logged, leaving the player without a source.
                val uri = Uri.parse(
                    "android.resource://${context.applicationContext.packageName}/raw/$sound"
                )

                player.setDataSource(context, uri)
            }
        } catch (e: Exception) {
            Logger().log("setMediaPlayDataSource:" + e.toString())
        }
    }

    /**
     * Starts playing the currently loaded audio resource.
     *
     * Start playing after preparing
     *
     * Triggers the prepared callback:
     *    - Starts the current MediaPlayer when the preparation is complete.
     */
    fun startPlayback() {
        try {
            // Playback starts in the prepared callback, so it begins after this method returns. On
            // STREAM_MUSIC it uses the volume that maximizeVolume set.
            mediaPlayer?.also { player ->
                player.setAudioStreamType(AudioManager.STREAM_MUSIC)
                player.prepareAsync()
                player.setOnPreparedListener {
                    Logger().log("startSound:play")
                    // This reads the field, so it starts whatever instance is current when
                    // preparation finishes.
                    mediaPlayer?.start()
                }
            }
        } catch (e:Exception) {
            Logger().log("startSound:play：$e")
        }
    }

    /**
     * Sets the music volume to the ring volume (at least 1) unless the phone is silent.
     */
    fun maximizeVolume() {
        try {
            val ringerMode = audioManager.getRingerMode()
            val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Logger().log("setVolume 000:$ringerMode,musicVolume:"+currentVolume);

            // When the phone is not silent, vibrate mode becomes normal and the music volume is
            // set to the ring volume. For example, ring 0 gives music 1, and ring 5 gives music 5.
            if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
                var ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL)
                if (ringVolume < 1) ringVolume = 1
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ringVolume, 0)
            } else {
                Logger().log("setVolume ringerMode:$ringerMode");
                // Writes back the unchanged music volume, so a silent phone keeps its level.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
        } catch (e:Exception) {
            Logger().log("setVolume currentVolume:$e");
        }
    }

    /**
     * Releases the MediaPlayer, waiting for the current sound to complete if one is playing.
     */
    fun stopMedia() {
        try {
            mediaPlayer?.also { player ->
                if (player.isPlaying) {
                    // While sound is playing, release waits for completion, and mediaPlayer keeps
                    // its reference until then.
                    player.setOnCompletionListener {
                        try {
                            mediaPlayer?.stop()
                            mediaPlayer?.reset()
                            mediaPlayer?.release()
                            mediaPlayer = null
                        } catch (e: Exception) {
                            mediaPlayer = MediaPlayer()
                        }
                    }
                } else {
                    mediaPlayer?.stop()
                    mediaPlayer?.reset()
                    mediaPlayer?.release()
                    mediaPlayer = null
                }
            }
        } catch (e:Exception) {
            Logger().log("stopMedia:play：$e")
            mediaPlayer = MediaPlayer()
        }
    }

    /**
     * After one second, disables the missed order sound and stops the current media
     */
    fun stopArrivedSound() {
        try {
            Logger().log("stopArrivedSound")
            // The 1000 ms delay lets a prompt that has just started run before message 3000 stops
            // it.
            handler.sendEmptyMessageDelayed(
                3000,
                1000
            )
        } catch (e:Exception) {
            Logger().log("stopArrivedSound:" + e.message)
        }
    }
}
