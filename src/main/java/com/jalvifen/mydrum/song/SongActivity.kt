/*
 * Lists the audio files bundled under the songs asset folder, pairs each with a cover image from
 * songimg, and plays them through one shared MediaPlayer. The song list is built once in onCreate
 * by loadSongsAndCovers, which reads each file's duration and matches covers by lower-cased base
 * name. Clicking a row either toggles pause and start on the loaded track, or resets the player,
 * sets a new asset descriptor and prepares it asynchronously, with the prepared listener starting
 * playback. When a track completes, playNextSong loads the next row, and the isSwitchingSong flag,
 * cleared 300 ms later on the main looper, drops repeated switches.
 */
package com.jalvifen.mydrum.song

import android.content.res.AssetManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvifen.mydrum.R
import java.io.IOException

class SongActivity : AppCompatActivity() {
    private lateinit var recyclerView: RecyclerView
    /**
     * The one player used by the click handler, playNextSong and onDestroy; checkMediaPlayerState
     * and safeResetMediaPlayer may replace it with a new instance, so no other reference to it
     * should be kept.
     */
    private lateinit var mediaPlayer: MediaPlayer
    private var isPlaying = false
    /**
     * Index into the song list of the track loaded into mediaPlayer; -1 means nothing has been
     * loaded, so the first click always takes the new-song branch and playNextSong does nothing.
     */
    private var currentPlayingPosition = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_song_list)

        // 初始化控件
        recyclerView = findViewById(R.id.recyclerViewRecords)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // 初始化 MediaPlayer
        mediaPlayer = MediaPlayer().apply {
            // Playback starts only once asynchronous preparation finishes, so isPlaying stays
            // false between prepareAsync and this callback.
            setOnPreparedListener { mp ->
                mp.start()
                this@SongActivity.isPlaying = true
                updatePlayState()
            }
            // Completion leads straight into playNextSong, which is how the list plays through on
            // its own.
            setOnCompletionListener {
                this@SongActivity.isPlaying = false
                updatePlayState()

                // 播放完成后自动播放下一首
                playNextSong()
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener for it.
            setOnErrorListener { _, what, extra ->
                Toast.makeText(this@SongActivity, "播放错误：$what-$extra", Toast.LENGTH_SHORT).show()
                true
            }
        }

        // 获取 assets 中的歌曲列表
        val assetManager = this.assets
        val songFiles = assetManager.list("songs") ?: emptyArray()

        // 这里获取 assets/songimg 中的封面图片列表
        val songImages = getAssetImageFiles(assetManager, "songimg")
        val coverMap = songImages.associateBy {
            it.substringAfterLast("/").substringBeforeLast(".")
        }
        // 加载歌曲及封面
        val songList = loadSongsAndCovers(assetManager)

        // 设置适配器
        recyclerView.adapter = SongAdapter(songList) { song ->
            // 获取当前点击的位置
            val clickedPosition = songList.indexOf(song)

            // A click on the loaded row toggles pause and start without reloading; any other row,
            // or no loaded track, reloads the player.
            if (currentPlayingPosition != -1 && currentPlayingPosition == clickedPosition) {
                // 当前正在播放的是点击的歌曲，切换播放/暂停
                if (isPlaying) {
                    try {
                        mediaPlayer.pause()
                        isPlaying = false
                    } catch (e: IllegalStateException) {
                        Toast.makeText(this, "播放器状态异常", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    try {
                        mediaPlayer.start()
                        isPlaying = true
                    } catch (e: IllegalStateException) {
                        Toast.makeText(this, "播放器状态异常", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // 播放新歌曲
                try {
                    // 如果正在播放则先停止
                    if (mediaPlayer.isPlaying) {
                        mediaPlayer.stop()
                    }
                    // reset returns the player to the idle state, which setDataSource requires,
                    // and drops the earlier source.
                    mediaPlayer.reset()

                    // The player keeps its own copy of the descriptor, so the asset's is closed here.
                    assets.openFd("songs/${song.fileName}").use { mediaPlayer.setDataSource(it) }
                    mediaPlayer.prepareAsync()
                    // The position is recorded as soon as preparation is requested, not when
                    // playback begins.
                    currentPlayingPosition = clickedPosition
                } catch (e: IOException) {
                    Toast.makeText(this, "加载歌曲失败：${e.message}", Toast.LENGTH_SHORT).show()
                } catch (e: IllegalStateException) {
                    Toast.makeText(this, "播放器状态异常", Toast.LENGTH_SHORT).show()
                }
            }
            updatePlayState()
        }

        // 设置返回按钮
        findViewById<ImageView>(R.id.bbtnclose).setOnClickListener {
            finish()
        }
    }
    /**
     * Set by switchToSong and playNextSong and cleared by a runnable posted 300 ms later; while it
     * is set, playNextSong returns at once.
     */
    private var isSwitchingSong = false // 防止快速切换歌曲
    /**
     * Reads the duration metadata in milliseconds; a missing key or an IOException leaves the
     * result at 0, which formatDuration shows as "00:00".
     */
    private fun getDuration(assetManager: AssetManager, assetName: String): Long {
        var duration = 0L
        try {
            // 从资源文件描述符读取歌曲的真实时长（毫秒）
            assetManager.openFd("songs/$assetName").use { afd ->
                val retriever = MediaMetadataRetriever()
                // The offset and length limit the retriever to this asset's bytes, because the
                // asset descriptor points into the larger packaged file.
                retriever.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
                retriever.release()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return duration
    }

    private fun formatDuration(duration: Long): String {
        // 处理负数情况
        if (duration < 0) {
            // Negative durations return here and never reach the format below.
            return "00:0"
        }

        // Example: 65,000 ms gives 1 minute and 5 seconds, shown as "01:05"; 125,000 ms shows as
        // "02:05".
        val minutes = (duration / (1000 * 60)).toInt()
        val remainingSeconds = (duration % (1000 * 60) / 1000).toInt()

        return String.format("%02d:%02d", minutes, remainingSeconds)
    }


    /**
     * 设置切换标记，300 毫秒后清除，防止快速连续切换
     * @param song 要切换的歌曲
     * @param position 歌曲在列表中的位置索引
     */
    private fun switchToSong(song: Song, position: Int) {
        // Only arms the 300 ms throttle and neither stops nor loads a track; a call made while the
        // flag is set is dropped.
        if (isSwitchingSong) {
            return // 防止快速连续切换
        }

        isSwitchingSong = true

        // The delayed clear runs on the main looper, the thread where the click handler and
        // playNextSong read the flag.
        Handler(Looper.getMainLooper()).postDelayed({
            isSwitchingSong = false
        }, 300)

    }

    // 安全检查方法
    private fun isMediaPlayerValid(): Boolean {
        return try {
            mediaPlayer.isPlaying || mediaPlayer.isLooping || true
        } catch (e: IllegalStateException) {
            false
        }
    }

    // 安全地重置 MediaPlayer
    private fun safeResetMediaPlayer() {
        try {
            // If reset throws, the old player is released and replaced, and initMediaPlayer
            // attaches the listeners again; without them, prepareAsync would never start playback.
            mediaPlayer.reset()
        } catch (e: IllegalStateException) {
            // 重新创建 MediaPlayer
            mediaPlayer.release()
            mediaPlayer = MediaPlayer()
            initMediaPlayer()
        }
    }

    // 安全地停止 MediaPlayer
    private fun safeStopMediaPlayer() {
        try {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }
        } catch (e: IllegalStateException) {
            // 忽略停止时的异常
        }
    }

    // 播放下一首
    private fun playNextSong() {
        // A completion that arrives during a switch leaves playback stopped; the next track is not
        // queued.
        if (isSwitchingSong) return

        val currentAdapter = recyclerView.adapter as? SongAdapter
        val songList = currentAdapter?.songList ?: return

        // Example: with 5 songs and position 4, 4 >= 4, so the last track ends without wrapping
        // round to the first.
        if (currentPlayingPosition == -1 || currentPlayingPosition >= songList.size - 1) {
            return
        }

        isSwitchingSong = true
        val nextSong = songList[currentPlayingPosition + 1]

        // 停止当前播放
        safeStopMediaPlayer()

        // 确保 MediaPlayer 处于可用状态
        if (!checkMediaPlayerState()) {
            // Reached when querying the player threw and it was recreated; the flag is cleared at
            // once so a later completion or click can try again.
            Toast.makeText(this, "播放器初始化中...", Toast.LENGTH_SHORT).show()
            isSwitchingSong = false
            return
        }

        // 安全重置
        safeResetMediaPlayer()

        try {
            // The descriptor is closed after setDataSource, as in the click handler.
            assets.openFd("songs/${nextSong.fileName}").use { mediaPlayer.setDataSource(it) }
            mediaPlayer.prepareAsync()
            // Advanced only after the source is set and preparation is requested, so a load
            // failure keeps the index on the finished track.
            currentPlayingPosition++
        } catch (e: IOException) {
            Toast.makeText(this, "加载下一首歌曲失败：${e.message}", Toast.LENGTH_SHORT).show()
            isSwitchingSong = false
        } catch (e: IllegalStateException) {
            Toast.makeText(this, "播放器状态异常，请稍后重试", Toast.LENGTH_SHORT).show()
            isSwitchingSong = false
        }

        // Also runs after a success, so the flag stays set for 300 ms after a switch; on failure
        // it was already cleared above.
        Handler(Looper.getMainLooper()).postDelayed({
            isSwitchingSong = false
        }, 300)
    }

    // 检查 MediaPlayer 状态
    private fun checkMediaPlayerState(): Boolean {
        // Any IllegalStateException from reading duration counts as an unusable player, which is
        // released and replaced by a new instance with listeners attached.
        return try {
            mediaPlayer.duration // 尝试调用方法检查状态
            true
        } catch (e: IllegalStateException) {
            // MediaPlayer 处于无效状态，重新初始化
            mediaPlayer.release()
            mediaPlayer = MediaPlayer()
            initMediaPlayer()
            false
        }
    }

    // 为 MediaPlayer 设置监听器
    private fun initMediaPlayer() {
        // Repeats the listeners set up in onCreate for a replacement player, so the two sets must
        // be changed together.
        mediaPlayer.setOnPreparedListener { mp ->
            mp.start()
            isPlaying = true
            updatePlayState()
        }
        mediaPlayer.setOnCompletionListener {
            isPlaying = false
            updatePlayState()
            playNextSong()
        }
        mediaPlayer.setOnErrorListener { _, what, extra ->
            Toast.makeText(this@SongActivity, "播放错误：$what-$extra", Toast.LENGTH_SHORT).show()
            true
        }
    }
    /**
     * Called after each play-state change; the body is empty, so isPlaying has no visible effect
     * on the screen.
     */
    private fun updatePlayState() {
        // 预留：更新播放/暂停按钮状态
    }
    /**
     * Collects the bare names of .jpg, .png and .webp entries directly under path, with the
     * extension matched case-insensitively; a null listing or an IOException gives an empty list.
     */
    fun getAssetImageFiles(assetManager: AssetManager, path: String = ""): List<String> {
        val imageFiles = mutableListOf<String>()
        try {
            val files = assetManager.list(path)
            files?.forEach { file ->
                val fullPath = if (path.isNotEmpty()) "$path/$file" else file
                if (file.endsWith(".jpg", true) ||
                    file.endsWith(".png", true) ||
                    file.endsWith(".webp", true)
                ) {
                    imageFiles.add(file)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return imageFiles
    }

    /**
     * Only names ending in .mp3 or .wav (case-sensitive) become songs, in listing order; ids count
     * from 1 in that order, and the title is the text before the last dot, so "Rock.Beat.mp3"
     * gives "Rock.Beat".
     */
    @Throws(IOException::class)
    fun loadSongsAndCovers(assetManager: AssetManager): MutableList<Song> {
        val songList = mutableListOf<Song>()
        val songFiles = assetManager.list("songs") ?: emptyArray<String>()

        // 获取封面文件映射表
        val assetImages = getAssetImageFiles(assetManager, "songimg")
        val coverMap = generateCoverMap(assetImages)

        Log.d("CoverDebug", "封面映射表: $coverMap") // 调试日志
        Log.d("CoverDebug", "songimg目录图片文件: $assetImages")

        songFiles.forEach { songFile ->
            if (songFile.endsWith(".mp3") || songFile.endsWith(".wav")) {
                val duration = getDuration(assetManager, songFile)
                val title = songFile.substring(0, songFile.lastIndexOf("."))
                val coverPath = getCoverPath(assetManager, title, coverMap)

                songList.add(
                    Song(
                        id = songList.size + 1,
                        title = title,
                        fileName = songFile,
                        artist = "未知艺术家",
                        duration = formatDuration(duration),
                        coverPath = coverPath
                    )
                )
            }
        }
        return songList
    }

    // 生成封面映射表（处理大小写和扩展名）
    private fun generateCoverMap(assetImages: List<String>): Map<String, String> {
        // Keys are lower-cased base names; when two images share one, such as "a.jpg" and "A.png",
        // the later one in the list overwrites the earlier.
        val coverMap = mutableMapOf<String, String>()
        assetImages.forEach { imageFile ->
            try {
                val nameWithoutExt = imageFile.substringAfterLast("/")
                    .substringBeforeLast(".")
                    .lowercase()
                coverMap[nameWithoutExt] = imageFile
            } catch (e: Exception) {
                Log.e("CoverMap", "处理文件失败: $imageFile, 错误: ${e.message}")
            }
        }
        return coverMap
    }

    // 获取封面路径（核心匹配逻辑）
    private fun getCoverPath(
        assetManager: AssetManager,
        songName: String,
        coverMap: Map<String, String>
    ): String {
        // Lower-casing here matches the lower-cased keys, so the title "Song1" finds "song1.png".
        val lowerSongName = songName.lowercase()

        // 精确匹配（忽略大小写）
        coverMap[lowerSongName]?.let { coverFile ->
            return try {
                // Opening and closing the stream checks that the asset exists before its asset URL
                // is returned; a failure falls back to the default cover.
                assetManager.open("songimg/$coverFile").close()
                Log.d("CoverLoad", "匹配成功: $lowerSongName -> $coverFile")
                "file:///android_asset/songimg/$coverFile"
            } catch (e: IOException) {
                Log.e("CoverLoad", "封面文件不存在: songimg/$coverFile")
                "file:///android_asset/songimg/default_cover.jpg"
            }
        }

        // 默认封面
        Log.d("CoverLoad", "未匹配到封面，使用默认图: $lowerSongName")
        // The default cover path is returned without checking that the file exists.
        return "file:///android_asset/songimg/default_cover.jpg"
    }
    override fun onDestroy() {
        super.onDestroy()
        // stop can throw in some player states; the exception is swallowed so that release below
        // still runs.
        try {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }
        } catch (e: IllegalStateException) {
            // 忽略
        }
        mediaPlayer.release()
    }
}
