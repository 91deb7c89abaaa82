/*
 * Holds image-to-image settings on top of the shared text-to-image fields, and converts them to
 * and from the Txt2imgTask protobuf message. toImage2Image copies the base fields through toBase,
 * then denoising strength, init image bytes and init image URL key. toProto fills the base fields,
 * then marks the task as image-to-image only when an init image or URL is present. Resize mode and
 * mask blur are read and written by neither conversion, so they never reach the message.
 */
package com.telnomex.phone.common.core.entity;

import com.google.protobuf.ByteString;
import com.telnomex.phone.common.protobuf.Txt2imgTaskProto;
import com.telnomex.phone.common.util.CommonObj;

import org.apache.commons.lang3.StringUtils;

public class Image2Image extends Txt2ImageBase {
    /**
     * Defaults hold only for entities made with new; toImage2Image overwrites denoising strength
     * with the message's value.
     */
    private float denoisingStrength = 0.5f;
    private byte[] initImage;
    private String initImageUrl;
    private int resize_mode = 0;
    private int maskBlur = 4;

    public float getDenoisingStrength() {
        return denoisingStrength;
    }

    public void setDenoisingStrength(float denoisingStrength) {
        this.denoisingStrength = denoisingStrength;
    }

    public byte[] getInitImage() {
        return initImage;
    }

    public void setInitImage(byte[] initImage) {
        this.initImage = initImage;
    }

    public int getResize_mode() {
        return resize_mode;
    }

    public void setResize_mode(int resize_mode) {
        this.resize_mode = resize_mode;
    }

    public int getMaskBlur() {
        return maskBlur;
    }

    public void setMaskBlur(int maskBlur) {
        this.maskBlur = maskBlur;
    }

    public String getInitImageUrl() {
        return initImageUrl;
    }

    public void setInitImageUrl(String initImageUrl) {
        this.initImageUrl = initImageUrl;
    }

    public static Image2Image toImage2Image(Txt2imgTaskProto.Txt2imgTask txt2imgTask) {
        Image2Image image2Image = new Image2Image();
        toBase(image2Image, txt2imgTask);

        image2Image.setDenoisingStrength(txt2imgTask.getDenoisingStrength());
        // An unset image field in the message gives an empty array, which toProto then treats as
        // no image.
        image2Image.setInitImage(txt2imgTask.getInitImage().toByteArray());
        image2Image.setInitImageUrl(txt2imgTask.getInitImageUrlKey());

        return image2Image;
    }

    public static Txt2imgTaskProto.Txt2imgTask.Builder toProto(Image2Image image2Image) {
        Txt2imgTaskProto.Txt2imgTask.Builder builder = Txt2imgTaskProto.Txt2imgTask.newBuilder();
        toProto(image2Image, builder);

        // 64 bytes or fewer counts as no image. The URL key is then sent without it if present.
        // With neither, isImg2Img is not set and denoising strength is not sent.
        if (image2Image.initImage != null && image2Image.initImage.length > 64) {  // 有初始化图片内容
            builder.setIsImg2Img(true);
            builder.setDenoisingStrength(image2Image.getDenoisingStrength());
            // copyFrom copies the bytes, so later changes to initImage do not alter the built
            // message.
            ByteString bytes = ByteString.copyFrom(image2Image.initImage);
            builder.setInitImage(bytes);
            builder.setInitImageUrlKey(CommonObj.getValidString(image2Image.getInitImageUrl()));
        } else if(!StringUtils.isEmpty(image2Image.getInitImageUrl())) { //否则只传初始化图片URL
            builder.setIsImg2Img(true);
            builder.setDenoisingStrength(image2Image.getDenoisingStrength());
            builder.setInitImageUrlKey(CommonObj.getValidString(image2Image.getInitImageUrl()));
        }

        return builder;
    }
}
