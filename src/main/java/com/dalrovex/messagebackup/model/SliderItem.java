package com.dalrovex.messagebackup.model;

/**
 * One slide: its text and the name of its drawable.
 */
public class SliderItem {
    private String description;
    private String imageName;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
