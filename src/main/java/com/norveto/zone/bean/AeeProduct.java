/*
 * Holds one int image value, set in the constructor and readable or replaceable through the getter
 * and setter.
 */
package com.norveto.zone.bean;

public class AeeProduct {

    private int imagePhoto;

    public AeeProduct(int imagePhoto) {
        this.imagePhoto = imagePhoto;
    }

    public int getImagePhoto() {
        return imagePhoto;
    }

    public void setImagePhoto(int imagePhoto) {
        this.imagePhoto = imagePhoto;
    }

}
