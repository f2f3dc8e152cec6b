package com.mitevo.phoenix.services.vcast;

import android.text.TextUtils;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.mitevo.phoenix.devicediscovery.Device;
import com.mitevo.phoenix.services.vcast.streaming.Streamer;

import logging.Logger;

/**
 * Builds and executes the FFmpeg streaming commands.
 */
public abstract class FfmpegStreamCommands {

    /**
     * Gets the address of the given {@link Device}.
     *
     * @param device The device to get the address from.
     * @return The address as a String.
     */
    private static String getDeviceAddress(Device device) {
        if (!TextUtils.isEmpty("")) {
            return "";
        }
        return device.getIpAddressAsString();
    }

    /**
     * Starts the streaming of audio and video by building and running the FFmpeg command.
     *
     * @param settings  Used to determine whether the audio input is already AAC encoded.
     * @param device    The device we want to stream to.
     * @param ffmpegIOs The pipes to use as audio and video input and, if set, as output.
     * @return Returns the processes' return code. 0 on success, non-zero on error.
     */
    public static int startAudioVideoStream(StreamSettings settings, Device device, Streamer.FFmpegPipes ffmpegIOs) {
        // -y lets FFmpeg overwrite the output without prompting, so a run never waits for input.
        String ffmpegCommand = "-y ";

        // Input options apply only to the next -i, so the queue size is repeated before each
        // input.
        ffmpegCommand += "-thread_queue_size 8 ";

        // The second pipe carries audio: ready AAC from MediaCodec, or raw 16-bit little-endian
        // PCM at 44.1 kHz stereo.
        if (settings.getUseMediacodecAAC()) {
            ffmpegCommand += "-probesize 32 -f aac -i " + ffmpegIOs.getSecondPipe() + " ";
        } else {
            ffmpegCommand += "-probesize 32 -f s16le -ar 44100 -ac 2 -i " + ffmpegIOs.getSecondPipe() + " ";
        }
        ffmpegCommand += " -thread_queue_size 8 ";
        // The first pipe carries raw H.264, which has no timestamps, so arrival time is used
        // instead.
        ffmpegCommand += "-probesize 32 -f h264 -use_wallclock_as_timestamps 1 -i " + ffmpegIOs.getFirstPipe() + " ";
        ffmpegCommand += "-c:v copy ";

        // AAC input is copied as is; PCM is encoded here to AAC at 384 kbit/s.
        if (settings.getUseMediacodecAAC()) {
            ffmpegCommand += "-c:a copy ";
        } else {
            ffmpegCommand += "-c:a aac -b:a 384k -q:a 10 ";
        }

        // rw_timeout is in microseconds: 2500000 is 2.5 s. max_delay 50000 is 50 ms; muxpreload 0
        // adds no start delay.
        ffmpegCommand += "-rw_timeout 2500000 -muxpreload 0 -max_delay 50000 "
                + "-f mpegts ";
        // With no output pipe set, MPEG-TS goes over TCP to port 50921 with Nagle's delay
        // disabled.
        if(ffmpegIOs.getTcpPipe() == null) {
            ffmpegCommand += "tcp://" + getDeviceAddress(device) + ":50921?tcp_nodelay=1";
        } else {
            ffmpegCommand += ffmpegIOs.getTcpPipe();
        }

        // 0 means FFmpeg finished without error; any other value is a failure.
        return executeFfmpeg(ffmpegCommand);
    }

    /**
     * Executes a given FFmpeg command.
     *
     * @param ffmpegCommand The command to execute.
     * @return Returns the executed command's return code. 0 on success, non-zero on error.
     */
    private static int executeFfmpeg(String ffmpegCommand) {
        // The logged command includes the destination address or pipe.
        Logger.log("FFmpeg: %s", ffmpegCommand);
        return FFmpeg.execute(ffmpegCommand);
    }

    /**
     * Starts the streaming of video only by building and running the FFmpeg command.
     *
     * @param settings  The stream settings (not used).
     * @param device    The device we want to stream to.
     * @param ffmpegIOs The pipes to use as video input and, if set, as output.
     * @return Returns the processes' return code. 0 on success, non-zero on error.
     */
    public static int startVideoStream(StreamSettings settings, Device device, Streamer.FFmpegPipes ffmpegIOs) {
        String ffmpegCommand = "-y ";

        // Probing is limited to 1 microsecond so output starts without waiting on analysis.
        ffmpegCommand += "-thread_queue_size 8 -analyzeduration 1 ";

        ffmpegCommand += "-f h264 -use_wallclock_as_timestamps 1 -i " + ffmpegIOs.getFirstPipe() + " ";
        // Video is copied, never re-encoded; no audio input is added.
        ffmpegCommand += " -c:v copy ";

        ffmpegCommand += "-rw_timeout 2500000 -muxpreload 0 -max_delay 50000 "
                + "-f mpegts ";
        if(ffmpegIOs.getTcpPipe() == null) {
            ffmpegCommand += "tcp://" + getDeviceAddress(device) + ":50921?tcp_nodelay=1";
        } else {
            ffmpegCommand += ffmpegIOs.getTcpPipe();
        }

        return executeFfmpeg(ffmpegCommand);
    }
}
