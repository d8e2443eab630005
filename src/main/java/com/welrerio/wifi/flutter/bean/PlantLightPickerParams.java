/*
 * Parameters for a plant-light picker with four fixed slots, each an item holding an on/off flag,
 * red and blue light values and its own index.
 */
package com.welrerio.wifi.flutter.bean;

public class PlantLightPickerParams extends PickerParams {
    /**
     * Each slot starts as a fresh item for its own index, switched on, with red and blue both set
     * to 128.
     */
    private PlantLightItemBean item0 = new PlantLightItemBean(0, true, 128, 128);
    private PlantLightItemBean item1 = new PlantLightItemBean(1, true, 128, 128);
    private PlantLightItemBean item2 = new PlantLightItemBean(2, true, 128, 128);
    private PlantLightItemBean item3 = new PlantLightItemBean(3, true, 128, 128);

    /**
     * Getters return the stored item itself, so editing it changes these params directly.
     */
    public PlantLightItemBean getItem0() {
        return item0;
    }

    public PlantLightItemBean getItem1() {
        return item1;
    }

    public PlantLightItemBean getItem2() {
        return item2;
    }

    public PlantLightItemBean getItem3() {
        return item3;
    }

    /**
     * Setters replace the slot as given: nothing checks that the item's index matches the slot,
     * and null is accepted.
     */
    public void setItem0(PlantLightItemBean item0) {
        this.item0 = item0;
    }

    public void setItem1(PlantLightItemBean item1) {
        this.item1 = item1;
    }

    public void setItem2(PlantLightItemBean item2) {
        this.item2 = item2;
    }

    public void setItem3(PlantLightItemBean item3) {
        this.item3 = item3;
    }

    /**
     * Mutable value for one slot. Its fields are package-visible, so code in this package can
     * change them without going through the setters.
     */
    public static class PlantLightItemBean {
        boolean isOpen;
        int redLightValue;
        int blueLightValue;
        int index;

        public PlantLightItemBean(int index, boolean isOpen, int redLightValue, int blueLightValue) {
            this.index = index;
            this.isOpen = isOpen;
            this.redLightValue = redLightValue;
            this.blueLightValue = blueLightValue;
        }

        public int getBlueLightValue() {
            return blueLightValue;
        }

        public int getIndex() {
            return index;
        }

        public int getRedLightValue() {
            return redLightValue;
        }

        public boolean isOpen() {
            return isOpen;
        }

        public void setBlueLightValue(int blueLightValue) {
            this.blueLightValue = blueLightValue;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setOpen(boolean open) {
            isOpen = open;
        }

        public void setRedLightValue(int redLightValue) {
            this.redLightValue = redLightValue;
        }
    }
}
