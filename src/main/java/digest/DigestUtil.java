/*
 * Creates MessageDigest instances, turning an unknown algorithm name into an
 * IllegalArgumentException, and hashes byte arrays or UTF-8 encoded strings with SHA-1.
 */
package digest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class DigestUtil {
   public static MessageDigest newDigest(final String digestAlgorithmName) {
      try {
         return MessageDigest.getInstance(digestAlgorithmName);
      } catch (final NoSuchAlgorithmException e) {
         throw new IllegalArgumentException(e);
      }
   }

   public static MessageDigest newSha1Digest() {
      return newDigest("SHA-1");
   }

   public static byte[] sha1OfString(String s) { return sha1(s.getBytes(StandardCharsets.UTF_8)); }

   /**
    * Each call uses a new digest, so calls share no state; the result is always 20 bytes, even for
    * an empty array.
    */
   public static byte[] sha1(byte[] bytes) { return newSha1Digest().digest(bytes); }
}
