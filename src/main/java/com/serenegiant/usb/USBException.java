/*
 * Base of this package's USB exceptions; since it extends IOException, it is checked and caught by
 * any IOException handler.
 */
package com.serenegiant.usb;

import java.io.IOException;

public class USBException extends IOException {
	private static final long serialVersionUID = 9211466216423287742L;

	public USBException() {
		super();
	}

	public USBException(final String message) {

		super(message);
	}

	public USBException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public USBException(final Throwable cause) {
		super(cause);
	}
}
