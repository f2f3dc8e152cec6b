/*
 * A zxing Reader for PDF417 codes. The detector finds candidate codes, and each candidate is
 * decoded by PDF417ScanningDecoder within codeword-width bounds computed from the detector's
 * points. Each decode is wrapped in a Result carrying its error-correction level and any extra
 * metadata. decode asks for a single code and returns only the first result. reset does nothing
 * because the reader keeps no state.
 */
package barcode.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

public final class PDF417Reader implements Reader {

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException, ChecksumException {
        // Decodes with no hints.
        return decode(image, null);
    }

    /**
     * Locates and decodes a PDF417 code in an image.
     *
     * @return the first result decoded from the PDF417 code
     * @throws NotFoundException if a PDF417 code cannot be found,
     * @throws FormatException if a PDF417 cannot be decoded
     */
    @Override
    public Result decode(BinaryBitmap image, Map hints)
        throws ChecksumException, FormatException, NotFoundException {

        Result[] result = decodeMultiple(image, hints, false);
        // An empty result array becomes a NotFoundException, so callers never receive null.
        if (result == null || result.length == 0 || result[0] == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        return result[0];
    }

    @Override
    public void reset() {
    }

    private static Result[] decodeMultiple(BinaryBitmap image,
                                                       Map hints,
                                                       boolean multiple)
        throws NotFoundException, FormatException, ChecksumException {
        List<Result> results = new ArrayList<>();
        // The multiple flag is passed straight to Detector.detect. decode always passes false.
        PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
        for (ResultPoint[] points : detectorResult.getPoints()) {
            // Points 4–7 of each candidate are the decoder's bounding points, and the width bounds
            // come from horizontal distances between point pairs.
            DecoderResult decoderResult = com.google.zxing.pdf417.decoder.PDF417ScanningDecoder.decode(
                detectorResult.getBits(), points[4], points[5], points[6], points[7], minWidth(points), maxWidth(points));
            Result result = new Result(decoderResult.getText(),
                                                  decoderResult.getRawBytes(),
                                                  points, BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.getOther();
            // Without decoder metadata, the PDF417_EXTRA_METADATA key is left unset.
            if (pdf417ResultMetadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        return results.toArray(new Result[results.size()]);
    }

    /**
     * Returns the largest of four horizontal distances, where the 6–2 and 7–3 distances are scaled
     * by 17/18 using integer math. For example, a distance of 35 gives 35*17/18 = 33.
     */
    private static int maxWidth(ResultPoint[] p) {
        return Math.max(
            Math.max(codewordDistance(p[0], p[4]), codewordDistance(p[6], p[2]) * 17 / 18),
            Math.max(codewordDistance(p[1], p[5]), codewordDistance(p[7], p[3]) * 17 / 18));
    }

    private static int codewordDistance(ResultPoint a, ResultPoint b) {
        // A missing point gives 0, so that pair can never be the maximum unless every pair is
        // missing.
        if (a == null || b == null) return 0;
        return (int) Math.abs(a.getX() - b.getX());
    }

    /**
     * Returns the smallest of the same four distances, with the same 17/18 scaling on the 6–2 and
     * 7–3 pairs.
     */
    private static int minWidth(ResultPoint[] p) {
        return Math.min(
            Math.min(codewordDistanceOrMax(p[0], p[4]), codewordDistanceOrMax(p[6], p[2]) * 17 / 18),
            Math.min(codewordDistanceOrMax(p[1], p[5]), codewordDistanceOrMax(p[7], p[3]) * 17 / 18));
    }

    private static int codewordDistanceOrMax(ResultPoint a, ResultPoint b) {
        // For the unscaled pairs, returning Integer.MAX_VALUE keeps a missing point from being
        // chosen as the minimum.
        if (a == null || b == null) return Integer.MAX_VALUE;
        return (int) Math.abs(a.getX() - b.getX());
    }
}
