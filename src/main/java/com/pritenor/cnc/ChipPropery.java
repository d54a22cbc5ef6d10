package com.pritenor.cnc;

public class ChipPropery {
    private float chipTextSize;

    /**
     * @return the chipTextSize
     */
    public float getChipTextSize() {
        return chipTextSize;
    }

    /**
     * @param chipTextSize
     *            the chipTextSize to set
     */
    public void setChipTextSize(float chipTextSize) {
        this.chipTextSize = chipTextSize;
    }

    private String chipColor;

    /**
     * @return the chipColor
     */
    public String getChipColor() {
        return chipColor;
    }

    /**
     * @param chipColor
     *            the chipColor to set
     */
    public void setChipColor(String chipColor) {
        this.chipColor = chipColor;
    }

}
