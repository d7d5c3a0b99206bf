package com.jalvifen.mydrum

import android.content.Context
import android.util.Log
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.text.Charsets

/**
 * Reads an encrypted asset and returns its UTF-8 plaintext. Every failure gives null instead of
 * throwing.
 */
object AssetDecryptor {

    // 这个密钥必须和加密时使用的密钥一模一样
    private const val KEY_STRING = "YOUR_AES_KEY_16B"
    private const val ALGORITHM = "AES"
    // 使用和加密端匹配的填充模式和模式
    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"
    private const val TAG = "AssetDecryptor"

    /**
     * 从 Assets 读取加密文件并解密为 String
     * @param context 用于访问 Assets
     * @param fileName 要解密的文件名
     * @return 解密后的内容（String 格式），失败则返回 null
     */
    fun decryptAssetToString(context: Context, fileName: String): String? {
        // A missing file, wrong key length, bad padding or a wrong key all end here as a logged
        // null.
        return try {
            // 1. 以流的形式读取加密后 assets 中的字节
            val inputStream = context.assets.open(fileName)
            // readBytes loads the whole file into memory at once.
            val encryptedBytes = inputStream.readBytes()
            inputStream.close()

            // 2. 调用内部的核心解密函数，得到原始字节数组
            val decryptedBytes = decryptBytes(encryptedBytes)

            // 3. 将解密后的原始字节数组转换为 String 并返回
            String(decryptedBytes, Charsets.UTF_8)

        } catch (e: Exception) {
            Log.e(TAG, "解密失败: ${e.message}", e)
            null // 发生错误时返回 null
        }
    }

    /**
     * 核心解密函数，处理字节数组的解密
     * @param encryptedBytes 待解密的字节数组
     * @return 解密后的原始字节数组
     */
    private fun decryptBytes(encryptedBytes: ByteArray): ByteArray {
        // 1. 确保密钥字节长度符合规范 (16, 24, 32 bytes)
        val key = KEY_STRING.toByteArray()
        // AES accepts only 128-, 192- or 256-bit keys. The length is counted in UTF-8 bytes, not
        // characters.
        if (key.size != 16 && key.size != 24 && key.size != 32) {
            throw IllegalArgumentException("Key length must be 16, 24, or 32 bytes.")
        }
        val secretKey = SecretKeySpec(key, ALGORITHM)

        // 2. 初始化 Cipher 对象，同样设置为解密模式
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // ECB mode takes no IV, so init needs only the key.
        cipher.init(Cipher.DECRYPT_MODE, secretKey)

        // 3. 执行解密操作
        return cipher.doFinal(encryptedBytes)
    }
}
