/*
 * Maps locale-style constant names to base content URLs. A caller can look a constant up by name
 * with the standard enum valueOf and read its URL through getContentBaseHostUrl. Some constants
 * share the same URL.
 */
package com.fenvetix.calendarapp.common;

public enum ContentBaseHost {
    de("http://www.de-content.example"),
    en_AU("http://www.au-content.example"),
    en_CA("http://www.ca-content.example"),
    en_GB("http://www.uk-content.example"),
    en_US("http://www.us-content.example"),
    es_ES("http://es.content-host.example"),
    es("http://es.content-host.example"),
    pt_BR("http://br.content-host.example"),
    ko_KR("http://www.kr-content.example/content"),
    ;
    
    final String contentBaseHostUrl;
    
    ContentBaseHost(String contentBaseHostUrl) {
        this.contentBaseHostUrl = contentBaseHostUrl;
    }
    
    public String getContentBaseHostUrl() {
        return contentBaseHostUrl;
    }
    
}
