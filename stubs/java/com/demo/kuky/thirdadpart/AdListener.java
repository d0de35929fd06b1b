// Stand-in for the third-party ad SDK (not rebuilt): listener form of AdCallback.
package com.demo.kuky.thirdadpart;

public abstract class AdListener extends AdCallback {
}
