package hu.belnenia.cvframeworklibrary.utility

import android.content.Context
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-GCM encryption of short texts with a key made once per installation and kept in the app's
 * private preferences. init() loads (or makes) the key and must run before encrypt and decrypt.
 */
class EncryptionHelper(private val context: Context) {
    private lateinit var key: SecretKey

    fun init() {
        val preferences = context.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE)
        val storedKey = preferences.getString(KEY_NAME, null)
        key = if (storedKey != null) {
            SecretKeySpec(Base64.decode(storedKey, Base64.NO_WRAP), "AES")
        } else {
            KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also {
                preferences.edit().putString(KEY_NAME, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).apply()
            }
        }
    }

    /**
     * Gives Base64 of the random IV followed by the cipher text.
     */
    fun encrypt(plainText: String): String {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        return Base64.encodeToString(iv + cipher.doFinal(plainText.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /**
     * Null when the text was not made by encrypt with this installation's key.
     */
    fun decrypt(encryptedText: String): String? {
        return try {
            val bytes = Base64.decode(encryptedText, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
            String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
        } catch (e: Exception) {
            CvLogger.log(e)
            null
        }
    }

    companion object {
        private const val KEY_FILE = "CVEncryption"
        private const val KEY_NAME = "AES_KEY"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_SIZE = 12
        private const val TAG_BITS = 128
    }
}
