/*
 * Round-trips text-to-image and image-to-image tasks through their protobuf message. It also
 * checks which image form image-to-image sends, depending on the size of the image bytes and
 * whether a URL is set.
 */
package com.telnomex.phone.common.core.entity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnomex.phone.common.enums.EControlNetType;
import com.telnomex.phone.common.enums.ESamplingMethod;
import com.telnomex.phone.common.protobuf.Txt2imgTaskProto;

import org.junit.jupiter.api.Test;

class Txt2ImageTest {

    @Test
    void txt2ImageComesBackFromItsProto() {
        // Each base and hr field gets a non-default value, so a dropped field shows up as a
        // toString difference after the round trip.
        Txt2Image task = new Txt2Image();
        task.setPrompt("a cat");
        task.setNegativePrompt("a dog");
        task.setSamplerIndex(ESamplingMethod.DPM_2M_Karras);
        task.setSteps(30);
        task.setCfgScale(6.5f);
        task.setWidth(768);
        task.setHeight(640);
        task.setSeed(1234567890123L);
        task.setBatchSize(4);
        task.setControlNetType(EControlNetType.Depth);
        task.setEnableHr(true);
        task.setHrScale(1.5f);
        task.setHrUpscaler("ESRGAN");
        task.setHrSecondPassSteps(12);
        task.setHrResizeX(1024);
        task.setHrResizeY(960);

        // toProto returns a builder, which must be built before toTxt2Image can read it.
        Txt2Image back = Txt2Image.toTxt2Image(Txt2Image.toProto(task).build());
        assertEquals(task.toString(), back.toString());
        // DPM_2M_Karras is not the default Euler_a, so this proves the sampler number was matched
        // rather than left at its default.
        assertEquals(ESamplingMethod.DPM_2M_Karras, back.getSamplerIndex());
        assertFalse(Txt2Image.toProto(task).getIsImg2Img());
    }

    @Test
    void image2ImageSendsImageOver64BytesOrItsUrl() {
        Image2Image task = new Image2Image();
        task.setDenoisingStrength(0.75f);
        // 65 bytes is past the limit, so the bytes themselves travel in initImage and come back
        // unchanged.
        task.setInitImage(new byte[65]);
        Txt2imgTaskProto.Txt2imgTask proto = Image2Image.toProto(task).build();
        assertTrue(proto.getIsImg2Img());
        assertEquals(65, proto.getInitImage().size());
        Image2Image back = Image2Image.toImage2Image(proto);
        assertArrayEquals(new byte[65], back.getInitImage());
        assertEquals(0.75f, back.getDenoisingStrength());

        // 64 bytes count as no image: the URL is sent with the denoising strength
        task.setInitImage(new byte[64]);
        task.setInitImageUrl("images/a.png");
        proto = Image2Image.toProto(task).build();
        assertTrue(proto.getIsImg2Img());
        assertTrue(proto.getInitImage().isEmpty());
        assertEquals(0.75f, proto.getDenoisingStrength());
        assertEquals("images/a.png", Image2Image.toImage2Image(proto).getInitImageUrl());

        task.setInitImageUrl(null);
        // With no usable image and no URL, the task goes out as plain text-to-image.
        assertFalse(Image2Image.toProto(task).getIsImg2Img());
    }
}
