/*
 * Turns a sampled MaxiCode grid into a decoded message. The parser reads the codewords, and
 * Reed-Solomon over the MaxiCode field corrects the primary block, then each interleaved half of
 * the secondary block. The corrected data codewords then go to MaxiCodeBitStreamParser along with
 * the mode. The primary block is corrected first because the mode it carries picks the secondary
 * block's data and error correction sizes.
 */
package app.barcode.maxicode;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

public final class MaxiCodeDecoder {
   private final ReedSolomonDecoder rsDecoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);

   // Interleave 0 corrects every codeword of the block, 1 the even and 2 the odd positions.
   private void correctInterleavedBlock(byte[] codewords, int start, int dataCount, int ecCount, int interleave) throws ChecksumException {
      int total = dataCount + ecCount;
      int divisor;
      if (interleave == 0) {
         divisor = 1;
      } else {
         divisor = 2;
      }

      // Interleaved halves take every second codeword, so the block and its check count are
      // halved: 84 + 40 gives 62 entries with 20 check symbols.
      int[] block = new int[total / divisor];

      int i;
      for(i = 0; i < total; ++i) {
         // Position i maps to slot i / divisor; for interleave 2, odd positions 1, 3, 5 land in
         // slots 0, 1, 2.
         if (interleave == 0 || i % 2 == interleave - 1) {
            block[i / divisor] = codewords[i + start] & 255;
         }
      }

      try {
         this.rsDecoder.decode(block, ecCount / divisor);
      } catch (ReedSolomonException e) {
         // Too many errors in this block to correct are reported as a checksum failure.
         throw ChecksumException.getChecksumInstance();
      }

      // Only data positions are written back; the error correction codewords in the array keep
      // their read values.
      for(i = 0; i < dataCount; ++i) {
         if (interleave == 0 || i % 2 == interleave - 1) {
            codewords[i + start] = (byte)block[i / divisor];
         }
      }

   }

   public DecoderResult decodeMessage(BitMatrix bits, Map hints) throws ChecksumException, FormatException {
      MaxiCodeBitMatrixParser parser = new MaxiCodeBitMatrixParser(bits);
      // The indexing below needs at least 144 codewords: 20 primary, then 84 + 40 or 68 + 56 from
      // offset 20.
      byte[] codewords = parser.readCodewords();
      this.correctInterleavedBlock(codewords, 0, 10, 10, 0);
      // The mode is the low four bits of the first primary codeword, read after that block was
      // corrected.
      int mode = codewords[0] & 15;
      byte[] datawords;
      // Modes 2 to 4 use 84 data and 40 check codewords in the secondary block, mode 5 uses 68 and
      // 56, and any other mode is rejected.
      if (mode != 2 && mode != 3 && mode != 4) {
         if (mode != 5) {
            throw FormatException.getFormatInstance();
         }

         this.correctInterleavedBlock(codewords, 20, 68, 56, 1);
         this.correctInterleavedBlock(codewords, 20, 68, 56, 2);
         datawords = new byte[78];
      } else {
         this.correctInterleavedBlock(codewords, 20, 84, 40, 1);
         this.correctInterleavedBlock(codewords, 20, 84, 40, 2);
         datawords = new byte[94];
      }

      // datawords is the 10 primary data codewords followed by the secondary data, 10 + 84 = 94 or
      // 10 + 68 = 78; the primary check codewords at 10 to 19 are skipped.
      System.arraycopy(codewords, 0, datawords, 0, 10);
      System.arraycopy(codewords, 20, datawords, 10, datawords.length - 10);
      return MaxiCodeBitStreamParser.decode(datawords, mode);
   }
}
