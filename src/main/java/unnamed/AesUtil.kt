package unnamed

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AesUtil {
    /**
     * AES/ECB/PKCS5Padding with the UTF-8 bytes of [key] as the key; the cipher text is returned as
     * Base64 without line breaks.
     */
    fun encrypt(content: String, key: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
        return Base64.encodeToString(cipher.doFinal(content.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
