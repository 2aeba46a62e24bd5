// Stand-in for the ad SDK's Ad type (com.google.ads): an ad that a listener hears about. Loads nothing.
package com.google.ads;

public interface Ad {
}
