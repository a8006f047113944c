/*
 * Immutable, serializable record of one splash ad: its image URL, its sponsor text, and the local
 * file path where the image is cached, so it can travel in a Bundle.
 */
package com.fenvetix.app.widget;

import java.io.Serializable;

public class SplashAdData implements Serializable {
  private final String imageUrl;
  private final String sponsorByText;
  private final String path;

  public SplashAdData(String imageUrl, String sponsorByText, String path) {
    this.imageUrl = imageUrl;
    this.sponsorByText = sponsorByText;
    this.path = path;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getSponsorByText() {
    return sponsorByText;
  }

  public String getPath() {
    return path;
  }
}
