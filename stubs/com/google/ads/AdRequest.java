/*
 * Stand-in for the old AdMob AdRequest (an ad service is not rebuilt here): it carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
