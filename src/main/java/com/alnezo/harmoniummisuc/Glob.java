package com.alnezo.harmoniummisuc;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * PCM helpers for the recorder: sample-to-byte conversion and the raw-to-WAV copy.
 */
public class Glob {

    /**
     * The first count samples as 16-bit little-endian PCM bytes.
     */
    public static byte[] shortToByte(short[] samples, int count) {
        byte[] bytes = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            bytes[i * 2] = (byte) samples[i];
            bytes[i * 2 + 1] = (byte) (samples[i] >> 8);
        }
        return bytes;
    }

    /**
     * Writes a mono PCM WAV file: a 44-byte RIFF header, then the raw file's samples copied
     * bufferSize bytes at a time.
     */
    public static void copyWAVFile(String rawPath, String wavPath, int sampleRate, int bitsPerSample, int bufferSize) {
        try (FileInputStream in = new FileInputStream(rawPath); OutputStream out = new FileOutputStream(wavPath)) {
            long dataSize = in.getChannel().size();
            int blockAlign = bitsPerSample / 8;
            out.write("RIFF".getBytes());
            writeInt(out, dataSize + 36);
            out.write("WAVEfmt ".getBytes());
            writeInt(out, 16);
            writeShort(out, 1);
            writeShort(out, 1);
            writeInt(out, sampleRate);
            writeInt(out, (long) sampleRate * blockAlign);
            writeShort(out, blockAlign);
            writeShort(out, bitsPerSample);
            out.write("data".getBytes());
            writeInt(out, dataSize);
            byte[] buffer = new byte[bufferSize];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void writeInt(OutputStream out, long value) throws IOException {
        writeShort(out, (int) value);
        writeShort(out, (int) (value >> 16));
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value);
        out.write(value >> 8);
    }
}
