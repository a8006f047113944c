/*
 * Contract for reading and storing a persisted country and language choice.
 */
package com.fenvetix.app;

public interface StickyLocaleManager {
    public String getStickyCountry();
    public String getStickyLanguage();

    public void persistStickyCountry(String country);
    public void persistStickyLanguage(String language);

}
