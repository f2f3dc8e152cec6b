/*
 * USBException subtype with no extra state, so callers tell it apart only by type; its
 * constructors pass message and cause up.
 */
package com.serenegiant.usb;

public class UsbPermissionException extends USBException {
	private static final long serialVersionUID = -8430122770852248672L;

	public UsbPermissionException() {
		super();
	}

	public UsbPermissionException(final String message) {

		super(message);
	}

	public UsbPermissionException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public UsbPermissionException(final Throwable cause) {
		super(cause);
	}
}
