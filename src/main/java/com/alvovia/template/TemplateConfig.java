package com.alvovia.template;

/**
 * Template-wide settings.
 */
public class TemplateConfig {
    /** Local folder where downloaded promo icons are cached. */
    public static String PROMO_LOCATION = "promo";
}
