/*
 * RxBus delivers only posts of the observed type to a subscription tied to an owner, until that
 * owner is unregistered. DelayUtils runs posted work on the main looper and drops cancelled work.
 * AssetDecryptor returns an asset's decrypted text, or null when the asset is unreadable or
 * absent.
 */
package com.jalvifen.mydrum

import android.content.ContextWrapper
import android.content.res.AssetManager
import android.os.Looper
import com.jalvifen.mydrum.util.DelayUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread

/** J18: RxBus, DelayUtils and AssetDecryptor through their public calls. */
@RunWith(RobolectricTestRunner::class)
class SharedHelpersTest {
    @Test
    fun rxBusDeliversMatchingTypesUntilUnregistered() {
        val got = mutableListOf<String>(); val owner = Any()
        // registerInBus ties the subscription to owner. The Int post is skipped, and unregistering
        // an unknown owner changes nothing.
        val d = RxBus.observe<String>().subscribe { got += it }.apply { registerInBus(owner) }
        RxBus.post("a"); RxBus.post(1); RxBus.post("b")
        RxBus.unregister(owner); RxBus.unregister(Any()); RxBus.post("c")
        // Appending d.isDisposed lets one comparison check both that "c" never arrived and that
        // unregistering disposed the subscription.
        assertEquals(listOf("a", "b", true), got + d.isDisposed)
    }

    @Test
    fun delayUtilsRunsOnMainThreadAndCancels() {
        val ran = mutableListOf<String>(); val main = Thread.currentThread()
        // Posted from a worker thread, the task still runs on the main looper. Joining the thread
        // makes the post happen before the clock moves.
        thread { DelayUtils.postDelayed(100) { ran += "a ${Thread.currentThread() == main && Looper.myLooper() == Looper.getMainLooper()}" } }.join()
        DelayUtils.cancelTask(DelayUtils.postDelayed(100) { ran += "b" })
        // At 99 ms neither task has run. The 100 ms mark runs the first task, and a further 1000
        // ms shows that the cancelled one never runs.
        idle(99); assertEquals(0, ran.size)
        idle(1); idle(1000); assertEquals(listOf("a true"), ran)
    }

    @Test
    fun assetDecryptorReturnsPlaintextOrNull() {
        // Builds an AES cipher in ECB mode with PKCS5 padding to produce an encrypted asset.
        val aes = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec("YOUR_AES_KEY_16B".toByteArray(), "AES")) }
        val apk = File.createTempFile("assets", ".zip").apply { deleteOnExit() }
        // A zip with entries under assets/ lets a real AssetManager serve them, one encrypted and
        // one stored as plain bytes.
        ZipOutputStream(apk.outputStream()).use { z ->
            mapOf("ok" to aes.doFinal("鼓 drum".toByteArray()), "bad" to "plain".toByteArray()).forEach { (n, b) -> z.putNextEntry(ZipEntry("assets/$n")); z.write(b) }
        }
        // addAssetPath is deprecated API, used here to mount the zip as an asset source.
        @Suppress("DEPRECATION") val assets = AssetManager().apply { addAssetPath(apk.path) }
        val ctx = object : ContextWrapper(RuntimeEnvironment.getApplication()) { override fun getAssets() = assets }
        // Plain bytes fail to decrypt and a missing asset fails to open. Both come back as null,
        // not as an exception.
        assertEquals(listOf("鼓 drum", null, null), listOf("ok", "bad", "missing").map { AssetDecryptor.decryptAssetToString(ctx, it) })
    }
}
