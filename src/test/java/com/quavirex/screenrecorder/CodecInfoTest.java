/*
 * Registers one fake AVC encoder in Robolectric's codec list and checks that HBRecorderCodecInfo
 * derives every answer from it. The encoder takes sizes up to 1920x1080, reports High profile at
 * level 4 and only the surface colour format. Since no other codec is registered, any MIME type,
 * audio encoder or size beyond those limits must come back unsupported.
 */
package com.quavirex.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.hbisoftparadise.hbrecorder.HBRecorderCodecInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.Collections;

/**
 * The codec answers that Main logs come from the device's encoders.
 */
@RunWith(RobolectricTestRunner.class)
public class CodecInfoTest {

    @Test
    public void answersFromTheRegisteredEncoder() {
        // The encoder reports this single profile and level pair.
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel4;
        // Both the codec and its capabilities are flagged as encoders, since the queries below
        // consider encoders.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .build())
                .build());

        // Each query below is answered from the one encoder registered above.
        HBRecorderCodecInfo info = new HBRecorderCodecInfo();
        assertTrue(info.isMimeTypeSupported("video/avc"));
        // HEVC is refused because only an AVC encoder exists.
        assertFalse(info.isMimeTypeSupported("video/hevc"));
        assertEquals("test.avc.encoder", info.getDefaultVideoEncoderName("video/avc"));
        // The map is keyed by encoder name, with its MIME type as the value.
        assertEquals(Collections.singletonMap("test.avc.encoder", "video/avc"), info.getSupportedVideoMimeTypes());
        // No audio encoder is registered, so the audio map is empty.
        assertTrue(info.getSupportedAudioMimeTypes().isEmpty());
        assertEquals(Collections.singletonList("MPEG_4"), info.getSupportedVideoFormats());
        assertEquals("MPEG_4", info.getDefaultVideoFormat());
        // 1280x720 lies within 1920x1080 in both dimensions.
        assertTrue(info.isSizeSupported(1280, 720, "video/avc"));
        // The encoder takes at most 1920x1080: 720x1280 fits only when read as landscape.
        assertTrue(info.isSizeAndFramerateSupported(720, 1280, 30, "video/avc", 2));
        assertFalse(info.isSizeAndFramerateSupported(720, 1280, 30, "video/avc", 1));
        // Only a lower bound is checked, since the exact maximum comes from Robolectric's
        // capability model.
        assertTrue(info.getMaxSupportedFrameRate(1280, 720, "video/avc") >= 30);
        assertTrue(info.getMaxSupportedBitrate("video/avc") > 0);
    }
}
