/*
 * Holds the screen texts and title colour as public fields with English defaults, and reports
 * English only when the language code is exactly en.
 */
package com.solrovia.rigushim.entity;

/**
 * The photographer's settings: the texts that the screens show and their language.
 */
public class PhotographerInfo {
    public String language = "en";
    public String txtSelected = "Selected";
    public String txtAll = "All";
    public String txtAddToCart = "Add to cart";
    public String txtselectUpFrom = "Select from {min} up to {max} pictures";
    public String txtShoppingCart = "Shopping cart";
    public String titleFontColor = "#FFFFFF";

    public boolean isEnglishVersion() {
        return "en".equals(language);
    }
}
