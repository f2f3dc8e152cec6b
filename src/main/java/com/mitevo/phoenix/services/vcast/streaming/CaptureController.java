/*
 * Holds a single static stopCapture method whose body does nothing.
 */
package com.mitevo.phoenix.services.vcast.streaming;

public abstract class CaptureController {

    public static void stopCapture(){
    }

}
