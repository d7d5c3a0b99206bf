package com.jalvifen.mydrum.drum2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.SoundPool
import android.util.Log
import java.io.IOException

/**
 * AssetResourceLoader - 资源加载器
 * 
 * 用于从assets目录加载资源
 */
object AssetResourceLoader {

    /**
     * Keys are full paths including the base prefix, so entries made under an earlier base path
     * stay separate.
     */
    private val bitmapCache = mutableMapOf<String, Bitmap>()
    private val soundCache = mutableMapOf<String, Int>()
    private var assetBasePath = "gfx/"

    /**
     * 设置资源基础路径
     * @param path assets下的路径前缀
     */
    fun setAssetBasePath(path: String) {
        assetBasePath = path
        // Ensures a trailing slash, so "sfx" plus "a.ogg" joins as "sfx/a.ogg".
        if (!assetBasePath.endsWith("/")) {
            assetBasePath += "/"
        }
    }

    /**
     * 从assets加载图片
     * @param context Context
     * @param assetPath assets中的相对路径（如 "plate/snare/pad_flam.png"）
     * @return Bitmap或null
     */
    fun loadBitmapFromAssets(context: Context, assetPath: String): Bitmap? {
        val fullPath = "$assetBasePath$assetPath"
        
        // 检查缓存
        bitmapCache[fullPath]?.let { return it }
        
        return try {
            context.assets.open(fullPath).use { inputStream ->
                val bitmap = BitmapFactory.decodeStream(inputStream)
                // Undecodable data gives null and is not cached, so a later call tries again.
                if (bitmap != null) {
                    bitmapCache[fullPath] = bitmap
                }
                bitmap
            }
        } catch (e: IOException) {
            Log.e("AssetLoader", "Failed to load bitmap from assets: $fullPath", e)
            null
        } catch (e: Exception) {
            Log.e("AssetLoader", "Error loading bitmap: $fullPath", e)
            null
        }
    }

    /**
     * 从assets加载音频
     * @param context Context
     * @param soundPool SoundPool实例
     * @param assetPath assets中的相对路径
     * @return sound ID 或 null
     */
    fun loadSoundFromAssets(context: Context, soundPool: SoundPool, assetPath: String): Int? {
        val fullPath = "$assetBasePath$assetPath"
        
        // 检查缓存
        soundCache[fullPath]?.let { return it }
        
        return try {
            // SoundPool.load returns an id before decoding finishes. The cache is keyed by path
            // only, whatever pool is passed in. The pool keeps its own copy of the descriptor, so
            // this one is closed.
            val soundId = context.assets.openFd(fullPath).use { afd -> soundPool.load(afd, 1) }
            soundCache[fullPath] = soundId
            soundId
        } catch (e: IOException) {
            Log.e("AssetLoader", "Failed to load sound from assets: $fullPath", e)
            null
        } catch (e: Exception) {
            Log.e("AssetLoader", "Error loading sound: $fullPath", e)
            null
        }
    }

    /**
     * 清理缓存
     */
    fun clearCache() {
        // Recycled bitmaps cannot be drawn, so callers must drop any they still hold. Sound ids
        // are only forgotten, not unloaded from their pool.
        bitmapCache.values.forEach { it.recycle() }
        bitmapCache.clear()
        soundCache.clear()
    }
}
