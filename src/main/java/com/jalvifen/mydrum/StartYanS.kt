/*
 * Splash-style start screen. onCreate shows the layout, starts the raw sound and schedules a
 * switch to MainActivity2 after 3000 ms through DelayUtils. openMainActivity2 starts the next
 * activity, finishes this one and sets the exit animation. onDestroy cancels the pending switch if
 * it has not run and releases the MediaPlayer.
 */
package com.jalvifen.mydrum

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.jalvifen.mydrum.drum2.MainActivity2
import com.jalvifen.mydrum.util.DelayUtils

class StartYanS: AppCompatActivity() {

    // 用于延迟回调的Runnable对象
    private var delayedTask: Runnable? = null

    // 声明一个 MediaPlayer 成员变量
    private var mediaPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.yanshi_start)

        // 1. 在 onCreate 的时候立即创建 MediaPlayer 实例
        mediaPlayer = MediaPlayer.create(this, R.raw.kai)

        // --- 播放逻辑 ---
        // 检查 mediaPlayer 是否被成功创建，并且当前没有在播放
        if (mediaPlayer?.isPlaying == false) {
            mediaPlayer?.start() // 开始播放
            Log.d("MusicActivity", "音乐开始播放")
        }
        // 定义你的延迟时间（毫秒）
        delayedTask = DelayUtils.postDelayed(3000) { // 3000毫秒 = 3秒

            openMainActivity2("时间到！")
        }


    }
    // 停止并释放资源的方法
    private fun stopAndReleaseMusic() {
        mediaPlayer?.let {
            if (it.isPlaying) {
                it.stop()
            }
            it.release() // 释放资源
            // Clearing the field makes a second call to this method do nothing.
            mediaPlayer = null // 置空
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // 如果界面关闭了，但是任务还没执行，就取消它
        delayedTask?.let { DelayUtils.cancelTask(it) }
        // --- 释放资源 ---
        stopAndReleaseMusic()
    }
    private fun openMainActivity2(msg: String) {
        startActivity(Intent(this, MainActivity2::class.java))
        finish() // 【推荐】销毁当前 Activity，这样按返回键就不会回到这个界面
        // 替换默认的系统过渡动画
        overridePendingTransition(0, R.anim.fade_out_with_scale_up)
    }
}
