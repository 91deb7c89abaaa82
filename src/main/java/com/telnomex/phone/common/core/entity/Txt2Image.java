/*
 * Holds text-to-image high-resolution settings on top of the shared base fields, and converts them
 * to and from the Txt2imgTask protobuf message. toTxt2Image copies the base fields through toBase,
 * then the six high-resolution fields. toProto fills the base fields, then writes the same six
 * fields every time, unlike image-to-image, where some fields are set only when an init image or
 * URL exists. toString appends these fields after the base class's text.
 */
package com.telnomex.phone.common.core.entity;

import com.telnomex.phone.common.protobuf.Txt2imgTaskProto;
import com.telnomex.phone.common.util.CommonObj;

public class Txt2Image extends Txt2ImageBase {

    //High resolution
    private boolean enableHr = false;
    /**
     * Scale 2 and upscaler "Latent" apply only to entities made with new; toTxt2Image replaces
     * every field with the message's value, so a message without a scale gives 0 here, not 2.
     */
    private float hrScale = 2;
    private String hrUpscaler = "Latent";
    private int hrSecondPassSteps = 0;
    private int hrResizeX = 0;
    private int hrResizeY = 0;

    public boolean isEnableHr() {
        return enableHr;
    }

    public void setEnableHr(boolean enableHr) {
        this.enableHr = enableHr;
    }

    public float getHrScale() {
        return hrScale;
    }

    public void setHrScale(float hrScale) {
        this.hrScale = hrScale;
    }

    public String getHrUpscaler() {
        return hrUpscaler;
    }

    public void setHrUpscaler(String hrUpscaler) {
        this.hrUpscaler = hrUpscaler;
    }

    public int getHrSecondPassSteps() {
        return hrSecondPassSteps;
    }

    public void setHrSecondPassSteps(int hrSecondPassSteps) {
        this.hrSecondPassSteps = hrSecondPassSteps;
    }

    public int getHrResizeX() {
        return hrResizeX;
    }

    public void setHrResizeX(int hrResizeX) {
        this.hrResizeX = hrResizeX;
    }

    public int getHrResizeY() {
        return hrResizeY;
    }

    public void setHrResizeY(int hrResizeY) {
        this.hrResizeY = hrResizeY;
    }

    public static Txt2Image toTxt2Image(Txt2imgTaskProto.Txt2imgTask txt2imgTask) {
        Txt2Image txt2Image = new Txt2Image();
        toBase(txt2Image, txt2imgTask);

        txt2Image.setEnableHr(txt2imgTask.getEnableHr());
        txt2Image.setHrResizeX(txt2imgTask.getHrResizeX());
        txt2Image.setHrResizeY(txt2imgTask.getHrResizeY());
        txt2Image.setHrScale(txt2imgTask.getHrScale());
        txt2Image.setHrSecondPassSteps(txt2imgTask.getHrSecondPassSteps());
        txt2Image.setHrUpscaler(txt2imgTask.getHrUpscaler());

        return txt2Image;
    }

    public static Txt2imgTaskProto.Txt2imgTask.Builder toProto(Txt2Image txt2Image) {
        Txt2imgTaskProto.Txt2imgTask.Builder builder = Txt2imgTaskProto.Txt2imgTask.newBuilder();
        toProto(txt2Image, builder);

        //txt2image
        builder.setEnableHr(txt2Image.isEnableHr());
        builder.setHrResizeX(txt2Image.getHrResizeX());
        builder.setHrResizeY(txt2Image.getHrResizeY());
        builder.setHrScale(txt2Image.getHrScale());
        builder.setHrSecondPassSteps(txt2Image.getHrSecondPassSteps());
        // The upscaler is the only field here passed through CommonObj.getValidString before it is
        // set on the builder.
        builder.setHrUpscaler(CommonObj.getValidString(txt2Image.getHrUpscaler()));

        return builder;
    }

    @Override
    public String toString() {
        return super.toString() + ",Txt2Image{" +
                "enableHr=" + enableHr +
                ", hrScale=" + hrScale +
                ", hrUpscaler='" + hrUpscaler + '\'' +
                ", hrSecondPassSteps=" + hrSecondPassSteps +
                ", hrResizeX=" + hrResizeX +
                ", hrResizeY=" + hrResizeY +
                '}';
    }
}
