/*
 * Holds the generation settings that text-to-image and image-to-image tasks share, and converts
 * them to and from the Txt2imgTask protobuf message. toBase fills an existing object from a parsed
 * message, and toProto writes the same ten fields into a caller's builder. Enum fields travel as
 * their numeric values and are matched back by value on the way in.
 */
package com.telnomex.phone.common.core.entity;

import com.telnomex.phone.common.enums.EControlNetType;
import com.telnomex.phone.common.enums.ESamplingMethod;
import com.telnomex.phone.common.protobuf.Txt2imgTaskProto;
import com.telnomex.phone.common.util.CommonObj;

/**
 * Task fields shared by text-to-image and image-to-image tasks.
 */
public class Txt2ImageBase {
    private String prompt;
    private String negativePrompt;
    /**
     * Starts as Euler_a, so a fresh object has a sampler even if no message sets one.
     */
    private ESamplingMethod samplerIndex = ESamplingMethod.Euler_a;
    private int steps;
    private float cfgScale;
    private int width;
    private int height;
    private long seed;
    private int batchSize;
    /**
     * Starts as not_enable, so toProto can read its value without a null check on a fresh object.
     */
    private EControlNetType controlNetType = EControlNetType.not_enable;

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getNegativePrompt() {
        return negativePrompt;
    }

    public void setNegativePrompt(String negativePrompt) {
        this.negativePrompt = negativePrompt;
    }

    public ESamplingMethod getSamplerIndex() {
        return samplerIndex;
    }

    public void setSamplerIndex(ESamplingMethod samplerIndex) {
        this.samplerIndex = samplerIndex;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public float getCfgScale() {
        return cfgScale;
    }

    public void setCfgScale(float cfgScale) {
        this.cfgScale = cfgScale;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getSeed() {
        return seed;
    }

    public void setSeed(long seed) {
        this.seed = seed;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public EControlNetType getControlNetType() {
        return controlNetType;
    }

    public void setControlNetType(EControlNetType controlNetType) {
        this.controlNetType = controlNetType;
    }

    /**
     * Copies the base fields from the proto. A sampler number no ESamplingMethod has leaves the
     * default; the ControlNet type is looked up with EControlNetType.getControlNetType.
     */
    public static void toBase(Txt2ImageBase base, Txt2imgTaskProto.Txt2imgTask txt2imgTask) {
        base.setPrompt(txt2imgTask.getPrompt());
        base.setNegativePrompt(txt2imgTask.getNegativePrompt());
        // Compares every constant with no early exit; if nothing matches, the setter is never
        // called and the object keeps its current sampler, which is Euler_a only on a fresh
        // object.
        for (ESamplingMethod method : ESamplingMethod.values()) {
            if (method.getValue() == txt2imgTask.getSamplerIndex()) {
                base.setSamplerIndex(method);
            }
        }
        base.setSteps(txt2imgTask.getSteps());
        base.setCfgScale(txt2imgTask.getCfgScale());
        base.setWidth(txt2imgTask.getWidth());
        base.setHeight(txt2imgTask.getHeight());
        base.setSeed(txt2imgTask.getSeed());
        base.setBatchSize(txt2imgTask.getBatchSize());
        // An unknown number maps to Canny; the enum lookup test shows 99 giving Canny.
        base.setControlNetType(EControlNetType.getControlNetType(txt2imgTask.getControlNetType()));
    }

    /**
     * Mirror of toBase: copies each base field into the given builder and leaves building and any
     * extra fields to the caller.
     */
    public static void toProto(Txt2ImageBase base, Txt2imgTaskProto.Txt2imgTask.Builder builder) {
        // Protobuf string setters throw on null, so both prompts go through
        // CommonObj.getValidString first.
        builder.setPrompt(CommonObj.getValidString(base.getPrompt()));
        builder.setNegativePrompt(CommonObj.getValidString(base.getNegativePrompt()));
        // A sampler or ControlNet type set to null through a setter would throw here when its
        // value is read.
        builder.setSamplerIndex(base.getSamplerIndex().getValue());
        builder.setSteps(base.getSteps());
        builder.setCfgScale(base.getCfgScale());
        builder.setWidth(base.getWidth());
        builder.setHeight(base.getHeight());
        builder.setSeed(base.getSeed());
        builder.setBatchSize(base.getBatchSize());
        builder.setControlNetType(base.getControlNetType().getValue());
    }

    @Override
    public String toString() {
        return "Txt2ImageBase{" +
                "prompt='" + prompt + '\'' +
                ", negativePrompt='" + negativePrompt + '\'' +
                ", samplerIndex=" + samplerIndex +
                ", steps=" + steps +
                ", cfgScale=" + cfgScale +
                ", width=" + width +
                ", height=" + height +
                ", seed=" + seed +
                ", batchSize=" + batchSize +
                ", controlNetType=" + controlNetType +
                '}';
    }
}
