package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.utils.Communication;

import java.io.Serializable;

public class VisualizerStatusControl extends Command<VisualizerStatusControl.VisualizerStatus> {

    private static final String VALIDATION = "08 CB 68 11";
    private static final String CMD = "08 CB 68 00";

    public VisualizerStatusControl(Callback<VisualizerStatus> callback) {
        super(callback, CMD, VALIDATION);
    }

    @Override
    public VisualizerStatus handleResponse(Communication.Response response) {
        // Any parse failure is rethrown unchecked, so callers get a RuntimeException wrapping the
        // cause, never a null status.
        try {
            return parseResponse(VisualizerStatus.class, response);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static class VisualizerStatus extends WolfprotResponse implements Serializable {

        /**
         * Parsing skips the first four bytes of the response.
         */
        @Override
        public int getStartIndex() {
            return 4;
        }

        public enum MODE {
            NO_CONNECTION,
            CONNECTION_BASIC_SUPPORT,
            CONNECTION_FULL_SUPPORT
        }

        /**
         * bitIndex is the bit within a feature byte, and ftNumber picks the byte: 0 reads _02ft0,
         * 1 reads _03ft1. For example, FREEZE(2, 1) tests mask 0x04 in _03ft1.
         */
        public enum SUPPORT {
            ZOOM(7 , 0), // is zoom support available
            IRIS(6 , 0), // is Iris support available
            MIRROR(5 , 0), // is visualizer mirror support available
            FOCUS(4 , 0), // is focus support available
            AF(3 , 0), // is auto focus support available
            POWER(2 , 0), // is visualizer power control support available
            LIGHT(1 , 0), // is visualizer light control support available
            ExtIN(0 , 0), // is external input switch support available

            TEXT(7 , 1), // is text support available
            WB(6 , 1), // is white balance support available
            RESET(5 , 1), // is reset support available
            IMAGE(4 , 1), // is image configuration support available
            IMAGE_TURN(3 , 1), // is image turn 180 support available
            FREEZE(2 , 1), // is image freeze support available
            ARM(1 , 1), // is visualizer arm support available
            MACRO(0 , 1); // is device macro support available

            private final int bitIndex;
            private final int ftNumber;

            SUPPORT(int bitIndex, int ftNumber) {
                this.bitIndex = bitIndex;
                this.ftNumber = ftNumber;
            }

            static int getBitIndex(SUPPORT support) {
                return support.bitIndex;
            }
            static int getFtNumber(SUPPORT support) {
                return support.ftNumber;
            }
        }

        private boolean _00status;
        private MODE _01mode;
        public byte _02ft0;
        private byte _03ft1;
        private byte _04ft2;
        private byte _05ft3;
        private byte _06ft4;
        private byte _07ft5;
        private byte _08ft6;
        private byte _09ft7;

        private long _10ip;

        private boolean _11powerState;
        private boolean _12autofocusState;
        private boolean _13freezeState;

        /**
         * True only when the bit at index is set, so index should be 0 to 7. For example, bits
         * 0x05 with index 2 gives mask 0x04, which is true. Index 7 works on a negative byte
         * because sign extension keeps bit 7 set.
         */
        private boolean isSupported(byte bits, int index) {
            int mask = (1 << index);
            return (bits & mask) == mask;
        }

        public boolean isSupported(SUPPORT support) {
            int i = SUPPORT.getBitIndex(support);
            int ftNumber = SUPPORT.getFtNumber(support);
            switch (ftNumber) {
                case 0:
                    return isSupported(_02ft0, i);

                case 1:
                    return isSupported(_03ft1, i);

                // Only the first two feature bytes are mapped. Any other ftNumber reports
                // unsupported.
                default:
                    return false;
            }
        }

        public boolean isAutofocusState() {
            return _12autofocusState;
        }

        public boolean isFreezeState() {
            return _13freezeState;
        }

        public boolean isOn() {
            return _11powerState;
        }
    }
}
