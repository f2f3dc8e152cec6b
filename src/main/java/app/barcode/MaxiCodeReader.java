/*
 * Decodes a MaxiCode symbol only when the caller passes the PURE_BARCODE hint. The binarized image
 * is cropped to its black bounding box and sampled into a 30 by 33 grid. That grid goes to
 * MaxiCodeDecoder, whose text, raw bytes and error correction level become a ZXing Result with no
 * result points.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import java.util.Map;

import app.barcode.maxicode.MaxiCodeDecoder;

public final class MaxiCodeReader implements Reader {
   private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
   private final MaxiCodeDecoder decoder = new MaxiCodeDecoder();

   // Samples the 30 x 33 module grid inside the symbol's bounds; odd rows are shifted by half a module.
   private static BitMatrix extractPureBits(BitMatrix image) throws NotFoundException {
      int[] enclosingRectangle = image.getEnclosingRectangle();
      // getEnclosingRectangle gives null when the image has no black pixel, so there is nothing to
      // sample.
      if (enclosingRectangle == null) {
         throw NotFoundException.getNotFoundInstance();
      } else {
         int left = enclosingRectangle[0];
         int top = enclosingRectangle[1];
         int width = enclosingRectangle[2];
         int height = enclosingRectangle[3];
         BitMatrix bits = new BitMatrix(30, 33);

         for(int row = 0; row < 33; ++row) {
            // Reads the vertical centre of each of the 33 row bands: with height 66, row 0 reads y
            // = top + 1 and row 1 reads top + 3.
            int y = (row * height + height / 2) / 33 + top;

            for(int column = 0; column < 30; ++column) {
               // The clamp keeps the shifted last column inside the box: with width 60, column 29
               // of an odd row computes (1740 + 30 + 30) / 30 = 60, which becomes 59.
               if (image.get(Math.min((column * width + width / 2 + (row & 1) * width / 2) / 30, width - 1) + left, y)) {
                  bits.set(column, row);
               }
            }
         }

         return bits;
      }
   }

   @Override
   public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
      // Passes no hints, so this form always ends in NotFoundException.
      return this.decode(image, null);
   }

   @Override
   public Result decode(BinaryBitmap image, Map hints) throws ChecksumException, FormatException, NotFoundException {
      // Without PURE_BARCODE no symbol search is attempted, and the reader reports not found.
      if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
         DecoderResult decoded = this.decoder.decodeMessage(extractPureBits(image.getBlackMatrix()), hints);
         // The location is not reported: the result carries an empty point array.
         Result result = new Result(decoded.getText(), decoded.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);
         String ecLevel = decoded.getECLevel();
         if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
         }

         return result;
      } else {
         throw NotFoundException.getNotFoundInstance();
      }
   }

   @Override
   public void reset() {
   }
}
