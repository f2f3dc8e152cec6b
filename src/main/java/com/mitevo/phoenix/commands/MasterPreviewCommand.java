/*
 * Requests a preview image from a device and decodes the reply into a Bitmap. The device is named
 * by its serial number, parsed as a long. The two-argument constructor asks for 1280 by 720.
 */
package com.mitevo.phoenix.commands;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mitevo.phoenix.devicediscovery.Device;
import com.mitevo.phoenix.utils.Communication;

public class MasterPreviewCommand extends Command<Bitmap> {

  private static final String CMD = "08 CB 83 09 %l %d %d %d";
  private static final String VALIDATION = "0A 01 CC 83";

  public MasterPreviewCommand(Callback<Bitmap> callback, Device device) {
    this(callback, device, 1280, 720);
  }

  @Override
  public long validateAndGetLeftToReadBytes(byte[] header, byte[] data, int read) throws WolfprotException {
    // The base validation runs first and its result is discarded. The value returned is the
    // payload length from the header minus the payload bytes already read. Example: a length field
    // of 5000 with 1016 bytes read gives 5000 - 1000 = 4000 still to read.
    super.validateAndGetLeftToReadBytes(header, data, read);

    // 16 = length of header of protocol
    // 12 = is the offset of length(32bit/4byte) in protocol - 12+4=16!
    return fromByte(data, 12, 4) - (read - 16);
  }

  public MasterPreviewCommand(Callback<Bitmap> callback, Device device, int width, int height) {
    // Long.parseLong throws NumberFormatException if the serial number is not purely numeric.
    super(callback, CMD, VALIDATION, Long.parseLong(device.getSerialNumber()), width, height, 30 );
  }

  @Override
  public Bitmap handleResponse(Communication.Response response) {
    int headerLength = 16;
    // The image bytes start after the 16-byte header and end at response.length, not at the end of
    // the data array.
    return BitmapFactory.decodeByteArray(response.data, headerLength, response.length - headerLength);
  }
}
