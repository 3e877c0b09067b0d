/*
 * Holds one shared SoundPool that preloads a fixed set of raw clips under string keys and plays
 * them by key, so that each new sound cuts off the previous one. State lives in the object's
 * fields: init builds the pool and the key map, playSound reads them, and destroy releases the
 * pool and clears everything.
 */
package com.cytaria.step.quick.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import com.cytaria.step.quick.R
import com.cytaria.step.quick.app.MApplication

/**
 * init must run before playSound. After destroy, init must run again.
 */
object SoundUtils {

    private var mSoundPool: SoundPool? = null
    /**
     * Maps each key to the sample ID returned by SoundPool.load, and playSound looks keys up here.
     */
    private var mSoundResource: MutableMap<Any, Int>? = null
    private var mAudioManager: AudioManager? = null
    /**
     * Stream ID from the last play call, which stays 0 until the first sound is played.
     */
    private var mSoundStreamId = 0

    fun destroy(){
        if (mAudioManager != null) {
            mAudioManager = null
        }
        if (mSoundPool != null) {
            mSoundPool!!.release()
            mSoundPool = null
        }
        if (mSoundResource != null) {
            mSoundResource!!.clear()
            mSoundResource = null
        }
    }

    fun init(context: Context?) {
        // The map is replaced on every call, but an existing pool is reused, so calling init twice
        // loads each clip again into the same pool.
        mSoundResource = HashMap()
        if (mSoundPool == null) {
            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC) //声音属性,根据声音种类设置此属性
                .build()
            mSoundPool = SoundPool.Builder()
                .setMaxStreams(16) //设置SoundPool最多可同时播放多少支个音频
                .setAudioAttributes(attributes) //设置声音播放属性
                .build()
        }

        // SoundPool.load is asynchronous, so a sound played right after init may not be ready yet.
        mSoundResource!!["coin"] = mSoundPool!!.load(context, R.raw.coin, 1)

        mSoundResource!!["coin_collect"] = mSoundPool!!.load(context, R.raw.coin_collect, 1)
        mSoundResource!!["answer_right"] = mSoundPool!!.load(context, R.raw.answer_right, 1)
        mSoundResource!!["answer_wrong"] = mSoundPool!!.load(context, R.raw.answer_wrong, 1)

        mSoundResource!!["zero_three"] = mSoundPool!!.load(context, R.raw.zero_three, 1)
        mSoundResource!!["zero_five"] = mSoundPool!!.load(context, R.raw.zero_five, 1)

        mSoundResource!!["one"] = mSoundPool!!.load(context, R.raw.one, 1)

        mSoundResource!!["five"] = mSoundPool!!.load(context, R.raw.five, 1)
        mSoundResource!!["ten"] = mSoundPool!!.load(context, R.raw.ten, 1)
        mSoundResource!!["twenty"] = mSoundPool!!.load(context, R.raw.twenty, 1)
        mSoundResource!!["thirty"] = mSoundPool!!.load(context, R.raw.thirty, 1)
        mSoundResource!!["fifty"] = mSoundPool!!.load(context, R.raw.fifty, 1)

        mSoundResource!!["one_hundred"] = mSoundPool!!.load(context, R.raw.one_hundred, 1)
        mSoundResource!!["cash"] = mSoundPool!!.load(context, R.raw.cash, 1)
    }

    /**
     * 播放声音
     *
     * @param id 播放声音的Id
     */
    fun playSound(id: Any) {
        if (mAudioManager == null) {
            mAudioManager =
                MApplication.application.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        }
        // Keys that init did not load are ignored.
        if (mSoundResource!![id] != null) {
            // Stopping the previous stream first means only one sound from this helper is heard at
            // a time, even though the pool allows 16 streams.
            mSoundPool!!.stop(mSoundStreamId)
            // Plays at full volume on both channels, with priority 0, no looping and normal rate.
            mSoundStreamId = mSoundPool!!.play(mSoundResource!![id]!!, 1f, 1f, 0, 0, 1f)
        }
    }
}
