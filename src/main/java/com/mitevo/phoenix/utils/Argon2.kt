/*
 * Derives Argon2id hashes of the string returned by the native library, either to issue a fresh
 * salt or to check a hash against a salt built from that salt plus a server reply. The companion's
 * initializer loads the native library before baseUrl can call into it.
 */
package com.mitevo.phoenix.utils

import com.lambdapioneer.argon2kt.Argon2Kt
import com.lambdapioneer.argon2kt.Argon2KtResult
import com.lambdapioneer.argon2kt.Argon2Mode
import com.lambdapioneer.argon2kt.Argon2Version
import logging.Logger
import java.io.ByteArrayOutputStream
import java.security.SecureRandom

abstract class Argon2 {
    data class HashAndSalt(
        val hash: Argon2KtResult,
        val nonce: ByteArray
    )

    companion object {
        init {
            System.loadLibrary("native-lib")
        }

        @JvmStatic
        external fun baseUrlFromJNI(): String

        val baseUrl: String
            get() = baseUrlFromJNI()

        /**
         * Runs Argon2id version 1.3 with 4 passes, 32768 KiB of memory, 4 lanes and a 16-byte
         * output; the elapsed milliseconds are logged even if hashing throws.
         */
        private fun hash(data: ByteArray, salt: ByteArray) : Argon2KtResult {
            val start = System.currentTimeMillis()
            try {
                return Argon2Kt()
                    .hash(
                        Argon2Mode.ARGON2_ID,
                        data,
                        salt,
                        4,
                        32768, // 32 MiB
                        4,
                        16,
                        Argon2Version.V13
                    )
            } finally {
                Logger.log("Took: %d", System.currentTimeMillis()-start)
            }
        }

        fun createHashAndSalt(currentTimeMs: Long, seed: Long): HashAndSalt {
            val baos = ByteArrayOutputStream()
            // Salt is the intToBytes form of the time in whole seconds (5999 ms gives 5), followed
            // by 12 random bytes; it is returned in the nonce field.
            baos.write(intToBytes((currentTimeMs / 1000).toInt()))
            baos.write(ByteArray(12).also { SecureRandom().nextBytes(it) })
            val salt = baos.toByteArray()
            baos.close()
            return HashAndSalt(hash(baseUrl.toByteArray(Charsets.UTF_8), salt), salt)
        }

        /**
         * Returns false if either array is null; otherwise the stored nonce followed by
         * serverResponse forms the salt, and the result compares the recomputed raw hash byte by
         * byte with hash.
         */
        fun verify(hashAndSalt: HashAndSalt, hash: ByteArray?, serverResponse: ByteArray?): Boolean {
            if (hash == null || serverResponse == null) {
                return false
            }

            val baos = ByteArrayOutputStream()
            baos.write(hashAndSalt.nonce)
            baos.write(serverResponse)
            val salt = baos.toByteArray()
            baos.close()

            return hash(baseUrl.toByteArray(Charsets.UTF_8), salt).rawHashAsByteArray().contentEquals(hash)
        }
    }
}
