package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

/**
 * Stand-in for YSDK's screenshot hook (stubs/, see README).
 */
public interface IScreenImageCapturer {
    Bitmap caputureImage();
}
