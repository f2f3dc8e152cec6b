/*
 * Holds a single static startCapture method whose body does nothing.
 */
package com.mitevo.phoenix.services.vcast.streaming;

public abstract class CaptureHelper {

    public static void startCapture(){
    }

}
