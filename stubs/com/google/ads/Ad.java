/*
 * Stand-in for the old ad SDK, which no registry serves: something that shows ads.
 */
package com.google.ads;

/**
 * Declares no methods, unlike the SDK's Ad.
 */
public interface Ad
{
}
