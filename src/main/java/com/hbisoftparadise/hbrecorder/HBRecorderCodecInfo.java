/*
 * Reads the platform's regular codec list once per instance and answers questions about its
 * encoders from that one array. encoderFor picks the first encoder, in list order, that claims a
 * MIME type. The size, frame-rate and bitrate queries read that encoder's video capabilities and
 * return false or 0 when there is none. encodersOf groups encoders by type prefix,
 * getSupportedVideoFormats maps the video types to output format names, and getDefaultVideoFormat
 * picks one of those names.
 */
package com.hbisoftparadise.hbrecorder;

import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers what the device's encoders can do, from MediaCodecList and their capabilities.
 */
public class HBRecorderCodecInfo {
    /**
     * Fetched when the object is built, so every query below scans this same snapshot of the codec
     * list.
     */
    private final MediaCodecInfo[] codecs = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();

    /**
     * The first match in codec-list order wins, and the type comparison ignores case; returns null
     * when no encoder lists the type, which the callers below turn into false, 0 or null.
     */
    private MediaCodecInfo encoderFor(String mimeType) {
        for (MediaCodecInfo codec : codecs) {
            if (codec.isEncoder()) {
                for (String type : codec.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        return codec;
                    }
                }
            }
        }
        return null;
    }

    private MediaCodecInfo.VideoCapabilities videoCapabilities(String mimeType) {
        MediaCodecInfo encoder = encoderFor(mimeType);
        // getVideoCapabilities gives null for a non-video type such as an audio one, so callers
        // treat that the same as having no encoder.
        return encoder == null ? null : encoder.getCapabilitiesForType(mimeType).getVideoCapabilities();
    }

    /**
     * The map is keyed by codec name, so an encoder that lists several types of the kind keeps
     * only the last one. For example, an encoder listing "video/avc" then "video/hevc" maps to
     * "video/hevc", still at its first insertion position.
     */
    private Map<String, String> encodersOf(String kind) {
        Map<String, String> encoders = new LinkedHashMap<>();
        for (MediaCodecInfo codec : codecs) {
            if (codec.isEncoder()) {
                for (String type : codec.getSupportedTypes()) {
                    // This is a case-sensitive prefix test, unlike the case-insensitive match in
                    // encoderFor.
                    if (type.startsWith(kind)) {
                        encoders.put(codec.getName(), type);
                    }
                }
            }
        }
        return encoders;
    }

    public boolean isMimeTypeSupported(String mimeType) {
        return encoderFor(mimeType) != null;
    }

    public String getDefaultVideoEncoderName(String mimeType) {
        MediaCodecInfo encoder = encoderFor(mimeType);
        return encoder == null ? null : encoder.getName();
    }

    public double getMaxSupportedFrameRate(int width, int height, String mimeType) {
        MediaCodecInfo.VideoCapabilities capabilities = videoCapabilities(mimeType);
        // The size is checked first because getSupportedFrameRatesFor throws
        // IllegalArgumentException for a size the encoder does not support.
        if (capabilities == null || !capabilities.isSizeSupported(width, height)) {
            return 0;
        }
        // Only the top of the range is returned; a range of 0 to 60 gives 60.0.
        return capabilities.getSupportedFrameRatesFor(width, height).getUpper();
    }

    public int getMaxSupportedBitrate(String mimeType) {
        MediaCodecInfo.VideoCapabilities capabilities = videoCapabilities(mimeType);
        // The top of the encoder's bitrate range, in bits per second.
        return capabilities == null ? 0 : capabilities.getBitrateRange().getUpper();
    }

    /**
     * The size is taken long side first in landscape and short side first in portrait.
     */
    public boolean isSizeAndFramerateSupported(int width, int height, int fps, String mimeType, int orientation) {
        MediaCodecInfo.VideoCapabilities capabilities = videoCapabilities(mimeType);
        if (capabilities == null) {
            return false;
        }
        // Every orientation other than landscape, including undefined, is handled as portrait. For
        // example, 1080x1920 asked in landscape is checked as 1920x1080.
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        int w = landscape ? Math.max(width, height) : Math.min(width, height);
        int h = landscape ? Math.min(width, height) : Math.max(width, height);
        return capabilities.areSizeAndRateSupported(w, h, fps);
    }

    public boolean isSizeSupported(int width, int height, String mimeType) {
        MediaCodecInfo.VideoCapabilities capabilities = videoCapabilities(mimeType);
        return capabilities != null && capabilities.isSizeSupported(width, height);
    }

    /**
     * MPEG_4 when the device can encode into it, else the first format it can.
     */
    public String getDefaultVideoFormat() {
        ArrayList<String> formats = getSupportedVideoFormats();
        if (formats.isEmpty()) {
            return null;
        }
        return formats.contains("MPEG_4") ? "MPEG_4" : formats.get(0);
    }

    public Map<String, String> getSupportedVideoMimeTypes() {
        return encodersOf("video/");
    }

    public Map<String, String> getSupportedAudioMimeTypes() {
        return encodersOf("audio/");
    }

    /**
     * The output formats whose video the device's encoders can write.
     */
    public ArrayList<String> getSupportedVideoFormats() {
        ArrayList<String> formats = new ArrayList<>();
        for (String type : getSupportedVideoMimeTypes().values()) {
            String format;
            // Any type not named here is skipped by continue and adds no format.
            switch (type) {
                case "video/avc":
                case "video/hevc":
                case "video/mp4v-es":
                    format = "MPEG_4";
                    break;
                case "video/3gpp":
                    format = "THREE_GPP";
                    break;
                case "video/x-vnd.on2.vp8":
                case "video/x-vnd.on2.vp9":
                    format = "WEBM";
                    break;
                default:
                    continue;
            }
            // Keeps each format once, in the order it first appears; avc and hevc encoders
            // together still give a single "MPEG_4".
            if (!formats.contains(format)) {
                formats.add(format);
            }
        }
        return formats;
    }
}
