// Stand-in for the vendor camera SDK's frame buffer (one encoded frame and its time).
package com.lannotix.wificam.customer.type;

public class e {
    private byte[] buffer;
    private int frameSize;
    private double presentationTime;

    public e(int capacity) {
        buffer = new byte[capacity];
    }

    public e(byte[] buffer) {
        this.buffer = buffer;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getBufferSize() {
        return buffer.length;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public double getPresentationTime() {
        return presentationTime;
    }

    /** Copies a frame in, growing the buffer when it is too small. */
    public void setFrame(byte[] data, int length, double time) {
        if (buffer.length < length) {
            buffer = new byte[length];
        }
        System.arraycopy(data, 0, buffer, 0, length);
        frameSize = length;
        presentationTime = time;
    }
}
