/*
 * A mutable holder for PDF417 segment details: index, file id, optional data, last-segment flag
 * and sender/file fields. PDF417Reader attaches it to a Result under PDF417_EXTRA_METADATA.
 */
package barcode.pdf417;

public final class PDF417ResultMetadata {

  private int segmentIndex;
  private String fileId;
  private int[] optionalData;
  private boolean lastSegment;

  /**
   * -1 is the default for segmentCount, timestamp, fileSize and checksum, which tells an unset
   * value apart from any value a setter stores. segmentIndex defaults to 0.
   */
  private int segmentCount = -1;
  private String sender;
  private String addressee;
  private String fileName;
  private long timestamp = -1L;
  private long fileSize = -1L;
  private int checksum = -1;

  public void setSegmentIndex(int segmentIndex) {
      this.segmentIndex = segmentIndex;
  }

  public void setFileId(String fileId) {
      this.fileId = fileId;
  }

  public void setOptionalData(int[] optionalData) {
      this.optionalData = optionalData;
  }

  public boolean isLastSegment() {
      return lastSegment;
  }

  public void setLastSegment(boolean lastSegment) {
      this.lastSegment = lastSegment;
  }

  public void setSegmentCount(int segmentCount) {
      this.segmentCount = segmentCount;
  }

  public void setSender(String sender) {
      this.sender = sender;
  }

  public void setAddressee(String addressee) {
      this.addressee = addressee;
  }

  public void setFileName(String fileName) {
      this.fileName = fileName;
  }

  public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
  }

  public void setFileSize(long fileSize) {
      this.fileSize = fileSize;
  }

  public void setChecksum(int checksum) {
      this.checksum = checksum;
  }
}
